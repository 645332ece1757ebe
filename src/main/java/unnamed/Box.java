package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Base of every MP4 box: its four-character type, optional uuid and parent. size() is the body
 * size, read() parses the body and returns the bytes it consumed, write() writes header and body.
 */
public abstract class Box {
	private String type;
	private byte[] uuid;
	private Box parent;
	private long offset, length;

	public void init(Box parentBox, String boxType, byte[] userType) throws Mp4Exception {
		parent = parentBox;
		type = boxType;
		uuid = userType;
	}

	/**
	 * Hangs the box under a new parent; offset and length are where its bytes lie, if known.
	 */
	public void attach(Box parentBox, long offset, long length) {
		parent = parentBox;
		this.offset = offset;
		this.length = length;
	}

	public String getType() {
		return type;
	}

	public byte[] getUserType() {
		return uuid;
	}

	public Box getParent() {
		return parent;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	public long size() {
		return 0;
	}

	/**
	 * Header and body; the 64-bit size form is used when the total passes 32 bits.
	 */
	public long getTotalSize() {
		long total = size() + 8 + (uuid != null ? 16 : 0);
		return total > 0xffffffffL ? total + 8 : total;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		return 0;
	}

	public void writeHeader(RandomAccessFile out) throws IOException, Mp4Exception {
		long total = getTotalSize();
		out.writeInt(total > 0xffffffffL ? 1 : (int) total);
		out.write(type.getBytes("8859_1"));
		if (total > 0xffffffffL) {
			out.writeLong(total);
		}
		if (uuid != null) {
			out.write(uuid);
		}
	}

	public abstract void write(RandomAccessFile out) throws IOException, Mp4Exception;

	public String toString() {
		return type;
	}
}
