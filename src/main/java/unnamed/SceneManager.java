/*
 * Runs the scene commands of each access unit against a scene graph. endDelivery executes the list
 * passed to register, and each section becomes a command that calls back into this manager's
 * route, node and field methods. Nodes are looked up by id in the registry, which execute takes
 * from each new list. Indexed routes are remembered by route id so that a later command can unlink
 * them. Setting a new root forgets all of them. Field edits load the value into the node's field
 * and then fire a change.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The running scene: its root, its routes by id, and the commands of the scene stream acting on
 * them, each access unit's at its time. Nodes are found by DEF id through the decoder's registry;
 * media objects by object descriptor id in the scene's track table.
 */
public class SceneManager extends Controller implements Frame {
	public final TrackTable tracks = new TrackTable();
	private Hashtable registry;
	private Link root;
	/**
	 * Holds indexed routes only, each as {outNode, outField, inNode, inField} under its route id,
	 * so writeValue can unlink it. Direct routes are never stored.
	 */
	private final Hashtable routes = new Hashtable();
	private ElementList list;

	public SceneManager( final Hashtable registry ) {
		this.registry = registry;
	}

	/** The scene decoder's list of commands, refilled with each access unit. */
	public void register( final Object config, final Object list ) {
		// The cast requires an ElementList. register must run before endDelivery, because execute
		// reads list.registry.
		this.list = (ElementList) list;
	}

	/** The clock has reached the access unit's time. */
	public void endDelivery() {
		execute(list);
	}

	/**
	 * Runs the commands of a scene access unit.
	 */
	public synchronized void execute( final ElementList list ) {
		// The registry follows the list, so every getNode call made by the commands below resolves
		// ids in this access unit's registry.
		registry = list.registry;
		final Section[] sections = list.toArray();
		for ( int i = 0; i < sections.length; i++ ) {
			// Sections for which create returns null are skipped. The others run in section order.
			final DecoderFactory command = DecoderFactory.create(sections[i], list.offset);
			if ( command != null ) {
				command.process(this);
			}
		}
	}

	public Link getRoot() {
		return root;
	}

	/** The node with the DEF id, or null. */
	public Container getNode( final int id ) {
		return ObjectFactory.find(registry, id);
	}

	public void writeChild( final Link root, final long time ) {
		this.root = root;
		// A new root starts with no remembered routes, so writeValue for an older route id then
		// does nothing.
		routes.clear();
	}

	public void writeIndexed( final int outNode, final int outField, final int inNode, final int inField, final int routeId ) {
		// A route is remembered only if addRoute linked it. For example, route 5 from node 3 field
		// 0 to node 7 field 2 maps 5 to {3, 0, 7, 2}.
		if ( addRoute(outNode, outField, inNode, inField, true, routeId) ) {
			routes.put(new Integer(routeId), new int[] { outNode, outField, inNode, inField });
		}
	}

	public void writeDirect( final int outNode, final int outField, final int inNode, final int inField ) {
		addRoute(outNode, outField, inNode, inField, false, -1);
	}

	public void writeEntry( final int routeId, final int outNode, final int outField, final int inNode, final int inField ) {
		// Any route already under this id is unlinked first, so afterwards the id names only the
		// new route.
		writeValue(routeId);
		writeIndexed(outNode, outField, inNode, inField, routeId);
	}

	public void writeValue( final int routeId ) {
		// The id is removed before the unlink, so it is forgotten even when the unlink throws.
		final int[] route = (int[]) routes.remove(new Integer(routeId));
		if ( route != null ) {
			try {
				// Mirrors addRoute's link using the same route id. An unknown node shows up here
				// as an exception, not through a null check.
				getNode(route[0]).getField(2, route[1]).unlink(getNode(route[2]).getField(1, route[3]), true, routeId);
			}
			catch( Exception e ) {
				// its nodes have gone with their route
			}
		}
	}

