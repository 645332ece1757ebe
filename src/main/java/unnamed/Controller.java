package unnamed;

/**
 * The media object a stream's decoder works for: it is told of the decoder and of its progress.
 * Each step does nothing here.
 */
public abstract class Controller {
	/** A decoder is attached. */
	public void register(Object decoder) {
	}

	/** A decoder has its first output under the key. */
	public void register(Object key, Object decoder) {
	}

	/** An audio decoder is primed. */
	public void finish() {
	}

	/** An audio decoder has started playing. */
	public void end() {
	}
}
