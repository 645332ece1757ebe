package unnamed;

/**
 * A position and limit of a StreamInfo2.
 */
public class Range extends BaseCursor {
    public void setBounds(long position, long limit) {
        setRange(position, limit);
    }
}
