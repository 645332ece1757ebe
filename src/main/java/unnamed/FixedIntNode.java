package unnamed;

import java.util.Hashtable;

/**
 * object type containing a fixed int value.
 */
public class FixedIntNode extends Section {
  /**
   * Stored in context.blockIndexBits bits, not idBits as in IntFieldNode.
   */
  public int value; //  int value;

  /**
   * Creates an empty FixedIntNode.
   */
  public FixedIntNode() {
    super(1, 3);
  }

  /**
   * Writes the FixedIntNode information to the packed stream.
   * @param out packed stream to write
   * @param context formatting context for the stream
   * @param nodes tables of tree nodes to reference against
   */
  public void writeBody(BitStream out, StreamContext context,
			Hashtable nodes) {
    // The width is context.blockIndexBits, so reader and writer must share that setting.
    out.writeBitsValue(value, context.blockIndexBits);
  }

  /**
   * Reads a FixedIntNode from a packed stream.
   * @param in packed stream to read from
   * @param context formatting context for the stream
   * @param nodes tables of tree nodes to reference against
   */
  public void readBody(BitStream in, StreamContext context, Hashtable nodes)
      throws MissingCodebookException {
    value = in.readBits(context.blockIndexBits);
  }
}
