package unnamed;

/**
 * The texture element: an ImageTexture or MovieTexture of its src, with a TextureTransform.
 */
public class TextureElement extends TreeExternalElement implements ElementNode2 {
	public String repeatS, repeatT, center, rotation, scale, translation;

	public boolean setAttribute(String name, String value) {
		if (name.equals("repeatS"))
			repeatS = value;
		else if (name.equals("repeatT"))
			repeatT = value;
		else if (name.equals("center"))
			center = value;
		else if (name.equals("rotation"))
			rotation = value;
		else if (name.equals("scale"))
			scale = value;
		else if (name.equals("translation"))
			translation = value;
		else
			return super.setAttribute(name, value);
		return true;
	}

	/** Whether the texture stands in defs, where it is written once at the start. */
	public boolean hasTiming() {
		return parent instanceof DefsElement;
	}

	public String textureName(ConvertContext instance) { return name("TX", instance); }
	public String getDefName() { return textureName(null); }
	public String transformName(ConvertContext instance) { return name("TT", instance); }
}
