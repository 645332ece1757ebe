package unnamed;

import java.util.Hashtable;

/**
 * The ElementaryStreamRef class specifies reference information for elementary video or audio streams.
 */
public class ElementaryStreamRef extends Section {
  /** object id of the referenced tree node */
  public int objectId;
  /** slot value read for the type code */
  public int profile;
  /**
   * typeCode is refreshed from the looked-up node on every read and write. indexBits, the field
   * index, is derived from profile on both.
   */
  private int typeCode;
  private int indexBits;
  /** flags */
  public int flags;
  /** extra value written when flags are zero */
  public int flagCount;
  /** parsed streamRef */
  public ElementNode streamRef;

  /**
   * Creates an empty ElementaryStreamRef.
   */
  public ElementaryStreamRef() {
    super(0, 2);
  }

  /**
   * Writes the ElementaryStreamRef information to the packed stream.
   * @param out packed stream to write
   * @param context formatting context for the stream
   * @param nodes tables of tree nodes to reference against
   */
  public void writeBody(BitStream out, StreamContext context,
			Hashtable nodes) throws MissingCodebookException {
    // The write order must mirror readBody: id, slot, 2-bit flags, a 16-bit count when flags are
    // 0, then the referenced stream.
    out.writeBitsValue(objectId, context.idBits);
    //  typeCode
    TreeNode node = (TreeNode) nodes.get(new Integer(objectId));
    // The id bits are already written when an unknown id throws.
    if (node == null)
      throw new MissingCodebookException();
    typeCode = node.typeCode;
    indexBits = SlotCoder.bitsOfIndex(typeCode, profile, 1);

    //  writePackedInt
    SlotCoder.writeSlot(out, typeCode, 1, indexBits);

    out.writeBitsValue(flags, 2);
    // flagCount is written only when flags are 0; readBody reads it under the same rule.
    if (flags == 0)
      out.writeBitsValue(flagCount, 16);

    // Write the referenced stream.
    streamRef.writeWithParent(out, node, SlotCoder.selectCode(typeCode, profile));
  }

  /**
   * Reads an ElementaryStreamRef from a packed stream.
   * @param in packed stream to read from
   * @param context formatting context for the stream
   * @param nodes tables of tree nodes to reference against
   */
  public void readBody(BitStream in, StreamContext context,
		       Hashtable nodes) throws MissingCodebookException {
    objectId = in.readBits(context.idBits);
    TreeNode node = (TreeNode) nodes.get(new Integer(objectId));
    if (node == null)
      throw new MissingCodebookException();
    typeCode = node.typeCode;

    // readPackedInt
    profile = SlotCoder.readSlot(in, typeCode, 1);
    // The child is read with a width derived from typeCode and the profile just read.
    indexBits = SlotCoder.bitsOfIndex(typeCode, profile, 1);
    flags = in.readBits(2);
    if (flags == 0)
      flagCount = in.readBits(16);

    // Read the referenced stream.
    int code = SlotCoder.selectCode(typeCode, profile);
    streamRef = ElementNode.readChild(in, context,
						    nodes, node, code, indexBits);
  }
}
