package unnamed;

/**
 * The layout element: the group its regions and top layouts are inserted into. Its metrics
 * attribute ("pixel", the default, or "meter") gives the unit of their sizes.
 */
public class LayoutElement extends XmtElement implements TreeRegionChild, TimeBaseElement {
	public String metrics;
	public String size;

	public boolean setAttribute(String name, String value) {
		if (name.equals("metrics"))
			metrics = value;
		else
			return super.setAttribute(name, value);
		return true;
	}

	public String getKey() {
		return "LAYOUT" + key;
	}

	public boolean usesSeconds() {
		return !"meter".equals(metrics);
	}
}
