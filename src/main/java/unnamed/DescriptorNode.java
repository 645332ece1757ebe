package unnamed;

/**
 * A fontStyle child of a string element.
 */
public interface DescriptorNode {
}
