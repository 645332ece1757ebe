/*
 * Parses, sizes and writes a visual sample entry box. Its fixed 78 byte body carries the data
 * reference index, width, height, resolutions, a 32 byte compressor name and depth, followed by
 * child boxes of which only an EsdBox is accepted. read fills these fields and passes the
 * remainder to BoxContainer, whose children arrive through onBox. When building, initConfig or
 * setConfigBox adds the config box. write emits the same 78 bytes and then the config box.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VisualSampleEntry extends BoxContainer implements DataReferenceEntry {
    public short dataReferenceIndex;
    private EsdBox codecConfig;
    /**
     * 320 by 240 stays the frame size until read or setSize replaces it.
     */
    public int width = 320;
    public int height = 240;
    private int horizResolution = 0x00480000;
    private int vertResolution = 0x00480000;
    /**
     * Must be exactly 32 bytes, because read fills it with readFully and write emits it whole
     * inside the 78 byte body.
     */
    private byte[] compressorName = new byte[32];
    private int depth = 0x0018;
    public VisualSampleEntry() throws Mp4Exception {
        init(null, "mp4v", null);
    }


    public byte[] getConfigBytes() {
        if (codecConfig == null) {
            return null;
        }
        return codecConfig.getData();
    }

    public String getDisplayName() {
        return getType();
    }

    public short getDataReferenceIndex() {
        return dataReferenceIndex;
    }

    public Attribute getDecoderInfo() throws BoxParseException {
        return codecConfig.toBox();
    }

    public void onBox(Box box) throws Mp4Exception {
        if (box instanceof EsdBox) {
            codecConfig = (EsdBox) box;
        }
        else {
            throw new Mp4Exception();
        }
    }

    public long size() {
        // 78 bytes: 8 for reserved fields and index, 16 for version, reserved and vendor, 4 for
        // width and height, 8 for resolutions, 4 for data size, 2 for frame count, 32 for the
        // name, 2 for depth and 2 for the predefined value.
        return (super.size() + 78);
    }

    public long read(DataInput in, long offset, long size)
            throws IOException, Mp4Exception {
        long initSize = size;
        if (size < 78) {
            throw new IOException();
        }
        in.readShort(); // reserved
        in.readShort(); // reserved
        in.readShort(); // reserved
        // Stored zero based: a file value of 0 becomes -1 and is rejected.
        dataReferenceIndex = (short) (in.readShort() - 1);
        if (dataReferenceIndex < 0) {
            throw new Mp4Exception();
        }

        in.skipBytes(2);        // version
        in.skipBytes(2);        // reserved

        in.skipBytes(12);        // vendor
        width = in.readShort();
        height = in.readShort();
        horizResolution = in.readInt();
        vertResolution = in.readInt();
        in.skipBytes(4);        // dataSize
        in.skipBytes(2);        // frameCount
        in.readFully(compressorName);
        depth = in.readShort();
        in.skipBytes(2);        // pre-defined = -1

        size -= 78;
        // Child boxes must consume exactly the rest, otherwise IOException is thrown; on success
        // the full size is reported as consumed.
        size -= super.read(in, offset + 78, size);

        if (size != 0) {
            throw new IOException();
        }

        return initSize;
    }

    public void initConfig(short dataReferenceIndex, byte[] descriptor,
                     int descriptorHandler) throws Mp4Exception {
        this.dataReferenceIndex = dataReferenceIndex;
        EsdBox cfg = new EsdBox();
        cfg.setData(descriptor, descriptorHandler);
        setConfigBox(cfg);
    }

    public void setConfigBox(EsdBox cfg) throws Mp4Exception {
        onBox(cfg);
        addBox(cfg);
        cfg.attach(this, cfg.getOffset(), cfg.getLength());
    }

    public void setDescriptor(Attribute descriptorBox)
            throws BoxParseException {
        codecConfig.setDataFrom(descriptorBox);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("VisualSampleEntry: ");
        buffer.append("DataReferenceIndex: ");
        buffer.append(dataReferenceIndex);
        buffer.append(super.toString());
        return buffer.toString();
    }

    public void write(RandomAccessFile out) throws IOException, Mp4Exception {
        writeHeader(out);
        out.writeShort(0); // reserved
        out.writeShort(0); // reserved
        out.writeShort(0); // reserved
        out.writeShort(dataReferenceIndex + 1);
        // These 16 zero bytes fill the version, reserved and vendor slots that read skips.
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(width);
        out.writeShort(height);
        out.writeInt(horizResolution);
        out.writeInt(vertResolution);
        out.writeInt(0);  // data size
        out.writeShort(1);  // frame count
        out.write(compressorName);
        out.writeShort(depth);
        out.writeShort(-1);  // predefined

        codecConfig.write(out);
    }

}
