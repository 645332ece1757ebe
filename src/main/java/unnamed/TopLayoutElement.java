package unnamed;

/**
 * The topLayout element: a layer of the given size (width, height) that holds regions.
 */
public class TopLayoutElement extends LayoutElement {
	private String width = "", height = "";

	public boolean setAttribute(String name, String value) {
		if (name.equals("width"))
			width = value;
		else if (name.equals("height"))
			height = value;
		else
			return super.setAttribute(name, value);
		size = (width + " " + height).trim();
		return true;
	}
}
