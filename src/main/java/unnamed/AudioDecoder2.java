/*
 * Decodes compressed audio blocks into 16-bit PCM. decode calls decodeBlock, which points the bit
 * reader at the input and reads 3-bit element ids until id 7, handing each element to a reader
 * that fills a ChannelInfo through decodeFrame. Once every element is read, coupling gains are
 * added, pending filters run through readChannelResidue, and the subclass's synthesize and
 * overlapAdd turn spectra into samples. Those samples are copied to the caller's array as mono or
 * as interleaved stereo. The static tables are shared and are filled by initTables; per-tag window
 * shapes and the bit reader are instance state that carries over from one call to the next.
 */
package unnamed;

public abstract class AudioDecoder2 extends AudioDecoder {
    // Block slots for each channel
    private ChannelState[] blocksChannel0;
    private ChannelState[] blocksChannel1;
    private ChannelState[] blocksChannel2;
    private ChannelState[] backBlocks;
    // Bitstream state
    private int bitIndex;
    private int bitOffset;
    /**
     * Count of unread bits held in bitBuffer. consumeBits can drive it below zero, and it then
     * calls refillBits at once.
     */
    int bitCount;
    private byte[] buffer;
    /**
     * Bit reservoir. Each refill shifts it left 32 and puts a new 32-bit word in the low half, so
     * bits older than the previous word fall off the top.
     */
    long bitBuffer;
    private static final int[] bandWidthTableA = new int[]{41, 41, 47, 49, 49, 51, 47, 47, 43, 43, 43, 40};
    private static final int[] bandLimits = new int[]{12, 12, 12, 14, 14, 14, 15, 15, 15, 15, 15, 15};
    /**
     * Indexed by codebook 1..11. A nonzero entry means the codebook's values are magnitudes, and
     * decodeSpectrum reads one sign bit after the codeword for each nonzero value. A zero entry
     * means the table values already carry their sign.
     */
    static final int[] bandOffsetTable = new int[]{-1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1};
    static float[][][] longWindows = new float[2][2][2048];
    static float[][][] startWindows = new float[2][2][2048];
    static float[][][] stopWindows = new float[2][2][2048];
    static float[][][] firstShortWindows = new float[2][2][256];
    static float[][] shortWindows = new float[2][256];
    /**
     * Read by inverseTransform and inverseMdct and indexed by log2 of the size. Row log2Size holds
     * the twiddle or pre-weight factors for that size, and rows 1 to 4 hold the constants of the
     * 16-point kernel.
     */
    static float[][] bandEnergy = new float[12][2048];
    /**
     * Scratch rows for inverseTransform, one per recursion level and indexed by log2Size. A nested
     * call at a smaller level never writes over the sum and difference buffers that its caller is
     * still reading.
     */
    private float[][] prevSpectrum;
    private float[][] curSpectrum;
    private float[][] outSpectrum;
    private float[][] overlapRight;
    /**
     * Scratch for inverseMdct. mdctWork holds the n/2 pre-weighted inputs and mdctOut holds the
     * transform result, so n may be at most 4096.
     */
    private float[] mdctWork;
    private float[] mdctOut;
    float[][] history;
    /**
     * Lookup for decodeHuffman, per codebook. codeLengthsA[cb][b] is the decoded value for the
     * first 8 peeked bits b, or -1 when the code is longer than 8 bits. codeLengthsB[cb][b] is how
     * many of those bits the code uses. bandGrid[cb][b] is the tree node reached after 8 bits,
     * from which longer codes continue bit by bit.
     */
    static AacDecoder.HuffmanNode[] huffmanTables = new AacDecoder.HuffmanNode[12];
    static int[][] codeLengthsA = new int[12][256];
    static int[][] codeLengthsB = new int[12][256];
    static AacDecoder.HuffmanNode[][] bandGrid = new AacDecoder.HuffmanNode[12][256];
    /**
     * Codebooks 1 to 4 (row code-1) map a decoded index of 0..80 to four quantized values.
     */
    static int[][] indexA = new int[4][81];
    static int[][] indexB = new int[4][81];
    static int[][] indexC = new int[4][81];
    static int[][] indexD = new int[4][81];
    /**
     * Codebooks 5 to 11 (row code-5) map a decoded index of 0..288 to two values. In codebook 11 a
     * value of 16 means an escaped magnitude follows.
     */
    static int[][] indexTableE = new int[7][289];
    static int[][] indexTableF = new int[7][289];
    static final int[] argValues = new int[]{
    "".length() / 3 - 1,
    "".length() / 2 - 1,
    "".length() / 2 - 1,
    "".length() / 2 - 1,
    "".length() / 2 - 1,
    "".length() / 2 - 1,
    "".length() / 2 - 1,
    "".length() / 2 - 1,
    "".length() / 2 - 1,
    "".length() / 2 - 1,
    "".length() / 2 - 1,
    "".length() / 2 - 1
    };
    /**
     * Indexed by channelMode in readChannelHeader to set the prediction band limit and the
     * layout's blockType.
     */
    private static final int[] channelMapTable = new int[]{};
    private static final int[] blockTypeTable = new int[]{};
    /**
     * Band offset tables that selectTable picks by channelMode. Each holds ascending coefficient
     * offsets whose length is one more than the band count.
     */
    private static int[] codeTableA;
    private static int[] codeTableB;
    private static int[] codeTableC;
    private static int[] codeTableD;
    private static int[] codeTableE;
    private static int[] codeTableF;
    private static int[] codeTableG;
    private static int[] codeTableH;
    private static int[] codeTableI;
    private static int[] codeTableJ;
    private static int[] codeTableK;
    private static int[] codeTableL;
    private static int[] codeTableM;
    /**
     * Window shape of the previous frame for each 4-bit element tag: A for mono elements, B and C
     * for a pair's left and right channels, D for single-channel elements. decodeBlock passes the
     * stored value to synthesize and then overwrites it with this frame's shape.
     */
    private int[] prevStateA = new int[16];
    private int[] prevStateB = new int[16];
    private int[] prevStateC = new int[16];
    private int[] prevStateD = new int[16];
    private int[] prevDimsA = new int[16];
    private int[] channelLimits = new int[16];
    private int[] channelSteps = new int[16];
    private int[] channelIndices = new int[16];
    /**
     * Set by init. It selects the band offset tables in selectTable and the column of bandTables
     * in readScaleFactors.
     */
    private int channelMode;
    /**
     * Set by init. It chooses the filter order limit and the bandTables row in readScaleFactors.
     */
    private int blockType;
    private int channelCount;
    private int modeB;
    private int flagCount;
    /**
     * Output layout code set at the end of decodeBlock. It is 1 for one mono element, 2 for one
     * pair, 3 for a pair plus a mono element, and 5 for two pairs plus a mono element. Any other
     * mix leaves the previous block's value in place.
     */
    private int errorCount;
    // Channel decoder instances
    private GranuleDecoder[] channelDecoders;
    private ChannelPairBlock[] blockDecoders;
    IntensityBlock[] filterBanks;
    private CoupledBlock[] coupledBlocks;
    // Channel mapping
    private int[] channelMapA = new int[16];
    private int[] channelMapB = new int[16];
    private int[] channelMapC = new int[16];
    int[] channelMapD = new int[16];
    /**
     * Per-block element counts. bitsRemaining counts single-channel elements, and couplingCount is
     * read as the number of coupling elements but is only reset in this class.
     */
    private int monoCount;
    private int pairCount;
    private int bitsRemaining;
    int couplingCount;
    /**
     * gainTable[s][c] = bandFactors[s]^(c-100), built by initPowerTable. applyIntensityStereo
     * indexes it with 100 - gain, so gain 0 gives a factor of 1.0.
     */
    private static float[][] gainTable = new float[4][256];
    private static final String[] labels = new String[]{"", "", "", "", "", "", "", ""};
    /**
     * Step ratios of 2^(1/8), 2^(1/4), 2^(1/2) and 2, chosen by the coupling element's gainScale.
     */
    private static final double[] bandFactors = new double[]{1.090507, 1.189207, 1.414213, 2.0};
    /**
     * One-element arrays let a value be written back through a shared reference instead of
     * returned.
     */
    // Noise generator state for the two channels of a pair
    private long[] stateLongA = new long[1];
    /**
     * stateLongA feeds noise for a pair's left channel. stateLongB feeds the pair's right channel
     * and also applyScaleFactors, so mono and single-channel noise draws from that same sequence.
     */
    private long[] stateLongB = new long[1];
    private int blockCounter;
    private long[] auxHolder = new long[1];
    /**
     * Magnitude table for quantized values, indexed by absolute value through signedTableValue, so
     * every |q| must be below 8192.
     */
    static float[] pitchTableA = new float[8192];
    /**
     * Scale-factor gains indexed by a factor that has been clamped to 0..255.
     */
    static float[] dequantTable = new float[256];
    private int blockCount;
    private int outputLimit;
    /**
     * Filter coefficient tables. Row resolution-3 is used for resolutions 3 and 4, and column
     * index+8 covers sign-extended indices -8..7.
     */
    static float[][] sineTables = new float[2][16];
    /**
     * Four rows read in the static initializer. readScaleFactors picks the row by blockType and
     * long or short windows, and the column by channelMode, to get the top band a filter may
     * reach.
     */
    private static int[][] bandTables;
    /**
     * Each negative step is -2 times the matching entry of ratesUp (2 → -4, 4 → -8, 8 → -16),
     * not its plain negation.
     */
    public int[] ratesUp = new int[]{2, 4, 8};
    public int[] ratesDown = new int[]{-4, -8, -16};
    /**
     * Guards initTables so that the static tables are built once.
     */
    private static boolean initialized;

    private static void readOffsetTables() {
        // one read position shared by all tables, which are read one after another
        int[] readPos = new int[1];
        codeTableA = readIntArray("", readPos);
        codeTableB = readIntArray("", readPos);
        codeTableC = readIntArray("", readPos);
        codeTableD = readIntArray("", readPos);
        codeTableE = readIntArray("", readPos);
        codeTableF = readIntArray("", readPos);
        codeTableG = readIntArray("", readPos);
        codeTableH = readIntArray("", readPos);
        codeTableI = readIntArray("", readPos);
        codeTableJ = readIntArray("", readPos);
        codeTableK = readIntArray("", readPos);
        codeTableL = readIntArray("", readPos);
        codeTableM = readIntArray("", readPos);
    }

    static {
        // The source is split into four rows of equal length. readIntsFromString returns the
        // position after each row, so the rows are read one after another.
        bandTables = new int[4][];
        int tableLength = "".length() / 4;
        int pos = 0;
        for(int tableIndex = 0; tableIndex < 4; tableIndex++) {
            bandTables[tableIndex] = new int[tableLength];
            pos = readIntsFromString(bandTables[tableIndex], "", pos);
        }
        initialized = false;
    }

