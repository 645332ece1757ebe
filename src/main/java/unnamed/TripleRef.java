/*
 * Groups three Params6 holders that stay null until init replaces them with fresh ones.
 */
package unnamed;

public class TripleRef {

  public Params6 first;

  public Params6 second;

  public Params6 third;

  /**
   * Constructs a new TripleRef object.
   */
  public TripleRef() {
  }

  public void init() {
    first = new Params6();
    second = new Params6();
    third = new Params6();
  }
}
