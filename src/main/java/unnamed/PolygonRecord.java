/*
 * Decodes a polygon record into a flat array of signed x, y pairs and hands the whole array to the
 * writer's polygon call.
 */
package unnamed;

import java.io.IOException;

public class PolygonRecord extends MetafileRecord {
    private int pointCount;
    private int[] points;

    public PolygonRecord (MetafileRecord record, RecordReader recordReader) throws IOException {
	super (record.size, record.function);
	// pointCount is not sign-extended; 3 points give a six-element array filled x0, y0, x1, y1,
	// x2, y2 by six reads, and 0 points give an empty array.
	this.pointCount = recordReader.readValue (2);
	this.points = new int [pointCount * 2];
	for (int i = 0; i < pointCount * 2; ) {
	    this.points[i++] = (short) recordReader.readValue (2);
	    this.points[i++] = (short) recordReader.readValue (2);
	}
    }

    public void draw (MetafileWriter out) {
	out.polygon (points);
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer (super.toString());
	buffer.append (" : Polygon()");
	buffer.append ("\r\n    # points = ").append (pointCount);
	return buffer.toString();
    }
}
