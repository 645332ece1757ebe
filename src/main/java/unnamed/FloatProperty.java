/*
 * Holds an SFTime field as a double, filled from a DoubleDefault by load or copied from another
 * FloatProperty by copyFrom.
 */
package unnamed;

/**
 * SFTime field (seconds).
 */
public final class FloatProperty extends Property {
	public double value;

	public FloatProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public double getValue() {
		return value;
	}

	public void load( final Component component ) {
		// A null component keeps the current value.
		if ( component != null ) {
			value = ((DoubleDefault) component).value;
		}
	}

	public void copyFrom( final Copyable source ) {
		value = ((FloatProperty) source).value;
	}
}
