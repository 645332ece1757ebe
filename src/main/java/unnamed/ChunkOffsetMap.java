package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 'rtp ' sample entry of a hint track: hint track version, highest compatible version, largest
 * packet size, then 'tims' (time scale) and the optional 'tsro' (time offset) and 'snro'
 * (sequence offset) boxes.
 */
public class ChunkOffsetMap extends TextSampleEntry {
	public ChunkOffsetMap() throws Mp4Exception {
		super("rtp ");
	}

	public void setValues(int maxPacketSize, short version, short compatibleVersion, int timeScale, int timeOffset, int sequenceOffset) throws Mp4Exception {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(version);
			out.writeShort(compatibleVersion);
			out.writeInt(maxPacketSize);
			out.writeInt(12);
			out.writeBytes("tims");
			out.writeInt(timeScale);
			if (timeOffset != 0) {
				out.writeInt(12);
				out.writeBytes("tsro");
				out.writeInt(timeOffset);
			}
			if (sequenceOffset != 0) {
				out.writeInt(12);
				out.writeBytes("snro");
				out.writeInt(sequenceOffset);
			}
			config = bytes.toByteArray();
		} catch (IOException e) {
			throw new Mp4Exception(e.getMessage());
		}
	}
}
