/*
 * Keeps a 16-bit priority per sample after the header. The count comes from how many whole 2-byte
 * entries fit in the box.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'stdp': a 16-bit degradation priority for each sample.
 */
public class SampleFlagsBox extends IntTableBox {
	public SampleFlagsBox() throws Mp4Exception {
		super("stdp", 1);
	}

	public short getFlags(int sample) {
		return (short) get(sample, 0);
	}

	public long size() {
		return super.size() + 2L * count;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		long n = super.read(in, filePos, size);
		count = 0;
		// A trailing odd byte is not read.
		for (long i = n; i + 2 <= size; i += 2) {
			// readShort sign-extends the value; getFlags casts it back to short.
			add(in.readShort());
		}
		// Returns the header bytes plus 2 per entry read.
		return n + 2L * count;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		for (int i = 0; i < count; i++) {
			out.writeShort(get(i, 0));
		}
	}
}
