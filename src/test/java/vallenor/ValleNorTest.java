/*
 * Runs the tool with faulty command lines and checks each code: no arguments prints usage with OK,
 * bad or incomplete options are FATAL_ERROR, and a missing input file is ERROR.
 */
package vallenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValleNorTest extends ToolTest {

    @Test
    public void commandLineErrorsGiveTheirCodes() {
        assertEquals(ValleNor.OK, run());
        assertTrue(out, out.startsWith("Usage:"));
        assertEquals(ValleNor.FATAL_ERROR, run("-frobnicate", "a.mp3"));
        assertTrue(out, out.contains("Unknown option -frobnicate"));
        assertEquals(ValleNor.FATAL_ERROR, run("a.mp3", "-o"));
        assertEquals(ValleNor.FATAL_ERROR, run("a.mp3"));
        assertEquals(ValleNor.ERROR, run("no-such-file.mp3", "-o", "out.mp4"));
        assertTrue(out, out.contains("(no-such-file.mp3) File not found"));
    }
}
