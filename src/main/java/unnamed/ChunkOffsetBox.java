/*
 * Keeps a chunk offset table as Long values after the version and flags. The box type alone
 * decides whether each entry takes four or eight bytes.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * 'stco' (32-bit) or 'co64' (64-bit): the file offset of each chunk, as Long entries.
 */
public class ChunkOffsetBox extends VersionFlags {
	public Vector entries = new Vector();

	public ChunkOffsetBox() throws Mp4Exception {
		init(null, "stco", null);
	}

	private boolean wide() {
		return getType().equals("co64");
	}

	public int getOffset(int chunk) {
		// Offsets past the int range come back truncated.
		return (int) ((Long) entries.elementAt(chunk)).longValue();
	}

	public void setOffset(int chunk, int offset) {
		// Masking stores the int as unsigned, so -1 becomes 4294967295.
		entries.setElementAt(new Long(offset & 0xffffffffL), chunk);
	}

	public int add(long offset) {
		entries.addElement(new Long(offset));
		return entries.size() - 1;
	}

	public long size() {
		// Four bytes of entry count, then four or eight per entry; three 'stco' entries add 16
		// bytes to the base size.
		return super.size() + 4 + (wide() ? 8L : 4L) * entries.size();
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		int n = in.readInt();
		// Clearing first drops entries left from an earlier read or add.
		entries.removeAllElements();
		for (int i = 0; i < n; i++) {
			entries.addElement(new Long(wide() ? in.readLong() : in.readInt() & 0xffffffffL));
		}
		// Returns the size computed from the entries just read.
		return size();
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		out.writeInt(entries.size());
		for (int i = 0; i < entries.size(); i++) {
			long offset = ((Long) entries.elementAt(i)).longValue();
			if (wide()) {
				out.writeLong(offset);
			} else {
				// In 32-bit form, only the low 32 bits of each offset are written.
				out.writeInt((int) offset);
			}
		}
	}
}
