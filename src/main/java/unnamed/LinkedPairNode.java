/*
 * Defines a tree node with type code 2 and three child slots, all null by default. The
 * constructors put children in slots 0 and 1 and link each non-null child back to this node.
 */
package unnamed;

public class LinkedPairNode extends TreeNode {
	private static final Component[] defaultChildren = new Component[3];

	static {
		defaultChildren[0] = null;
		defaultChildren[1] = null;
		defaultChildren[2] = null;
	}

	public LinkedPairNode() {
		super(2, defaultChildren);
	}

	/**
	 * A single child goes into slot 1 with link code 25, the same slot and code the two-argument
	 * form gives its second child.
	 */
	public LinkedPairNode(TreeNode ia) {
		super(2, defaultChildren);
		slots[1] = ia;
		if (ia != null) {
			ia.setParentLink(this, 25);
		}
	}

	public LinkedPairNode(TreeNode ia, TreeNode ib) {
		super(2, defaultChildren);
		slots[0] = ia;
		slots[1] = ib;
		if (ia != null) {
			ia.setParentLink(this, 20);
		}
		if (ib != null) {
			ib.setParentLink(this, 25);
		}
	}
}
