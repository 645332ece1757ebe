package unnamed;

import org.w3c.dom.Element;

/**
 * The group element: a timed, transformed layer (whichChoice, center, scale, scaleOrientation,
 * translation, rotationAngle, size) in its region or in the node of the nearest InsertNode above
 * it. Its children are timed within it as in a par, and inserted into its layer.
 */
public class GroupElement extends ParallelGroupElement implements TransitionMediaItem, ElementNode2 {
	public String whichChoice, center, scale, scaleOrientation, translation, rotationAngle, size, region, transIn, transOut;

	public boolean setAttribute(String name, String value) {
		switch (name) {
		case "whichChoice": whichChoice = value; break;
		case "center": center = value; break;
		case "scale": scale = value; break;
		case "scaleOrientation": scaleOrientation = value; break;
		case "translation": translation = value; break;
		case "rotationAngle": rotationAngle = value; break;
		case "size": size = value; break;
		case "region": region = value; break;
		case "transIn": transIn = value; break;
		case "transOut": transOut = value; break;
		default: return super.setAttribute(name, value);
		}
		return true;
	}

	public String getTargetId() {
		return region;
	}

	/** The order value of the group in an ordered parent; null for the end. */
	public String getEndOrder() {
		return null;
	}

	public String makeDefName(ConvertContext c) { return defName("GG", c); }
	public String makeSwitchDef(ConvertContext c) { return defName("GS", c); }
	public String makeTransformDef(ConvertContext c) { return defName("GT", c); }
	public String makeChoiceSwitchDef(ConvertContext c) { return defName("GC", c); }
	public String makeGroupDef(ConvertContext c) { return defName("GP", c); }
	public String makeLayerDef(ConvertContext c) { return defName("GL", c); }
	public String makeOrderedDef(ConvertContext c) { return defName("GO", c); }
	public String makeSensorDef(ConvertContext c) { return defName("GTS", c); }

	/** Adds the nodes of the instance beside its layer; a plain group has none. */
	public void appendGroupChildren(Element group, ConvertContext c) {
	}

	public String getDefName() {
		return makeDefName(firstInstance());
	}

	public String nodeRef(ConvertContext instance) {
		return makeOrderedDef(instance);
	}

	public String getBeginTransitions() { return transIn; }
	public String getEndTransitions() { return transOut; }
	public String getTransitionSwitchId(ConvertContext c) { return makeChoiceSwitchDef(c); }
	public String getMediaGroupId(ConvertContext c) { return makeGroupDef(c); }
	public Element getMediaElement(ConvertContext c) { return (Element) elementsByName.get(makeDefName(c)); }
}
