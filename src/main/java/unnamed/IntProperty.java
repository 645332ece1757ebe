/*
 * An SFInt32 field holding one int. load takes it from an IntProperty2 value, while copyFrom takes
 * it from any FloatSource2.
 */
package unnamed;

/**
 * SFInt32 field.
 */
public final class IntProperty extends Property implements FloatSource2 {
	public int value;

	public IntProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public int getValue() {
		return value;
	}

	public void load( final Component component ) {
		// A null component leaves the current value as it is.
		if ( component != null ) {
			value = ((IntProperty2) component).value;
		}
	}

	public void copyFrom( final Copyable source ) {
		value = ((FloatSource2) source).getValue();
	}
}
