package unnamed;

/**
 * The string element: a Text of the given textLines.
 */
public class StringElement extends MediaElement implements FontStyleResolver {
	public String text;

	public boolean setAttribute(String name, String value) {
		if (!name.equals("textLines"))
			return super.setAttribute(name, value);
		text = value;
		return true;
	}

	public String getFontStyleNodeId(ConvertContext c) {
		return key(c);
	}
}
