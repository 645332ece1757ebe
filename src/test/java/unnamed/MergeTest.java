/*
 * Runs the command-line tool on test media and reads each MP4 it writes back with Mp4File. Each
 * track is checked sample by sample against the access units that the matching elementary-stream
 * reader (Mp3Stream, MpegVideoDemuxer or AacStream) cuts from the same source. Other tests check
 * the tool's printed report, selecting tracks of an existing MP4 with "#" specs, the refused input
 * combinations, and that no input file stays open. run and out come from ToolTest: run returns the
 * exit code and out holds what the run printed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vallenor.ToolTest;
import vallenor.ValleNor;

/**
 * The merge job from the command line: media files in, one MP4 out, read back with Mp4File.
 */
public class MergeTest extends ToolTest {

	private static final String MEDIA = "src/test/resources/media/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The access units of an elementary-stream file, as its reader cuts them. */
	private static Vector frames(ElementaryStream stream, String name) throws Exception {
		stream.open(0, new FileInputStream(MEDIA + name));
		Vector frames = new Vector();
		for (CacheFrame frame = stream.readFrame(); frame != null; frame = stream.readFrame())
			frames.add(java.util.Arrays.copyOf(frame.data, frame.size));
		stream.close();
		return frames;
	}

	/** Checks that a track holds the frames, one per sample, delta apart at the time scale. */
	private static void assertTrack(Mp4File mp4, int trackId, int timeScale, int delta, Vector frames)
			throws Exception {
		assertEquals(timeScale, mp4.getMediaTimeScale(trackId));
		BaseDecoder reader = mp4.openTrackEntry(trackId);
		for (int n = 0; n < frames.size(); n++) {
			FileSampleData sample = reader.nextSample();
			assertNotNull("sample " + n, sample);
			// Only the first width bytes of the sample's data are compared, so a larger buffer
			// does not fail the check.
			assertArrayEquals("sample " + n, (byte[]) frames.get(n), java.util.Arrays.copyOf(sample.getData(), sample.width));
			// horizontalDpi is compared with the sample's start time in seconds. For MP3 at 22050
			// with delta 576, sample 2 is expected at 1152 / 22050 ≈ 0.0522 s.
			assertEquals("time of sample " + n, (double) n * delta / timeScale, sample.horizontalDpi, 1e-6);
		}
		assertNull(reader.nextSample());
		// The duration is in time-scale units, with a tolerance of one unit. 22 MP3 frames give 22
		// × 576 = 12672 units, which is 575 ms at 22050 Hz, as the report prints. Ten video frames
		// at scale 10 with delta 1 give the reported 1.0 s.
		assertEquals((double) frames.size() * delta, mp4.getMediaDuration(trackId), 1);
		reader.close();
	}

	@Test
	public void mp3AndVideoMakeOneMp4WithEveryFrame() throws Exception {
		String target = folder.getRoot() + "/av.mp4";
		int code = run(MEDIA + "tiny.mp3", MEDIA + "tiny.m4v", "-o", target, "-comment", "two tracks");
		assertEquals(out, ValleNor.OK, code);
		assertTrue(out, out.contains("two tracks"));
		assertTrue(out, out.contains("MPEG-2 Audio -- 575ms,  22050 Hz,  ISMA profile unknown"));
		assertTrue(out, out.contains("MPEG-4 Video -- 1.0s,  64 x 48,  ISMA profile 0"));
		assertTrue(out, out.contains("The tracks are not ISMA conformant"));
		Mp4File mp4 = new Mp4File(target);
		// getNextTrack(0) yields the first track id, and passing the last id yields 0. So these
		// three lines prove exactly two tracks, audio before video, in the order the inputs were
		// given.
		int audio = mp4.getNextTrack(0);
		int video = mp4.getNextTrack(audio);
		assertEquals(0, mp4.getNextTrack(video));
		assertTrack(mp4, audio, 22050, 576, frames(new Mp3Stream(), "tiny.mp3"));
		assertTrack(mp4, video, 10, 1, frames(new MpegVideoDemuxer(), "tiny.m4v"));
		mp4.close2();
	}

