/*
 * Reads, writes and sizes the SLConfigDescriptor body, so readBody, writeBody and
 * computeBodyLength must keep the same field order and widths. A non-zero predefined value is the
 * whole body. Otherwise flag value 1 (the duration flag, lowest bit) adds the duration fields.
 * When flag value 4 (useTimeStamps) is clear, two start times of timeStampLength bits each follow.
 */
package unnamed;

/**
 * SLConfigDescriptor (tag 6): how the sync layer packets of a stream are configured. A predefined
 * value other than 0 stands for a fixed configuration (2: the one used in MP4 files) and has no
 * further fields.
 */
public class HandlerInfo extends Element2 {
    public int predefined;
    /** useAccessUnitStart, useAccessUnitEnd, useRandomAccessPoint, hasRandomAccessUnitsOnly,
     * usePadding, useTimeStamps, useIdle and duration flags, first one in the top bit. */
    public int flags;
    /** Time stamp resolution in ticks per second. */
    public int timescale;
    public int ocrResolution;
    public int timeStampLength;
    public int ocrLength;
    public int auLength;
    public int instantBitrateLength;
    public int degradationPriorityLength;
    public int auSeqNumLength;
    public int packetSeqNumLength;
    public int durationTimescale;
    public int accessUnitDuration;
    public int compositionUnitDuration;
    public long startDecodingTime;
    public long startCompositionTime;

    public HandlerInfo() {
        // A new descriptor starts predefined, so its body is one byte until predefined is set to
        // 0.
        super(6);
        this.predefined = 2;
    }

    public HandlerInfo(BitStream stream) throws BoxParseException {
        super(stream, 6);
    }

    public void readBody() throws BoxParseException {
        this.predefined = this.stream.readBits(8);
        if (this.predefined != 0) {
            return;
        }
        this.flags = this.stream.readBits(8);
        this.timescale = this.stream.readBits(32);
        this.ocrResolution = this.stream.readBits(32);
        this.timeStampLength = this.stream.readBits(8);
        this.ocrLength = this.stream.readBits(8);
        this.auLength = this.stream.readBits(8);
        this.instantBitrateLength = this.stream.readBits(8);
        this.degradationPriorityLength = this.stream.readBits(4);
        this.auSeqNumLength = this.stream.readBits(5);
        this.packetSeqNumLength = this.stream.readBits(5);
        // The two reserved bits are skipped on read and written as ones (value 3).
        this.stream.readBits(2);
        if ((this.flags & 1) != 0) {
            this.durationTimescale = this.stream.readBits(32);
            this.accessUnitDuration = this.stream.readBits(16);
            this.compositionUnitDuration = this.stream.readBits(16);
        }
        if ((this.flags & 4) == 0) {
            // The width comes from timeStampLength, read earlier in this same body, so that field
            // must come first.
            this.startDecodingTime = this.stream.readLongBits(this.timeStampLength);
            this.startCompositionTime = this.stream.readLongBits(this.timeStampLength);
        }
    }

    public void writeBody() {
        this.stream.writeBits(this.predefined, 8);
        if (this.predefined != 0) {
            return;
        }
        this.stream.writeBits(this.flags, 8);
        this.stream.writeBits(this.timescale, 32);
        this.stream.writeBits(this.ocrResolution, 32);
        this.stream.writeBits(this.timeStampLength, 8);
        this.stream.writeBits(this.ocrLength, 8);
        this.stream.writeBits(this.auLength, 8);
        this.stream.writeBits(this.instantBitrateLength, 8);
        this.stream.writeBits(this.degradationPriorityLength, 4);
        this.stream.writeBits(this.auSeqNumLength, 5);
        this.stream.writeBits(this.packetSeqNumLength, 5);
        this.stream.writeBits(3, 2);
        if ((this.flags & 1) != 0) {
            this.stream.writeBits(this.durationTimescale, 32);
            this.stream.writeBits(this.accessUnitDuration, 16);
            this.stream.writeBits(this.compositionUnitDuration, 16);
        }
        if ((this.flags & 4) == 0) {
            this.stream.writeLongBits(this.startDecodingTime, this.timeStampLength);
            this.stream.writeLongBits(this.startCompositionTime, this.timeStampLength);
        }
        // The start times can end mid-byte: with timeStampLength 5 they add 10 bits, so the body
        // is not a whole number of bytes until the bits are padded.
        this.stream.padBits(false);
    }

    public int computeBodyLength() {
        if (this.predefined != 0) {
            return 1;
        }
        // The fixed part is 128 bits, which is 16 bytes. Adding the duration fields gives 192 bits
        // (24 bytes). With flags 0 and timeStampLength 33 it is 128 + 66 = 194 bits, and (194 + 7)
        // / 8 = 25 bytes.
        int bits = 8 + 8 + 32 + 32 + 4 * 8 + 4 + 5 + 5 + 2;
        if ((this.flags & 1) != 0) {
            bits += 64;
        }
        if ((this.flags & 4) == 0) {
            bits += 2 * this.timeStampLength;
        }
        return (bits + 7) / 8;
    }
}
