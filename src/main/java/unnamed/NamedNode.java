package unnamed;

/**
 * An element that names a media stream.
 */
public interface NamedNode {
	String getName();
}