	/** An MP3 file after a large tag (9000 bytes, with a stray sync word) keeps every frame. */
	@Test
	public void mp3AfterALargeTagIsMerged() throws Exception {
		byte[] tag = new byte[10 + 9000];
		// An ID3v2.3 header with a syncsafe size. The last two bytes give 70 × 128 + 40 = 9000,
		// which matches the 9000 body bytes after the 10-byte header.
		System.arraycopy(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 70, 40}, 0, tag, 0, 10);
		// 0xFF 0xE2 inside the tag looks like an MPEG audio frame sync. The frames compared below
		// come from the untagged file, so the merge must skip the whole tag, not stop at this
		// pattern.
		tag[100] = (byte) 0xff;
		tag[101] = (byte) 0xe2;
		File mp3 = folder.newFile("tagged.mp3");
		java.nio.file.Files.write(mp3.toPath(), tag);
		java.nio.file.Files.write(mp3.toPath(), java.nio.file.Files.readAllBytes(new File(MEDIA + "tiny.mp3").toPath()),
				java.nio.file.StandardOpenOption.APPEND);
		String target = folder.getRoot() + "/tagged.mp4";
		assertEquals(out, ValleNor.OK, run(mp3.getPath(), "-o", target));
		Mp4File mp4 = new Mp4File(target);
		assertTrack(mp4, mp4.getNextTrack(0), 22050, 576, frames(new Mp3Stream(), "tiny.mp3"));
		mp4.close2();
	}

	@Test
	public void aacAloneMakesAValidMp4() throws Exception {
		String target = folder.getRoot() + "/a.mp4";
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.aac", "-o", target));
		assertTrue(out, out.contains("ISMA profile 0"));
		Mp4File mp4 = new Mp4File(target);
		int audio = mp4.getNextTrack(0);
		assertTrack(mp4, audio, 22050, 1024, frames(new AacStream(), "tiny.aac"));
		AvcConfig config = new AvcConfig();
		// The track's decoder config is parsed with AvcConfig, and its sample rate and channel
		// count must match the 22050 Hz mono source.
		config.read(new BitStream(mp4.readSampleInfo(audio).description.decoderConfig.getData()));
		assertEquals(22050, config.sampleRate);
		assertEquals(1, config.getChannelCount());
		mp4.close2();
	}

	@Test
	public void jpegAndMp4TracksAreAccepted() throws Exception {
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.jpg", "-o", folder.getRoot() + "/j.mp4"));
		assertTrue(out, out.contains("JPEG -- 0ms,  32 x 24"));
		Mp4File image = new Mp4File(folder.getRoot() + "/j.mp4");
		Vector jpeg = new Vector();
		jpeg.add(java.nio.file.Files.readAllBytes(new File(MEDIA + "tiny.jpg").toPath()));
		// A still becomes one sample that is the JPEG file byte for byte, at time scale 1000 with
		// delta 0, hence the reported 0 ms.
		assertTrack(image, image.getNextTrack(0), 1000, 0, jpeg);
		image.close2();
		String source = folder.getRoot() + "/av.mp4";
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.mp3", MEDIA + "tiny.m4v", "-o", source));
		String target = folder.getRoot() + "/t.mp4";
		// "#2" picks the second track of av.mp4, which is the video, and the output holds only
		// that track.
		assertEquals(out, ValleNor.OK, run(source + "#2", "-o", target));
		Mp4File mp4 = new Mp4File(target);
		int video = mp4.getNextTrack(0);
		assertEquals(0, mp4.getNextTrack(video));
		assertTrack(mp4, video, 10, 1, frames(new MpegVideoDemuxer(), "tiny.m4v"));
		mp4.close2();
		// tracks of MP4 files keep their typed decoder configs: the AAC track and the video track merge
		String aac = folder.getRoot() + "/aac.mp4";
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.aac", "-o", aac));
		// "#video" picks the track by kind rather than by position.
		assertEquals(out, ValleNor.OK, run(aac, source + "#video", "-o", target));
		assertTrue(out, out.contains("MPEG-4 Audio -- 372ms,  22050 Hz,  1 channels,  ISMA profile 0"));
		assertTrue(out, out.contains("MPEG-4 Video -- 1.0s"));
		mp4 = new Mp4File(target);
		int audio = mp4.getNextTrack(0);
		assertTrack(mp4, audio, 22050, 1024, frames(new AacStream(), "tiny.aac"));
		assertTrack(mp4, mp4.getNextTrack(audio), 10, 1, frames(new MpegVideoDemuxer(), "tiny.m4v"));
		mp4.close2();
	}

	/** Each merge leaves no input file open: the open files are as many after a second run as before it. */
	@Test
	public void aMergeClosesItsInputFiles() throws Exception {
		String target = folder.getRoot() + "/av.mp4";
		// The first run happens before the count, so anything it opens once and keeps for later
		// runs is already counted.
		run(MEDIA + "tiny.mp3", MEDIA + "tiny.m4v", "-o", target);
		// /proc/self/fd lists one entry per descriptor this process has open, so this check
		// depends on a system that provides it.
		int open = new File("/proc/self/fd").list().length;
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.mp3", MEDIA + "tiny.m4v", "-o", target));
		assertEquals(open, new File("/proc/self/fd").list().length);
	}

	@Test
	public void mergeRules() throws Exception {
		String target = folder.getRoot() + "/x.mp4";
		assertEquals(ValleNor.ERROR, run(MEDIA + "tiny.mp3", MEDIA + "tiny.m4v", MEDIA + "tiny.aac", "-o", target));
		assertTrue(out, out.startsWith("Error: These files cannot be merged"));
		assertEquals(ValleNor.ERROR, run(MEDIA + "tiny.mp3", MEDIA + "tiny.aac", "-o", target));
		assertEquals(ValleNor.ERROR, run(MEDIA + "none.mp4#1", "-o", target));
		assertTrue(out, out.contains("(" + MEDIA + "none.mp4#1) File not found"));
		// None of the refused runs may leave an output file behind.
		assertTrue(!new File(target).exists());
	}
}
