/*
 * Converts the XMT-O scenes in the test resources to XMT-A and checks the timing, events,
 * animations, use, switch and backdrop nodes the tool writes. The helpers find nodes by attribute
 * suffix, because DEF names carry the XMT-O id. begin gives the time of the par enclosing a node.
 * The error tests rewrite a resource scene with String.replace, save it to the temporary folder
 * and expect ERROR along with named messages. Most of them still parse the output file, checking
 * that the faulty element is left out and the rest is kept.
 */
package vallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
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

/** XMT-O to XMT-A through the tool: event timing, animation, use, switch and backdrop. */
public class XmtoBehaviourTest extends ToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The output takes the input's name inside the per-test folder. The extra options follow
     * -validate, such as "-test fr=on". Any code but OK fails with the printed text as the
     * message.
     */
    private Document convert(String name, String... options) throws Exception {
        File xmta = new File(folder.getRoot(), name);
        List<String> args = new ArrayList<>(List.of("-xmto", "src/test/resources/xmto/" + name, "-o", xmta.getPath(), "-validate"));
        args.addAll(List.of(options));
        assertEquals(out, ValleNor.OK, run(args.toArray(new String[0])));
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmta);
    }

    /** The elements of the tag whose attribute ends with the suffix (DEF names end in the XMT-O id). */
    private static List<Element> find(Document doc, String tag, String attribute, String suffix) {
        // getAttribute returns "" for an absent attribute, so an empty suffix matches every
        // element of the tag. Matches keep document order.
        List<Element> result = new ArrayList<>();
        NodeList nodes = doc.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (e.getAttribute(attribute).endsWith(suffix))
                result.add(e);
        }
        return result;
    }

    private static Element one(Document doc, String tag, String attribute, String suffix) {
        // Fails unless exactly one element matches; the message names the tag, attribute and
        // suffix.
        List<Element> found = find(doc, tag, attribute, suffix);
        assertEquals(tag + " " + attribute + "=*" + suffix, 1, found.size());
        return found.get(0);
    }

    /** The begin of the par the node is in. */
    private static String begin(Node node) {
        // The node must lie inside a par. Walking past the root element would reach the Document,
        // and the cast would fail.
        while (!((Element) node).getTagName().equals("par"))
            node = node.getParentNode();
        return ((Element) node).getAttribute("begin");
    }

    /** "fromNode.fromField>toNode.toField" of each ROUTE whose fromNode ends with the suffix. */
    private static List<String> routesFrom(Document doc, String suffix) {
        List<String> result = new ArrayList<>();
        for (Element r : find(doc, "ROUTE", "fromNode", suffix))
            result.add(r.getAttribute("fromField") + ">" + r.getAttribute("toNode") + "." + r.getAttribute("toField"));
        return result;
    }

    @Test
    public void aRectangleBeginsOnAClickOfAnotherShape() throws Exception {
        Document doc = convert("events.xmt");
        // The button's TouchSensor is written disabled and enabled at 0 for each of its five listeners.
        assertEquals("false", one(doc, "TouchSensor", "DEF", "_button").getAttribute("enabled"));
        // All five Replaces turn the sensor on at 0.
        List<Element> enables = find(doc, "Replace", "atNode", "_button");
        assertEquals(5, enables.size());
        for (Element e : enables)
            assertEquals("enabled true 0", e.getAttribute("atField") + " " + e.getAttribute("value") + " " + begin(e));
        // A click reaches "shown" through a valuator, which activates its conditional: the rectangle is inserted then.
        Element conditional = one(doc, "Conditional", "DEF", "E7_0_0_0_shown");
        Element insert = (Element) conditional.getElementsByTagName("Insert").item(0);
        assertEquals("80 80", ((Element) insert.getElementsByTagName("Rectangle").item(0)).getAttribute("size"));
        // The ROUTE into the conditional names the valuator. The first ROUTE into that valuator
        // must carry the click's touchTime.
        String valuator = one(doc, "ROUTE", "toNode", "E7_0_0_0_shown").getAttribute("fromNode");
        assertTrue(find(doc, "ROUTE", "toNode", valuator).get(0).getAttribute("fromField").equals("touchTime"));
        // dur: the same click, 2s later, deletes it (a TimeSensor of 2s reverse-activates the delete conditional).
        assertEquals("S7_0_0_0_shown", ((Element) one(doc, "Conditional", "DEF", "C7_0_0_0_shown").getElementsByTagName("Delete").item(0)).getAttribute("atNode"));
        // find matches by suffix, so the equality check ensures the first sensor found is exactly
        // 2 and not, say, 12.
        assertEquals("2", find(doc, "TimeSensor", "cycleInterval", "2").get(0).getAttribute("cycleInterval"));
    }

    @Test
    public void eventsOtherThanAClickAndOffsets() throws Exception {
        Document doc = convert("events.xmt");
        // mouseover+1.5s: the pointer over the button activates through isOver, a 1.5s TimeSensor delays the insert.
        assertEquals(List.of("touchTime>N13_1.inSFTime", "touchTime>N13_4.inSFTime", "isOver>N12_6.activate",
                "isOver>N12_10.activate", "touchTime>N13_12.inSFTime"), routesFrom(doc, "TS6_0_0_0_button"));
        assertEquals("1.5", one(doc, "TimeSensor", "DEF", "SN8_0_0_0_later").getAttribute("cycleInterval"));
        // end on a click: shown from 0, the click deletes it; no Delete at a time.
        assertEquals("0", begin(one(doc, "Rectangle", "DEF", "_until")));
        assertEquals("S9_0_0_0_until", ((Element) one(doc, "Conditional", "DEF", "C9_0_0_0_until").getElementsByTagName("Delete").item(0)).getAttribute("atNode"));
        // An end given by an event adds no timed Delete of the group.
        assertEquals(List.of(), find(doc, "Delete", "atNode", "G9_0_0_0_until"));
    }

    @Test
    public void anUnknownEventOrSourceIsReported() throws Exception {
        File xmto = folder.newFile("bad.xmt");
        String scene = Files.readString(new File("src/test/resources/xmto/events.xmt").toPath());
        // The begin gets an event name the tool does not accept, and the end gets a source id that
        // names no element.
        Files.writeString(xmto.toPath(), scene.replace("button.mouseover+1.5s", "button.press").replace("end=\"button.click\"", "end=\"nothing.click\""));
        assertEquals(ValleNor.ERROR, run("-xmto", xmto.getPath(), "-o", new File(folder.getRoot(), "out.xmt").getPath()));
        assertTrue(out, out.contains("rectangle id=\"later\": invalid value \"button.press\" of attribute begin"));
        assertTrue(out, out.contains("rectangle id=\"until\": its timing cannot be converted; it is left out"));
    }

    @Test
    public void animateSetAndAnimateMotionGiveInterpolatorsAndRoutes() throws Exception {
        Document doc = convert("animation.xmt");
        // animate of the size, from 1s for 2s, frozen: the sensor is disabled at 3s and stays.
        Element grow = one(doc, "PositionInterpolator2D", "DEF", "_grow");
        // The grow begins at 1 with key 0.0 1.0 and runs from 40 20 to 80 40.
        assertEquals("0.0 1.0|40 20 80 40|1", grow.getAttribute("key") + "|" + grow.getAttribute("keyValue") + "|" + begin(grow));
        assertEquals("2", one(doc, "TimeSensor", "DEF", "_grow").getAttribute("cycleInterval"));
        assertEquals(List.of("fraction_changed>AI8_0_0_0_grow.set_fraction"), routesFrom(doc, "AS8_0_0_0_grow"));
        assertEquals(List.of("value_changed>M7_0_0_0_box.size"), routesFrom(doc, "AI8_0_0_0_grow"));
        // The sensor is turned off at the end, 1 + 2 = 3. The absence of a Delete below keeps the
        // frozen size shown.
        assertEquals("3", begin(one(doc, "Replace", "atNode", "AS8_0_0_0_grow")));
        assertEquals(List.of(), find(doc, "Delete", "atNode", "_grow"));
        // animateMotion through values at keyTimes moves the Transform2D; at its end the translation is restored.
        Element move = one(doc, "PositionInterpolator2D", "DEF", "_move");
        assertEquals("0 0.5 1|0 0 50 0 50 50", move.getAttribute("key") + "|" + move.getAttribute("keyValue"));
        assertEquals(List.of("value_changed>T7_0_0_0_box.translation"), routesFrom(doc, "AI9_0_0_0_move"));
        Element restore = one(doc, "Replace", "atField", "translation");
        // At 4 the translation is set back to 0 0.
        assertEquals("T7_0_0_0_box 0 0 4", restore.getAttribute("atNode") + " " + restore.getAttribute("value") + " " + begin(restore));
        // set of a color: the backdrop's backColor at 2s.
        Element set = one(doc, "Replace", "atField", "backColor");
        assertEquals("B6_0_0_0_bd 1.0 0.0 0.0 2", set.getAttribute("atNode") + " " + set.getAttribute("value") + " " + begin(set));
    }

    @Test
    public void animateColorAndSetOfAMediumChangeItsMaterial() throws Exception {
        Document doc = convert("animation.xmt");
        // The material is found by its emissiveColor ending in "1 0 0". Its DEF then ties together
        // the interpolator's route and the Replaces.
        String material = one(doc, "Material2D", "emissiveColor", "1 0 0").getAttribute("DEF");
        Element tint = one(doc, "ColorInterpolator", "DEF", "_tint");
        assertEquals("1.0 0.0 0.0 0.0 0.0 1.0", tint.getAttribute("keyValue"));
        assertEquals(List.of("value_changed>" + material + ".emissiveColor"), routesFrom(doc, tint.getAttribute("DEF")));
        // The animation's end restores the material's color; the set then makes it green.
        List<String> values = new ArrayList<>();
        for (Element e : find(doc, "Replace", "atField", "emissiveColor"))
            values.add(e.getAttribute("atNode") + " " + e.getAttribute("value") + " " + begin(e));
        // The restore at 3 keeps the scene's own spelling "1 0 0", while the set at 4 writes the
        // reformatted "0.0 1.0 0.0".
        assertEquals(List.of(material + " 1 0 0 3", material + " 0.0 1.0 0.0 4"), values);
    }

    @Test
    public void anAnimationOrSetWithoutTargetOrAttributeIsLeftOut() throws Exception {
        File xmto = folder.newFile("bad.xmt");
        String scene = Files.readString(new File("src/test/resources/xmto/animation.xmt").toPath());
        // Drops the set's attributeName and aims the animateMotion at an id no element has.
        Files.writeString(xmto.toPath(), scene.replace("targetElement=\"bd\" attributeName=\"backColor\"", "targetElement=\"bd\"")
                .replace("<animateMotion id=\"move\"", "<animateMotion id=\"move\" targetElement=\"nothing\""));
        File xmta = new File(folder.getRoot(), "out.xmt");
        assertEquals(ValleNor.ERROR, run("-xmto", xmto.getPath(), "-o", xmta.getPath()));
        assertTrue(out, out.contains("set id=\"red\": the attribute attributeName is required"));
        assertTrue(out, out.contains("animateMotion id=\"move\": invalid value \"nothing\" of attribute targetElement"));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmta);
        assertEquals(List.of(), find(doc, "Replace", "atField", "backColor"));
        assertEquals(List.of(), find(doc, "PositionInterpolator2D", "DEF", "_move"));
        // The valid animation in the same scene is still converted.
        assertEquals(1, find(doc, "PositionInterpolator2D", "DEF", "_grow").size());
    }

    @Test
    public void aSetOfAShapeThatBeginsOnAClickIsMapped() throws Exception {
        File xmto = folder.newFile("set.xmt");
        String scene = Files.readString(new File("src/test/resources/xmto/events.xmt").toPath());
        // Appends a set at the end of the body that targets the rectangle shown on a click. This
        // run has no -validate.
        Files.writeString(xmto.toPath(), scene.replace("</body>", "<set targetElement=\"shown\" attributeName=\"size\" to=\"100 20\" begin=\"1s\"/></body>"));
        File xmta = new File(folder.getRoot(), "out.xmt");
        assertEquals(out, ValleNor.OK, run("-xmto", xmto.getPath(), "-o", xmta.getPath()));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmta);
        Element set = one(doc, "Replace", "atField", "size");
        // The set changes the rectangle's size to 100 20 at 1.
        assertEquals("M7_0_0_0_shown 100.0 20.0 1", set.getAttribute("atNode") + " " + set.getAttribute("value") + " " + begin(set));
    }

    @Test
    public void aBackdropIsBoundFromItsBegin() throws Exception {
        Document doc = convert("animation.xmt");
        Element background = one(doc, "Background2D", "DEF", "_bd");
        // The Background2D starts black at 0. The Replace below binds it by setting set_bind to
        // true.
        assertEquals("0.0 0.0 0.0 0", background.getAttribute("backColor") + " " + begin(background));
        Element bind = one(doc, "Replace", "atField", "set_bind");
        assertEquals("B6_0_0_0_bd true", bind.getAttribute("atNode") + " " + bind.getAttribute("value"));
    }

    @Test
    public void aUseRepeatsADefsElement() throws Exception {
        Document doc = convert("animation.xmt");
        // The defs element is in the scene from 0, in a Switch that shows none of its choices.
        Element hidden = (Element) one(doc, "OrderedGroup", "DEF", "DEFS11").getParentNode().getParentNode();
        assertEquals("Switch -1 0", hidden.getTagName() + " " + hidden.getAttribute("whichChoice") + " " + begin(hidden));
        Element shape = one(doc, "OrderedGroup", "DEF", "G12_0_0_0_shape");
        // The parent carries atNode DEFS11, which places the shape's group under the defs group.
        assertEquals("DEFS11", ((Element) shape.getParentNode()).getAttribute("atNode"));
        // The use shows it again from 1s to 3s.
        Element use = one(doc, "OrderedGroup", "USE", shape.getAttribute("DEF"));
        assertEquals("1", begin(use));
        assertEquals("3", begin(one(doc, "Delete", "atNode", "G13_0_0_0_again")));
    }

    @Test
    public void aUseOfAnUnknownIdIsAnError() throws Exception {
        File xmto = folder.newFile("bad.xmt");
        String scene = Files.readString(new File("src/test/resources/xmto/animation.xmt").toPath());
        Files.writeString(xmto.toPath(), scene.replace("#shape", "#nothing"));
        File xmta = new File(folder.getRoot(), "out.xmt");
        assertEquals(ValleNor.ERROR, run("-xmto", xmto.getPath(), "-o", xmta.getPath()));
        assertTrue(out, out.contains("use id=\"again\": invalid value \"#nothing\" of attribute xlink:href"));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmta);
        // Nothing is written for the use that names an unknown id.
        assertEquals(List.of(), find(doc, "OrderedGroup", "DEF", "_again"));
    }

    private List<String> shown(String... options) throws Exception {
        Document doc = convert("switch.xmt", options);
        List<String> ids = new ArrayList<>();
        // The empty suffix takes every Text node. The greedy pattern removes everything up to the
        // last underscore, so a DEF ending in "_hi" gives "hi".
        for (Element e : find(doc, "Text", "DEF", ""))
            ids.add(e.getAttribute("DEF").replaceAll("^.*_", ""));
        return ids;
    }

    @Test
    public void aSwitchKeepsTheFirstChildTheCustomTestsLeave() throws Exception {
        // A switch whose children all fail their tests shows nothing.
        assertEquals(List.of("hi"), shown());
        // Turning fr on selects the French choice and leaves the switch that has only one child
        // unchanged.
        assertEquals(List.of("bonjour", "only"), shown("-test", "fr=on"));
        // With both on, the first one only.
        assertEquals(List.of("hello", "only"), shown("-test", "en=on", "-test", "fr=on"));
    }
}
