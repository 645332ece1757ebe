/*
 * Reads and writes the body of an object descriptor. The body is a 10-bit id, a URL flag, the
 * header bits of readHeader, an optional URL, then the ES, OCI and IPMP descriptor lists.
 * writeBody and computeBodyLength follow the same order. Subclasses change only the header bits
 * and how descriptors are read, through readHeader, writeHeader, headerLength and readDescriptors.
 */
package unnamed;

/**
 * ObjectDescriptor (tag 1; MP4_OD, tag 17, is read the same way): an object id and either a URL
 * or the ES descriptors of the object, its OCI descriptors and IPMP descriptor pointers.
 */
public class Record extends Element2 {
    /**
     * Tags that readDescriptors reads as OCI descriptors.
     */
    private static final int[] ociTypes = { 64, 65, 66, 67, 68, 69, 70, 71, 72, 73 };

    /** ObjectDescriptorID. */
    public int type;
    public String url;
    protected Attribute[] attributes;
    private Element2[] ociDescriptors;
    private Element2[] ipmpPointers;

    public Record(int odId, Attribute attribute) {
        this(1, odId);
        this.attributes = new Attribute[] { attribute };
    }

    public Record(BitStream stream) throws BoxParseException {
        super(stream, 1);
    }

    /**
     * Starts every array empty so writeBody and computeBodyLength work without a read; url stays
     * null, so the URL flag is written as false.
     */
    protected Record(int kind, int odId) {
        super(kind);
        this.type = odId;
        this.attributes = new Attribute[0];
        this.ociDescriptors = new Element2[0];
        this.ipmpPointers = new Element2[0];
    }

    protected Record(byte[] data, int length, int kind) throws BoxParseException {
        super(data, length, kind);
    }

    public int attributeCount() {
        return this.attributes.length;
    }

    public Attribute getAttribute(int i) {
        return this.attributes[i];
    }

    public void setAttribute(int i, Attribute attribute) {
        this.attributes[i] = attribute;
    }

    public void readBody() throws BoxParseException {
        // Fields must be read in the order writeBody writes them: id, flag, header bits, URL,
        // descriptors.
        this.type = this.stream.readBits(10);
        boolean hasUrl = this.stream.readBoolean();
        readHeader();
        if (hasUrl) {
            // The URL is preceded by its length in one byte.
            this.url = this.stream.readFixedStringRaw(this.stream.readBits(8));
        }
        readDescriptors();
    }

    /**
     * Reads the bits between the URL flag and the URL: 5 reserved bits here.
     */
    protected void readHeader() throws BoxParseException {
        this.stream.readBits(5);
    }

    /**
     * With a URL there are no ES descriptors.
     */
    protected void readDescriptors() throws BoxParseException {
        // Reads the ES descriptors, then the OCI descriptors, then the IPMP pointers, in that
        // order; this is the order in which writeBody writes them back.
        this.attributes = this.url != null ? new Attribute[0] : (Attribute[])readWhileIn(Attribute.allowedTypes, 1, 255);
        this.ociDescriptors = readWhileIn(ociTypes, 0, 255);
        this.ipmpPointers = readRepeated(10, 0, 255);
    }

    public void writeBody() {
        this.stream.writeBits(this.type, 10);
        this.stream.writeBoolean(this.url != null);
        writeHeader();
        if (this.url != null) {
            this.stream.writeBits(this.url.length(), 8);
            this.stream.writeFixedStringNoLength(this.url, this.url.length());
        }
        writeAll(this.attributes);
        writeAll(this.ociDescriptors);
        writeAll(this.ipmpPointers);
    }

    protected void writeHeader() {
        // 31 is binary 11111, so all five reserved bits are written as ones.
        this.stream.writeBits(31, 5);
    }

    private void writeAll(Element2[] elements) {
        for (int i = 0; i < elements.length; i++) {
            elements[i].writeTo(this.stream);
        }
    }

    private static int sizeOfAll(Element2[] elements) {
        int size = 0;
        for (int i = 0; i < elements.length; i++) {
            size += elements[i].computeSize();
        }
        return size;
    }

    public int computeBodyLength() {
        // For example, a URL of "abc" with no descriptors gives 2 + 1 + 3 = 6 bytes.
        return headerLength() + (this.url != null ? 1 + this.url.length() : 0) + sizeOfAll(this.attributes)
                + sizeOfAll(this.ociDescriptors) + sizeOfAll(this.ipmpPointers);
    }

    /**
     * Bytes up to the URL: id, flag and reserved bits.
     */
    protected int headerLength() {
        // 10 id bits, 1 flag bit and 5 reserved bits make 16 bits, which is 2 bytes.
        return 2;
    }
}
