/*
 * Codes an ES_Descriptor body, built either by parsing a BitStream or byte buffer or from an id
 * with its decoder config and SL config. readBody decodes the ES_ID, three presence flags and a
 * 5-bit priority, then the optional dependency id, URL and OCR id, the descriptors of tags 4 and
 * 6, and any trailing bytes. writeBody emits the same order, taking each flag from a nonzero id or
 * a non-null url, and computeBodyLength must count exactly what writeBody writes.
 */
package unnamed;

/**
 * ES_Descriptor (tag 3): one elementary stream, with its decoder config and SL config. ES_ID_Ref
 * and ES_ID_Inc, which stand for an ES_Descriptor, extend it.
 */
public class Attribute extends Element2 {
    /** The tags that may stand where an ES_Descriptor is expected. */
    public static final int[] allowedTypes = { 3, 14, 15 };

    /** ES_ID. */
    public int trackId;
    public int dependsOnId;
    public String url;
    public int ocrId;
    public int priority;
    public SampleDescription description;
    public HandlerInfo handler;
    /** Descriptors after the SL config, kept as read. */
    private byte[] extra;
    /** Track flags and duration of the track the stream was read from; not coded. */
    public int flags;
    public final Timing timing = new Timing();

    public static class Timing {
        public long duration;
    }

    protected Attribute(int kind) {
        super(kind);
    }

    public Attribute(BitStream stream) throws BoxParseException {
        super(stream, 3);
    }

    public Attribute(BitStream stream, int kind) throws BoxParseException {
        super(stream, kind);
    }

    public Attribute(byte[] data, int length) throws BoxParseException {
        super(data, length, 3);
    }

    public Attribute(int esId, byte[] data, int length) throws BoxParseException {
        // Parses the bytes, then replaces the ES_ID read from them with esId.
        this(data, length);
        this.trackId = esId;
    }

    public Attribute(int esId, SampleDescription description, HandlerInfo handler) {
        super(3);
        this.trackId = esId;
        this.description = description;
        this.handler = handler;
    }

    /**
     * ocrId names the stream whose clock this one follows.
     */
    public Attribute(int esId, SampleDescription description, HandlerInfo handler, int ocrId) {
        this(esId, description, handler);
        this.ocrId = ocrId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads the decoder config, so description must be set.
     */
    public int getStreamType() {
        return this.description.streamType;
    }

    public int getObjectType() {
        return this.description.objectType;
    }

    public void readBody() throws BoxParseException {
        this.trackId = this.stream.readBits(16);
        boolean dependent = this.stream.readBoolean();
        boolean hasUrl = this.stream.readBoolean();
        boolean hasOcr = this.stream.readBoolean();
        this.priority = this.stream.readBits(5);
        if (dependent) {
            this.dependsOnId = this.stream.readBits(16);
        }
        if (hasUrl) {
            this.url = this.stream.readFixedStringRaw(this.stream.readBits(8));
        }
        if (hasOcr) {
            this.ocrId = this.stream.readBits(16);
        }
        // A null result is allowed: writeBody and computeBodyLength skip a missing descriptor.
        this.description = (SampleDescription)readOptional(4);
        this.handler = (HandlerInfo)readOptional(6);
        this.extra = readRemaining();
    }

    public void writeBody() {
        this.stream.writeBits(this.trackId, 16);
        // The flags are derived, not stored: a zero dependsOnId or ocrId and a null url are
        // written as absent.
        this.stream.writeBoolean(this.dependsOnId != 0);
        this.stream.writeBoolean(this.url != null);
        this.stream.writeBoolean(this.ocrId != 0);
        this.stream.writeBits(this.priority, 5);
        if (this.dependsOnId != 0) {
            this.stream.writeBits(this.dependsOnId, 16);
        }
        if (this.url != null) {
            // One length byte, then the characters without a terminator, the form readBody reads
            // back with readFixedStringRaw.
            this.stream.writeBits(this.url.length(), 8);
            this.stream.writeFixedStringNoLength(this.url, this.url.length());
        }
        if (this.ocrId != 0) {
            this.stream.writeBits(this.ocrId, 16);
        }
        if (this.description != null) {
            this.description.writeTo(this.stream);
        }
        if (this.handler != null) {
            this.handler.writeTo(this.stream);
        }
        if (this.extra != null) {
            this.stream.writeBytes(this.extra, 0, this.extra.length);
        }
    }

    public int computeBodyLength() {
        // Three bytes hold ES_ID, flags and priority. For example, with dependsOnId set and a
        // 20-character url the body is 3 + 2 + 21 = 26 bytes before the descriptors.
        int size = 3;
        if (this.dependsOnId != 0) {
            size += 2;
        }
        if (this.url != null) {
            size += 1 + this.url.length();
        }
        if (this.ocrId != 0) {
            size += 2;
        }
        if (this.description != null) {
            size += this.description.computeSize();
        }
        if (this.handler != null) {
            size += this.handler.computeSize();
        }
        // Trailing bytes kept by readBody are counted as they will be rewritten.
        return size + (this.extra != null ? this.extra.length : 0);
    }
}
