package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A full box that opens with its creation and modification times, one 32-bit value and the
 * duration, 32-bit in version 0 and 64-bit in version 1 ('mvhd', 'tkhd', 'mdhd').
 */
public abstract class TimedHeaderBox extends VersionFlags {
	public long created, modified, duration;

	/** Reads the times; skip bytes lie between the value and the duration. Returns the value. */
	protected int readTimes(DataInput in, int skip) throws IOException {
		boolean wide = version == 1;
		created = wide ? in.readLong() : in.readInt() & 0xffffffffL;
		modified = wide ? in.readLong() : in.readInt() & 0xffffffffL;
		int value = in.readInt();
		in.skipBytes(skip);
		duration = wide ? in.readLong() : in.readInt() & 0xffffffffL;
		return value;
	}

	/** Writes the header, in version 1 when the duration needs it, then the times. */
	protected void writeTimes(RandomAccessFile out, int value, int skip) throws IOException, Mp4Exception {
		if (version == 0 && duration > 0xffffffffL) {
			version = 1;
		}
		super.write(out);
		if (version == 1) {
			out.writeLong(created);
			out.writeLong(modified);
		} else {
			out.writeInt((int) created);
			out.writeInt((int) modified);
		}
		out.writeInt(value);
		out.write(new byte[skip]);
		if (version == 1) {
			out.writeLong(duration);
		} else {
			out.writeInt((int) duration);
		}
	}
}
