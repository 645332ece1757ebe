package unnamed;

/**
 * The 3-word header of a Windows metafile record: its size in 16-bit words (the header's 3
 * included) and its function number. The record classes read the rest of the record after it; a
 * header alone stands for a record that draws nothing.
 */
public class MetafileRecord {
    public int size;
    public int function;

    public MetafileRecord (int size, int function) {
	this.size = size;
	this.function = function;
    }

    public void draw (MetafileWriter out) {
    }

    public String toString() {
	return "Record 0x" + Integer.toHexString (function) + ", " + size + " words";
    }
}
