package unnamed;

/**
 * DecoderConfigDescriptor (tag 4): the object type, stream type, buffer size and bitrates of a
 * stream, with its decoder specific info.
 */
public class SampleDescription extends Element2 {
    public int objectType;
    public int streamType;
    public boolean upStream;
    public int bufferSize;
    public long maxBitrate;
    public long avgBitrate;
    /** The DecoderSpecificInfo, or null. */
    public RawBox decoderConfig;
    /** Descriptors after the decoder specific info, kept as read. */
    private byte[] extra;

    public SampleDescription(int objectType, int streamType, int bufferSize, long maxBitrate, long avgBitrate, RawBox decoderConfig) {
        super(4);
        this.objectType = objectType;
        this.streamType = streamType;
        this.bufferSize = bufferSize;
        this.maxBitrate = maxBitrate;
        this.avgBitrate = avgBitrate;
        this.decoderConfig = decoderConfig;
    }

    public SampleDescription(BitStream stream) throws BoxParseException {
        super(stream, 4);
    }

    public void readBody() throws BoxParseException {
        this.objectType = this.stream.readBits(8);
        this.streamType = this.stream.readBits(6);
        this.upStream = this.stream.readBoolean();
        this.stream.readBits(1);
        this.bufferSize = this.stream.readBits(24);
        this.maxBitrate = this.stream.readLongBits(32);
        this.avgBitrate = this.stream.readLongBits(32);
        int tag = readTag();
        if (tag == 5) {
            this.decoderConfig = typed(new RawBox(this.stream));
        } else if (tag != -1) {
            this.stream.skipBytes(-1);
        }
        this.extra = readRemaining();
    }

    /**
     * The decoder specific info of an MPEG-4 audio (0x40) or visual (0x20) stream as the class that
     * knows its fields, keeping the bytes as read; other object types, or bytes that do not parse,
     * stay as read.
     */
    private RawBox typed(RawBox raw) {
        RawBox config;
        try {
            if (this.objectType == 0x40) {
                AvcConfig audio = new AvcConfig();
                audio.read(new BitStream(raw.getData()));
                config = audio;
            } else if (this.objectType == 0x20) {
                Descriptor visual = new Descriptor();
                visual.parse(new BitStream(raw.getData()));
                config = visual;
            } else {
                return raw;
            }
        } catch (Exception e) {
            return raw;
        }
        config.data = raw.getData();
        return config;
    }

    public void writeBody() {
        this.stream.writeBits(this.objectType, 8);
        this.stream.writeBits(this.streamType, 6);
        this.stream.writeBoolean(this.upStream);
        this.stream.writeBits(1, 1);
        this.stream.writeBits(this.bufferSize, 24);
        this.stream.writeLongBits(this.maxBitrate, 32);
        this.stream.writeLongBits(this.avgBitrate, 32);
        if (this.decoderConfig != null) {
            this.decoderConfig.writeTo(this.stream);
        }
        if (this.extra != null) {
            this.stream.writeBytes(this.extra, 0, this.extra.length);
        }
    }

    public int computeBodyLength() {
        return 13 + (this.decoderConfig != null ? this.decoderConfig.computeSize() : 0) + (this.extra != null ? this.extra.length : 0);
    }
}
