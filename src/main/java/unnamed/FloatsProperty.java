/*
 * Holds an SFVec2f field in a fixed two-element array, filled from an ObjectNode's x and y by
 * load, or from any MatrixSource by copyFrom.
 */
package unnamed;

/**
 * SFVec2f field.
 */
public final class FloatsProperty extends Property implements MatrixSource {
	private final float[] values = new float[2];

	public FloatsProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public FloatsProperty( final Container owner, final int def, final int in, final int out, final String name, final ObjectNode initial ) {
		super(owner, def, in, out, name);
		load(initial);
	}

	/** The live array. */
	public float[] getValues() {
		return values;
	}

	public void setValues( final float[] v ) {
		// Only v[0] and v[1] are copied into the existing array; a shorter v throws.
		values[0] = v[0];
		values[1] = v[1];
	}

	public void load( final Component component ) {
		// A null component, such as a null initial, leaves both values unchanged, at 0 for a new
		// field.
		if ( component != null ) {
			values[0] = ((ObjectNode) component).x;
			values[1] = ((ObjectNode) component).y;
		}
	}

	public void copyFrom( final Copyable source ) {
		setValues(((MatrixSource) source).getValues());
	}
}
