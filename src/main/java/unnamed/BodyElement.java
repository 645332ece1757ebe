package unnamed;

/**
 * The body element: the time container of the whole scene, which does not end by itself. Its
 * children go into the OrderedGroup that BodyMapper inserts.
 */
public class BodyElement extends ParallelGroupElement {
	public String nodeRef(ConvertContext instance) {
		return "BODY" + key;
	}
}
