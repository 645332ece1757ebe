/*
 * init sets the range and creates new TrackData, StreamInfo and TrackBox2 objects. It leaves setup
 * as it was and does not call any child's init.
 */
package unnamed;

public class TrackBoxes extends BaseCursor {
    public TrackData trackData;
    public StreamInfo streamInfo;
    public TrackBox2 trackBox;
    public Setup setup;

    public void init(int offset, long size) {
        init((long) offset, size);
    }

    public void init(long offset, long size) {
        setRange(offset, size);
        this.trackData = new TrackData();
        this.streamInfo = new StreamInfo();
        this.trackBox = new TrackBox2();
    }
}
