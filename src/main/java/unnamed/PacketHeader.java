/*
 * Bit-packed header for one unit of a payload whose field widths all come from RtpMpeg4Config. A
 * header is built either from values or by reading a BitStream. readFields and writeFields mirror
 * each other field for field, and headerSize counts the bits they use. Headers after the first are
 * coded relative to the previous one, with the timestamp stored as a delta minus one and the
 * offset predicted from the previous offset plus the previous sequence. Headers must therefore be
 * read and written in order, each call given the header before it, or null for the first.
 */
package unnamed;

public class PacketHeader {
    public RtpMpeg4Config config;
    public int sequence;
    public int timestamp;
    public boolean hasCtsDelta;
    public int ctsDelta;
    public boolean hasDtsDelta;
    public int dtsDelta;
    public boolean randomAccess;
    public int stateIndication;
    public boolean hasOffset;
    public long offset;
    public long auxiliaryOffset;

    /**
     * A negative offset means there is no offset: hasOffset becomes false and offset is stored as
     * 0.
     */
    public PacketHeader(int sequence, int timestamp, long offset, RtpMpeg4Config rtpMpeg4Config) {
        this.config = rtpMpeg4Config;
        this.sequence = sequence;
        this.timestamp = timestamp;
        if (offset < 0) {
            this.hasOffset = false;
            this.offset = 0;
            return;
        }
        this.hasOffset = true;
        this.offset = offset;
    }

    public PacketHeader(BitStream bitStream, PacketHeader packetHeader, RtpMpeg4Config rtpMpeg4Config) {
        this.config = rtpMpeg4Config;
        // The flags start true only when the config gives the field a width; readFields then
        // replaces them with the bits it reads.
        this.hasCtsDelta = rtpMpeg4Config.ctsDeltaLength > 0;
        this.hasDtsDelta = rtpMpeg4Config.dtsDeltaLength > 0;
        readFields(bitStream, packetHeader);
    }

    // A null previous header means the first header, which carries absolute values.
    public void readFields(BitStream bitStream, PacketHeader packetHeader) {
        // sizeLength bits are read even when it is 0, so the value read then is whatever readBits
        // returns for a zero width.
        this.sequence = bitStream.readBits(this.config.sizeLength);
        if (packetHeader == null) {
            this.timestamp = bitStream.readBits(this.config.indexLength);
        } else {
            // The delta is stored minus one, so consecutive timestamps cost zero: a previous value
            // of 7 and delta bits of 2 give 7 + 1 + 2 = 10.
            this.timestamp = packetHeader.timestamp + 1 + bitStream.readBits(this.config.indexDeltaLength);
        }
        // Each optional value is preceded by a one-bit presence flag, and the value is read only
        // when that flag is set.
        if (this.config.ctsDeltaLength > 0) {
            this.hasCtsDelta = bitStream.readBoolean();
            if (this.hasCtsDelta) {
                this.ctsDelta = bitStream.readBits(this.config.ctsDeltaLength);
            }
        }
        if (this.config.dtsDeltaLength > 0) {
            this.hasDtsDelta = bitStream.readBoolean();
            if (this.hasDtsDelta) {
                this.dtsDelta = bitStream.readBits(this.config.dtsDeltaLength);
            }
        }
        if (this.config.randomAccessIndication > 0) {
            this.randomAccess = bitStream.readBoolean();
        }
        if (this.config.streamStateIndication > 0) {
            this.stateIndication = bitStream.readBits(this.config.streamStateIndication);
        }
        // hasOffset defaults to true and is read from the stream only when selective encryption is
        // configured.
        this.hasOffset = true;
        if (this.config.selectiveEncryptionUsed > 0) {
            this.hasOffset = bitStream.readBoolean();
        }
        if (packetHeader == null) {
            // The first header carries the absolute offset in initialIvSize bits, and its
            // auxiliary value whenever keyIndicatorLength is non-zero.
            this.offset = bitStream.readLongBits(this.config.initialIvSize);
            if (this.config.keyIndicatorLength > 0) {
                this.auxiliaryOffset = bitStream.readLongBits(this.config.keyIndicatorLength);
                return;
            }
            return;
        }
        // Later offsets are predicted as previous offset plus previous sequence: a previous offset
        // of 1000 and sequence of 200 give 1200, and then any signed delta is added.
        this.offset = packetHeader.offset + ((long) packetHeader.sequence);
        if (this.config.deltaIvSize > 0) {
            this.offset += bitStream.readSignedLongBits(this.config.deltaIvSize);
        }
        // After the first header, the auxiliary value is present only when both the per-unit flag
        // and its width are set.
        if (this.config.keyIndicatorPerAu > 0 && this.config.keyIndicatorLength > 0) {
            this.auxiliaryOffset = bitStream.readLongBits(this.config.keyIndicatorLength);
        }
    }

