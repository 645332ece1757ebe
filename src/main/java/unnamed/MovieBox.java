package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MovieBox class manages an MP4 ISO Base Media Movie Box
 * <p>
 * Movie Box is a container box that holds the movie header, the
 * tracks and the samples of the movie.
 */
public class MovieBox extends BoxContainer {
	/**
	 * The movie header of this box
	 */
	public MovieHeader movieHeader;

	/**
	 * The data information box
	 */
	public ObjectDescriptor dataInfo;

	/**
	 * The track boxes that compose this movie
	 */
	private Hashtable tracks = new Hashtable();

	/**
	 * The sample data of this movie
	 */
	private Vector samples = new Vector();


	/**
	 * Constructor
	 */
	public MovieBox() throws Mp4Exception {
		// call super
		super.init(null, "moov", null);
	}

	/**
	 * Adds a track to the movie box
	 */
	public void addTrack(TrackBox track) throws Mp4Exception {
		// determine if the track is already being tracked
		int id = track.trackHeader.trackId;
		// A duplicate track id is rejected here, because onBox would otherwise silently replace
		// the entry in tracks.
		if (tracks.containsKey(new Integer(id))) throw new Mp4Exception();

		// validate that track
		onBox(track);

		// add box to set
		addBox(track);

		// add track to tracked
		track.init(this, track.getType(), track.getUserType());
	}

	/**
	 * Adds sample to the movie matching a track from the list
	 * of tracks contained in the movie.
	 */
	public void addSample(SampleBox sample) throws Mp4Exception {
		// validate that track
		onBox(sample);

		// add box to set
		addBox(sample);

		// add track to tracked
		sample.init(this, sample.getType(), sample.getUserType());
	}

	/**
	 * Returns the smallest track id greater than the one specified,
	 * or 0 if there is none.
	 */
	public int nextTrackId(int trackId) throws Mp4Exception {
		// 0 means none found yet; a trackId of 0 starts from the lowest id, while any other id
		// must be known. Example: ids {3, 5, 7} give 3 from 0, 5 from 3 and 0 from 7.
		int nextTrack = 0;

		// startt from the beginning
		if (trackId != 0 && !tracks.containsKey(new Integer(trackId)))
			throw new Mp4Exception();

		// of all the ids find the one that follows the one provided
		for (Enumeration e=tracks.keys(); e.hasMoreElements(); ) {
			int t = ((Integer)e.nextElement()).intValue();

			if (t > trackId) {
				if (nextTrack == 0)					nextTrack = t;
				else if (t < nextTrack)			nextTrack = t;
			}
		}

		return (nextTrack);
	}

	/**
	 * Returns the TrackBox that matches the trackId specified
	 */
	public TrackBox getTrack(int trackId) throws Mp4Exception {
		// the track id must be known
		if (!tracks.containsKey(new Integer(trackId)))
			throw new Mp4Exception();
		return (TrackBox)tracks.get(new Integer(trackId));
	}

	/**
	 * Returns the number of tracks contained in the MovieBox
	 */
	public int trackCount() {
		return (tracks.size());
	}

	/**
	 * Based on an index returns that sample contained in the movie box
	 */
	public SampleBox getSample(int index) throws Mp4Exception {
		// validate index - if greater than max then fail
		if (samples.size() <= index) throw new Mp4Exception();

		// return the sample at that index
		return (SampleBox)samples.elementAt(index);
	}

	/**
	 * Returns the number of sample contained in the MovieBox
	 */
	public int sampleCount() {
		// Samples keep the order they were added in, and getSample indexes into that order.
		return (samples.size());
	}

	/**
	 * Stateful method to maintain the Movie box's state of sub boxes
	 * as they are find added.
	 */
	public void onBox(Box box) throws Mp4Exception{
		// generate box object
		if (box instanceof MovieHeader) {
			// only one movie header allowed
			if (movieHeader != null) throw new Mp4Exception();
			// onBox runs before addBox in every add method, so a rejected box is never added.
			movieHeader = (MovieHeader)box;
		}
		else if (box instanceof ObjectDescriptor) {
			// only one data information box allowed
			if (dataInfo != null) throw new Mp4Exception();
			dataInfo = (ObjectDescriptor)box;
		}
		else if (box instanceof TrackBox) {
			// more then one track box allowed within the single movie box
			TrackBox track = (TrackBox)box;

			// track the track with its id
			Integer id = new Integer(track.trackHeader.trackId);
			// put replaces a track with the same id; only addTrack checks for duplicates first.
			tracks.put(id, track);
		}
		else if (box instanceof SampleBox) {
			// more than one sample may exist in any movie box
			samples.addElement(box);
		}
		else
			// contained subbox types are not valid
			throw new Mp4Exception();
	}

	/**
	 * Specifically adds a MovieHeader Box to the movie structure.
	 */
	public void addMovieHeader(MovieHeader movieHeader) throws Mp4Exception {
		// validate that movie header
		onBox(movieHeader);

		// add box to set
		addBox(movieHeader);

		// add
		movieHeader.init(this, movieHeader.getType(), movieHeader.getUserType());
	}

	/**
	 * Specifically adds a DataInfoBox to the movie structure.
	 */
	public void addDataInfo(ObjectDescriptor dataInfoBox) throws Mp4Exception {
		// validate that box
		onBox(dataInfoBox);

		// add box to set
		addBox(dataInfoBox);

		// add
		dataInfoBox.init(this, dataInfoBox.getType(), dataInfoBox.getUserType());
	}

	/**
	 * Inherited write to message to enforce the requirement of at least one media
	 * track be represented by the Movie.
	 */
	public void write(RandomAccessFile os) throws IOException, Mp4Exception {
		// validate inclusion of the MovieHeader to compose this box
		if (movieHeader == null) throw new Mp4Exception();

		// validate inclusion of atleast once track data
		if (tracks.size() == 0) throw new Mp4Exception();

		// A movie header and at least one track must be present before the box is written.
		super.write(os);
	}
}
