package unnamed;

import org.w3c.dom.Element;

/**
 * The use element: shows the element that xlink:href names ("#id", the target) again, with its
 * own timing, in its region or in the node of the nearest InsertNode above it.
 */
public class UseElement extends TimingElement implements ComposableElement, TransitionMediaItem {
	public ElementNode2 target;
	public String href, region, transIn, transOut;

	public boolean setAttribute(String name, String value) {
		switch (name) {
		case "xlink:href": href = value; break;
		case "region": region = value; break;
		case "transIn": transIn = value; break;
		case "transOut": transOut = value; break;
		default: return super.setAttribute(name, value);
		}
		return true;
	}

	/** Finds the target; an href that names no element that use can show is reported. */
	public boolean doValidateSyntax() {
		boolean valid = super.doValidateSyntax();
		Object node = href == null ? null : idMap.get(href.startsWith("#") ? href.substring(1) : href);
		if (node instanceof ElementNode2)
			target = (ElementNode2) node;
		else if (href == null)
			reportAttribute("l", "xlink:href", "");
		else
			reportAttribute("g", "xlink:href", href);
		return valid;
	}

	/** The id of the InsertNode the use is inserted into, or null for the nearest one above. */
	public String getNodeRef() {
		return region;
	}

	/** Adds the nodes of the instance beside the repeated element; a plain use has none. */
	public void appendGroup(Element group, ConvertContext c) {
	}

	public String groupName(ConvertContext c) { return defName("G", c); }
	public String switchName(ConvertContext c) { return defName("S", c); }
	public String transformName(ConvertContext c) { return defName("T", c); }
	public String sensorName(ConvertContext c) { return defName("TS", c); }
	public String choiceSwitchName(ConvertContext c) { return defName("CS", c); }
	public String orderedGroupName(ConvertContext c) { return defName("O", c); }
	public String insertName(ConvertContext c) { return defName("I", c); }
	public String eventConditionName(ConvertContext c) { return defName("C", c); }
	public String mediaConditionName(ConvertContext c) { return defName("E", c); }
	public String timeConditionName(ConvertContext c) { return defName("D", c); }
	public String timeSensorName(ConvertContext c) { return defName("SN", c); }

	public String resolveRef(ConvertContext c) {
		return sensorName(c);
	}

	public String getBeginTransitions() { return transIn; }
	public String getEndTransitions() { return transOut; }
	public String getTransitionSwitchId(ConvertContext c) { return switchName(c); }
	public String getMediaGroupId(ConvertContext c) { return orderedGroupName(c); }
	public Element getMediaElement(ConvertContext c) { return (Element) elementsByName.get(insertName(c)); }
}
