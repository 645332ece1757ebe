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
		return setField("lineColor lineStyle width", name, value);
	}
}
