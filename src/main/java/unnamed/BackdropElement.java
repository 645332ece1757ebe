package unnamed;

import java.io.File;

/**
 * The backdrop element: a background of a color (backColor) or of an image (src), bound while
 * it is active. Its backColor can be set or animated.
 */
public class BackdropElement extends TimingElement implements AnimationNode {
	public String backColor;
	private String src;

	public boolean setAttribute(String name, String value) {
		if (name.equals("backColor"))
			backColor = AnimationElementNode.colorValue(value);
		else if (name.equals("src"))
			src = value;
		else
			return super.setAttribute(name, value);
		return true;
	}

	/** The image, as written in the document. */
	public String url() {
		return src;
	}

	/** The image file, found from the folder of the document. */
	public String codecInfo() {
		File file = new File(src);
		if (!file.isAbsolute() && context.sourceName != null)
			file = new File(new File(context.sourceName).getAbsoluteFile().getParentFile(), src);
		return file.getPath();
	}

	public String nodeId(ConvertContext c) { return defName("B", c); }
	public String objectId(ConvertContext c) { return defName("BO", c); }
	public String esId(ConvertContext c) { return defName("BE", c); }

	public String getNodeKeyAt(String attribute, ConvertContext c) {
		return nodeId(c);
	}

	public String getNodeKey(String attribute) {
		return nodeId(firstInstance());
	}

	public String getFieldName(String attribute) {
		return attribute;
	}

	public int getValueType(String attribute) {
		return 2;
	}

	public int getFieldType(String attribute) {
		return 0;
	}

	public int getComponentCount(String attribute) {
		return 3;
	}

	public String getValue(String attribute) {
		return backColor == null ? "0 0 0" : backColor;
	}

	public String getValue(String attribute, String value, int components, int fieldType) {
		return AnimationElementNode.colorValue(value);
	}
}
