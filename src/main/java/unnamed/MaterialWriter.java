/*
 * Turns the material child of a medium into a Material2D node for one instance and appends it to
 * the given field, copying only the attributes that are set. The node is registered in
 * elementsByName under its instance DEF name. The first outline child, if there is one, becomes
 * its LineProperties node in the same way.
 */
package unnamed;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the material child of a medium, in one instance of the medium, as a Material2D (with the
 * LineProperties of its first outline child) into the material field.
 */
public class MaterialWriter extends ElementWriter {

	public void writeMaterial(XmtElement child, ConvertContext instance, Element field) {
		// Anything but a material, or no field to write into, produces nothing.
		if (!(child instanceof MaterialElement) || field == null)
			return;
		MaterialElement material = (MaterialElement) child;
		Document doc = material.document;
		Element node = doc.createElement("Material2D");
		String def = material.getNodeId(instance);
		node.setAttribute("DEF", def);
		material.elementsByName.put(def, node);
		set(node, "emissiveColor", material.emissiveColor);
		set(node, "filled", material.filled);
		set(node, "transparency", material.transparency);
		field.appendChild(node);
		for (Enumeration e = material.getChildren().elements(); e.hasMoreElements();) {
			Object c = e.nextElement();
			if (c instanceof OutlineElement) {
				OutlineElement outline = (OutlineElement) c;
				Element lines = doc.createElement("LineProperties");
				def = outline.getNodeId(instance);
				lines.setAttribute("DEF", def);
				outline.elementsByName.put(def, lines);
				set(lines, "lineColor", outline.lineColor);
				set(lines, "lineStyle", outline.lineStyle);
				set(lines, "width", outline.width);
				node.appendChild(doc.createElement("lineProps")).appendChild(lines);
				// Only the first outline child is written; any later ones are ignored.
				break;
			}
		}
	}

	private static void set(Element node, String name, String value) {
		if (value != null)
			node.setAttribute(name, value);
	}
}
