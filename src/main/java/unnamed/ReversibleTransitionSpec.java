package unnamed;

/**
 * The transition element, used by the transIn and transOut of media. It has no begin of its own:
 * beginTime is its dur (1s by default), how long before the end of the media a transOut begins.
 */
public class ReversibleTransitionSpec extends TransitionSpec {
	public ReversibleTransitionSpec() {
		beginTime = new TimeValue(1, 1000L);
	}

	public boolean setAttribute(String name, String value) {
		if (name.equals("begin") || !super.setAttribute(name, value))
			return false;
		if (name.equals("dur") && duration != null)
			beginTime = duration;
		return true;
	}
}
