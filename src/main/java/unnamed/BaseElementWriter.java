package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the mappers of the media drawn as a geometry: each instance is a Shape whose geometry
 * the subclass writes, with an Appearance holding a filled Material2D.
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
		Element material = doc.createElement("Material2D");
		material.setAttribute("filled", "true");
		appearance.appendChild(doc.createElement("material")).appendChild(material);
		return true;
	}
}
