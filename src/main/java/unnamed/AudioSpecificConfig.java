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
	/** The layer of the scalable object types 6 and 20. */
	public int layer;
	/** The extension fields, present when extensionFlag is set. */
	public int subFrames, layerLength, resilienceFlags;
	public boolean extensionFlag3;

	public AudioSpecificConfig(int channelConfig) {
		this.channelConfig = channelConfig;
	}

	public void read(BitStream bs, int objectType) {
		frameLengthFlag = bs.readBoolean();
		dependsOnCoreCoder = bs.readBoolean();
		if (dependsOnCoreCoder)
			coreCoderDelay = bs.readBits(14);
		extensionFlag = bs.readBoolean();
		if (channelConfig == 0)
			programConfig = new SlConfigDescriptor(bs);
		if (objectType == 6 || objectType == 20)
			layer = bs.readBits(3);
		if (extensionFlag) {
			if (objectType == 22) {
				subFrames = bs.readBits(5);
				layerLength = bs.readBits(11);
			}
			if (objectType == 17 || objectType == 19 || objectType == 20 || objectType == 23)
				resilienceFlags = bs.readBits(3);
			extensionFlag3 = bs.readBoolean();
		}
	}

	public void write(BitStream bs, int objectType) {
		bs.writeBoolean(frameLengthFlag);
		bs.writeBoolean(dependsOnCoreCoder);
		if (dependsOnCoreCoder)
			bs.writeBitsValue(coreCoderDelay, 14);
		bs.writeBoolean(extensionFlag);
		if (channelConfig == 0 && programConfig != null)
			programConfig.write(bs);
		if (objectType == 6 || objectType == 20)
			bs.writeBitsValue(layer, 3);
		if (extensionFlag) {
			if (objectType == 22) {
				bs.writeBitsValue(subFrames, 5);
				bs.writeBitsValue(layerLength, 11);
			}
			if (objectType == 17 || objectType == 19 || objectType == 20 || objectType == 23)
				bs.writeBitsValue(resilienceFlags, 3);
			bs.writeBoolean(extensionFlag3);
		}
	}

	public int getChannelConfig() {
		return channelConfig;
	}

	public int getFrequencyIndex() {
		return frequencyIndex;
	}
}
