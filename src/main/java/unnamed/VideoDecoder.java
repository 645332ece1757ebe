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
     * @param n number of bytes to decode
     * @param decodeStart start of the decoding
     * @return the number of bytes decoded
     */
    public abstract int decode(byte[] bytes, int n,int decodeStart);

    /**
     * Readies the next frame to be displayed.
     * @param dropin frame data
     * @return whether the frame is ready
     */
    public abstract boolean prepare(int[] dropin);


    /**
     * Decodes bytes to YUV frames without audio sync.
     * @param bytes bytes to decode
     * @param n number of bytes to decode
     * @param decodeEnd end of the decoding
     * @exception Exception on decoding error
     */
    public abstract boolean decodeAhead(byte[] bytes, int n, int decodeEnd) throws Exception;

}
