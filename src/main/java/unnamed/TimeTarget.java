package unnamed;

/**
 * An element that a timing condition activates or deactivates.
 */
public interface TimeTarget {
}
