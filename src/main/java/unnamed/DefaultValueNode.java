/*
 * Defines a tree node with type code 13 whose single default child is an ObjectNode built from
 * (-1.0, -1.0).
 */
package unnamed;

public class DefaultValueNode extends TreeNode {
	private static final Component[] defaultValues = new Component[1];

	static {
		defaultValues[0] = new ObjectNode(-1.0F, -1.0F);
	}

	public DefaultValueNode() {
		super(13, defaultValues);
	}
}
