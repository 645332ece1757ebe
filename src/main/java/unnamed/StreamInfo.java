/*
 * Cursor with three scratch buffers and a name. Its only init takes an int offset, uses
 * setWithLimit where the other cursors here use setRange, and gives each buffer a new, cleared
 * ScratchBuffer while leaving name untouched.
 */
package unnamed;

public class StreamInfo extends BaseCursor {
    public ScratchBuffer primary;
    public ScratchBuffer secondary;
    public ScratchBuffer tertiary;
    public String name;

    public void init(int offset, long size) {
        setWithLimit(offset, size);
        this.primary = new ScratchBuffer();
        this.primary.clear();
        this.secondary = new ScratchBuffer();
        this.secondary.clear();
        this.tertiary = new ScratchBuffer();
        this.tertiary.clear();
    }
}
