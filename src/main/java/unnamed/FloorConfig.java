package unnamed;

/**
 * Setup configuration of the floor.
 */
public final class FloorConfig {

  /**
   * Floor type code (0, 1).
   */
  public int floorType;

  /**
   * Whether the floor is flagged or not.
   */
  public boolean flagged;

  /**
   * Number of classes (at least 1).
   */
  public int classCount;

  /**
   * Number of partitions.
   */
  public int partitionCount;

  /**
   * Number of coded partitions in the most recently read partition.
   */
  public int partitionWidth;

  /**
   * Partition index for each coded partition.
   */
  private int[] partitionOf = new int[0x10];

  /**
   * Index of the coded partition within its partition, for each coded
   * partition.
   */
  private int[] indexInPartition = new int[0x10];

  /**
   * Array of coded partitions, indexed by partition.
   */
  private int[][] partitionMembers;

  /**
   * Sub-type code of each coded partition.
   */
  private int[] subTypes = new int[0x10];

  /**
   * 8-bit value of each coded partition with sub-type 0.
   */
  private int[] subValue8 = new int[0x10];

  /**
   * Codebook of each coded partition.
   */
  private AvcConfig[] codebooks = new AvcConfig[0x10];

  /**
   * 9-bit value of each coded partition with sub-type 1.
   */
  private int[] nineBitValues = new int[0x10];

  /**
   * 6-bit value of each coded partition with sub-type 3, 4 or 5.
   */
  private int[] sixBitValues = new int[0x10];

  /**
   * 1-bit value of each coded partition with sub-type 6 or 7.
   */
  private int[] oneBitValues = new int[0x10];

  /**
   * Whether a value-trailer is present.
   */
  public boolean hasTrailer;

  /**
   * The value of the trailer.
   */
  public int trailerValue;

  private boolean trailingFlag;

  /**
   * Constructs a new FloorConfig object using the specified values.
   */
  public FloorConfig(
      int floorType,
      boolean flagged,
      int classCount,
      int partitionCount,
      int[][] partitionMembers,
      AvcConfig[] codebooks,
      int[] subTypes,
      int[] subValue8,
      int[] nineBitValues,
      int[] sixBitValues,
      int[] oneBitValues,
      int trailerValue,
      boolean trailingFlag
      ) {
    this.floorType = floorType;
    this.flagged = flagged;
    this.classCount = classCount;
    this.partitionCount = partitionCount;
    this.partitionMembers = partitionMembers;
    this.codebooks = codebooks;
    this.subTypes = subTypes;
    this.subValue8 = subValue8;
    this.nineBitValues = nineBitValues;
    this.sixBitValues = sixBitValues;
    this.oneBitValues = oneBitValues;
    this.trailerValue = trailerValue;
    this.trailingFlag = trailingFlag;

    validate();
  }

  /**
   * Constructs a new FloorConfig object using the specified BitStream object.
   */
  public FloorConfig(BitStream stream) {
    read(stream);
  }

  // Constructs a new FloorConfig object from the specified codebook.
  public static FloorConfig fromCodebook(AvcConfig codebook) {
    final int floorType = 0;
    final boolean flagged = true;
    final int classCount = 1;
    final int partitionCount = 1;
    final int[][] partitionMembers = { {0} };
    final AvcConfig[] codebooks = { codebook };
    final int[] subTypes = { 0 };
    final int[] subValue8 = { 255 };
    final int[] nineBitValues = { 0 };
    final int[] sixBitValues = { 0 };
    final int[] oneBitValues = { 0 };
    final int trailerValue = 0;
    final boolean trailingFlag = false;

    return new FloorConfig(floorType, flagged, classCount, partitionCount,
        partitionMembers, codebooks, subTypes, subValue8, nineBitValues,
        sixBitValues, oneBitValues, trailerValue, trailingFlag);
  }

  /**
   * Reads the configuration from the specified stream.
   */
  public void read(BitStream stream) {
    // Read floor type.
    floorType = stream.readBits(1);

    if (floorType == 0) {
      // Whether the floor is flagged or not.
      flagged = stream.readBoolean();

      // Number of classes (plus 1).
      classCount = stream.readBits(6) + 1;

      // Number of partitions (plus 1).
      partitionCount = stream.readBits(4) + 1;

      partitionMembers = new int[partitionCount][];

      for (int i = 0, k = 0; i < partitionCount; ++i) {
        partitionWidth = stream.readBits(3) + 1;

        partitionMembers[i] = new int[partitionWidth];

        for (int j = 0; j < partitionWidth; ++j) {
          if (k >= codedCapacity()) {
            throw new IllegalArgumentException();
          }

          partitionOf[k] = i;
          indexInPartition[k] = j;

          partitionMembers[i][j] = k;

          if (i == 0 && j == 0) {
            codebooks[k] = readCodebook(stream);
          } else {
            final boolean sameConfig = stream.readBoolean();

            if (!sameConfig) {
              codebooks[k] = readCodebook(stream);
            } else {
              codebooks[k] = codebooks[k - 1];
            }
          }

          {
            final int subType;

            subType = stream.readBits(3);

            subTypes[k] = subType;

            if (subType == 0) {
              subValue8[k] = stream.readBits(8);

              if (!flagged && k > 0) {
                final int type, previousType;

                type = codebooks[k].objectType;
                previousType = codebooks[k - 1].objectType;

                if ((type == 6 || type == 20) && (previousType == 8 || previousType == 24)) {
                  stream.readBits(6);
                }
              }
            } else if (subType == 1) {
              nineBitValues[k] = stream.readBits(9);
            } else if (subType == 4 || subType == 5 || subType == 3) {
              sixBitValues[k] = stream.readBits(6);
            } else if (subType == 6 || subType == 7) {
              oneBitValues[k] = stream.readBits(1);
            }
          }

          ++k;
        }
      }
      hasTrailer = stream.readBoolean();

      if (hasTrailer) {
        // Read bytes until terminated.
        boolean lacing;

        trailerValue = 0;

        do {
          trailerValue <<= 8;

          lacing = stream.readBoolean();
          trailerValue += stream.readBits(8);
        } while (lacing);
      }

      // An optional 8-bit value follows, which is skipped.
      if (stream.readBoolean()) {
        stream.readBits(8);
      }
    }
  }

