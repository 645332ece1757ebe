/*
 * Decodes an invert-region record holding one region handle and replays it through the writer's
 * invertRegion; toString prints the handle for dumps.
 */
package unnamed;

import java.io.IOException;

public class InvertRegionRecord extends MetafileRecord {
    private int hRegion;

    public InvertRegionRecord (MetafileRecord record, RecordReader recordReader) throws IOException {
	super (record.size, record.function);
	this.hRegion = recordReader.readValue (2);
    }

    public void draw (MetafileWriter out) {
	out.invertRegion (hRegion);
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer (super.toString());
	buffer.append (" : InvertRegion()");
	buffer.append ("\r\n    hRegion = ").append (hRegion);
	return buffer.toString();
    }
}
