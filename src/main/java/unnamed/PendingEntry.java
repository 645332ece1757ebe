package unnamed;

/**
 * A scene object in a track table: the scene an object descriptor of scene and object descriptor
 * streams opens.
 */
public class PendingEntry extends SceneManager {
	/** Where the scene's streams come from. */
	public ParserState state;

	public PendingEntry() {
		super(null);
	}
}
