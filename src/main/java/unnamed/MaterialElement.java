package unnamed;

/**
 * The material element: a Material2D, its outline child the LineProperties.
 */
public class MaterialElement extends ChildrenDefsNode {
	public String emissiveColor, filled, transparency;

	public MaterialElement() {
		super("MA");
	}

	public boolean setAttribute(String name, String value) {
		// "color" is the name the metafile drawing (XmtWriter) writes.
		return setField("emissiveColor filled transparency", name.equals("color") ? "emissiveColor" : name, value);
	}
}
