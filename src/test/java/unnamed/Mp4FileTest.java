/*
 * Writes a two-track MP4 with Mpeg4FileOutput and reads it back through Mp4File. It checks track
 * ids, time scales, durations, sample bytes, times and sync flags, the initial empty edit of the
 * video, and the IOD. The same movie then tests track-spec parsing and the Mp4Exception thrown for
 * files cut short. writeMovie is shared by all three tests and writes into the temporary folder
 * each time.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Mp4FileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The ids 3 and 4 differ from the track positions 1 and 2. This lets trackSpecSelectsTrack
	 * tell "#2" (by position) from "#id(4)" (by id).
	 */
	static final int AUDIO = 3, VIDEO = 4;

	/** The VOS/VO/VOL headers of the test clip: everything before its first VOP. */
	static byte[] videoConfig() throws Exception {
		byte[] m4v = Files.readAllBytes(new File("src/test/resources/media/tiny.m4v").toPath());
		// Searches for the start code 00 00 01 B6 and keeps every byte before the first match as
		// the decoder config.
		for (int i = 0; i + 3 < m4v.length; i++) {
			if (m4v[i] == 0 && m4v[i + 1] == 0 && m4v[i + 2] == 1 && (m4v[i + 3] & 0xff) == 0xB6) {
				return Arrays.copyOf(m4v, i);
			}
		}
		throw new AssertionError("no VOP");
	}

	static Attribute descriptor(int id, int objectType, int streamType, byte[] config, int timescale) {
		HandlerInfo sl = new HandlerInfo();
		sl.timescale = timescale;
		return new Attribute(id, new SampleDescription(objectType, streamType, 100, 64000, 64000, new RawBox(config, 0, config.length)), sl);
	}

	static byte[] sample(int track, int n) {
		// Length and contents depend on both track and n, so every sample differs. Audio n = 2 is
		// 10 + 14 + 3 = 27 bytes, starting with the byte 3 × 31 + 14 = 107.
		byte[] data = new byte[10 + 7 * n + track];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (track * 31 + n * 7 + i);
		}
		return data;
	}

	/** Audio: 5 samples 1024/44100 s apart; video: 4 samples 0.1 s apart starting at 0.2 s. */
	File writeMovie() throws Exception {
		File file = folder.newFile("movie.mp4");
		Mpeg4FileOutput out = new Mpeg4FileOutput(file.getPath(), 1000, "test");
		TrackWriter audio = out.addMediaTrack(descriptor(AUDIO, 0x40, 5, new byte[] { 0x12, 0x10 }, 44100));
		for (int n = 0; n < 5; n++) {
			byte[] data = sample(AUDIO, n);
			// Times are given in seconds. With a time scale of 44100, each audio sample lasts 1024
			// units, so finishing at 5 × 1024 / 44100 s gives the duration of 5120 checked below.
			audio.writeBuffer(new FrameBuffer(data, data.length, n * 1024 / 44100.0, n * 1024 / 44100.0, true, 0));
		}
		audio.finish(5 * 1024 / 44100.0);
		TrackWriter video = out.addMediaTrack(descriptor(VIDEO, 0x20, 4, videoConfig(), 90000));
		for (int n = 0; n < 4; n++) {
			byte[] data = sample(VIDEO, n);
			// Only the first video sample is marked sync, and the read-back checks that only it
			// reports isSync.
			video.writeBuffer(new FrameBuffer(data, data.length, 0.2 + n * 0.1, 0.2 + n * 0.1, n == 0, 0));
		}
		video.finish(0.6);
		out.close2();
		return file;
	}

	@Test
	public void writtenMovieReadsBack() throws Exception {
		Mp4File mp4 = new Mp4File(writeMovie().getPath());
		assertEquals(AUDIO, mp4.getNextTrack(0));
		assertEquals(VIDEO, mp4.getNextTrack(AUDIO));
		assertEquals(0, mp4.getNextTrack(VIDEO));
		assertEquals(44100, mp4.getMediaTimeScale(AUDIO));
		assertEquals(5 * 1024, mp4.getMediaDuration(AUDIO));
		assertEquals(5, mp4.readSampleInfo(AUDIO).getStreamType());
		assertEquals(0x20, mp4.readSampleInfo(VIDEO).getObjectType());
		assertTrue(mp4.getDataReference(VIDEO, 0) instanceof VisualSampleEntry);
		assertTrue(mp4.getDataReference(AUDIO, 0) instanceof AudioSampleEntry);
		// the video starts after an empty edit of 0.2 s; the movie lasts as long as it
		assertEquals(0.2, mp4.getAverageSampleRate(VIDEO), 1e-9);
		assertEquals(0.6, mp4.getMovieDurationSeconds(), 1e-9);

		int[] tracks = { AUDIO, VIDEO };
		int[] counts = { 5, 4 };
		for (int t = 0; t < 2; t++) {
			BaseDecoder reader = mp4.openTrackEntry(tracks[t]);
			assertEquals(counts[t], reader.getSampleCount());
			for (int n = 0; n < counts[t]; n++) {
				FileSampleData s = reader.nextSample();
				assertArrayEquals(sample(tracks[t], n), s.getData());
				assertEquals(sample(tracks[t], n).length, s.width);
				// Video times read back from 0 rather than 0.2. Media times start at zero, and the
				// 0.2 s offset is carried by the edit instead.
				double time = tracks[t] == AUDIO ? n * 1024 / 44100.0 : n * 0.1;
				assertEquals(time, s.horizontalDpi, 1e-4);
				assertEquals(tracks[t] == AUDIO || n == 0, s.isSync());
			}
			assertNull(reader.nextSample());
		}

		// the IOD names both tracks, whose ES descriptors it gets back in full
		ExtendedRecord iod = new ExtendedRecord(mp4.getCachedBytes());
		assertEquals(2, iod.attributeCount());
		assertEquals(AUDIO, iod.getAttribute(0).trackId);
		assertEquals(0x40, iod.getAttribute(0).getObjectType());
		assertEquals(VIDEO, iod.getAttribute(1).trackId);
	}

	@Test
	public void trackSpecSelectsTrack() throws Exception {
		String path = writeMovie().getPath();
		Mp4File mp4 = new Mp4File(path);
		// No spec selects the first track. "#audio(1)" selects the first audio track, and "#id(4)"
		// selects by track id.
		assertEquals(VIDEO, mp4.parseTrackSpec(path + "#2"));
		assertEquals(AUDIO, mp4.parseTrackSpec(path));
		assertEquals(VIDEO, mp4.parseTrackSpec(path + "#video"));
		assertEquals(AUDIO, mp4.parseTrackSpec(path + "#audio(1)"));
		assertEquals(VIDEO, mp4.parseTrackSpec(path + "#id(4)"));
		// These are refused in turn: a third track that does not exist, a second audio track, an
		// unclosed bracket and an unknown kind.
		for (String bad : new String[] { "#3", "#audio(2)", "#video(1", "#sound" }) {
			try {
				mp4.parseTrackSpec(path + bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void fileCutShortFails() throws Exception {
		File file = writeMovie();
		long length = file.length();
		// The cuts shrink the same file each time, so the order must stay descending. A longer
		// setLength after a shorter one would pad the file with zeros instead of cutting it.
		for (long cut : new long[] { length - 1, length - 200, 30 }) {
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				raf.setLength(cut);
			}
			try {
				new Mp4File(file.getPath());
				fail("cut at " + cut);
			} catch (Mp4Exception expected) {
			}
		}
	}
}
