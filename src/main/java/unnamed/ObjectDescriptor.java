package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ObjectDescriptor contains an object descriptor atom of an ES stream.
 */
public class ObjectDescriptor extends VersionFlags {
	/**
	 * object descriptor data
	 */
	private byte[] data;

	/**
	 * Creates an empty object descriptor atom.
	 */
	public ObjectDescriptor() throws Mp4Exception {
		// Creates an "iods" atom with no data. getData, size, toString and write need setData or
		// read first, or data is null.
		init(null,"iods",null);
	}

	/**
	 * Returns a copy of the object descriptor data.
	 * @return object descriptor data
	 */
	public byte[] getData() {
		byte[] copy = new byte[data.length];
		System.arraycopy(data, 0, copy, 0, data.length);
		return copy;
	}

	/**
	 * {@inheritDoc}
	 * @return atom size
	 */
	public long size() {
		return super.size() + data.length;
	}

	/**
	 * {@inheritDoc}
	 * @param in input to read from
	 * @param offset atom offset in the file
	 * @param size atom size
	 * @return atom size
	 * @exception IOException on i/o error
	 * @exception Mp4Exception if the object descriptor is too large
	 */
	public long read(DataInput in, long offset, long size) throws IOException, Mp4Exception {
		// super.read returns the offset after the header, and the rest of size is the body. A size
		// of 30 with 12 header bytes reads 18 data bytes.
		offset = super.read(in, offset, size);
		// A Java array holds at most Integer.MAX_VALUE bytes.
		if (size - offset > Integer.MAX_VALUE) throw new Mp4Exception("Object Description too large");
		data = new byte[(int)(size - offset)];
		in.readFully(data);
		return offset + data.length;
	}

	/**
	 * Initializes the object descriptor data with a copy of a byte
	 * array.
	 * @param bytes byte array to copy from
	 * @param n number of bytes to copy
	 */
	public void setData(byte[] bytes, int n) {
		// Copies the first n bytes, so later changes to bytes do not reach the atom. An n larger
		// than bytes.length throws.
		data = new byte[n];
		System.arraycopy(bytes, 0, data, 0, n);
	}
	
	/**
	 * {@inheritDoc}
	 * @return a string representation of the atom
	 */
	public String toString() {
		return "ObjectDesciptor " + super.toString() + " length: " + data.length;
	}
	
	/**
	 * Write the ObjectDescriptor to the file. Writes the header and then
	 * the ObjectDescriptor body.
	 * @param out file to write to
	 * @exception IOException on i/o error
	 * @exception Mp4Exception on atom error
	 */
	public void write (RandomAccessFile out) throws IOException, Mp4Exception
	{
		// The header goes first, so size() and the bytes written agree.
		super.write(out);
		out.write(data, 0, data.length);
	}
}
