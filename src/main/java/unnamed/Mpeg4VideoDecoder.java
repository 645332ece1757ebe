package unnamed;

import java.awt.Dimension;
import java.nio.ByteBuffer;

import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.jcodec.codecs.mpeg4.MPEG4DecodingContext;
import org.jcodec.common.model.Picture;

/**
 * MPEG-4 part 2 video decoder over jcodec's MPEG4Decoder. The VOL configuration is given once with
 * decodeAhead, then each access unit with decode; the picture comes out as YUV 4:2:0 planes of the
 * display size (no RGB of its own, so prepare(int[]) leaves the conversion to a FrameRenderer).
 */
public class Mpeg4VideoDecoder extends VideoDecoder {
	private MPEG4Decoder decoder;
	private int videoObjectId;
	private boolean paused;
	private int width;
	private int height;
	private int frameCount;
	private final YuvFrame frame = new YuvFrame();

	public void init() {
		decoder = new MPEG4Decoder();
		width = height = frameCount = 0;
		frame.setPlanes(null, null, null);
	}

	public void prepare(int videoObjectId) {
		this.videoObjectId = videoObjectId;
	}

	/**
	 * Reads the VOS/VO/VOL configuration into the decoder. Returns false when it holds no MPEG-4
	 * video object layer (an H.263 stream has none).
	 */
	public boolean decodeAhead(byte[] bytes, int offset, int length) throws Exception {
		// readHeaders reports whether a picture follows; the layer's size is read either way.
		MPEG4DecodingContext context = new MPEG4DecodingContext();
		context.readHeaders(ByteBuffer.wrap(bytes, offset, length));
		if (context.width <= 0 || context.height <= 0)
			return false;
		width = context.width;
		height = context.height;
		// Headers with no picture after them leave only the layer's settings in the decoder.
		decoder.decodeFrame(ByteBuffer.wrap(bytes, offset, length), newPlanes());
		return true;
	}

	/** The configuration needs no step of its own once decodeAhead has read it. */
	public void finishHeader() {
	}

	/** Returns 0 when a picture was decoded, -1 when the bytes held none. */
	public int decode(byte[] bytes, int offset, int length) {
		Picture picture = decoder.decodeFrame(ByteBuffer.wrap(bytes, offset, length), newPlanes());
		if (picture == null)
			return -1;
		width = picture.getCroppedWidth();
		height = picture.getCroppedHeight();
		// jcodec keeps samples as signed bytes (value - 128): the planes get them back as 0..255.
		frame.setPlanes(crop(picture, 0, width, height), crop(picture, 1, (width + 1) / 2, (height + 1) / 2),
				crop(picture, 2, (width + 1) / 2, (height + 1) / 2));
		frameCount++;
		return 0;
	}

	private static byte[] crop(Picture picture, int plane, int w, int h) {
		byte[] in = picture.getPlaneData(plane);
		int stride = picture.getPlaneWidth(plane);
		byte[] out = new byte[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out[y * w + x] = (byte) (in[y * stride + x] + 128);
		return out;
	}

	/** A new output buffer each time: the decoder keeps the last pictures as references. */
	private byte[][] newPlanes() {
		int w = (Math.max(width, 16) + 15) & ~15;
		int h = (Math.max(height, 16) + 15) & ~15;
		return new byte[][] { new byte[w * h], new byte[w * h / 4], new byte[w * h / 4] };
	}

	public YuvFrame getFrame() {
		return frame;
	}

	public Dimension getFrameSize() {
		return new Dimension(width, height);
	}

	public Dimension getDisplaySize() {
		return new Dimension(width, height);
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/** No RGB output here: the caller converts getFrame() with a FrameRenderer. */
	public boolean prepare(int[] dropin) {
		return false;
	}
}
