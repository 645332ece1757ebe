/*
 * Collects a transition's attributes into typed fields. Values that fail to parse are reported
 * rather than thrown, and the attribute still counts as handled.
 */
package unnamed;

import java.awt.Color;

/**
 * A transition: its type and subtype, duration (dur), color (fadeColor), progress range
 * (startProgress, endProgress), direction and begin.
 */
public abstract class TransitionSpec extends XmtElement {
	public String type;
	public String subtype;
	public TimeValue duration;
	public TimeValue beginTime;
	public Color color;
	public Double startFraction;
	public Double endFraction;
	public boolean forward = true;

	public boolean setAttribute(String name, String value) {
		try {
			switch (name) {
			case "type": type = value; break;
			case "subtype": subtype = value; break;
			// A dur that parses to null is turned into a NumberFormatException so it is reported.
			// A begin that parses to null is simply stored.
			case "dur": if ((duration = TimingElement.parseTime(value)) == null) throw new NumberFormatException(value); break;
			case "begin": beginTime = TimingElement.parseTime(value); break;
			// Color.decode takes forms such as "#FF0000" and throws NumberFormatException on
			// others.
			case "fadeColor": color = Color.decode(value); break;
			case "startProgress": startFraction = Double.valueOf(value); break;
			case "endProgress": endFraction = Double.valueOf(value); break;
			// Only the exact value "reverse" makes the transition run backwards.
			case "direction": forward = !value.equals("reverse"); break;
			default: return super.setAttribute(name, value);
			}
		} catch (NumberFormatException e) {
			// After the report, true is still returned.
			reportAttribute("g", name, value);
		}
		return true;
	}
}
