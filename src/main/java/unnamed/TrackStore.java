package unnamed;

/**
 * The media objects of a presentation by object descriptor id (TrackTable).
 */
public interface TrackStore {
}
