package unnamed;

import java.awt.Dimension;

import javax.swing.ImageIcon;

/**
 * Base class for any kind of media file (audio, image or animation).  The
 * duration is determined only when it is first asked for.
 */
public abstract class MediaFile2 {

    //************************************************************ Instance variables

    /**
     * keep the fileName
     */
    public String fileName = "";

    private static final ImageIcon placeholderIcon = null;

    private static final Dimension zeroSize = new Dimension(0,0);

    /**
     *  duration is determined by forcing an inquiry into the media file
     */
    private long duration = 0;
    private boolean durationKnown = false;

    /**
     * Flag set by validation methods, starts out false.
     */
    public boolean valid = false;

    //************************************************************ Methods

    public abstract long determineDuration();

    public abstract boolean determineIsValidFile();

    public abstract Dimension getSize();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Replaces the file name and reruns validation. The result is stored in valid and also
     * returned.
     */
    public boolean load( String filePrePending ) {
        fileName = filePrePending;
        durationKnown = false;
        valid = determineIsValidFile();
        return valid;
    }

    /**
     * File's duration, determined on the first call and then cached.
     */
    public long getDuration() {
        // The result is cached even when it is the empty duration. Direct changes to fileName do
        // not refresh it; load does.
        if ( !durationKnown ) {
            duration = determineDuration();
            durationKnown = true;
        }
        return duration;
    }

    /**
     * Returns one shared Dimension, so callers must not modify it.
     */
    public static Dimension getEmptySize() {
        return MediaFile2.zeroSize;
    }

    public static long getEmptyDuration() {
        return 0L;
    }

}
