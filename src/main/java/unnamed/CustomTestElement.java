package unnamed;

/**
 * The customTest element: a test that elements name in their customTest attribute, on or off
 * by its defaultState unless the user sets it.
 */
public class CustomTestElement extends XmtElement {
	public boolean defaultState = false;
	public String override;
	public String title;

	public boolean setAttribute(String name, String value) {
		if (name.equals("defaultState"))
			defaultState = value.equals("true");
		else if (name.equals("override"))
			override = value;
		else if (name.equals("title"))
			title = value;
		else
			return super.setAttribute(name, value);
		return true;
	}
}
