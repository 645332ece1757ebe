/*
 * Cursor that sets its byte range and creates a new EntryArray on init; that array's entries stay
 * null until allocate is called on it.
 */
package unnamed;

public class SampleHolder extends BaseCursor {
    public EntryArray entries;

    public void init(int offset, long size) {
        init((long) offset, size);
    }

    public void init(long offset, long size) {
        setRange(offset, size);
        this.entries = new EntryArray();
    }
}
