/*
 * Parses, sizes and writes an audio sample entry box whose only permitted child is an EsdBox
 * holding the codec configuration. read consumes a fixed 28 byte body and hands the rest to
 * BoxContainer, whose child boxes reach onBox. When building in memory, initConfig or setConfigBox
 * supplies that child instead. write emits the same fixed body, taking the sample rate from the
 * media header of an ancestor box, and then writes the config child.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioSampleEntry extends BoxContainer implements DataReferenceEntry {
    /**
     * Kept zero based: read subtracts 1 from the stored value and write adds it back, so a stored
     * 1 becomes 0 here.
     */
    public short dataReferenceIndex;
    private EsdBox codecConfig;

    public AudioSampleEntry() throws Mp4Exception {
        init(null, "mp4a", null);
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

    /**
     * Records the config child; any other child type aborts parsing with an Mp4Exception.
     */
    public void onBox(Box box) throws Mp4Exception {
        if (box instanceof EsdBox) {
            codecConfig = (EsdBox) box;
            return;
        }
        throw new Mp4Exception();
    }

    /**
     * The 28 added bytes match the fixed body that write emits between the header and the config
     * box.
     */
    public long size() {
        return (super.size() + 16 + 8 + 2 + 2);
    }

    public long read(DataInput in, long offset, long size)
            throws IOException, Mp4Exception {
        long initSize = size;
        if (size < 28) {
            throw new IOException();
        }
        in.readShort(); // reserved
        in.readShort(); // reserved
        in.readShort(); // reserved
        // A stored index of 0 gives -1 here and is rejected just below.
        dataReferenceIndex = (short) (in.readShort() - 1);
        if (dataReferenceIndex < 0) {
            throw new Mp4Exception();
        }
        
        in.readInt(); // reserved
        in.readInt(); // reserved

        in.readInt(); // channelcount & samplesize
		in.readInt(); // payload type & reserved
        in.readInt(); // samplerate

        size -= 28;
        // If super.read leaves any of the remainder unconsumed, the IOException below is thrown;
        // on success the whole size given is reported as consumed.
        size -= super.read(in, offset + 28, size);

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
     * onBox runs first so codecConfig is set before the box joins the children; getDecoderInfo,
     * setDescriptor and write all dereference it.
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
        StringBuffer buffer = new StringBuffer("AudioSampleEntry: ");
        buffer.append("DataReferenceIndex: ");
        buffer.append(dataReferenceIndex);
        buffer.append(super.toString());
        return buffer.toString();
    }

    public void write(RandomAccessFile out) throws IOException, Mp4Exception {
        writeHeader(out);
        out.writeShort(0);  // reserved
        out.writeShort(0); // reserved
        out.writeShort(0); // reserved
        out.writeShort(dataReferenceIndex + 1);
        out.writeInt(0);  // reserved
        out.writeInt(0);  // reserved
		
        out.writeShort(2);      // channelcount
        out.writeShort(16);     // samplesize
        out.writeInt(0);        // reserved & payloadtype

        // sample rate comes from the track four levels up
        MediaBox ati = (MediaBox) getParent().getParent().getParent().getParent();
        out.writeShort((short)ati.mediaHeader.timeScale);

        out.writeShort(0); // reserved

        codecConfig.write(out);
    }

}
