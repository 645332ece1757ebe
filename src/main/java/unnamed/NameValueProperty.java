package unnamed;

/**
 * The param element: a name and a value.
 */
public class NameValueProperty extends XmtElement {
	public String name;
	public String value;

	public boolean setAttribute(String attribute, String text) {
		if (attribute.equals("name"))
			name = text;
		else if (attribute.equals("value"))
			value = text;
		else
			return super.setAttribute(attribute, text);
		return true;
	}
}
