/*
 * Represents one hint sample as two parts: an 8 byte header built from tag, dataOffset and four
 * header bytes, and a data payload. When building, setData points at a slice of a caller's array;
 * when reading, loadSample parses an incoming header and copies the rest. getSample then returns
 * part 0 as a freshly encoded header and part 1 as the payload. Both counts are 0 until data is
 * set.
 */
package unnamed;

public class HintSampleData extends PayloadFormat {
    private int tag;
    private int dataOffset;
    private int headerByte0;
    private int headerByte1;
    private int headerByte2;
    private int headerByte3;
    private byte[] data;
    private int dataStart;
    private int dataLength;
    private int extra;
    // 1 when all remaining bytes fitted into the size given to setData
    private int lastFlag;

    public HintSampleData() {
    }

    public int setData(byte[] data, int start, int extra, int size, long ts) {
        // The 8 header bytes come off the budget first. A payload is taken only on the first call,
        // so a second call returns 0 and leaves the slice unchanged. Example: array length 100,
        // start 20 and size 58 leave a budget of 50, the 80 available bytes are cut to 50, and
        // lastFlag is 0.
        size -= 8;
        int length = 0;
        if (this.data == null && size > 0) {

            length = data.length - start;
            lastFlag = 1;
            if (length > size)
            {
                length = size;
                lastFlag = 0;
            }
        }
        if (length > 0) {
            dataOffset = start;
            // The caller's array is kept by reference, so its contents must stay unchanged until
            // the sample is written.
            this.data = data;
            dataStart = start;
            dataLength = length;
            this.extra = extra;
        }
        return length;
    }

    /**
     * Loads the sample: parses the 8 byte header and copies the remaining bytes.
     *
     * @param offset position of the header in data
     * @param length of this chunk
     * @return consumed this many bytes when done
     */
    public int loadSample(byte[] data, int offset, int length) {
        int used = parseHeader(data, offset, length);
        // The payload is copied, so length must be at least the number of header bytes parsed, or
        // the array size here becomes negative.
        this.data = new byte[length - used];
        dataStart = 0;
        dataLength = length - used;
        extra = -1;

        System.arraycopy(data, offset + used, this.data, dataStart, dataLength);

        return used + dataLength;  // consumed
    }

    private int parseHeader(byte[] buffer, int start, int length) {
        BitStream bs = new BitStream(buffer, start, start + length);
        tag = bs.readBits(8);
        dataOffset = bs.readBits(24);
        headerByte0 = bs.readBits(8);
        headerByte1 = bs.readBits(8);
        headerByte2 = bs.readBits(8);
        headerByte3 = bs.readBits(8);
        // Returns how many bytes the six fields took from start, which is 8 when all 64 bits are
        // read.
        return bs.getBytePosition() - start;
    }

    private int writeHeader(byte[] buffer, int start) {
        BitStream bs = new BitStream(buffer, start);
        bs.writeBitsValue(tag, 8);
        bs.writeBitsValue(dataOffset, 24);
        bs.writeBitsValue(headerByte0, 8);
        bs.writeBitsValue(headerByte1, 8);
        bs.writeBitsValue(headerByte2, 8);
        bs.writeBitsValue(headerByte3, 8);
        return bs.getBytePosition();
    }

    private byte[] buildHeader() {
        byte[] hs = new byte[8];
        writeHeader(hs, 0);
        return hs;
    }

    public void attach(int trackId, RawBox box) {
    }

    // sample 0 is the header, sample 1 the data
    public SampleChunk getSample(int sampleId) {
        if (sampleId >= 0 && sampleId < getSampleCount()) {
            if (sampleId == 0) {
                return new SampleChunk(buildHeader(), 0, 8);
            }
            return new SampleChunk(data, dataStart, dataLength, extra);
        }
        return null;
    }

    public int getDataSize() {
        if (data == null) {
            return 0;
        }
        return 8 + dataLength;
    }

    public int getLastFlag() {
        return lastFlag;
    }

    public int getSampleCount() {
        if (data == null) {
            return 0;
        }
        return 2;
    }

    public PayloadFormat createEmpty() {
        return new HintSampleData();
    }

    public int getEntryCount() {
        if (data == null) {
            return 0;
        }
        return 1;
    }

    public SampleFragment getFragment(int sampleNo) {
        if (sampleNo >= 0 && sampleNo < getEntryCount()) {
            return new SampleFragment(data, dataLength);
        }
        return null;
    }

    public void visit(HintPacket entry) {
    }
}
