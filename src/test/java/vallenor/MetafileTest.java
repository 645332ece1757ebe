/*
 * Builds Windows metafiles word by word in an in-memory buffer, writes them to a temporary file
 * and runs the tool on them, then checks the XMT-O it writes and, in the first test, the XMT-A
 * converted from that XMT-O. The words, record and header helpers all append to the shared buffer
 * wmf and return this, so chained calls lay the file out in call order. write copies the whole
 * buffer, so a test that builds a second file must reset it first.
 */
package vallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MetafileTest extends ToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream wmf = new ByteArrayOutputStream();

    /** Little-endian 16-bit words. */
    private MetafileTest words(int... values) {
        for (int v : values) {
            // write keeps only the low eight bits, so each value gives two bytes with the low byte
            // first; -5 becomes FB then FF, its 16-bit two's complement.
            wmf.write(v);
            wmf.write(v >> 8);
        }
        return this;
    }

    /** A record: its size in words (a 32-bit value), its function, its parameter words. */
    private MetafileTest record(int function, int... params) {
        // The size counts the three header words as well and takes two words, low word first. A
        // Polyline with seven parameters is written as 10, 0, then its function.
        return words(3 + params.length, 0, function).words(params);
    }

    private MetafileTest header() {
        return words(1, 9, 0x300, 0, 0, 0, 0, 0, 0);
    }

    private File write(String name) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), wmf.toByteArray());
        return file;
    }

    private static Element first(Document doc, String tag) {
        // item(0) is null when the tag is absent, so a missing element fails at the first
        // attribute read rather than here.
        return (Element) doc.getElementsByTagName(tag).item(0);
    }

    private static Element child(Element e, String tag) {
        return (Element) e.getElementsByTagName(tag).item(0);
    }

    @Test
    public void drawsTheMetafileAsXmtoThatConvertsOn() throws Exception {
        // Placeable header: a 400 x 300 box at 96 units per inch, so one unit is one pixel.
        words(0xCDD7, 0x9AC6, 0, 0, 0, 400, 300, 96, 0, 0, 0).header();
        record(0x0325, 3, 0, 0, 400, 300, 100, 50);         // Polyline
        record(0x0102, 1);                                    // SetBkMode: no class here, skipped
        record(0x0324, 3, 200, 150, 300, 150, 200, 0);        // Polygon
        // The text length comes first, then "Hello" packed two characters to a word with the last
        // word padded, then y and x.
        record(0x0521, 5, 'H' | 'e' << 8, 'l' | 'l' << 8, 'o', 20, 10);  // TextOut "Hello" at (10, 20)
        record(0x0000);
        File xmto = new File(folder.getRoot(), "drawing.xmt");
        assertEquals(out, ValleNor.OK, run(write("drawing.wmf").getPath(), "-o", xmto.getPath()));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmto);
        Element top = first(doc, "topLayout");
        assertEquals("400", top.getAttribute("width"));
        assertEquals("300", top.getAttribute("height"));
        // The page's center is the origin, y up.
        assertEquals("-200.0 150.0; 200.0 -150.0; -100.0 100.0", first(doc, "lines").getAttribute("point"));
        assertEquals("0.0 0.0; 100.0 0.0; 0.0 150.0", first(doc, "polygons").getAttribute("point"));
        Element string = first(doc, "string");
        assertEquals("\"Hello\"", string.getAttribute("textLines"));
        // The text point (10,20) maps the same way to -190 130.
        assertEquals("-190.0 130.0", child(string, "transformation").getAttribute("translation"));

        File xmta = new File(folder.getRoot(), "drawing-a.xmt");
        // Warnings are accepted here; only codes above WARNING fail.
        assertTrue(out, run("-xmto", xmto.getPath(), "-o", xmta.getPath()) <= ValleNor.WARNING);
        Document a = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmta);
        assertEquals(1, a.getElementsByTagName("IndexedLineSet2D").getLength());
        assertEquals("-200.0 150.0; 200.0 -150.0; -100.0 100.0", ((Element) a.getElementsByTagName("Coordinate2D").item(0)).getAttribute("point"));
        assertEquals(1, a.getElementsByTagName("IndexedFaceSet2D").getLength());
        assertEquals(1, a.getElementsByTagName("Text").getLength());
    }

    @Test
    public void withoutAPlaceableHeaderThePageSizeIsUnknown() throws Exception {
        header();
        // With no page size, only y is negated. The -5 is written as FFFB and read back as 5.0.
        record(0x0325, 2, 0, 0, 10, -5);
        record(0x0000);
        File xmto = new File(folder.getRoot(), "plain.xmt");
        assertEquals(out, ValleNor.OK, run(write("plain.wmf").getPath(), "-o", xmto.getPath()));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmto);
        assertFalse(first(doc, "topLayout").hasAttribute("width"));
        assertEquals("0.0 0.0; 10.0 5.0", first(doc, "lines").getAttribute("point"));
    }

    @Test
    public void aFileThatIsNotAMetafileIsRefused() throws Exception {
        words('P' | 'K' << 8, 3 | 4 << 8, 0, 0, 0, 0, 0, 0, 0);
        File xmto = new File(folder.getRoot(), "out.xmt");
        assertEquals(ValleNor.ERROR, run(write("fake.wmf").getPath(), "-o", xmto.getPath()));
        assertTrue(out, out.contains("fake.wmf) Not a Windows metafile"));
        // The file is refused before any output is created.
        assertFalse(xmto.exists());
        // Clears the bytes of the first file so the second file starts with a fresh header.
        wmf.reset();
        header();
        // The record claims three points but carries the words of only one, and no end record
        // follows it.
        record(0x0325, 3, 0, 0);
        assertEquals(ValleNor.ERROR, run(write("short.wmf").getPath(), "-o", xmto.getPath()));
        assertTrue(out, out.contains("The metafile ends inside a record"));
    }
}