  public AudioDecoder2()
  {
    // Each of these holds one row per recursion level of inverseTransform, with a level's row
    // reached through its log2 size.
    prevSpectrum = new float[12][1024];
    curSpectrum = new float[12][1024];
    outSpectrum = new float[12][1024];
    overlapRight = new float[12][1024];
    mdctWork = new float[2048];
    mdctOut = new float[2048];
    history = new float[8][2048];
    blocksChannel0 = new ChannelState[16];
    blocksChannel1 = new ChannelState[16];
    blocksChannel2 = new ChannelState[16];
    backBlocks = new ChannelState[16];
    channelDecoders = new GranuleDecoder[2];
    blockDecoders = new ChannelPairBlock[2];
    filterBanks = new IntensityBlock[1];
    coupledBlocks = new CoupledBlock[1];


    // Only as many element objects are built as the slot limits allow: two mono, two pair, one
    // single-channel and one coupling.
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
    // initHuffmanTable uses this to test grouping bits from bit 6 down to bit 0.
    return (value >> bit) & 0x1;
  }

  private final void advance()
  {
    // Refills always append whole bytes starting from a byte boundary, so bitCount % 8 is the
    // count of bits left in the current byte. For example, with 37 bits buffered, 5 are dropped
    // and the next read starts on a byte boundary.
    consumeBits(bitCount % 8);
  }

  final short clampToShort(int value)
  {
    // Saturates to the 16-bit range: 40000 becomes 32767 and -40000 becomes -32768, while values
    // in between pass through unchanged.
    return (short) (32767 < value ? 32767 : -32768 < value ? value : -32768);
  }

  // Recursive cosine transform: splits the input into sum and difference
  // halves until the size reaches 16, which is handled by the unrolled code.
  private final void inverseTransform(float[] input, float[] output, int log2Size)
  {
    // n = 2^log2Size, and log2Size must be at least 4, since only size 16 stops the recursion. The
    // sum half of the input produces the even outputs and the difference half, scaled by twiddle,
    // produces the odd ones.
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
      // The scratch rows belong to this level, so input and output must not be this level's own
      // rows.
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
      inverseTransform(sumBuf, sumOut, log2Size - 1);
      inverseTransform(diffBuf, diffOut, log2Size - 1);
      // Odd outputs come from the recurrence output[p+1] = 2*diffOut[m] - output[p-1], which
      // starts from output[1] = diffOut[0]. For example, output[3] = 2*diffOut[1] - diffOut[0].
      output[0] = sumOut[0];
      output[1] = diffOut[0];
      int m = 1;
      int p = 2;
      for (; m < half; ++m, p += 2)
      {
        output[p] = sumOut[m];
        output[p + 1] = 2.0F * diffOut[m] - output[p - 1];
      }
      return;
    }
    // Unrolled size-16 case. It uses the same folding: sums and differences of mirrored inputs
    // times cosTab4, then cosTab3, then cos2a/b and cos1a/b, and finally the
    // doubled-minus-previous recurrence seen in tmp70 = 2*tmp52 - tmp53.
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

