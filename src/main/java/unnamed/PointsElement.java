package unnamed;

/**
 * The points element.
 */
public class PointsElement extends GeometryElement {
	public PointsElement() {
		super("point color");
	}
}
