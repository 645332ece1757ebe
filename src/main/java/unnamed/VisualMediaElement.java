package unnamed;

import java.awt.Dimension;

/**
 * A medium shown as a Bitmap textured by its src (img, video); its corners are the picture size
 * of the file.
 */
public abstract class VisualMediaElement extends ExternalMediaElement implements MaterialKeyResolver, SizedMediaItem {
	/** The DEF name of the texture node. */
	public String newId(ConvertContext c) { return defName("TX", c); }

	public Vec2[] getCorners(boolean transformed) {
		Dimension size = mediaInfo().getSize();
		return new Vec2[] { new Vec2(size.width, size.height), new Vec2(0, 0) };
	}
}
