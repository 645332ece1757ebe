package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A sample entry with no ES descriptor (text, or the base of the RTP hint entry): 6 reserved
 * bytes, the data reference index (from 1 on the wire), then the entry's fields kept as bytes.
 */
public class TextSampleEntry extends Box implements DataReferenceEntry {
	public short dataReferenceIndex;

	protected byte[] config = new byte[0];

	public TextSampleEntry() {
	}

	public TextSampleEntry(String type) throws Mp4Exception {
		init(null, type == null ? "text" : type, null);
	}

	public short getDataReferenceIndex() {
		return dataReferenceIndex;
	}

	public Attribute getDecoderInfo() {
		return null;
	}

	public String getDisplayName() {
		return getType();
	}

	public byte[] getConfigBytes() {
		return config;
	}

	public void initConfig(short dataReferenceIndex, byte[] config, int length) {
		this.dataReferenceIndex = dataReferenceIndex;
		this.config = new byte[length];
		System.arraycopy(config, 0, this.config, 0, length);
	}

	public void setDescriptor(Attribute descriptor) {
	}

	public long size() {
		return 8 + config.length;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		in.skipBytes(6);
		dataReferenceIndex = (short) (in.readShort() - 1);
		config = new byte[(int) size - 8];
		in.readFully(config);
		return size;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		writeHeader(out);
		out.write(new byte[6]);
		out.writeShort(dataReferenceIndex + 1);
		out.write(config);
	}
}
