package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps a layout or topLayout element: at time 0 it inserts the OrderedGroup that its regions go
 * into (in a Layer2D of its size, if it has one) into the enclosing layout, or into the language
 * layers of the scene.
 */
public class LayoutMapper extends MediaConverterBase {
	private LayoutElement layout;

	public void init(Xmto2XmtaConverter converter, XmtElement element) throws Exception {
		super.init(converter, element);
		if (!(element instanceof LayoutElement))
			throw new Exception("");
		layout = (LayoutElement) element;
	}

	public void applyMapping() {
		Document doc = layout.document;
		String atNode = null;
		for (TreeNode2 p = layout.parent; p != null && atNode == null; p = p.parent) {
			if (p instanceof TreeRegionChild)
				atNode = ((TreeRegionChild) p).getKey();
			else if (p instanceof AtNodeElement)
				atNode = ((AtNodeElement) p).getLanguageLayersId();
		}
		Element insert = insertAtStart(atNode);
		Element parent = insert;
		if (layout.size != null) {
			Element layer = doc.createElement("Layer2D");
			layer.setAttribute("size", layout.size);
			insert.appendChild(layer);
			parent = doc.createElement("children");
			layer.appendChild(parent);
		}
		Element group = doc.createElement("OrderedGroup");
		group.setAttribute("DEF", layout.getKey());
		layout.elementsByName.put(layout.getKey(), group);
		parent.appendChild(group);
		group.appendChild(doc.createElement("children"));
	}
}
