package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'stsc': for each chunk, its sample count and sample description index (from 1). On the wire,
 * runs of equal chunks are one (first chunk, samples per chunk, description) entry; they are
 * spread to one row a chunk once the chunk count is known (expand).
 */
public class SampleToChunkBox extends IntTableBox {
	public int chunkCount;

	private int[] runs = new int[0];

	public SampleToChunkBox() throws Mp4Exception {
		super("stsc", 2);
	}

	/**
	 * One chunk of sampleCount samples of the given description.
	 */
	public void setValues(int description, int sampleCount) {
		setValues(new int[] { sampleCount, description }, 0);
	}

	public void setValues(int[] entries, int version) {
		super.setValues(entries, version);
		chunkCount = count;
	}

	public int add(int sampleCount, int description) {
		int row = addRow();
		put(row, 0, sampleCount);
		put(row, 1, description);
		chunkCount = count;
		return row;
	}

	public int getChunkSampleCount(int chunk) {
		return get(chunk, 0);
	}

	void expand(int chunks) {
		count = 0;
		for (int i = 0; i < runs.length; i += 3) {
			int last = i + 3 < runs.length ? runs[i + 3] - 1 : chunks;
			for (int chunk = runs[i]; chunk <= last; chunk++) {
				add(runs[i + 1], runs[i + 2]);
			}
		}
		chunkCount = count;
	}

	private int runCount() {
		int n = 0;
		for (int i = 0; i < count; i++) {
			if (i == 0 || get(i, 0) != get(i - 1, 0) || get(i, 1) != get(i - 1, 1)) {
				n++;
			}
		}
		return n;
	}

	public long size() {
		return super.size() + 4 + 12L * runCount();
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		int n = in.readInt();
		if (n < 0 || n > (size - 8) / 12) {
			throw new Mp4Exception();
		}
		runs = new int[3 * n];
		for (int i = 0; i < runs.length; i++) {
			runs[i] = in.readInt();
		}
		return 8 + 12L * n;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		out.writeInt(runCount());
		for (int i = 0; i < count; i++) {
			if (i == 0 || get(i, 0) != get(i - 1, 0) || get(i, 1) != get(i - 1, 1)) {
				out.writeInt(i + 1);
				out.writeInt(get(i, 0));
				out.writeInt(get(i, 1));
			}
		}
	}
}
