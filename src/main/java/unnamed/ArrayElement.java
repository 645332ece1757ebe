package unnamed;

/**
 * ES_ID_Inc (tag 14): stands for the ES descriptor of the track with the given id, in the IOD of
 * an MP4 file.
 */
public class ArrayElement extends Attribute {
    /** Track id. */
    public int index;

    public ArrayElement(BitStream stream) throws BoxParseException {
        super(stream, 14);
    }

    public void readBody() throws BoxParseException {
        this.index = this.stream.readBits(32);
    }

    public void writeBody() {
        this.stream.writeBits(this.index, 32);
    }

    public int computeBodyLength() {
        return 4;
    }
}
