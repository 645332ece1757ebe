/*
 * Cursor grouping a track's boxes. init sets the range, sets five box references to null and
 * creates new StreamInfo, MediaBox2 and SampleTable objects. The new StreamInfo and MediaBox2 are
 * not initialised here, so their buffers and sampleBox stay null until their own init runs.
 */
package unnamed;

public class TrackBox2 extends BaseCursor {
    public MediaHeaderBox mediaHeader;
    public MediaInfoHeader handler;
    public SampleDescriptionBox sampleDescription;
    public SampleSizeBox sampleSizes;
    public ChunkOffsetBox chunkOffsets;
    public StreamInfo streamInfo;
    public MediaBox2 mediaBox;
    public SampleTable sampleTable;

    public void init(int offset, long size) throws Mp4Exception {
        init((long) offset, size);
    }

    public void init(long offset, long size) throws Mp4Exception {
        setRange(offset, size);
        this.mediaHeader = null;
        this.handler = null;
        this.sampleDescription = null;
        this.sampleSizes = null;
        this.chunkOffsets = null;
        this.streamInfo = new StreamInfo();
        this.mediaBox = new MediaBox2();
        this.sampleTable = new SampleTable();
    }
}
