package unnamed;

import java.util.Vector;

/**
 * A texture node (ImageTexture, MovieTexture): it shows the media object its url names, through
 * the renderer the object descriptor set up for it.
 */
public class TargetNode extends GenericNode implements Writable {
	/** Drawn where the texture has no image yet. */
	public final FloatArrayValue palette = new FloatArrayValue(null, -1, -1, -1, null);
	public boolean active;

	public TargetNode( final int typeCode ) {
		super(typeCode);
	}

	public void setActive( final boolean active ) {
		this.active = active;
	}

	/** The url entries (Item). */
	public Vector getSubBoxes() {
		final Vector fields = getFields();
		for ( int i = 0; i < fields.size(); i++ ) {
			if ( fields.elementAt(i) instanceof ListNode2 ) {
				return ((ListNode2) fields.elementAt(i)).getEntries();
			}
		}
		return new Vector();
	}

	public void propagate( final Visitor visitor, final int visitMask, final int interestMask, final int order, final Context context, final boolean enabled, final Layer layer, final long time, final Group relay ) {
		super.propagate(visitor, visitMask, interestMask, order, context, enabled, layer, time, relay);
		if ( (visitMask & 0x10) != 0 ) {
			visitor.visit(this, 0x10, order, context, enabled, relay);
		}
	}
}
