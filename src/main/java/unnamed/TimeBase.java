package unnamed;

/**
 * A time that a timing condition is measured from: the timing settings it belongs to, an offset
 * and the target it activates. It keeps the one indefinite instance of its times.
 */
public abstract class TimeBase {
	public TimeNode timeSettings;
	public Integer offset;
	public TimeTarget target;
	protected TimeInstance indefiniteInstance = new TimeInstance("indefinite");

	public TimeBase(TimeNode timeSettings, Integer offset, TimeTarget target) {
		this.timeSettings = timeSettings;
		this.offset = offset;
		this.target = target;
	}
}
