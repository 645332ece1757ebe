/*
 * Cursor that sets its byte range and creates a new SampleBox on each init; the int overload
 * widens the offset and delegates.
 */
package unnamed;

public class MediaBox2 extends BaseCursor {
    public SampleBox sampleBox;

    public void init(int offset, long size) throws Mp4Exception {
        init((long) offset, size);
    }

    public void init(long offset, long size) throws Mp4Exception {
        setRange(offset, size);
        this.sampleBox = new SampleBox();
    }
}
