package unnamed;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Base of animate, animateColor and animateMotion: a timed change of one attribute of the target
 * element (targetElement, else the parent) through values (or from and to) at keyTimes. Its
 * scene nodes are a TimeSensor of the simple duration (dur), looping when the element repeats,
 * and an interpolator with keys and keyValues.
 */
public abstract class AnimationElementNode extends TimingElement {
	public String targetElement, attributeName, values, from, to, keyTimes;
	/** The element whose field is animated; found when the attributes are checked. */
	public AnimationNode animationNode;
	public TimeValue cycleInterval = new TimeValue(1, 0);
	public String loop = "FALSE";
	public String keys, keyValues;

	public boolean setAttribute(String name, String value) {
		switch (name) {
		case "targetElement": targetElement = value; break;
		case "attributeName": attributeName = value; break;
		case "values": values = value; break;
		case "from": from = value; break;
		case "to": to = value; break;
		case "keyTimes": keyTimes = value; break;
		default: return super.setAttribute(name, value);
		}
		return true;
	}

	/** The attribute of the target that is animated. */
	public String getAttribute() {
		return attributeName;
	}

	/**
	 * Checks the attributes, then finds the target and works out the sensor and interpolator
	 * values. An element without a target, attribute or values (or to) is reported and left out of
	 * the mapping passes.
	 */
	public boolean doValidateSyntax() {
		boolean valid = super.doValidateSyntax();
		animationNode = findTarget(this, targetElement);
		if (animationNode == null || getAttribute() == null || (values == null && to == null)) {
			if (animationNode != null)
				reportAttribute("l", getAttribute() == null ? "attributeName" : "values", "");
			elementsByKey.remove(key);
			return valid;
		}
		if (dur != null)
			cycleInterval = dur;
		if (repeatDur != null || (repeatCount != 0 && repeatCount != 1))
			loop = "TRUE";
		String list = values != null ? values : (from != null ? from : animationNode.getValue(getAttribute())) + ";" + to;
		boolean color = animationNode.getValueType(getAttribute()) == 2;
		StringTokenizer t = new StringTokenizer(list, ";");
		int count = t.countTokens();
		StringBuffer v = new StringBuffer();
		while (t.hasMoreTokens()) {
			String item = t.nextToken().trim().replace(',', ' ');
			v.append(v.length() == 0 ? "" : " ").append(color ? colorValue(item) : item);
		}
		keyValues = v.toString();
		if (keyTimes != null)
			keys = keyTimes.replace(';', ' ').trim();
		else {
			StringBuffer k = new StringBuffer();
			for (int i = 0; i < count; i++)
				k.append(i == 0 ? "" : " ").append(count == 1 ? 0f : (float) i / (count - 1));
			keys = k.toString();
		}
		return valid;
	}

	/**
	 * The target of an animation or set: the element of the id, else the parent; null, after a
	 * message, when it is not an element that animates.
	 */
	public static AnimationNode findTarget(TimingElement e, String id) {
		Object target = id == null ? e.parent : e.idMap.get(id);
		if (target instanceof AnimationNode)
			return (AnimationNode) target;
		if (id == null)
			e.reportAttribute("l", "targetElement", "");
		else
			e.reportAttribute("g", "targetElement", id);
		return null;
	}

	/** A color as "r g b" from 0 to 1: given so, or as #rrggbb. */
	public static String colorValue(String color) {
		if (!color.startsWith("#") || color.length() != 7)
			return color;
		int rgb = Integer.parseInt(color.substring(1), 16);
		return (rgb >> 16) / 255f + " " + ((rgb >> 8) & 0xff) / 255f + " " + (rgb & 0xff) / 255f;
	}

	/** Queues a par of the sensor and interpolator commands. */
	public void appendCommand(Element par) {
		addChild(par);
	}

	/** Queues a par of the routes and values that act on the target, after the scene commands of its time. */
	public void appendParCommand(Element par) {
		addMiddleChild(par);
	}

	public String getTimeSensorKey(ConvertContext c) {
		return defName("AS", c);
	}

	public String getInterpolatorKey(ConvertContext c) {
		return defName("AI", c);
	}
}
