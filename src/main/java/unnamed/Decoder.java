package unnamed;

/**
 * MPEG audio (layer I to III) decoder as MpegFrameDecoder drives it: one frame in, 16-bit PCM
 * out, interleaved when stereo.
 */
public abstract class Decoder {
	/** Readies a new decoder. */
	public abstract void init();

	/**
	 * Starts decoding afresh, dropping what earlier frames left (the bit reservoir).
	 * @param mode output mode; 0 gives every channel at the stream's rate
	 * @param flag kept for the decoder's use
	 */
	public abstract void configure(int mode, boolean flag);

	/**
	 * Gives the header of the last frame decoded, one value per array.
	 * @param version 1 for MPEG-1, 0 for MPEG-2 and 2.5
	 * @param layer layer 1 to 3
	 * @param protection 1 when the frame has a CRC
	 * @param sampleRate sampling rate in Hz
	 * @param outputChannels channels in the PCM: 1, or 2 for stereo
	 * @param mono 1 for a single-channel stream
	 * @param bitrate bit rate in bits per second
	 * @param padding 1 when the frame is padded
	 * @param mode channel mode: 0 stereo, 1 joint stereo, 2 dual channel, 3 single channel
	 */
	public abstract void readHeader(int[] version, int[] layer, int[] protection, int[] sampleRate,
			int[] outputChannels, int[] mono, int[] bitrate, int[] padding, int[] mode);

	/**
	 * Decodes one frame.
	 * @param in the coded bytes; earlier frames stay before offset
	 * @param offset start of the frame
	 * @param length bytes of the frame
	 * @param out PCM output
	 * @param outOffset where the PCM starts in out
	 * @param outLength room in out
	 * @param outBytes set to the PCM length in bytes
	 * @param outSamples set to the PCM length in samples (all channels)
	 * @param flags kept for the decoder's use
	 * @param consumed set to the bytes of input used
	 * @return whether the frame gave PCM
	 * @exception Exception on a damaged frame
	 */
	public abstract boolean decode(byte[] in, int offset, int length, short[] out, int outOffset, int outLength,
			int[] outBytes, int[] outSamples, int flags, int[] consumed) throws Exception;
}
