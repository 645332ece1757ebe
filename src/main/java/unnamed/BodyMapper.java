package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps the body element: at time 0 it inserts the OrderedGroup its media go into into the
 * version group of the scene.
 */
public class BodyMapper extends MediaConverterBase {
	public void init(Xmto2XmtaConverter converter, XmtElement element) throws Exception {
		super.init(converter, element);
		if (!(element instanceof BodyElement))
			throw new Exception("");
	}

	public void applyMapping() {
		BodyElement body = (BodyElement) element;
		Document doc = body.document;
		String atNode = null;
		for (TreeNode2 p = body.parent; p != null && atNode == null; p = p.parent)
			if (p instanceof AtNodeElement)
				atNode = ((AtNodeElement) p).getVersionId();
		Element insert = insertAtStart(atNode);
		Element group = doc.createElement("OrderedGroup");
		String def = body.nodeRef(null);
		group.setAttribute("DEF", def);
		body.elementsByName.put(def, group);
		insert.appendChild(group);
		group.appendChild(doc.createElement("children"));
	}
}
