/*
 * Decodes a paint-region record holding one region handle and replays it through the writer's
 * paintRegion; toString prints the handle for dumps.
 */
package unnamed;

import java.io.IOException;

public class PaintRegionRecord extends MetafileRecord {
    private int hRegion;

    public PaintRegionRecord (MetafileRecord record, RecordReader recordReader) throws IOException {
	super (record.size, record.function);
	this.hRegion = recordReader.readValue (2);
    }

    public void draw (MetafileWriter out) {
	out.paintRegion (hRegion);
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer (super.toString());
	buffer.append (" : PaintRegion()");
	buffer.append ("\r\n    hRegion = ").append (hRegion);
	return buffer.toString();
    }
}
