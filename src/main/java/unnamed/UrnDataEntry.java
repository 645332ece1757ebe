/*
 * Splits a 'urn ' body into a name and a location, each ending at a zero byte, and writes them
 * back with their terminators.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'urn ': a zero-terminated name, then an optional zero-terminated location.
 */
public class UrnDataEntry extends DataReference {
	private byte[] name = new byte[0];

	public UrnDataEntry() throws Mp4Exception {
		init(null, "urn ", null);
	}

	public long size() {
		// The 2 counts the zero byte write puts after the name and the one after the location.
		return super.size() + name.length + 2;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		super.read(in, filePos, size);
		// super.read leaves the whole body in location, and it is split here.
		byte[] body = location;
		int end = 0;
		while (end < body.length && body[end] != 0) {
			end++;
		}
		name = new byte[end];
		System.arraycopy(body, 0, name, 0, end);
		// Example: the body "ab\0cd\0" gives the name "ab" and the location "cd". A body with no
		// zero byte becomes the whole name, and min keeps start in range so the location is empty.
		int start = Math.min(end + 1, body.length);
		end = start;
		while (end < body.length && body[end] != 0) {
			end++;
		}
		location = new byte[end - start];
		System.arraycopy(body, start, location, 0, end - start);
		return size;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		writeHeader(out);
		out.writeInt((version << 24) + flags);
		out.write(name);
		out.write(0);
		out.write(location);
		out.write(0);
	}
}
