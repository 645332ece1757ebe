/*
 * Holds the payload of an "esds" box as opaque bytes on top of the header handling in
 * VersionFlags. read parses the header through super and then takes the remaining bytes as the
 * payload. size, write, toBox and toString all use data, so read, setData or setDataFrom must run
 * first, or a NullPointerException follows. getData and setData copy the bytes, so callers never
 * share the stored array.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class EsdBox extends VersionFlags {
    private byte[] data;

    public EsdBox() throws Mp4Exception {
        init(null, "esds", null);
    }

    public byte[] getData() {
        byte[] copy = new byte[this.data.length];
        System.arraycopy(this.data, 0, copy, 0, this.data.length);
        return copy;
    }

    public Attribute toBox() throws BoxParseException {
        return new Attribute(this.data, this.data.length);
    }

    public long size() {
        return super.size() + ((long) this.data.length);
    }

    /**
     * Returns the total number of bytes consumed, header plus payload. The payload length is the
     * box size minus the header size, and values below zero or above Integer.MAX_VALUE are
     * rejected.
     */
    public long read(DataInput dataInput, long offset, long size) throws IOException, Mp4Exception {
        long headerSize = super.read(dataInput, offset, size);
        if (size < 0) {
            throw new IOException();
        }
        long dataLength = size - headerSize;
        if (dataLength < 0 || dataLength > 2147483647L) {
            throw new Mp4Exception();
        }
        this.data = readBytes(dataInput, (int) dataLength);
        return headerSize + dataLength;
    }

    /**
     * Caps the first buffer at 65536 bytes and doubles it only as data actually arrives. For a
     * length of 200000 the buffer grows 65536, then 131072, then 200000. A length of 0 returns an
     * empty array, and readFully throws EOFException if the input ends early.
     */
    private static byte[] readBytes(DataInput dataInput, int length) throws IOException {
        byte[] result = new byte[Math.min(length, 65536)];
        int filled = 0;
        while (filled < length) {
            if (filled == result.length) {
                // The growth is computed in long and capped at length, so the doubling never
                // overflows int and never overshoots the length.
                result = Arrays.copyOf(result, (int) Math.min((long) length, result.length * 2L));
            }
            int count = result.length - filled;
            dataInput.readFully(result, filled, count);
            filled += count;
        }
        return result;
    }

    /**
     * Copies the first length bytes; a length longer than source throws IndexOutOfBoundsException.
     */
    public void setData(byte[] source, int length) {
        this.data = new byte[length];
        System.arraycopy(source, 0, this.data, 0, length);
    }

    public void setDataFrom(Attribute attribute) throws BoxParseException {
        if (attribute == null) {
            throw new BoxParseException();
        }
        byte[] bytes = attribute.toBytes();
        setData(bytes, bytes.length);
    }

    public String toString() {
        return new StringBuffer(" ESD: ").append(super.toString()).append(" Data length: ").append(this.data.length).toString();
    }

    /**
     * Writes the header first and then the payload, the same order that read expects.
     */
    public void write(RandomAccessFile randomAccessFile) throws IOException, Mp4Exception {
        super.write(randomAccessFile);
        randomAccessFile.write(this.data, 0, this.data.length);
    }
}
