package unnamed;

/**
 * The transitionFilter element: a transition of the element targetElement (or href) from its
 * begin to its end.
 */
public class RangedTransitionSpec extends TransitionSpec {
	public String href;
	public String targetId;
	public TimeValue startTime;
	public TimeValue endTime;

	public boolean setAttribute(String name, String value) {
		if (name.equals("href"))
			href = value;
		else if (name.equals("targetElement"))
			targetId = value;
		else if (name.equals("end"))
			endTime = TimingElement.parseTime(value);
		else if (!super.setAttribute(name, value))
			return false;
		else if (name.equals("begin"))
			startTime = beginTime;
		return true;
	}
}
