package unnamed;

/**
 * What a reader registered for a track gives to the ES descriptors Mp4File reads from that track
 * (a null or zero value leaves the descriptor's own).
 */
public interface TrackProperties {
	HandlerInfo getHandler();

	long getDuration();

	int getFlags();
}
