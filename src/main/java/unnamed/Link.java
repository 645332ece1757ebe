package unnamed;

/**
 * SFNode field: holds one node of the scene.
 */
public abstract class Link extends Property {
	/** The MF field this link is an entry of, or null. */
	public Property parent;

	public Link( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	/**
	 * Makes the node of the decoded one (or, for a USE, finds the node its DEF made) and holds it.
	 */
	public Container resolve( final TreeNode node ) {
		final Container target = ObjectFactory.build(node);
		setTarget(target);
		return target;
	}

	public abstract Container getTarget();

	public abstract void setTarget( Container target );
}
