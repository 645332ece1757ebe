/*
 * Decodes cached compressed audio blocks through an AudioDecoder into the base player's
 * 8192-sample buffer. The constructor reads the channel count, sample rate and frequency index
 * from the track config, initialises the decoder, and maps the index through sampleRates to choose
 * the output rate. It then builds the AudioHeader sink and sets the scale before starting the
 * playback thread.
 */
package unnamed;

import java.io.IOException;

/**
 * Audio decoder
 */
public final class AudioStreamPlayer extends StreamPlayer {
	public AudioDecoder decoder;
	public AvcConfig config;
	/**
	 * Indexed by the 4-bit frequency index; indexes 12 to 15 map to 0, which keeps the 44100
	 * default.
	 */
	private static final int[] sampleRates = { 96000, 88200, 64000, 48000,
			44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 0, 0, 0, 0 };

	private static Class decoderClass = null;
	private static boolean loaded = false;

	static {
		loadDecoderClass();
	}

	public AudioStreamPlayer(Context2 reader, RawBox info, Options clock,
			Controller listener) throws IOException {
		super(reader, info, clock, listener);
		super.buffer = new short[8192];

		int samplingRate = 44100;
		boolean stereo = false;

		try {
			config = (AvcConfig) info;
			AudioSpecificConfig specificConfig = config.specificConfig;
			int rate = config.sampleRate;
			decoder = (AudioDecoder) decoderClass.newInstance();
			decoder.reset();
			decoder.init(rate, config.channels,
					specificConfig.getChannelConfig(), specificConfig
							.getFrequencyIndex());
			int frequencyRate = sampleRates[specificConfig.getFrequencyIndex()];
			if (frequencyRate > 0) {
				samplingRate = frequencyRate;
			}
			stereo = config.channels > 1;
		} catch (Throwable e) {
			// Any failure above falls back to a decoder initialised with fixed parameters, and the
			// sink stays at 44100 Hz mono.
			try {
				decoder = (AudioDecoder) decoderClass.newInstance();
				decoder.reset();
				decoder.init(0, 1, -1, 4);
			} catch (Throwable ex) {
			}
		}

		super.sink = new AudioHeader(samplingRate, true, stereo);
		// For example, 44100 Hz gives a scale of about 23.2, so lookahead rounds to 23 and
		// tolerance is 11.
		setScale(1024000.0f / samplingRate);
		start(getName() + " " + hashCode());
	}

	public int decodeFrame(CacheFrame block) {
		bufPos = 0;
		bufLen = decoder.decode(block.data, 0, block.data.length, super.buffer,
				0, 8192);
		return bufLen;
	}

	public String getName() {
		return getSimpleName(this);
	}

	public int getChunkSize() {
		return getSink().isWideSamples() ? 2048 : 1024;
	}

	public static void loadDecoderClass() {
		if (loaded) {
			return;
		}

		loaded = true;

		if (decoderClass == null) {
			try {
				Class cls = AacDecoder.class;
				// Its tables are empty here, so initTables throws and decoderClass stays null.
				AacDecoder.initTables();
				decoderClass = cls;
			} catch (Exception e) {
			}
		}
	}
}
