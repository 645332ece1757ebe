package unnamed;

/**
 * The timing settings (begin, end, duration) that a time base belongs to.
 */
public interface TimeNode {
}
