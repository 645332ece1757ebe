package unnamed;

import java.util.Hashtable;

public class IntFieldNode extends Section {
  /**
   * Stored in context.idBits bits.
   */
  public int value;                            //  IntNumber value;

  /**
   * Create an empty IntFieldNode.
   */
  public IntFieldNode() {
    super(1, 0);
  }

  /**
   * Write the IntFieldNode to a packed stream.
   * @param out packed stream to write to
   * @param context formatting context for the stream
   * @param nodes tables of tree nodes to reference against
   */
  public void writeBody(BitStream out, StreamContext context,
			Hashtable nodes) {
    // Both sides must use the same context, because readBody reads exactly context.idBits bits
    // back.
    out.writeBitsValue(value, context.idBits);
  }

  /**
   * Reads an IntFieldNode from a packed stream.
   * @param in packed stream to read from
   * @param context formatting context for the stream
   * @param nodes tables of tree nodes to reference against
   */
  public void readBody(BitStream in, StreamContext context,
		       Hashtable nodes) {
    value = in.readBits(context.idBits);
  }
}
