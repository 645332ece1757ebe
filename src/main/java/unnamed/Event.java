package unnamed;

/**
 * A running elementary-stream handler, as a StreamProcessor creates it.
 */
public interface Event {
	/** Stops the handler and releases its channel. */
	void close();

	/** Has the media clock tell the handler of its events. */
	void attachListener(EventHandler handler, int id);
}
