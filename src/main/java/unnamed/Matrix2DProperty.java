/*
 * An MFRotation field whose entries are Vec4Property values. newEntry makes an entry from a row of
 * floats, leaving it at its defaults for a null row, and rowOf reads the row back.
 */
package unnamed;

/**
 * MFRotation field: one Vec4Property per entry.
 */
public final class Matrix2DProperty extends FloatRowsProperty {
	public Matrix2DProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	protected Property newEntry( final float[] row ) {
		final Vec4Property e = new Vec4Property(null, -1, -1, -1, null);
		if ( row != null ) {
			e.setValues(row);
		}
		return e;
	}

	protected float[] rowOf( final Property entry ) {
		return ((Vec4Property) entry).getValues();
	}
}
