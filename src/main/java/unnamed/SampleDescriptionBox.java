/*
 * Holds the sample entries as child boxes after 8 bytes of version/flags and entry count. Read
 * skips those 8 bytes and lets the container parse the children, and write emits the count from
 * the boxes held.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 'stsd': version, flags, entry count and the sample entries.
 */
public class SampleDescriptionBox extends BoxContainer {
	public SampleDescriptionBox() throws Mp4Exception {
		init(null, "stsd", null);
	}

	public DataReferenceEntry getEntry(int index) {
		return (DataReferenceEntry) getBox(index);
	}

	public int getEntryCount() {
		return boxCount();
	}

	public int addEntry(DataReferenceEntry entry) throws Mp4Exception {
		Box box = (Box) entry;
		addBox(box);
		box.attach(this, box.getOffset(), box.getLength());
		// Returns the new entry's index, from 0.
		return boxCount() - 1;
	}

	public long size() {
		return super.size() + 8;
	}

	public long read(DataInput in, long filePos, long size) throws IOException, Mp4Exception {
		// The stored entry count is discarded, because the count comes from the boxes the
		// container parses.
		in.readInt();
		in.readInt();
		// Adds back the 8 skipped bytes and starts the children 8 bytes later.
		return 8 + super.read(in, filePos + 8, size - 8);
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		writeHeader(out);
		out.writeInt(0);
		out.writeInt(boxCount());
		for (int i = 0; i < boxCount(); i++) {
			getBox(i).write(out);
		}
	}
}
