/*
 * Contract for audio decoders: init with stream parameters once, then decode compressed bytes into
 * 16-bit samples and return how many were written.
 */
package unnamed;

/**
 * Decoder base class
 */
public abstract class AudioDecoder extends Disposable {
	public abstract void init(int sampleRate, int channels, int channelConfig,
			int frequencyIndex);

	public abstract int decode(byte[] in, int inOffset, int inLength,
			short[] out, int outOffset, int bufferSize)
			throws ArrayIndexOutOfBoundsException;
}
