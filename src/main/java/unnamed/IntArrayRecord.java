/*
 * Sizes an int array from a byte size: after 8 leading bytes, every 4 bytes is one entry, so size
 * 20 gives count 3.
 */
package unnamed;

public class IntArrayRecord extends BaseCursor
{
    public int count;
    public int[] values;
    
    public int getEntry(final int n) {
        return this.values[n];
    }
    
    public void initWithSize(final int size, final long n) {
        this.setWithLimit(size, n);
        if (size > 8) {
            this.values = new int[(this.count = (size - 8) / 4)];
        }
        else {
            // values keeps whatever it held before.
            this.count = 0;
        }
    }
}
