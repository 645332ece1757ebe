package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an MP4 file: 'ftyp', then the media data as TrackWriters append samples, then on close2
 * the movie box with an initial object descriptor that names every track (ES_ID_Inc).
 */
public class Mpeg4FileOutput extends Mp4File {
	/** Handler type for each MPEG-4 stream type 1..10. */
	private static final String[] HANDLERS = { "nmhd", "odsm", "crsm", "sdsm", "vide", "soun", "m7sm", "nmhd", "ocsm", "ipsm", "mjsm" };

	private final RandomAccessFile out;

	private final Edit edit;

	/** Per track id: { decoding time of the first sample (s), media time written so far (ticks) }. */
	private final Hashtable times = new Hashtable();

	private final Vector trackIds = new Vector();

	private boolean closed;

	public Mpeg4FileOutput(String path, int timeScale, String comment) throws IOException {
		super(path, false, false);
		out = new RandomAccessFile(path, "rw");
		out.setLength(0);
		FallbackBox fileType = new FallbackBox();
		fileType.init(null, "ftyp", null);
		byte[] brands = ByteText.encode("mp42\0\0\0\0mp42isom");
		fileType.setData(brands, brands.length);
		fileType.write(out);
		edit = new Edit(out);
		addMovieHeader(timeScale, new Date(), new Date(), 1);
		if (comment != null) {
			SampleBox userData = new SampleBox();
			byte[] text = ByteText.encode(comment);
			userData.append("\u00a9cmt", text, text.length);
			getMovieBox().addSample(userData);
		}
	}

	/**
	 * Adds a track for the ES descriptor: its id is the track id, its SL time stamp resolution the
	 * media time scale, its stream type picks the handler.
	 */
	public TrackWriter addMediaTrack(Attribute descriptor) throws IOException {
		TrackInfo info = new TrackInfo();
		info.trackId = descriptor.trackId;
		info.timeScale = descriptor.handler != null && descriptor.handler.timescale > 0 ? descriptor.handler.timescale : 1000;
		info.createdTime = info.modifiedTime = new Date();
		int streamType = descriptor.getStreamType();
		info.type = fourCCToInt(HANDLERS[streamType > 0 && streamType < HANDLERS.length ? streamType : 0]);
		SampleDataEntry here = new SampleDataEntry();
		here.setData(0, 0, null, 0);
		info.dataReferences.addElement(here);
		addTrack(info);
		byte[] config = descriptor.toBytes();
		addSampleEntry(info.trackId, (short) 0, config, config.length, null);
		trackIds.addElement(new Integer(info.trackId));
		times.put(new Integer(info.trackId), new double[2]);
		return new TrackWriter(this, info.trackId);
	}

	public Edit getEdit(int trackId) {
		return edit;
	}

	public int getTrackSampleCount(int trackId) throws Mp4Exception {
		return getTrackBox(trackId).media.info.sampleTable.sampleSizes.count;
	}

	/**
	 * The decoding time of the first sample: media time counts from it.
	 */
	public void setTrackDuration(int trackId, double start) {
		((double[]) times.get(new Integer(trackId)))[0] = start;
	}

	/**
	 * A track whose first sample comes after the movie start begins with an empty edit of that
	 * length.
	 */
	public void finishTrack(int trackId, double start) throws Mp4Exception {
		EditListBox edits = new EditListBox();
		SampleTimeTable table = new SampleTimeTable();
		table.addSample(Math.round(start * getMovieTimeScale()), -1, (short) 1);
		edits.addEntry(table);
		getTrackBox(trackId).addEdit(edits);
	}

	/**
	 * A sample is coming at decodeTime (s): the last one written lasts until then.
	 */
	public void setLastDuration(int trackId, double decodeTime, double compositionTime) throws Mp4Exception {
		double[] time = (double[]) times.get(new Integer(trackId));
		SampleTable table = getTrackBox(trackId).media.info.sampleTable;
		long ticks = Math.max(Math.round((decodeTime - time[0]) * getMediaTimeScale(trackId)), (long) time[1]);
		table.deltas.setDelta(table.deltas.count - 1, (int) (ticks - (long) time[1]));
		time[1] = ticks;
	}

	/**
	 * The track ends at end (s): sets the last sample's duration and the media, track and movie
	 * durations.
	 */
	public void closeTrack(int trackId, double end) throws Mp4Exception {
		double[] time = (double[]) times.get(new Integer(trackId));
		if (getTrackSampleCount(trackId) > 0) {
			setLastDuration(trackId, end, end);
		}
		TrackBox track = getTrackBox(trackId);
		track.media.mediaHeader.duration = (long) time[1];
		updateTrackDuration(trackId);
		if (track.sampleSizes != null) {
			long length = track.trackHeader.duration;
			track.sampleSizes.table.addSample(length, 0, (short) 1);
			adjustTrackDuration(trackId, track.sampleSizes.table.getDuration(0));
		}
	}

	/**
	 * Reads a sample back from the file being written.
	 */
	public byte[] readSampleData(int trackId, int n) throws Mp4Exception, IOException {
		MediaInformation info = getTrackBox(trackId).media.info;
		if (closed || !info.dataInfo.getDataRef().getReference(0).isSelfContained()) {
			return super.readSampleData(trackId, n);
		}
		byte[] data = new byte[info.sampleTable.sampleSizes.get(n, 0)];
		out.seek(info.sampleTable.getSampleOffset(n));
		out.readFully(data);
		return data;
	}

	public BaseDecoder getTrackDecoder(int trackId) throws IOException {
		return openTrackEntry(trackId);
	}

	/**
	 * RTP hint tracks need the RTP packetizer, which this build does not have.
	 */
	public void createHintTracks(BaseDecoder[] decoders, int count, int cast, int packetSize, int ismaProfile) throws Mp4Exception {
		throw new Mp4Exception("RTP hint tracks are not available in this build");
	}

	/**
	 * The SDP text goes with the hint tracks; without them there is none to add.
	 */
	public boolean addSdpHints(BaseDecoder[] decoders) {
		return true;
	}

	/**
	 * Ends the media data and writes the movie box after it.
	 */
	public void close2() throws IOException {
		if (closed) {
			return;
		}
		ExtendedRecord iod = new ExtendedRecord(1, null, null);
		iod.kind = 16;
		iod.attributes = new Attribute[trackIds.size()];
		int i = 0;
		try {
			for (Enumeration e = trackIds.elements(); e.hasMoreElements(); i++) {
				int id = ((Integer) e.nextElement()).intValue();
				iod.attributes[i] = new ArrayElement(new BitStream(new byte[] { 4, (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id }));
			}
		} catch (BoxParseException e) {
			throw new Mp4Exception(e.toString());
		}
		byte[] bytes = iod.toBytes();
		addMediaData(bytes, 0, bytes.length, 0);
		edit.finish();
		writeTo(out);
		out.close();
		closed = true;
	}
}
