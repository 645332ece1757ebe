/*
 * Parses and writes the MPEG-4 AudioSpecificConfig bit fields in a fixed order. The order is the
 * object type with a 6-bit escape, then the sampling frequency index with an explicit 24-bit rate
 * for index 15, then the 4-bit channel configuration. For some object types the general-audio part
 * follows, handled by AudioSpecificConfig. The constructor and read both derive sampleRate and
 * channels from the indexes. writeData and getDataLength go through write unless raw data is set.
 */
package unnamed;

/**
 * The decoder specific info of an MPEG-4 audio stream (its AudioSpecificConfig): audio object
 * type, sampling frequency, channel configuration and the general-audio part.
 */
public class AvcConfig extends RawBox {
	/**
	 * Covers indexes 0 to 12, so index 4 gives 44100; indexes 13 to 15 fall outside and take the
	 * rate passed to setFrequency.
	 */
	private static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
			12000, 11025, 8000, 7350 };
	// channel counts of channel configurations 0 to 7
	private static final int[] CHANNEL_COUNTS = { 0, 1, 2, 3, 4, 5, 6, 8 };

	public int objectType;
	public int frequencyIndex;
	public int sampleRate;
	public int channels;
	public AudioSpecificConfig specificConfig;

	public AvcConfig() {
	}

	public AvcConfig(int objectType, int frequencyIndex, int channelConfig, AudioSpecificConfig specificConfig) {
		this.objectType = objectType;
		this.specificConfig = specificConfig;
		// specificConfig is assigned first so setFrequency copies the index into it; with rate 0,
		// an index past the table leaves sampleRate 0.
		setFrequency(frequencyIndex, 0);
		specificConfig.channelConfig = channelConfig;
		channels = getChannelCount();
	}

	private void setFrequency(int index, int rate) {
		frequencyIndex = index;
		sampleRate = index < SAMPLE_RATES.length ? SAMPLE_RATES[index] : rate;
		if (specificConfig != null)
			specificConfig.frequencyIndex = index;
	}

	public void read(BitStream bs) {
		objectType = bs.readBits(5);
		// Escape value: 31 followed by 6 bits n gives 32 + n, so the bits 11111 000001 read as 33.
		if (objectType == 31)
			objectType = 32 + bs.readBits(6);
		int index = bs.readBits(4);
		int rate = index == 15 ? bs.readBits(24) : 0;
		// Created before setFrequency so the index reaches it, and before the general part, whose
		// program config element is read only for channelConfig 0.
		specificConfig = new AudioSpecificConfig(bs.readBits(4));
		setFrequency(index, rate);
		if (hasGeneralPart())
			specificConfig.read(bs, objectType);
		channels = getChannelCount();
	}

	public void write(BitStream bs) {
		if (objectType >= 31) {
			bs.writeBitsValue(31, 5);
			bs.writeBitsValue(objectType - 32, 6);
		} else
			bs.writeBitsValue(objectType, 5);
		bs.writeBitsValue(frequencyIndex, 4);
		if (frequencyIndex == 15)
			bs.writeBitsValue(sampleRate, 24);
		bs.writeBitsValue(specificConfig.channelConfig, 4);
		if (hasGeneralPart())
			specificConfig.write(bs, objectType);
	}

	/** The object types 1 to 7 and 17 to 23 but SBR (5) and 18 carry the general-audio part. */
	private boolean hasGeneralPart() {
		return (objectType >= 1 && objectType <= 7 && objectType != 5) || (objectType >= 17 && objectType <= 23 && objectType != 18);
	}

	public int getChannelConfig() {
		return specificConfig.getChannelConfig();
	}

	/** The channels of the channel configuration, or of the program config element for 0. */
	public int getChannelCount() {
		int config = getChannelConfig();
		if (config == 0 && specificConfig.programConfig != null)
			return specificConfig.programConfig.countSetFlags();
		return config < CHANNEL_COUNTS.length ? CHANNEL_COUNTS[config] : 0;
	}

	public void writeData() {
		if (data != null) {
			super.writeData();
			return;
		}
		write(this.stream);
		this.stream.padBits(false);
	}

	public int getDataLength() {
		if (data != null)
			return data.length;
		BitStream bs = new BitStream(new byte[256]);
		write(bs);
		// Rounds bits up to whole bytes, so 37 bits written give 5.
		return (bs.getBitPosition() + 7) / 8;
	}
}
