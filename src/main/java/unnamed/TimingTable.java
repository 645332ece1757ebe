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
 * Times are resolved: event times are not supported, so there is no sample timing.
 */
public class TimingTable extends MapperBase {
	private static final long INDEFINITE = Long.MAX_VALUE;
	private Hashtable lifeCycles = new Hashtable();

	public TimingTable(Xmto2XmtaConverter converter, Hashtable idMap, Hashtable elementsByKey, XmtElement root) {
		super(converter, idMap, elementsByKey, root);
		schedule(root, null, 0, INDEFINITE, INDEFINITE);
	}

	/** The life cycles of the element, in the order of the instances of its container. */
	public Vector getLifeCycles(Integer key) {
		Vector v = (Vector) lifeCycles.get(key);
		return v == null ? new Vector() : v;
	}

	/** The timing of an element whose begin or end waits for an event; none in this build. */
	public SampleTiming getSampleTiming(Integer key) {
		return null;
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

	private static long time(TimeValue t) {
		return t.type == 9 ? INDEFINITE : t.value;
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
			Vector begins = t.begins.isEmpty() ? new Vector() : t.begins;
			if (begins.isEmpty())
				begins.addElement(new TimeValue(1, 0));
			long next = base;
			for (int b = 0; b < begins.size(); b++) {
				long computed = sum(base, time((TimeValue) begins.elementAt(b)));
				if (computed >= end || computed == INDEFINITE)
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
}
