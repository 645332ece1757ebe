package unnamed;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A media element: inserted, per instance, into the node of its region (attribute region) or of
 * the nearest InsertNode above it, under DEF names made from the instance.
 */
public abstract class MediaElement extends TimingElement implements ComposableElement, TransitionMediaItem, AnimationNode, ElementNode2, MaterialResolver {
	public String region;
	public String transIn;
	public String transOut;

	public boolean setAttribute(String name, String value) {
		if (name.equals("region"))
			region = value;
		else if (name.equals("transIn"))
			transIn = value;
		else if (name.equals("transOut"))
			transOut = value;
		else
			return super.setAttribute(name, value);
		return true;
	}

	public boolean isContainer() {
		return true;
	}

	/** The id of the InsertNode the element is inserted into, or null for the nearest one above. */
	public String targetName() {
		return region;
	}

	public void addElement(Node node) {
		addChild(node);
	}

	/** Adds the nodes of the instance that go beside the media nodes; plain media have none. */
	public void addMappings(Element parent, ConvertContext instance) {
	}

	public String keyFor(ConvertContext c) { return defName("G", c); }
	public String keyRef(ConvertContext c) { return defName("S", c); }
	public String insertRef(ConvertContext c) { return defName("I", c); }
	public String timeRef(ConvertContext c) { return defName("TT", c); }
	public String conditionalRef(ConvertContext c) { return defName("C", c); }
	public String transformRef(ConvertContext c) { return defName("T", c); }
	public String touchRef(ConvertContext c) { return defName("TS", c); }
	public String choiceRef(ConvertContext c) { return defName("CS", c); }
	public String orderedRef(ConvertContext c) { return defName("O", c); }
	public String eventRef(ConvertContext c) { return defName("E", c); }
	public String delayRef(ConvertContext c) { return defName("D", c); }
	public String sensorRef(ConvertContext c) { return defName("SN", c); }
	public String newAppearanceId(ConvertContext c) { return defName("A", c); }
	public String getNodeId(ConvertContext c) { return newAppearanceId(c); }
	/** The DEF name of the geometry or text node. */
	public String key(ConvertContext c) { return defName("M", c); }

	public String resolveRef(ConvertContext c) {
		return touchRef(c);
	}

	public String getBeginTransitions() {
		return transIn;
	}

	public String getEndTransitions() {
		return transOut;
	}

	public String getTransitionSwitchId(ConvertContext c) {
		return choiceRef(c);
	}

	public String getMediaGroupId(ConvertContext c) {
		return orderedRef(c);
	}

	public Element getMediaElement(ConvertContext c) {
		return (Element) elementsByName.get(orderedRef(c));
	}
	public String getDefName() {
		return keyFor(firstInstance());
	}

	/** The first material child, else null. */
	MaterialElement material() {
		for (Enumeration e = getChildren().elements(); e.hasMoreElements();) {
			Object child = e.nextElement();
			if (child instanceof MaterialElement)
				return (MaterialElement) child;
		}
		return null;
	}

	/** The DEF name of the Material2D of the instance: its material child's, else the medium's own. */
	public String materialRef(ConvertContext c) {
		MaterialElement m = material();
		return m != null ? m.getNodeId(c) : defName("MA", c);
	}

	private static boolean isMaterialField(String attribute) {
		return attribute.equals("emissiveColor") || attribute.equals("transparency");
	}

	/**
	 * translation moves the media (its Transform2D); emissiveColor and transparency are fields of
	 * its Material2D; the other attributes are fields of its geometry node.
	 */
	public String getNodeKeyAt(String attribute, ConvertContext c) {
		if (isMaterialField(attribute))
			return materialRef(c);
		return attribute.equals("translation") ? transformRef(c) : key(c);
	}

	public String getNodeKey(String attribute) {
		return getNodeKeyAt(attribute, firstInstance());
	}

	public String getFieldName(String attribute) {
		return attribute;
	}

	/** emissiveColor is a color, translation and size are pairs (position 2D), the others one number. */
	public int getValueType(String attribute) {
		return attribute.equals("emissiveColor") ? 2 : getComponentCount(attribute) == 2 ? 4 : 0;
	}

	public int getFieldType(String attribute) {
		return attribute.equals("emissiveColor") ? 0 : getComponentCount(attribute) == 2 ? 4 : 3;
	}

	public int getComponentCount(String attribute) {
		if (attribute.equals("emissiveColor"))
			return 3;
		return attribute.equals("translation") || attribute.equals("size") ? 2 : 1;
	}

	/** The value of the field; a material field as the material child gives it, else the Material2D default. */
	public String getValue(String attribute) {
		if (isMaterialField(attribute)) {
			MaterialElement m = material();
			String value = m == null ? null : attribute.equals("emissiveColor") ? m.emissiveColor : m.transparency;
			return value != null ? AnimationElementNode.colorValue(value) : attribute.equals("emissiveColor") ? "0.8 0.8 0.8" : "0";
		}
		String value = attribute.equals("translation") ? "" : element.getAttribute(attribute);
		return value.equals("") ? (getComponentCount(attribute) == 2 ? "0 0" : "0") : value;
	}

	public String getValue(String attribute, String value, int components, int fieldType) {
		return attribute.equals("emissiveColor") ? AnimationElementNode.colorValue(value) : value;
	}
}
