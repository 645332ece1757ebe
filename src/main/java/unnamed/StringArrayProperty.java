/*
 * Stores an MFString field's strings as a Vector of detached StringProperty entries. getValues and
 * setValues convert between that vector and a String array, and copyFrom copies another field's
 * strings through them.
 */
package unnamed;

import java.util.Vector;

/**
 * MFString field: one StringProperty per entry.
 */
public final class StringArrayProperty extends AbstractListNode {
	private final Vector entries = new Vector();

	public StringArrayProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public Property createEntry( final Component value ) {
		// Builds an entry with no owner, ids or name. It is not added to entries here.
		final StringProperty e = new StringProperty(null, -1, -1, -1, null);
		e.load(value);
		return e;
	}

	public Vector getEntries() {
		return entries;
	}

	public String[] getValues() {
		final String[] v = new String[entries.size()];
		for ( int i = 0; i < v.length; i++ ) {
			final StringProperty e = (StringProperty) entries.elementAt(i);
			v[i] = e.value;
		}
		return v;
	}

	public void setValues( final String[] v ) {
		// Replaces the whole list. An empty array leaves it empty.
		entries.removeAllElements();
		for ( int i = 0; i < v.length; i++ ) {
			final StringProperty e = new StringProperty(null, -1, -1, -1, null);
			e.value = v[i];
			entries.addElement(e);
		}
	}

	public void copyFrom( final Copyable source ) {
		// Copies strings, not entries, so the two fields share no StringProperty objects.
		setValues(((StringArrayProperty) source).getValues());
	}
}
