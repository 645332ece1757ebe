package unnamed;

import org.w3c.dom.Element;

/**
 * The defs element: its children are in the scene from the start but not shown (in a Switch
 * that shows none of its choices), so that use can show them where it stands.
 */
public class DefsElement extends XmtElement implements InsertNode {
	public String nodeRef(ConvertContext instance) {
		return "DEFS" + key;
	}

	public boolean isOrdered() {
		return false;
	}

	public int orderPosition(ConvertContext child) {
		return -1;
	}

	/** Inserts the hidden group into the group of the body at time 0, before the children's commands. */
	public boolean doInsertIntoXmtaTree() {
		TreeNode2 body = parent;
		while (body != null && !(body instanceof BodyElement))
			body = body.parent;
		if (body != null) {
			Element par = document.createElement("par");
			par.setAttribute("begin", TimeFormatter.format(0L));
			Element insert = (Element) par.appendChild(document.createElement("Insert"));
			insert.setAttribute("atNode", ((BodyElement) body).nodeRef(null));
			Element hidden = (Element) insert.appendChild(document.createElement("Switch"));
			hidden.setAttribute("whichChoice", "-1");
			Element group = document.createElement("OrderedGroup");
			group.setAttribute("DEF", nodeRef(null));
			elementsByName.put(nodeRef(null), group);
			hidden.appendChild(document.createElement("choice")).appendChild(group);
			group.appendChild(document.createElement("children"));
			addChild(par);
		}
		return super.doInsertIntoXmtaTree();
	}
}
