package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Works out when each timed element of the tree is active. For every instance of its time
 * container (a par, whose children begin at its begin; a seq, whose children begin one after the
 * other; the body, which never ends) an element gets a life cycle with one active interval per
 * begin offset: it begins at the offset (in a seq after the end of the previous element), is
 * active for its dur, repeatCount or repeatDur times, cut by its end and by the end of the
 * container, and stays until the container ends when it freezes (fill; in a seq, freeze ends
 * when the next element begins, hold does not). Each repeat is an
 * instance (ConvertContext), and the children of a container are worked out in each instance.
 * An element that begins or ends on an event of another element ("r1.click") gets, in the first
 * instance of its container, a life cycle without intervals and a sample timing: when it can be in
 * the scene, its duration and its begin and end events; its children are not worked out.
 */
public class TimingTable extends MapperBase {
	private static final long INDEFINITE = Long.MAX_VALUE;
	private Hashtable lifeCycles = new Hashtable();
	private Hashtable sampleTimings = new Hashtable();

	public TimingTable(Xmto2XmtaConverter converter, Hashtable idMap, Hashtable elementsByKey, XmtElement root) {
		super(converter, idMap, elementsByKey, root);
		schedule(root, null, 0, INDEFINITE, INDEFINITE);
	}

	/** The life cycles of the element, in the order of the instances of its container. */
	public Vector getLifeCycles(Integer key) {
		Vector v = (Vector) lifeCycles.get(key);
		return v == null ? new Vector() : v;
	}

	/** The timing of an element whose begin or end waits for an event; null for the others. */
	public SampleTiming getSampleTiming(Integer key) {
		return (SampleTiming) sampleTimings.get(key);
	}

	/** Whether the timing is written with temporal nodes; it is written with timed commands. */
	public boolean isDeterministic() {
		return false;
	}

	public boolean isReady() {
		return isDeterministic();
	}

	/** The nearest timed elements below node. */
	private static Vector timedChildren(TreeNode2 node, Vector result) {
		for (Enumeration e = node.getChildren().elements(); e.hasMoreElements();) {
			TreeNode2 child = (TreeNode2) e.nextElement();
			if (child instanceof TimingElement)
				result.addElement(child);
			else
				timedChildren(child, result);
		}
		return result;
	}

	private static long sum(long a, long b) {
		return a == INDEFINITE || b == INDEFINITE ? INDEFINITE : a + b;
	}

	/** An event time is not known in advance: indefinite. */
	private static long time(TimeValue t) {
		return t.type == 9 || t.type == 4 ? INDEFINITE : t.value;
	}

	private static TimeValue value(long t) {
		return t == INDEFINITE ? new TimeValue(9) : new TimeValue(1, t);
	}

	/**
	 * The simple duration: dur; indefinite for the body and for an element that only has an end;
	 * the duration of the file of a medium; else the end of the last child of a container, else 0.
	 */
	private long simpleDuration(TimingElement t) {
		if (t.dur != null)
			return time(t.dur);
		if (t instanceof BodyElement || (t.end != null && t.repeatCount == 0 && t.repeatDur == null))
			return INDEFINITE;
		if (t instanceof ExternalMediaElement)
			return ((ExternalMediaElement) t).intrinsicDuration();
		long d = 0;
		Vector children = timedChildren(t, new Vector());
		for (int i = 0; i < children.size(); i++) {
			TimingElement c = (TimingElement) children.elementAt(i);
			long begin = c.begins.isEmpty() ? 0 : time((TimeValue) c.begins.elementAt(c.begins.size() - 1));
			long end = activeEnd(c, begin, 0);
			d = t instanceof SequenceElement ? sum(d, end) : Math.max(d, end);
		}
		return d;
	}

	/** The repeated simple duration; the shorter of the two when repeatCount and repeatDur are both given. */
	private long activeDuration(TimingElement t, long simple) {
		long d = t.repeatDur != null ? time(t.repeatDur) : t.repeatCount > 0 ? INDEFINITE : simple;
		if (t.repeatCount > 0 && simple != INDEFINITE && !Float.isInfinite(t.repeatCount))
			d = Math.min(d, (long) (simple * t.repeatCount));
		return d;
	}

	/** The end of the element begun at begin, its end attribute counted from base. */
	private long activeEnd(TimingElement t, long begin, long base) {
		long end = sum(begin, activeDuration(t, simpleDuration(t)));
		if (t.end != null)
			end = Math.min(end, sum(base, time(t.end)));
		return end;
	}

