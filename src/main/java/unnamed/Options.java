package unnamed;

/**
 * The media clock the stream players follow, with times in milliseconds and each stream known
 * by its id.
 */
public abstract class Options {
	/** Whether the stream can be synchronised by moving the clock. */
	public abstract boolean isSeekable(int id);

	/** How far ahead of the clock a time is: time - now. */
	public abstract long timeOf(long time, int id);

	/** Moves the clock to the stream's time when they differ by more than the tolerance. */
	public abstract void sync(int id, long time, long tolerance);

	/** The stream's player starts giving PCM; the clock may follow it. */
	public abstract void start(Playable player, int id);

	/** Sets the clock to a time of the stream. */
	public abstract void setTime(long time, int id);

	/** Lets the stream's waiters go, while it closes. */
	public abstract void release(int id);

	/** Ends a release. */
	public abstract void acquire(int id);

	/** Adds a handler of the clock's events for the stream. */
	public abstract void addHandler(EventHandler handler, int id);
}
