/*
 * Holds one float field value and serves it through FloatSource. load takes the value from a
 * component cast to ByteNode, and copyFrom takes it from another FloatSource.
 */
package unnamed;

/**
 * SFFloat field.
 */
public final class AngleProperty extends Property implements FloatSource {
	public float value;

	public AngleProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public AngleProperty( final Container owner, final int def, final int in, final int out, final String name, final float value ) {
		super(owner, def, in, out, name);
		this.value = value;
	}

	public float getValue() {
		return value;
	}

	public void load( final Component component ) {
		// A null component keeps the current value, such as the one the constructor set.
		if ( component != null ) {
			value = ((ByteNode) component).value;
		}
	}

	public void copyFrom( final Copyable source ) {
		value = ((FloatSource) source).getValue();
	}
}
