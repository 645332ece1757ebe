/*
 * Keeps the six chromakey attributes as strings in public fields of the same names; other
 * attribute names go to the parent class.
 */
package unnamed;

/**
 * The chromakey element: a MaterialKey.
 */
public class ChromakeyElement extends ChildrenDefsNode {
	public String keyColor, isKeyed, isRGB, lowThreshold, highThreshold, transparency;

	public ChromakeyElement() {
		// Prefixes its DEF names.
		super("MK");
	}

	public boolean setAttribute(String name, String value) {
		return setField("keyColor isKeyed isRGB lowThreshold highThreshold transparency", name, value);
	}
}
