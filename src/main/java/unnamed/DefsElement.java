package unnamed;

/**
 * The defs element: its children are written into the hidden choice group of the scene, where
 * use elements find them.
 */
public class DefsElement extends XmtElement implements InsertNode {
	public String nodeRef(ConvertContext instance) {
		TreeNode2 p = parent;
		while (p != null && !(p instanceof AtNodeElement))
			p = p.parent;
		return p == null ? null : ((AtNodeElement) p).getChoiceGroupId();
	}

	public boolean isOrdered() {
		return false;
	}

	public int orderPosition(ConvertContext child) {
		return 0;
	}
}