    public void writeFields(BitStream bitStream, PacketHeader packetHeader) {
        bitStream.writeBitsValue(this.sequence, this.config.sizeLength);
        if (packetHeader == null) {
            bitStream.writeBitsValue(this.timestamp, this.config.indexLength);
        } else {
            // The inverse of the delta decoding: a timestamp of 10 after 7 writes 10 - 7 - 1 = 2.
            bitStream.writeBitsValue((this.timestamp - packetHeader.timestamp) - 1, this.config.indexDeltaLength);
        }
        if (this.config.ctsDeltaLength > 0) {
            bitStream.writeBoolean(this.hasCtsDelta);
            if (this.hasCtsDelta) {
                bitStream.writeBitsValue(this.ctsDelta, this.config.ctsDeltaLength);
            }
        }
        if (this.config.dtsDeltaLength > 0) {
            bitStream.writeBoolean(this.hasDtsDelta);
            if (this.hasDtsDelta) {
                bitStream.writeBitsValue(this.dtsDelta, this.config.dtsDeltaLength);
            }
        }
        if (this.config.randomAccessIndication > 0) {
            bitStream.writeBoolean(this.randomAccess);
        }
        if (this.config.streamStateIndication > 0) {
            bitStream.writeBitsValue(this.stateIndication, this.config.streamStateIndication);
        }
        if (this.config.selectiveEncryptionUsed > 0) {
            bitStream.writeBoolean(this.hasOffset);
        }
        if (packetHeader == null) {
            bitStream.writeLongBitsValue(this.offset, this.config.initialIvSize);
            if (this.config.keyIndicatorLength > 0) {
                bitStream.writeLongBitsValue(this.auxiliaryOffset, this.config.keyIndicatorLength);
                return;
            }
            return;
        }
        if (this.config.deltaIvSize > 0) {
            // Writes only the difference from the same prediction readFields uses, so it pairs
            // with readSignedLongBits there.
            bitStream.writeLongBits(this.offset - (packetHeader.offset + ((long) packetHeader.sequence)), this.config.deltaIvSize);
        }
        if (this.config.keyIndicatorPerAu > 0 && this.config.keyIndicatorLength > 0) {
            bitStream.writeLongBitsValue(this.auxiliaryOffset, this.config.keyIndicatorLength);
        }
    }

    /**
     * With a DTS delta it returns that delta; otherwise it returns timestamp * frameSize, so
     * timestamp 3 with frameSize 1024 gives 3072.
     */
    public int getEndOffset() {
        return this.hasDtsDelta ? this.dtsDelta : this.timestamp * this.config.frameSize;
    }

    /**
     * Returns the config timescale when a DTS delta is present, and the sample rate otherwise.
     */
    public int getDataLength() {
        return this.hasDtsDelta ? this.config.timescale : this.config.sampleRate;
    }

    // Size of this header in bits.
    public int headerSize(boolean first) {
        // Every flag the config enables adds one bit, and each optional value adds its width only
        // when its flag is set. For example, sizeLength 13 with indexDeltaLength 3 and nothing
        // else gives 16 bits for a later header.
        int i = first ? this.config.sizeLength + this.config.indexLength : this.config.sizeLength + this.config.indexDeltaLength;
        if (this.config.ctsDeltaLength > 0) {
            i = (this.hasCtsDelta ? this.config.ctsDeltaLength : 0) + i + 1;
        }
        if (this.config.dtsDeltaLength > 0) {
            i = (this.hasDtsDelta ? this.config.dtsDeltaLength : 0) + i + 1;
        }
        if (this.config.randomAccessIndication > 0) {
            i++;
        }
        i += this.config.streamStateIndication;
        if (this.config.selectiveEncryptionUsed > 0) {
            i++;
        }
        if (first) {
            // The first header counts keyIndicatorLength unconditionally; this matches readFields,
            // because a width of 0 adds nothing.
            return this.config.initialIvSize + i + this.config.keyIndicatorLength;
        }
        i += this.config.deltaIvSize;
        return this.config.keyIndicatorPerAu > 0 ? i + this.config.keyIndicatorLength : i;
    }
}
