package unnamed;

/**
 * The general-audio part of an MPEG-4 audio decoder config: the channel configuration and
 * sampling frequency index it belongs to, the frame length, core coder and extension flags, and
 * the program config element that a channel configuration of 0 needs.
 */
public class AudioSpecificConfig {
	public int channelConfig;
	public int frequencyIndex;
	public boolean frameLengthFlag;
	public boolean dependsOnCoreCoder;
	public int coreCoderDelay;
	public boolean extensionFlag;
	public SlConfigDescriptor programConfig;

	public AudioSpecificConfig(int channelConfig) {
		this.channelConfig = channelConfig;
	}

	public void read(BitStream bs) {
		frameLengthFlag = bs.readBoolean();
		dependsOnCoreCoder = bs.readBoolean();
		if (dependsOnCoreCoder)
			coreCoderDelay = bs.readBits(14);
		extensionFlag = bs.readBoolean();
		if (channelConfig == 0)
			programConfig = new SlConfigDescriptor(bs);
	}

	public void write(BitStream bs) {
		bs.writeBoolean(frameLengthFlag);
		bs.writeBoolean(dependsOnCoreCoder);
		if (dependsOnCoreCoder)
			bs.writeBitsValue(coreCoderDelay, 14);
		bs.writeBoolean(extensionFlag);
		if (channelConfig == 0 && programConfig != null)
			programConfig.write(bs);
	}

	public int getChannelConfig() {
		return channelConfig;
	}

	public int getFrequencyIndex() {
		return frequencyIndex;
	}
}
