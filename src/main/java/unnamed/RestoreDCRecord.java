package unnamed;

import java.io.IOException;

public class RestoreDCRecord extends MetafileRecord {
    private int level;

    public RestoreDCRecord (MetafileRecord record, RecordReader recordReader) throws IOException {
	super (record.size, record.function);
	// Read with the short cast used for coordinates, so that a negative
	// relative level keeps its sign.
	this.level = (short) recordReader.readValue (2);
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
