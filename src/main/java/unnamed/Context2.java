package unnamed;

import java.io.IOException;

/**
 * Consumer side of an access-unit channel: the access units of one elementary stream, in order.
 */
public abstract class Context2 {
	/** Id of the elementary stream. */
	public int streamId;

	/**
	 * Whether an access unit is waiting.
	 * @return more than 0 when one is, 0 when none is yet, below 0 at the end of the stream
	 */
	public abstract int poll() throws IOException;

	/** The next access unit, left in the channel; null if none is waiting. */
	public abstract CacheFrame peek() throws IOException;

	/** Takes the next access unit, waiting for it; null at the end of the stream. */
	public abstract CacheFrame take() throws IOException;

	/** Closes the channel; a waiting take returns null. */
	public abstract void close() throws IOException;
}
