package unnamed;

/**
 * Receives the messages of a job: type 0 information, 1 warning, 2 error, 100 done.
 */
public interface ProgressListener {
	void onMessage(Object source, int msgType, String message);
}
