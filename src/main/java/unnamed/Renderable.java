package unnamed;

/**
 * Node data-type tag.
 */
public interface Renderable {
}
