/*
 * A url entry holding a NameValue. load builds a new NameValue from a NameOperand's inline, value
 * and text, while copyFrom shares the source's object.
 */
package unnamed;

/**
 * An entry of an MFURL field (ListNode2): one url.
 */
public class Item extends Property {
	public NameValue value;

	public Item( final Container owner, final int def, final int in, final int out, final String name, final NameValue value ) {
		super(owner, def, in, out, name);
		this.value = value;
	}

	public void load( final Component component ) {
		final NameOperand op = (NameOperand) component;
		value = new NameValue(op.inline, op.value, op.getText());
	}

	public void copyFrom( final Copyable source ) {
		// The NameValue object is shared, not copied, so any change made through it shows in both
		// entries.
		value = ((Item) source).value;
	}
}
