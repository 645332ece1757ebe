package unnamed;

import java.util.Hashtable;

/**
 * The DynamicFieldNode class specifies a field that can take on many values.
 */
public class DynamicFieldNode extends Section {
  public int index;
  /**
   * indexBits, the field index, is derived from size on each call; typeCode is refreshed from the
   * node on each call.
   */
  private int indexBits;
  public int size;
  private int typeCode;
  public int mode;
  public int extra;

  /**
   * Creates an empty DynamicFieldNode. Fill with values to write it out.
   */
  public DynamicFieldNode() {
    super(1, 2);
  }

  /**
   * Writes the DynamicFieldNode information to the packed stream.
   * @param out packed stream to write
   * @param context formatting context for the stream
   * @param nodes tables of tree nodes to reference against
   */
  public void writeBody(BitStream out, StreamContext context,
			Hashtable nodes) throws MissingCodebookException {
    // The write order must mirror readBody: index, slot, 2-bit mode, and 16-bit extra when mode is
    // 0.
    out.writeBitsValue(index, context.idBits);

    // Look up the tree node of the given index.
    TreeNode node = (TreeNode) nodes.get(new Integer(index));
    // The index bits are already written when an unknown index throws.
    if (node == null)
      throw new MissingCodebookException();

    typeCode  = node.typeCode;
    indexBits = SlotCoder.bitsOfIndex(typeCode, size, 1);

    // writePackedInt
    SlotCoder.writeSlot(out, typeCode, 1, indexBits);

    out.writeBitsValue(mode, 2);
    // extra is present only for mode 0 in both directions.
    if (mode == 0) {
      out.writeBitsValue(extra, 16);
    }
  }

  /**
   * Reads a DynamicFieldNode from a packed stream.
   * @param in packed stream to read from
   * @param context formatting context for the stream
   * @param nodes tables of tree nodes to reference against
   */
  public void readBody(BitStream in, StreamContext context,
		       Hashtable nodes) throws MissingCodebookException {
    index = in.readBits(context.idBits);

    // Look up the tree node of the given index.
    TreeNode node = (TreeNode) nodes.get(new Integer(index));
    if (node == null)
      throw new MissingCodebookException();

    typeCode  = node.typeCode;

    // readPackedInt
    size = SlotCoder.readSlot(in, typeCode, 1);
    // indexBits depends on the size just read, so it must be computed after readSlot.
    indexBits = SlotCoder.bitsOfIndex(typeCode, size, 1);

    mode = in.readBits(2);
    if (mode == 0)
      extra = in.readBits(16);
  }
}
