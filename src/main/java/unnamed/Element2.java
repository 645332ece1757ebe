package unnamed;

/**
 * A descriptor that TaggedRecord's readers return: an 8-bit tag, its length, then the body.
 */
public abstract class Element2 extends TaggedRecord {

    public Element2(int kind) {
        super(kind);
    }

    public Element2(BitStream stream, int kind) throws BoxParseException {
        super(stream, kind);
    }

    public Element2(byte[] buffer, int endOffset, int kind) throws BoxParseException {
        super(buffer, endOffset, kind);
    }

    /**
     * Reads the bytes left before the end of the body, for fields that run to the end.
     */
    protected byte[] readRemaining() {
        byte[] bytes = new byte[Math.max(0, this.endOffset - this.stream.getBytePosition())];
        this.stream.readBytes(bytes, 0, bytes.length);
        return bytes;
    }
}
