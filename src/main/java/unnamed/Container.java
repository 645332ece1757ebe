package unnamed;

import java.util.Vector;

/**
 * A node of the running scene. Its fields register themselves here as they are made, with their
 * DEF, IN and OUT ids.
 */
public abstract class Container {
	/** The renderer of the media object a texture or sound node plays (from the TrackTable). */
	public Object renderer;

	private final Vector fields = new Vector();

	/**
	 * Called from the Property constructor, before the subclass has set its own fields: only the
	 * property is kept.
	 */
	public void register( final Property property ) {
		fields.addElement(property);
	}

	/** Fields in the order they were made. */
	public Vector getFields() {
		return fields;
	}

	/**
	 * The field with the id in the mode (0 DEF, 1 IN, 2 OUT), or null.
	 */
	public Property getField( final int mode, final int id ) {
		for ( int i = 0; i < fields.size(); i++ ) {
			final Property p = (Property) fields.elementAt(i);
			if ( (mode == 0 ? p.kind : mode == 1 ? p.depth : p.index) == id ) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Asked before a field takes a value: a negative result stops the event, 0 lets it pass on
	 * without setting the field, a positive one sets it.
	 */
	public int dispatch( final Property property, final Copyable source, final Component value ) {
		return 1;
	}

	public void update( final int stamp, final Property property ) {
		handleEvent(stamp, property);
	}

	/**
	 * A field of this node has changed in the cascade with the stamp.
	 */
	public boolean handleEvent( final int stamp, final Property property ) {
		return true;
	}

	/**
	 * Sets the fields from decoded values, given by DEF id (null: the field keeps its default).
	 */
	public void load( final Component[] slots ) {
		for ( int i = 0; i < slots.length; i++ ) {
			final Property p = getField(0, i);
			if ( slots[i] != null && p != null ) {
				p.load(slots[i]);
			}
		}
	}

	/**
	 * Adds a route from the out field to the in field of dest.
	 */
	public void apply( final int outIndex, final Container dest, final int inIndex, final boolean indexed, final int routeId ) throws PropertyException {
		final Property out = getField(2, outIndex), in = dest.getField(1, inIndex);
		if ( out == null || in == null ) {
			throw new PropertyException();
		}
		try {
			out.link(in, indexed, routeId);
		}
		catch( LinkException e ) {
			throw new PropertyException(e);
		}
	}

	/**
	 * Walks this node for the visitor; the base node has nothing to show.
	 */
	public void propagate( final Visitor visitor, final int visitMask, final int interestMask, final int order, final Context context, final boolean enabled, final Layer layer, final long time, final Group relay ) {
	}
}
