package unnamed;

/**
 * The animate element: animates the attribute attributeName (nodeId) of its target.
 */
public class AnimateElement extends AnimationElementNode {
	public String nodeId;

	public boolean setAttribute(String name, String value) {
		if (name.equals("attributeName"))
			nodeId = value;
		return super.setAttribute(name, value);
	}
}
