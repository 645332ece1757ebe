package unnamed;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes the running nodes of decoded ones. A DEF node's running node is kept with it, so a USE of
 * it, and a command naming its id, reach the same node.
 */
public final class ObjectFactory {
	private static final Map built = Collections.synchronizedMap(new WeakHashMap());

	private ObjectFactory() {
	}

	/**
	 * A link holding the node made of the decoded one.
	 */
	public static Link createNode( final TreeNode node ) {
		final ItemNode link = new ItemNode(null, -1, -1, -1, null);
		link.load(node);
		return link;
	}

	/**
	 * The node made of the decoded one; for a USE, the node its DEF made.
	 */
	public static Container build( final TreeNode node ) {
		if ( node.inline ) {
			return find(node.registry, node.index);
		}
		final Container result = newNode(node.typeCode);
		if ( node.indexed ) {
			built.put(node, result);
		}
		final Component[] slots = new Component[node.slots.length];
		for ( int i = 0; i < slots.length; i++ ) {
			final int def = SlotCoder.encodeValueAt(node.typeCode, i, 0);
			if ( def >= 0 ) {
				slots[def] = node.slots[i];
			}
		}
		result.load(slots);
		return result;
	}

	/**
	 * The node made of the decoded node the registry holds under the DEF id, or null.
	 */
	public static Container find( final Hashtable registry, final int id ) {
		final Object node = registry == null ? null : registry.get(new Integer(id));
		return node == null ? null : (Container) built.get(node);
	}

	private static Container newNode( final int typeCode ) {
		switch ( typeCode ) {
			case 4:
				return new MediaInfoBox();
			case 8:
				return new TrackHeaderBox();
			case 15:
				return new ColorBox();
			case 46:
			case 60:
				return new TargetNode(typeCode);
			case 82:
				return new DataRefBox();
			case 92:
				return new PlaybackTrack();
			case 94:
				return new LinkGroup();
			case 95:
				return new PropertySetter();
			case 99:
				return new TextFlags();
			default:
				return new GenericNode(typeCode);
		}
	}
}
