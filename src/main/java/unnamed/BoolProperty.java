/*
 * Holds an SFBool field of a node, taking its value from a decoded BoolOperand or copying it from
 * another BoolProperty.
 */
package unnamed;

/**
 * SFBool field.
 */
public final class BoolProperty extends Property {
	public boolean value;

	public BoolProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public BoolProperty( final Container owner, final int def, final int in, final int out, final String name, final boolean value ) {
		super(owner, def, in, out, name);
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void load( final Component component ) {
		// A null component leaves the current value, which is false unless the constructor was
		// given one.
		if ( component != null ) {
			value = ((BoolOperand) component).value;
		}
	}

	public void copyFrom( final Copyable source ) {
		value = ((BoolProperty) source).value;
	}
}
