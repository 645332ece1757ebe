/*
 * Drives a VideoDecoder over cached video blocks, decoding or dropping each one according to how
 * far it lags the clock. The first decodeBlock feeds the serialized track header to the decoder
 * and skips any copy of it at the front of the block. The first call also reports display and
 * frame sizes to the listener. shouldDeliver then reads the flags decodeBlock leaves behind, and
 * getFrame and readFrame pass on the decoded picture.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.IOException;

/**
 * Decoder source
 */
public class DecoderFrameSource extends StreamDecoder implements FrameSource {
	private Controller listener;
	private Options input;
	private Context2 config;
	private Descriptor track;
	private boolean needsInit = true;
	private boolean headerPending = true;
	public int streamId;
	private VideoDecoder decoder;
	private int decodedCount;
	private int frameCount;
	/**
	 * Never changed here, so after the first frame shouldDeliver requires lag above 0.
	 */
	private static long threshold = 0;
	private boolean started = false;
	private long lag;
	private boolean firstFrame = false;
	private boolean skipFrame;
	private boolean stalled;

	private static Class decoderClass = null;
	private static boolean loaded = false;
	static {
		loadDecoderClass();
	}

	public DecoderFrameSource(Context2 config, Options input, Controller listener,
			Descriptor track) throws IOException {
		super(config, input, listener);
		this.listener = listener;
		this.config = config;
		this.input = input;
		streamId = config.streamId;
		this.track = track;
		super.sleepMillis = 32L;

		// Errors creating or preparing the decoder are reported as an IOException, and decoding does not start.
		try {
			decoder = (VideoDecoder) decoderClass.newInstance();
			decoder.init();
			decoder.prepare(track.header.box.offset);
		} catch (Throwable e) {
			throw new IOException("Decoder could not be created", e);
		}
		start((String) null);
	}

	public void decodeBlock(CacheFrame block) {
		frameCount++;
		byte[] data = block.data;
		int offset = 0;
		int length = block.size;

		try {
			// Clock distance of this block's end time for this stream, used below for both
			// dropping and delivery.
			lag = input.timeOf(block.end, streamId);

			try {
				if (needsInit) {
					ExtendedBox info = track.header.box;
					byte[] rawHeader = new byte[info.getSize()];
					BitStream stream = new BitStream(rawHeader);
					info.write(stream);
					stream.alignToByte();
					headerPending = !decoder.decodeAhead(rawHeader, 0,
							rawHeader.length);
					// When the block starts with the bytes 00 00 01 B0, its leading part is
					// skipped. The skip is the header length if the decoder did not accept the
					// header ahead. Otherwise it runs up to the first 00 00 01 B6; with no match,
					// offset stops at length minus 4.
					if (data[0] == 0 && data[1] == 0 && data[2] == 1
							&& data[3] == (byte) 0xb0) {
						if (headerPending) {
							offset = rawHeader.length;
						} else {
							for (offset = 4; (offset + 4) < length
									&& !(data[offset] == 0 && data[offset + 1] == 0
											&& data[offset + 2] == 1 && data[offset + 3] == (byte) 0xb6); offset++) {
							}
						}
						length -= offset;
					}

					decoder.finishHeader();
					needsInit = false;
				}

				skipFrame = false;
				// The top two bits of data[offset + 4] give the picture type, read after any
				// skipped leading part. Type 0 ends a stall.
				int picType = (data[offset + 4] >> 6) & 3;
				if (picType == 0)
					stalled = false;

				// Precedence gives (not stalled and lag above -250) or the first 100 frames.
				// Pictures of type 2 are never decoded, only marked as skipped. A late frame
				// starts a stall that only a type-0 picture ends.
				if (!stalled && lag > -250 || frameCount < 100) {
					if (picType == 2)
						skipFrame = true;
					else {
						decoder.decode(data, offset, length);
					}
				} else
					stalled = true;

			} catch (Exception e) {
			}

			// Runs once, even when decoding above failed, because those exceptions are caught.
			if (!started) {
				started = true;
				firstFrame = true;
				Dimension size = decoder.getDisplaySize();
				Dimension frameSize = decoder.getFrameSize();
				// The Insets only carry values: display width and height, then frame width and
				// height.
				listener.onSize(new Insets(size.width, size.height,
						frameSize.width, frameSize.height), this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The frame after the first decodeBlock is always delivered. Later ones need no skip, no stall
	 * and lag above threshold. Each delivery is counted in decodedCount.
	 */
	public boolean shouldDeliver() {
		boolean result = false;
		if (firstFrame) {
			firstFrame = false;
			result = true;
		} else if (!skipFrame && !stalled && started && lag > threshold) {
			result = true;
		}
		if (result)
			decodedCount++;
		return result;
	}

	public YuvFrame getFrame() {
		return decoder.getFrame();
	}

	public boolean readFrame(int[] buf) {
		return decoder.prepare(buf);
	}

	public boolean hasFrame() {
		return false;
	}

	public boolean isFinished() {
		return true;
	}

	public static void loadDecoderClass() {
		if (loaded)
			return;
		loaded = true;
		if (decoderClass == null)
			try {
				Class cls = Class.forName("unnamed.Mpeg4VideoDecoder");
				cls.newInstance();
				decoderClass = cls;
			} catch (Exception e) {
			}
	}

	public void close() {
		super.close();
	}
}
