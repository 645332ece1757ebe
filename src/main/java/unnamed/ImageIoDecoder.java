package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * JPEG and PNG still images through the JDK's ImageIO.
 */
public class ImageIoDecoder extends ImageDecoder {
	private int width = -1;
	private int height = -1;
	private boolean valid;

	public void init() {
		width = height = -1;
		valid = false;
	}

	/** ImageIO takes no settings: the source is not used. */
	public void open(Object source) {
	}

	/** A failed decode leaves the decoder invalid, with the size of the last image it read. */
	public Image decode(byte[] data, int offset, int length) throws IOException {
		valid = false;
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data, offset, length));
		if (image == null)
			throw new IOException("not a JPEG or PNG image");
		width = image.getWidth();
		height = image.getHeight();
		valid = true;
		return image;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Every still image is whole in itself. */
	public boolean isKeyFrame() {
		return valid;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isAvailable() {
		return ImageIO.getImageReadersBySuffix("jpg").hasNext() && ImageIO.getImageReadersBySuffix("png").hasNext();
	}
}