    // Even positions take the sum branch and odd positions the difference branch, matching the
    // order of the general case.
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
    output[15] = tmp87 - tmp89;
  }

    private static double besselI0(double x)
    {
        // Sums the series Σ ((x/2)^i / i!)^2 for i = 0..17, with the factorial built up in a long.
        // For example, x = 2 gives 1 + 1 + 0.25 + 0.0278 + ... ≈ 2.2796. Any x that is not above
        // zero, NaN included, gives 1.
        double result = 0;
        long numerator;
        if (x > 0)
        {
            numerator = 1;
            for (int i = 0; i < 18; i++)
            {
                if (i > 0)
                    numerator = numerator * i;
                result = result + Math.pow((Math.pow(x / 2.0, i) / numerator), 2);
            }
        }
        else
            result = 1;
        return result;
    }

    private final float signedTableValue(int index)
    {
        // Mirrors the table around zero, so -3 yields -pitchTableA[3] and 0 yields pitchTableA[0].
        return index >= 0 ? pitchTableA[index] : -pitchTableA[-index];
    }

    public static final int codeToSign(int codebook)
    {
        // Codebook 15 gives +1, codebook 14 gives -1 and every other codebook gives 0. A nonzero
        // result marks a band that decodeStereoPair builds from the other channel's spectrum with
        // this sign.
        return codebook != 15 ? codebook != 14 ? 0: -1 : 1;
    }

    static final double kaiserWindow(int i, int size)
    {
        // The argument is π·alpha·sqrt(1 - ((i - size/4)/(size/4))^2), with alpha 4 for size 2048
        // and 6 otherwise. At i = size/4 the value is 1, and at i = 0 or size/2 it falls to
        // 1/I0(π·alpha). Outside 0..size/2 the root is NaN, which besselI0 turns into 1.
        double alpha = size != 2048 ? 6D : 4D;
        double numerator = besselI0(Math.PI * alpha * Math.sqrt(1.0 - Math.pow((i - (double)size / 4D) / (1D * size / 4D) , 2.0)));
        double denominator = besselI0(Math.PI * alpha);
        return numerator / denominator;
    }

    final int readBits(int count)
    {
        // Only bitCount is lowered here and refillBits is never called, so the count bits must
        // already be buffered once peekBits returns.
        int value = peekBits(count);
        bitCount -= count;
        return value;
    }

    final int readBit()
    {
        return readBits(1);
    }

    final void applyScaleFactors(ChannelInfo info)
    {
        // Dequantizes one channel in place. An ordinary band is multiplied by
        // dequantTable[scaleFactor clamped to 0..255]. A band marked -1000 gets unit-energy noise
        // scaled by 2^(n/4).
        int noiseEnergy[][] = new int[8][53];
        BandLayout layout = info.layout;
        // n starts at globalGain - 346 and then accumulates noiseEnergyDeltas. For example,
        // globalGain 100 with a first delta of 256 gives n = 10 and a scale of 2^2.5 ≈ 5.66.
        int n = info.globalGain - 90 - 256;
        int windowStart = 0;
        for(int group = 0; group < layout.groupCount; group++)
        {
            for(int band = 0; band < layout.bandCount; band++)
            {
                for(int win = windowStart; win < windowStart + layout.groupLengths[group]; win++)
                {
                    int dequant_idx = info.scaleFactors[group][band];
                    // -1000 marks a band that is filled with generated noise
                    if(dequant_idx == -1000)
                    {
                        // The delta is added only at the first window of a group, so all windows
                        // of the group share one noise energy.
                        if(win == windowStart)
                            n += info.noiseEnergyDeltas[group][band];
                        noiseEnergy[group][band] = n;
                        int extent = layout.bandOffsets[band + 1] - layout.bandOffsets[band];
                        // The noise is normalized so that its squares sum to 1 over the band,
                        // which makes the 2^(n/4) factor the band's amplitude.
                        fillNoiseMatrix(info.spectrum, win, layout.bandOffsets[band], layout.bandOffsets[band + 1], stateLongB);
                        float scalefactor = (float) Math.pow(2D, 0.25D * (float) noiseEnergy[group][band]);
                        for(int idx = layout.bandOffsets[band]; idx < layout.bandOffsets[band + 1]; idx++)
                        {
                            info.spectrum[win][idx] *= scalefactor;
                        }
                    } else
                    {
                        // The clamp tests the scale factor itself. -1000 never reaches this branch
                        // because it is handled above.
                        if(info.scaleFactors[group][band] < 0)
                            dequant_idx = 0;
                        if(info.scaleFactors[group][band] > 255)
                            dequant_idx = 255;
                        for(int idx = layout.bandOffsets[band]; idx < layout.bandOffsets[band + 1]; idx++)
                            info.spectrum[win][idx] *= dequantTable[dequant_idx];

                    }
                }

            }

            windowStart += layout.groupLengths[group];
        }

    }

    private final void initHuffmanTable(BandLayout layout)
    {
        // Builds the band layout from the header. Sequences 0, 1 and 3 use one window and one
        // group with the long table. Sequence 2 uses eight windows grouped by the 7 grouping bits,
        // with the short table. Since the sequence is read in 2 bits, every value has a case.
        layout.layoutReady = 1;
        switch(layout.windowSequence)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 3: // '\003'
            layout.windowCount = 1;
            layout.groupCount = 1;
            layout.groupLengths[0] = 1;
            layout.bandOffsets = selectTable(channelMode, true);
            layout.bandCount = layout.bandOffsets.length - 1;
            // For one window, group offsets equal the plain band offsets, including the closing
            // entry at bandCount.
            for(int band = 0; band <= layout.bandCount; band++)
                layout.groupBandOffsets[0][band] = layout.bandOffsets[band];

            break;

        case 2: // '\002'
            layout.windowCount = 8;
            layout.groupCount = 1;
            layout.groupLengths[0] = 1;
            layout.bandOffsets = selectTable(channelMode, false);
            layout.bandCount = layout.bandOffsets.length - 1;
            // Each of windows 1..7 either starts a new group (bit 0) or joins the current one (bit
            // 1), reading from bit 6 down. For example, grouping 48 (0110000) gives groups of
            // lengths 1, 3, 1, 1, 1, 1, which sum to 8.
            for(int i = 0; i < 7; i++)
                if(getBit(layout.grouping, 6 - i) == 0)
                {
                    layout.groupCount++;
                    layout.groupLengths[layout.groupCount - 1] = 1;
                } else
                {
                    layout.groupLengths[layout.groupCount - 1]++;
                }

            // Within a group the coefficients of a band are stored for all of the group's windows
            // together, so each band advances by width × group length. For example, a width of 4
            // in a group of 3 windows advances 12.
            for(int group = 0; group < layout.groupCount; group++)
            {
                int offset = 0;
                for(int band = 0; band < layout.bandCount; band++)
                {
                    int length = (layout.bandOffsets[band + 1] - layout.bandOffsets[band]) * layout.groupLengths[group];
                    layout.groupBandOffsets[group][band] = offset;
                    offset += length;
                }

                layout.groupBandOffsets[group][layout.bandCount] = offset;
            }

            break;
        }
    }

    private final void decodeBlock(byte[] buffer, int inOffset, int inLength, short[] output, int outOffset, int bufferSize)
    {
        // Per-block state is cleared first. Counts, tag maps and slot tags from the previous block
        // must not leak into this one, because the later stages loop over these counts and skip
        // tags of -1.
        monoCount = 0;
        pairCount = 0;
        bitsRemaining = 0;
        couplingCount = 0;
        this.setInput(buffer, inOffset, inLength);
        for(int tag = 0; tag < 16; tag++)
        {
            channelMapA[tag] = -1;
            channelMapB[tag] = -1;
            channelMapC[tag] = -1;
            channelMapD[tag] = -1;
        }

        for(int slot = 0; slot < 2; slot++)
            channelDecoders[slot].tag = -1;

        for(int slot = 0; slot < 2; slot++)
            blockDecoders[slot].tag = -1;

        for(int slot = 0; slot < 1; slot++)
            coupledBlocks[slot].tag = -1;

        for(int slot = 0; slot < 1; slot++)
            filterBanks[slot].tag = -1;

        // each element starts with a 3-bit id; 7 ends the block
        for(int id = readBits(3); id != 7; id = readBits(3))
        {
            // Ids: 0 is mono, 1 is a pair, 2 is coupling, 3 is a single channel, 4 is a data
            // element that is read and discarded, 5 has no payload here, and 6 is a skipped
            // extension.
            switch(id)
            {
            case 0: // '\0'
                decodeMonoChannel();
                break;

            case 1: // '\001'
                decodeStereoPair();
                break;

            case 2: // '\002'
                readCouplingElement();
                break;

            case 3: // '\003'
                decodeSingleChannel();
                break;

            case 4: // '\004'
                readPacketData();
                break;

            case 5: // '\005'
                break;

            case 6: // '\006'
                skipExtension();
                break;
            }
        }

        // Coupling runs before synthesis because it adds a scaled copy of the coupling channel's
        // spectrum into each target's spectrum. A target is found through channelMapA when
        // targetIsPair is 0, and through channelMapB when it is not.
        for(int slot = 0; slot < couplingCount; slot++)
        {
            IntensityBlock intensityblock = filterBanks[slot];
            if(intensityblock.tag != -1)
            {
                int icsIndex = 0;
                ChannelInfo mainInfo = intensityblock.channel;
                // The coupling channel's own pending filter is applied before its spectrum is
                // added anywhere.
                if(intensityblock.channel.pending != 0)
                    readChannelResidue(intensityblock.channel, intensityblock.channel.layout);
                for(int target = 0; target < intensityblock.coupledCount + 1; target++)
                {
                    if(intensityblock.targetIsPair[target] == 0 && channelMapA[intensityblock.targetTag[target]] != -1)
                    {
                        GranuleDecoder decoder = channelDecoders[channelMapA[intensityblock.targetTag[target]]];
                        ChannelInfo subInfo = decoder.channel;
                        if(decoder.tag != -1)
                        {
                            // With independentSwitch set, a target's filter runs before the
                            // coupled signal is added. Otherwise the filter runs later in the
                            // synthesis loop, where processed == 0 still allows it.
                            if(intensityblock.independentSwitch != 0 && decoder.channel.pending != 0)
                                readChannelResidue(decoder.channel, decoder.channel.layout);
                            applyIntensityStereo(intensityblock, mainInfo, subInfo, icsIndex);
                        }
                    }
                    if(intensityblock.targetIsPair[target] != 0 && channelMapB[intensityblock.targetTag[target]] != -1)
                    {
                        ChannelPairBlock pairblock = blockDecoders[channelMapB[intensityblock.targetTag[target]]];
                        ChannelInfo subInfoA = pairblock.left;
                        ChannelInfo subInfoB = pairblock.right;
                        if(intensityblock.independentSwitch != 0 && pairblock.left.pending != 0)
                            readChannelResidue(pairblock.left, pairblock.left.layout);
                        if(intensityblock.independentSwitch != 0 && pairblock.right.pending != 0)
                            readChannelResidue(pairblock.right, pairblock.right.layout);
                        // When neither side flag is set, both channels of the pair use the same
                        // gain list and icsIndex advances once after the second channel. For
                        // example, such a target uses list 0 for both channels and the next target
                        // uses list 1.
                        if(intensityblock.applyLeft[target] == 0 && intensityblock.applyRight[target] == 0 && pairblock.tag != -1)
                        {
                            applyIntensityStereo(intensityblock, mainInfo, subInfoA, icsIndex);
                            applyIntensityStereo(intensityblock, mainInfo, subInfoB, icsIndex++);
                        }
                        if(intensityblock.applyLeft[target] != 0 && pairblock.tag != -1)
                            applyIntensityStereo(intensityblock, mainInfo, subInfoA, icsIndex++);
                        if(intensityblock.applyRight[target] != 0 && pairblock.tag != -1)
                            applyIntensityStereo(intensityblock, mainInfo, subInfoB, icsIndex++);
                    }
                }

            }
            prevDimsA[intensityblock.tag] = intensityblock.channel.layout.windowShape;
        }

        // For each element, a filter that is still pending is applied, then synthesize gets the
        // shape stored for this tag from the previous frame. The current shape is stored only
        // after synthesize has read the old one.
        for(int slot = 0; slot < monoCount; slot++)
        {
            GranuleDecoder decoder = channelDecoders[slot];
            if(decoder.tag != -1)
            {
                if(decoder.channel.pending != 0 && decoder.channel.processed == 0)
                    readChannelResidue(decoder.channel, decoder.channel.layout);
                synthesize(decoder.channel, decoder.channel.layout, prevStateA[decoder.tag]);
                prevStateA[decoder.tag] = decoder.channel.layout.windowShape;
            }
        }

        for(int slot = 0; slot < pairCount; slot++)
        {
            ChannelPairBlock pairblock = blockDecoders[slot];
            if(pairblock.tag != -1)
            {
                if(pairblock.left.pending != 0 && pairblock.left.processed == 0)
                    readChannelResidue(pairblock.left, pairblock.left.layout);
                if(pairblock.right.pending != 0 && pairblock.right.processed == 0)
                    readChannelResidue(pairblock.right, pairblock.right.layout);

                synthesize(pairblock.left, pairblock.left.layout, prevStateB[pairblock.tag]);
                synthesize(pairblock.right, pairblock.right.layout, prevStateC[pairblock.tag]);
                prevStateB[pairblock.tag] = pairblock.left.layout.windowShape;
                prevStateC[pairblock.tag] = pairblock.right.layout.windowShape;
            }
        }

        for(int slot = 0; slot < bitsRemaining; slot++)
        {
            CoupledBlock coupledblock = coupledBlocks[slot];
            if(coupledblock.tag != -1)
            {
                if(coupledblock.channel.pending != 0 && coupledblock.channel.processed == 0)
                    readChannelResidue(coupledblock.channel, coupledblock.channel.layout);
                synthesize(coupledblock.channel, coupledblock.channel.layout, prevStateD[coupledblock.tag]);
                prevStateD[coupledblock.tag] = coupledblock.channel.layout.windowShape;
            }
        }

        // Overlap-add turns each synthesized output into the 1024 samples of its ChannelState.
        // Every mono slot adds into the same blocksChannel0[0].
        for(int slot = 0; slot < monoCount; slot++)
        {
            GranuleDecoder decoder = channelDecoders[slot];
            if(decoder.tag != -1)
                overlapAdd(decoder.channel.output, blocksChannel0[0]);
        }

        for(int slot = 0; slot < pairCount; slot++)
        {
            ChannelPairBlock pairblock = blockDecoders[slot];
            if(pairblock.tag != -1)
            {
                overlapAdd(pairblock.left.output, blocksChannel1[0]);
                overlapAdd(pairblock.right.output, blocksChannel2[0]);
            }
        }

        // Later tests overwrite earlier ones. For example, one pair plus one mono element first
        // sets 1, then 2, then 3.
        if(monoCount == 1)
            errorCount = 1;
        if(pairCount == 1)
            errorCount = 2;
        if(pairCount == 1 && monoCount == 1)
            errorCount = 3;
        if(pairCount == 2 && monoCount == 1)
            errorCount = 5;
        if(errorCount == 1)
        {
            // Mono copies 1024 samples. Stereo interleaves left and right into 2048 shorts
            // starting at outOffset, so output must have that much room.
            short samples[] = blocksChannel0[0].samples;
            int destIdx = outOffset;
            for(int x = 0; x < 1024; x++)
                output[destIdx++] = samples[x];

            return;
        }
        if(errorCount == 2)
        {
            short left[] = blocksChannel1[0].samples;
            short right[] = blocksChannel2[0].samples;
            int destIdx = outOffset;
            for(int x = 0; x < 1024; x++)
            {
                output[destIdx++] = left[x];
                output[destIdx++] = right[x];
            }

            return;
        }
    }

    public int decode(byte[] buffer, int inOffset, int inLength, short[] output, int outOffset, int bufferSize)
        throws ArrayIndexOutOfBoundsException
    {
        // The return is 1024 for code 1 and 2048 for every other code, including codes for which
        // decodeBlock copies nothing. An element count above the slot limits surfaces as
        // ArrayIndexOutOfBoundsException.
        decodeBlock(buffer, inOffset, inLength, output, outOffset, bufferSize);
        return errorCount != 1 ? 2048 : 1024;
    }

    private final int readEscapedLength()
    {
        // The value is a unary prefix of ones ended by a zero, then prefix + 4 bits, with the
        // result 2^(prefix+4) + suffix. For example, bits 1, 1, 0 give a prefix of 2, and a 6-bit
        // suffix of 5 gives 64 + 5 = 69. The smallest result is 16.
        int prefixLength = 0;
        int bit = readBit();
        while(bit != 0)
        {

            bit = readBit();
            prefixLength++;
        }
        int suffix = readBits(prefixLength + 4);
        return (1 << prefixLength + 4) + suffix;
    }

    final int decodeHuffman(int codebook)
    {
        int bitsP = 8;
        // Peeking rather than reading lets a short code consume only its own length. Only codes
        // longer than 8 bits drop all 8 bits and then walk the tree.
        int firstBits = peekBits(8);
        AacDecoder.HuffmanNode hufftab = huffmanTables[codebook];
        if(codeLengthsA[codebook][firstBits] != -1)
        {
            consumeBits(codeLengthsB[codebook][firstBits]);
            return codeLengthsA[codebook][firstBits];
        }
        consumeBits(8);
        // codes longer than 8 bits are resolved bit by bit in the tree
        AacDecoder.HuffmanNode node = bandGrid[codebook][firstBits];
        // Walks one bit per level from the node reached after 8 bits, and stops at the first node
        // whose value is not -1.
        do
        {
            int bit = readBits(1);
            node = node.children[bit];
        } while(node.value == -1);
        return node.value;
    }

    private final void applyIntensityStereo(IntensityBlock intensityblock, ChannelInfo mainInfo, ChannelInfo subInfo, int icsIndex)
    {
        // gain is a running sum across bands and across groups. It is not reset per group, so each
        // coded gain is a delta from the previous band.
        int gain = 0;
        float f2 = (float)bandFactors[intensityblock.gainScale];
        // The first gain list is cleared for the bands below maxBand, so bands whose codebook is 0
        // keep gain 0.
        if(icsIndex == 0)
        {
            for(int group = 0; group < intensityblock.channel.layout.groupCount; group++)
            {
                for(int band = 0; band < intensityblock.channel.layout.maxBand; band++)
                    intensityblock.gains[0][group][band] = 0;

            }

        }
        int windowStart = 0;
        for(int group = 0; group < intensityblock.channel.layout.groupCount; group++)
        {
            if(intensityblock.commonGainPresent[icsIndex] != 0)
            {
                for(int band = 0; band < intensityblock.channel.layout.maxBand; band++)
                {
                    intensityblock.gainSigns[icsIndex][group][band] = 1;
                    intensityblock.gains[icsIndex][group][band] = intensityblock.commonGains[icsIndex];
                }

            } else
            {
                for(int band = 0; band < intensityblock.channel.layout.maxBand; band++)
                    if(intensityblock.channel.codebooks[group][band] != 0)
                        if(intensityblock.gainSign != 0)
                        {
                            // With gainSign set, the low bit is the sign and the rest is the
                            // delta. For example, code 6 gives +1 and adds 3, while code 7 gives
                            // -1 and adds 3.
                            intensityblock.gainSigns[icsIndex][group][band] = 1 - 2 * (intensityblock.gainCodes[icsIndex][group][band] & 1);
                            gain += intensityblock.gainCodes[icsIndex][group][band] >> 1;
                            intensityblock.gains[icsIndex][group][band] = gain;
                        } else
                        {
                            intensityblock.gainSigns[icsIndex][group][band] = 1;
                            gain += intensityblock.gainCodes[icsIndex][group][band];
                            intensityblock.gains[icsIndex][group][band] = gain;
                        }

            }
            int j2 = windowStart * 128;
            for(int band = 0; band < intensityblock.channel.layout.maxBand; band++)
                if(intensityblock.channel.codebooks[group][band] != 0)
                {
                    // The gain is clamped so that 100 - gain stays within 0..255. A gain above 100
                    // becomes 100 (index 0) and one below -155 becomes -155 (index 255).
                    if(-intensityblock.gains[icsIndex][group][band] + 100 < 0)
                        intensityblock.gains[icsIndex][group][band] = 100;
                    if(-intensityblock.gains[icsIndex][group][band] + 100 > 255)
                        intensityblock.gains[icsIndex][group][band] = -155;
                    // For example, gainScale 3 (ratio 2) with gain 2 gives index 98 and a factor
                    // of 2^-2 = 0.25, which is negated when the band's sign is -1.
                    float factor = gainTable[intensityblock.gainScale][-intensityblock.gains[icsIndex][group][band] + 100];
                    if(intensityblock.gainSigns[icsIndex][group][band] == -1)
                        factor = -factor;
                    for(int coeff = intensityblock.channel.layout.bandOffsets[band]; coeff < intensityblock.channel.layout.bandOffsets[band + 1]; coeff++)
                    {
                        for(int win = windowStart; win < windowStart + intensityblock.channel.layout.groupLengths[group]; win++)
                            subInfo.spectrum[win][coeff] += factor * mainInfo.spectrum[win][coeff];

                    }

                }

            windowStart += intensityblock.channel.layout.groupLengths[group];
        }

    }

    final void inverseMdct(float[] data, float[] output, int n)
    {
        // Finds log2Size as floor(log2 n), pre-weights n/2 inputs with bandEnergy[log2Size] and
        // runs inverseTransform on n/2 points, so n must be at least 32. For n = 2048: log2Size is
        // 11, the transform has 1024 points and the scale is 4/2048.
        int n2 = n / 2;
        int n4 = n / 4;
        float[] buffer = mdctWork;
        float[] v = mdctOut;
        int log2Size;
        for(log2Size = 0; n >> log2Size != 1; log2Size++);
        float[] weights = bandEnergy[log2Size];
        for(int i = 0; i < n2; i++)
            buffer[i] = data[i] * weights[i];

        inverseTransform(buffer, v, log2Size - 1);
        // v[0] is halved, then each v[i] subtracts the v[i-1] that has already been updated,
        // running from low to high. The order matters.
        v[0] *= 0.5F;
        for(int i = 1; i < n2; i++)
            v[i] = v[i] - v[i - 1];

        float scaleFactor = 4F / (float)n;
        for(int i = 0; i < n2; i++)
            v[i] *= scaleFactor;

        // Unfolds n/2 values into n outputs. For example, with n = 2048: output[0..512) =
        // v[512..1024), output[1536..2048) = -v[0..512), and output[512+i] = -v[1023-i].
        int n4_3 = 3 * n4;
        for(int i = 0; i < n4; i++)
        {
            output[i] = v[i + n4];
            output[i + n4_3] = -v[i];
        }

        for(int i = 0; i < n2; i++)
            output[i + n4] = -v[n2 - i - 1];

    }

    final void refillBits()
    {
        // remaining counts whole bytes before the end position. Four or more bytes are read
        // big-endian as one word.
        long remaining = bitOffset - bitIndex;
        bitBuffer <<= 32;
        int word = 0;
        if(remaining >= 4L)
        {
            word = (buffer[bitIndex++] << 24 | (buffer[bitIndex++] & 0xff) << 16 | (buffer[bitIndex++] & 0xff) << 8 | buffer[bitIndex++] & 0xff) & 0xffffffff;
        }
        else if(remaining > 0L)
        {
            // With 1 to 3 bytes left, the word is still shifted four times, so the real bytes sit
            // at the top and zeros fill the rest. For example, bytes AB and CD become 0xABCD0000.
            for(int l = 0; l < 4; l++)
            {
                word <<= 8;
                if(remaining != 0L)
                {
                    word |= buffer[bitIndex++] & 0xff;
                    remaining--;
                }
            }

        }
        else
        {
            // past the end of the input the buffer is padded with ones
            word = word |= 0xffffffff;
        }
        // The mask stops a negative int word from sign-extending over the older bits in the upper
        // half.
        bitBuffer |= word & 0xffffffffL;
        bitCount += 32;
    }

    private final void skipExtension()
    {
        // A 4-bit count, where 15 escapes to 15 + next byte - 1. For example, 15 followed by 10
        // skips 24 bytes, and the most is 269.
        int extLen = readBits(4);
        if(extLen == 15)
            extLen += readBits(8) - 1;
        for(int i = 0; i < extLen; i++)
            readBits(8);

    }

    private final void readCodebookTables(ChannelInfo info, BandLayout layout)
    {
        // Reads up to three bands (2-bit count) of adjustment data, each with a 3-bit count of
        // 4-bit levels and locations. The location width depends on the sequence: 5 bits for one
        // window in sequence 0, 4 then 2 bits in sequence 1, 2 bits for each of eight windows in
        // sequence 2, and 4 then 5 bits in sequence 3.
        info.gainMaxBand = readBits(2);
        if(layout.windowSequence == 0)
        {
            for(int band = 1; band <= info.gainMaxBand; band++)
            {
                for(int window = 0; window < 1; window++)
                {
                    info.adjustCounts[band][window] = readBits(3);
                    for(int k = 0; k < info.adjustCounts[band][window]; k++)
                    {
                        info.levelCodes[band][window][k] = readBits(4);
                        info.locationCodes[band][window][k] = readBits(5);
                    }

                }

            }

        } else
        if(layout.windowSequence == 1)
        {
            for(int band = 1; band <= info.gainMaxBand; band++)
            {
                for(int window = 0; window < 2; window++)
                {
                    info.adjustCounts[band][window] = readBits(3);
                    for(int k = 0; k < info.adjustCounts[band][window]; k++)
                    {
                        info.levelCodes[band][window][k] = readBits(4);
                        if(window == 0)
                            info.locationCodes[band][window][k] = readBits(4);
                        else
                            info.locationCodes[band][window][k] = readBits(2);
                    }

                }

            }

        } else
        if(layout.windowSequence == 2)
        {
            for(int band = 1; band <= info.gainMaxBand; band++)
            {
                for(int window = 0; window < 8; window++)
                {
                    info.adjustCounts[band][window] = readBits(3);
                    for(int k = 0; k < info.adjustCounts[band][window]; k++)
                    {
                        info.levelCodes[band][window][k] = readBits(4);
                        info.locationCodes[band][window][k] = readBits(2);
                    }

                }

            }

        } else
        if(layout.windowSequence == 3)
        {
            for(int band = 1; band <= info.gainMaxBand; band++)
            {
                for(int window = 0; window < 2; window++)
                {
                    info.adjustCounts[band][window] = readBits(3);
                    for(int k = 0; k < info.adjustCounts[band][window]; k++)
                    {
                        info.levelCodes[band][window][k] = readBits(4);
                        if(window == 0)
                            info.locationCodes[band][window][k] = readBits(4);
                        else
                            info.locationCodes[band][window][k] = readBits(5);
                    }

                }

            }

        }
    }

    private final void readChannelHeader(BandLayout layout)
    {
        // layoutReady stays 0 until initHuffmanTable runs, so a caller must call it after this
        // method, as decodeFrame and decodeStereoPair do.
        layout.layoutReady = 0;
        layout.reservedBit = readBits(1);
        layout.windowSequence = readBits(2);
        layout.windowShape = readBits(1);
        layout.hasPrediction = 0;
        // Eight short windows have a 4-bit maxBand and 7 grouping bits. Long windows have a 6-bit
        // maxBand and optional prediction data.
        if(layout.windowSequence == 2)
        {
            layout.maxBand = readBits(4);
            layout.grouping = readBits(7);
            layout.frameLength = 128;
        } else
        {
            layout.frameLength = 1024;
            layout.maxBand = readBits(6);
            layout.predictorPresent = readBits(1);
            if(layout.predictorPresent != 0)
            {
                layout.predictorReset = readBits(1);
                if(layout.predictorReset != 0)
                    layout.resetGroup = readBits(5);
                layout.predictionBandLimit = channelMapTable[channelMode];
                layout.blockType = blockTypeTable[channelMode];
                layout.hasPrediction = 1;
                // One prediction flag is read per band, but only up to the smaller of maxBand and
                // the limit for channelMode.
                int bandLimit = Math.min(layout.maxBand, layout.predictionBandLimit);
                for(int band = 0; band < bandLimit; band++)
                    layout.predictionUsed[band] = readBits(1);

            }
        }
    }

	final void decodeFrame(ChannelInfo info, int commonWindow, BandLayout sharedLayout)
	{
		// Fields are read in bitstream order: gain, layout, codebook runs, scale factors, pulse
		// data, filter data, adjustment data, spectrum. Reordering any of these calls misreads
		// every field that follows.
		info.globalGain = readBits(8);
		// the filter of the previous frame is done; this frame's is still to apply
		info.processed = 0;
		flagCount++;
		if(commonWindow == 0)
		{
			readChannelHeader(info.layout);
			initHuffmanTable(info.layout);
		}
		else
		{
			// A channel of a common-window pair takes the header that decodeStereoPair read once.
			// sharedLayout may be null only when commonWindow is 0.
			BandLayout.copyFrom(info.layout, sharedLayout);
		}
		readCodeLengths(info, info.layout);
		computeOffsets(info, info.layout, info.globalGain);
		info.hasSegments = readBit();
		if(info.hasSegments != 0)
		{
			readSegmentParams(info);
		}
		info.pending = readBit();
		if(info.pending != 0)
		{
			// Despite its name, readScaleFactors reads the filter data that readChannelResidue
			// later applies. pending records whether that data is present.
			readScaleFactors(info, info.layout);
		}
		info.hasCodebooks = readBit();
		if(info.hasCodebooks != 0)
		{
			readCodebookTables(info, info.layout);
		}
		decodeSpectrum(info, info.layout, info.hasSegments);
	}

	private final void readSegmentParams(ChannelInfo info)
	{
		// The segment count is stored minus one, so 0..3 means 1 to 4 segments, which fits the
		// 4-entry arrays. The segments start from the band given by the 6-bit index.
		info.segmentCount = readBits(2);
		info.offsetIndex = readBits(6);
		for(int seg = 0; seg < info.segmentCount + 1; seg++)
		{
			info.offsetDelta[seg] = readBits(5);
			info.offsetScale[seg] = readBits(4);
		}
	}

	private final void computeOffsets(ChannelInfo info, BandLayout layout, int startLevel)
	{
		// Three chains are decoded as Huffman value minus 60. Ordinary bands start at startLevel
		// (the global gain). Sign-codebook bands start at 0. The first noise band reads a raw
		// 9-bit value and later noise bands read deltas, which are summed by the dequantizers. For
		// example, global gain 100 with values 62 and 57 gives 102 and then 99.
		int firstSpecial = 1;
		int runningLevel = startLevel;
		int runningDelta = 0;
		for(int group = 0; group < layout.groupCount; group++)
		{
			// Bands from maxBand to bandCount have codebook 0 after readCodeLengths, so they get
			// scale factor 0.
			for(int band = 0; band < Math.max(layout.maxBand, layout.bandCount); band++)
			{
				if(info.codebooks[group][band] != 0)
				{
					if(codeToSign(info.codebooks[group][band]) != 0)
					{
						info.deltaA[group][band] = decodeHuffman(0) - 60;
						info.levelA[group][band] = info.deltaA[group][band] + runningDelta;
						runningDelta = info.levelA[group][band];
					}
					else if(info.codebooks[group][band] == 13)
					{
						info.scaleFactors[group][band] = -1000;
						if(firstSpecial != 0)
						{
							firstSpecial = 0;
							info.noiseEnergyDeltas[group][band] = readBits(9);
						}
						else
						{
							info.noiseEnergyDeltas[group][band] = decodeHuffman(0) - 60;
						}
					}
					else
					{
						info.deltaB[group][band] = decodeHuffman(0) - 60;
						info.scaleFactors[group][band] = info.deltaB[group][band] + runningLevel;
						runningLevel = info.scaleFactors[group][band];
					}
				}
				else
				{
					info.scaleFactors[group][band] = 0;
					info.deltaB[group][band] = 0;
				}
			}
		}
		for(int group = 0; group < layout.groupCount; group++)
		{
			// maxLevel is the largest scale factor below maxBand in each group.
			info.maxLevel[group] = info.scaleFactors[group][0];
			for(int band = 1; band < layout.maxBand; band++)
			{
				if(info.scaleFactors[group][band] > info.maxLevel[group])
				{
					info.maxLevel[group] = info.scaleFactors[group][band];
				}
			}
			// round up to a multiple of 4
			if((info.maxLevel[group] & 3) != 0)
			{
				// The mask keeps bits 2..15, so 101 becomes 104 while 104 stays 104.
				info.maxLevel[group] = (info.maxLevel[group] & 0xfffc) + 4;
			}
		}
	}

	private final void readCodeLengths(ChannelInfo info, BandLayout layout)
	{
		int limit;
		// Run lengths use 3 bits for short windows and 5 for long ones. The all-ones value (7 or
		// 31) means add it and read again. For example, a long run coded 31 then 4 spans 35 bands.
		if(layout.windowSequence == 2)
		{
			limit = 7;
		}
		else
		{
			limit = 31;
		}
		for(int group = 0; group < layout.groupCount; group++)
		{
			int band = 0;
			int run = 0;
			while(band < layout.maxBand)
			{
				int code = readBits(4);
				info.groupCode[group][run] = code;
				int repeat = 0;
				int len;
				if(layout.windowSequence == 2)
				{
					len = readBits(3);
				}
				else
				{
					len = readBits(5);
				}
				while(len == limit)
				{
					repeat += limit;
					if(layout.windowSequence == 2)
					{
						len = readBits(3);
					}
					else
					{
						len = readBits(5);
					}
				}
				int runLength = repeat + len;
				// Each run records its band range and fills codebooks for each band in it. A run
				// can reach past maxBand, and the loop ends once band is not below maxBand.
				info.bandStart[group][run] = band;
				info.bandEnd[group][run] = band + runLength;
				for(int b = band; b < band + runLength; b++)
				{
					info.codebooks[group][b] = info.groupCode[group][run];
				}
				band += runLength;
				run++;
			}
			// A closing run with codebook 0 covers maxBand..bandCount and is counted in runCount,
			// so decodeSpectrum also writes zeros for those bands.
			info.bandStart[group][run] = layout.maxBand;
			info.bandEnd[group][run] = layout.bandCount;
			info.groupCode[group][run] = 0;
			for(int pos = layout.maxBand; pos < layout.bandCount; pos++)
			{
				info.codebooks[group][pos] = 0;
			}
			info.runCount[group] = run + 1;
		}
	}

	private final void decodeSpectrum(ChannelInfo info, BandLayout layout, int hasSegments)
	{
		// Walks the runs in stream order and writes quantized values into coeffs, using the
		// grouped offsets in which a band's windows sit together.
		blockCount++;
		int coeffIndex = 0;
		for(int group = 0; group < layout.groupCount; group++)
		{
			for(int run = 0; run < info.runCount[group]; run++)
			{
				int code = info.groupCode[group][run];
				// Codebook 0, codebook 13 (noise) and codebooks above 11 (the sign codebooks)
				// carry no spectral values, so their range is filled with zeros.
				if(code == 0 || code == 13 || code > 11)
				{
					for(int pos = layout.groupBandOffsets[group][info.bandStart[group][run]]; pos < layout.groupBandOffsets[group][info.bandEnd[group][run]]; pos++)
					{
						info.coeffs[coeffIndex++] = 0;
					}
				}
				else
				{
					int pos = layout.groupBandOffsets[group][info.bandStart[group][run]];
					while(pos < layout.groupBandOffsets[group][info.bandEnd[group][run]])
					{
						if(code < 5)
						{
							int index = decodeHuffman(code);
							int v0 = indexA[code - 1][index];
							int v1 = indexB[code - 1][index];
							int v2 = indexC[code - 1][index];
							int v3 = indexD[code - 1][index];
							// For unsigned codebooks, one sign bit follows the codeword for each
							// nonzero value, in value order.
							if(bandOffsetTable[code] != 0)
							{
								if(v0 != 0 && readBits(1) != 0)
								{
									v0 = -v0;
								}
								if(v1 != 0 && readBits(1) != 0)
								{
									v1 = -v1;
								}
								if(v2 != 0 && readBits(1) != 0)
								{
									v2 = -v2;
								}
								if(v3 != 0 && readBits(1) != 0)
								{
									v3 = -v3;
								}
							}
							info.coeffs[coeffIndex] = v0;
							info.coeffs[coeffIndex + 1] = v1;
							info.coeffs[coeffIndex + 2] = v2;
							info.coeffs[coeffIndex + 3] = v3;
							pos += 4;
							coeffIndex += 4;
						}
						else
						{
							int index = decodeHuffman(code);
							int v0 = indexTableE[code - 5][index];
							int v1 = indexTableF[code - 5][index];
							int sign0 = 1;
							int sign1 = 1;
							if(bandOffsetTable[code] != 0)
							{
								if(v0 != 0 && readBits(1) != 0)
								{
									sign0 = -1;
								}
								if(v1 != 0 && readBits(1) != 0)
								{
									sign1 = -1;
								}
							}
							// In codebook 11, 16 means that an escaped magnitude of at least 16
							// follows the sign bits. The sign read earlier is applied to that
							// magnitude.
							if(code == 11)
							{
								if(v0 == 16)
								{
									v0 = readEscapedLength();
								}
								if(v1 == 16)
								{
									v1 = readEscapedLength();
								}
							}
							info.coeffs[coeffIndex] = sign0 == -1 ? -v0 : v0;
							info.coeffs[coeffIndex + 1] = sign1 == -1 ? -v1 : v1;
							pos += 2;
							coeffIndex += 2;
						}
					}
				}
			}
		}
		if(hasSegments != 0)
		{
			// Pulse positions start at the long-window offset of band offsetIndex and advance by
			// each delta. Each pulse moves the value away from zero, and a zero value counts as
			// not positive. For example, with offset 40 and deltas 3 and 2, positions 43 and 45
			// change, and 2 with amplitude 1 becomes 3.
			int index = layout.bandOffsets[info.offsetIndex];
			for(int seg = 0; seg < info.segmentCount + 1; seg++)
			{
				index += info.offsetDelta[seg];
				if(info.coeffs[index] > 0)
				{
					info.coeffs[index] += info.offsetScale[seg];
				}
				else
				{
					info.coeffs[index] -= info.offsetScale[seg];
				}
			}
		}
		// Undoes the grouping: within a group, for each band, width values go to each window in
		// turn. For example, with two windows and band width 4, coeffs 0-3 go to window 0 and
		// coeffs 4-7 to window 1. Each value is then dequantized by signedTableValue.
		int coeffPos = 0;
		int windowStart = 0;
		for(int group = 0; group < layout.groupCount; group++)
		{
			int bandPos = 0;
			for(int band = 0; band < layout.bandCount; band++)
			{
				int width = layout.bandOffsets[band + 1] - layout.bandOffsets[band];
				for(int win = 0; win < layout.groupLengths[group]; win++)
				{
					for(int k = 0; k < width; k++)
					{
						info.spectrum[win + windowStart][k + bandPos] = signedTableValue(info.coeffs[coeffPos]);
						coeffPos++;
					}
				}
				bandPos += width;
			}
			windowStart += layout.groupLengths[group];
		}
	}

	private final void readScaleFactors(ChannelInfo info, BandLayout layout)
	{
		info.nextIndex = 0;
		// The maximum filter order is 20 for long windows with blockType 0, 12 for blockType 1 or
		// 2, and 7 for short windows. Any other blockType with long windows keeps the previous
		// limit.
		if(layout.windowSequence != 2)
		{
			switch (blockType)
			{
				case 0:
					info.limit = 20;
					break;
				case 1:
				case 2:
					info.limit = 12;
					break;
				default:
			}
		}
		else
		{
			info.limit = 7;
		}
		// The row of bandTables depends on blockType (0 or 1 versus others) and on long or short
		// windows. The column is channelMode, and the result is the highest band a filter may
		// reach.
		if(blockType == 0 || blockType == 1)
		{
			if(layout.windowSequence != 2)
			{
				info.scaleTable = bandTables[0][channelMode];
			}
			else
			{
				info.scaleTable = bandTables[1][channelMode];
			}
		}
		else if(layout.windowSequence != 2)
		{
			info.scaleTable = bandTables[2][channelMode];
		}
		else
		{
			info.scaleTable = bandTables[3][channelMode];
		}
		// For each window the fields are: filter count (2 bits long, 1 bit short), a resolution
		// flag when there is any filter, and for each filter a length, an order, a direction, a
		// compression flag and order coefficients of 3 + resolution - compression bits.
		for(int window = 0; window < layout.windowCount; window++)
		{
			if(layout.windowSequence == 2)
			{
				info.entries[window] = readBits(1);
			}
			else
			{
				info.entries[window] = readBits(2);
			}
			if(info.entries[window] != 0)
			{
				info.windowFlag[window] = readBits(1);
			}
			for(int entry = 0; entry < info.entries[window]; entry++)
			{
				if(layout.windowSequence == 2)
				{
					info.filterLengths[window][entry] = readBits(4);
					info.codeCount[window][entry] = readBits(3);
				}
				else
				{
					info.filterLengths[window][entry] = readBits(6);
					info.codeCount[window][entry] = readBits(5);
				}
				if(info.codeCount[window][entry] != 0)
				{
					info.filterDirections[window][entry] = readBits(1);
					info.extraB[window][entry] = readBits(1);
					for(int k = 0; k < info.codeCount[window][entry]; k++)
					{
						info.filterCoefficients[window][entry][k] = readBits(3 + info.windowFlag[window] - info.extraB[window][entry]);
					}
				}
			}
		}
	}

	private final void fillNoiseVector(float[] values, int from, int to, long[] state)
	{
		// Fills values[from..to) from the generator and scales it so that the squares sum to 1. An
		// empty range writes nothing.
		float sum = 0.0F;
		if(from != to)
		{
			float spread = (float)(1.0D / (Math.sqrt(to - from) * 1.239850262E9D));
		}
		for(int k = from; k < to; k++)
		{
			values[k] = nextRandom(state);
			sum += values[k] * values[k];
		}
		float scale = (float)(1.0D / Math.sqrt(sum));
		for(int k = from; k < to; k++)
		{
			values[k] *= scale;
		}
	}

	private final void fillNoiseMatrix(float[][] values, int row, int from, int to, long[] state)
	{
		// The same normalization as fillNoiseVector, applied to one row of a matrix.
		float sum = 0.0F;
		if(from != to)
		{
			float spread = (float)(1.0D / (Math.sqrt(to - from) * 1.239850262E9D));
		}
		for(int k = from; k < to; k++)
		{
			values[row][k] = nextRandom(state);
			sum += values[row][k] * values[row][k];
		}
		float scale = (float)(1.0D / Math.sqrt(sum));
		for(int k = from; k < to; k++)
		{
			values[row][k] *= scale;
		}
	}

	private static final int[] selectTable(int tableIndex, boolean first)
	{
		// first selects the long-window table and otherwise the short one. Modes 0 and 1, 3 and 4,
		// 6 and 7, and 8 to 10 share tables, and mode 5 has its own long table but the same short
		// table as modes 3 and 4. A mode outside 0..11 gives null.
		int[] table = null;
		switch (tableIndex)
		{
			default:
				table = null;
				break;
			case 0:
			case 1:
			{
				if(first)
				{
					table = codeTableA;
				}
				else
				{
					table = codeTableB;
				}
				break;
			}
			case 2:
			{
				if(first)
				{
					table = codeTableC;
				}
				else
				{
					table = codeTableD;
				}
			}
			break;
			case 3:
			case 4:
			{
				if(first)
				{
					table = codeTableE;
				}
				else
				{
					table = codeTableF;
				}
			}
			break;
			case 5:
			{
				if(first)
				{
					table = codeTableG;
				}
				else
				{
					table = codeTableF;
				}
			}
			break;
			case 6:
			case 7:
			{
				if(first)
				{
					table = codeTableH;
				}
				else
				{
					table = codeTableI;
				}
			}
			break;
			case 8:
			case 9:
			case 10:
			{
				if(first)
				{
					table = codeTableJ;
				}
				else
				{
					table = codeTableK;
				}
			}
			break;
			case 11:
			{
				if(first)
				{
					table = codeTableL;
				}
				else
				{
					table = codeTableM;
				}
			}
			break;
		}
		return table;
	}

	public void init(int blockType, int channels, int extra, int channelMode)
	{
		// One channel sets channelCount to 0 and modeB to 1, while two or more set 1 and 5. A
		// channel count below 1 leaves both as they were.
		this.blockType = blockType;
		this.channelMode = channelMode;
		if(channels == 1)
		{
			channelCount = 0;
			modeB = 1;
		}
		else if(channels >= 2)
		{
			channelCount = 1;
			modeB = 5;
		}
	}

	private final void setInput(byte[] input, int bitIndex, int bitOffset)
	{
		// The parameters are byte positions: the first byte and the exclusive end. Clearing
		// bitCount and bitBuffer makes the first read start fresh at bitIndex.
		this.buffer = input;
		this.bitIndex = bitIndex;
		this.bitOffset = bitOffset;
		bitCount = 0;
		bitBuffer = 0L;
	}

	private static final int[][] decodeTablePairs(String text)
	{
		// Each two-char record k becomes {k, first char, second char}.
		int pos = 0;
		int[][] table = new int[text.length() / 2][3];
		for(int k = 0; k < table.length; k++)
		{
			table[k][0] = k;
			table[k][1] = text.charAt(pos++);
			table[k][2] = text.charAt(pos++);
		}
		return table;
	}

	private static final int[][] decodeTableTriples(String text)
	{
		// Each three-char record k becomes {k, first char, (second char << 16) + third char}. For
		// example, chars 1 and 2 in the last two places pack to 65538.
		int pos = 0;
		int[][] table = new int[text.length() / 3][3];
		for(int k = 0; k < table.length; k++)
		{
			table[k][0] = k;
			table[k][1] = text.charAt(pos++);
			table[k][2] = (text.charAt(pos++) << 16) + text.charAt(pos++);
		}
		return table;
	}

	private static final int[] readIntArray(String text, int[] cursor)
	{
		// The char at the cursor gives the length, and that many following chars are the values.
		// For example, a record of length 3 moves the cursor forward by 4.
		int index = cursor[0];
		int[] values = new int[text.charAt(index++)];
		for(int k = 0; k < values.length; k++)
		{
			values[k] = text.charAt(index++);
		}
		cursor[0] = index;
		return values;
	}

	static final int readIntsFromString(int[] target, String text, int pos)
	{
		// Copies target.length chars and returns the position after the last one.
		for(int k = 0; k < target.length; k++)
		{
			target[k] = text.charAt(pos++);
		}
		return pos;
	}

	private static final void initPowerTable()
	{
		// For example, row 3 (ratio 2) at column 104 holds 2^4 = 16, and every row holds 1.0 at
		// column 100.
		for(int row = 0; row < 4; row++)
		{
			for(int col = 0; col < 256; col++)
			{
				gainTable[row][col] = (float)Math.pow(bandFactors[row], (float)(col - 100));
			}
		}
	}

    // Fills the twelve band tables, then builds the lookup for each of them.
    private static final void initConstants() {
        // Codebook 0 is the only one built from three-char records. Codebooks 1..11 use two-char
        // records, and each tree gets its own argValues entry.
        huffmanTables[0] = AacDecoder.buildHuffmanTree(decodeTableTriples(""),
                                      argValues[0]);
        huffmanTables[1] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                      argValues[1]);
        huffmanTables[2] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                      argValues[2]);
        huffmanTables[3] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                      argValues[3]);
        huffmanTables[4] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                      argValues[4]);
        huffmanTables[5] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                      argValues[5]);
        huffmanTables[6] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                      argValues[6]);
        huffmanTables[7] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                      argValues[7]);
        huffmanTables[8] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                      argValues[8]);
        huffmanTables[9] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                      argValues[9]);
        huffmanTables[10] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                       argValues[10]);
        huffmanTables[11] = AacDecoder.buildHuffmanTree(decodeTablePairs(""),
                                       argValues[11]);

        for (int i = 0; i < 12; i ++)
            AacDecoder.buildLookup(i);
    }

	private final void decodeStereoPair() {
		// Per-call noise energies, indexed like the scale factors. They are filled in the windows
		// loop below.
		int[][] noiseEnergyA = new int[8][53];
		int[][] noiseEnergyB = new int[8][53];

		blockCounter++;

		// The tag picks the next free pair slot. A third pair in one block throws.
		int tag = readBits(4);
		channelMapB[tag] = pairCount++;
		if (pairCount > 2) throw new ArrayIndexOutOfBoundsException();

		ChannelPairBlock pairblock = blockDecoders[channelMapB[tag]];
		// a is the right channel and b the left. b is decoded first, matching the order in the
		// bitstream.
		ChannelInfo a = pairblock.right;
		ChannelInfo b = pairblock.left;
		BandLayout layout = pairblock.layout;


		pairblock.tag = tag;
		pairblock.commonWindow = readBit();
		pairblock.stereoMode = 0;

		// With a common window, one header and one layout serve both channels, followed by a 2-bit
		// stereo mode. Mode 1 reads one flag per band below maxBand for each group.
		if (pairblock.commonWindow != 0) {
			readChannelHeader(layout);
			initHuffmanTable(layout);

			pairblock.stereoMode = readBits(2);

			if (pairblock.stereoMode == 1) {
				for (int i = 0; i < layout.groupCount; i++) {
					for (int j = 0; j < layout.maxBand; j++) {
						pairblock.stereoFlags[i][j] = readBit();
					}
				}
			}
		}

		decodeFrame(b, pairblock.commonWindow, layout);
		decodeFrame(a, pairblock.commonWindow, layout);

		// Noise energy chains for left (scaleA) and right (scaleB). Both start at globalGain -
		// 346, as in applyScaleFactors.
		int scaleA = b.globalGain - 90 - 256;
		int scaleB = a.globalGain - 90 - 256;

		if (pairblock.commonWindow != 0) {
			int windowStart = 0;
			for (int i = 0; i < layout.groupCount; i++) {
				for (int j = 0; j < layout.bandCount; j++) {
					for (int k = windowStart; k < windowStart + layout.groupLengths[i]; k++) {
						int sign = codeToSign(a.codebooks[i][j]);
						// Mid/side is taken only when stereo mode is nonzero, the band has no
						// intensity codebook, the second channel is not noise unless the first is
						// too, and either the band flag is set or mode 2 applies to every band.
						if ((pairblock.stereoMode < 1) || (sign != 0) || ((pairblock.stereoFlags[i][j] == 0) && (pairblock.stereoMode != 2)) || (a.codebooks[i][j] == 13 && b.codebooks[i][j] != 13)) {
							if (sign != 0) {
								// In mode 1 a set band flag flips the sign of the copied band.
								if (pairblock.stereoMode == 1) sign *= 1 - (2 * pairblock.stereoFlags[i][j]);

								// The right band's factor is the left's factor minus levelA,
								// clamped to 0..255. The right value is computed from the left
								// value before the left's own factor is applied, or the left's
								// factor would be counted twice.
								a.scaleFactors[i][j] = b.scaleFactors[i][j] - a.levelA[i][j];
								if (a.scaleFactors[i][j] < 0) a.scaleFactors[i][j] = 0;
								if (a.scaleFactors[i][j] > 255) a.scaleFactors[i][j] = 255;

								if (b.scaleFactors[i][j] < 0) b.scaleFactors[i][j] = 0;
								if (b.scaleFactors[i][j] > 255) b.scaleFactors[i][j] = 255;

								// Codebook 13 marks a band filled with scaled noise
								if (b.codebooks[i][j] == 13) {
									if (k == windowStart) scaleA += b.noiseEnergyDeltas[i][j];
									noiseEnergyA[i][j] = scaleA;

									int bw = layout.bandOffsets[j + 1] - layout.bandOffsets[j];
									fillNoiseVector(b.spectrum[k], b.layout.bandOffsets[j], b.layout.bandOffsets[j + 1], stateLongA);

									float bScale = (float) Math.pow(2, (0.25 * (float) noiseEnergyA[i][j]));

									for (int n = layout.bandOffsets[j]; n < layout.bandOffsets[j + 1]; n++) {
										a.spectrum[k][n] = sign * dequantTable[a.scaleFactors[i][j]] * b.spectrum[k][n];
										b.spectrum[k][n] *= bScale;
									}
								} else {
									for (int n = layout.bandOffsets[j]; n < layout.bandOffsets[j + 1]; n++) {
										a.spectrum[k][n] = sign * dequantTable[a.scaleFactors[i][j]] * b.spectrum[k][n];
										b.spectrum[k][n] *= dequantTable[b.scaleFactors[i][j]];
									}
								}
							} else {
								if (b.codebooks[i][j] == 13) {
									if (k == windowStart) scaleA += b.noiseEnergyDeltas[i][j];
									noiseEnergyA[i][j] = scaleA;

									int bw = layout.bandOffsets[j + 1] - layout.bandOffsets[j];
									fillNoiseVector(b.spectrum[k], b.layout.bandOffsets[j], b.layout.bandOffsets[j + 1], stateLongA);

									float bScale = (float) Math.pow(2, (0.25 * (float) noiseEnergyA[i][j]));

									for (int n = layout.bandOffsets[j]; n < layout.bandOffsets[j + 1]; n++) {
										b.spectrum[k][n] *= bScale;
									}
								} else {
									for (int n = layout.bandOffsets[j]; n < layout.bandOffsets[j + 1]; n++) {
										b.spectrum[k][n] *= dequantTable[b.scaleFactors[i][j]];
									}
								}

								if (a.codebooks[i][j] == 13) {
									if (k == windowStart) scaleB += a.noiseEnergyDeltas[i][j];
									noiseEnergyB[i][j] = scaleB;

									int bw = layout.bandOffsets[j + 1] - layout.bandOffsets[j];
									fillNoiseVector(a.spectrum[k], layout.bandOffsets[j], layout.bandOffsets[j + 1], stateLongB);

									float bScale = (float) Math.pow(2, (0.25 * (float) noiseEnergyB[i][j]));

									for (int n = layout.bandOffsets[j]; n < layout.bandOffsets[j + 1]; n++) {
										a.spectrum[k][n] *= bScale;
									}
								} else {
									for (int n = layout.bandOffsets[j]; n < layout.bandOffsets[j + 1]; n++) {
										a.spectrum[k][n] *= dequantTable[a.scaleFactors[i][j]];
									}
								}
							}
						} else {
							if (b.codebooks[i][j] == 13) {
								if (k == windowStart) scaleA += b.noiseEnergyDeltas[i][j];
								noiseEnergyA[i][j] = scaleA;
								if (k == windowStart) scaleB += a.noiseEnergyDeltas[i][j];
								noiseEnergyB[i][j] = scaleB;

								int bw = layout.bandOffsets[j + 1] - layout.bandOffsets[j];
								fillNoiseVector(b.spectrum[k], b.layout.bandOffsets[j], b.layout.bandOffsets[j + 1], stateLongA);

								float bScale = (float) Math.pow(2, (0.25 * (float) noiseEnergyA[i][j]));
								float aScale = (float) Math.pow(2, (0.25 * (float) noiseEnergyB[i][j]));

								// Both channels share the same noise, each with its own energy
								for (int n = layout.bandOffsets[j]; n < layout.bandOffsets[j + 1]; n++) {
									// Both channels share one noise vector, and each scales it by
									// its own energy.
									a.spectrum[k][n] = aScale * b.spectrum[k][n];
									b.spectrum[k][n] *= bScale;
								}
							} else {
								// Scale, then convert mid/side to left/right
								for (int n = layout.bandOffsets[j]; n < layout.bandOffsets[j + 1]; n++) {
									b.spectrum[k][n] *= dequantTable[b.scaleFactors[i][j]];
									a.spectrum[k][n] *= dequantTable[a.scaleFactors[i][j]];

									// After scaling, left = mid + side and right = mid - side.
									float tmp = b.spectrum[k][n] - a.spectrum[k][n];
									b.spectrum[k][n] = b.spectrum[k][n] + a.spectrum[k][n];
									a.spectrum[k][n] = tmp;
								}
							}
						}
					}
				}
				windowStart += layout.groupLengths[i];
			}
		} else {
			// With separate windows, each channel is dequantized on its own layout, so group and
			// band counts may differ between the two.
			int windowStart = 0;

			for (int i = 0; i < b.layout.groupCount; i++) {
				for (int j = 0; j < b.layout.bandCount; j++) {
					for (int k = windowStart; k < (windowStart + b.layout.groupLengths[i]); k++) {
						if (b.codebooks[i][j] == 13) {
							if (k == windowStart) scaleA += b.noiseEnergyDeltas[i][j];
							noiseEnergyA[i][j] = scaleA;

							int bw = b.layout.bandOffsets[j + 1] - b.layout.bandOffsets[j];
							fillNoiseVector(b.spectrum[k], b.layout.bandOffsets[j], b.layout.bandOffsets[j + 1], stateLongA);

							float bScale = (float) Math.pow(2, (0.25 * (float) noiseEnergyA[i][j]));

							for (int n = b.layout.bandOffsets[j]; n < b.layout.bandOffsets[j + 1]; n++) {
								b.spectrum[k][n] *= bScale;
							}
						} else {
							for (int n = b.layout.bandOffsets[j]; n < b.layout.bandOffsets[j + 1]; n++) {
								b.spectrum[k][n] *= dequantTable[b.scaleFactors[i][j]];
							}
						}
					}
				}
				windowStart += b.layout.groupLengths[i];
			}

			windowStart = 0;

			for (int i = 0; i < a.layout.groupCount; i++) {
				for (int j = 0; j < a.layout.bandCount; j++) {
					for (int k = windowStart; k < (windowStart + a.layout.groupLengths[i]); k++) {
						if (a.codebooks[i][j] == 13) {
							if (k == windowStart) scaleB += a.noiseEnergyDeltas[i][j];
							noiseEnergyB[i][j] = scaleB;

							int bw = a.layout.bandOffsets[j + 1] - a.layout.bandOffsets[j];
							fillNoiseVector(a.spectrum[k], a.layout.bandOffsets[j], a.layout.bandOffsets[j + 1], stateLongB);

							float bScale = (float) Math.pow(2, (0.25 * (float) noiseEnergyB[i][j]));

							for (int n = a.layout.bandOffsets[j]; n < a.layout.bandOffsets[j + 1]; n++) {
								a.spectrum[k][n] *= bScale;
							}

						} else {
							for (int n = a.layout.bandOffsets[j]; n < a.layout.bandOffsets[j + 1]; n++) {
								a.spectrum[k][n] *= dequantTable[a.scaleFactors[i][j]];
							}
						}
					}
				}
				windowStart += a.layout.groupLengths[i];
			}

		}
	}

	/**
	 * Reads and discards a data element: tag, alignment flag, byte count and payload.
	 */
	private final void readPacketData() {
		byte[] data = new byte[4000];

		// The element tag is read and discarded.
		readBits(4);
		int alignFlag = readBit();

		int count = readBits(8);
		// A count of 255 escapes to 255 + the next byte, so at most 510 bytes are read and the
		// 4000-byte buffer holds them.
		if (count == 255) {
			count += readBits(8);
		}

		// With the alignment flag set, the payload starts on a byte boundary.
		if (alignFlag != 0) {
			advance();
		}

		for (int i = 0; i < count; i++) {
			data[i] = (byte) readBits(8);
		}
	}

	private final void decodeSingleChannel() {
		// At most one single-channel element per block, and a second one throws. It uses its own
		// header, then applyScaleFactors.
		int tag = readBits(4);

		channelMapC[tag] = bitsRemaining++;
		if (bitsRemaining > 1) throw new ArrayIndexOutOfBoundsException();

		CoupledBlock coupledblock = coupledBlocks[channelMapC[tag]];
		coupledblock.tag = tag;

		decodeFrame(coupledblock.channel, 0, null);
		applyScaleFactors(coupledblock.channel);
	}

	private final void decodeMonoChannel() {
		// At most two mono elements per block, and a third throws. Each is decoded with its own
		// header and then dequantized in place.
		int tag = readBits(4);

		channelMapA[tag] = monoCount++;
		if (monoCount > 2) throw new ArrayIndexOutOfBoundsException();

		GranuleDecoder decoder = channelDecoders[channelMapA[tag]];
		decoder.tag = tag;

		decodeFrame(decoder.channel, 0, null);
		applyScaleFactors(decoder.channel);
	}

	private final void consumeBits(int count) {
		// A negative count means the bits just taken reached into the next word, so a refill adds
		// 32 bits and brings the count back to the bits still unread.
		bitCount -= count;
		if (bitCount < 0) {
			refillBits();
		}
	}

	public static void initTables() {
		// The flag is set before any table is built, so later calls return at once.
		if (initialized) return;
		initialized = true;
		// The offset tables are read before initConstants and the layout code use them.
		readOffsetTables();
		initConstants();
		AacDecoder.initTupleTables();
		AacDecoder.initPowTable();
		AacDecoder.initScaleTable();
		initPowerTable();
		AacDecoder.initWindows();
		AacDecoder.initSineTable();
	}

	/**
	 * Apply an all-pole filter in place to one row of audio data.
	 *
	 *   direction > 0: forward pass
	 *   direction < 0: backward pass
	 *
	 * For each sample n and each k = 1..order with n-k >= 0:
	 *   data[channel][offset + n] -= coefs[k] * data[channel][offset + n - k]
	 * (mirrored for the backward pass).
	 */
	private final void applyFilter(final float [][] data, final int channel, final int offset,
			final int length, final int direction, final float [] coefs, final int order) {
		// Runs in place, so each sample is filtered using earlier samples that have already been
		// filtered. The n - k >= 0 test keeps reads inside the segment. For example, order 1 with
		// coefs[1] = 0.5 turns [1, 1] into [1, 0.5].
		if (direction > 0) {
			for (int n = 0; n < length; n++) {
				for (int k = 1; k <= order; k++) {
					if (n - k >= 0) {
						data[channel][offset + n] -= coefs[k] * data[channel][offset + n - k];
					}
				}
			}
		}
		// The backward pass walks from the last sample down and reads the samples after the
		// current one.
		if (direction < 0) {
			for (int n = 0; n < length; n++) {
				for (int k = 1; k <= order; k++) {
					if (n - k >= 0) {
						data[channel][offset + length - 1 - n] -= coefs[k] * data[channel][offset + length - 1 - n + k];
					}
				}
			}
		}
	}

	/**
	 * Compute filter coefficients from quantized indices.
	 *
	 * Algorithm:
	 * 1. Pick sign masks from the difference of resolution and compression
	 * 2. Sign-extend the indices using those masks
	 * 3. Build the coefficients by iterative step-up recursion
	 */
	private final void computeLpc(final int order, final int resolution, final int compression,
			final int[] indices, final float[] out) {
		final int MAX = 33;
		// out must hold order + 1 entries. readChannelResidue passes 21, enough for the largest
		// limit of 20.
		int[] adjusted = new int[MAX];
		float[] workBuf = new float[MAX + 1];

		// Sign bit and sign extension for the index width
		final int blockDiff = (resolution - compression);
		final int escMask = ratesUp[blockDiff - 2];
		final int escOffset = ratesDown[blockDiff - 2];

		// Sign-extend indices
		for (int i = 0; i < order; i++) {
			if ((indices[i] & escMask) != 0) adjusted[i] = indices[i] | escOffset;
			else adjusted[i] = indices[i];
		}

		// Initialize: out[0]=1, rest=0
		out[0] = 1.0f;
		for (int i = 1; i <= order; i++) {
			out[i] = 0.0f;
		}

		// Coefficient lookup table, indexed by resolution-3
		final float[] lpcTbl = sineTables[resolution - 3];

		for (int i = 1; i <= order; i++) {
			workBuf[0] = 1.0f;
			workBuf[i + 1] = 0.0f;

			// Step-up recursion: out[j] += k·out[i-j] for j < i, then out[i] = k. workBuf keeps
			// the old values that are still needed. For example, k1 = 0.5 and k2 = 0.2 give [1,
			// 0.5] and then [1, 0.6, 0.2].
			final float lpcVal = lpcTbl[adjusted[i - 1] + 8];

			for (int j = 1; j < i; j++) {
				workBuf[j] = out[j] + lpcVal * out[i - j];
			}
			for (int j = 0; j < i; j++) {
				out[j] = workBuf[j];
			}
			out[i] = lpcVal;
		}
	}

	private final void readChannelResidue(final ChannelInfo info, final BandLayout layout) {
		float[] coefs = new float[21];
		do {
			// In each window, filters cover bands from the top down: the first ends at bandCount
			// and each next one ends where the previous began. For example, with 49 bands and
			// lengths 20 then 10, the filters cover bands 29..49 and then 19..29.
			for (int window = 0; window < layout.windowCount; window++) {
				int bottom = layout.bandCount;

				for (int entry = 0; entry < info.entries[window]; entry++) {
					int top = bottom;
					bottom = Math.max(top - info.filterLengths[window][entry], 0);
					final int order = Math.min(info.codeCount[window][entry], info.limit);

					if (order != 0) {
						// The resolution is the window's flag + 3, so it is 3 or 4, matching the
						// rows of sineTables.
						computeLpc(order, info.windowFlag[window] + 3, info.extraB[window][entry],
								info.filterCoefficients[window][entry], coefs);

						// The band bounds are clamped to scaleTable and maxBand, then turned into
						// coefficient offsets. An empty range skips the filter.
						final int start = layout.bandOffsets[Math.min(Math.min(bottom, info.scaleTable), layout.maxBand)];
						final int count;

						if ((count = layout.bandOffsets[Math.min(Math.min(top, info.scaleTable), layout.maxBand)] - start) > 0) {
							// Filter runs backward when the direction flag is set
							final int direction = (info.filterDirections[window][entry] != 0) ? -1 : 1;
							applyFilter(info.spectrum, window, start, count, direction, coefs, order);
						}
					}
				}
			}

		} while (outputLimit != 0);

		// Marks the filter as applied, so decodeBlock does not run it a second time before
		// synthesis.
		info.processed = 1;
	}

    // Written in AacDecoder, the decoder that completes this class.
    abstract int peekBits(int n);

    /**
     * readBits and decodeHuffman lower bitCount themselves, so peekBits must return the next bits
     * without consuming them.
     */
    abstract void overlapAdd(float[] samples, ChannelState output);

    /**
     * The third argument is the window shape stored for this tag from the previous frame.
     */
    abstract void synthesize(ChannelInfo channel, BandLayout info, int previousShape);

    abstract long nextRandom(long[] seed);

    abstract void readCouplingElement();

  /**
   * Window and band layout of one channel. groupBandOffsets[g][b] is the offset of band b within
   * group g's block of grouped coefficients, with room for 8 groups and 64 bands.
   */
  final class BandLayout
  {
    public int layoutReady;
    public int reservedBit;
    public int windowSequence;
    public int windowShape;
    public int hasPrediction;
    public int maxBand;
    public int grouping;
    public int frameLength;
    public int predictorPresent;
    public int predictorReset;
    public int resetGroup;
    public int predictionBandLimit;
    public int blockType;
    public int[] predictionUsed = new int[64];
    public int windowCount;
    public int groupCount;
    public int bandCount;
    public int[] groupLengths = new int[8];
    public int[] bandOffsets;
    public int[][] groupBandOffsets = new int[8][64];
    private final AudioDecoder2 owner;

    private BandLayout(AudioDecoder2 outer)
    {
      this.owner = outer;
    }

    // Gives the layout "to" every value of the layout "from" (a channel that shares the
    // window of its pair).
    static void copyFrom(BandLayout to, BandLayout from)
    {
      to.layoutReady = from.layoutReady;
      to.reservedBit = from.reservedBit;
      to.windowSequence = from.windowSequence;
      to.windowShape = from.windowShape;
      to.hasPrediction = from.hasPrediction;
      to.maxBand = from.maxBand;
      to.grouping = from.grouping;
      to.frameLength = from.frameLength;
      to.predictorPresent = from.predictorPresent;
      to.predictorReset = from.predictorReset;
      to.resetGroup = from.resetGroup;
      to.predictionBandLimit = from.predictionBandLimit;
      to.blockType = from.blockType;
      System.arraycopy(from.predictionUsed, 0, to.predictionUsed, 0, 64);
      to.windowCount = from.windowCount;
      to.groupCount = from.groupCount;
      to.bandCount = from.bandCount;
      System.arraycopy(from.groupLengths, 0, to.groupLengths, 0, 8);
      // bandOffsets is shared rather than copied. Both layouts point at one static table from
      // selectTable, which must not be written through either layout.
      to.bandOffsets = from.bandOffsets;
      for (int i = 0; i < 8; ++i)
        System.arraycopy(from.groupBandOffsets[i], 0, to.groupBandOffsets[i], 0, 64);
    }
  }

  private final class Band
  {
  }

  /**
   * Holds one single-channel element (id 3) with its tag. The tag is -1 when the element is absent
   * from the block.
   */
  private final class CoupledBlock
  {
    public int tag;
    public AudioDecoder2.ChannelInfo channel;
    private final AudioDecoder2 owner;

    private CoupledBlock(AudioDecoder2 outer)
    {
      this.owner = outer;
      this.channel = new AudioDecoder2.ChannelInfo(outer);
    }
  }

  final class ChannelInfo
  {
    public int globalGain;
    public int hasSegments;
    /**
     * pending is set when filter data was read for this frame, and processed is set once
     * readChannelResidue has applied it.
     */
    public int pending;
    public int hasCodebooks;
    public AudioDecoder2.BandLayout layout;
    public int[][] groupCode;
    public int[][] bandStart;
    public int[][] bandEnd;
    public int[][] codebooks;
    public int[] runCount;
    public int[][] scaleFactors;
    public int[][] levelA;
    public int[][] noiseEnergyDeltas;
    public int[][] deltaA;
    public int[] maxLevel;
    public int[][] deltaB;
    public int segmentCount;
    public int offsetIndex;
    public int[] offsetDelta;
    public int[] offsetScale;
    public int[] entries;
    public int[] windowFlag;
    public int[][] filterLengths;
    public int[][] codeCount;
    public int[][] filterDirections;
    public int[][] extraB;
    public int[][][] filterCoefficients;
    public int gainMaxBand;
    public int limit;
    public int scaleTable;
    public int processed;
    public int nextIndex;
    public int[][] adjustCounts;
    public int[][][] levelCodes;
    public int[][][] locationCodes;
    /**
     * coeffs holds quantized values in stream order. spectrum holds the dequantized values per
     * window. output holds the 2048 samples that synthesize produces and overlapAdd reads.
     */
    public int[] coeffs;
    public float[] output;
    public float[][] spectrum;
    private final AudioDecoder2 owner;

    private ChannelInfo(AudioDecoder2 outer)
    {
      this.owner = outer;
      this.layout = new AudioDecoder2.BandLayout(this.owner);
      // The per-group arrays have 8 rows of 53 entries. The 8 in each first dimension matches
      // groupLengths, runCount and entries.
      this.groupCode = new int[8][53];
      this.bandStart = new int[8][53];
      this.bandEnd = new int[8][53];
      this.codebooks = new int[8][53];
      this.runCount = new int[8];
      this.scaleFactors = new int[8][53];
      this.levelA = new int[8][53];
      this.noiseEnergyDeltas = new int[8][53];
      this.deltaA = new int[8][53];
      this.maxLevel = new int[8];
      this.deltaB = new int[8][53];
      this.offsetDelta = new int[4];
      this.offsetScale = new int[4];
      this.entries = new int[8];
      this.windowFlag = new int[8];
      this.filterLengths = new int[8][4];
      this.codeCount = new int[8][4];
      this.filterDirections = new int[8][4];
      this.extraB = new int[8][4];
      this.filterCoefficients = new int[8][4][32];
      this.adjustCounts = new int[4][8];
      this.levelCodes = new int[4][8][8];
      this.locationCodes = new int[4][8][8];
      this.coeffs = new int[1024];
      this.output = new float[2048];
      this.spectrum = new float[8][1024];
    }
  }

  /**
   * A two-channel element. Its shared layout is filled only with a common window, and stereoFlags
   * holds the per-band flags of stereo mode 1.
   */
  private final class ChannelPairBlock
  {
    public int tag;
    public int commonWindow;
    public int stereoMode;
    public int[][] stereoFlags;
    public AudioDecoder2.ChannelInfo left;
    public AudioDecoder2.ChannelInfo right;
    public AudioDecoder2.BandLayout layout;
    private final AudioDecoder2 owner;

    private ChannelPairBlock(AudioDecoder2 outer)
    {
      this.owner = outer;
      this.stereoFlags = new int[8][52];
      this.left = new AudioDecoder2.ChannelInfo(this.owner);
      this.right = new AudioDecoder2.ChannelInfo(this.owner);
      this.layout = new AudioDecoder2.BandLayout(this.owner);
    }
  }

  /**
   * Per-channel synthesis state: an overlap buffer and the 1024 samples that decodeBlock copies to
   * the caller.
   */
  final class ChannelState
  {
    public float[] overlap = new float[2048];
    public int overlapHalf;
    public short[] samples = new short[1024];
    private final AudioDecoder2 owner;

    private ChannelState(AudioDecoder2 outer)
    {
      this.owner = outer;
    }
  }

  /**
   * Holds one mono element (id 0) and its tag, which is -1 when the slot is unused in this block.
   */
  private final class GranuleDecoder
  {
    public int tag;
    public AudioDecoder2.ChannelInfo channel;
    private final AudioDecoder2 owner;

    private GranuleDecoder(AudioDecoder2 outer)
    {
      this.owner = outer;
      this.channel = new AudioDecoder2.ChannelInfo(this.owner);
    }
  }

  /**
   * Coupling element data, filled by readCouplingElement and applied in decodeBlock through
   * applyIntensityStereo. The gain arrays are indexed by list, group and band, with up to 16
   * lists.
   */
  final class IntensityBlock
  {
    public int tag;
    public int independentSwitch;
    public int gainListCount;
    public int[] targetIsPair;
    public int[] targetTag;
    public int[] applyLeft;
    public int[] applyRight;
    public int[][][] gainCodes;
    public float[][][] gainFactors;
    public int gainSign;
    public int gainScale;
    public int domain;
    public AudioDecoder2.ChannelInfo channel;
    public int[] commonGainPresent;
    public int[] commonGains;
    public int[][][] gains;
    public int[][][] gainSigns;
    public int coupledCount;
    private final AudioDecoder2 owner;

    private IntensityBlock(AudioDecoder2 outer)
    {
      this.owner = outer;
      this.targetIsPair = new int[8];
      this.targetTag = new int[8];
      this.applyLeft = new int[8];
      this.applyRight = new int[8];
      this.gainCodes = new int[16][8][52];
      this.gainFactors = new float[16][8][52];
      this.channel = new AudioDecoder2.ChannelInfo(this.owner);
      this.commonGainPresent = new int[16];
      this.commonGains = new int[16];
      this.gains = new int[16][8][52];
      this.gainSigns = new int[16][8][52];
    }
  }
}
