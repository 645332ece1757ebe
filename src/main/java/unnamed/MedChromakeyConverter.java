/*
 * Turns a chromakey element into a MaterialKey node under a given parent element. The node takes
 * the element's node id as DEF and is registered under that id in the element's name table. Each
 * chromakey setting that is present is then copied to it as an attribute.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MedChromakeyConverter extends ElementWriter {

	public MedChromakeyConverter() {
	}

	/**
	 * This method writes a MaterialKey node for a chromakey element into the given parent element.
	 */
	public void writeGeometry(XmtElement source, ConvertContext context, Element basket) {
		// Other element types and a null parent are ignored silently, and nothing is written.
		if (!(source instanceof ChromakeyElement)) {
			return;
		}

		ChromakeyElement xe = (ChromakeyElement)source;
		Document doc = xe.document;
		Hashtable elementsByName_ = xe.elementsByName;
		if (basket == null) {
			return;
		}
		Element createElement = doc.createElement("MaterialKey");
		String string = xe.getNodeId(context);
		createElement.setAttribute("DEF",string);
		// Registering before the attributes are set still works, because the table holds this same
		// Element object and the later setAttribute calls change it in place.
		elementsByName_.put(string,createElement);
		basket.appendChild(createElement);

		String attribute = null;
		String value;
		// Null fields are left off, so only settings the source carried appear; the equality test
		// skips rewriting an attribute that already holds the value.
		if ((value = xe.keyColor) != null) {
			if ((attribute = createElement.getAttribute("keyColor")) == null || !attribute.equals(value)) {
				createElement.setAttribute("keyColor",value);
			}
		}

		if ((value = xe.isKeyed) != null) {
			if ((attribute = createElement.getAttribute("isKeyed")) == null || !attribute.equals(value)) {
				createElement.setAttribute("isKeyed",value);
			}
		}

		if ((value = xe.isRGB) != null) {
			if ((attribute = createElement.getAttribute("isRGB")) == null || !attribute.equals(value)) {
				createElement.setAttribute("isRGB",value);
			}
		}

		if ((value = xe.lowThreshold) != null) {
			if ((attribute = createElement.getAttribute("lowThreshold")) == null || !attribute.equals(value)) {
				createElement.setAttribute("lowThreshold",value);
			}
		}

		if ((value = xe.highThreshold) != null) {
			if ((attribute = createElement.getAttribute("highThreshold")) == null || !attribute.equals(value)) {
				createElement.setAttribute("highThreshold",value);
			}
		}

		if ((value = xe.transparency) != null) {
			if ((attribute = createElement.getAttribute("transparency")) == null || !attribute.equals(value)) {
				createElement.setAttribute("transparency",value);
			}
		}
	} // writeGeometry()

	public String toString() {
		return new StringBuffer("<MedChromakey>").append(super.toString()).append("</MedChromakey>").toString();
	} // toString()

}
