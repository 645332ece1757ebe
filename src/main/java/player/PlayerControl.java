package player;

import java.awt.Component;
import java.io.IOException;

/**
 * A player as its host and its control panels drive it: open a location, play, pause, stop,
 * close, the media time and duration, seeking where the source allows it, and the component
 * that shows the picture. Listeners follow its state and media time.
 */
public interface PlayerControl
{

    public static final int CLOSED = 0;
    public static final int STOPPED = 1;
    public static final int PLAYING = 2;
    public static final int PAUSED = 3;

    /** Opens a file path or file: URL; the player is STOPPED at time 0 after it. */
    public abstract void open(String location) throws IOException;

    public abstract void play();

    public abstract void pause();

    /** Stops playing and goes back to the start. */
    public abstract void stop();

    public abstract void close();

    public abstract int getState();

    /** The media time in milliseconds. */
    public abstract long getMediaTime();

    /** The duration in milliseconds; 0 when unknown. */
    public abstract long getDuration();

    public abstract boolean isSeekable();

    /** Jumps to a media time in milliseconds, if the location is seekable. */
    public abstract void setMediaTime(long time);

    /** The component that shows the picture; null before a location is open. */
    public abstract Component getVisualComponent();

    public abstract void addPlayerListener(PlayerListener listener);

    public abstract void removePlayerListener(PlayerListener listener);
}
