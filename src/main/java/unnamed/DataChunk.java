/*
 * Sample record that keeps its bytes in memory, passing null and -1 as the FileSampleData parent's
 * first two arguments; getData returns the held array itself.
 */
package unnamed;

public class DataChunk extends FileSampleData {
    private byte[] payload;

    public DataChunk(byte[] payload, int offset, int size, double start, double end, boolean sync) {
        super(null, -1, offset, size, start, end, sync);
        this.payload = payload;
    }

    public byte[] getData() {
        return this.payload;
    }
}
