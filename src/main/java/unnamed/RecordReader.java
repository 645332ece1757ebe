package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a 16-bit Windows metafile: the placeable header if there is one and the metafile header
 * when it is made, then one record at a time. Values are little-endian.
 */
public class RecordReader {
    // The placeable header's bounding box in logical units, and the logical units per inch (0: the
    // file has no placeable header).
    public int left, top, right, bottom, inch;

    private InputStream in;
    // Bytes read so far, to skip what a record leaves unread.
    private long position;

    public RecordReader (InputStream in) throws IOException {
	this.in = in;
	int key = readValue (4);
	if (key == 0x9AC6CDD7) {
	    readValue (2); // handle, 0 in a file
	    left = (short) readValue (2);
	    top = (short) readValue (2);
	    right = (short) readValue (2);
	    bottom = (short) readValue (2);
	    inch = readValue (2);
	    readValue (4); // reserved
	    readValue (2); // checksum
	    key = readValue (4);
	}
	// Type 1 (memory) or 2 (disk), a header of 9 words, version 1.0 or 3.0.
	int type = key & 0xFFFF;
	int version = readValue (2);
	if ((type != 1 && type != 2) || key >>> 16 != 9 || (version != 0x100 && version != 0x300))
	    throw new IOException ("Not a Windows metafile");
	readValue (4); // file size in words
	readValue (2); // number of objects
	readValue (4); // largest record
	readValue (2); // unused
    }

    public int readValue (int nBytes) throws IOException {
	int value = 0;
	for (int i = 0; i < nBytes; i++) {
	    int b = in.read();
	    if (b < 0)
		throw new EOFException ("The metafile ends inside a record");
	    value |= b << (8 * i);
	}
	position += nBytes;
	return value;
    }

    /**
     * The next record, null after the end-of-file record. A record with no class here is skipped
     * by its size, as are the words a record leaves unread.
     */
    public MetafileRecord readRecord() throws IOException {
	while (true) {
	    long start = position;
	    MetafileRecord header = new MetafileRecord (readValue (4), readValue (2));
	    MetafileRecord record;
	    switch (header.function) {
	    case 0x0000: return null; // META_EOF
	    case 0x0325: record = new PolylineRecord (header, this); break;
	    case 0x0324: record = new PolygonRecord (header, this); break;
	    case 0x0521: record = new TextOutRecord (header, this); break;
	    case 0x0626: record = new EscapeRecord (header, this); break;
	    case 0x0127: record = new RestoreDCRecord (header, this); break;
	    case 0x0228: record = new FillRegionRecord (header, this); break;
	    case 0x0429: record = new FrameRegionRecord (header, this); break;
	    case 0x012A: record = new InvertRegionRecord (header, this); break;
	    case 0x012B: record = new PaintRegionRecord (header, this); break;
	    case 0x0220: record = new OffsetClipRgnRecord (header, this); break;
	    case 0x012C: record = new SelectClipRegionRecord (header, this); break;
	    default: record = null;
	    }
	    for (long end = start + 2L * header.size; position < end; )
		readValue (1);
	    if (record != null)
		return record;
	}
    }
}
