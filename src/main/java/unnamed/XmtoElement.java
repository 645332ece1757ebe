package unnamed;

/**
 * The XMT-O root element; it takes the namespace and schema attributes.
 */
public class XmtoElement extends AtNodeElement {
	public boolean setAttribute(String name, String value) {
		return super.setAttribute(name, value) || name.startsWith("xmlns") || name.startsWith("xsi:");
	}
}
