/*
 * Read-only view of the latest decoded picture: its image, size and key-frame and valid flags.
 */
package unnamed;

import java.awt.Image;

/**
 * Video frame buffer
 */
public interface FrameInfo {
	public int getWidth();

	public int getHeight();

	public Image getImage();

	public boolean isValid();

	public boolean isKeyFrame();
}
