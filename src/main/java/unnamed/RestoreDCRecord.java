package unnamed;

import java.io.IOException;

public class RestoreDCRecord extends MetafileRecord {
    private int level;

    public RestoreDCRecord (MetafileRecord record, RecordReader recordReader) throws IOException {
	super (record.size, record.function);
	// Read without the short cast used for coordinates and passed to the writer as readValue
	// returned it.
	this.level = recordReader.readValue (2);
    }

    public void draw (MetafileWriter out) {
	out.restoreDC (level);
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer (super.toString());
	buffer.append (" : RestoreDC()");
	buffer.append ("\r\n    level = ").append (level);
	return buffer.toString();
    }
}
