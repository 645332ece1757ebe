package unnamed;

/**
 * The animateMotion element: moves its target through values (x,y pairs): animates its
 * translation.
 */
public class AnimateMotionElement extends AnimationElementNode {
	public String getAttribute() {
		return "translation";
	}
}
