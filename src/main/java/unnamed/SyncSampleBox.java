/*
 * Holds the 'stss' sync sample table, read and written as a 32-bit count followed by that many
 * 32-bit numbers; isSync looks a sample up by binary search.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'stss': the numbers (from 1, rising) of the sync samples.
 */
public class SyncSampleBox extends IntTableBox {
	public SyncSampleBox() throws Mp4Exception {
		super("stss", 1);
	}

	/**
	 * sample counts from 0.
	 */
	public boolean isSync(int sample) {
		int low = 0, high = count - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int number = get(mid, 0);
			// Entries count from 1, so sample 4 matches the entry 5; the search needs the entries
			// rising.
			if (number == sample + 1) {
				return true;
			} else if (number < sample + 1) {
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}
		return false;
	}

	public long size() {
		// Adds the count and four bytes per entry to the inherited header size.
		return super.size() + 4 + 4L * count;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		count = 0;
		for (int n = in.readInt(); n > 0; n--) {
			add(in.readInt());
		}
		return size();
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		out.writeInt(count);
		for (int i = 0; i < count; i++) {
			out.writeInt(get(i, 0));
		}
	}
}
