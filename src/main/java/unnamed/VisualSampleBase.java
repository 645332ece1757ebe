package unnamed;

/**
 * A material node: a change is told to the shape that draws it.
 */
public abstract class VisualSampleBase extends Container {
	public SceneObserver parentBox;
}
