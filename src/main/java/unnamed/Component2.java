package unnamed;

/**
 * A sensor node: it turns pointer input into events while it is enabled.
 */
public abstract class Component2 extends Container {
	public SceneObserver parent;

	/** Wall-clock ms the scene time counts from. */
	public long startTime = System.currentTimeMillis();

	public abstract boolean isRunning();

	/** Seconds from the start to now. */
	public double elapsedTime( final long start ) {
		return (System.currentTimeMillis() - start) / 1000.0;
	}
}
