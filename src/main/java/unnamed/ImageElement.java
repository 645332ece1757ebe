package unnamed;

/**
 * The img element: an ImageTexture of its src.
 */
public class ImageElement extends VisualMediaElement {
}
