package unnamed;

/**
 * The circle element: a Circle of the given radius.
 */
public class CircleElement extends MediaElement implements SizedMediaItem {
	public String radius;

	public boolean setAttribute(String name, String value) {
		if (!name.equals("radius"))
			return super.setAttribute(name, value);
		radius = value;
		return true;
	}

	/** The square around it (the Circle's radius is 1 when it has none), centred on its origin. */
	public Vec2[] getCorners(boolean transformed) {
		double d = radius == null ? 2.0 : 2 * Double.parseDouble(radius);
		return new Vec2[] { new Vec2(d, d), new Vec2() };
	}
}
