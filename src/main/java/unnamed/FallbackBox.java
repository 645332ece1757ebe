package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A box of a type with no class of its own: its body is kept as bytes and written back unchanged.
 */
public class FallbackBox extends Box {
	private byte[] data = new byte[0];

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] bytes, int length) {
		data = new byte[length];
		System.arraycopy(bytes, 0, data, 0, length);
	}

	public long size() {
		return data.length;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		if (size > Integer.MAX_VALUE) {
			throw new Mp4Exception();
		}
		data = new byte[(int) size];
		in.readFully(data);
		return size;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		writeHeader(out);
		out.write(data);
	}
}
