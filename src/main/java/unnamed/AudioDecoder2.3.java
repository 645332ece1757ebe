package unnamed;

public class AudioDecoder2
    extends AudioDecoder
{
  private ChannelState[] blocksChannel0;
  private ChannelState[] blocksChannel1;
  private ChannelState[] blocksChannel2;
  private ChannelState[] backBlocks;
  private int bitIndex;
  private int bitOffset;
  private int bitCount;
  private byte[] buffer;
  private long bitBuffer;
  /**
   * Both this table and bandLimits hold 12 entries.
   */
  private static final int[] bandWidthTableA = new int[] { 41, 41, 47, 49, 49,
                                                51, 47, 47, 43, 43, 43, 40 };

  private static final int[] bandLimits = new int[] { 12, 12, 12, 14, 14, 14,
                                               15, 15, 15, 15, 15, 15 };

  private static final int[] bandOffsetTable;

  private static float[][][] sineWindows;
  private static float[][][] flatWindows;
  private static float[][][] shortWindows;
  private static float[][][] scaleA;
  private static float[][] cosTables;
  private static float[][] bandEnergy;

  private float[][] prevSpectrum;
  private float[][] curSpectrum;
  private float[][] outSpectrum;
  private float[][] overlapRight;
  private float[] mdctWork;
  private float[] mdctOut;
  private float[][] history;
  private static Band[] huffmanTables;
  private static int[][] codeLengthsA;
  private static int[][] codeLengthsB;
  private static int[][] indexD;
  private static int[][] indexTableE;
  private static int[][] indexTableF;
  private static final int[] argValues;
  private static final int[] channelMapTable;
  private static final int[] blockTypeTable;
  private GranuleDecoder[] channelDecoders;
  private ChannelPairBlock[] blockDecoders;
  private IntensityBlock[] filterBanks;
  private CoupledBlock[] coupledBlocks;

  public AudioDecoder2()
  {
    // The 12 rows of 1024 floats match the per-depth scratch rows used by inverseTransform for
    // log2Size 0 to 11.
    prevSpectrum = new float[12][1024];
    curSpectrum = new float[12][1024];
    outSpectrum = new float[12][1024];
    overlapRight = new float[12][1024];
    mdctWork = new float[2048];
    mdctOut = new float[2048];
    history = new float[8][2048];
    // Each array has 16 slots, but the loops below fill only the first one or two. Every other
    // slot stays null.
    blocksChannel0 = new ChannelState[16];
    blocksChannel1 = new ChannelState[16];
    blocksChannel2 = new ChannelState[16];
    backBlocks = new ChannelState[16];
    channelDecoders = new GranuleDecoder[2];
    blockDecoders = new ChannelPairBlock[2];
    filterBanks = new IntensityBlock[1];
    coupledBlocks = new CoupledBlock[1];


    // Slots 0 and 1 of blocksChannel0 and channelDecoders are filled here.
    for (int i = 0; i < 2; ++i)
    {
      blocksChannel0[i] = new ChannelState(this);
      channelDecoders[i] = new GranuleDecoder(this);
    }

    for (int i = 0; i < 2; ++i)
    {
      blocksChannel1[i] = new ChannelState(this);
      blocksChannel2[i] = new ChannelState(this);
      blockDecoders[i] = new ChannelPairBlock(this);
    }

    // Only slot 0 of backBlocks and coupledBlocks is filled, so later slots of backBlocks stay
    // null.
    for (int i = 0; i < 1; ++i)
    {
      backBlocks[i] = new ChannelState(this);
      coupledBlocks[i] = new CoupledBlock(this);
    }

    for (int i = 0; i < 1; ++i)
    {
      filterBanks[i] = new IntensityBlock(this);
    }
  }

  private static final int getBit(int value, int bit)
  {
    // The shift count uses only its low 5 bits, so bit 32 reads the same bit as bit 0. Because the
    // shift is arithmetic, bit 31 of a negative value reads 1. Example: getBit(6, 1) = 1 and
    // getBit(6, 0) = 0.
    return (value >> bit) & 0x1;
  }

  private final void advance()
  {
    // Consumes bitCount mod 8 bits. For example, a bitCount of 13 consumes 5 bits, and any
    // multiple of 8 consumes none.
    consumeBits(bitCount % 8);
  }

  private final short clampToShort(int value)
  {
    // Saturates to the 16-bit range instead of letting the cast wrap. For example, 40000 gives
    // 32767 and -40000 gives -32768; without the clamp, 40000 would wrap to -25536.
    return (short) (32767 < value ? 32767 : -32768 < value ? value : -32768);
  }

  // Recursive cosine transform: splits the input into sum and difference
  // halves until the size reaches 16, which is handled by the unrolled code.
  private final void inverseTransform(float[] input, float[] output, int log2Size)
  {
    // log2Size must be at least 4. The recursion only stops at n == 16, so a smaller value keeps
    // halving until the shift count goes negative. It must also be at most 11, because the scratch
    // rows below are indexed by log2Size (12 rows) and hold half = n/2 ≤ 1024 values. Input and
    // output may be the same array, since every level reads all n inputs before it writes any
    // output.
    int n = 1 << log2Size;
    float[][] energy = AudioDecoder2.bandEnergy;
    float cos1a = energy[1][0];
    float cos1b = energy[1][1];
    float cos2a = energy[2][0];
    float cos2b = energy[2][1];
    float[] cosTab4 = energy[4];
    float[] cosTab3 = energy[3];
    if (n != 16)
    {
      int half = n >> 1;
      // Each recursion depth has its own scratch row, so a level's buffers are not overwritten by
      // the deeper calls it makes. These rows are instance fields, so one instance can run only
      // one transform at a time.
      float[] sumBuf = prevSpectrum[log2Size];
      float[] diffBuf = outSpectrum[log2Size];
      float[] sumOut = curSpectrum[log2Size];
      float[] diffOut = overlapRight[log2Size];
      float[] twiddle = energy[log2Size];
      int k = 0;
      for (int j = n - 1; k < half; ++k, --j)
      {
        sumBuf[k] = input[k] + input[j];
        diffBuf[k] = (input[k] - input[j]) * twiddle[k];
      }
      // The two calls run one after the other and share every row below log2Size. The sum branch's
      // intermediates may be overwritten by the difference branch, which is harmless because the
      // sum result is already stored in sumOut, a row at this level.
      inverseTransform(sumBuf, sumOut, log2Size - 1);
      inverseTransform(diffBuf, diffOut, log2Size - 1);
      output[0] = sumOut[0];
      output[1] = diffOut[0];
      // Even outputs come straight from the sum half. Each odd output depends on the odd output
      // before it, so the loop must run upward from m = 1. Example: output[3] = 2*diffOut[1] -
      // output[1], and output[1] = diffOut[0].
      int m = 1;
      int p = 2;
      for (; m < half; ++m, p += 2)
      {
        output[p] = sumOut[m];
        output[p + 1] = 2.0F * diffOut[m] - output[p - 1];
      }
      return;
    }
    // This is the n = 16 case with the same butterflies unrolled. The 16 inputs are paired using
    // cosTab4, then 8 pairs use cosTab3, then 4 use cos2a/cos2b, and the last 2 use cos1a/cos1b.
    float tmp4 = input[0] + input[15];
    float tmp5 = (input[0] - input[15]) * cosTab4[0];
    float tmp6 = input[1] + input[14];
    float tmp7 = (input[1] - input[14]) * cosTab4[1];
    float tmp8 = input[2] + input[13];
    float tmp9 = (input[2] - input[13]) * cosTab4[2];
    float tmp10 = input[3] + input[12];
    float tmp11 = (input[3] - input[12]) * cosTab4[3];
    float tmp12 = input[4] + input[11];
    float tmp13 = (input[4] - input[11]) * cosTab4[4];
    float tmp14 = input[5] + input[10];
    float tmp15 = (input[5] - input[10]) * cosTab4[5];
    float tmp16 = input[6] + input[9];
    float tmp17 = (input[6] - input[9]) * cosTab4[6];
    float tmp18 = input[7] + input[8];
    float tmp19 = (input[7] - input[8]) * cosTab4[7];
    float tmp20 = tmp4 + tmp18;
    float tmp21 = (tmp4 - tmp18) * cosTab3[0];
    float tmp22 = tmp6 + tmp16;
    float tmp23 = (tmp6 - tmp16) * cosTab3[1];
    float tmp24 = tmp8 + tmp14;
    float tmp25 = (tmp8 - tmp14) * cosTab3[2];
    float tmp26 = tmp10 + tmp12;
    float tmp27 = (tmp10 - tmp12) * cosTab3[3];
    float tmp28 = tmp20 + tmp26;
    float tmp29 = (tmp20 - tmp26) * cos2a;
    float tmp30 = tmp22 + tmp24;
    float tmp31 = (tmp22 - tmp24) * cos2b;
    float tmp32 = tmp5 + tmp19;
    float tmp33 = (tmp5 - tmp19) * cosTab3[0];
    float tmp34 = tmp7 + tmp17;
    float tmp35 = (tmp7 - tmp17) * cosTab3[1];
    float tmp36 = tmp9 + tmp15;
    float tmp37 = (tmp9 - tmp15) * cosTab3[2];
    float tmp38 = tmp11 + tmp13;
    float tmp39 = (tmp11 - tmp13) * cosTab3[3];
    float tmp40 = tmp28 * cos1a;
    float tmp41 = tmp30 * cos1b;
    float tmp42 = tmp28 + tmp30;
    float tmp43 = tmp21 + tmp27;
    float tmp44 = tmp21 - tmp27;
    float tmp45 = tmp23 + tmp25;
    float tmp46 = tmp23 - tmp25;
    float tmp47 = tmp32 + tmp38;
    float tmp48 = (tmp32 - tmp38) * cos2a;
    float tmp49 = tmp34 + tmp36;
    float tmp50 = (tmp34 - tmp36) * cos2b;
    float tmp51 = tmp40 + tmp41;
    float tmp52 = tmp29 * cos1a + tmp31 * cos1b;
    float tmp53 = tmp29 + tmp31;
    float tmp54 = tmp44 * cos2a;
    float tmp55 = tmp46 * cos2b;
    float tmp56 = tmp43 * cos1a + tmp45 * cos1b;
    float tmp57 = tmp43 + tmp45;
    float tmp58 = tmp47 * cos1a + tmp49 * cos1b;
    float tmp59 = tmp47 + tmp49;
    float tmp60 = tmp33 + tmp39;
    float tmp61 = (tmp33 - tmp39) * cos2a;
    float tmp62 = tmp35 + tmp37;
    float tmp63 = (tmp35 - tmp37) * cos2b;
    float tmp64 = tmp54 * cos1a + tmp55 * cos1b;
    float tmp65 = tmp54 + tmp55;
    float tmp66 = tmp48 * cos1a + tmp50 * cos1b;
    float tmp67 = tmp48 + tmp50;
    float tmp68 = tmp60 * cos1a + tmp62 * cos1b;
    float tmp69 = tmp60 + tmp62;

    // The "x + x - y" lines are the 2*d - previous recombination from the general loop above,
    // applied inside the unrolled stages.
    float tmp70 = tmp52 + tmp52 - tmp53;
    float tmp71 = tmp61 * cos1a + tmp63 * cos1b;
    float tmp72 = tmp61 + tmp63;

    float tmp73 = tmp64 + tmp64 - tmp65;
    float tmp74 = tmp65 + tmp65 - tmp57;
    float tmp75 = tmp56 + tmp56 - tmp74;
    float tmp76 = tmp66 + tmp66 - tmp67;
    float tmp77 = tmp71 + tmp71 - tmp72;
    float tmp78 = tmp72 + tmp72 - tmp69;
    float tmp79 = tmp68 + tmp68 - tmp78;
    float tmp80 = tmp69 + tmp69 - tmp59;
    float tmp81 = tmp67 + tmp67 - tmp80;
    float tmp82 = tmp58 + tmp58;

    float tmp83 = tmp73 + tmp73 - tmp75;
    float tmp84 = tmp77 + tmp77 - tmp79;
    float tmp85 = tmp78 + tmp78 - tmp81;
    float tmp86 = tmp82 - tmp85;
    float tmp87 = tmp84 + tmp84;
    float tmp88 = tmp79 + tmp79 - tmp86;
    float tmp89 = tmp76 + tmp76 - tmp88;

    output[0] = tmp42;
    output[1] = tmp59;
    output[2] = tmp57;
    output[3] = tmp80;
    output[4] = tmp53;
    output[5] = tmp81;
    output[6] = tmp74;
    output[7] = tmp85;
    output[8] = tmp51;
    output[9] = tmp86;
    output[10] = tmp75;
    output[11] = tmp88;
    output[12] = tmp70;
    output[13] = tmp89;
    output[14] = tmp83;
    // This equals 2*tmp84 - tmp89, the same recombination step, with tmp87 already holding
    // 2*tmp84.
    output[15] = tmp87 - tmp89;
  }

  private final class BandLayout
  {
    private final AudioDecoder2 owner;

    private BandLayout(AudioDecoder2 outer)
    {
      this.owner = outer;
    }
  }

  private final class Band
  {
  }

  private final class CoupledBlock
  {
    public int elementTag;
    public AudioDecoder2.ChannelInfo stream;
    private final AudioDecoder2 owner;

    private CoupledBlock(AudioDecoder2 outer)
    {
      this.owner = outer;
      this.stream = new AudioDecoder2.ChannelInfo(outer);
    }
  }

  private final class ChannelInfo
  {
    public int globalGain;
    public int pulsePresent;
    public int tnsPresent;
    public int gainControlPresent;
    public AudioDecoder2.BandLayout layout;
    public int[][] sectionCodebooks;
    public int[][] sectionStarts;
    public int[][] sectionEnds;
    public int[][] bandCodebooks;
    public int[] sectionCounts;
    public int[][] scaleFactors;
    public int[][] intensityPositions;
    public int[][] noiseEnergies;
    public int[][] bandGains;
    public int[] groupLengths;
    public int[][] bandFlags;
    public int pulseCount;
    public int pulseStartBand;
    public int[] pulseOffsets;
    public int[] pulseAmplitudes;
    public int[] filterCounts;
    public int[] coefficientResolutions;
    public int[][] filterLengths;
    public int[][] filterOrders;
    public int[][] filterDirections;
    public int[][] coefficientCompression;
    public int[][][] filterCoefficients;
    public int gainBandCount;
    public int gainWindowCount;
    public int gainWindowIndex;
    public int gainMode;
    public int[][] adjustCounts;
    public int[][][] adjustLevels;
    public int[][][] adjustLocations;
    public int[] quantizedValues;
    public float[] overlapBuffer;
    public float[][] windowSpectra;
    private final AudioDecoder2 owner;

    private ChannelInfo(AudioDecoder2 outer)
    {
      this.owner = outer;
      this.layout = new AudioDecoder2.BandLayout(this.owner);
      // The per-group arrays have 8 rows of 53 entries. The 8 in each first dimension matches
      // groupLengths, sectionCounts and filterCounts.
      this.sectionCodebooks = new int[8][53];
      this.sectionStarts = new int[8][53];
      this.sectionEnds = new int[8][53];
      this.bandCodebooks = new int[8][53];
      this.sectionCounts = new int[8];
      this.scaleFactors = new int[8][53];
      this.intensityPositions = new int[8][53];
      this.noiseEnergies = new int[8][53];
      this.bandGains = new int[8][53];
      this.groupLengths = new int[8];
      this.bandFlags = new int[8][53];
      this.pulseOffsets = new int[4];
      this.pulseAmplitudes = new int[4];
      this.filterCounts = new int[8];
      this.coefficientResolutions = new int[8];
      this.filterLengths = new int[8][4];
      this.filterOrders = new int[8][4];
      this.filterDirections = new int[8][4];
      this.coefficientCompression = new int[8][4];
      // Up to 4 filters per row, each with up to 32 coefficients, which matches the [8][4] filter
      // arrays above.
      this.filterCoefficients = new int[8][4][32];
      this.adjustCounts = new int[4][8];
      this.adjustLevels = new int[4][8][8];
      this.adjustLocations = new int[4][8][8];
      this.quantizedValues = new int[1024];
      this.overlapBuffer = new float[2048];
      this.windowSpectra = new float[8][1024];
    }
  }

  private final class ChannelPairBlock
  {
    public int elementTag;
    public int commonWindow;
    public int maskPresent;
    public int[][] bandMask;
    public AudioDecoder2.ChannelInfo leftStream;
    public AudioDecoder2.ChannelInfo rightStream;
    public AudioDecoder2.BandLayout sharedLayout;
    private final AudioDecoder2 owner;

    private ChannelPairBlock(AudioDecoder2 outer)
    {
      this.owner = outer;
      // Mask rows hold 52 entries, while the per-band arrays in ChannelInfo hold 53.
      this.bandMask = new int[8][52];
      this.leftStream = new AudioDecoder2.ChannelInfo(this.owner);
      this.rightStream = new AudioDecoder2.ChannelInfo(this.owner);
      this.sharedLayout = new AudioDecoder2.BandLayout(this.owner);
    }
  }

  private final class ChannelState
  {
    private final AudioDecoder2 owner;

    private ChannelState(AudioDecoder2 outer)
    {
      this.owner = outer;
    }
  }

  private final class GranuleDecoder
  {
    public int elementTag;
    public AudioDecoder2.ChannelInfo stream;
    private final AudioDecoder2 owner;

    private GranuleDecoder(AudioDecoder2 outer)
    {
      this.owner = outer;
      this.stream = new AudioDecoder2.ChannelInfo(this.owner);
    }
  }

  private final class IntensityBlock
  {
    public int elementTag;
    public int switchingMode;
    public int targetCount;
    public int[] targetFlags;
    public int[] targetTags;
    public int[] leftTargets;
    public int[] rightTargets;
    public int[][][] gainCodebooks;
    public float[][][] gainFactors;
    public int gainSign;
    public int gainScale;
    public int gainCount;
    public AudioDecoder2.ChannelInfo stream;
    public int[] gainFlags;
    public int[] gainModes;
    public int[][][] gainSections;
    public int[][][] gainValues;
    public int coupledCount;
    private final AudioDecoder2 owner;

    private IntensityBlock(AudioDecoder2 outer)
    {
      this.owner = outer;
      this.targetFlags = new int[8];
      this.targetTags = new int[8];
      this.leftTargets = new int[8];
      this.rightTargets = new int[8];
      this.gainCodebooks = new int[16][8][52];
      this.gainFactors = new float[16][8][52];
      this.stream = new AudioDecoder2.ChannelInfo(this.owner);
      this.gainFlags = new int[16];
      this.gainModes = new int[16];
      this.gainSections = new int[16][8][52];
      this.gainValues = new int[16][8][52];
    }
  }
}
