package unnamed;

/**
 * A stream that follows the clock's seeks and rate.
 */
public interface Seekable {
	/** Keeps the stream in step with the clock at the time. */
	void syncTo(long time);

	boolean setRate(double rate);

	void setOffset(long offset);
}
