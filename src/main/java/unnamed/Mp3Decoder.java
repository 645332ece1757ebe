package unnamed;

import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * MPEG-1/2/2.5 audio decoder over JLayer. Frames are fed through one stream that stays open, so
 * JLayer keeps the layer III bit reservoir from frame to frame itself.
 */
public class Mp3Decoder extends Decoder {
	private javazoom.jl.decoder.Decoder decoder;
	private Bitstream bitstream;
	private final FrameInput input = new FrameInput();
	private Header header;

	/**
	 * Loads JLayer's decoder classes.
	 * @exception ClassNotFoundException if JLayer is not on the class path
	 */
	public static void preload() throws ClassNotFoundException {
		Class.forName("javazoom.jl.decoder.Decoder");
	}

	public void init() {
		configure(0, false);
	}

	/** Only mode 0 is asked for by this program; the flag is not used. */
	public void configure(int mode, boolean flag) {
		decoder = new javazoom.jl.decoder.Decoder();
		bitstream = null;
		input.clear();
	}

	public void readHeader(int[] version, int[] layer, int[] protection, int[] sampleRate, int[] outputChannels,
			int[] mono, int[] bitrate, int[] padding, int[] mode) {
		version[0] = header.version() == Header.MPEG1 ? 1 : 0;
		layer[0] = header.layer();
		protection[0] = header.checksums() ? 1 : 0;
		sampleRate[0] = header.frequency();
		outputChannels[0] = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
		mono[0] = header.mode() == Header.SINGLE_CHANNEL ? 1 : 0;
		bitrate[0] = header.bitrate();
		padding[0] = header.padding() ? 1 : 0;
		mode[0] = header.mode();
	}

	public boolean decode(byte[] in, int offset, int length, short[] out, int outOffset, int outLength,
			int[] outBytes, int[] outSamples, int flags, int[] consumed) throws Exception {
		input.add(in, offset, length);
		if (bitstream == null)
			bitstream = new Bitstream(input);
		Header frame = bitstream.readFrame();
		if (frame == null)
			return false;
		try {
			SampleBuffer pcm = (SampleBuffer) decoder.decodeFrame(frame, bitstream);
			int samples = Math.min(pcm.getBufferLength(), outLength);
			System.arraycopy(pcm.getBuffer(), 0, out, outOffset, samples);
			header = frame;
			outSamples[0] = samples;
			outBytes[0] = samples * 2;
			// The header's four bytes and the frame's data.
			consumed[0] = frame.framesize + 4;
			return true;
		} finally {
			bitstream.closeFrame();
		}
	}

	/**
	 * The bytes fed so far and not yet read. At the end of them a read returns -1, so JLayer never
	 * waits for a frame that has not come; later bytes can still be read after that.
	 */
	private static final class FrameInput extends InputStream {
		private byte[] data = new byte[4096];
		private int start;
		private int end;

		void clear() {
			start = end = 0;
		}

		void add(byte[] in, int offset, int length) {
			if (end + length > data.length) {
				byte[] grown = new byte[Math.max(data.length, (end - start + length) * 2)];
				System.arraycopy(data, start, grown, 0, end - start);
				data = grown;
				end -= start;
				start = 0;
			}
			System.arraycopy(in, offset, data, end, length);
			end += length;
		}

		public int available() {
			return end - start;
		}

		public int read() {
			return start < end ? data[start++] & 0xFF : -1;
		}

		public int read(byte[] b, int offset, int length) {
			if (start == end)
				return length == 0 ? 0 : -1;
			int n = Math.min(length, end - start);
			System.arraycopy(data, start, b, offset, n);
			start += n;
			return n;
		}
	}
}
