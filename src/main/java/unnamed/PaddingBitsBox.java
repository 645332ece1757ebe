/*
 * Keeps one padding-bit count per sample in a one-column table. It is stored after a 32-bit sample
 * count, with two 3-bit values packed per byte.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'padb': the padding bits (0..7) at the end of each sample, two samples a byte.
 */
public class PaddingBitsBox extends IntTableBox {
	public PaddingBitsBox() throws Mp4Exception {
		super("padb", 1);
	}

	public long size() {
		// Five samples add 4 + 3 bytes, and the last byte holds a single value.
		return super.size() + 4 + (count + 1) / 2;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		int samples = in.readInt();
		count = 0;
		for (int i = 0; i < samples; i += 2) {
			int pair = in.readUnsignedByte();
			add((pair >> 4) & 7);
			if (i + 1 < samples) {
				add(pair & 7);
			}
		}
		return size();
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		out.writeInt(count);
		for (int i = 0; i < count; i += 2) {
			// The first sample of each pair takes the high half; for an odd count, the last low
			// half is written as 0.
			out.write((get(i, 0) & 7) << 4 | (i + 1 < count ? get(i + 1, 0) & 7 : 0));
		}
	}
}
