/*
 * Base for binary boxes with a 4-byte header: one byte packing type (2 bits), flagsA (1 bit) and
 * flagsB (5 bits), one byte holding the kind code kept in size, and a 16-bit body length in 32-bit
 * words kept in count. readBox decodes the header and, for kind 200, builds an IndexChunk whose
 * constructor reads the body. writeTo emits the header from getSize and then calls write.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Box2 {

	private int type;
	private int flagsA;
	public int flagsB;

	public int size;

	/**
	 * will store the size of this box as a count of 32-bit words, read directly
	 * from the file.
	 */
	public int count;

	public Box2(int blobType) 						{ this(blobType, 0); }
	/**
	 * Boxes built in code always get type 2 and flagsA 0, and flagsB carries the item count.
	 */
	public Box2(int blobType, int numItems) 		{ this.type = 2; this.flagsA = 0; this.flagsB = numItems; this.size = blobType; }
	public Box2(int type, int flagsA, int flagsB, int size, int count, DataInputStream input) throws IOException {
		this.type = type;
		this.flagsA = flagsA;
		this.flagsB = flagsB;
		this.size = size;
		this.count = count;
		// read runs before the subclass constructor body, so a subclass field initializer would
		// overwrite what read filled in.
		read(input);
	}

	public static Box2 readBox(DataInputStream input) throws IOException {

		int a = input.read();
		int type = (a >> 6) & 0x03;
		int flagsA = (a >> 5) & 0x01;
		// For example, a first byte of 0x85 gives type 2, flagsA 0 and flagsB 5.
		int flagsB = a & 0x1F;
		int size = input.read();
		int count = (int)input.readShort();

		Box2 box = null;
		// Only kind 200 is recognised; any other kind yields null and leaves its body unread.
		switch(size) {

			case 200: box = new IndexChunk(type, flagsA, flagsB, count, input); break;
			default: box = null;
		}
		return box;
	}

	public static Box2 parseBox(byte[] buffer, int offset, int limit) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer, offset, limit));
		Box2 tmp = readBox(dis);
		dis.close();
		return tmp;
	}

	public abstract void read(DataInputStream input) throws IOException;

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream(4 + getSize());
		writeTo(new DataOutputStream(output));
		return output.toByteArray();
	}

	public void writeTo(DataOutputStream output) throws IOException {
		output.write( ((this.type & 0x03)<<6) | ((this.flagsA & 0x01) << 5) | (flagsB & 0x1F) );
		output.write( this.size );
		// getSize must be a multiple of 4 and exclude the header, since the body length is written
		// in words.
		output.writeShort(getSize()/4);
		write(output);
	}

	public abstract void write(DataOutputStream output) throws IOException;
	public abstract int getSize();
}
