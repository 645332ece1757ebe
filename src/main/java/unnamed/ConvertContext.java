package unnamed;

/**
 * One instance of a timed element: its key, its life cycle, active interval and repeat.
 */
public class ConvertContext {
	public Integer elementKey;
	public int lifeCycleIndex;
	public int intervalIndex;
	public int repeatIndex;

	public ConvertContext(Integer elementKey, int lifeCycleIndex, int intervalIndex, int repeatIndex) {
		this.elementKey = elementKey;
		this.lifeCycleIndex = lifeCycleIndex;
		this.intervalIndex = intervalIndex;
		this.repeatIndex = repeatIndex;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ConvertContext))
			return false;
		ConvertContext c = (ConvertContext) o;
		return elementKey.equals(c.elementKey) && lifeCycleIndex == c.lifeCycleIndex && intervalIndex == c.intervalIndex
				&& repeatIndex == c.repeatIndex;
	}

	public int hashCode() {
		return ((elementKey.hashCode() * 31 + lifeCycleIndex) * 31 + intervalIndex) * 31 + repeatIndex;
	}

	/** The suffix of the DEF names of this instance. */
	public String toString() {
		return elementKey + "_" + lifeCycleIndex + "_" + intervalIndex + "_" + repeatIndex;
	}
}
