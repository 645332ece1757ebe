package unnamed;

/**
 * The outline element: a LineProperties.
 */
public class OutlineElement extends ChildrenDefsNode {
	public String lineColor, lineStyle, width;

	public OutlineElement() {
		super("LP");
	}

	public boolean setAttribute(String name, String value) {
		// "color" is the name the metafile drawing (XmtWriter) writes.
		return setField("lineColor lineStyle width", name.equals("color") ? "lineColor" : name, value);
	}
}
