/*
 * Defines a tree node with type code 80 and two child slots, null by default. The two-argument
 * constructor fills both and links first with code 2 and rest with code 18.
 */
package unnamed;

public class PairedChildNode extends TreeNode {
	private static final Component[] defaultChildren = new Component[2];

	static {
		defaultChildren[0] = null;
		defaultChildren[1] = null;
	}

	public PairedChildNode() {
		super(80, defaultChildren);
	}

	public PairedChildNode(TreeNode first, TreeNode rest) {
		super(80, defaultChildren);
		slots[0] = first;
		slots[1] = rest;
		if (first != null) {
			first.setParentLink(this, 2);
		}
		if (rest != null) {
			rest.setParentLink(this, 18);
		}
	}
}
