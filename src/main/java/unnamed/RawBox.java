package unnamed;

/**
 * DecoderSpecificInfo (tag 5): the decoder configuration bytes of a stream. Subclasses that know
 * the layout override readData, writeData and getDataLength.
 */
public class RawBox extends Element2 {
    /** The configuration bytes as read, which a subclass writes back unchanged. */
    protected byte[] data;

    public RawBox() {
        super(5);
    }

    public RawBox(byte[] bytes, int offset, int length) {
        super(5);
        this.data = new byte[length];
        System.arraycopy(bytes, offset, this.data, 0, length);
    }

    public RawBox(BitStream stream) throws BoxParseException {
        super(stream, 5);
    }

    public void readData() throws BoxParseException {
        this.data = readRemaining();
    }

    public void writeData() {
        this.stream.writeBytes(this.data, 0, this.data.length);
    }

    public int getDataLength() {
        return this.data.length;
    }

    /**
     * The configuration bytes, without tag and length. A subclass's fields are written out.
     */
    public byte[] getData() {
        if (this.data != null) {
            return this.data;
        }
        byte[] all = toBytes();
        byte[] body = new byte[this.bodyLength];
        System.arraycopy(all, all.length - this.bodyLength, body, 0, this.bodyLength);
        return body;
    }

    public void readBody() throws BoxParseException {
        readData();
    }

    public void writeBody() {
        writeData();
    }

    public int computeBodyLength() {
        return getDataLength();
    }
}
