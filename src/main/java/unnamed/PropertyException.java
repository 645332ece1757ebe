package unnamed;

/**
 * A route command that cannot be carried out on a node: no field with the id, or fields that do
 * not match.
 */
public class PropertyException extends Exception {
	public PropertyException() {
	}

	public PropertyException( final Throwable cause ) {
		super(cause);
	}
}
