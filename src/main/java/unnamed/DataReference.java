package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A data reference entry: flag 1 means the media data is in this file; else the body tells
 * where it is. Used as is for 'alis' entries, whose body is kept as bytes.
 */
public class DataReference extends VersionFlags {
	protected byte[] location = new byte[0];

	public boolean isSelfContained() {
		return (flags & 1) != 0;
	}

	public byte[] getLocation() {
		return location;
	}

	public long size() {
		return super.size() + location.length;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		long n = super.read(in, filePos, size);
		location = new byte[(int) (size - n)];
		in.readFully(location);
		return size;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		out.write(location);
	}
}
