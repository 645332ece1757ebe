package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * The decoders behind the codec names, and the media information the converter reads through them.
 */
public class MediaDecoderTest {

	private static final String MEDIA = "src/test/resources/media/";

	/** MediaObjectInformation picks qf for a video clip and qj for a still, and reports their sizes. */
	@Test
	public void mediaInformationReportsVideoAndStillSizes() {
		assertEquals(new Dimension(64, 48), new MediaObjectInformation(MEDIA + "tiny.m4v").getSize());
		assertEquals(new Dimension(32, 24), new MediaObjectInformation(MEDIA + "tiny.jpg").getSize());
		assertEquals(new Dimension(4, 3), new MediaObjectInformation(MEDIA + "tiny.png").getSize());
	}

	private static BufferedImage pixels(Image image, int width, int height) {
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(image, 0, 0, null);
		return out;
	}

	/** Largest difference of one colour component between two images of the same size. */
	private static int largestDifference(BufferedImage a, BufferedImage b) {
		int largest = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				for (int shift = 0; shift < 24; shift += 8)
					largest = Math.max(largest, Math.abs((a.getRGB(x, y) >> shift & 255) - (b.getRGB(x, y) >> shift & 255)));
		return largest;
	}

	/**
	 * qf decodes the clip's first frame through the MPEG-4 decoder and the YUV to ARGB renderer;
	 * tiny-m4v-frame1.png is ffmpeg's decode of that frame (rgb24).
	 */
	@Test
	public void firstVideoFrameMatchesReferenceDecode() throws Exception {
		Object[] result = qf.decodeFirstFrame(new FileInputStream(MEDIA + "tiny.m4v"));
		assertEquals(new Dimension(64, 48), result[0]);
		BufferedImage frame = pixels(((ImageIcon) result[1]).getImage(), 64, 48);
		assertTrue(largestDifference(frame, ImageIO.read(new File(MEDIA + "tiny-m4v-frame1.png"))) <= 6);
	}

	/** A stream with no MPEG-4 video in it leaves both the size and the image empty. */
	@Test
	public void firstFrameOfOtherStreamIsEmpty() throws Exception {
		Object[] result = qf.decodeFirstFrame(new FileInputStream(MEDIA + "tiny.mp3"));
		assertNull(result[0]);
		assertNull(result[1]);
	}
}
