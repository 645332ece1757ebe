package unnamed;

/**
 * An element that may carry object descriptor content.
 */
public interface ConditionalNode {
	boolean isActive();
}
