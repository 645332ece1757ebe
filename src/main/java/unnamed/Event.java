package unnamed;

/**
 * A running stream handler, as a stream processor creates it.
 */
public interface Event {
}
