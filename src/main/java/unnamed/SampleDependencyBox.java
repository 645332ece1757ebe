/*
 * Keeps one unsigned dependency byte per sample. The sample count is not stored but taken from the
 * bytes left after the header.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'sdtp': one dependency byte for each sample.
 */
public class SampleDependencyBox extends IntTableBox {
	public SampleDependencyBox() throws Mp4Exception {
		super("sdtp", 1);
	}

	public long size() {
		return super.size() + count;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		long n = super.read(in, filePos, size);
		count = 0;
		// Reads every byte from the header's end up to the box size.
		for (long i = n; i < size; i++) {
			add(in.readUnsignedByte());
		}
		return size;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		for (int i = 0; i < count; i++) {
			// Only the low 8 bits of each value are written.
			out.write(get(i, 0));
		}
	}
}
