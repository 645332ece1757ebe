/*
 * Parses, sizes and writes an MPEG-4 system sample entry box whose body is only an 8 byte prefix
 * of reserved fields and the data reference index, followed by child boxes. Children reach onBox
 * during super.read, and only an EsdBox is accepted. When building, initConfig or setConfigBox
 * provides that box. write emits the prefix and then the config box, so one must have been read or
 * set beforehand.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MpegSampleEntry extends BoxContainer implements DataReferenceEntry {
    public short dataReferenceIndex;
    private EsdBox codecConfig;

    /**
     * The default constructor.
     *
     * @throws Mp4Exception If the box can not be initialized.
     */
    public MpegSampleEntry() throws Mp4Exception {
        init(null, "mp4s", null);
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
            return;
        }
        throw new Mp4Exception();
    }

    public long size() {
        // The 8 bytes are the six reserved bytes plus the two byte data reference index.
        return (super.size() + 8);
    }

    public long read(DataInput in, long offset, long size)
            throws IOException, Mp4Exception {
        long initSize = size;
        if (size < 8) {
            throw new IOException();
        }
        in.readShort(); // reserved
        in.readShort(); // reserved
        in.readShort(); // reserved
        // Stored zero based: a file value of 1 becomes 0, and a file value of 0 gives -1, which is
        // rejected below.
        dataReferenceIndex = (short) (in.readShort() - 1);
        if (dataReferenceIndex < 0) {
            throw new Mp4Exception();
        }


        size -= 8;
        // The children must use up exactly the remaining size, otherwise IOException is thrown; on
        // success the full size passed in is returned.
        size -= super.read(in, offset + 8, size);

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

    /**
     * onBox sets codecConfig before addBox runs, so the accessors and write can use it.
     */
    public void setConfigBox(EsdBox cfg) throws Mp4Exception {
        onBox(cfg);
        addBox(cfg);
        cfg.attach(this, cfg.getOffset(), cfg.getLength());
    }

    public void setDescriptor(Attribute descriptorBox)
            throws BoxParseException {
        codecConfig.setDataFrom(descriptorBox);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("MpegSampleEntry: ");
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

        codecConfig.write(out);
    }

}
