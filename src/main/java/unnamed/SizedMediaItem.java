package unnamed;

/**
 * A media element whose corners are known.
 */
public interface SizedMediaItem {
	Vec2[] getCorners(boolean transformed);
}
