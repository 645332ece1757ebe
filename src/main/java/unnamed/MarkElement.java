package unnamed;

/**
 * IPMP_DescriptorPointer (tag 10): the id of an IPMP descriptor, or with id 0xFF a 16-bit
 * descriptor id and the ES_ID it applies to.
 */
public class MarkElement extends Element2 {
    public int descriptorId;
    public int extendedId;
    public int esId;

    public MarkElement(BitStream stream) throws BoxParseException {
        super(stream, 10);
    }

    public void readBody() throws BoxParseException {
        this.descriptorId = this.stream.readBits(8);
        if (this.descriptorId == 0xFF) {
            this.extendedId = this.stream.readBits(16);
            this.esId = this.stream.readBits(16);
        }
    }

    public void writeBody() {
        this.stream.writeBits(this.descriptorId, 8);
        if (this.descriptorId == 0xFF) {
            this.stream.writeBits(this.extendedId, 16);
            this.stream.writeBits(this.esId, 16);
        }
    }

    public int computeBodyLength() {
        return this.descriptorId == 0xFF ? 5 : 1;
    }
}
