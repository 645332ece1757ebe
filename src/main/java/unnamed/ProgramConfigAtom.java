/*
 * Subrecord with tag 69 holding a 24-bit id, a text flag, a list of name/value string pairs and an
 * info string. readFields and writeFields share one layout, and bodySize counts its bytes. The
 * single textEncoded flag chooses the string form for every string: raw fixed strings counted at
 * one byte per length unit, or unicode strings counted at two. The lengths must fit the 8-bit
 * fields when writing.
 */
package unnamed;

public class ProgramConfigAtom extends Subrecord {
    private int programId;
    private boolean textEncoded;
    private int entryCount;
    private int[] nameLengths;
    private String[] names;
    private int[] valueLengths;
    private String[] values;
    private int infoLength;
    private String info;

    public ProgramConfigAtom(BitStream bitStream) throws BoxParseException {
        super(bitStream, 69);
    }

    public void readFields() throws BoxParseException {
        this.programId = super.stream.readBits(24);
        this.textEncoded = super.stream.readBoolean();
        // bodySize counts the id, the flag and the entry count as 5 bytes, so the flag is treated
        // as filling a whole byte; the reset has to stay at this same point in both readFields and
        // writeFields.
        super.stream.resetBits();
        // The 8-bit count allows at most 255 pairs, and each name and value length is also limited
        // to 255.
        this.entryCount = super.stream.readBits(8);
        this.nameLengths = new int[this.entryCount];
        this.names = new String[this.entryCount];
        this.valueLengths = new int[this.entryCount];
        this.values = new String[this.entryCount];
        for (int i = 0; i < this.entryCount; i++) {
            this.nameLengths[i] = super.stream.readBits(8);
            if (this.textEncoded) {
                this.names[i] = super.stream.readFixedStringRaw(this.nameLengths[i]);
            } else {
                this.names[i] = super.stream.readUnicodeString(this.nameLengths[i]);
            }
            this.valueLengths[i] = super.stream.readBits(8);
            if (this.textEncoded) {
                this.values[i] = super.stream.readFixedStringRaw(this.valueLengths[i]);
            } else {
                this.values[i] = super.stream.readUnicodeString(this.valueLengths[i]);
            }
        }
        // The info length is a run of 255 bytes ended by a smaller byte, all summed.
        this.infoLength = 0;
        // For example, the bytes 255, 255, 10 sum to 520, and a single byte 0 gives an empty info
        // string.
        while (true) {
            int chunk = super.stream.readBits(8);
            this.infoLength += chunk;
            if (chunk != 255) {
                break;
            }
        }
        if (this.textEncoded) {
            this.info = super.stream.readFixedStringRaw(this.infoLength);
        } else {
            this.info = super.stream.readUnicodeString(this.infoLength);
        }
    }

    public void writeFields() {
        super.stream.writeBitsValue(this.programId, 24);
        super.stream.writeBoolean(this.textEncoded);
        super.stream.resetBits();
        super.stream.writeBitsValue(this.entryCount, 8);
        for (int i = 0; i < this.entryCount; i++) {
            super.stream.writeBitsValue(this.nameLengths[i], 8);
            if (this.textEncoded) {
                super.stream.writeFixedStringNoLength(this.names[i], this.nameLengths[i]);
            } else {
                super.stream.writeUnicodeString(this.names[i], this.nameLengths[i]);
            }
            super.stream.writeBitsValue(this.valueLengths[i], 8);
            if (this.textEncoded) {
                super.stream.writeFixedStringNoLength(this.values[i], this.valueLengths[i]);
            } else {
                super.stream.writeUnicodeString(this.values[i], this.valueLengths[i]);
            }
        }
        // The inverse of the reader: 520 is written as 255, 255, 10. An exact multiple such as 255
        // is written as 255 then 0, because the loop stops once 254 or less remains, so the reader
        // always sees a byte that is not 255 last.
        int remaining = this.infoLength;
        while (remaining > 254) {
            super.stream.writeBitsValue(255, 8);
            remaining -= 255;
        }
        super.stream.writeBitsValue(remaining, 8);
        if (this.textEncoded) {
            super.stream.writeFixedStringNoLength(this.info, this.infoLength);
        } else {
            super.stream.writeUnicodeString(this.info, this.infoLength);
        }
    }

    public int bodySize() {
        // Starts at 5 for the 3-byte id, the flag byte and the 1-byte entry count; each pair then
        // adds its two length bytes.
        int size = 5;
        for (int i = 0; i < this.entryCount; i++) {
            size++;
            if (this.textEncoded) {
                size += this.nameLengths[i];
            } else {
                // Unicode strings are counted at two bytes per length unit.
                size += this.nameLengths[i] * 2;
            }
            size++;
            if (this.textEncoded) {
                size += this.valueLengths[i];
            } else {
                size += this.valueLengths[i] * 2;
            }
        }
        // 1 + infoLength / 255 matches the length bytes the writer emits: 520 gives 1 + 2 = 3
        // bytes, and 255 gives 2 bytes (255, 0).
        int total = size + 1 + (this.infoLength / 255);
        return this.textEncoded ? total + this.infoLength : total + (this.infoLength * 2);
    }
}
