/*
 * Reads and writes the track header fields that follow the base class's timed fields: the track
 * id, layer, alternate group and volume, a matrix, and the display width and height in 16.16 fixed
 * point. read skips the stored matrix, and write puts MovieHeader.MATRIX in its place.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'tkhd': id, duration and display size of a track; flags 1 (enabled) + 2 (in movie) + 4 (in preview).
 */
public class TrackHeader extends TimedHeaderBox {
	public int trackId, width, height;

	public int alternateGroup;

	private int layer, volume;

	public TrackHeader() throws Mp4Exception {
		init(null, "tkhd", null);
	}

	public TrackHeader(long now, int trackId, long duration) throws Mp4Exception {
		this();
		set(0, 7);
		created = modified = now;
		this.trackId = trackId;
		this.duration = duration;
	}

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public long size() {
		// A version 1 body is 12 bytes longer than a version 0 body.
		return super.size() + (version == 1 ? 92 : 80);
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		trackId = readTimes(in, 4);
		in.skipBytes(8);
		layer = in.readShort();
		alternateGroup = in.readShort();
		volume = in.readShort();
		// Skips 2 reserved bytes and the 36-byte matrix of nine ints.
		in.skipBytes(2 + 36);
		// Drops the fraction of the 16.16 value, so 0x01400000 gives 320.
		width = in.readInt() >>> 16;
		height = in.readInt() >>> 16;
		return size();
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		writeTimes(out, trackId, 4);
		out.write(new byte[8]);
		out.writeShort(layer);
		out.writeShort(alternateGroup);
		out.writeShort(volume);
		out.writeShort(0);
		int[] matrix = MovieHeader.MATRIX;
		for (int i = 0; i < matrix.length; i++) {
			out.writeInt(matrix[i]);
		}
		// Puts the integer into the upper 16 bits. Widths of 65536 or more do not fit.
		out.writeInt(width << 16);
		out.writeInt(height << 16);
	}
}
