package unnamed;

/**
 * The media time rate and duration of a StreamInfo2.
 */
public class Scratch {
    public int timeScale;
    public int duration;
}
