package unnamed;

import java.util.Vector;

/**
 * MF field whose entries are rows of floats (MFColor, MFRotation, MFVec2f, MFVec3f): one SF field
 * per entry, which a subclass makes and reads.
 */
public abstract class FloatRowsProperty extends AbstractListNode {
	private final Vector entries = new Vector();

	public FloatRowsProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	/**
	 * A new entry field holding row, or its default when row is null.
	 */
	protected abstract Property newEntry( final float[] row );

	protected abstract float[] rowOf( final Property entry );

	public Property createEntry( final Component value ) {
		final Property e = newEntry(null);
		e.load(value);
		return e;
	}

	public Vector getEntries() {
		return entries;
	}

	public float[][] getValues() {
		final float[][] v = new float[entries.size()][];
		for ( int i = 0; i < v.length; i++ ) {
			v[i] = rowOf((Property) entries.elementAt(i));
		}
		return v;
	}

	public void setValues( final float[][] v ) {
		entries.removeAllElements();
		for ( int i = 0; i < v.length; i++ ) {
			entries.addElement(newEntry(v[i]));
		}
	}

	/**
	 * A route joins fields of one class only, so source is of this field's class.
	 */
	public void copyFrom( final Copyable source ) {
		setValues(((FloatRowsProperty) source).getValues());
	}
}
