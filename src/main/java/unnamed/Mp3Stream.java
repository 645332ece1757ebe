/*
 * Reads MP3 frames from an input stream into byte arrays for CacheFrames. fillAndDecode keeps an
 * 8192-byte buffer, searches it for a frame header, parses the header into the version, bitrate,
 * sample-rate and layer fields, and cuts the frame out as frameBytes. open decodes the first frame
 * this way to fix the sample rate, then checks for a Xing tag. readFrame then hands out one frame
 * per call, with a position that advances by samples per frame.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class Mp3Stream
		extends ElementaryStream {
	/**
	 * Rows are chosen by versionIndex (0 or 1) and columns by the header's index fields; the zero
	 * entries belong to indexes that findSync rejects.
	 */
	private static final int[][] sampleRateTable;

	static {
		sampleRateTable = (new int[][]{{22050, 24000, 16000, 0},
				{44100, 48000, 32000, 0}});
	}

	private static final int[][] bitrateTable;

	static {
		bitrateTable = (new int[][]{
				{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112,
						128, 144, 160, 0},
				{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192,
						224, 256, 320, 0}});
	}

	private static final int[] samplesPerFrame;

	static {
		samplesPerFrame = (new int[]{576, 1152});
	}

	private int sampleRate = -1;

	private long position;
	private long frameDuration;
	private int mpegVersion;
	private int versionIndex;
	private boolean padded;
	private int bitrateIndex;
	private int bitrate;
	private int sampleRateIndex;
	private int mainDataBegin;
	public byte[] buffer = new byte[8192];
	public int bufferLength = 0;
	public int bufferOffset = 0;
	public byte[] frameBytes = null;

	private InputStream input;

	private int layer = 0;
	private long xingBitrate;

	/**
	 * Works on the first frame's bytes. The tag is looked for after the 4-byte header plus
	 * getHeaderLength bytes, and a frame count is read only when the lowest bit of the tag's flag
	 * byte is set.
	 */
	private final long parseXing() {
		long bitrate = 0L;
		int offset = 4 + getHeaderLength();
		byte[] b = frameBytes;
		if (offset + 4 < frameBytes.length) {
			// "Xing" tag
			if ((b[offset] == 88) && (b[(offset + 1)] == 105) &&
					(b[(offset + 2)] == 110) && (b[(offset + 3)] == 103)) {
				offset += 4;
				if ((b[(offset + 3)] & 0x1) != 0) {
					offset += 4;
					int frames = ((b[offset] & 0xFF) << 24) +
							((b[(offset + 1)] & 0xFF) << 16) +
							((b[(offset + 2)] & 0xFF) << 8) +
							(b[(offset + 3)] & 0xFF);
					if (frames > 0)
						bitrate = samplesPerFrame[versionIndex] * frames * 1000l / sampleRate;
				}
			}
		}
		return bitrate;
	}

	/**
	 * Both branches give a duration in milliseconds: bits divided by the kbps table rate, e.g.
	 * 1000000 bytes at 128 gives 8000000/128 = 62500.
	 */
	public long estimateBitrate(long size) {
		long bitrate = 0L;
		if (xingBitrate != 0L) {
			bitrate = xingBitrate;
		} else if ((size > 0L) && (this.bitrate > 0)) {
			bitrate = size * 8L / this.bitrate;
		}
		return bitrate;
	}

	private long findSync() {
		if (bufferLength < 4) {
			return -1L;
		}
		// The bound keeps i+3 inside the filled data, so the last four bytes are never tested as a
		// header start.
		for (int i = bufferOffset; i < bufferLength - 4; i++) {
			// The masks check the sync bits, require two fixed bits in the second byte, and reject
			// bitrate index 15 and sample-rate index 3, the two table entries that hold 0.
			if (((buffer[i] & 0xFF) == 255) &&
					((buffer[(i + 1)] & 0xE6) == 226) &&
					((buffer[(i + 2)] & 0xF0) != 240) &&
					((buffer[(i + 2)] & 0xC) != 12) &&
					((buffer[(i + 3)] & 0x3) != 2)) {
				// Only headers with the mpegVersion bit set are accepted, so mpegVersion is 1
				// whenever a header is found.
				if ((buffer[(i + 1)] & 0xF0) == 240) {
					bufferOffset = i;
					return i;
				}

				// Any other version bits reset mpegVersion to 0 and the search goes on; if no
				// other header is found, open rejects the stream.
				mpegVersion = 0;
			}
		}
		return -1L;
	}

	/**
	 * Decode errors are swallowed, so a broken frame looks the same as end of input: both return
	 * null.
	 */
	public CacheFrame readFrame() throws IOException {
		try {
			fillAndDecode();
		} catch (Exception e) {
		}
		if (frameBytes == null) {
			return null;
		}
		CacheFrame p = new CacheFrame(frameBytes, frameBytes.length, position,
				getTimeScale(), true);
		frameBytes = null;
		position += frameDuration;
		return p;
	}

	private int frameLength() {
		// Frame length in bytes, truncated, without padding, e.g. versionIndex 1, 128 kbps, 44100
		// Hz gives 144000*128/44100 = 417.
		return (int) (versionIndex == 1 ?
				144000.0D * bitrateTable[versionIndex][bitrateIndex] / sampleRateTable[versionIndex][sampleRateIndex] :
				72000.0D * bitrateTable[versionIndex][bitrateIndex] / sampleRateTable[versionIndex][sampleRateIndex]);
	}

	public int getBufferSize() {
		return 32768;
	}

	public RawBox getDecoder() {
		return null;
	}

	public int getPacketSize() {
		return versionIndex == 0 ? 105 : 107;
	}

	public int getTimeScale() {
		return sampleRate;
	}

	/**
	 * Number of bytes after the 4-byte header that parseXing skips before it looks for the tag,
	 * chosen by versionIndex and layer.
	 */
	public int getHeaderLength() {
		if (versionIndex == 0) {
			return layer == 3 ? 9 : 17;
		}
		return layer == 3 ? 17 : 32;
	}

	public int getStreamType() {
		return 5;
	}

	public void open(int packetSize, InputStream in) throws IOException {
		super.open(packetSize, in);
		input = super.inputStream;
		fillAndDecode();
		// If no header was found, mpegVersion is still 0, so an input with no MP3 frame also fails
		// here.
		if (mpegVersion != 1) {
			throw new IOException("MP3 error: Only MPEG-1 and MPEG-2 rates are supported");
		}
		xingBitrate = parseXing();
		bitrate = bitrateTable[versionIndex][bitrateIndex];
	}

	private void parseHeader(byte[] b, int offset) {
		// Reads the fields in order: 11 sync bits, one mpegVersion bit, one versionIndex bit, two
		// skipped bits, the padded flag, and then the 4-bit bitrate index and 2-bit sample-rate
		// index that index the tables.
		BitStream bs = new BitStream(b, offset);
		bs.readBits(11);
		mpegVersion = bs.readBits(1);
		versionIndex = bs.readBits(1);
		bs.readBits(2);
		padded = bs.readBoolean();
		bitrateIndex = bs.readBits(4);
		sampleRateIndex = bs.readBits(2);
		sampleRate = sampleRateTable[versionIndex][sampleRateIndex];
		frameDuration = samplesPerFrame[versionIndex];
		bs.readBoolean();
		bs.readBoolean();
		layer = bs.readBits(2);
		// Skips to the next byte; alignToByte would write its padding into the frame bytes.
		bs.skipBits(8 - bs.getBitPosition() % 8);
		if (!padded) {
			bs.skipBytes(2);
		}
		mainDataBegin = bs.readBits(9);
	}

	/**
	 * Loops until a frame is cut or input is exhausted. Each pass moves unread bytes to the front,
	 * refills to 8192 bytes or end of input, and then locates a header.
	 */
	private void fillAndDecode() throws IOException {
		while (frameBytes == null) {
			if (bufferOffset != 0) {
				bufferLength -= bufferOffset;
				System.arraycopy(buffer, bufferOffset, buffer, 0, bufferLength);
				bufferOffset = 0;
			}
			while (bufferLength != 8192) {
				int bytesRead = input.read(buffer, bufferLength, 8192 - bufferLength);
				if (bytesRead < 0) {
					// At end of input, leftover bytes are still searched; with none left,
					// frameBytes stays null and readFrame returns null.
					if (bufferLength != 0) break;
					frameBytes = null; return;
				}

				bufferLength += bytesRead;
			}

			if (findSync() < 0L) {
				if (bufferLength == 8192) {
					// With a full buffer and no header, the last four unscanned bytes are kept so
					// that a header spanning the refill is still found.
					bufferOffset = bufferLength - 4;
					continue;
				}
				return;
			}
			int start = bufferOffset;
			parseHeader(buffer, start);
			// Jumps by the computed length and searches again from there, so the frame ends at the
			// next header found or at the end of buffered data, not exactly frameLength bytes
			// later.
			bufferOffset += frameLength();
			if (findSync() < 0L) {
				bufferOffset = bufferLength;
			}
			int frameSize = bufferOffset - start;
			frameBytes = new byte[frameSize];
			System.arraycopy(buffer, start, frameBytes, 0, frameSize);
		}
	}
}
