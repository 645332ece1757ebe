package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps a meta element: at time 0 it inserts a WorldInfo holding its name and content into the
 * metadata group of the scene.
 */
public class MetaMapper extends MediaConverterBase {
	public void init(Xmto2XmtaConverter converter, XmtElement element) throws Exception {
		super.init(converter, element);
		if (!(element instanceof MetaElement))
			throw new Exception("");
	}

	public void applyMapping() {
		MetaElement meta = (MetaElement) element;
		Document doc = meta.document;
		String atNode = null;
		for (TreeNode2 p = meta.parent; p != null && atNode == null; p = p.parent)
			if (p instanceof AtNodeElement)
				atNode = ((AtNodeElement) p).getMetadataId();
		Element insert = insertAtStart(atNode);
		Element info = doc.createElement("WorldInfo");
		info.setAttribute("info", TimeFormatter.encode(meta.name == null ? "" : meta.name) + " "
				+ TimeFormatter.encode(meta.content == null ? "" : meta.content));
		insert.appendChild(info);
	}
}
