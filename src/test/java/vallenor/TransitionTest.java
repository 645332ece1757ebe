package vallenor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** SMIL transitions of media (transIn, transOut, transitionFilter) converted by the tool. */
public class TransitionTest extends ToolTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Document xmta;
    private static int code;
    private static String printed;

    @BeforeClass
    public static void convert() throws Exception {
        File file = new File(folder.getRoot(), "transitions.xmt");
        TransitionTest test = new TransitionTest();
        code = test.run("-xmto", "src/test/resources/xmto/transitions.xmt", "-o", file.getPath(), "-validate");
        printed = test.out;
        xmta = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    /**
     * Each transition choice inserted into the media Switch of the element with this id, as
     * "par begin: wait delay, interpolator keyValue -> node.field over cycleInterval".
     */
    private static List<String> transitions(String id) throws Exception {
        XPath x = XPathFactory.newInstance().newXPath();
        List<String> result = new ArrayList<>();
        NodeList inserts = xmta.getElementsByTagName("Insert");
        for (int i = 0; i < inserts.getLength(); i++) {
            Element insert = (Element) inserts.item(i);
            String at = insert.getAttribute("atNode");
            if (!insert.getAttribute("atField").equals("choice") || !(at.startsWith("CS") || at.startsWith("GC")) || !at.endsWith("_" + id))
                continue;
            Node par = insert;
            while (!par.getNodeName().equals("par"))
                par = par.getParentNode();
            String cond = ((Element) insert.getElementsByTagName("Conditional").item(0)).getAttribute("DEF");
            String wait = x.evaluate("//TimeSensor[@DEF=//ROUTE[@toNode='" + cond + "']/@fromNode]/@cycleInterval", xmta);
            Element interp = null;
            NodeList all = insert.getElementsByTagName("*");
            for (int j = 0; interp == null && j < all.getLength(); j++)
                if (all.item(j).getNodeName().contains("Interpolator"))
                    interp = (Element) all.item(j);
            String def = interp.getAttribute("DEF");
            String target = x.evaluate("//ROUTE[@fromNode='" + def + "']/@toNode", xmta);
            Element node = (Element) x.evaluate("//*[@DEF='" + target + "']", xmta, XPathConstants.NODE);
            boolean own = (Boolean) x.evaluate("boolean(ancestor::*[substring(@DEF, string-length(@DEF) - "
                    + id.length() + ") = '_" + id + "'])", node, XPathConstants.BOOLEAN);
            result.add(((Element) par).getAttribute("begin") + ": wait " + wait + ", " + interp.getNodeName() + " "
                    + interp.getAttribute("keyValue") + " -> " + node.getNodeName() + (own ? " of " + id : "") + "."
                    + x.evaluate("//ROUTE[@fromNode='" + def + "']/@toField", xmta) + " over "
                    + x.evaluate("//TimeSensor[@DEF=//ROUTE[@toNode='" + def + "']/@fromNode]/@cycleInterval", xmta));
        }
        return result;
    }

    @Test
    public void eachEffectRunsFromTheBeginOrUpToTheEndForItsDur() throws Exception {
        assertEquals(printed, ValleNor.OK, code);
        // transIn at the begin: the fade takes the rectangle's own material from transparent to
        // opaque; transOut its dur before the end: the barn doors close (4s - 0.5s).
        assertEquals(List.of("1: wait 0.0, ScalarInterpolator 1.0 0.0 -> Material2D of r1.transparency over 2.0",
                "1: wait 3.5, PositionInterpolator2D 62.0 42.0 0.0 42.0 -> Layer2D.size over 0.5"), transitions("r1"));
        // The iris opens to the circle's square (plus the border); the bar wipe runs backwards.
        assertEquals(List.of("2: wait 0.0, PositionInterpolator2D 0.0 0.0 42.0 42.0 -> Layer2D.size over 1.0",
                "2: wait 1.5, PositionInterpolator2D 42.0 84.0 42.0 0.0 -> Layer2D.size over 1.5"), transitions("c1"));
        // A transitionFilter begins at its own begin, fading a copy of the circle in its color.
        assertEquals(List.of("1: wait 1.0, ScalarInterpolator 0.0 1.0 -> Material2D.transparency over 1.0"), transitions("c2"));
        assertEquals("1.0 0.0 0.0", XPathFactory.newInstance().newXPath().evaluate("//Material2D/@emissiveColor", xmta));
    }

    @Test
    public void aTransOutEndsWithTheDurOfAnElementThatAlsoEndsOnAClick() throws Exception {
        assertEquals(List.of("1: wait 1.5, PositionInterpolator2D 12.0 12.0 0.0 12.0 -> Layer2D.size over 0.5"), transitions("r2"));
    }

    @Test
    public void aGroupsTransOutEndsWithTheGroup() throws Exception {
        assertEquals("1: wait 3.5", transitions("g").get(0).split(",")[0]);
    }

    @Test
    public void aTransitionFilterWithAnEndRunsFromItsBeginToItsEnd() throws Exception {
        assertEquals(List.of("2: wait 1.0, ScalarInterpolator 0.0 1.0 -> Material2D.transparency over 1.5"), transitions("c3"));
    }

    @Test
    public void aFadeOverAMaterialCopiesOnlyTheFieldsItHas() throws Exception {
        assertEquals(1, transitions("r3").size());
        assertEquals("0", XPathFactory.newInstance().newXPath().evaluate("count(//*[@filled='' or @lineStyle='' or @width=''])", xmta));
    }

    @Test
    public void transitionsThatCannotBeMadeAreLeftOut() throws Exception {
        // An id that names no transition: the media converts without one, and nothing is said.
        assertEquals(List.of(), transitions("missing"));
        assertEquals(printed, "", printed.replaceAll("(?m)^.*(Validated|Generated) XMT.*\\R", ""));
        // In a list, the first id that names a transition is taken.
        assertEquals(1, transitions("first").size());
        // A transOut longer than the media, a type with no class, a subtype the type lacks, a
        // transitionFilter aimed at another element.
        assertEquals(List.of(), transitions("tooLong"));
        assertEquals(List.of(), transitions("unsupported"));
        assertEquals(List.of(), transitions("badSubtype"));
        assertEquals(List.of(), transitions("other"));
    }
}
