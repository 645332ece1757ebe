package unnamed;

import java.awt.Image;
import java.io.IOException;

/**
 * Decoder of still images (JPEG, PNG) for the frame sources: one access unit in, one image out.
 */
public abstract class ImageDecoder {
	/** Readies a new decoder. */
	public abstract void init();

	/**
	 * Opens the decoder on a source of settings.
	 * @param source the settings, or null for none
	 */
	public abstract void open(Object source);

	/**
	 * Decodes one coded image.
	 * @param data bytes of the image
	 * @param offset start of the image
	 * @param length number of bytes
	 * @return the image
	 * @exception IOException if the bytes are not an image this decoder reads
	 */
	public abstract Image decode(byte[] data, int offset, int length) throws IOException;

	/** Width of the last image decoded, -1 before any. */
	public abstract int getWidth();

	/** Height of the last image decoded, -1 before any. */
	public abstract int getHeight();

	/** Whether the last image stands on its own. */
	public abstract boolean isKeyFrame();

	/** Whether the last decode gave an image. */
	public abstract boolean isValid();

	/** Whether this decoder can work on this machine. */
	public abstract boolean isAvailable();
}
