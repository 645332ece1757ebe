package unnamed;

/**
 * The meta element: a name and its content.
 */
public class MetaElement extends XmtElement {
	public String name;
	public String content;

	public boolean setAttribute(String attribute, String value) {
		if (attribute.equals("name"))
			name = value;
		else if (attribute.equals("content"))
			content = value;
		else
			return super.setAttribute(attribute, value);
		return true;
	}
}
