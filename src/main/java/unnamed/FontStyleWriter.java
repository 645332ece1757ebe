package unnamed;

import org.w3c.dom.Element;

/**
 * Writes the fontStyle child of a string, in one instance of the string, as a FontStyle into the
 * fontStyle field of its Text.
 */
public class FontStyleWriter extends ElementWriter {

	public void writeFontStyle(XmtElement child, ConvertContext instance, Element field) {
		if (!(child instanceof FontStyleElement) || field == null)
			return;
		FontStyleElement fontStyle = (FontStyleElement) child;
		FontStyleMapper mapper = new FontStyleMapper();
		try {
			mapper.init(fontStyle.context, fontStyle);
		} catch (Exception e) {
			return;
		}
		// The FontStyle is named per instance, not by the name it has in defs.
		Element node = mapper.createFontStyleElement();
		fontStyle.elementsByName.remove(fontStyle.getDefName());
		String def = fontStyle.getNodeId(instance);
		node.setAttribute("DEF", def);
		fontStyle.elementsByName.put(def, node);
		field.appendChild(node);
	}
}
