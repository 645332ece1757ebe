/*
 * A lines geometry element with point, color and coordinate-index fields.
 */
package unnamed;

/**
 * The lines element.
 */
public class LinesElement extends GeometryElement {
	public LinesElement() {
		super("point color colorIndex colorPerVertex coordIndex");
	}
}
