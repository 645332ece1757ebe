package unnamed;

/**
 * The animateColor element: animates a color attribute of its target.
 */
public class AnimateColorElement extends AnimateElement {
}
