package unnamed;

/**
 * Told by the media clock when it starts, pauses or jumps (Options.PLAY, PAUSE, SEEK).
 */
public interface EventHandler {
	void handleEvent(int event, long time);
}
