package unnamed;

/**
 * A GDI shape (a region or a path) handed to the device; no record read here makes one.
 */
public class ShapeObject {
}
