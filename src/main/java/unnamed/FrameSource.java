/*
 * Source of decoded YUV frames with pixel readout and end-of-stream checks.
 */
package unnamed;

/**
 * Video frame source
 */
public interface FrameSource {
	public YuvFrame getFrame();

	public boolean hasFrame();

	public boolean readFrame(int[] buf);

	public boolean isFinished();
}
