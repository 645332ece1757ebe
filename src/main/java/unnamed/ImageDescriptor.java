package unnamed;

/**
 * The bitmap drawn by MetafileWriter.drawImageObject; no record read here makes one.
 */
public class ImageDescriptor {
}
