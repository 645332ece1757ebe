package unnamed;

import java.util.Vector;

/**
 * MFColor field: one FloatArrayValue per entry.
 */
public final class Float2DProperty extends AbstractListNode {
	private final Vector entries = new Vector();

	public Float2DProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public Property createEntry( final Component value ) {
		final FloatArrayValue e = new FloatArrayValue(null, -1, -1, -1, null);
		e.load(value);
		return e;
	}

	public Vector getEntries() {
		return entries;
	}

	public float[][] getValues() {
		final float[][] v = new float[entries.size()][];
		for ( int i = 0; i < v.length; i++ ) {
			final FloatArrayValue e = (FloatArrayValue) entries.elementAt(i);
			v[i] = e.getValues();
		}
		return v;
	}

	public void setValues( final float[][] v ) {
		entries.removeAllElements();
		for ( int i = 0; i < v.length; i++ ) {
			entries.addElement(new FloatArrayValue(null, -1, -1, -1, null, v[i]));
		}
	}

	public void copyFrom( final Copyable source ) {
		setValues(((Float2DProperty) source).getValues());
	}
}
