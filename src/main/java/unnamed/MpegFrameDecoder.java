/*
 * Decodes cached audio blocks through a Decoder into the base player's 2304-sample buffer, staging
 * compressed bytes in buffer2 first. fillBuffer appends each block after the previous one, and
 * after a reset it only collects data for a while. decodeChunk decodes from buffer2 and sets
 * bufLen from the count the decoder reports. The first successful decode reads the stream header
 * in configureFromHeader, which builds the sink and sets the chunk size and scale.
 */
package unnamed;

import java.io.IOException;

/**
 * MPEG frame decoder
 */
public final class MpegFrameDecoder extends StreamPlayer {
	public Decoder decoder;
	private int bufferPos = 0;
	private int bufferLen = 0;
	private byte[] buffer2 = new byte[4096];
	private int mode = 0;
	/**
	 * One-element output parameters filled by the decoder; timeOut's value becomes bufLen.
	 */
	private int[] sizeOut = new int[1];
	private int[] lengthOut = new int[1];
	private int[] timeOut = new int[1];
	private boolean firstCall = true;
	private int headerLength;
	/**
	 * Stays 576 until the header is read; configureFromHeader can double it twice, to 2304, the
	 * sample buffer's length.
	 */
	private int frameLength = 576;
	private boolean resetPending = false;
	private int skipFrames;

	private static Class decoderClass = null;
	private static boolean loaded = false;
	static {
		loadDecoderClass();
	}

	public MpegFrameDecoder(Context2 reader, RawBox info, Options clock,
			Controller listener) throws IOException {
		super(reader, info, clock, listener);
		super.buffer = new short[2304];
		try {
			decoder = (Decoder) decoderClass.newInstance();
			decoder.init();
		} catch (Exception e) {
			// As in the video sources, a decoder that can't be created makes construction fail.
			throw new IOException();
		}
		decoder.configure(mode, false);
		start(getName() + " " + hashCode());
	}

	private void configureFromHeader() {
		int[] layer = new int[1];
		int[] extension = new int[1];
		int[] protection = new int[1];
		int[] samplingRate = new int[1];
		int[] padType = new int[1];
		int[] mono = new int[1];
		int[] bitrate = new int[1];
		int[] padding = new int[1];
		int[] channels = new int[1];
		decoder.readHeader(layer, extension, protection, samplingRate, padType,
				mono, bitrate, padding, channels);
		boolean nullsAhead = padType[0] == 2;
		super.sink = new AudioHeader(samplingRate[0], true, nullsAhead);
		float size = getSink().totalSize();
		// mode is only ever 0 in this class, so neither multiplier applies as written.
		if (mode == 2)
			size *= 4;
		else if (mode == 1)
			size *= 2;
		frameLength = 576;
		if (layer[0] == 1)
			frameLength *= 2;
		if (nullsAhead)
			frameLength *= 2;
		// The scale is 2000 times the chunk size divided by the sink's total size, and setScale
		// derives lookahead and tolerance from it.
		setScale(2000.0f * getChunkSize() / size);
	}

	public final int decodeFrame(CacheFrame block) {
		if (!fillBuffer(block)) {
			return 0;
		}
		return decodeChunk();
	}

	private int decodeChunk() {
		boolean status = false;

		try {
			status = decoder.decode(buffer2, bufferPos, bufferLen,
					super.buffer, 0, super.buffer.length, sizeOut, timeOut, 0,
					lengthOut);
		} catch (Exception ex) {
			status = false;
			// A thrown decode schedules a reset, which the next fillBuffer carries out.
			resetPending = true;
		}

		if (!status) {
			super.bufPos = 0;
			super.bufLen = 0;
			return super.bufLen;
		} else {
			super.bufPos = 0;
			super.bufLen = timeOut[0];
			if (firstCall) {
				firstCall = false;
				headerLength = timeOut[0];
				configureFromHeader();
			}
			return super.bufLen;
		}
	}

	private boolean fillBuffer(CacheFrame block) {
		if (resetPending) {
			resetPending = false;
			skipFrames = 1;
			bufferPos = 0;
			// Clears as many samples as the first successful decode produced.
			for (int i = 0; i < headerLength; i++) {
				super.buffer[i] = 0;
			}
			decoder.configure(mode, false);
		}

		int length = block.data.length;
		byte[] rawData = block.data;
		// While skipping, blocks are only appended. Once 1024 or more bytes were already held
		// before this block, skipping ends, and the next block is decoded.
		if (skipFrames > 0) {
			ensureCapacity(bufferPos + length);
			System.arraycopy(rawData, 0, buffer2, bufferPos, length);
			if (bufferPos >= 1024) {
				skipFrames = 0;
			}
			bufferPos += length;
			bufferLen = 0;
			return false;
		}

		// The previous block's bytes, still counted in bufferLen, move to the front of buffer2,
		// and the new block is appended right after them at bufferPos.
		if (bufferLen != 0) {
			System.arraycopy(buffer2, bufferPos, buffer2, 0, bufferLen);
			bufferPos = bufferLen;
			bufferLen = 0;
		}

		ensureCapacity(bufferPos + length);
		System.arraycopy(rawData, 0, buffer2, bufferPos, length);
		bufferLen = length;
		return true;
	}

	private void ensureCapacity(int needed) {
		if (needed > buffer2.length) {
			// Grows to at least double the size, so a run of appends while skipping reallocates
			// rarely.
			byte[] grown = new byte[Math.max(needed, buffer2.length * 2)];
			System.arraycopy(buffer2, 0, grown, 0, buffer2.length);
			buffer2 = grown;
		}
	}

	public String getName() {
		return getSimpleName(this);
	}

	public int getChunkSize() {
		return frameLength;
	}

	public void onStart() {
		// The base player calls this when it drops a late block or fills a gap, so the decoder is
		// reset before the next data.
		resetPending = true;
	}

	public static void loadDecoderClass() {
		if (loaded)
			return;
		loaded = true;
		if (decoderClass == null)
			try {
				// If preload throws, decoderClass stays null and the constructor's newInstance
				// fails with an IOException.
				Class cls = Mp3Decoder.class;
				Mp3Decoder.preload();
				decoderClass = cls;
			} catch (Exception e) {
			}
	}
}
