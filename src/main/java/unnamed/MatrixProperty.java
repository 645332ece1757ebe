/*
 * An MFVec2f field whose entries are FloatsProperty values. newEntry makes an entry from a row of
 * floats, leaving it at its defaults for a null row, and rowOf reads the row back.
 */
package unnamed;

/**
 * MFVec2f field: one FloatsProperty per entry.
 */
public final class MatrixProperty extends FloatRowsProperty {
	public MatrixProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	protected Property newEntry( final float[] row ) {
		final FloatsProperty e = new FloatsProperty(null, -1, -1, -1, null);
		if ( row != null ) {
			e.setValues(row);
		}
		return e;
	}

	protected float[] rowOf( final Property entry ) {
		return ((FloatsProperty) entry).getValues();
	}
}
