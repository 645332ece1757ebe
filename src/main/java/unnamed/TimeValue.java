package unnamed;

import java.util.Vector;

/**
 * A time of the timing model: a resolved time or duration in milliseconds (type 1), indefinite
 * (type 9), an event of the element refId (type 4, subtype the event, value the delay) or an event
 * time (type 11: a resolved time, a duration and an event).
 */
public class TimeValue {
	public int type;
	public int subtype;
	public long value;
	public String refId;
	private Vector values = new Vector();

	public TimeValue(int type) {
		this.type = type;
	}

	public TimeValue(int type, long value) {
		this.type = type;
		this.value = value;
	}

	public Vector children() {
		return values;
	}

	public boolean isAfter(TimeValue t) {
		return type == 9 ? t.type != 9 : t.type != 9 && value > t.value;
	}

	public boolean isBefore(TimeValue t) {
		return t.isAfter(this);
	}

	/** Whether both are the same resolved time, or both indefinite. */
	public boolean isSameTime(TimeValue t) {
		return type == 9 ? t.type == 9 : t.type != 9 && value == t.value;
	}

	/** Whether this is the resolved time t. */
	public boolean isZero(long t) {
		return type == 1 && value == t;
	}

	public TimeValue add(TimeValue t) {
		return type == 9 || t.type == 9 ? new TimeValue(9) : new TimeValue(1, value + t.value);
	}

	public TimeValue subtract(TimeValue t) {
		return type == 9 || t.type == 9 ? new TimeValue(9) : new TimeValue(1, value - t.value);
	}

	/** This event, delayed by the duration d. */
	public TimeValue relativeTo(TimeValue d) {
		TimeValue t = new TimeValue(type, value + d.value);
		t.subtype = subtype;
		t.refId = refId;
		return t;
	}

	public String toString() {
		switch (type) {
		case 1: return TimeFormatter.format(value) + "s";
		case 9: return "indefinite";
		case 4: return (refId == null ? "" : refId) + "." + subtype + "+" + TimeFormatter.format(value) + "s";
		default: return values.toString();
		}
	}
}
