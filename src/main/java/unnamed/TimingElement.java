package unnamed;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * An element with SMIL timing: begin (offsets separated by ';'), dur, end, repeatCount, repeatDur
 * and fill, and a customTest. TimingTable works out its instances from them.
 */
public abstract class TimingElement extends XmtElement implements CustomTestHolder {
	/** The DOM nodes that the timed children attach to this element (deterministic timing). */
	public Vector children = new Vector();
	public Vector begins = new Vector();
	public TimeValue dur;
	public TimeValue end;
	public TimeValue repeatDur;
	public float repeatCount = 0;
	public String fill;
	private String customTest;

	public String getCustomTest() {
		return customTest;
	}

	public void attachTiming(Element node) {
		children.addElement(node);
	}

	public String newDefName(ConvertContext instance) {
		return defName("TT", instance);
	}

	public String newGroupName(ConvertContext instance) {
		return defName("TG", instance);
	}

	/** A DEF name that is the same for each call with the same prefix and instance. */
	public String defName(String prefix, ConvertContext instance) {
		return prefix + instance + (elementId == null ? "" : "_" + elementId);
	}

	/** Whether the element keeps its last state after its active end (SMIL fill, default auto). */
	public boolean isFrozen() {
		if (fill == null || fill.equals("auto"))
			return dur == null && end == null && repeatCount == 0 && repeatDur == null;
		return fill.equals("freeze") || fill.equals("hold");
	}

	/** The first instance of the element: of its first active interval, else of its event timing; null when it has none. */
	public ConvertContext firstInstance() {
		Vector cycles = context.timeScheduler.getLifeCycles(key);
		for (int i = 0; i < cycles.size(); i++) {
			Vector intervals = ((LifeCycle) cycles.elementAt(i)).intervals;
			if (!intervals.isEmpty())
				return (ConvertContext) ((ActiveInterval) intervals.firstElement()).elasIds.firstElement();
		}
		SampleTiming timing = context.timeScheduler.getSampleTiming(key);
		return timing == null ? null : timing.startMarker;
	}

	/** The node ref of the nearest InsertNode above this element, in the parent instance of the given instance. */
	public String parentNodeRef(ConvertContext instance) {
		TreeNode2 p = parent;
		while (p != null && !(p instanceof InsertNode))
			p = p.parent;
		LifeCycle cycle = (LifeCycle) context.timeScheduler.getLifeCycles(instance.elementKey).elementAt(instance.lifeCycleIndex);
		return p == null ? null : ((InsertNode) p).nodeRef(cycle.parentId);
	}

	public boolean setAttribute(String name, String value) {
		boolean result = super.setAttribute(name, value);
		boolean valid = true;
		if (name.equals("begin")) {
			StringTokenizer t = new StringTokenizer(value, ";");
			while (t.hasMoreTokens()) {
				String token = t.nextToken();
				TimeValue v = parseTime(token);
				if (v == null)
					v = parseEvent(token);
				if (v == null)
					valid = false;
				else
					begins.addElement(v);
			}
		} else if (name.equals("dur"))
			valid = (dur = parseTime(value)) != null;
		else if (name.equals("end"))
			valid = (end = parseTime(value)) != null || (end = parseEvent(value)) != null;
		else if (name.equals("repeatDur"))
			valid = (repeatDur = parseTime(value)) != null;
		else if (name.equals("repeatCount")) {
			try {
				repeatCount = value.equals("indefinite") ? Float.POSITIVE_INFINITY : Float.parseFloat(value);
			} catch (NumberFormatException e) {
				valid = false;
			}
		} else if (name.equals("fill"))
			fill = value;
		else if (name.equals("customTest"))
			customTest = value;
		else
			return result;
		if (!valid)
			reportAttribute("g", name, value);
		return true;
	}

	/** The events that begin or end an element, by their subtype: a click (touch), the pointer coming over or leaving it. */
	private static final String[] EVENTS = { "activateEvent", "click", "inBoundsEvent", "mouseover", "outOfBoundsEvent", "mouseout" };
	private static final int[] EVENT_TYPES = { 0, 11, 4, 15, 3, 16 };

	/**
	 * An event of another element, "id.event" with an optional offset ("r1.click+2s"), as a time of
	 * type 4 (refId the id, subtype the event, value the offset); null for anything else.
	 */
	public static TimeValue parseEvent(String text) {
		String s = text.trim();
		for (int i = 0; i < EVENTS.length; i++) {
			int at = s.indexOf("." + EVENTS[i]);
			if (at <= 0)
				continue;
			String rest = s.substring(at + 1 + EVENTS[i].length()).trim();
			TimeValue offset = rest.equals("") ? new TimeValue(1, 0)
					: rest.startsWith("+") || rest.startsWith("-") ? parseTime(rest) : null;
			if (offset == null || offset.type != 1)
				return null;
			TimeValue v = new TimeValue(4, offset.value);
			v.subtype = EVENT_TYPES[i];
			v.refId = s.substring(0, at);
			return v;
		}
		return null;
	}

	/**
	 * A SMIL clock value in milliseconds ("1:02.5", "3.5s", "200ms", "2min", "1h", "4") or
	 * "indefinite"; null for anything else.
	 */
	public static TimeValue parseTime(String text) {
		String s = text.trim();
		if (s.equals("indefinite"))
			return new TimeValue(9);
		try {
			double sign = 1;
			if (s.startsWith("+") || s.startsWith("-")) {
				sign = s.startsWith("-") ? -1 : 1;
				s = s.substring(1).trim();
			}
			double seconds;
			if (s.indexOf(':') >= 0) {
				seconds = 0;
				StringTokenizer t = new StringTokenizer(s, ":");
				while (t.hasMoreTokens())
					seconds = seconds * 60 + Double.parseDouble(t.nextToken());
			} else if (s.endsWith("ms"))
				seconds = Double.parseDouble(s.substring(0, s.length() - 2)) / 1000;
			else if (s.endsWith("min"))
				seconds = Double.parseDouble(s.substring(0, s.length() - 3)) * 60;
			else if (s.endsWith("h"))
				seconds = Double.parseDouble(s.substring(0, s.length() - 1)) * 3600;
			else if (s.endsWith("s"))
				seconds = Double.parseDouble(s.substring(0, s.length() - 1));
			else
				seconds = Double.parseDouble(s);
			if (Character.isLetter(s.charAt(0)))
				return null;
			return new TimeValue(1, Math.round(sign * seconds * 1000));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
