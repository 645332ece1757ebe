package unnamed;

import java.awt.Image;

/**
 * A renderer: the media object that shows a visual stream's current picture.
 */
public abstract class BaseRenderer extends Controller {
	private boolean frameAvailable;
	private boolean dirty;

	/** The picture to show; null before the first one. */
	public Image getImage() {
		return null;
	}

	/** A picture is there to show. */
	public boolean isReady() {
		return frameAvailable || dirty;
	}

	public void setFrameAvailable(boolean available) {
		frameAvailable = available;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
