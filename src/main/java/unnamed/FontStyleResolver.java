package unnamed;

/**
 * A medium drawn as a Text, whose fontStyle can be replaced.
 */
public interface FontStyleResolver {
	/** The DEF name of the Text of the instance. */
	String getFontStyleNodeId(ConvertContext instance);
}
