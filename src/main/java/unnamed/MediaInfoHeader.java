/*
 * Reads and writes the 'hdlr' box. After the version and flags come a zero field, the handler
 * type, twelve reserved bytes and a zero-terminated ISO-8859-1 name.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'hdlr': the handler type of the media ('vide', 'soun', 'odsm', 'sdsm', 'hint', ...) and its name.
 */
public class MediaInfoHeader extends VersionFlags {
	public int handlerType;

	public String name = "";

	public MediaInfoHeader() throws Mp4Exception {
		init(null, "hdlr", null);
	}

	public void setValues(int handlerType, long duration, String name, int flags) {
		set(0, flags);
		this.handlerType = handlerType;
		this.name = name == null ? "" : name;
	}

	public long size() {
		// Twenty bytes of fixed fields plus the name and its terminating zero, e.g. the name
		// "Video" adds 26 to the base size.
		return super.size() + 20 + name.length() + 1;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		long n = super.read(in, filePos, size);
		in.readInt();
		handlerType = in.readInt();
		in.skipBytes(12);
		// The name takes the rest of the box, and any bytes from the first zero onward are
		// dropped.
		byte[] text = new byte[(int) (size - n - 20)];
		in.readFully(text);
		int end = 0;
		while (end < text.length && text[end] != 0) {
			end++;
		}
		name = new String(text, 0, end, "8859_1");
		return size;
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		super.write(out);
		out.writeInt(0);
		out.writeInt(handlerType);
		out.write(new byte[12]);
		out.write(name.getBytes("8859_1"));
		out.write(0);
	}
}
