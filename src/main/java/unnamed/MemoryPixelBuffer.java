package unnamed;

import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

/**
 * Display buffer in plain Java: the image is drawn from the pixels through an animated
 * MemoryImageSource, and refresh sends the changed pixels to it.
 */
public class MemoryPixelBuffer extends PixelBuffer {
	private MemoryImageSource source;

	public void setSize(int width, int height) {
		super.setSize(width, height);
		source = new MemoryImageSource(width, height, pixels, 0, width);
		source.setAnimated(true);
		image = Toolkit.getDefaultToolkit().createImage(source);
	}

	public void refresh() {
		source.newPixels();
	}
}
