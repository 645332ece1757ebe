package unnamed;

import static unnamed.Pictures.largestDifference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vallenor.ToolTest;
import vallenor.ValleNor;

/**
 * The player's pipeline, with the test in the host's place: media sources pumped into channels,
 * decoded in step with the media clock, shown by renderers and played through the mixer.
 */
public class PlayerPipelineTest extends ToolTest {

	private static final String MEDIA = "src/test/resources/media/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The ES descriptor of a stream, as its MediaSource's file describes it, in an OD. */
	private static Record od(int odId, Attribute esd) {
		return new Record(odId, esd);
	}


	/**
	 * The tool's MP4 of tiny.m4v (10 frames, 100 ms apart): its track is pumped into a channel and
	 * through CodecFactory's MPEG-4 video pipeline; the renderer hands over each frame at its
	 * time, none while the clock is paused, and the last one is ffmpeg's last frame
	 * (tiny-m4v-frame10.png).
	 */
	@Test
	public void videoFramesReachTheRendererAtTheirTimes() throws Exception {
		String mp4 = folder.getRoot() + "/video.mp4";
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.m4v", "-o", mp4));
		Mp4FileSource source = new Mp4FileSource(mp4);
		StreamMuxer muxer = new StreamMuxer(source);
		int trackId = source.getTracks()[0].id;
		Mp4File file = new Mp4File(mp4);
		Attribute esd = file.readSampleInfo(trackId);
		file.close2();

		Options clock = new Options(true);
		TrackTable tracks = new TrackTable();
		StreamProcessor processor = CodecFactory.createDecoder(0x20, od(7, esd), muxer, clock, tracks);
		assertNotNull(processor);
		VideoSurface renderer = (VideoSurface) tracks.get(7);
		Thread.sleep(200);
		assertEquals("nothing is shown before play", 0, renderer.refCount);

		long[] times = new long[10];
		BufferedImage last = null;
		int frames = 0;
		clock.play();
		long deadline = System.currentTimeMillis() + 5000;
		while (frames < 10 && System.currentTimeMillis() < deadline) {
			if (renderer.hasPendingSwap()) {
				times[frames++] = clock.getTime();
				last = Pictures.pixels(renderer.getImage(), 64, 48);
				if (frames == 4) {
					clock.pause();
					long paused = clock.getTime();
					Thread.sleep(300);
					assertEquals("no frame while paused", 0, renderer.refCount);
					assertEquals(paused, clock.getTime());
					clock.play();
				}
			}
			Thread.sleep(1);
		}
		assertEquals(10, frames);
		for (int n = 0; n < 10; n++)
			assertTrue("frame " + n + " at " + times[n], times[n] >= n * 100 && times[n] < n * 100 + 60);
		assertTrue(largestDifference(last, ImageIO.read(new File(MEDIA + "tiny-m4v-frame10.png"))) <= 8);
		processor.close();
		clock.close();
	}

	/** A JPEG still reaches ImageSurface with its own width and height (32 x 24). */
	@Test
	public void stillReachesImageSurface() throws Exception {
		MediaFileSource source = new MediaFileSource(MEDIA + "tiny.jpg");
		StreamMuxer muxer = new StreamMuxer(source);
		MediaFile file = MediaFile.open(MEDIA + "tiny.jpg");
		Attribute esd = file.getAttribute();
		file.close();
		Options clock = new Options(false);
		TrackTable tracks = new TrackTable();
		StreamProcessor processor = CodecFactory.createDecoder(0x6c, od(2, esd), muxer, clock, tracks);
		ImageSurface surface = (ImageSurface) tracks.get(2);
		clock.play();
		long deadline = System.currentTimeMillis() + 3000;
		while (!surface.isReady() && System.currentTimeMillis() < deadline)
			Thread.sleep(5);
		assertTrue(surface.isReady());
		assertEquals(32, surface.getWidth());
		assertEquals(24, surface.getHeight());
		assertEquals(32, surface.getImage().getWidth(null));
		processor.close();
	}

