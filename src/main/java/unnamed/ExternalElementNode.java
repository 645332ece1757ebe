package unnamed;

/**
 * A media element whose stream is given by an object descriptor.
 */
public interface ExternalElementNode {
	/** The object descriptor id of the instance. */
	String odReference(ConvertContext instance);
}
