package unnamed;

/**
 * The rectangle element: a Rectangle of the given size.
 */
public class RectangleElement extends MediaElement implements SizedMediaItem {
	public String size;

	public boolean setAttribute(String name, String value) {
		if (!name.equals("size"))
			return super.setAttribute(name, value);
		size = value;
		return true;
	}

	public String getDefName(ConvertContext c) {
		return key(c);
	}

	/** Its size (the Rectangle's 2 by 2 when it has none), centred on its origin. */
	public Vec2[] getCorners(boolean transformed) {
		return new Vec2[] { size == null ? new Vec2(2.0, 2.0) : new Vec2(size), new Vec2() };
	}
}