	/**
	 * tiny.mp3 (a 440 Hz tone: ffmpeg gives 12672 samples at 22050 Hz, mono) through its
	 * SourcePump, MpegFrameDecoder and the mixer into the stubs' WAV line: all the samples at that
	 * tone, the clock at the time of the sound played, none added while the clock is paused.
	 */
	@Test
	public void mp3PlaysThroughTheMixerIntoTheWavFile() throws Exception {
		File wav = folder.newFile("out.wav");
		System.setProperty("wavline.file", wav.getPath());
		MediaFileSource source = new MediaFileSource(MEDIA + "tiny.mp3");
		StreamMuxer muxer = new StreamMuxer(source);
		MediaFile file = MediaFile.open(MEDIA + "tiny.mp3");
		Attribute esd = file.getAttribute();
		file.close();
		Options clock = new Options(false);
		StreamProcessor processor = Type5Processors.create(esd.getObjectType(), od(3, esd), muxer, clock,
				new TrackTable());
		assertNotNull(processor);
		clock.play();
		Thread.sleep(200);
		clock.pause();
		Thread.sleep(50);
		long paused = wav.length();
		long time = clock.getTime();
		Thread.sleep(300);
		assertTrue(paused > 44 && paused < 44 + 2 * 12672);
		assertEquals("the sound played drives the clock", (paused - 44) / 2 * 1000 / 22050, time, 40);
		assertEquals(paused, wav.length());
		assertEquals(time, clock.getTime());
		clock.play();
		long deadline = System.currentTimeMillis() + 5000;
		while (wav.length() < 44 + 2 * 12672 && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		Thread.sleep(100);
		processor.close();
		clock.close();

		RandomAccessFile in = new RandomAccessFile(wav, "r");
		byte[] bytes = new byte[(int) in.length() - 44];
		in.seek(44);
		in.readFully(bytes);
		in.close();
		assertEquals(2 * 12672, bytes.length);
		int crossings = 0;
		for (int i = 1153; i < 11520; i++)
			if ((short) (bytes[2 * i - 2] & 255 | bytes[2 * i - 1] << 8) < 0 != (short) (bytes[2 * i] & 255 | bytes[2 * i + 1] << 8) < 0)
				crossings++;
		assertEquals(440, crossings / 2.0 / ((11520 - 1152) / 22050.0), 5);
	}

	/**
	 * An AAC stream has no decoder (its tables are empty): it is reported and skipped, and
	 * nothing reaches the sound device.
	 */
	@Test
	public void aacStreamIsReportedAndSkipped() throws Exception {
		File wav = new File(folder.getRoot(), "aac.wav");
		System.setProperty("wavline.file", wav.getPath());
		MediaFile file = MediaFile.open(MEDIA + "tiny.aac");
		Attribute esd = file.getAttribute();
		file.close();
		PrintStream old = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		Options clock = new Options(false);
		try {
			StreamProcessor processor = Type5Processors.create(0x40, od(4, esd),
					new StreamMuxer(new MediaFileSource(MEDIA + "tiny.aac")), clock, new TrackTable());
			clock.play();
			long deadline = System.currentTimeMillis() + 3000;
			while (err.size() == 0 && System.currentTimeMillis() < deadline)
				Thread.sleep(10);
			processor.close();
		} finally {
			System.setErr(old);
		}
		assertEquals("AudioStreamPlayer: no sound decoded from stream 1, skipped", err.toString().trim());
		assertTrue(!wav.exists());
		clock.close();
	}

	/**
	 * A channel holds at most its capacity: the pump waits on it, and stopping the pump frees it
	 * and ends the stream after the units already queued.
	 */
	@Test
	public void fullChannelHoldsThePumpUntilStopped() throws Exception {
		Context2 channel = new Context2(1, 2);
		PacketSource pump = new MediaFileSource(MEDIA + "tiny.mp3").getPacket(1, false);
		pump.attachSink(channel);
		Thread.sleep(200);
		assertEquals(2, channel.poll());
		pump.stop();
		assertNotNull(channel.take());
		assertNotNull(channel.take());
		assertEquals(-1, channel.poll());
		assertNull(channel.take());
	}
}
