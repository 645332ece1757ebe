/*
 * Decodes a record that shifts the clip region and replays it as offsetClipRgn(x, y) on the
 * writer.
 */
package unnamed;

import java.io.IOException;

public class OffsetClipRgnRecord extends MetafileRecord {
    private int xOffset;
    private int yOffset;

    public OffsetClipRgnRecord (MetafileRecord record, RecordReader recordReader) 
	throws IOException {
	super (record.size, record.function);
	// y comes before x in the stream; the short cast sign-extends, so a read value of 65535
	// becomes -1 and negative offsets survive.
	this.yOffset = (short) recordReader.readValue (2);
	this.xOffset = (short) recordReader.readValue (2);
    }

    public void draw (MetafileWriter out) {
	out.offsetClipRgn (xOffset, yOffset);
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer (super.toString());
	buffer.append (" : OffsetClipRgn()");
	buffer.append ("\r\n    xOffset = ").append (xOffset);
	buffer.append ("\r\n    yOffset = ").append (yOffset);
	return buffer.toString();
    }
}
