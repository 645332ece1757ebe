package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents one or more submap settings.
 */
public class SubmapSet {

  /**
   * The submaps.
   */
  public Submap[] submaps;

  /**
   * The number of submaps.
   */
  public int count;

  /**
   * Constructs a new SubmapSet object using the specified source data.
   * 
   * @throws MissingCodebookException if a referenced codebook is not in the
   *           registry
   */
  public SubmapSet(BitStream stream, StreamContext context, Hashtable<?, ?> registry)
      throws MissingCodebookException {

    if (stream.readBoolean() == false) {
      final int bitCount = stream.readBits(5);

      count = stream.readBits(bitCount);
      submaps = new Submap[count];

      for (int i = 0; i < count; ++i) {
        Submap submap = new Submap(stream, context, registry);

        this.submaps[i] = submap;
      }
    } else {
      Vector<Object> vector = new Vector<Object>();
      boolean last;

      do {
        Submap submap = new Submap(stream, context, registry);

        vector.addElement(submap);

        last = stream.readBoolean();
      } while (last);

      count = vector.size();
      submaps = new Submap[count];

      vector.copyInto(this.submaps);
    }
  }

  public void write(BitStream stream, StreamContext context, Hashtable<?, ?> registry) {
    if (count == 0) {
      // Counted form: a 5-bit width of zero, so the count itself takes no bits.
      stream.writeBoolean(false);
      stream.writeBitsValue(0, 5);
      return;
    }

    stream.writeBoolean(true);

    for (int i = 0; i < count - 1; ++i) {
      Submap submap = submaps[i];

      submap.write(stream, context, registry);

      stream.writeBoolean(true);
    }

    Submap submap = submaps[count - 1];

    submap.write(stream, context, registry);

    stream.writeBoolean(false);
  }

}
