package unnamed;

/**
 * A textured medium whose Appearance takes a MaterialKey.
 */
public interface MaterialKeyResolver {
	/** The DEF name of the Appearance of the instance. */
	String getNodeId(ConvertContext instance);
}
