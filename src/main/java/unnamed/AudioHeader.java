package unnamed;

import javax.sound.sampled.AudioFormat;

/**
 * The PCM format of a decoded audio stream: 16-bit samples, mono or interleaved stereo.
 */
public class AudioHeader {
	public final int sampleRate;
	public final boolean signed;
	public final boolean stereo;

	public AudioHeader(int sampleRate, boolean signed, boolean stereo) {
		this.sampleRate = sampleRate;
		this.signed = signed;
		this.stereo = stereo;
	}

	/** Two samples per frame. */
	public boolean isWideSamples() {
		return stereo;
	}

	/** Bytes per second. */
	public int totalSize() {
		return sampleRate * 2 * getChannels();
	}

	public int getChannels() {
		return stereo ? 2 : 1;
	}

	public AudioFormat toAudioFormat() {
		return new AudioFormat(sampleRate, 16, getChannels(), signed, false);
	}
}
