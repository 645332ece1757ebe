package unnamed;

/**
 * Scene stream configuration (the scene decoder's specific info, version 2 form) and the coding
 * state its commands are read and written with.
 */
public class StreamContext extends RawBox {
    /** Bits of a node id. */
    public int idBits;
    /** Bits of a route id. */
    public int blockIndexBits;
    public boolean pixelMetric;
    /** Set by a scene replace: node and route ids are followed by names. */
    public boolean hasNames;

    public StreamContext(int idBits, int blockIndexBits, boolean pixelMetric) {
        this.idBits = idBits;
        this.blockIndexBits = blockIndexBits;
        this.pixelMetric = pixelMetric;
    }

    /**
     * Reads the config as writeData writes it (a size, when present, is skipped).
     */
    public StreamContext(byte[] config) {
        BitStream in = new BitStream(config);
        in.readBits(2);
        this.idBits = in.readBits(5);
        this.blockIndexBits = in.readBits(5);
        in.readBits(6);
        this.pixelMetric = in.readBoolean();
    }

    /**
     * No 3D mesh or predictive coding, no protos, a command stream without a size: 20 bits.
     */
    public void writeData() {
        super.stream.writeBitsValue(0, 2);
        super.stream.writeBitsValue(this.idBits, 5);
        super.stream.writeBitsValue(this.blockIndexBits, 5);
        super.stream.writeBitsValue(0, 5);
        super.stream.writeBoolean(true);
        super.stream.writeBoolean(this.pixelMetric);
        super.stream.writeBoolean(false);
        super.stream.padBits(false);
    }

    public int getDataLength() {
        return 3;
    }
}
