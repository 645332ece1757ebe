package unnamed;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the mappers of the media drawn as a geometry: each instance is a Shape whose geometry
 * the subclass writes, with an Appearance holding the Material2D of its first material child
 * (else a filled one) and the texture of its first texture child.
 */
public abstract class BaseElementWriter extends MediaElementMapping {
	public abstract boolean appendGeometry(Element geometry, ConvertContext instance);

	public boolean appendMapping(Element parent, ConvertContext instance) {
		Document doc = element.document;
		Element shape = doc.createElement("Shape");
		parent.appendChild(shape);
		Element geometry = doc.createElement("geometry");
		shape.appendChild(geometry);
		if (!appendGeometry(geometry, instance))
			return false;
		Element appearance = doc.createElement("Appearance");
		String id = ((MediaElement) element).newAppearanceId(instance);
		appearance.setAttribute("DEF", id);
		element.elementsByName.put(id, appearance);
		shape.appendChild(doc.createElement("appearance")).appendChild(appearance);
		Element field = doc.createElement("material");
		appearance.appendChild(field);
		XmtElement material = ((MediaElement) element).material(), texture = null;
		for (Enumeration e = element.getChildren().elements(); e.hasMoreElements();) {
			XmtElement child = (XmtElement) e.nextElement();
			if (texture == null && child instanceof TextureElement)
				texture = child;
		}
		if (material != null) {
			new MaterialWriter().writeMaterial(material, instance, field);
		} else {
			Element node = doc.createElement("Material2D");
			node.setAttribute("DEF", ((MediaElement) element).materialRef(instance));
			node.setAttribute("filled", "true");
			field.appendChild(node);
		}
		if (texture != null) {
			Element textureField = doc.createElement("texture");
			Element transformField = doc.createElement("textureTransform");
			appearance.appendChild(textureField);
			appearance.appendChild(transformField);
			new TextureWriter().writeNodeExtras(texture, instance, textureField, transformField);
		}
		return true;
	}
}
