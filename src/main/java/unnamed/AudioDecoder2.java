package unnamed;

public class AudioDecoder2 extends AudioDecoder {
    /**
     * Each of these 16-slot arrays starts with every element null, so an entry must be assigned
     * before use.
     */
    private ChannelState[] stateB0_0 = new ChannelState[16];
    private ChannelState[] stateB0_1 = new ChannelState[16];
    private ChannelState[] stateB1_0 = new ChannelState[16];
    private ChannelState[] stateB1_1 = new ChannelState[16];
    private int bitOffset;
    private int bitIndex;
    private int bitLimit;
    private byte[] inputBuffer;
    private long bitBuffer;
    /**
     * Both band-count tables hold 12 entries, the same as the row count of the 12-row buffers
     * below, so any index into them must stay within 0..11.
     */
    private static final int[] longBandCounts = {41, 41, 47, 49, 49, 51, 47, 47, 43, 43, 43, 40};
    private static final int[] shortBandCounts = {12, 12, 12, 14, 14, 14, 15, 15, 15, 15, 15, 15};
    /**
     * Final with no initializer here, so it is assigned exactly once during class initialization
     * and shared by all instances.
     */
    private static final int[] bandOffsetTable;
    private static float[][][] longWindowTables;
    private static float[][][] shortWindowTables;
    private static float[][][] startWindowTables;
    private static float[][][] stopWindowTables;
    private static float[][] cosineTable;
    private static float[][] sineTable;
    private float[][] overlapBuffers = new float[12][1024];
    private float[][] previousOverlap = new float[12][1024];
    private float[][] spectrumBuffers = new float[12][1024];
    private float[][] outputBuffers = new float[12][1024];
    /**
     * 2048 is twice the 1024-sample rows above.
     */
    private float[] sampleBuffer = new float[2048];
    private float[] workBuffer = new float[2048];
    private float[][] channelOutput = new float[8][2048];
    private static Band[] bands;
    private static int[][] bandStartTables;
    private static int[][] bandEndTables;
    private static Band[][] bandLayouts;
    private static int[][] codeTableA;
    private static int[][] codeTableB;
    private static int[][] codeTableC;
    private static int[][] codeTableD;
    private static int[][] codeTableE;
    private static int[][] codeTableF;
    private static final int[] excitationTable;
    private static final int[] excitationMask;
    private static final int[] bandLimitTable;
    private static int[] codeLengthsA;
    private static int[] codeLengthsB;
    private static int[] codeLengthsC;
    private static int[] codeLengthsD;
    private static int[] codeLengthsE;
    private static int[] codeLengthsF;
    private static int[] codeLengthsG;
    private static int[] codeLengthsH;
    private static int[] codeLengthsI;
    private static int[] codeLengthsJ;
    private static int[] codeLengthsK;
    private static int[] codeLengthsL;
    private static int[] codeLengthsM;
    private int[] channelGains = new int[16];
    private int[] channelOffsets = new int[16];
    private int[] channelModes = new int[16];
    private int[] channelFlags = new int[16];
    private int[] channelShifts = new int[16];
    private int[] channelLimits = new int[16];
    private int[] channelSteps = new int[16];
    private int[] channelIndices = new int[16];
    private int frameLength;
    private int frameCount;
    private int sampleRateIndex;
    private int channelMode;
    private int blockType;
    private int granuleCount;
    /**
     * Elements start null until created.
     */
    private GranuleDecoder[] granuleDecoders = new GranuleDecoder[2];
    private ChannelPairBlock[] channelPairBlocks = new ChannelPairBlock[2];
    private IntensityBlock[] intensityBlocks = new IntensityBlock[1];
    private CoupledBlock[] coupledBlocks = new CoupledBlock[1];
    private int[] bandStarts = new int[16];
    private int[] bandEnds = new int[16];
    private int[] bandWidths = new int[16];
    private int[] bandShifts = new int[16];
    private int bandCount;
    private int windowCount;
    private int windowGroup;
    private int maxBand;
    private static float[][] quantTables;
    private static final String[] factorLabels;
    private static final double[] bandFactors;
    /**
     * One-element arrays let a value be written back through a shared reference instead of
     * returned.
     */
    private long[] resultHolder = new long[1];
    private long[] countHolder = new long[1];
    private int resultIndex;
    private long[] auxHolder = new long[1];
    private static float[] powTable;
    private static float[] scaleTable;
    private int outputOffset;
    private int outputLength;
    private static float[][] gainTables;
    private static int[][] offsetTables;
    /**
     * Each negative step is -2 times the matching entry of stepSizes (2 → -4, 4 → -8, 8 → -16),
     * not its plain negation.
     */
    public int[] stepSizes = {2, 4, 8};
    public int[] negativeStepSizes = {-4, -8, -16};
    private static boolean initialized;
}
