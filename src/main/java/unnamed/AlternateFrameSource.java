/*
 * Decodes each cached block into an AWT image through an ImageDecoder and exposes the picture, its
 * size and its key-frame and valid flags through the FrameInfo getters. The static initializer
 * picks the decoder class once. Each constructor then creates a decoder from that class, calls
 * init and open(null), and starts the base decoder with a null name. Every decodeBlock overwrites
 * the image and the cached fields, and the getters return them until the next block.
 */
package unnamed;

import java.awt.Image;
import java.io.IOException;

/**
 * Alternate player decoder
 */
public class AlternateFrameSource extends StreamDecoder implements FrameInfo {
	/**
	 * Stays -1 until the first decodeBlock copies the decoder's height; width behaves the same
	 * way.
	 */
	private int height = -1;
	private int width = -1;
	private boolean keyFrame;
	private boolean valid;
	private Image image;
	private ImageDecoder decoder;
	private Controller listener;

	private static Class decoderClass = null;
	/**
	 * Makes loadDecoderClass run its lookup once; later calls return at once even if decoderClass
	 * was left null.
	 */
	private static boolean loaded = false;
	static {
		loadDecoderClass();
	}

	/**
	 * Registers with the listener before the decoder is created, and fails if creation fails.
	 */
	public AlternateFrameSource(Context2 config, Options input,
			Controller listener) {
		super(config, input, listener);
		this.listener = listener;
		this.listener.register(null, this);
		try {
			// If loading left decoderClass null, this throws a NullPointerException, which is
			// rethrown as the RuntimeException below.
			decoder = (ImageDecoder) decoderClass.newInstance();
			decoder.init();
			decoder.open(null);
		} catch (Throwable e) {
			throw new RuntimeException("Decoder could not be created", e);
		}
		start((String) null);
	}

	public void decodeBlock(CacheFrame block) {
		try {
			// A failed decode keeps the previous image, but size and flags are still read from the
			// decoder below.
			image = decoder.decode(block.data, 0, block.data.length);
		} catch (IOException e) {
		}
		width = decoder.getWidth();
		height = decoder.getHeight();
		keyFrame = decoder.isKeyFrame();
		valid = decoder.isValid();
	}

	public int getWidth() {
		return width;
	}

	public Image getImage() {
		return image;
	}

	public int getHeight() {
		return height;
	}

	public boolean isKeyFrame() {
		return keyFrame;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * There is a single candidate, the pure-Java PNG decoder. If it is not available,
	 * decoderClass stays null.
	 */
	public static void loadDecoderClass() {
		if (loaded)
			return;
		loaded = true;
		if (decoderClass == null)
			try {
				Class cls = Class.forName("unnamed.ImageIoDecoder");
				ImageDecoder dec = (ImageDecoder) cls.newInstance();
				if (dec.isAvailable())
					decoderClass = cls;
			} catch (Exception e) {
			}
	}
}
