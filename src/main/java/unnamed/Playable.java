package unnamed;

import java.io.IOException;

/**
 * An audio stream the mixer pulls PCM from.
 */
public interface Playable {
	/** Reads up to count samples into dest at start; -1 at the end. */
	int read(short[] dest, int start, int count) throws IOException;

	/** The PCM format. */
	AudioHeader getSink();

	void setPaused(boolean paused);
}