	/**
	 * Works out the intervals of the timed children of node in one instance of the container
	 * (parent), which begins at begin, ends at end and keeps its frozen children until fillEnd.
	 */
	private void schedule(TreeNode2 node, ConvertContext parent, long begin, long end, long fillEnd) {
		boolean seq = node instanceof SequenceElement;
		// A par or seq without dur or end ends with its last child: one that begins then shows while it is frozen.
		boolean showsAtEnd = end < fillEnd && node instanceof TimingElement && ((TimingElement) node).dur == null && ((TimingElement) node).end == null;
		Vector children = timedChildren(node, new Vector());
		long base = begin;
		Vector[] intervals = new Vector[children.size()];
		for (int i = 0; i < children.size(); i++) {
			TimingElement t = (TimingElement) children.elementAt(i);
			Vector cycles = (Vector) lifeCycles.get(t.key);
			if (cycles == null)
				lifeCycles.put(t.key, cycles = new Vector());
			LifeCycle cycle = new LifeCycle(parent);
			intervals[i] = cycle.intervals;
			TimeValue beginEvent = null;
			for (int b = t.begins.size() - 1; b >= 0; b--)
				if (((TimeValue) t.begins.elementAt(b)).type == 4)
					beginEvent = (TimeValue) t.begins.elementAt(b);
			if (beginEvent != null || (t.end != null && t.end.type == 4)) {
				if (!sampleTimings.containsKey(t.key)) {
					cycles.addElement(cycle);
					sampleTimings.put(t.key, eventTiming(t, cycles.size() - 1, beginEvent, base, end, fillEnd));
				}
				continue;
			}
			Vector begins = t.begins.isEmpty() ? new Vector() : t.begins;
			if (begins.isEmpty())
				begins.addElement(new TimeValue(1, 0));
			long next = base;
			for (int b = 0; b < begins.size(); b++) {
				long computed = sum(base, time((TimeValue) begins.elementAt(b)));
				if (computed > end || (computed == end && !showsAtEnd) || computed == INDEFINITE)
					continue;
				long activeEnd = Math.min(activeEnd(t, computed, base), end);
				// An end before the begin makes no interval; nor does one that ends before the container begins.
				if (activeEnd < computed || (activeEnd < begin && !t.isFrozen()))
					continue;
				ActiveInterval interval = new ActiveInterval();
				interval.computedBegin = value(computed);
				interval.observedBegin = value(Math.max(computed, begin));
				interval.activeDuration = value(activeEnd == INDEFINITE ? INDEFINITE : activeEnd - computed);
				interval.optimalDuration = interval.activeDuration;
				interval.fillEndTime = value(activeEnd);
				long simple = simpleDuration(t);
				interval.intrinsic = value(simple);
				for (long r = sum(computed, simple); simple > 0 && r < activeEnd; r = sum(r, simple))
					interval.repeatTimes.addElement(value(r));
				cycle.intervals.addElement(interval);
				next = Math.max(next, activeEnd);
			}
			// The mappers read a life cycle without intervals as event timing: none for an element that does not begin.
			if (!cycle.intervals.isEmpty())
				cycles.addElement(cycle);
			if (seq)
				base = next;
		}
		// Fills end when the container's fill ends, in a seq when the next element begins; then
		// the children of each repeat are worked out.
		for (int i = 0; i < children.size(); i++) {
			TimingElement t = (TimingElement) children.elementAt(i);
			Vector cycles = (Vector) lifeCycles.get(t.key);
			int cycleIndex = cycles.size() - 1;
			long until = fillEnd;
			if (seq && !"hold".equals(t.fill))
				for (int j = i + 1; j < children.size() && until == fillEnd; j++)
					if (!intervals[j].isEmpty())
						until = time(((ActiveInterval) intervals[j].firstElement()).computedBegin);
			for (int k = 0; k < intervals[i].size(); k++) {
				ActiveInterval interval = (ActiveInterval) intervals[i].elementAt(k);
				long activeEnd = time(interval.fillEndTime);
				if (t.isFrozen())
					interval.fillEndTime = value(Math.max(activeEnd, k + 1 < intervals[i].size()
							? time(((ActiveInterval) intervals[i].elementAt(k + 1)).computedBegin) : until));
				int repeats = interval.repeatTimes.size();
				for (int r = 0; r <= repeats; r++) {
					ConvertContext instance = new ConvertContext(t.key, cycleIndex, k, r);
					interval.elasIds.addElement(instance);
					long from = r == 0 ? time(interval.computedBegin) : time((TimeValue) interval.repeatTimes.elementAt(r - 1));
					long to = r == repeats ? activeEnd : time((TimeValue) interval.repeatTimes.elementAt(r));
					schedule(t, instance, from, to, r == repeats ? time(interval.fillEndTime) : to);
				}
			}
		}
	}
	/**
	 * The sample timing of an element with event timing in the container instance that begins at
	 * base, ends at end and keeps its frozen children until fillEnd. A begin event is listened for
	 * while the container is active; the element then stays for its active duration (its sibling
	 * duration; indefinite when it freezes). With a resolved begin, an end event is listened for from
	 * the begin. Without a resolved end, the element leaves the scene when the container ends.
	 */
	private SampleTiming eventTiming(TimingElement t, int cycle, TimeValue beginEvent, long base, long end, long fillEnd) {
		SampleTiming timing = new SampleTiming();
		long from = base;
		if (beginEvent != null)
			timing.prev = condition(base, end, beginEvent);
		else if (!t.begins.isEmpty())
			from = sum(base, time((TimeValue) t.begins.firstElement()));
		timing.start = value(from);
		timing.sibling = value(t.isFrozen() ? INDEFINITE : activeDuration(t, simpleDuration(t)));
		if (t.end != null && t.end.type == 4)
			timing.next = condition(from, end, t.end);
		long last = t.isFrozen() ? fillEnd : end;
		if (t.end != null && t.end.type == 1)
			last = Math.min(sum(base, t.end.value), last);
		timing.end = value(last);
		timing.startMarker = new ConvertContext(t.key, cycle, 0, 0);
		return timing;
	}

	/** An event condition (type 11): the time from which the event is listened for, for how long, and the event. */
	private static TimeValue condition(long from, long end, TimeValue event) {
		TimeValue condition = new TimeValue(11);
		condition.children().addElement(value(from));
		condition.children().addElement(value(end == INDEFINITE ? INDEFINITE : end - from));
		condition.children().addElement(event);
		return condition;
	}
}
