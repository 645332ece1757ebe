package unnamed;

/**
 * The rectangle element: a Rectangle of the given size.
 */
public class RectangleElement extends MediaElement {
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
}
