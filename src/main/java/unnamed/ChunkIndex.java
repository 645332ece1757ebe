/*
 * Holds a cursor's position while it walks chunk and sample tables. Both init overloads set the
 * byte range, zero most counters and replace the cursor with a new, initialised TripleRef.
 */
package unnamed;

public class ChunkIndex extends BaseCursor {
    public int entryCount;
    public int firstChunk;
    public int lastChunk;
    public int samplesPerChunk;
    public int chunkOffset;
    public int sampleIndex;
    public int currentChunk;
    public int chunkSize;
    public int sampleOffset;
    public int timeOffset;
    public int syncIndex;
    public int syncCount;
    public TripleRef cursor;

    public void init(int offset, long size) {
        // Widens the int offset and delegates, so both overloads reset the same fields.
        init((long) offset, size);
    }

    /**
     * firstChunk, samplesPerChunk and currentChunk are not reset here, so they keep whatever
     * values they held before.
     */
    public void init(long offset, long size) {
        setRange(offset, size);
        this.entryCount = 0;
        this.lastChunk = 0;
        this.chunkOffset = 0;
        this.sampleIndex = 0;
        this.chunkSize = 0;
        this.sampleOffset = 0;
        this.timeOffset = 0;
        this.syncIndex = 0;
        this.syncCount = 0;
        this.cursor = new TripleRef();
        this.cursor.init();
    }
}
