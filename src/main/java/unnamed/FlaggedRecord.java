/*
 * Resets a cursor record's offsets, flag and label. A data array is allocated only when size
 * exceeds 12, with size minus 12 bytes, so size 20 gives 8 bytes. resetWithSize passes -1 as the
 * tag.
 */
package unnamed;

public class FlaggedRecord extends BaseCursor
{
    public byte[] data;
    public int index;
    public int offset;
    public boolean dirty;
    public String label;
    
    public void resetWithSize(final int n) {
        this.resetWithSizeAndTag(n, -1L);
    }
    
    public void resetWithSizeAndTag(final int size, final long n) {
        this.setWithLimit(size, n);
        this.offset = 0;
        this.index = 0;
        this.dirty = false;
        this.label = null;
        if (size > 12) {
            this.data = new byte[size - 12];
            return;
        }
        this.data = null;
    }
}
