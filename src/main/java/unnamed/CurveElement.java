package unnamed;

/**
 * The curve element.
 */
public class CurveElement extends GeometryElement {
	public CurveElement() {
		super("point fineness type");
	}
}
