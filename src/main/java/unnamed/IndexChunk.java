/*
 * Reads and writes an index box: a 24-byte header of flags, a 64-bit timestamp, an unsigned 32-bit
 * duration, mode and count, followed by one six-int record per entry. The entry count comes from
 * the superclass field flagsB, and the box length in 4-byte words comes from super.count. read
 * rejects counts whose records would not fit, then skips any bytes left past getSize.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Index box with one record per entry.
 */
public class IndexChunk extends Box2 {
	public long timestamp;
	public long duration;
	private int flags;
	private int mode;
	private int count;
	private int[] ids;
	private int[] types;
	private int[] offsets;
	private int[] sizes;
	private int[] times;
	private int[] lengths;
	private int[] extras;

	public IndexChunk(int flagsA, int flagsB, int count, int cacheCapacity,
			DataInputStream in) throws IOException {
		super(flagsA, flagsB, count, 200, cacheCapacity, in);
	}

	public void read(DataInputStream in) throws IOException {
		flags = in.readInt();
		timestamp = in.readLong();
		// Masked so the duration reads as unsigned; write stores only its low 32 bits back.
		duration = ((long) in.readInt()) & 0xffffffffL;
		mode = in.readInt();
		count = in.readInt();
		int n = super.flagsB;
		// Computed in long to avoid overflow. For example, a 30-word (120-byte) box fits at most 4
		// entries, since 24 + 24*4 = 120.
		if (n < 0 || 24L + 24L * n > 4L * super.count)
			throw new IOException("Invalid index entry count: " + n);
		ids = new int[n];
		types = new int[n];
		offsets = new int[n];
		sizes = new int[n];
		times = new int[n];
		lengths = new int[n];
		extras = new int[n];
		for (int i = 0; i < n; i++) {
			ids[i] = in.readInt();
			int t = in.readInt();
			// The second int packs an 8-bit type in its top byte and a 24-bit offset in the rest;
			// write repacks it the same way.
			types[i] = t >>> 24;
			offsets[i] = t & 0xffffff;
			sizes[i] = in.readInt();
			times[i] = in.readInt();
			lengths[i] = in.readInt();
			extras[i] = in.readInt();
		}
		in.skipBytes(4 * super.count - getSize());
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(flags);
		out.writeLong(timestamp);
		out.writeInt((int) duration);
		out.writeInt(mode);
		out.writeInt(count);
		int count = super.flagsB;
		for (int i = 0; i < count; i++) {
			out.writeInt(ids[i]);
			out.writeInt((types[i] << 24) | (offsets[i] & 0xffffff));
			out.writeInt(sizes[i]);
			out.writeInt(times[i]);
			out.writeInt(lengths[i]);
			out.writeInt(extras[i]);
		}
	}

	public long getTimeMillis() {
		return TimeUtil2.toMillis(timestamp);
	}

	public int getSize() {
		return 4 * 6 + 4 * 6 * super.flagsB;
	}
}
