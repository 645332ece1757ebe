package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Array of component items
 */
public class ArrayData extends Component {
	/**
	 * The items in the array
	 */
	private Vector items;
	/**
	 * The flag indicating 'indirect' array data
	 */
	private boolean indirect;

	/**
	 * Constructor
	 */
	public ArrayData( ) {
		items = new Vector();
	}

	/**
	 * Constructor
	 */
	public ArrayData( final ElementNode op ) {
		items = new Vector();
		items.addElement(op);
	}

	/**
	 * Constructor
	 */
	public ArrayData( final BitStream stream, final StreamContext bufferPool, final Hashtable state, final TreeNode parentNode, final int minDepth, final int depth ) throws MissingCodebookException {
		items = new Vector();
		// An indirect array has no items in the stream.
		indirect = stream.readBoolean();
		if ( !indirect ) {
			final boolean isDyn = stream.readBoolean();
			if ( isDyn ) {
				// Items follow until an end-of-stream flag is read
				boolean EOS = false;
				// Each item is preceded by a false flag; a true flag ends the list.
				while ( !EOS ) {
					EOS = stream.readBoolean();
					if ( !EOS ) {
						ElementNode op = ElementNode.readChild(stream, bufferPool, state, parentNode, minDepth, depth);
						items.addElement(op);
					}
				}
			}
			else {
				// Fixed form: a 5-bit width, then the count in that many bits. Width 3, for
				// example, allows up to 7 items.
				final int countBits = stream.readBits(5);
				final int arraySize = stream.readBits(countBits);

				for ( int i = 0; i < arraySize; ++i ) {
					final ElementNode op = ElementNode.readChild(stream, bufferPool, state, parentNode, minDepth, depth);
					items.addElement(op);
				}
			}
		}
	}

	/**
	 * Adds an array item
	 */
	public void addItem( final ElementNode item ) {
		items.addElement(item);
	}

	/**
	 * Inserts an item
	 */
	public void insertItem( final ElementNode item, final int index ) {
		items.insertElementAt(item, index);
	}

	/**
	 * Writes data to a stream
	 */
	public void writeWithParent( final BitStream stream, final TreeNode parent, final int depth ) {
		stream.writeBoolean(indirect);
		if ( !indirect ) {
			// The writer always uses the flagged form, so the fixed-count form is only ever read.
			boolean isDyn = true;
			stream.writeBoolean(isDyn);
			if ( isDyn ) {
				for ( int i = 0; i < items.size(); ++i ) {
					// Inside the loop this is always false, which tells the reader another item
					// follows.
					stream.writeBoolean(i >= items.size());
					final ElementNode item = (ElementNode) items.elementAt(i);
					item.writeWithParent(stream, parent, depth);
				}
				// This true flag ends the reader's loop.
				stream.writeBoolean(true);
			}
		}
	}

	/**
	 * Gets the number of items
	 */
	public int size() {
		return items.size();
	}

	/**
	 * Gets the item at the given index
	 */
	public ElementNode get( final int index ) {
		return (ElementNode) items.elementAt(index);
	}
}
