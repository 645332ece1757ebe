package unnamed;

import java.util.Vector;

/**
 * MFVec2f field: one FloatsProperty per entry.
 */
public final class MatrixProperty extends AbstractListNode {
	private final Vector entries = new Vector();

	public MatrixProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public Property createEntry( final Component value ) {
		final FloatsProperty e = new FloatsProperty(null, -1, -1, -1, null);
		e.load(value);
		return e;
	}

	public Vector getEntries() {
		return entries;
	}

	public float[][] getValues() {
		final float[][] v = new float[entries.size()][];
		for ( int i = 0; i < v.length; i++ ) {
			final FloatsProperty e = (FloatsProperty) entries.elementAt(i);
			v[i] = e.getValues();
		}
		return v;
	}

	public void setValues( final float[][] v ) {
		entries.removeAllElements();
		for ( int i = 0; i < v.length; i++ ) {
			final FloatsProperty e = new FloatsProperty(null, -1, -1, -1, null);
			e.setValues(v[i]);
			entries.addElement(e);
		}
	}

	public void copyFrom( final Copyable source ) {
		setValues(((MatrixProperty) source).getValues());
	}
}
