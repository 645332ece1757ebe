package unnamed;

/**
 * Subrecord tagged 65 (key words): a 24-bit language code, a one-bit text flag, a count, then a
 * length byte and the string per key word.
 */
public class SoundElement extends Subrecord {
    private int language;
    private boolean isText;
    private int[] lengths;
    private String[] words;

    public SoundElement(BitStream bitStream) throws BoxParseException {
        super(bitStream, 65);
    }

    public void readFields() throws BoxParseException {
        this.language = super.stream.readBits(24);
        this.isText = super.stream.readBoolean();
        super.stream.resetBits();
        int count = super.stream.readBits(8);
        this.lengths = new int[count];
        this.words = new String[count];
        for (int i = 0; i < count; i++) {
            this.lengths[i] = super.stream.readBits(8);
            this.words[i] = this.isText ? super.stream.readFixedStringRaw(this.lengths[i]) : super.stream.readUnicodeString(this.lengths[i]);
        }
    }

    public void writeFields() {
        super.stream.writeBits(this.language, 24);
        super.stream.writeBoolean(this.isText);
        super.stream.resetBits();
        super.stream.writeBits(this.words.length, 8);
        for (int i = 0; i < this.words.length; i++) {
            super.stream.writeBits(this.lengths[i], 8);
            if (this.isText) {
                super.stream.writeFixedStringNoLength(this.words[i], this.lengths[i]);
            } else {
                super.stream.writeUnicodeString(this.words[i], this.lengths[i]);
            }
        }
    }

    /**
     * Text words count one byte per character, the others two.
     */
    public int bodySize() {
        int size = 5;
        for (int i = 0; i < this.words.length; i++) {
            size += 1 + (this.isText ? this.lengths[i] : 2 * this.lengths[i]);
        }
        return size;
    }
}
