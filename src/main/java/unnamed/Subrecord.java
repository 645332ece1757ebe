package unnamed;

/**
 * Base of the OCI descriptors (tags 64 to 73): subclasses read and write their fields and give
 * the size of their body.
 */
public abstract class Subrecord extends Element2 {

    public Subrecord(BitStream stream, int kind) throws BoxParseException {
        super(stream, kind);
    }

    public abstract void readFields() throws BoxParseException;

    public abstract void writeFields();

    /**
     * Bytes written by writeFields.
     */
    public abstract int bodySize();

    public void readBody() throws BoxParseException {
        readFields();
    }

    public void writeBody() {
        writeFields();
    }

    public int computeBodyLength() {
        return bodySize();
    }
}
