package unnamed;

import java.awt.Color;

public final class FloatArrayValue extends Property implements Float2DSource {

	private final float[] rgb;

	/**
	 * Constructor method
	 */
	public FloatArrayValue( final Container parent, final int type, final int level, final int index, final String name ) {
		super(parent, type, level, index, name);
		rgb = new float[3];
	}

	/**
	 * Constructor method
	 */
	public FloatArrayValue( final Container parent, final int type, final int level, final int index, final String name, final float r, final float g, final float b ) {
		super(parent, type, level, index, name);
		rgb = new float[3];
		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
		// Each component is clamped to 0..1; for example, (1.5, -0.2, 0.4) becomes (1.0, 0.0,
		// 0.4).
		clamp(rgb);
	}

	/**
	 * Constructor method
	 */
	public FloatArrayValue( final Container parent, final int type, final int level, final int index, final String name, final float[] startRgb ) {
		super(parent, type, level, index, name);
		rgb = new float[3];
		this.setValues(startRgb);
	}

	/**
	 * Clamps the RGB value
	 */
	private final static void clamp( final float[] values ) {
		/**
		 * Enforce constraints on the color values
		 */
		for ( int i = 0; i < 3; i++ ) {
			if ( values[i] > 1.0f ) {
				values[i] = 1.0f;
				continue;
			}

			if ( values[i] < 0.0f ) {
				values[i] = 0.0f;
			}
		}
	}

	/**
	 * Applies a value
	 */
	public void load( final Component value ) {
		if ( value == null ) {
			return;
		}
		// The value must be a BooleanNode, or the cast throws ClassCastException.
		final BooleanNode n = (BooleanNode) value;
		rgb[0] = n.red;
		rgb[1] = n.green;
		rgb[2] = n.blue;
		clamp(rgb);
	}

	/**
	 * Gets the AWT Color equivalent
	 */
	public Color getColor() {
		return new Color(rgb[0], rgb[1], rgb[2]);
	}

	/**
	 * Gets the normalized, 'separate color' form of this value
	 */
	public float[] getValues() {
		// Returns the internal array, so writes to it skip clamping.
		return rgb;
	}

	/**
	 * Sets the normalized, 'separate color' form of this value
	 */
	public void setValues( final float[] colorValues ) {
		rgb[0] = colorValues[0];
		rgb[1] = colorValues[1];
		rgb[2] = colorValues[2];
		clamp(rgb);
	}

	/**
	 * Copy method
	 */
	public void copyFrom( final Copyable source ) {
		// Copies through setValues, so the source's values are clamped too.
		setValues(((Float2DSource) source).getValues());
	}
}
