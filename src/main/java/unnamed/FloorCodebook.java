package unnamed;

/**
 * The codebook of one coded partition of a FloorConfig: its kind (the audio object type; the
 * scalable kinds 6 and 20 and the speech kinds 8 and 24 are the ones FloorConfig tests), the
 * sampling frequency, the channel configuration, and the general part that the kinds 1 to 7
 * and 17 to 23 carry. The part special to other kinds is not read.
 */
public class FloorCodebook {
  public int kind;
  public int frequencyIndex;
  /** Only when frequencyIndex is 15. */
  public int frequency;
  public int channelConfig;
  /** Only when channelConfig is 0. */
  public SlConfigDescriptor programConfig;
  public boolean frameLengthFlag;
  public boolean dependsOnCore;
  public int coreDelay;
  public boolean extensionFlag;
  public int layer;
  public int subFrames;
  public int layerLength;
  public int resilienceFlags;
  public boolean extensionFlag3;

  public void read(BitStream stream) {
    kind = stream.readBits(5);
    if (kind == 31) {
      kind = 32 + stream.readBits(6);
    }
    frequencyIndex = stream.readBits(4);
    if (frequencyIndex == 15) {
      frequency = stream.readBits(24);
    }
    channelConfig = stream.readBits(4);
    if (hasGeneralPart()) {
      frameLengthFlag = stream.readBoolean();
      dependsOnCore = stream.readBoolean();
      if (dependsOnCore) {
        coreDelay = stream.readBits(14);
      }
      extensionFlag = stream.readBoolean();
      if (channelConfig == 0) {
        programConfig = new SlConfigDescriptor(stream);
      }
      if (kind == 6 || kind == 20) {
        layer = stream.readBits(3);
      }
      if (extensionFlag) {
        if (kind == 22) {
          subFrames = stream.readBits(5);
          layerLength = stream.readBits(11);
        }
        if (kind == 17 || kind == 19 || kind == 20 || kind == 23) {
          resilienceFlags = stream.readBits(3);
        }
        extensionFlag3 = stream.readBoolean();
      }
    }
  }

  public void write(BitStream stream) {
    if (kind >= 31) {
      stream.writeBitsValue(31, 5);
      stream.writeBitsValue(kind - 32, 6);
    } else {
      stream.writeBitsValue(kind, 5);
    }
    stream.writeBitsValue(frequencyIndex, 4);
    if (frequencyIndex == 15) {
      stream.writeBitsValue(frequency, 24);
    }
    stream.writeBitsValue(channelConfig, 4);
    if (hasGeneralPart()) {
      stream.writeBoolean(frameLengthFlag);
      stream.writeBoolean(dependsOnCore);
      if (dependsOnCore) {
        stream.writeBitsValue(coreDelay, 14);
      }
      stream.writeBoolean(extensionFlag);
      if (channelConfig == 0) {
        programConfig.write(stream);
      }
      if (kind == 6 || kind == 20) {
        stream.writeBitsValue(layer, 3);
      }
      if (extensionFlag) {
        if (kind == 22) {
          stream.writeBitsValue(subFrames, 5);
          stream.writeBitsValue(layerLength, 11);
        }
        if (kind == 17 || kind == 19 || kind == 20 || kind == 23) {
          stream.writeBitsValue(resilienceFlags, 3);
        }
        stream.writeBoolean(extensionFlag3);
      }
    }
  }

  private boolean hasGeneralPart() {
    return (kind >= 1 && kind <= 7 && kind != 5) || (kind >= 17 && kind <= 23 && kind != 18);
  }
}
