package unnamed;

/**
 * Component which decodes floor packets using a FloorConfig.
 */
public final class FloorDecoder {

  /**
   * Whether a new configuration may be read from the stream.
   */
  public boolean enabled;

  /**
   * Trailer bits read by the last decode.
   */
  public byte[] data;

  /**
   * Two-bit values read for sub-types 3, 5 and 7.
   */
  private int[] bookIndices = new int[0x10];

  /**
   * Accumulated byte counts read for sub-type 0.
   */
  private int[] amplitudes = new int[0x10];

  /**
   * Curve bytes read for each coded partition.
   */
  private byte[][] curves = new byte[0x10][];

  /**
   * Curve bit lengths for sub-type 4 at partition index 0, selected by the
   * six-bit value.
   */
  public static final int[] rangeTableA = {
      154, 170, 186,

      147, 156, 165,

      114, 120, 126, 132, 138, 142, 146, 154, 166, 174, 182, 190, 198, 206, 210,
      214,

      110, 114, 118, 120, 122, 186, 218, 230, 242, 254, 266, 278, 286, 294,
      318, 342, 358, 374, 390, 406, 422,

      136, 142, 148, 154, 160, 166, 170, 174, 186, 198, 206, 214, 222, 230,
      238, 216, 160, 280, 338,

      0, 0};

  /**
   * Curve bit lengths for sub-type 4 at other partition indices, selected by
   * the six-bit value.
   */
  public static final int[] rangeTableB = {
      80, 60, 40, 20, 368, 416, 464, 496, 284, 320, 356, 380, 200, 224, 248,
      264,

      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  /**
   * Constructs a new FloorDecoder object using the specified enable-state flag.
   * 
   * @param enabled true if a new configuration may be read; false otherwise.
   */
  public FloorDecoder(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Decodes a packet using the specified configuration. When enabled and the
   * stream signals it, a new configuration is read from the stream first.
   * 
   * @param stream
   * @param setup
   * @return the specified or a new FloorConfig object
   */
  public FloorConfig decode(BitStream stream, FloorConfig setup) {
    if (enabled && !stream.readBoolean()) {
      setup = new FloorConfig(stream);
    }

    if (setup.floorType == 0) {
      final int classCount;

      classCount = setup.classCount;

      for (int i = 0; i < classCount; ++i) {
        readAmplitudes(stream, setup);
        readCurves(stream, setup);
      }

      if (setup.hasTrailer) {
        // Read the trailer bits.
        final int byteLength = setup.trailerValue;
        final int wholeBytes = (byteLength / 8);
        final int remainderByte = (byteLength % 8);

        data = new byte[(remainderByte == 0) ? wholeBytes : wholeBytes + 1];

        stream.readBytes(data, 0, wholeBytes);

        if (remainderByte != 0) {
          final int data2;

          data2 = stream.readBits(remainderByte) << (8 - remainderByte);

          data[wholeBytes] = (byte) data2;
        }
      }
    }

    return setup;
  }

  public void readAmplitudes(BitStream stream, FloorConfig setup) {
    if (setup.flagged) {
      final int partitionCount;

      partitionCount = setup.partitionCount;

      // Iterate over the partitions in the partition-list.
      for (int i = 0; i < partitionCount; ++i) {
        // Iterate over coded partitions.
        for (int j = 0; j < setup.getPartitionWidth(i); ++j) {
          final int member;
          final int subType;

          member = setup.getPartitionMember(i, j);
          subType = setup.getSubType(member);

          // Read amplitude values.
          if (subType == 0) {
            int amplitude;

            amplitudes[member] = 0;
            do {
              amplitude = stream.readBits(8);

              amplitudes[member] += amplitude;
            } while (amplitude == 0xFF);
          } else if (subType == 5 || subType == 7 || subType == 3) {
            bookIndices[member] = stream.readBits(2);
          }
        }
      }
    }
  }

  public void readCurves(BitStream stream, FloorConfig setup) {
    if (setup.flagged) {
      final int partitionCount;

      partitionCount = setup.partitionCount;

      // Iterate over the partitions in the partition-list.
      for (int i = 0; i < partitionCount; ++i) {
        // Iterate over coded partitions.
        for (int j = 0; j < setup.getPartitionWidth(i); ++j) {
          final int member;

          member = setup.getPartitionMember(i, j);

          final int bitLength;

          bitLength = curveBits(member, setup);

          if (bitLength > 0) {
            final int byteLength;
            final int wholeBytes, remainderBits;

            byteLength = ((bitLength + 0x07) / 0x08);

            curves[member] = new byte[byteLength];

            wholeBytes = (bitLength / 0x08);
            remainderBits = (bitLength % 0x08);

            stream.readBytes(curves[member], 0, wholeBytes);

            if (remainderBits != 0) {
              final int curve8;

              curve8 = stream.readSignedBits(remainderBits)
                  << (8 - remainderBits);

              curves[member][wholeBytes] = (byte) curve8;
            }
          }
        }
      }
    }
  }

  public byte[] getCurve(int i) {
    return curves[i];
  }

  public int curveBits(int i, FloorConfig setup) {
    int subType, a, result;

    subType = setup.getSubType(i);
    result = 0;

    switch (subType) {
      case 0:
        a = amplitudes[i];
        result = (a * 8);

        break;
      case 1:
        a = setup.getNineBitValue(i);
        result = ((a + 20) * 8);

        break;
      case 4:
        final int index;

        a = setup.getSixBitValue(i);
        index = setup.getIndexInPartition(i);

        if (index == 0) {
          result = rangeTableA[a];
        } else {
          result = rangeTableB[a];
        }

        break;
      case 6:
        a = setup.getOneBitValue(i);
        result = (a != 0) ? 80 : 40;

        break;
      default:
        break;
    }

    return result;
  }

  /**
   * Returns the number of bytes required to encode the specified unsigned
   * integer in lacing format.
   * 
   * @param number
   * @return the number of 8-bit bytes required
   */
  public static int lacingCount(int number) {
    return (number / 0xFF) + 1;
  }

  /**
   * Returns an array of bytes that can be used to encode the specified
   * unsigned integer in lacing format.
   * 
   * @param number
   * @return an array of bytes
   */
  public static byte[] lacingBytes(int number) {
    final byte[] bytes = new byte[lacingCount(number)];

    for (int i = 0; i < bytes.length - 1; ++i) {
      bytes[i] = (byte) 0xFF;

      number -= 0xFF;
    }

    bytes[bytes.length - 1] = (byte) number;

    return bytes;
  }

}
