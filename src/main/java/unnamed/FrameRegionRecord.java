/*
 * Decodes a frame-region record and replays it on the writer as frameRegion with the region and
 * brush handles and the frame width and height.
 */
package unnamed;

import java.io.IOException;

public class FrameRegionRecord extends MetafileRecord {
    private int hRegion;
    private int hBrush;
    private int width;
    private int height;

    public FrameRegionRecord (MetafileRecord record, RecordReader recordReader) throws IOException {
	super (record.size, record.function);
	// Stream order is height, width, hRegion, hBrush, the reverse of frameRegion's argument order,
	// so reordering these reads would swap the values; none of them is sign-extended.
	this.height = recordReader.readValue (2);
	this.width = recordReader.readValue (2);
	this.hRegion = recordReader.readValue (2);
	this.hBrush = recordReader.readValue (2);
    }

    public void draw (MetafileWriter out) {
	out.frameRegion (hRegion, hBrush, width, height);
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer (super.toString());
	buffer.append (" : FrameRegion()");
	buffer.append ("\r\n    hRegion = ").append (hRegion);
	buffer.append ("\r\n    hBrush  = ").append (hBrush);
	buffer.append ("\r\n    width   = ").append (width);
	buffer.append ("\r\n    height  = ").append (height);
	return buffer.toString();
    }
}
