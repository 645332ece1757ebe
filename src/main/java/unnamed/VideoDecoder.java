package unnamed;

import java.awt.Dimension;

/** The VideoDecoder class provides a base class for decoding to YUV frames. */
public abstract class VideoDecoder extends Disposable {
    /** Readies a new decoder. */
    public abstract void init();

    /**
     * Sets the video object to decode.
     * @param videoObjectId the id of the video object
     */
    public abstract void prepare(int videoObjectId);

    /** Ends the configuration given with decodeAhead, before the first decode. */
    public abstract void finishHeader();

    /**
     * Gets the information needed to draw a frame.
     * @return the frame information
     */
    public abstract YuvFrame getFrame();

    /**
     * Gets the size of a video frame.
     * @return the width and height of a frame
     */
    public abstract Dimension getFrameSize();

    /**
     * Gets the size to display a video frame.
     * @return the width and height to display a frame
     */
    public abstract Dimension getDisplaySize();

    /**
     * Gets the total number of frames in the stream.
     * @return the number of frames
     */
    public abstract int getFrameCount();

    /**
     * Sets whether playback is paused.
     * @param paused whether playback is paused
     */
    public abstract void setPaused(boolean paused);

    /**
     * Decodes bytes to YUV frames.
     * @param bytes bytes to decode
     * @param offset start of the access unit
     * @param length number of bytes to decode
     * @return 0 when a frame was decoded
     */
    public abstract int decode(byte[] bytes, int offset, int length);

    /**
     * Readies the next frame to be displayed.
     * @param dropin frame data
     * @return whether the frame is ready
     */
    public abstract boolean prepare(int[] dropin);


    /**
     * Reads the decoder configuration (VOS/VO/VOL headers) ahead of the frames.
     * @param bytes bytes to read
     * @param offset start of the configuration
     * @param length number of bytes to read
     * @return false when the configuration is not MPEG-4 video (H.263)
     * @exception Exception on decoding error
     */
    public abstract boolean decodeAhead(byte[] bytes, int offset, int length) throws Exception;

}