  private int codedCapacity() {
    int capacity = Math.min(partitionOf.length, indexInPartition.length);
    capacity = Math.min(capacity, codebooks.length);
    capacity = Math.min(capacity, subTypes.length);
    capacity = Math.min(capacity, subValue8.length);
    capacity = Math.min(capacity, nineBitValues.length);
    capacity = Math.min(capacity, sixBitValues.length);
    return Math.min(capacity, oneBitValues.length);
  }

  private AvcConfig readCodebook(BitStream stream) {
    AvcConfig codebook = new AvcConfig();
    codebook.read(stream);

    return codebook;
  }

  /**
   * Writes the configuration into the specified stream.
   */
  public void write(BitStream stream) {
    // Write floor type.
    stream.writeBitsValue(floorType, 1);

    if (floorType == 0) {
      // Whether the floor is flagged.
      stream.writeBoolean(flagged);
      stream.writeBitsValue(classCount - 1, 6);
      // Number of partitions.
      stream.writeBitsValue(partitionCount - 1, 4);

      for (int i = 0, k = 0; i < partitionCount; ++i) {
        final int coded = partitionMembers[i].length;

        stream.writeBitsValue(coded - 1, 3);

        for (int j = 0; j < coded; ++j) {
          final int member;

          member = partitionMembers[i][j];

          if (i == 0 && j == 0) {
            writeCodebook(stream, codebooks[member]);
          } else {
            final boolean invalid = codebooks[member] == null;

            stream.writeBoolean(invalid);

            if (!invalid) {
              writeCodebook(stream, codebooks[member]);
            }
          }

          {
            final int subType;

            subType = subTypes[member];

            stream.writeBitsValue(subType, 3);

            if (subType == 0) {
              stream.writeBitsValue(subValue8[member], 8);

              if (!flagged && member > 0) {
                final int type, previousType;

                type = codebooks[member].objectType;
                previousType = codebooks[member - 1].objectType;

                if ((type == 6 || type == 20) && (previousType == 8 || previousType == 24)) {
                  stream.writeBitsValue(0, 6);
                }
              }
            } else if (subType == 1) {
              stream.writeBitsValue(nineBitValues[member], 9);
            } else if (subType == 4 || subType == 5 || subType == 3) {
              stream.writeBitsValue(sixBitValues[member], 6);
            } else if (subType == 6 || subType == 7) {
              stream.writeBitsValue(oneBitValues[member], 1);
            }
          }
        }
      }

      hasTrailer = (trailerValue > 0);
      stream.writeBoolean(hasTrailer);

      if (hasTrailer) {
        // Write bytes until terminated.
        int trailerValue = this.trailerValue;
        boolean lacing;
        int shift = 0;

        while ((trailerValue >>> shift) > 0xFF) {
          shift += 8;
        }

        do {
          lacing = shift > 0;

          stream.writeBoolean(lacing);
          stream.writeBitsValue((trailerValue >>> shift) & 0xFF, 8);

          shift -= 8;
        } while (lacing);
      }

      stream.writeBoolean(trailingFlag);

      if (trailingFlag) {
        stream.writeBitsValue(0, 8);
      }
    }
  }

  private void writeCodebook(BitStream stream, AvcConfig codebook) {
    codebook.write(stream);
  }

  public AvcConfig getCodebook(int i) {
    return codebooks[i];
  }

  public int getSixBitValue(int i) {
    return sixBitValues[i];
  }

  public int getNineBitValue(int i) {
    return nineBitValues[i];
  }

  public int getSubType(int i) {
    return subTypes[i];
  }

  public int getOneBitValue(int i) {
    return oneBitValues[i];
  }

  public int getIndexInPartition(int i) {
    return indexInPartition[i];
  }

  public int getPartitionWidth(int i) {
    return partitionMembers[i].length;
  }

  public int getPartitionMember(int i, int j) {
    return partitionMembers[i][j];
  }

  private void validate() {
    if (floorType != 0) {
      throw new IllegalArgumentException();
    }

    if (!flagged) {
      throw new IllegalArgumentException();
    }

    if (classCount < 1) {
      throw new IllegalArgumentException();
    }

    if (partitionCount < 1) {
      throw new IllegalArgumentException();
    }

    for (int i = 0; i < partitionCount; ++i) {
      for (int j = 0; j < getPartitionWidth(i); ++j) {
        final int k = partitionMembers[i][j];

        partitionOf[k] = i;
        indexInPartition[k] = j;
      }
    }

    if (trailingFlag) {
      throw new IllegalArgumentException();
    }
  }

}
