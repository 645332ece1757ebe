/*
 * Decodes a fill-region record, a region handle followed by a brush handle, and replays it by
 * passing both to the writer's fillRegion.
 */
package unnamed;

import java.io.IOException;

public class FillRegionRecord extends MetafileRecord {
    private int hRegion;
    private int hBrush;

    public FillRegionRecord (MetafileRecord record, RecordReader recordReader) throws IOException {
	super (record.size, record.function);
	// Handles are kept as read, without the short cast used for coordinates in other records.
	this.hRegion = recordReader.readValue (2);
	this.hBrush = recordReader.readValue (2);
    }

    public void draw (MetafileWriter out) {
	out.fillRegion (hRegion, hBrush);
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer (super.toString());
	buffer.append (" : FillRegion()");
	buffer.append ("\r\n    hRegion = ").append (hRegion);
	buffer.append ("\r\n    hBrush  = ").append (hBrush);
	return buffer.toString();
    }
}
