package unnamed;

/**
 * What MovieData.getTrackData gives for one track.
 */
public class TrackData extends BaseCursor {
	public TrackBox track;
}
