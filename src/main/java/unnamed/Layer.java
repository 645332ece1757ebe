package unnamed;

/**
 * The layer a traversal draws into; passed through the nodes to the visitor.
 */
public interface Layer {
}
