package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The media-specific header of 'minf': 'vmhd' (graphics mode and colour, flags 1), 'smhd'
 * (balance) or 'nmhd' (empty). The body is kept as bytes.
 */
public class MediaTypeHeader extends VersionFlags {
	private byte[] body = new byte[0];

	/**
	 * For the box table: the type comes from init.
	 */
	public MediaTypeHeader() {
	}

	public MediaTypeHeader(String type) throws Mp4Exception {
		init(null, type, null);
		if (type.equals("vmhd")) {
			set(0, 1);
			body = new byte[8];
		} else if (type.equals("smhd")) {
			body = new byte[4];
		}
	}

	public long size() {
		return super.size() + body.length;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		long n = super.read(in, filePos, size);
		body = new byte[(int) (size - n)];
		in.readFully(body);
		return size;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		out.write(body);
	}
}
