package unnamed;

/**
 * An xmedia child (fontStyle, material, outline, chromakey): given in defs it is written once,
 * under its DEF name, in a Shape of the hidden defs group, for use elements to name; given in a
 * medium, the medium's mapper writes it per instance.
 */
public abstract class ChildrenDefsNode extends XmtElement implements ElementNode2 {
	private String prefix;

	protected ChildrenDefsNode(String prefix) {
		this.prefix = prefix;
	}

	/** Whether the element stands in defs. */
	public boolean canInsert() {
		return parent instanceof DefsElement;
	}

	/** The DEF name of the node written for the element in defs. */
	public String getDefName() {
		return getNodeId(null);
	}

	/** The DEF name of the node written for the element in the given instance of its medium. */
	public String getNodeId(ConvertContext instance) {
		return prefix + (instance == null ? key.toString() : instance + "_" + key) + (elementId == null ? "" : "_" + elementId);
	}

	/** Takes the attributes of the given names into fields of the same names. */
	protected boolean setField(String names, String name, String value) {
		if ((" " + names + " ").indexOf(" " + name + " ") < 0)
			return super.setAttribute(name, value);
		try {
			getClass().getField(name).set(this, value);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
