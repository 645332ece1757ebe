/*
 * Reads an escape record only to move the reader past its data, which is discarded; draw writes
 * nothing.
 */
package unnamed;

import java.io.IOException;

public class EscapeRecord extends MetafileRecord {
    public EscapeRecord (MetafileRecord record, RecordReader recordReader) throws IOException {
	super (record.size, record.function);
	// skip the remaining words of the record
	for (int i = size - 3; i > 0; i--) {
	    recordReader.readValue (2);
	}
    }

    public void draw (MetafileWriter out) {
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer (super.toString());
	buffer.append (" : Escape()");
	return buffer.toString();
    }
}
