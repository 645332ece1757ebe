/*
 * Keeps a subclass-owned Vector of entry properties in step with an array value. load rebuilds the
 * whole list from an ArrayData, and the change hooks insert, replace or remove one entry at an
 * index, at the front or at the back. Subclasses supply the Vector through getEntries and turn
 * each array item into a Property through createEntry, which both value hooks call to build the
 * new entry.
 */
package unnamed;

import java.util.Vector;

public abstract class AbstractListNode extends Property {
	/**
	 * Constructor method
	 */
	public AbstractListNode( final Container parent, final int type, final int level, final int index, final String name ) {
		super(parent, type, level, index, name);
	}

	public abstract Property createEntry( final Component value );

	/**
	 * Replaces the entries by those of a decoded MF value (none for null).
	 */
	public void load( final Component value ) {
		final Vector v = getEntries();
		v.removeAllElements();
		// The null check sits in the loop condition, so a null value leaves the list empty; a
		// non-null value must be an ArrayData or the cast fails.
		for ( int i = 0; value != null && i < ((ArrayData) value).size(); i++ ) {
			v.addElement(createEntry(((ArrayData) value).get(i)));
		}
	}

	/**
	 * Range changed hook
	 */
	public void onRangeChanged( final int change, final int index ) {
		Vector v = getEntries();
		switch ( change ) {
		// Code 0 removes at the index, 2 removes the first entry and 3 the last; an index past the
		// end or an empty list is ignored, and other codes change nothing.
		case 0:
			if ( index < v.size() ) {
				v.removeElementAt(index);
			}
			break;
		case 2:
			if ( v.size() > 0 ) {
				v.removeElementAt(0);
			}
			break;
		case 3:
			if ( v.size() > 0 ) {
				v.removeElementAt(getEntries().size() - 1);
			}
		}
	}

	/**
	 * Gets the entries
	 */
	public abstract Vector getEntries();

	/**
	 * Applies a value
	 */
	public void onValueChanged( final int modType, final int index, final Component value ) {
		Vector v = getEntries();
		// The entry is built before the switch, so createEntry runs even for a code that matches
		// no case.
		Property p = createEntry(value);
		switch ( modType ) {
		case 0:
			// An index past the end appends instead of inserting: with 3 entries, index 5 appends,
			// while index 3 reaches insertElementAt, which also places it last.
			if ( v.size() < index ) {
				v.addElement(p);
			}
			else {
				v.insertElementAt(p, index);
			}
			break;
		case 2:
			v.insertElementAt(p, 0);
			break;
		case 3:
			v.addElement(p);
		}
	}

	/**
	 * Applies a value
	 */
	public void onValueReplaced( final int modType, final int index, final Component value ) {
		Vector v = getEntries();
		Property p = createEntry(value);
		switch ( modType ) {
		case 0:
			// Uses <= here because setElementAt needs an existing slot: with 3 entries, index 3
			// appends rather than replacing.
			if ( v.size() <= index ) {
				v.addElement(p);
			}
			else {
				v.setElementAt(p, index);
			}
			break;
		case 2:
			if ( v.size() > 0 ) {
				v.setElementAt(p, 0);
			}
			break;
		case 3:
			if ( v.size() > 0 ) {
				v.setElementAt(p, v.size() - 1);
			}
		}
	}
}
