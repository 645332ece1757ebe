/*
 * Keeps one size per sample. When all sizes are equal and nonzero, it writes that common size with
 * no per-sample table.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'stsz': the byte size of each sample; one size for all when they are equal.
 */
public class SampleSizeBox extends IntTableBox {
	public SampleSizeBox() throws Mp4Exception {
		super("stsz", 1);
	}

	/**
	 * Returns the shared size, or 0 when sizes differ or there are none; for example, sizes 100,
	 * 100 give 100 and sizes 100, 90 give 0.
	 */
	private int commonSize() {
		for (int i = 1; i < count; i++) {
			if (get(i, 0) != get(0, 0)) {
				return 0;
			}
		}
		return count > 0 ? get(0, 0) : 0;
	}

	public long size() {
		// Adds 8 for the common size and count, plus 4 per sample only when there is no common
		// size.
		return super.size() + 8 + (commonSize() == 0 ? 4L * count : 0);
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		int common = in.readInt();
		int samples = in.readInt();
		count = 0;
		for (int i = 0; i < samples; i++) {
			// A nonzero common size fills every row without reading a table.
			add(common != 0 ? common : in.readInt());
		}
		return size();
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		int common = commonSize();
		out.writeInt(common);
		out.writeInt(count);
		for (int i = 0; common == 0 && i < count; i++) {
			out.writeInt(get(i, 0));
		}
	}
}
