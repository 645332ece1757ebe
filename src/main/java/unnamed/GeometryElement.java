/*
 * Stores the point-list attributes of a geometry element and makes its DEF names. setAttribute
 * takes only the names in the constructor's list and passes every other name on to MediaElement.
 * The id methods add a fixed prefix per category through defName; the shape id is the key itself.
 */
package unnamed;

/**
 * A media element drawn from a list of points (points, lines, polygons, curve). Each takes the
 * attributes its constructor names.
 */
public abstract class GeometryElement extends MediaElement {
	public String point, color, colorIndex, colorPerVertex, coordIndex, textCoord, textCoordIndex, fineness, type;
	private String names;

	protected GeometryElement(String names) {
		// The surrounding spaces make indexOf match whole names only: with "point color", the name
		// "col" is looked up as " col " and is not found.
		this.names = " " + names + " ";
	}

	public boolean setAttribute(String name, String value) {
		if (names.indexOf(" " + name + " ") < 0)
			return super.setAttribute(name, value);
		switch (name) {
		case "point": point = value; break;
		case "color": color = value; break;
		case "colorIndex": colorIndex = value; break;
		case "colorPerVertex": colorPerVertex = value; break;
		case "coordIndex": coordIndex = value; break;
		case "textCoord": textCoord = value; break;
		case "textCoordIndex": textCoordIndex = value; break;
		case "fineness": fineness = value; break;
		// A listed name that has no case of its own, such as "type", is stored in type.
		default: type = value; break;
		}
		return true;
	}

	public String newShapeId(ConvertContext c) { return key(c); }
	public String newCoordId(ConvertContext c) { return defName("CO", c); }
	public String newColorId(ConvertContext c) { return defName("CL", c); }
	public String newTextCoordId(ConvertContext c) { return defName("TC", c); }
	public String newPointId(ConvertContext c) { return defName("P", c); }
}
