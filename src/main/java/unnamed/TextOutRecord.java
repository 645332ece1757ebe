/*
 * Decodes a text-output record: a byte count, that many character bytes plus padding, then the
 * start position, and replays it with the writer's textOut.
 */
package unnamed;

import java.io.IOException;

public class TextOutRecord extends MetafileRecord {
    private int xStart;
    private int yStart;
    private int count;
    private String text;

    public TextOutRecord (MetafileRecord record, RecordReader recordReader) throws IOException {
	super (record.size, record.function);
	// count is sign-extended, so a value that is not positive reads no text bytes and leaves text
	// null, which draw and toString pass on as is.
	this.count = (short) recordReader.readValue (2);
	if (count > 0) {
	    byte[] buff = new byte [count];
	    for (int i = 0; i < count; i++) {
		buff[i] = (byte) recordReader.readValue (1);
	    }
	    // The bytes are decoded with the platform default charset.
	    text = new String (buff);
	    // skip the padding byte after an odd-length string
	    if ((count & 0x1) != 0) {
		recordReader.readValue (1);
	    }
	}
	// A count of 5 reads 5 text bytes and 1 padding byte before these two words; y is stored ahead
	// of x.
	this.yStart = (short) recordReader.readValue (2);
	this.xStart = (short) recordReader.readValue (2);
    }

    public void draw (MetafileWriter out) {
	out.textOut (xStart, yStart, text, count);
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer (super.toString());
	buffer.append (" : TextOut()");
	buffer.append ("\r\n    xStart  = ").append (xStart);
	buffer.append ("\r\n    yStart  = ").append (yStart);
	buffer.append ("\r\n    text    = '").append (text).append ("'");
	buffer.append ("\r\n    count   = ").append (count);
	return buffer.toString();	
    }

}
