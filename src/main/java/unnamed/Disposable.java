package unnamed;

/**
 * The Disposable class provides methods to dispose existing resources of an
 * object without deleting the object itself.
 */

public abstract class Disposable {
  /**
   * If <i>needsRelease()</i> is <code>true</code> release resources.
   */
  public final void finalize() {
    // Runs when the collector finalizes the object. Being final, it leaves subclasses only
    // needsRelease and release to customise.
    if (needsRelease())
      release();
  }

  /**
   * Reset the object back to the state where it can be used again.
   */
  public void reset() {
  }

  /**
   * Whether the resources should be released on finalization.
   * @return <code>true</code> if should call release() when GC is done (default),
   * else <code>false</code>.
   */
  public boolean needsRelease() {
    // Subclasses return false to skip release at finalization.
    return true;
  }

  /**
   * Release all associated resources.
   * Calling this parent method is optional.
   */
  public void release() {
  }

}
