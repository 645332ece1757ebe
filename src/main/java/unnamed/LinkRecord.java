/*
 * Builds a record node with a four-slot default array. The child constructor stores the child in
 * slot 2 and links a non-null child back to this record with 3.
 */
package unnamed;

/**
 * Record of type 82
 */
public class LinkRecord extends TreeNode {
	/**
	 * Default array
	 */
	private static final Component[] DEFAULTS = { new ByteNode(1.0f), new ObjectNode(0.0f, 0.0f), null, new BoolOperand(true) };

	/**
	 * Default constructor
	 */
	public LinkRecord( ) {
		super(82, DEFAULTS);
	}

	/**
	 * Constructor
	 */
	public LinkRecord( final TreeNode child ) {
		super(82, DEFAULTS);
		slots[2] = child;
		if ( child != null ) {
			child.setParentLink(this, 3);
		}
	}
}
