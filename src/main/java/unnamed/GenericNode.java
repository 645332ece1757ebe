/*
 * Builds its fields from the slot table of its type code and keeps the first list field that has a
 * non-negative DEF code as its children. Slots of width 8 get an ItemNode when
 * SlotCoder.isComposite is true and a CollectionNode otherwise; slots of width 3 where it is false
 * get a ListNode2. load then keeps the raw value of every slot that got no field object.
 * getChildren and attachChild work on the children list, and propagate passes its arguments
 * unchanged to every ItemNode reached through the fields.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A node of a type with no class of its own (grouping, Shape, Appearance, Bitmap...): it keeps its
 * fields and its children, and traversal goes through its node fields.
 */
public class GenericNode extends Group {
	public final int typeCode;
	/** Values of the fields that are not nodes or urls, by DEF id. */
	public final Component[] values;
	private CollectionNode children;

	public GenericNode( final int typeCode ) {
		this.typeCode = typeCode;
		// One entry per slot, so the slot index i in load addresses the same slot here.
		values = new Component[SlotCoder.maxSlots(typeCode)];
		for ( int i = 0; i < SlotCoder.maxSlots(typeCode); i++ ) {
			final int def = SlotCoder.encodeValueAt(typeCode, i, 0), in = SlotCoder.encodeValueAt(typeCode, i, 1), out = SlotCoder.encodeValueAt(typeCode, i, 2);
			final boolean single = SlotCoder.isComposite(typeCode, i);
			if ( SlotCoder.bitsOf(typeCode, i) == 8 ) {
				if ( single ) {
					// The new field is not stored here; it is only handed this node as its owner.
					new ItemNode(this, def, in, out, null);
				}
				else {
					final CollectionNode list = new CollectionNode(this, def, in, out, null);
					// Only the first such list becomes children; any later list stays a field and
					// is still visited by propagate, but getChildren and attachChild never reach
					// it.
					if ( def >= 0 && children == null ) {
						children = list;
					}
				}
			}
			else if ( SlotCoder.bitsOf(typeCode, i) == 3 && !single ) {
				new ListNode2(this, def, in, out, null);
			}
		}
	}

	public void load( final Component[] slots ) {
		super.load(slots);
		for ( int i = 0; i < slots.length; i++ ) {
			// Slots that have a field object leave values[i] null; slots must not be longer than
			// values, or the store throws ArrayIndexOutOfBoundsException.
			if ( getField(0, i) == null ) {
				values[i] = slots[i];
			}
		}
	}

	public Enumeration getChildren() {
		// With no children list the result is an empty enumeration.
		return (children == null ? new Vector() : children.getEntries()).elements();
	}

	public void attachChild( final int mode, final int index, final Link link ) {
		// Without a children list the link is dropped without notice; otherwise it must be an
		// ItemNode, or the cast throws.
		if ( children != null ) {
			link.parent = children;
			children.insertItem(mode, index, (ItemNode) link);
		}
	}

	public void propagate( final Visitor visitor, final int visitMask, final int interestMask, final int order, final Context context, final boolean enabled, final Layer layer, final long time, final Group relay ) {
		final Vector fields = getFields();
		for ( int i = 0; i < fields.size(); i++ ) {
			final Property p = (Property) fields.elementAt(i);
			if ( p instanceof ItemNode ) {
				((ItemNode) p).propagate(visitor, visitMask, interestMask, order, context, enabled, layer, time, relay);
			}
			else if ( p instanceof CollectionNode && p.kind >= 0 ) {
				// Lists with a negative kind are skipped, and every entry of a visited list must
				// be an ItemNode.
				for ( Enumeration e = ((CollectionNode) p).getEntries().elements(); e.hasMoreElements(); ) {
					((ItemNode) e.nextElement()).propagate(visitor, visitMask, interestMask, order, context, enabled, layer, time, relay);
				}
			}
		}
	}
}