	private boolean addRoute( final int outNode, final int outField, final int inNode, final int inField, final boolean indexed, final int routeId ) {
		final Container from = getNode(outNode), to = getNode(inNode);
		// If either id is unknown, nothing is linked, and false keeps writeIndexed from storing
		// the route.
		if ( from == null || to == null ) {
			return false;
		}
		try {
			from.apply(outField, to, inField, indexed, routeId);
			return true;
		}
		catch( PropertyException e ) {
			// Only a PropertyException counts as a failed link. Other exceptions reach the caller.
			return false;
		}
	}

	public void insertNode( final int parentId, final int mode, final int position, final Link node ) {
		final Container parent = getNode(parentId);
		// A parent that is missing or is not a Group leaves the command without effect.
		if ( parent instanceof Group ) {
			((Group) parent).attachChild(mode, position, node);
		}
	}

	public void deleteNode( final int nodeId ) {
		replaceNode(nodeId, null);
	}

	public void replaceNode( final int nodeId, final Link node ) {
		final Container old = getNode(nodeId);
		if ( old != null && root != null ) {
			// A fresh seen vector for each call keeps nodes reachable along several paths, or
			// through a cycle, from being searched twice. Only nodes reachable from root are
			// searched.
			replace(root, old, node == null ? null : node.getTarget(), new Vector());
		}
	}

	/**
	 * Puts the new node (none: removes it) wherever the link or the nodes below it hold the old one.
	 */
	private void replace( final Link link, final Container old, final Container node, final Vector seen ) {
		final Container target = link.getTarget();
		if ( target == old ) {
			// When the new node is null, a link inside a list field is removed from it. A
			// single-valued link gets a null target instead.
			if ( node == null && link.parent instanceof AbstractListNode ) {
				((AbstractListNode) link.parent).getEntries().removeElement(link);
			}
			else {
				link.setTarget(node);
			}
			// A matched link is not searched below, so nodes under the old node stay as they are.
			return;
		}
		if ( target == null || seen.contains(target) ) {
			return;
		}
		seen.addElement(target);
		final Vector fields = target.getFields();
		for ( int i = 0; i < fields.size(); i++ ) {
			final Object field = fields.elementAt(i);
			if ( field instanceof Link ) {
				replace((Link) field, old, node, seen);
			}
			else if ( field instanceof AbstractListNode ) {
				// The entries are cloned because the recursive call may remove a Link from this
				// same vector while it is being walked.
				final Vector entries = (Vector) ((AbstractListNode) field).getEntries().clone();
				for ( Enumeration e = entries.elements(); e.hasMoreElements(); ) {
					final Object entry = e.nextElement();
					if ( entry instanceof Link ) {
						replace((Link) entry, old, node, seen);
					}
				}
			}
		}
	}

	public void replaceField( final int nodeId, final int inField, final Component value ) {
		final Property field = getField(nodeId, inField);
		if ( field != null ) {
			field.load(value);
			// The change fires after the load, so listeners see the new value. Every edit method
			// below keeps this order.
			field.fireChange();
		}
	}

	public void insertValue( final int nodeId, final int inField, final int mode, final int position, final Component value ) {
		final Property field = getField(nodeId, inField);
		if ( field != null ) {
			field.onValueChanged(mode, position, value);
			field.fireChange();
		}
	}

	public void deleteValue( final int nodeId, final int inField, final int mode, final int position ) {
		final Property field = getField(nodeId, inField);
		if ( field != null ) {
			field.onRangeChanged(mode, position);
			field.fireChange();
		}
	}

	public void replaceValue( final int nodeId, final int inField, final int mode, final int position, final Component value ) {
		final Property field = getField(nodeId, inField);
		if ( field != null ) {
			field.onValueReplaced(mode, position, value);
			field.fireChange();
		}
	}

	private Property getField( final int nodeId, final int inField ) {
		final Container node = getNode(nodeId);
		// Every field-editing command looks up kind 1. An unknown node gives null, and the callers
		// then skip the edit.
		return node == null ? null : node.getField(1, inField);
	}
}
