package unnamed;

/**
 * The circle element: a Circle of the given radius.
 */
public class CircleElement extends MediaElement {
	public String radius;

	public boolean setAttribute(String name, String value) {
		if (!name.equals("radius"))
			return super.setAttribute(name, value);
		radius = value;
		return true;
	}
}
