package unnamed;

/**
 * A stream that follows seeks and rate changes of the media clock.
 */
public interface Seekable {
	void syncTo(long time);

	boolean setRate(double rate);

	void setOffset(long offset);
}
