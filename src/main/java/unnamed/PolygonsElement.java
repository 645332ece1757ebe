/*
 * Passes GeometryElement the space-separated names of its point, color and index fields.
 */
package unnamed;

/**
 * The polygons element.
 */
public class PolygonsElement extends GeometryElement {
	public PolygonsElement() {
		super("point color colorIndex colorPerVertex coordIndex textCoord textCoordIndex");
	}
}
