package unnamed;

/**
 * Handler of the media clock's events, given to the clock.
 */
public interface EventHandler {
}
