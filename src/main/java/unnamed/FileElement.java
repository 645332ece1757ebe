/*
 * Reads and writes the subrecord's fields through the Subrecord stream: a 32-bit entity, a 16-bit
 * table, then whatever bytes remain in the body.
 */
package unnamed;

/**
 * Subrecord tagged 64 (content classification): a 32-bit entity, a 16-bit table and the
 * classification data.
 */
public class FileElement extends Subrecord {
    private int entity;
    private int table;
    private byte[] data;

    public FileElement(BitStream bitStream) throws BoxParseException {
        super(bitStream, 64);
    }

    public void readFields() throws BoxParseException {
        this.entity = super.stream.readBits(32);
        this.table = super.stream.readBits(16);
        // The data runs to the end of the body, so it must be read after entity and table.
        this.data = readRemaining();
    }

    public void writeFields() {
        super.stream.writeBits(this.entity, 32);
        super.stream.writeBits(this.table, 16);
        super.stream.writeBytes(this.data, 0, this.data.length);
    }

    public int bodySize() {
        // Four bytes of entity plus two of table, then the data; for example, 10 data bytes give
        // 16.
        return 6 + this.data.length;
    }
}
