/*
 * Supplies the per-entry hooks that FloatRowsProperty needs: each entry is a FloatArrayValue whose
 * float row is set when it is made and read back by rowOf.
 */
package unnamed;

/**
 * MFColor field: one FloatArrayValue per entry.
 */
public final class Float2DProperty extends FloatRowsProperty {
	public Float2DProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	protected Property newEntry( final float[] row ) {
		final FloatArrayValue e = new FloatArrayValue(null, -1, -1, -1, null);
		// A null row leaves the entry's own default values.
		if ( row != null ) {
			e.setValues(row);
		}
		return e;
	}

	protected float[] rowOf( final Property entry ) {
		return ((FloatArrayValue) entry).getValues();
	}
}
