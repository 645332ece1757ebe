package unnamed;

/**
 * PCM format of an audio stream: sample rate, 16-bit samples, one or two channels.
 */
public class AudioHeader {
	public int sampleRate;
	public boolean signed;
	public boolean stereo;

	public AudioHeader(int sampleRate, boolean signed, boolean stereo) {
		this.sampleRate = sampleRate;
		this.signed = signed;
		this.stereo = stereo;
	}

	/** Bytes of PCM per second. */
	public int totalSize() {
		return sampleRate * 2 * (stereo ? 2 : 1);
	}

	/** Whether each sample time holds two channels. */
	public boolean isWideSamples() {
		return stereo;
	}
}
