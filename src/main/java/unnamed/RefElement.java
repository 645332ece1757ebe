/*
 * Reads a 32-bit format identifier, then keeps the rest of the body as raw bytes, and writes both
 * back in that order. With 6 data bytes, computeBodyLength gives 4 + 6 = 10.
 */
package unnamed;

/**
 * RegistrationDescriptor (tag 13): a registered format identifier and its additional data.
 */
public class RefElement extends Element2 {
    public int formatIdentifier;
    public byte[] data;

    public RefElement(BitStream stream) throws BoxParseException {
        super(stream, 13);
    }

    public void readBody() throws BoxParseException {
        this.formatIdentifier = this.stream.readBits(32);
        this.data = readRemaining();
    }

    public void writeBody() {
        this.stream.writeBits(this.formatIdentifier, 32);
        this.stream.writeBytes(this.data, 0, this.data.length);
    }

    public int computeBodyLength() {
        return 4 + this.data.length;
    }
}
