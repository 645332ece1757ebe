/*
 * Subrecord with tag 73 whose body is a single 40-bit value. The read and write widths match, and
 * 40 bits gives the 5 bytes that bodySize reports.
 */
package unnamed;

public class LongFieldCopy extends Subrecord {
    private long value;

    public LongFieldCopy(BitStream bitStream) throws BoxParseException {
        super(bitStream, 73);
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
