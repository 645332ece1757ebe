package unnamed;

/**
 * A route target that is not a field: it is told which eventOut fired and from which field.
 */
public interface Linkable {
	void update(int outIndex, Property source);
}
