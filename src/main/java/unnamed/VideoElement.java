package unnamed;

/**
 * The video element: a MovieTexture of its src.
 */
public class VideoElement extends VisualMediaElement {
}
