package unnamed;

/**
 * A transformation child of a medium, written into the medium's Transform2D.
 */
public interface TransformElement {
}
