/*
 * Keeps an MFInt32 field's entries as IntProperty objects in a Vector. getValues and setValues
 * convert between that list and an int array. copyFrom goes through such an array, so the two
 * fields end up sharing no entry objects.
 */
package unnamed;

import java.util.Vector;

/**
 * MFInt32 field: one IntProperty per entry.
 */
public final class IntArrayProperty extends AbstractListNode {
	private final Vector entries = new Vector();

	public IntArrayProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public Property createEntry( final Component value ) {
		// The entry has no owner, no name and -1 codes, and it is not added to entries here.
		final IntProperty e = new IntProperty(null, -1, -1, -1, null);
		e.load(value);
		return e;
	}

	public Vector getEntries() {
		return entries;
	}

	public int[] getValues() {
		final int[] v = new int[entries.size()];
		for ( int i = 0; i < v.length; i++ ) {
			final IntProperty e = (IntProperty) entries.elementAt(i);
			v[i] = e.value;
		}
		return v;
	}

	public void setValues( final int[] v ) {
		// Replaces the list rather than appending to it; an empty array clears the field.
		entries.removeAllElements();
		for ( int i = 0; i < v.length; i++ ) {
			final IntProperty e = new IntProperty(null, -1, -1, -1, null);
			e.value = v[i];
			entries.addElement(e);
		}
	}

	public void copyFrom( final Copyable source ) {
		setValues(((IntArrayProperty) source).getValues());
	}
}
