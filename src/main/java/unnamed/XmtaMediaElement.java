package unnamed;

/**
 * The xmtaMedia element: XMT-A nodes (its xmto:nodes child) and commands (xmto:cmds), shown in a
 * 2D or 3D (dimension) group in its region or in the node of the nearest InsertNode above it.
 * Its children are copied as they are, not converted.
 */
public class XmtaMediaElement extends TimingElement implements ElementNode2 {
	public String dimension = "2D";
	public String region;

	public boolean setAttribute(String name, String value) {
		if (name.equals("dimension"))
			dimension = value;
		else if (name.equals("region"))
			region = value;
		else
			return super.setAttribute(name, value);
		return true;
	}

	public boolean isContainer() {
		return false;
	}

	/** The id of the InsertNode the element is inserted into, or null for the nearest one above. */
	public String key() {
		return region;
	}

	public String getDefName() {
		return targetNodeId(firstInstance());
	}

	public String targetNodeId(ConvertContext c) { return defName("X", c); }
	public String touchId(ConvertContext c) { return defName("XT", c); }
	public String anchorId(ConvertContext c) { return defName("XA", c); }
}
