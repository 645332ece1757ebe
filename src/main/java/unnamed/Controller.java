package unnamed;

/**
 * The media object a stream's decoder delivers to: a renderer, the scene, or an audio object.
 * Every call does nothing here; subclasses take the ones they need.
 */
public class Controller {
	/** A decoder for this object was created. */
	public void attach(Object channel) {
	}

	/** A decoder registers its output (a frame source, a scene command list) under a key. */
	public void register(Object key, Object source) {
	}

	/** The decoded picture size changed (an Insets of display and frame sizes). */
	public void onSize(Object area, Object source) {
	}

	/** A decoded access unit is about to be presented at its time. */
	public void beginDelivery() {
	}

	/** The access unit's time has come. */
	public void endDelivery() {
	}

	/** An audio stream is primed. */
	public void finish() {
	}

	/** An audio stream has started playing. */
	public void end() {
	}

	public void flushPending() {
	}

	public void commitPending() {
	}
}
