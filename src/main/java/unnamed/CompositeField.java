package unnamed;

import java.util.Hashtable;

/**
 * The CompositeField class holds a composite payload.
 */
public class CompositeField extends Section {
  /** payload of the composite */
  public Submap payload;

  /**
   * Create an empty CompositeField.
   */
  public CompositeField() {
    // Reading and writing are delegated wholly to the Submap payload.
    super(0, 3);
  }

  /**
   * Write the CompositeField to a packed stream.
   * Given context is used for writing codes.
   * @param out packed stream to write to
   * @param context formatting context for the stream
   * @param nodes tables of tree nodes to reference against
   */
  public void writeBody(BitStream out, StreamContext context,
			Hashtable nodes) {
    // payload must be set before writing, by readBody or by assignment.
    payload.write(out, context, nodes);
  }

  /**
   * Reads a CompositeField from a packed stream.
   * Given context is used for reading codes.
   * @param in packed stream to read from
   * @param context formatting context for the stream
   * @param nodes tables of tree nodes to reference against
   */
  public void readBody(BitStream in, StreamContext context,
		       Hashtable nodes) throws MissingCodebookException {
    // Each read replaces payload with a newly read Submap.
    payload = new Submap(in, context, nodes);
  }
}
