package unnamed;

import java.util.Vector;

/**
 * One active interval of an element: its begin as computed and as observed within the parent,
 * the end of its fill, the begin times of its repeats after the first and one instance (elasId)
 * per repeat.
 */
public class ActiveInterval {
	public TimeValue computedBegin;
	public TimeValue observedBegin;
	public TimeValue fillEndTime;
	public TimeValue activeDuration;
	public TimeValue optimalDuration;
	/** The simple duration. */
	public TimeValue intrinsic;
	public Vector repeatTimes = new Vector();
	public Vector elasIds = new Vector();
	public ScalingFlags scaling = new ScalingFlags();

	/** How long the element is shown. */
	public TimeValue endBound() {
		return fillEndTime.subtract(observedBegin);
	}

	/** The end of the active duration, where a fill begins. */
	public TimeValue activeEnd() {
		return computedBegin.add(activeDuration);
	}

	public TimeValue minDuration() {
		return activeDuration;
	}

	public TimeValue maxDuration() {
		return activeDuration;
	}
}
