/*
 * Box of kind 204 carrying an int tag, a four-byte label and a run of int entries. Box2 writes the
 * 4-byte header, and this class reads and writes the body whose byte size getSize reports.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ArrayBox extends Box2 {

	private int tag;
	private byte[] label;
	private int[] entries;

	public ArrayBox(int tag, String label, int[] entries) {
		super(204);

		this.tag = tag;
		if (label.length() != 4) label = "TEST";
		this.label = label.getBytes();
		this.entries = entries;
	}

	public void read(DataInputStream input) throws IOException {

		tag = input.readInt();
		label = new byte[4];
		for(int i=0;i<label.length;i++) {
			label[i] = (byte)input.readUnsignedByte();
		}

		// read as count of 32-bit words
		int count = super.count-2;

		// The tag and label fill the first two words of the body, so a header count of 5 leaves 3
		// entries.
		entries = new int[count];
		for(int i=0;i<count;i++) {
			entries[i] = input.readInt();
		}
	}

	public void write(DataOutputStream output) throws IOException {

		output.writeInt(tag);
		for(int i=0;i<label.length;i++) {
			output.writeByte((int)label[i]);
		}

		for(int i=0;i<entries.length;i++) {
			output.writeInt(entries[i]);
		}
	}

	public int getSize() {
		return 8 + 4*entries.length;
	}

}
