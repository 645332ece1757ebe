/*
 * Converts the same audio and video inputs into MVR, M2T and MPEG-4 Multiplex files and reads the
 * packet files back to check them against a reference MP4 made from the same inputs.
 * assertPacketsHoldSamples parses a packet file's header and records, and checks two things.
 * First, the payloads of each track, joined in order, must equal that track's samples in the MP4.
 * Second, no packet may be due after the next packet of another track. runWithoutStubs runs the
 * tool in a child JVM whose class path lacks the stubs directory, so the missing-engine messages
 * can be seen.
 */
package vallenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.Mp4File;

/**
 * MVR, M2T and MPEG-4 Multiplex outputs, written by the stand-ins of the engines (stubs/) with
 * the packet scheduler.
 */
public class MultiplexOutputTest extends ToolTest {

    private static final String MP3 = "src/test/resources/media/tiny.mp3";
    private static final String M4V = "src/test/resources/media/tiny.m4v";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mvrAndM2tHoldEverySampleInDeadlineOrder() throws IOException {
        String mp4 = path("ref.mp4");
        // This reference MP4 supplies the expected samples of each track.
        assertEquals(ValleNor.OK, run(MP3, M4V, "-o", mp4));
        for (String mode : new String[] { "mvr", "m2t" }) {
            String target = path("out." + mode);
            assertEquals(out, ValleNor.OK, run(MP3, M4V, "-o", target, "-mode", mode));
            // Both test inputs last one second, so each file reports a duration of 1.0 s.
            assertTrue(out, out.contains(mode.toUpperCase() + " file " + target + " written, duration 1.0 s"));
            assertPacketsHoldSamples(target, mp4);
        }
    }

    @Test
    public void bufferOptionSizesTheBuffer() {
        String target = path("out.mvr");
        // The return codes are not checked; bufferLine only requires that the line was printed.
        run(MP3, M4V, "-o", target, "-mode", "mvr", "-buffer", "time 2");
        String longBuffer = bufferLine();
        run(MP3, M4V, "-o", target, "-mode", "mvr", "-buffer", "time 0.2");
        assertNotEquals(longBuffer, bufferLine());
    }

    @Test
    public void outputLargerThanTheSizeLimitFails() {
        // A 2000-byte limit makes the M2T conversion fail with ERROR.
        assertEquals(ValleNor.ERROR, run(MP3, M4V, "-o", path("out.m2t"), "-mode", "m2t", "-size", "2000"));
        assertTrue(out, out.contains("The M2T conversion failed"));
    }

    @Test
    public void multiplexWritesItsFileAndInitialDelay() throws IOException {
        String mp4 = path("ref.mp4");
        run(MP3, M4V, "-o", mp4);
        String target = path("out.mux");
        // The multiplex input is the MP4 itself, not the raw media.
        assertEquals(out, ValleNor.OK, run(mp4, "-multiplex", "-o", target, "-log", "0"));
        assertTrue(out, out.contains("Generated MPEG-4 Multiplex file - " + target + " with an initial delay of 0.1s"));
        assertPacketsHoldSamples(target, mp4);
    }

    /** Without stubs/ on the class path the engines are absent: a second JVM runs the tool. */
    @Test
    public void withoutEnginesEachOutputIsUnavailable() throws Exception {
        String mp4 = path("ref.mp4");
        run(MP3, M4V, "-o", mp4);
        // Each call replaces out with the child's merged output, so each message check applies to
        // the run just before it.
        assertEquals(ValleNor.ERROR, runWithoutStubs(MP3, "-o", path("out.mvr"), "-mode", "mvr"));
        assertTrue(out, out.contains("This output format is not available in this build"));
        assertEquals(ValleNor.ERROR, runWithoutStubs(MP3, "-o", path("out.m2t"), "-mode", "m2t"));
        assertTrue(out, out.contains("This output format is not available in this build"));
        assertEquals(ValleNor.ERROR, runWithoutStubs(mp4, "-multiplex", "-o", path("out.mux")));
        assertTrue(out, out.contains("MPEG-4 binary to MPEG-4 Multiplex binary conversion is not supported."));
    }

    private int runWithoutStubs(String... args) throws Exception {
        StringBuilder cp = new StringBuilder();
        // Drops any entry whose last path component is exactly "stubs" and keeps every other
        // entry.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!new File(entry).getName().equals("stubs"))
                cp.append(entry).append(File.pathSeparator);
        }
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", cp.toString(), "vallenor.ValleNor"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe.
        // Its exit status is then compared with the tool's codes.
        out = new String(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    private String bufferLine() {
        assertTrue(out, out.contains("Buffer sizes:"));
        // Keeps only the text from "Buffer sizes:" to the end of that line, so two runs can be
        // compared on that line alone.
        return out.substring(out.indexOf("Buffer sizes:")).split("\n")[0];
    }

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    /**
     * Checks that the payloads of each track, in file order, are the track's samples, and that
     * each packet's deadline is no later than the next packet of every other track.
     */
    private static void assertPacketsHoldSamples(String target, String mp4Path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(target))) {
            // The header is read as 6 skipped bytes, a 16-bit track count, a skipped int, a 32-bit
            // packet count, and 4 skipped bytes per track.
            in.skipBytes(6);
            int tracks = in.readShort();
            in.readInt();
            int count = in.readInt();
            in.skipBytes(4 * tracks);
            ByteArrayOutputStream[] payloads = new ByteArrayOutputStream[tracks];
            for (int t = 0; t < tracks; t++)
                payloads[t] = new ByteArrayOutputStream();
            int[] track = new int[count];
            int[] deadline = new int[count];
            for (int i = 0; i < count; i++) {
                // Each packet is read as a track index byte, a skipped byte, a 16-bit payload
                // length, a skipped int, a 32-bit deadline, and then the payload.
                track[i] = in.readByte();
                in.readByte();
                byte[] payload = new byte[in.readShort()];
                in.readInt();
                deadline[i] = in.readInt();
                in.readFully(payload);
                payloads[track[i]].write(payload);
            }
            // Nothing may follow the last counted packet.
            assertEquals(-1, in.read());
            for (int i = 0; i < count; i++) {
                // seen marks the tracks already passed, so for packet i only the first later
                // packet of each other track is compared. If a packet due at 5 is followed by
                // another track's packet due at 3, the check fails.
                boolean[] seen = new boolean[tracks];
                seen[track[i]] = true;
                for (int j = i + 1; j < count; j++) {
                    if (!seen[track[j]])
                        assertTrue("packet " + j + " due before " + i, deadline[j] >= deadline[i]);
                    seen[track[j]] = true;
                }
            }
            Mp4File mp4 = new Mp4File(mp4Path);
            int t = 0;
            // getNextTrack returns 0 after the last track. The file's track indices are matched to
            // MP4 tracks in this order, 0, 1 and so on.
            for (int id = 0; (id = mp4.getNextTrack(id)) != 0; t++) {
                ByteArrayOutputStream samples = new ByteArrayOutputStream();
                int n = mp4.getTrackBox(id).media.info.sampleTable.sampleSizes.count;
                for (int s = 0; s < n; s++)
                    samples.write(mp4.readSampleData(id, s));
                assertTrue(samples.size() > 0);
                assertArrayEquals("track " + t, samples.toByteArray(), payloads[t].toByteArray());
            }
            // The MP4 must have exactly as many tracks as the packet file.
            assertEquals(tracks, t);
        }
    }
}
