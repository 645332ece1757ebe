/*
 * Holds the data reference entries in references, counted and written after an eight-byte
 * version/flags and entry count prefix.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * 'dref': version, flags, entry count and the data reference entries ('url ', 'urn ').
 */
public class DataReferenceBox extends BoxContainer {
	public Vector references = new Vector();

	public DataReferenceBox() throws Mp4Exception {
		init(null, "dref", null);
	}

	public void onBox(Box box) throws Mp4Exception {
		// Every box passed here is kept as an entry, whatever its type.
		references.addElement(box);
	}

	public DataReference getReference(int index) {
		return (DataReference) references.elementAt(index);
	}

	public int addEntry(DataReference entry) throws Mp4Exception {
		onBox(entry);
		entry.attach(this, entry.getOffset(), entry.getLength());
		return references.size() - 1;
	}

	public long size() {
		// Starts at 8 for version/flags and count, then adds each entry's header and body.
		long size = 8;
		for (int i = 0; i < references.size(); i++) {
			size += ((Box) references.elementAt(i)).getTotalSize();
		}
		return size;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		in.readInt();
		in.readInt();
		// Clearing first keeps entries of an earlier read out of the list.
		references.removeAllElements();
		// Adds the eight skipped prefix bytes back to what the rest of the body consumed.
		return 8 + super.read(in, filePos + 8, size - 8);
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		writeHeader(out);
		// Version and flags are always written as zero.
		out.writeInt(0);
		out.writeInt(references.size());
		for (int i = 0; i < references.size(); i++) {
			((Box) references.elementAt(i)).write(out);
		}
	}
}
