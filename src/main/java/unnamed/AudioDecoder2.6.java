package unnamed;

public class AudioDecoder2 extends AudioDecoder{
    private ChannelState[] blocksChannel0 = new ChannelState[16];
    private ChannelState[] blocksChannel1 = new ChannelState[16];

    private int bitOffset;
    private long bitBuffer;

    private static final int[] bandLimits =
    {12, 12, 12, 14, 14, 14, 15, 15, 15, 15, 15, 15};

    private static Band[] huffmanTables;
    private static int[] argValues;

    // Fills the twelve band tables, then builds the lookup for each of them.
    private static final void initConstants() {
        huffmanTables[0] = createBand(decodeTableTriples(""),
                                      argValues[0]);
        huffmanTables[1] = createBand(decodeTablePairs(""),
                                      argValues[1]);
        huffmanTables[2] = createBand(decodeTablePairs(""),
                                      argValues[2]);
        huffmanTables[3] = createBand(decodeTablePairs(""),
                                      argValues[3]);
        huffmanTables[4] = createBand(decodeTablePairs(""),
                                      argValues[4]);
        huffmanTables[5] = createBand(decodeTablePairs(""),
                                      argValues[5]);
        huffmanTables[6] = createBand(decodeTablePairs(""),
                                      argValues[6]);
        huffmanTables[7] = createBand(decodeTablePairs(""),
                                      argValues[7]);
        huffmanTables[8] = createBand(decodeTablePairs(""),
                                      argValues[8]);
        huffmanTables[9] = createBand(decodeTablePairs(""),
                                      argValues[9]);
        huffmanTables[10] = createBand(decodeTablePairs(""),
                                       argValues[10]);
        huffmanTables[11] = createBand(decodeTablePairs(""),
                                       argValues[11]);

        for (int i = 0; i < 12; i ++)
            buildLookup(i);
    }
}
