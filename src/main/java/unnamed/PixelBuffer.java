/*
 * Holds a width-by-height int pixel array and an image; setSize reallocates the array, and
 * subclasses define refresh.
 */
package unnamed;

import java.awt.Image;

/**
 * Display buffer
 */
public abstract class PixelBuffer {
	private int width;
	private int height;
	public int[] pixels;
	public Image image;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
	}

	public abstract void refresh();
}
