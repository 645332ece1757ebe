/*
 * Subrecord with tag 71 whose body is a single 40-bit value. Reading and writing use the same
 * width, which is why bodySize reports 5 bytes.
 */
package unnamed;

public class LongField extends Subrecord {
    private long value;

    public LongField(BitStream bitStream) throws BoxParseException {
        super(bitStream, 71);
    }

    public void readFields() throws BoxParseException {
        this.value = super.stream.readLongBits(40);
    }

    public void writeFields() {
        super.stream.writeLongBitsValue(this.value, 40);
    }

    public int bodySize() {
        return 5;
    }
}
