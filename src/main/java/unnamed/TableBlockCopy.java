/*
 * Subrecord with tag 72 whose body is an 8-bit count followed by that many entries, each a 24-bit
 * id, a text flag and a length-prefixed string. readFields, writeFields and bodySize all use this
 * same layout. Each entry's own isText flag picks a raw string, at one byte per length unit, or a
 * unicode string, at two.
 */
package unnamed;

public class TableBlockCopy extends Subrecord {
    private int count;
    private int[] ids;
    private boolean[] isText;
    private int[] lengths;
    private String[] values;

    public TableBlockCopy(BitStream bitStream) throws BoxParseException {
        super(bitStream, 72);
    }

    public void readFields() throws BoxParseException {
        this.count = super.stream.readBits(8);
        this.ids = new int[this.count];
        this.isText = new boolean[this.count];
        this.lengths = new int[this.count];
        this.values = new String[this.count];
        for (int i = 0; i < this.count; i++) {
            this.ids[i] = super.stream.readBits(24);
            this.isText[i] = super.stream.readBoolean();
            // The flag is treated as a whole byte: the bits left after it are reset, matching
            // writeFields and the 5-byte per-entry count in bodySize.
            super.stream.resetBits();
            this.lengths[i] = super.stream.readBits(8);
            if (this.isText[i]) {
                this.values[i] = super.stream.readFixedStringRaw(this.lengths[i]);
            } else {
                this.values[i] = super.stream.readUnicodeString(this.lengths[i]);
            }
        }
    }

    public void writeFields() {
        super.stream.writeBitsValue(this.count, 8);
        for (int i = 0; i < this.count; i++) {
            super.stream.writeBitsValue(this.ids[i], 24);
            super.stream.writeBoolean(this.isText[i]);
            super.stream.resetBits();
            super.stream.writeBitsValue(this.lengths[i], 8);
            if (this.isText[i]) {
                super.stream.writeFixedStringNoLength(this.values[i], this.lengths[i]);
            } else {
                super.stream.writeUnicodeString(this.values[i], this.lengths[i]);
            }
        }
    }

    public int bodySize() {
        // Starts at 1 for the count byte; with no entries the body is exactly 1 byte, and one text
        // entry of length 2 gives 1 + 5 + 2 = 8.
        int size = 1;
        for (int i = 0; i < this.count; i++) {
            size += 5;
            if (this.isText[i]) {
                size += this.lengths[i];
            } else {
                // Unicode strings are doubled, matching readUnicodeString in readFields.
                size += this.lengths[i] * 2;
            }
        }
        return size;
    }
}
