package unnamed;

/**
 * Proto list at the head of a scene: one bit per proto, a zero bit ends it. Protos are not
 * supported, so only the empty list reads.
 */
public class Preamble {
	public Preamble( final BitStream stream, final StreamContext context ) throws MissingCodebookException {
		if ( stream.readBoolean() ) {
			throw new MissingCodebookException();
		}
	}
}
