package unnamed;

import org.w3c.dom.Element;

/**
 * Base of the helpers that write one child element of a medium (its material, geometry, font
 * style, texture, transformation) into a field of the medium's nodes. Each helper writes the
 * parts it knows; the others write nothing.
 */
public abstract class ElementWriter {
	public void writeMaterial(XmtElement child, ConvertContext instance, Element field) {
	}

	public void writeGeometry(XmtElement child, ConvertContext instance, Element field) {
	}

	public void writeFontStyle(XmtElement child, ConvertContext instance, Element field) {
	}

	public void writeTexture(XmtElement child, ConvertContext instance, Element field) {
	}

	public void writeTransform(XmtElement child, Element switchNode, Element transform, Element orderInsert) {
	}

	public void writeNodeExtras(XmtElement child, ConvertContext instance, Element field, Element otherField) {
	}
}
