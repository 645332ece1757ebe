package unnamed;

/**
 * The hotspots element of a medium: an OrderedGroup that its hotspots are put in.
 */
public class HotspotsElement extends XmtElement implements HotspotContainer {
	public String allocateDef(ConvertContext instance) {
		return "H" + instance + "_" + key + (elementId == null ? "" : "_" + elementId);
	}
}
