package unnamed;

/**
 * A medium whose Appearance takes a material.
 */
public interface MaterialResolver {
	/** The DEF name of the Appearance of the instance. */
	String getNodeId(ConvertContext instance);
}
