package unnamed;

/**
 * Something that runs on its own once started, until closed, such as the receiver of a stream.
 */
public interface Lifecycle {
	void start();

	void close();
}
