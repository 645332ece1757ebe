package unnamed;

/**
 * SFScript field value, held as its text and coded as an SFString.
 */
public class StringNode extends NullNode {
	public StringNode( final BitStream stream ) {
		super(stream);
	}
}
