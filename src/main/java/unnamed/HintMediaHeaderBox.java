/*
 * Reads and writes a hint media header box: the version and flags handled by VersionFlags, then a
 * 16 byte body of two 16 bit PDU sizes and three 32 bit bitrates. size, read and write all account
 * for the same 16 bytes after the superclass part. setValues fills the fields for writing, with
 * the flags set to 0.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HintMediaHeaderBox extends VersionFlags {
    private short maxPduSize = 0;
    private short avgPduSize = 0;
    private int maxBitrate = 0;
    private int avgBitrate = 0;
    private int slidingAvgBitrate = 0;

    public HintMediaHeaderBox() throws Mp4Exception {
        init(null, "hmhd", null);
    }

    public long size() {
        return super.size() + 16;
    }

    public long read(DataInput in, long offset, long size)
            throws IOException, Mp4Exception {
        // super.read consumes the version and flags and returns how many bytes it used. The body
        // must fit in what is left of size, and the returned total is that count plus 16.
        long skip = super.read(in, offset, size);
        if (size - skip < 16) {
            throw new IOException();
        }

        maxPduSize = in.readShort();
        avgPduSize = in.readShort();
        maxBitrate = in.readInt();
        avgBitrate = in.readInt();
        slidingAvgBitrate = in.readInt();
        return skip + 16;
    }

    public void setValues(int version, short maxPduSize, short avgPduSize,
                          int maxBitrate, int avgBitrate,
                          int slidingAvgBitrate) {
        // Flags are always written as 0 here; only the version varies.
        super.set(version, 0);
        this.maxPduSize = maxPduSize;
        this.avgPduSize = avgPduSize;
        this.maxBitrate = maxBitrate;
        this.avgBitrate = avgBitrate;
        this.slidingAvgBitrate = slidingAvgBitrate;
    }


    public String toString() {
        StringBuffer buffer = new StringBuffer("HintMedaiHeader");
        buffer.append(super.toString());
        buffer.append(" maxPDUsize: ");
        buffer.append(maxPduSize);
        buffer.append(" avgPDUsize: ");
        buffer.append(avgPduSize);
        buffer.append(" maxbitrate: ");
        buffer.append(maxBitrate);
        buffer.append(" avgbitrate: ");
        buffer.append(avgBitrate);
        buffer.append(" slidingavgbitrate: ");
        buffer.append(slidingAvgBitrate);
        buffer.append(" ");
        buffer.append(super.toString());
        return buffer.toString();
    }

    public void write(RandomAccessFile out) throws IOException, Mp4Exception {
        super.write(out);
        out.writeShort(maxPduSize);
        out.writeShort(avgPduSize);
        out.writeInt(maxBitrate);
        out.writeInt(avgBitrate);
        out.writeInt(slidingAvgBitrate);
    }
}
