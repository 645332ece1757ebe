/*
 * Cursor record carrying one extra int; the two-argument constructor passes -1 as the long.
 */
package unnamed;

public class IntRecord extends BaseCursor
{
    public int extra;
    
    public IntRecord(final int n, final int n2) {
        this(n, n2, -1L);
    }
    
    public IntRecord(final int size, final int extra, final long n) {
        this.setWithLimit(size, n);
        this.extra = extra;
    }
}
