package unnamed;

import java.util.Hashtable;

/**
 * Represents one submap setting.
 */
public class Submap {

  /**
   * Whether this submap is present or defined.
   */
  public boolean present;

  /**
   * The index of this submap.
   * <p>
   * <em>Value valid only if present == TRUE.</em>
   */
  public int index;

  /**
   * The registry key of the first codebook of this submap.
   */
  public int codebookRef;

  private int packed1;

  /**
   * The registry key of the second codebook of this submap.
   */
  public int codebookRef2;

  private int packed2;

  /**
   * Value read using the first codebook.
   */
  public int value1;

  /**
   * Value read using the second codebook.
   */
  public int value2;

  private String label;

  private int entries1;

  private int entries2;

  /**
   * Constructs a new Submap object using the specific field values.
   * 
   * @param codebookRef1 index used to select the first codebook
   * @param value1
   * @param codebookRef2 index used to select the second codebook
   * @param value2
   * @param clist the index of this submap
   */
  public Submap(int codebookRef1, int value1, int codebookRef2,
      int value2, int clist) {
    present = true;

    this.index = clist;
    this.codebookRef = codebookRef1;
    this.packed1 = value1;
    this.codebookRef2 = codebookRef2;
    this.packed2 = value2;
  }

  /**
   * Constructs a new Submap object using the specific source data.
   * 
   * @throws MissingCodebookException if a referenced codebook is not in the
   *           registry
   */
  public Submap(BitStream stream, StreamContext context,
      Hashtable<?, ?> registry) throws MissingCodebookException {
    present = stream.readBoolean();

    if (present) {
      index = stream.readBits(context.blockIndexBits);

      if (context.hasNames) {
        label = stream.readNullTerminatedString();
      }
    }

    read(stream, context, registry);
  }

  public void read(BitStream stream, StreamContext context,
      Hashtable<?, ?> registry) throws MissingCodebookException {
    TreeNode codebook;

    {
      codebookRef = stream.readBits(context.idBits);

      codebook = (TreeNode) registry.get(new Integer(codebookRef));

      if (codebook == null) {
        throw new MissingCodebookException();
      }

      value1 = SlotCoder.readSlot(stream, codebook.typeCode, 2);
      packed1 = SlotCoder.bitsOfIndex(codebook.typeCode, value1, 2);
      entries1 = codebook.typeCode;
    }

    {
      codebookRef2 = stream.readBits(context.idBits);

      codebook = (TreeNode) registry.get(new Integer(codebookRef2));

      if (codebook == null) {
        throw new MissingCodebookException();
      }

      value2 = SlotCoder.readSlot(stream, codebook.typeCode, 1);
      packed2 = SlotCoder.bitsOfIndex(codebook.typeCode, value2, 1);
      entries2 = codebook.typeCode;
    }
  }

  public void write(BitStream stream, StreamContext context,
      Hashtable<?, ?> registry) {
    {
      stream.writeBoolean(present);

      if (present) {
        stream.writeBitsValue(index, context.blockIndexBits);
      }
    }

    writeBody(stream, context, registry);
  }

  /**
   * Writes the route without its header, as read reads it.
   */
  public void writeBody(BitStream stream, StreamContext context,
      Hashtable<?, ?> registry) {
    TreeNode codebook;

    {
      stream.writeBitsValue(codebookRef, context.idBits);

      codebook = (TreeNode) registry.get(new Integer(codebookRef));

      SlotCoder.writeSlot(stream, codebook.typeCode, 2, packed1);
      entries1 = codebook.typeCode;
    }

    {
      stream.writeBitsValue(codebookRef2, context.idBits);

      codebook = (TreeNode) registry.get(new Integer(codebookRef2));

      SlotCoder.writeSlot(stream, codebook.typeCode, 1, packed2);
      entries2 = codebook.typeCode;
    }
  }

}
