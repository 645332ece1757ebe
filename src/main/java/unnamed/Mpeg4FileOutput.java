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

	/** The RtpTrackReader and the media track's reader of each hint track, by track id. */
	private final Hashtable hintTracks = new Hashtable();

	private final Hashtable hintMedia = new Hashtable();

	private int ismaProfile = -1;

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
		int streamType = descriptor.getStreamType();
		TrackInfo info = addTrack(descriptor.trackId, descriptor.handler != null && descriptor.handler.timescale > 0 ? descriptor.handler.timescale : 1000,
				HANDLERS[streamType > 0 && streamType < HANDLERS.length ? streamType : 0]);
		byte[] config = descriptor.toBytes();
		addSampleEntry(info.trackId, (short) 0, config, config.length, null);
		trackIds.addElement(new Integer(info.trackId));
		times.put(new Integer(info.trackId), new double[2]);
		return new TrackWriter(this, info.trackId);
	}

	/**
	 * Adds a track of the handler type whose media data is in this file.
	 */
	private TrackInfo addTrack(int trackId, int timeScale, String handler) throws Mp4Exception {
		TrackInfo info = new TrackInfo();
		info.trackId = trackId;
		info.timeScale = timeScale;
		info.createdTime = info.modifiedTime = new Date();
		info.type = fourCCToInt(handler);
		SampleDataEntry here = new SampleDataEntry();
		here.setData(0, 0, null, 0);
		info.dataReferences.addElement(here);
		addTrack(info);
		return info;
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
	 * Adds an RTP hint track for each of the first count media tracks, its packets at most
	 * packetSize bytes: the track references its media track ('hint'), its sample entry is 'rtp '
	 * and its samples are the packets RtpTrackReader cuts. Dynamic payload types count from 96.
	 * The cast (2 for mode 1, 3 for mode 2) makes no difference to the tracks; the ISMA profile
	 * (-1: none) goes into the SDP.
	 */
	public void createHintTracks(BaseDecoder[] decoders, int count, int cast, int packetSize, int ismaProfile) throws IOException {
		this.ismaProfile = ismaProfile;
		for (int i = 0; i < count; i++) {
			RtpTrackReader reader = new RtpTrackReader(decoders[i], 96 + i, packetSize, false);
			int hintId = getMovieBox().movieHeader.nextTrackId;
			addTrack(hintId, reader.clockRate, "hint");
			byte[] entry = new RtpHintBox(packetSize, reader.clockRate).toBytes();
			ChunkOffsetMap rtp = new ChunkOffsetMap();
			rtp.initConfig((short) 0, entry, entry.length);
			getTrackBox(hintId).media.info.addChunkOffsetMap(rtp);
			addTrackReferenceTrack(hintId, addTrackReference(hintId, "hint"), decoders[i].getTrackIndex());
			writeHintSamples(hintId, reader, decoders[i]);
			hintTracks.put(new Integer(hintId), reader);
			hintMedia.put(new Integer(hintId), decoders[i]);
		}
	}

	/**
	 * Writes the hint samples of a track: each lasts until the next, the last until the end of
	 * the media; the hint media header gets the packet sizes and bitrates.
	 */
	private void writeHintSamples(int hintId, RtpTrackReader reader, BaseDecoder media) throws IOException {
		TrackBox track = getTrackBox(hintId);
		SampleTable table = track.media.info.sampleTable;
		long end = Math.round(media.getDuration() * (double) reader.clockRate / getMediaTimeScale(media.getTrackIndex()));
		int n = 0;
		int largest = 0;
		long packets = 0;
		long bytes = 0;
		long second = 0;
		long secondBytes = 0;
		long peak = 0;
		Sample next;
		for (Sample sample = reader.readPacket(); sample != null; sample = next) {
			next = reader.readPacket();
			byte[] data = sample.toBytes(++n);
			long offset = strict ? edit.measureStrict(data, data.length) : edit.measure(data, data.length);
			table.addSample(0, (int) ((next != null ? next.time : end) - sample.time), data.length, 0, offset, true, edit.offset, sample.isSync(),
					(short) 0, false, 0);
			if (sample.time / reader.clockRate != second) {
				second = sample.time / reader.clockRate;
				secondBytes = 0;
			}
			for (int i = 0; i < sample.packets.size(); i++) {
				int size = ((HintPacket) sample.packets.elementAt(i)).getSize();
				largest = Math.max(largest, size);
				packets++;
				bytes += size;
				secondBytes += size;
			}
			peak = Math.max(peak, secondBytes);
		}
		track.media.mediaHeader.duration = end;
		updateTrackDuration(hintId);
		double seconds = (double) end / reader.clockRate;
		((HintMediaHeaderBox) track.media.info.mediaHeader).setValues(0, (short) largest, (short) (packets > 0 ? bytes / packets : 0),
				(int) (8 * peak), seconds > 0 ? (int) (8 * bytes / seconds) : 0, 0);
	}

	/**
	 * Adds the SDP of the hint tracks, if there are any: the movie's session part with the initial
	 * object descriptor of the first audio and video streams, and each hint track's media
	 * description. Returns false when the session descriptor cannot be built.
	 */
	public boolean addSdpHints(BaseDecoder[] decoders) throws IOException {
		if (hintTracks.isEmpty()) {
			return true;
		}
		Attribute audio = null;
		Attribute video = null;
		for (int i = 0; i < decoders.length; i++) {
			Attribute track = decoders[i].track;
			if (audio == null && track.getStreamType() == 5) {
				audio = track;
			} else if (video == null && track.getStreamType() == 4) {
				video = track;
			}
		}
		byte[] iod = new Mpeg4SdpSession(audio != null ? audio.trackId : 0, audio != null ? audio.description : null,
				video != null ? video.trackId : 0, video != null ? video.description : null).getSessionBytes();
		if (iod == null) {
			return false;
		}
		SampleBox movieData;
		if (getMovieBox().sampleCount() > 0) {
			movieData = getMovieBox().getSample(0);
		} else {
			movieData = new SampleBox();
			getMovieBox().addSample(movieData);
		}
		movieData.addEntry(hintInfo(new RtpSdpBox(SdpGenerator.sessionDescription(iod, ismaProfile))));
		for (Enumeration e = hintTracks.keys(); e.hasMoreElements();) {
			Integer hintId = (Integer) e.nextElement();
			RtpTrackReader reader = (RtpTrackReader) hintTracks.get(hintId);
			BaseDecoder media = (BaseDecoder) hintMedia.get(hintId);
			byte[] text = ByteText.encode(SdpGenerator.mediaDescription(reader.rtpPacketizer, media.bitrate, media.track.trackId, hintId.intValue()));
			FallbackBox sdp = new FallbackBox();
			sdp.init(null, "sdp ", null);
			sdp.setData(text, text.length);
			SampleBox trackData = new SampleBox();
			trackData.addEntry(hintInfo(sdp));
			getTrackBox(hintId.intValue()).addSampleBox(trackData);
		}
		return true;
	}

	/**
	 * An 'hnti' box holding the SDP box.
	 */
	private static BoxContainer hintInfo(Box sdp) throws Mp4Exception {
		BoxContainer hnti = new BoxContainer();
		hnti.init(null, "hnti", null);
		hnti.addBox(sdp);
		sdp.attach(hnti, sdp.getOffset(), sdp.getLength());
		return hnti;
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
		try {
			addMediaData(bytes, 0, bytes.length, 0);
			edit.finish();
			writeTo(out);
		} finally {
			closed = true;
			out.close();
		}
	}
}
