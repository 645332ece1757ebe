package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The media data box of a file being written: samples are appended to it as they come, and its
 * size is set when the file is closed.
 */
public class Edit {
	private final RandomAccessFile out;

	private final long start;

	/** File offset of the first byte of media data. */
	public final long offset;

	public Edit(RandomAccessFile out) throws IOException {
		this.out = out;
		start = out.getFilePointer();
		out.writeInt(8);
		out.writeBytes("mdat");
		offset = out.getFilePointer();
	}

	/**
	 * Appends the first length bytes of data; returns their file offset.
	 */
	public long measure(byte[] data, int length) throws IOException {
		long position = out.length();
		out.seek(position);
		out.write(data, 0, length);
		return position;
	}

	/**
	 * As measure, but the data must end within the 32-bit offsets of a 'stco' box.
	 */
	public long measureStrict(byte[] data, int length) throws IOException {
		if (out.length() + length > 0xffffffffL) {
			throw new Mp4Exception("media data past 4 GB");
		}
		return measure(data, length);
	}

	/**
	 * Writes the box size, leaves the file pointer at the end of the file.
	 */
	public void finish() throws IOException {
		long end = out.length();
		out.seek(start);
		out.writeInt((int) (end - start));
		out.seek(end);
	}
}
