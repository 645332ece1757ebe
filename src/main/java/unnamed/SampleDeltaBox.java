/*
 * Keeps one duration per sample in a single-column table and stores it as runs of equal deltas.
 * Read expands each (sample count, delta) run into one row per sample, and write folds consecutive
 * equal rows back into runs.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'stts': the duration of each sample, stored as runs of equal deltas.
 */
public class SampleDeltaBox extends IntTableBox {
	public SampleDeltaBox() throws Mp4Exception {
		super("stts", 1);
	}

	protected SampleDeltaBox(String type) throws Mp4Exception {
		super(type, 1);
	}

	public int getDelta(int sample) {
		return get(sample, 0);
	}

	public void setDelta(int sample, int delta) {
		put(sample, 0, delta);
	}

	/**
	 * Counts the rows whose delta differs from the row before; for example, deltas 10, 10, 20 give
	 * 2 runs.
	 */
	private int runs() {
		int runs = 0;
		for (int i = 0; i < count; i++) {
			if (i == 0 || get(i, 0) != get(i - 1, 0)) {
				runs++;
			}
		}
		return runs;
	}

	public long size() {
		// Adds 4 bytes for the run count and 8 per run, for its sample count and delta.
		return super.size() + 4 + 8L * runs();
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		// Resetting count makes read replace the rows rather than append to them.
		count = 0;
		for (int runs = in.readInt(); runs > 0; runs--) {
			int samples = in.readInt();
			int delta = in.readInt();
			while (samples-- > 0) {
				add(delta);
			}
		}
		// Returns the size the table takes when written, which is the size recomputed from the
		// runs.
		return size();
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		out.writeInt(runs());
		for (int i = 0, run = 0; i < count; i++) {
			run++;
			// A run closes at the last sample or where the next delta differs, so 10, 10, 20
			// writes (2, 10) then (1, 20).
			if (i == count - 1 || get(i, 0) != get(i + 1, 0)) {
				out.writeInt(run);
				out.writeInt(get(i, 0));
				run = 0;
			}
		}
	}
}
