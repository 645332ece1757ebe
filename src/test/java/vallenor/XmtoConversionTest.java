package vallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmtoConversionTest extends ToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String SCENE = "src/test/resources/xmto/scene.xmt";

    /** "Insert 1" or "Delete 4" for each command on the scene nodes of the element with this id. */
    private static List<String> commands(File xmta, String id) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmta);
        List<String> result = new ArrayList<>();
        NodeList pars = doc.getElementsByTagName("par");
        for (int i = 0; i < pars.getLength(); i++) {
            Element par = (Element) pars.item(i);
            for (Node c = par.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (!(c instanceof Element))
                    continue;
                Element command = (Element) c;
                String target = command.getAttribute("atNode");
                if (command.getTagName().equals("Insert")) {
                    Element node = firstElement(command);
                    target = node == null ? "" : node.getAttribute("DEF");
                }
                if (target.endsWith("_" + id) && command.getAttribute("atField").isEmpty())
                    result.add(command.getTagName() + " " + par.getAttribute("begin"));
            }
        }
        return result;
    }

    private static Element firstElement(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element)
                return (Element) c;
        return null;
    }

    @Test
    public void convertsTheTimedSceneOfAnXmtoFile() throws Exception {
        File xmta = new File(folder.getRoot(), "scene.xmt");
        assertEquals(out, ValleNor.OK, run("-xmto", SCENE, "-o", xmta.getPath(), "-validate"));
        // Layout: the two regions at 0, each a Layer2D of its size in the top layout.
        assertEquals(List.of("Insert 0"), commands(xmta, "left"));
        assertEquals(List.of("Insert 0"), commands(xmta, "right"));
        // par: begin and dur, begin and end, two repeats, a freeze that lasts.
        assertEquals(List.of("Insert 1", "Delete 4"), commands(xmta, "r1"));
        assertEquals(List.of("Insert 2", "Delete 6"), commands(xmta, "c1"));
        assertEquals(List.of("Insert 7", "Delete 8", "Insert 8", "Delete 9"), commands(xmta, "rep"));
        assertEquals(List.of("Insert 1"), commands(xmta, "frozen"));
        // seq from 1s: each child begins at the end of the one before, plus its offset.
        assertEquals(List.of("Insert 1", "Delete 3"), commands(xmta, "s1"));
        assertEquals(List.of("Insert 3.5", "Delete 5"), commands(xmta, "r2"));
        assertEquals(List.of("Insert 5", "Delete 6"), commands(xmta, "c2"));
        // A custom test that is off by default drops its element.
        assertEquals(List.of(), commands(xmta, "opt"));
    }

    @Test
    public void timingFollowsSmil() throws Exception {
        File xmta = new File(folder.getRoot(), "timing.xmt");
        assertEquals(out, ValleNor.OK, run("-xmto", "src/test/resources/xmto/timing.xmt", "-o", xmta.getPath(), "-validate"));
        // No interval: a begin after the parent's end, an end before the begin, an end before the parent's begin.
        assertEquals(List.of(), commands(xmta, "late"));
        assertEquals(List.of(), commands(xmta, "backwards"));
        assertEquals(List.of(), commands(xmta, "before"));
        // repeatCount and repeatDur: the shorter one, 1.5 repeats of 2s.
        assertEquals(List.of("Insert 10", "Delete 12", "Insert 12", "Delete 13"), commands(xmta, "count"));
        // In a seq, freeze lasts until the next element begins, hold until the seq ends.
        assertEquals(List.of("Insert 21", "Delete 23"), commands(xmta, "freeze"));
        assertEquals(List.of("Insert 20"), commands(xmta, "hold"));
        // A child ends with its group: deleting the group removes it, so it gets no Delete of its own.
        assertEquals(List.of("Insert 30", "Delete 32"), commands(xmta, "grp"));
        assertEquals(List.of("Insert 30"), commands(xmta, "inner"));
    }

    @Test
    public void aParOrSeqWithoutDurKeepsItsChildrenWithoutDur() throws Exception {
        File xmta = new File(folder.getRoot(), "timing.xmt");
        assertEquals(out, ValleNor.OK, run("-xmto", "src/test/resources/xmto/timing.xmt", "-o", xmta.getPath(), "-validate"));
        // Each freezes at its end and the group, ending with it, freezes too: inserted at its begin, never deleted.
        assertEquals(List.of("Insert 40"), commands(xmta, "stays"));
        assertEquals(List.of("Insert 50", "Delete 52"), commands(xmta, "first"));
        assertEquals(List.of("Insert 52"), commands(xmta, "then"));
        assertEquals(List.of("Insert 61"), commands(xmta, "offset"));
    }

    @Test
    public void aCustomTestSetOnKeepsItsElement() throws Exception {
        File xmta = new File(folder.getRoot(), "scene.xmt");
        assertEquals(out, ValleNor.OK, run("-xmto", SCENE, "-o", xmta.getPath(), "-test", "extra=on"));
        assertEquals(List.of("Insert 0", "Delete 1"), commands(xmta, "opt"));
    }

    @Test
    public void aRootOtherThanXmtoIsRefused() throws Exception {
        File xmto = folder.newFile("other.xmt");
        java.nio.file.Files.writeString(xmto.toPath(), "<?xml version=\"1.0\"?><XMT-A><Body/></XMT-A>");
        File xmta = new File(folder.getRoot(), "out.xmt");
        int code = run("-xmto", xmto.getPath(), "-o", xmta.getPath());
        assertTrue(code >= ValleNor.ERROR);
        assertTrue(out, out.contains("The root element must be XMT-O, not XMT-A"));
        assertFalse(xmta.exists());
    }

    @Test
    public void validationReportsABadAttribute() throws Exception {
        File xmto = folder.newFile("bad.xmt");
        String scene = new String(java.nio.file.Files.readAllBytes(new File(SCENE).toPath()), "UTF-8");
        java.nio.file.Files.writeString(xmto.toPath(), scene.replace("size=\"50 40\"", "size=\"50 40\" colour=\"red\""));
        File xmta = new File(folder.getRoot(), "out.xmt");
        assertEquals(ValleNor.ERROR, run("-xmto", xmto.getPath(), "-o", xmta.getPath(), "-validate"));
        assertTrue(out, out.contains("Attribute 'colour' is not allowed to appear in element 'rectangle'"));
    }
}
