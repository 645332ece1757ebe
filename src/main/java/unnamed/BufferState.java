/*
 * Holds a byte buffer, a file, and int and long versions of a position, an index and a capacity.
 * reset zeroes both positions and both indexes, sets both capacities to n, and drops the buffer.
 * The long setters leave -1 in the matching int field, while the int setters copy the value into
 * both fields.
 */
package unnamed;

import java.io.File;

public class BufferState
{
    public byte[] buffer;
    public int shortPos;
    public int shortIndex;
    public int capacity;
    public long longPos;
    public long longIndex;
    public long longCapacity;
    public File file;
    
    public void reset(final int n) {
        this.shortIndex = 0;
        this.shortPos = 0;
        this.capacity = n;
        this.longIndex = 0L;
        this.longPos = 0L;
        this.longCapacity = n;
        this.buffer = null;
    }
    
    public void setLongPos(final long longPos) {
        this.shortPos = -1;
        this.longPos = longPos;
    }
    
    public void setLongIndex(final long longIndex) {
        this.shortIndex = -1;
        this.longIndex = longIndex;
    }
    
    public void setShortPos(final int shortPos) {
        this.shortPos = shortPos;
        this.longPos = shortPos;
    }
    
    public void setShortIndex(final int shortIndex) {
        this.shortIndex = shortIndex;
        this.longIndex = shortIndex;
    }
}
