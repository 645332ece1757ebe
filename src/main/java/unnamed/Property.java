/*
 * Base for named properties that belong to an owning Container and pass updates along a graph of
 * linked properties. The constructor registers with the owner. link and unlink keep a list of link
 * indices for each target, so a target stays in children until its last link is removed. update
 * carries a time stamp so each property handles a given stamp once: it asks the owner through
 * dispatch whether to go on, copies from the source, notifies the owner and then updates every
 * child. After freeze, update returns false for new stamps, and a parent that gets false removes
 * that child from its list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class Property implements Copyable {

	public final Container owner;
	private final String name;
	public final int kind;
	public final int depth;
	public final int index;
	private final Vector children;
	private Hashtable childVectors;
	private boolean frozen = false;
	private int lastStamp = -1;

	/**
	 * Constructor method
	 */
	public Property( final Container owner, final int kind, final int level, final int index, final String name ) {
		this.children = new Vector();
		this.name = name;
		this.owner = owner;
		this.kind = kind;
		this.depth = level;
		this.index = index;
		if ( this.owner != null ) {
			try {
				// Registration errors are swallowed, so the property is still built when the owner
				// rejects it.
				this.owner.register(this);
			}
			catch( Exception e ) {
			}
		}
	}

	/**
	 * Add a link
	 */
	public void link( final Property link, final boolean indexed, final int linkIndex ) throws LinkException {
		// Only properties of exactly the same runtime class can be linked; a subclass instance is
		// rejected as well.
		if ( getClass() != link.getClass() ) {
			throw new LinkException();
		}
		// The target appears once in children however often it is linked; each link adds one entry
		// to its index list, an Integer for an indexed link and null otherwise.
		if ( !children.contains(link) ) {
			children.addElement(link);
		}
		if ( childVectors == null ) {
			childVectors = new Hashtable();
		}
		Vector vec = (Vector) childVectors.get(link);
		if ( vec == null ) {
			vec = new Vector();
			childVectors.put(link, vec);
		}
		if ( indexed ) {
			vec.addElement(new Integer(linkIndex));
		}
		else {
			vec.addElement(null);
		}
	}

	public final int dispatch( final Copyable source, final Component value ) {
		// With no owner the result is 1, which update treats as go ahead.
		int result = 1;
		if ( owner != null ) {
			result = owner.dispatch(this, source, value);
		}
		return result;
	}

	/**
	 * Range changed hook
	 */
	public void onRangeChanged( final int change, final int index ) {
	}

	public final void fireChange() {
		// Uses the stamp from Options.next() and no source, so copyFrom is not called.
		update(Options.next(), null);
	}

	/**
	 * Applies an update to the property
	 */
	public final boolean update( final int time, final Copyable source ) {
		// A repeat of the same stamp returns true at once, which keeps cycles in the link graph
		// from looping; this check comes before the frozen check.
		if ( lastStamp == time ) {
			return true;
		}
		if ( frozen ) {
			return false;
		}
		Vector removed = null;
		// The stamp is recorded before dispatch and propagation, so a call that comes back to this
		// property during the same update stops at the first check.
		lastStamp = time;
		final int result = dispatch(source, null);
		// A negative result ends the update with nothing copied and no child reached; zero skips
		// the copy and the owner but still updates the children; a positive result does both.
		if ( result < 0 ) {
			return true;
		}
		if ( result > 0 ) {
			if ( source != null ) {
				copyFrom(source);
			}
			// Propagate the update
			if ( owner != null ) {
				owner.update(time, this);
			}
		}
		for ( Enumeration e = children.elements(); e.hasMoreElements(); ) {
			final Object child = e.nextElement();

			// Linkable children receive this property's index rather than the time stamp.
			if ( child instanceof Linkable ) {
				((Linkable) child).update(index, this);
			}
			else {
				if ( !((Property) child).update(time, this) ) {
					if ( removed == null ) {
						removed = new Vector();
					}
					removed.addElement(child);
				}
			}
		}
		// Removal is done after the loop; removing from children while enumerating it would shift
		// later elements and could skip one.
		if ( removed != null ) {
			for ( Enumeration e = removed.elements(); e.hasMoreElements(); ) {
				children.removeElement(e.nextElement());
			}
			return true;
		}
		return true;
	}

	/**
	 * Apply a component value
	 */
	public abstract void load( final Component value );

	/**
	 * Applies a value
	 */
	public void onValueChanged( final int modType, final int index, final Component value ) {
	}

	/**
	 * Freezes updates
	 */
	public final void freeze() {
		frozen = true;
	}

	/**
	 * Remove a link
	 */
	public void unlink( final Property link, final boolean indexed, final int linkIndex ) throws LinkException {
		// With no links yet, an empty table is made so the lookup below finds nothing and throws
		// LinkException.
		if ( childVectors == null ) {
			childVectors = new Hashtable();
		}
		final Vector vec = (Vector) childVectors.get(link);
		if ( vec == null ) {
			throw new LinkException();
		}
		boolean removed = false;
		for ( int i = 0; i < vec.size(); ++i ) {
			final Integer thisIndex = (Integer) vec.elementAt(i);
			// Matches a null entry for an unindexed unlink, or an Integer with the same value for
			// an indexed one; only the first match is removed, so linking twice with one index
			// needs two unlinks.
			if ( thisIndex == null && !indexed || thisIndex != null && indexed && thisIndex.intValue() == linkIndex ) {
				vec.removeElementAt(i);
				removed = true;
				break;
			}
		}
		if ( !removed ) {
			throw new LinkException();
		}
		// When the last index entry goes, the target is dropped from both the table and children.
		if ( vec.size() == 0 ) {
			childVectors.remove(link);
			removed = children.removeElement(link);
			if ( !removed ) {
				throw new LinkException();
			}
		}
	}

	/**
	 * Applies a value
	 */
	public void onValueReplaced( final int modType, final int index, final Component value ) {
	}

	public abstract void copyFrom( final Copyable source );
}
