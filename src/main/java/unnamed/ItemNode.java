/*
 * Holds the node of an SFNode field, or of one entry of an MFNode field, and passes a traversal on
 * to it. The node comes from load, which builds it from a decoded tree node through resolve, or
 * from setTarget or copyFrom. propagate does nothing while no node is held.
 */
package unnamed;

/**
 * SFNode field, and entry of an MFNode field: traversal goes on into its node.
 */
public class ItemNode extends Link {
	private Container target;

	public ItemNode( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	/**
	 * An entry has no owner, indexes or name of its own; parent ties it to the list it belongs to.
	 */
	public ItemNode( final AbstractListNode list, final Container target ) {
		super(null, -1, -1, -1, null);
		this.parent = list;
		this.target = target;
	}

	public void load( final Component component ) {
		if ( component != null ) {
			resolve((TreeNode) component);
		}
	}

	public Container getTarget() {
		return target;
	}

	public void setTarget( final Container target ) {
		this.target = target;
	}

	public void copyFrom( final Copyable source ) {
		target = ((Link) source).getTarget();
	}

	public void propagate( final Visitor visitor, final int visitMask, final int interestMask, final int order, final Context context, final boolean enabled, final Layer layer, final long time, final Group relay ) {
		if ( target != null ) {
			target.propagate(visitor, visitMask, interestMask, order, context, enabled, layer, time, relay);
		}
	}
}
