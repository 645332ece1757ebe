/*
 * Decodes each cached block to an AWT image with a decoder class chosen at class load, and exposes
 * the picture, its size and its key-frame and valid flags through FrameInfo. The constructor
 * registers with the listener, then creates, initialises and opens a decoder and starts the base
 * decoder. Every decodeBlock overwrites the image and copies size and flags from the decoder, and
 * the getters return them until the next block.
 */
package unnamed;

import java.awt.Image;
import java.io.IOException;

/**
 * JPEG frame source
 */
public class JpegFrameSource extends StreamDecoder implements FrameInfo {
	private int height = -1;
	private int width = -1;
	private boolean keyFrame;
	private boolean valid;
	private Image image;
	private ImageDecoder decoder;
	private Controller listener;

	private static Class decoderClass = null;
	/**
	 * Makes the candidate search run only once per class load.
	 */
	private static boolean loaded = false;
	static {
		loadDecoderClass();
	}

	/**
	 * Registers before the decoder exists, and fails if the decoder could not be created.
	 */
	public JpegFrameSource(Context2 config, Options input, Controller listener) {
		super(config, input, listener);
		this.listener = listener;
		this.listener.register(null, this);
		try {
			// If no candidate was accepted, decoderClass is null, and the NullPointerException is
			// rethrown as the RuntimeException below.
			decoder = (ImageDecoder) decoderClass.newInstance();
			decoder.init();
			decoder.open(null);
		} catch (Throwable e) {
			throw new RuntimeException("JPEG decoder could not be created", e);
		}
		start((String) null);
	}

	public void decodeBlock(CacheFrame block) {
		try {
			// A failed decode keeps the previous image; size and flags are still refreshed.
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
	 * Takes the first class that loads, instantiates and reports isAvailable. Each later candidate
	 * is tried only while decoderClass is still null. The first three also need their
	 * PlatformCheck test to pass; the last has none, and any exception just moves on.
	 */
	public static void loadDecoderClass() {
		if (loaded)
			return;
		loaded = true;
		if (decoderClass == null && PlatformCheck.isPreferredPlatform())
			try {
				Class cls = Class.forName("z2");
				ImageDecoder dec = (ImageDecoder) cls.newInstance();
				if (dec.isAvailable())
					decoderClass = cls;
			} catch (Exception e) {
			}
		if (decoderClass == null && PlatformCheck.isNativeAvailable())
			try {
				Class cls = Class.forName("z3");
				ImageDecoder dec = (ImageDecoder) cls.newInstance();
				if (dec.isAvailable())
					decoderClass = cls;
			} catch (Exception e) {
			}
		if (decoderClass == null && PlatformCheck.isJava2DAvailable())
			try {
				Class cls = Class.forName("media.image.JpegFrameDecoderJava2D");
				ImageDecoder dec = (ImageDecoder) cls.newInstance();
				if (dec.isAvailable())
					decoderClass = cls;
			} catch (Exception e) {
			}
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
