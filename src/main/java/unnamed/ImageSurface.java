package unnamed;

import java.awt.Image;

/**
 * ImageSurface renders the current image of a frame source.
 */

public class ImageSurface extends BaseRenderer {
    private Image image;
    private int width;
    private int height;
    private boolean sizeChanged;
    private FrameInfo source;

    // If we're suspended, we will not process updateImage() calls but save the
    // one pending.
    private boolean suspended = false;
    /**
     * While suspended, any number of updateImage calls collapse into this one flag.
     */
    private boolean pendingUpdate = false;

    private boolean hasImage = false;

    /**
     *  Set the image to the source's current render image.
     */
    public synchronized void updateImage() {
        // source must be set through register before the first update, or it is dereferenced
        // while null.
        if (suspended) {
            pendingUpdate = true;
        } else {
            image = source.getImage();
            sizeChanged = false;
            if (width != source.getWidth() ||
                    height != source.getHeight()) {
                sizeChanged = true;
                width = source.getWidth();
                height = source.getHeight();
            }
            // From here on, getImage returns this image instead of the base renderer's.
            hasImage = true;
            setDirty(true);
        }
    }

    /**
     * Prevent updateImage() calls from going through.
     * Call this when generating a batch of updateImage() calls.
     */
    public synchronized void suspend() {
        suspended = true;
    }

    /**
     * Allows updateImage() calls to go through.
     * Call this after batch of updateImage() calls to show the state of the frame.
     */
    public synchronized void resume() {
        // suspended is cleared first so the replayed updateImage goes through instead of setting
        // the flag again.
        suspended = false;
        // If there was an updateImage() call while we were suspended, let it
        // through:
        if (pendingUpdate) {
            updateImage();
            pendingUpdate = false;
        }
    }

    public Image getImage() {
        if (hasImage) {
            // Fetching the image clears the dirty state that updateImage set.
            setDirty(false);
            return image;
        } else {
            return super.getImage();
        }
    }

    /** Check if the source is ready to be displayed. */
    public boolean isSourceReady() {
        return source.isKeyFrame();
    }

    /** Check if the source is done. */
    public boolean isSourceDone() {
        return source.isValid();
    }

    /** The still's time has come: show it. */
    public void endDelivery() {
        updateImage();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Set the source used. */
    public void register(Object dst_owner, Object video_src) {
        // A source that is not a FrameInfo is ignored and the previous source stays.
        if (video_src instanceof FrameInfo)
            source = (FrameInfo) video_src;
    }
}
