package unnamed;

/**
 * The region element: a layer of the given size at the given translation, with z-index as its
 * order in the enclosing layout. Media naming it in their region attribute are inserted into it,
 * regions inside it into its own layout group.
 */
public class RegionElement extends XmtElement implements TreeRegionChild, InsertNode {
	public String translation;
	public String size;
	public String regionId;

	public boolean setAttribute(String name, String value) {
		if (name.equals("translation"))
			translation = value;
		else if (name.equals("size"))
			size = value;
		else if (name.equals("z-index"))
			regionId = value;
		else
			return super.setAttribute(name, value);
		return true;
	}

	private String def(String prefix) {
		return prefix + key + (elementId == null ? "" : "_" + elementId);
	}

	public String makeTransformDef() { return def("RT"); }
	public String makeLayerDef() { return def("RL"); }
	public String makeOrderedDef() { return def("RO"); }
	public String makeGroupDef() { return def("RG"); }

	public String getKey() {
		return makeOrderedDef();
	}

	public String nodeRef(ConvertContext instance) {
		return makeGroupDef();
	}

	public boolean isOrdered() {
		return false;
	}

	public int orderPosition(ConvertContext child) {
		return -1;
	}
}
