package unnamed;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The tests' reading of decoded and painted pictures, to compare them with reference images, and
 * of the sound the WAV line wrote.
 */
public final class Pictures {

	/** The image drawn into an RGB picture of the given size. */
	public static BufferedImage pixels(Image image, int width, int height) {
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(image, 0, 0, null);
		return out;
	}

	/** The component painted offscreen at its preferred size. */
	public static BufferedImage picture(Component view) {
		view.setSize(view.getPreferredSize());
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		view.paint(image.getGraphics());
		return image;
	}

	/** Largest difference of one colour component between two images of the same size. */
	public static int largestDifference(BufferedImage a, BufferedImage b) {
		int largest = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				for (int shift = 0; shift < 24; shift += 8)
					largest = Math.max(largest, Math.abs((a.getRGB(x, y) >> shift & 255) - (b.getRGB(x, y) >> shift & 255)));
		return largest;
	}

	/** The largest magnitude of the 16-bit mono samples after the 44-byte header of a WAV file. */
	public static int loudestSample(File wav) throws IOException {
		byte[] pcm = Files.readAllBytes(wav.toPath());
		int loudest = 0;
		for (int i = 44; i + 1 < pcm.length; i += 2)
			loudest = Math.max(loudest, Math.abs((short) (pcm[i] & 255 | pcm[i + 1] << 8)));
		return loudest;
	}
}
