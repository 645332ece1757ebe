package unnamed;

/**
 * A route that cannot be added or removed: fields of different types, or no such route.
 */
public class LinkException extends Exception {
	public LinkException() {
	}
}
