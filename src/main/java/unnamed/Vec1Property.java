/*
 * Holds an MFFloat field as a list of AngleProperty entries, converting to and from a float array.
 * Copying goes through that array.
 */
package unnamed;

import java.util.Vector;

/**
 * MFFloat field: one AngleProperty per entry.
 */
public final class Vec1Property extends AbstractListNode {
	private final Vector entries = new Vector();

	public Vec1Property( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public Property createEntry( final Component value ) {
		// The entry is detached, with no owner, ids of -1 and no name, and takes its value from
		// the component.
		final AngleProperty e = new AngleProperty(null, -1, -1, -1, null);
		e.load(value);
		return e;
	}

	public Vector getEntries() {
		return entries;
	}

	/**
	 * The values come out in entry order. An empty list gives an empty array.
	 */
	public float[] getValues() {
		final float[] v = new float[entries.size()];
		for ( int i = 0; i < v.length; i++ ) {
			final AngleProperty e = (AngleProperty) entries.elementAt(i);
			v[i] = e.value;
		}
		return v;
	}

	public void setValues( final float[] v ) {
		// All old entries are dropped first, so the list matches v exactly.
		entries.removeAllElements();
		for ( int i = 0; i < v.length; i++ ) {
			entries.addElement(new AngleProperty(null, -1, -1, -1, null, v[i]));
		}
	}

	public void copyFrom( final Copyable source ) {
		// The source must be a Vec1Property. The values are copied into new entries, not shared.
		setValues(((Vec1Property) source).getValues());
	}
}
