package unnamed;

/**
 * A geometry node: a change is told to the shape that draws it.
 */
public abstract class ColorBoxBase extends Container {
	public SceneObserver parentBox;
}
