/*
 * Stores a list of float rows, each held as a Vec3Property; newEntry and rowOf convert between a
 * row and its entry for FloatRowsProperty.
 */
package unnamed;

/**
 * MFVec3f field: one Vec3Property per entry.
 */
public final class TextureProperty extends FloatRowsProperty {
	public TextureProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	protected Property newEntry( final float[] row ) {
		final Vec3Property e = new Vec3Property(null, -1, -1, -1, null);
		// A null row leaves the entry as constructed.
		if ( row != null ) {
			e.setValues(row);
		}
		return e;
	}

	protected float[] rowOf( final Property entry ) {
		return ((Vec3Property) entry).getValues();
	}
}
