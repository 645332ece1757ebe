/*
 * Reads and writes the movie header box. setValues chooses version 1 when the duration needs more
 * than 32 bits, and size then reports that version's larger body. read skips the fixed fields.
 * write emits rate 1.0, volume 1.0 and the identity matrix.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'mvhd': times, time scale, duration and the next free track id of the movie.
 */
public class MovieHeader extends TimedHeaderBox {
	/** Identity transformation in 16.16 and 2.30 fixed point. */
	static final int[] MATRIX = { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 };

	public int timeScale, nextTrackId;

	public MovieHeader() throws Mp4Exception {
		init(null, "mvhd", null);
	}

	public void setValues(int timeScale, long created, long modified, int nextTrackId, long duration) {
		this.timeScale = timeScale;
		this.created = created;
		this.modified = modified;
		this.nextTrackId = nextTrackId;
		this.duration = duration;
		set(duration > 0xffffffffL ? 1 : 0, 0);
	}

	public long size() {
		// Version 1 widens the times and duration to 64 bits: 28 + 80 = 108 bytes against 16 + 80
		// = 96.
		return super.size() + (version == 1 ? 108 : 96);
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		long n = super.read(in, filePos, size);
		timeScale = readTimes(in, 0);
		// 76 = 4 rate + 2 volume + 10 reserved + 36 matrix + 24 pre-defined.
		in.skipBytes(76); // rate, volume, reserved, matrix, pre-defined
		nextTrackId = in.readInt();
		return size();
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		writeTimes(out, timeScale, 0);
		out.writeInt(0x10000); // rate 1.0
		out.writeShort(0x100); // volume 1.0
		out.write(new byte[10]);
		for (int i = 0; i < MATRIX.length; i++) {
			out.writeInt(MATRIX[i]);
		}
		// Pre-defined zeros.
		out.write(new byte[24]);
		out.writeInt(nextTrackId);
	}
}
