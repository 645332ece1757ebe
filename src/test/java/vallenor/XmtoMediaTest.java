/*
 * Runs the -xmto job on XMT-O sources and parses the XMT-A it writes with DOM, to check the media
 * nodes, object descriptors, their send and remove times, and the xmedia children. convert and
 * convertText call the inherited run, assert the exit code with the captured text out as message,
 * then parse out.xmt. find, one, begins, descriptor, id and replaces then query that document by
 * attribute suffix, because output ids carry prefixes such as "_0_0_0_". The exit code is checked
 * before parsing, so a failed run shows its output instead of a parse error.
 */
package vallenor;

import static org.junit.Assert.assertEquals;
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
import org.w3c.dom.NodeList;

/** External media (audio, video, img) and the xmedia children through the -xmto job. */
public class XmtoMediaTest extends ToolTest {

    /**
     * JUnit gives each test a fresh temporary folder, so out.xmt and in.xmt of one test never
     * collide with another's.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Passes -validate, unlike convertText, so schema errors in the output also change the exit
     * code.
     */
    private Document convert(String xmto, int code) throws Exception {
        File xmta = new File(folder.getRoot(), "out.xmt");
        assertEquals(out, code, run("-xmto", xmto, "-o", xmta.getPath(), "-validate"));
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmta);
    }

    private Document convertText(String body, int code) throws Exception {
        // TemporaryFolder.newFile refuses a name that already exists, so each test can call
        // convertText at most once.
        File xmto = folder.newFile("in.xmt");
        // The body is wrapped in an XMT-O root with its namespace, so tests give only head and
        // body.
        java.nio.file.Files.writeString(xmto.toPath(), "<?xml version=\"1.0\"?><XMT-O xmlns=\"urn:mpeg:mpeg4:xmto:schema:2002\">" + body + "</XMT-O>");
        File xmta = new File(folder.getRoot(), "out.xmt");
        assertEquals(out, code, run("-xmto", xmto.getPath(), "-o", xmta.getPath()));
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmta);
    }

    /** The elements of this tag whose attribute ends with the suffix. */
    private static List<Element> find(Document doc, String tag, String attribute, String suffix) {
        // The list keeps document order. getAttribute returns "" for a missing attribute, so an
        // empty suffix matches every element of the tag, and tests use that to list them all.
        List<Element> result = new ArrayList<>();
        NodeList list = doc.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++)
            if (((Element) list.item(i)).getAttribute(attribute).endsWith(suffix))
                result.add((Element) list.item(i));
        return result;
    }

    private static Element one(Document doc, String tag, String attribute, String suffix) {
        List<Element> found = find(doc, tag, attribute, suffix);
        // Fails with the tag and suffix as message unless exactly one element matches, so later
        // lookups cannot silently pick the wrong one.
        assertEquals(tag + " " + suffix, 1, found.size());
        return found.get(0);
    }

    /** The begin of the par of each element. */
    private static List<String> begins(List<Element> elements) {
        List<String> result = new ArrayList<>();
        for (Element e : elements) {
            // Climbs to the nearest enclosing par, whose begin is the time of the command holding
            // the element.
            while (!e.getTagName().equals("par"))
                e = (Element) e.getParentNode();
            result.add(e.getAttribute("begin"));
        }
        return result;
    }

    /** "objectTypeIndication streamType url" of the object descriptor of the id. */
    private static String descriptor(Document doc, String id) {
        Element od = one(doc, "ObjectDescriptor", "objectDescriptorID", id);
        Element config = (Element) od.getElementsByTagName("DecoderConfigDescriptor").item(0);
        Element source = (Element) od.getElementsByTagName("StreamSource").item(0);
        return config.getAttribute("objectTypeIndication") + " " + config.getAttribute("streamType") + " "
                + source.getAttribute("url").replaceAll(".*/", "");
    }

    private static String id(Document doc, String suffix) {
        return one(doc, "ObjectDescriptor", "objectDescriptorID", suffix).getAttribute("objectDescriptorID");
    }

    @Test
    public void audioVideoAndImgBecomeNodesAndObjectDescriptorsOfTheirFiles() throws Exception {
        // The audio begins with the scene: its object descriptor at 0 is a warning.
        Document doc = convert("src/test/resources/xmto/media.xmt", ValleNor.WARNING);
        // The WARNING exit code asserted by convert comes from this message.
        assertTrue(out, out.contains("<audio id=\"song\">: its object descriptor is sent at time 0"));
        // MP3 (105, audio stream 5), MPEG-4 video (32, visual 4), JPEG (108, visual 4).
        assertEquals("105 5 tiny.mp3", descriptor(doc, "_0_0_0_song"));
        assertEquals("32 4 tiny.m4v", descriptor(doc, "_0_0_0_clip"));
        assertEquals("108 4 tiny.jpg", descriptor(doc, "_0_0_0_pic"));
        assertEquals("od://" + id(doc, "_song"), one(doc, "AudioSource", "DEF", "_song").getAttribute("url"));
        assertEquals("od://" + id(doc, "_clip"), one(doc, "MovieTexture", "DEF", "_clip").getAttribute("url"));
        assertEquals("od://" + id(doc, "_pic"), one(doc, "ImageTexture", "DEF", "_pic").getAttribute("url"));
        Element appearance = one(doc, "Appearance", "DEF", "_pic");
        // The img is drawn as a shape: the element two levels above its Appearance holds exactly
        // one Bitmap.
        assertEquals(1, ((Element) appearance.getParentNode().getParentNode()).getElementsByTagName("Bitmap").getLength());
        // The MP3 lasts 22 frames of 576 samples at 22050 Hz, 0.574 s; then the next of the seq begins.
        assertEquals(List.of("0"), begins(find(doc, "ObjectDescriptor", "objectDescriptorID", "_song")));
        // ObjectDescriptorRemove spells its attribute objectDescriptorId, unlike
        // objectDescriptorID on ObjectDescriptor.
        assertEquals(List.of("0.574"), begins(find(doc, "ObjectDescriptorRemove", "objectDescriptorId", "_song")));
        assertEquals(List.of("0.574"), begins(find(doc, "Rectangle", "DEF", "_after")));
        // Each repeat of the audio has its own object descriptor, sent and removed with it.
        assertEquals(List.of("1", "1.574"), begins(find(doc, "ObjectDescriptor", "objectDescriptorID", "_twice")));
        // Each remove comes 0.574 after its send: 1 + 0.574 = 1.574 and 1.574 + 0.574 = 2.148.
        assertEquals(List.of("1.574", "2.148"), begins(find(doc, "ObjectDescriptorRemove", "objectDescriptorId", "_twice")));
        assertEquals(List.of("5"), begins(find(doc, "ObjectDescriptorRemove", "objectDescriptorId", "_pic")));
        // The material child fills the material of the img.
        Element material = (Element) appearance.getElementsByTagName("Material2D").item(0);
        assertEquals("1 0 0", material.getAttribute("emissiveColor"));
        assertEquals("0.5", material.getAttribute("transparency"));
        // The wipe covers each picture's size (32x24 JPEG, 64x48 video) and a border of 1.
        List<String> wipes = new ArrayList<>();
        // An empty suffix collects every interpolator, whatever its DEF.
        for (Element e : find(doc, "PositionInterpolator2D", "DEF", ""))
            wipes.add(e.getAttribute("keyValue"));
        // The middle values are each picture height plus twice the border: 24 + 2 = 26 and 48 + 2
        // = 50.
        assertTrue(wipes.toString(), wipes.contains("0.0 26.0 68.0 26.0") && wipes.contains("0.0 50.0 132.0 50.0"));
    }

    /** "atField USE" of the Replace on the node with this DEF suffix, and the begin of its par. */
    private static List<String> replaces(Document doc, String suffix) {
        // Each entry reads "begin atField tag USE", for example "1 fontStyle FontStyle" followed
        // by the font's DEF.
        List<String> result = new ArrayList<>();
        List<Element> found = find(doc, "Replace", "atNode", suffix);
        List<String> times = begins(found);
        for (int i = 0; i < found.size(); i++) {
            // The first descendant element of the Replace is the node that replaces the field.
            Element node = (Element) found.get(i).getElementsByTagName("*").item(0);
            result.add(times.get(i) + " " + found.get(i).getAttribute("atField") + " " + node.getTagName() + " " + node.getAttribute("USE"));
        }
        return result;
    }

    @Test
    public void xmediaChildrenInDefsAreWrittenOnceAndUsedById() throws Exception {
        Document doc = convert("src/test/resources/xmto/defs.xmt", ValleNor.WARNING);
        Element font = one(doc, "FontStyle", "DEF", "_fs");
        // Values are written as quoted strings, so justify keeps two quoted words.
        assertEquals("\"SERIF\"", font.getAttribute("family"));
        assertEquals("\"MIDDLE\" \"BEGIN\"", font.getAttribute("justify"));
        assertEquals("\"BOLD\"", font.getAttribute("style"));
        assertEquals("0 0 1", one(doc, "Material2D", "DEF", "_mat").getAttribute("emissiveColor"));
        assertEquals("2", one(doc, "LineProperties", "DEF", "_ol").getAttribute("width"));
        assertEquals("true", one(doc, "MaterialKey", "DEF", "_ck").getAttribute("isKeyed"));
        Element texture = one(doc, "ImageTexture", "DEF", "_tex");
        assertEquals("false", texture.getAttribute("repeatS"));
        assertEquals("2 2", one(doc, "TextureTransform", "DEF", "_tex").getAttribute("scale"));
        // Its stream is sent at 0 with the scene, in a custom sync layer.
        assertEquals(texture.getAttribute("url"), "od://" + id(doc, "_tex"));
        assertEquals(1, one(doc, "ObjectDescriptor", "objectDescriptorID", "_tex").getElementsByTagName("custom").getLength());
        // All five in the hidden group of the defs, at 0.
        List<Element> inserts = new ArrayList<>();
        // All Inserts are listed, then only those whose atNode starts with DEFS are kept.
        for (Element insert : find(doc, "Insert", "atNode", ""))
            if (insert.getAttribute("atNode").startsWith("DEFS"))
                inserts.add(insert);
        assertEquals(List.of("0", "0", "0", "0", "0"), begins(inserts));
        // Each use replaces the field of its medium, in each instance, with the node of defs.
        String text = one(doc, "Text", "DEF", "_s").getAttribute("DEF");
        assertEquals(List.of("1 fontStyle FontStyle " + font.getAttribute("DEF")), replaces(doc, text));
        String mat = one(doc, "Material2D", "DEF", "_mat").getAttribute("DEF");
        // The rectangle is used twice, so its material is replaced once per instance, at 2 and at
        // 3.
        assertEquals(List.of("2 material Material2D " + mat, "3 material Material2D " + mat), replaces(doc, "_r"));
        // The lineProps Replace targets the Material2D inside the Appearance, so its DEF is looked
        // up first.
        String lined = ((Element) one(doc, "Appearance", "DEF", "_lined").getElementsByTagName("Material2D").item(0)).getAttribute("DEF");
        assertEquals(List.of("3 lineProps LineProperties " + one(doc, "LineProperties", "DEF", "_ol").getAttribute("DEF")), replaces(doc, lined));
        assertEquals(List.of("4 material MaterialKey " + one(doc, "MaterialKey", "DEF", "_ck").getAttribute("DEF")), replaces(doc, "_keyed"));
        assertEquals(List.of("5 texture ImageTexture " + texture.getAttribute("DEF"),
                "5 textureTransform TextureTransform " + one(doc, "TextureTransform", "DEF", "_tex").getAttribute("DEF")), replaces(doc, "_textured"));
    }

    @Test
    public void xmediaChildrenInAMediumAreWrittenPerInstance() throws Exception {
        Document doc = convert("src/test/resources/xmto/defs.xmt", ValleNor.WARNING);
        // Each repeat of the rectangle has its own material, outline and texture, and the
        // texture's stream is sent and removed with it.
        List<Element> materials = find(doc, "Material2D", "emissiveColor", "1 0 0");
        assertEquals(2, materials.size());
        assertEquals(List.of("1", "2"), begins(materials));
        assertEquals("3", ((Element) materials.get(1).getElementsByTagName("LineProperties").item(0)).getAttribute("width"));
        List<Element> movies = find(doc, "MovieTexture", "repeatT", "false");
        assertEquals(2, movies.size());
        String od = movies.get(1).getAttribute("url").substring("od://".length());
        assertEquals(List.of("2"), begins(find(doc, "ObjectDescriptor", "objectDescriptorID", od)));
        assertEquals(List.of("3"), begins(find(doc, "ObjectDescriptorRemove", "objectDescriptorId", od)));
        Element font = (Element) one(doc, "Text", "DEF", "_styled").getElementsByTagName("FontStyle").item(0);
        assertEquals("\"SANS\"", font.getAttribute("family"));
        assertEquals("\"ITALIC\"", font.getAttribute("style"));
    }

    @Test
    public void aTextureWhoseFileIsMissingIsReportedAndLeftOut() throws Exception {
        // The texture sits only in defs, with no file behind it; the run still ends with a
        // warning.
        Document doc = convertText("<head><defs><texture id=\"gone\" src=\"missing.jpg\"/></defs></head><body/>", ValleNor.WARNING);
        assertTrue(out, out.contains("texture id=\"gone\": the media of src=\"missing.jpg\" is neither an image nor a video"));
        assertEquals(0, doc.getElementsByTagName("ObjectDescriptorUpdate").getLength());
        // The sum of both counts is zero, so neither an image nor a movie texture was written for
        // it.
        assertEquals(0, doc.getElementsByTagName("ImageTexture").getLength() + doc.getElementsByTagName("MovieTexture").getLength());
    }
}
