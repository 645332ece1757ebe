package unnamed;

/**
 * IPMP_Descriptor (tag 11): an id, the IPMP system type and its data (a URL when the type is 0).
 */
public class PairElement extends Element2 {
    public int descriptorId;
    public int systemType;
    public byte[] data;

    public PairElement(BitStream stream) throws BoxParseException {
        super(stream, 11);
    }

    public void readBody() throws BoxParseException {
        this.descriptorId = this.stream.readBits(8);
        this.systemType = this.stream.readBits(16);
        this.data = readRemaining();
    }

    public void writeBody() {
        this.stream.writeBits(this.descriptorId, 8);
        this.stream.writeBits(this.systemType, 16);
        this.stream.writeBytes(this.data, 0, this.data.length);
    }

    public int computeBodyLength() {
        return 3 + this.data.length;
    }
}
