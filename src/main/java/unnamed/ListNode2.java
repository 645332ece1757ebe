/*
 * List property whose entries are Item properties, each wrapping a NameValue built from a
 * NameOperand's inline flag, value and text. load does this for every item of an ArrayData, and
 * createEntry does it for one item when the inherited hooks add or replace entries.
 */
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
		final NameOperand op = (NameOperand) value;
		return new Item(null, -1, -1, -1, null, new NameValue(op.inline, op.value, op.getText()));
	}

	/**
	 * Apply a component value
	 */
	public void load( final Component value ) {
		final ArrayData array = (ArrayData) value;
		entries.removeAllElements();
		if ( array != null ) {
			final int count = array.size();
			for ( int i = 0; i < count; ++i ) {
				final NameOperand op = (NameOperand) array.get(i);
				NameValue val = new NameValue(op.inline, op.value, op.getText());
				entries.addElement(new Item(null, -1, -1, -1, null, val));
			}
		}
	}

	/**
	 * Copy method
	 */
	public void copyFrom( final Copyable source ) {
		entries.removeAllElements();
		// The source's Item objects themselves are added, so both lists then hold the same
		// entries; the source must be a ListNode2.
		entries.addAll(((ListNode2) source).getEntries());
	}

	public Vector getEntries() {
		return entries;
	}
}
