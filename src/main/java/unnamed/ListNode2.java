package unnamed;

import java.util.Vector;

public final class ListNode2 extends AbstractListNode {

	private final Vector entries;

	/**
	 * Constructor method
	 */
	public ListNode2( final Container parent, final int type, final int level, final int index, final String name ) {
		super(parent, type, level, index, name);
		entries = new Vector();
	}

	public Property createEntry( final Component value ) {
		return null;
	}

	/**
	 * Apply a component value
	 */
	public void applyValue( final Component value ) {
		final ArrayData array = (ArrayData) value;
		// Replaces every entry. A null array leaves the list empty.
		entries.removeAllElements();
		if ( array != null ) {
			final int count = array.size();
			for ( int i = 0; i < count; ++i ) {
				// Every item must be a NameOperand.
				final NameOperand op = (NameOperand) array.get(i);
				NameValue val = new NameValue(op.inline, op.value, op.getText());
				entries.addElement(new Item(null, -1, -1, -1, null, val));
			}
		}
	}

	/**
	 * Copy method
	 */
	public void bindTo( final Copyable source ) {
	}

	public Vector getEntries() {
		return entries;
	}
}
