package unnamed;

import static unnamed.Pictures.largestDifference;
import static unnamed.Pictures.pixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * The decoders behind the codec names, and the media information the converter reads through them.
 */
public class MediaDecoderTest {

	private static final String MEDIA = "src/test/resources/media/";

	/** MediaObjectInformation picks Mpeg4VideoFile for a video clip and ImageFile for a still, and reports their sizes. */
	@Test
	public void mediaInformationReportsVideoAndStillSizes() {
		assertEquals(new Dimension(64, 48), new MediaObjectInformation(MEDIA + "tiny.m4v").getSize());
		assertEquals(new Dimension(32, 24), new MediaObjectInformation(MEDIA + "tiny.jpg").getSize());
		assertEquals(new Dimension(4, 3), new MediaObjectInformation(MEDIA + "tiny.png").getSize());
	}


	/**
	 * Mpeg4VideoFile decodes the clip's first frame through the MPEG-4 decoder and the YUV to ARGB renderer;
	 * tiny-m4v-frame1.png is ffmpeg's decode of that frame (rgb24).
	 */
	@Test
	public void firstVideoFrameMatchesReferenceDecode() throws Exception {
		Object[] result = Mpeg4VideoFile.decodeFirstFrame(new FileInputStream(MEDIA + "tiny.m4v"));
		assertEquals(new Dimension(64, 48), result[0]);
		BufferedImage frame = pixels(((ImageIcon) result[1]).getImage(), 64, 48);
		assertTrue(largestDifference(frame, ImageIO.read(new File(MEDIA + "tiny-m4v-frame1.png"))) <= 6);
	}

	/** A stream with no MPEG-4 video in it leaves both the size and the image empty. */
	@Test
	public void firstFrameOfOtherStreamIsEmpty() throws Exception {
		Object[] result = Mpeg4VideoFile.decodeFirstFrame(new FileInputStream(MEDIA + "tiny.mp3"));
		assertNull(result[0]);
		assertNull(result[1]);
	}

	private static Image decodeImage(ImageDecoder decoder, String name) throws IOException {
		byte[] data = Files.readAllBytes(Paths.get(MEDIA + name));
		return decoder.decode(data, 0, data.length);
	}

	/**
	 * The still-image decoder that JpegFrameSource and AlternateFrameSource load: the PNG to the
	 * colours it was written with, the JPEG to ffmpeg's decode of it (tiny-jpg-decoded.png).
	 */
	@Test
	public void stillImagesDecodeToTheirPixels() throws Exception {
		ImageDecoder decoder = new ImageIoDecoder();
		decoder.init();
		decoder.open(null);
		BufferedImage png = pixels(decodeImage(decoder, "tiny.png"), 4, 3);
		int[] colours = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF, 0x000000, 0x808080, 0xFFFF00, 0x00FFFF, 0xFF00FF,
				0x123456, 0xABCDEF, 0x7F0000 };
		for (int i = 0; i < colours.length; i++)
			assertEquals(colours[i], png.getRGB(i % 4, i / 4) & 0xFFFFFF);
		BufferedImage jpeg = pixels(decodeImage(decoder, "tiny.jpg"), 32, 24);
		assertEquals(32, decoder.getWidth());
		assertEquals(24, decoder.getHeight());
		assertTrue(decoder.isValid());
		assertTrue(largestDifference(jpeg, ImageIO.read(new File(MEDIA + "tiny-jpg-decoded.png"))) <= 6);
	}

	/** Bytes that are no image: an IOException, and the decoder says its image is not valid. */
	@Test
	public void notAnImageFailsAndIsInvalid() throws Exception {
		ImageDecoder decoder = new ImageIoDecoder();
		decoder.init();
		try {
			decodeImage(decoder, "tiny.mp3");
			fail();
		} catch (IOException expected) {
		}
		assertFalse(decoder.isValid());
	}

	/** The access units of an elementary-stream file, queued in an AU channel. */
	private static final class FileChannel extends Context2 {
		FileChannel(ElementaryStream stream, String name) throws IOException {
			super(1, 1000);
			stream.open(0, new FileInputStream(MEDIA + name));
			for (CacheFrame frame = stream.readFrame(); frame != null; frame = stream.readFrame())
				write(frame.data, 0, frame.size, frame.end, true);
			stream.close();
			finish();
		}
	}

	/** The clock as the mixer's host: it only notes that the player has started. */
	private static final class StartClock extends Options {
		final CountDownLatch started = new CountDownLatch(1);

		StartClock() {
			super(true);
		}

		public boolean isSeekable(int id) {
			return true;
		}

		public long timeOf(long time, int id) {
			return 0;
		}

		public void sync(int id, long time, long tolerance) {
		}

		public void start(Playable player, int id) {
			started.countDown();
		}

		public void setTime(long time, int id) {
		}

		public void release(int id) {
		}

		public void acquire(int id) {
		}

		public void addHandler(EventHandler handler, int id) {
		}
	}

	/**
	 * MpegFrameDecoder decodes tiny.mp3 (a 440 Hz tone, 22 frames of 576 samples at 22050 Hz,
	 * mono: ffmpeg gives 12672 samples) to PCM of that length and that tone, counted by zero
	 * crossings past the fade in and before the fade out.
	 */
	@Test
	public void mp3DecodesToPcmOfItsLengthAndTone() throws Exception {
		StartClock clock = new StartClock();
		MpegFrameDecoder player = new MpegFrameDecoder(new FileChannel(new Mp3Stream(), "tiny.mp3"), null, clock,
				new Controller() {
				});
		assertTrue(clock.started.await(10, TimeUnit.SECONDS));
		assertEquals(22050, player.getSink().sampleRate);
		assertFalse(player.getSink().stereo);
		short[] pcm = new short[20000];
		int length = 0;
		for (int n; (n = player.read(pcm, length, Math.min(1000, pcm.length - length))) > 0;)
			length += n;
		assertEquals(12672, length);
		int crossings = 0;
		for (int i = 1152; i < 11520; i++)
			if (pcm[i - 1] < 0 != pcm[i] < 0)
				crossings++;
		assertEquals(440, crossings / 2.0 / ((11520 - 1152) / 22050.0), 5);
	}

	/**
	 * AacDecoder's tables are empty, so its initTables fails; AudioStreamPlayer's lookup takes
	 * that as "no AAC decoder" and the class still loads.
	 */
	@Test
	public void aacPlayerLoadsWithoutItsDecoder() throws Exception {
		boolean failed = false;
		try {
			AacDecoder.initTables();
		} catch (Throwable expected) {
			failed = true;
		}
		assertTrue(failed);
		Class.forName("unnamed.AudioStreamPlayer");
	}
}
