package unnamed;

/**
 * One time at which a timing condition holds: a resolved time or "indefinite". It stays valid
 * until the condition it came from changes.
 */
public class TimeInstance {
	public boolean valid = true;
	private String time;

	public TimeInstance(String time) {
		this.time = time;
	}

	/** Whether both stand for the same time. */
	public boolean matches(TimeInstance other) {
		return other != null && time.equals(other.time);
	}

	public String toString() {
		return time;
	}
}
