package unnamed;

/**
 * A hotspots child of a medium.
 */
public interface HotspotContainer {
}
