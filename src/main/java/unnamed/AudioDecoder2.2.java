package unnamed;

public class AudioDecoder2 extends AudioDecoder {

    private ChannelState[] blocksChannel0 = new ChannelState[16];
    private ChannelState[] backBlocks = new ChannelState[16];

    private static final int[] bandOffsetTable = new int[]{-1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1};

    private static float[][][] sineWindows = new float[2][2][2048];
    private static float[][][] flatWindows = new float[2][2][2048];
    private static float[][][] shortWindows = new float[2][2][2048];
    private static float[][][] scaleA = new float[2][2][256];
    private static float[][] cosTables = new float[2][256];
    private static float[][] bandEnergy = new float[12][2048];
    private static Band[] huffmanTables = new Band[12];
    private static int[][] codeLengthsA = new int[12][256];
    private static int[][] codeLengthsB = new int[12][256];
    private static Band[][] bandGrid = new Band[12][256];
    private static int[][] indexA = new int[4][81];
    private static int[][] indexB = new int[4][81];
    private static int[][] indexC = new int[4][81];
    private static int[][] indexD = new int[4][81];
    private static int[][] indexTableE = new int[7][289];
    private static int[][] indexTableF = new int[7][289];
    private static final int[] argValues = new int[]{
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
    private static final int[] channelMapTable = new int[]{};

    private static final int[] blockTypeTable = new int[]{};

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

    static {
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

    private static float[][] gainTable = new float[4][256];
    private static final String[] labels = new String[]{"", "", "", "", "", "", "", ""};
    private static final double[] bandFactors = new double[]{1.090507, 1.189207, 1.414213, 2.0};
    private static float[] pitchTableA = new float[8192];

    private static float[] dequantTable = new float[256];

    private static float[][] intensityRatios = new float[2][16];
    private static int[][] bandTables;

    private static boolean initialized;

    static {
        bandTables = new int[4][];
        int tableLength = "".length() / 4;
        int pos = 0;
        for(int tableIndex = 0; tableIndex < 4; tableIndex++) {
            bandTables[tableIndex] = new int[tableLength];
            pos = readIntsFromString(bandTables[tableIndex], "", pos);
        }
        initialized = false;
        initTables();
    }

}
