package unnamed;

import java.io.IOException;

/**
 * An audio stream the mixer pulls PCM from.
 */
public interface Playable {
	/** Reads up to length 16-bit samples (interleaved channels); -1 at the end. */
	int read(short[] dest, int offset, int length) throws IOException;

	/** The PCM format, set once the stream has decoded its first access unit. */
	AudioHeader getSink();

	void setPaused(boolean paused);
}
