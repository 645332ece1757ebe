/*
 * Holds one string field value, which load takes from a parsed node's text and copyFrom takes from
 * another StringProperty.
 */
package unnamed;

/**
 * SFString field.
 */
public final class StringProperty extends Property {
	public String value;

	public StringProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public String getValue() {
		return value;
	}

	public void load( final Component component ) {
		// A null component leaves the current value unchanged.
		if ( component != null ) {
			value = ((NullNode) component).getText();
		}
	}

	public void copyFrom( final Copyable source ) {
		value = ((StringProperty) source).value;
	}
}
