/*
 * Appends, under parent, an OrderedGroup holding a Switch whose choice 0 is a Transform2D. Inside
 * that sits a new OrderedGroup with an allocated DEF name, which is registered in the element's
 * name table and given an empty children node. Only HotspotsElement masters are handled, and
 * nothing is written when parent is null.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the OrderedGroup / Switch / Transform2D structure for a chroma-key element.
 */
public class ChromakeyWriter extends ElementWriter {

	public void writeTexture(XmtElement master, ConvertContext context, Element parent) {

		if (!(master instanceof HotspotsElement)) {
			// not supported
			return;
		}

		HotspotsElement hotspots = (HotspotsElement)master;
		Document document = hotspots.document;
		Hashtable elementsByName = hotspots.elementsByName;

		if (parent == null) return;

		// The chain returns the innermost node, so root is the children node of the new
		// OrderedGroup.
		Node root = parent.appendChild(document.createElement("OrderedGroup")).appendChild(document.createElement("children"));
		Element podSwitch = document.createElement("Switch");
		podSwitch.setAttribute("whichChoice", "0");
		root.appendChild(podSwitch);

		Node podNode = podSwitch.appendChild(document.createElement("choice")).appendChild(document.createElement("Transform2D")).appendChild(document.createElement("children"));
		Element pod = document.createElement("OrderedGroup");
		String podDef = hotspots.allocateDef(context);
		pod.setAttribute("DEF", podDef);
		elementsByName.put(podDef,pod);
		podNode.appendChild(pod);

		pod.appendChild(document.createElement("children"));
	}

	public String toString() {
		// Wraps the inherited description in MedChromakey tags.
		return new StringBuffer("<MedChromakey>").append(super.toString()).append("</MedChromakey>").toString();
	}
}
