/*
 * Serializes an RTP hint entry into a byte array. It writes two 16 bit values, the track id and a
 * 12 byte timescale entry, then a 12 byte offset entry for each offset that is nonzero.
 */
package unnamed;

import java.io.IOException;

public class RtpHintBox {
    private int cr = 1;
    private int mn = 1;
    private int trackId;
    private int timescale;
    private int timeOffset;
    private int sequenceOffset;

    public RtpHintBox(int trackId, int timescale) throws Mp4Exception {
        this.trackId = trackId;
        this.timescale = timescale;
    }

    public byte[] toBytes() throws IOException {
        // getSize must mirror writeFields, because the buffer is sized from it: 20 bytes base plus
        // 12 per nonzero offset, so 32 with one offset and 44 with both.
        BitStream bs = new BitStream(getSize());
        writeFields(bs);
        return bs.buffer;
    }

    private void writeFields(BitStream bs) throws IOException {
        bs.writeBitsValue(cr, 16);
        bs.writeBitsValue(mn, 16);
        bs.writeBitsValue(trackId, 32);
        bs.writeBitsValue(12, 32);
        bs.writeBitsValue(1953066355, 32); // 'tims'
        bs.writeBitsValue(timescale, 32);

        if (timeOffset != 0) {
            bs.writeBitsValue(12, 32);
            bs.writeBitsValue(1953722991, 32); // 'tsro'
            bs.writeBitsValue(timeOffset, 32);
        }
        if (sequenceOffset != 0) {
            bs.writeBitsValue(12, 32);
            bs.writeBitsValue(1936618095, 32); // 'snro'
            bs.writeBitsValue(sequenceOffset, 32);
        }
    }

    public int getSize() {
        int size = 16 + 4;
        if (timeOffset != 0) {
            size += 12;
        }
        if (sequenceOffset != 0) {
            size += 12;
        }
        return size;
    }
}
