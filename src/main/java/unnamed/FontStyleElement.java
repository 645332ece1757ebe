/*
 * Records a fontStyle element's attributes as strings, and exposes some of them through getters.
 */
package unnamed;

/**
 * The fontStyle element: a FontStyle.
 */
public class FontStyleElement extends ChildrenDefsNode implements DescriptorNode {
	public String family, horizontal, justify, language, leftToRight, size, spacing, style, topToBottom;

	public FontStyleElement() {
		super("FS");
	}

	public boolean setAttribute(String name, String value) {
		// The accepted attribute names are passed to setField as one space-separated list, each
		// matching a public field of this class.
		return setField("family horizontal justify language leftToRight size spacing style topToBottom", name, value);
	}

	public String getFamily() { return family; }
	public String getJustify() { return justify; }
	public String getSize() { return size; }
	public String getSpacing() { return spacing; }
	public String getStyle() { return style; }
	public String getTopToBottom() { return topToBottom; }
}
