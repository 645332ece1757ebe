package unnamed;

import java.awt.Dimension;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Hashtable;

/**
 * MP4 ファイルの高レベル操作を行うクラス。
 * 
 */
public class Mp4File {
	private final MovieData tree;

	public final String path; // may be null

	public final boolean fragmented;

	public final boolean strict;

	private DataInputStream input;

	private boolean closed;

	private byte[] cachedBytes;

	public boolean hasIod;

	private Hashtable readCounts = new Hashtable();

	private Hashtable trackBoxes = new Hashtable();

	private int trackCursor = 0;

	private int hintCursor = 0;

	/*
	 * Open an existing file and read its boxes.
	 * 
	 * @param filePath file path
	 */
	public Mp4File(String filePath) throws IOException {
		this(filePath, true);
	}

	/*
	 * Open an existing file and read its boxes.
	 * 
	 * @param filePath file path
	 * 
	 * @param fragmented <b>true</b> if fragmented file
	 */
	public Mp4File(String filePath, boolean fragmented) throws IOException {
		this(filePath, fragmented, false);
		FileInputStream fp = new FileInputStream(filePath);
		try {
			initFromStream(new DataInputStream(fp));
		} finally {
			fp.close();
		}
	}

	/*
	 * Create an instance without reading any file.
	 * 
	 * @param filePath file path
	 * 
	 * @param fragmented <b>true</b> read fragmented file
	 * 
	 * @param strict strict mode flag
	 */
	public Mp4File(String path, boolean fragmented, boolean strict) throws IOException {
		this.path = path;
		this.fragmented = fragmented;
		this.strict = strict;
		tree = new MovieData();
	}

	/*
	 * Register a TrackReader for a track. Its properties are applied to the
	 * attributes read from that track.
	 * 
	 * @param trackReader the TrackReader instance
	 * 
	 * @param id track ID
	 */
	public void addTrackBox(BaseDecoder trackReader, int id) {
		trackBoxes.put(new Integer(id), trackReader);
	}

	/*
	 * Register a BaseDecoder for a track. Its properties are applied to the
	 * attributes read from that track.
	 * 
	 * @param trackRecord the record instance
	 * 
	 * @param id track ID
	 */
	public void addTrackRecord(BaseDecoder trackRecord, int id) {
		trackBoxes.put(new Integer(id), trackRecord);
	}

	/*
	 * Register a HintReader for a track. Its properties are applied to the
	 * attributes read from that track.
	 * 
	 * @param trackReader the HintReader instance
	 * 
	 * @param id track ID
	 */
	public void addHintTrack(HintReader trackReader, int id) {
		trackBoxes.put(new Integer(id), trackReader);
	}

	/*
	 * Close the input stream. Further calls do nothing.
	 * 
	 * @throws java.io.IOException
	 */
	public void close2() throws IOException {
		if (!closed) {
			closed = true;
			input.close();
		}
	}

	public void loadFrom(RandomAccessFile file) throws IOException, Mp4Exception {
		tree.loadFrom(file);
	}

	/*
	 * Remove the reader registered for a track ID.
	 */
	public void removeTrack(int trackId) {
		trackBoxes.remove(new Integer(trackId));
	}

	/*
	 * Return a zero-terminated byte array containing a string in ASCII, or
	 * null for a null or empty string.
	 */
	public static byte[] encodeCString(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		byte[] chars = ByteText.encode(name);
		byte[] result = new byte[chars.length + 1];
		System.arraycopy(chars, 0, result, 0, result.length - 1);
		return result;
	}

	private void copyTrackProperties(int trackId, Attribute attribute) throws Mp4Exception {
		TrackProperties trackBox = (TrackProperties) trackBoxes.get(new Integer(trackId));
		if (trackBox == null) {
			return;
		}
		HandlerInfo handler = trackBox.getHandler();
		if (handler != null) {
			attribute.handler = handler;
		}
		long duration = trackBox.getDuration();
		if (duration != 0) {
			attribute.timing.duration = duration;
		}
		int flags = trackBox.getFlags();
		if (flags != 0) {
			attribute.flags = flags;
		}
	}

	/*
	 * Return a track Id. The two parameters sort out how to match a track Id:
	 * kind and count.
	 * 
	 * @param kind one of: "any", "media", "id", "video", "audio", "img",
	 * "image".
	 * 
	 * @param count when kind is "id", it is the track Id to look for.
	 * Otherwise it is the 1-based position among the tracks of that kind.
	 * 
	 * @return A track Id. If no suitable track is found -2 is returned. If
	 * the kind is not understood, -1 is returned.
	 */
	public int findTrack(String kind, int count) {
		int filter = 0;
		boolean searchId = false;
		int seekNotFound = -2;
		int seekBadArgs = -1;
		if (kind.equalsIgnoreCase("any") || kind.equalsIgnoreCase("media")) {
			filter = 7;
		} else if (kind.equalsIgnoreCase("id")) {
			filter = 0x0007;
			searchId = true;
		} else if (kind.equalsIgnoreCase("video")) {
			filter = 2;
		} else if (kind.equalsIgnoreCase("audio")) {
			filter = 1;
		} else if (kind.equalsIgnoreCase("img") || kind.equalsIgnoreCase("image")) {
			filter = 4;
		} else {
			return seekBadArgs;
		}
		try {
			int found = 1;
			int nextId;
			for (nextId = getNextTrack(0); nextId > 0; nextId = getNextTrack(nextId)) {
				if (searchId) {
					if (nextId == count) {
						return nextId;
					}
					continue;
				}
				int type = classifyTrackType(nextId);
				if ((filter & type) != type) {
					continue;
				}
				if (found == count) {
					return nextId;
				}
				found++;
			}
			return seekNotFound;
		} catch (IOException error) {
			return seekNotFound;
		}
	}

	/*
	 * Return the name of the first sample entry of a track.
	 */
	public String getSampleEntryName(int trackId) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).media.info.sampleTable.descriptions.getEntry(0).getDisplayName();
	}

	/*
	 * Return the movie duration in seconds.
	 */
	public double getMovieDurationSeconds() {
		return (double) tree.movieBox.movieHeader.duration / tree.movieBox.movieHeader.timeScale;
	}

	/*
	 * Return the number of edit entries of a track, or zero if there is no
	 * edit list.
	 */
	public int getEditCount(int trackId) throws Mp4Exception {
		EditListBox edits = tree.movieBox.getTrack(trackId).sampleSizes;
		if (edits == null) {
			return 0;
		}
		return edits.table.count;
	}

	public short getEditSampleCount(int trackId, int index) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).sampleSizes.table.getSampleCount(index);
	}

	public long getEditDelta(int trackId, int index) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).sampleSizes.table.getDelta(index);
	}

	public long getEditDuration(int trackId, int index) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).sampleSizes.table.getDuration(index);
	}

	/*
	 * Decode the first sample entry of a track, or return null if it has no
	 * bytes.
	 */
	public Attribute readSample(int trackId) throws Mp4Exception, IOException {
		try {
			byte[] data = readDataReference(trackId, 0);
			if (data == null) {
				return null;
			}
			return new Attribute(trackId, data, data.length);
		} catch (BoxParseException error) {
			throw new Mp4Exception(error.toString());
		}
	}

	/*
	 * Return the bytes of a sample entry, or null if the index is out of
	 * range.
	 */
	public byte[] readDataReferenceInRange(int trackId, int index) throws Mp4Exception {
		int count = getDataReferenceCount(trackId);
		if (index >= 0 && index < count) {
			return readDataReference(trackId, index);
		}
		return null;
	}

	/*
	 * Decode the first sample entry of a track and apply the properties of the
	 * reader registered for it.
	 */
	public Attribute readSampleInfo(int trackId) throws Mp4Exception, IOException {
		try {
			byte[] data = readDataReferenceInRange(trackId, 0);
			if (data == null) {
				return null;
			}
			Attribute attribute = new Attribute(trackId, data, data.length);
			copyTrackProperties(trackId, attribute);
			return attribute;
		} catch (BoxParseException error) {
			throw new Mp4Exception(error.toString());
		}
	}

	public int getHandlerType(int trackId) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).media.mediaInfoHeader.handlerType;
	}

	/*
	 * Return the location bytes of a data reference.
	 * 
	 * @exception Mp4Exception if the data reference is of an unknown type.
	 */
	public byte[] getDataReferenceBytes(DataReference dataRef) throws Mp4Exception {
		if (dataRef instanceof SampleDataEntry) {
			return ((SampleDataEntry) dataRef).getLocation();
		}
		if (dataRef instanceof UrnDataEntry) {
			return ((UrnDataEntry) dataRef).getLocation();
		}
		throw new Mp4Exception();
	}

	public TrackData getTrackData(int trackId) throws Mp4Exception {
		return tree.getTrackData(trackId);
	}

	public long getMediaDuration(int trackId) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).media.mediaHeader.duration;
	}

	public int getMediaTimeScale(int trackId) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).media.mediaHeader.timeScale;
	}

	public MovieBox getMovieBox() {
		return tree.movieBox;
	}

	public int getMovieTimeScale() {
		return tree.movieBox.movieHeader.timeScale;
	}

	/*
	 * Return the file part of a track specification, without the "#" suffix.
	 * 
	 * @throws java.lang.IllegalArgumentException if the path is not an MP4
	 * path.
	 */
	public static String stripTrackSpec(String spec) throws IllegalArgumentException {
		if (!isMp4Path(spec)) {
			throw new IllegalArgumentException();
		}
		int sign = spec.lastIndexOf("#");
		if (sign > 0) {
			return spec.substring(0, sign);
		}
		return spec;
	}

	/*
	 * Return the bytes of the next sample entry of a track. Each call moves
	 * on by one entry; null is returned past the last one.
	 */
	public byte[] readNextDataReference(int trackId) throws Mp4Exception {
		int index = 0;
		Integer readCount = (Integer) readCounts.get(new Integer(trackId));
		if (readCount != null) {
			index = readCount;
		}
		readCounts.put(new Integer(trackId), new Integer(index + 1));
		return readDataReferenceInRange(trackId, index);
	}

	/*
	 * Decode the next sample entry of a track and apply the properties of the
	 * reader registered for it.
	 */
	public Attribute readNextSampleInfo(int trackId) throws Mp4Exception, IOException {
		try {
			byte[] data = readNextDataReference(trackId);
			if (data == null) {
				return null;
			}
			Attribute attribute = new Attribute(trackId, data, data.length);
			copyTrackProperties(trackId, attribute);
			return attribute;
		} catch (BoxParseException error) {
			throw new Mp4Exception(error.toString());
		}
	}

	/*
	 * Return the track ID following the given one, or 0 at the end. Pass 0 to
	 * get the first track.
	 */
	public int getNextTrack(int trackId) throws Mp4Exception {
		return tree.movieBox.nextTrackId(trackId);
	}

	public int getHintTrackCount() throws Mp4Exception {
		int count = 0;
		int trackId = 0;
		while ((trackId = getNextTrack(trackId)) != 0) {
			if (isHandlerBox(trackId)) {
				count++;
			}
		}
		return count;
	}

	public int getMediaTrackCount() throws Mp4Exception {
		int count = 0;
		int trackId = 0;
		while ((trackId = getNextTrack(trackId)) != 0) {
			if (!isHandlerBox(trackId)) {
				count++;
			}
		}
		return count;
	}

	public int countTracks() throws Mp4Exception {
		int count = 0;
		int trackId = 0;
		while ((trackId = getNextTrack(trackId)) != 0) {
			count++;
		}
		return count;
	}

	/*
	 * Return the user data bytes or null if they are not present.
	 * 
	 * @see Mp4File#parseUserData
	 */
	public byte[] getUserDataBytes() {
		ObjectDescriptor dataInfo = tree.movieBox.dataInfo;
		if (dataInfo == null) {
			return null;
		}
		return dataInfo.getData();
	}

	/*
	 * Return a chunk offset. Chunk index is a zero-based number.
	 * 
	 * @exception Mp4Exception with no message if the chunk offsets are not
	 * present.
	 */
	public int getChunkOffsetAt(int trackId, int chunk) throws Mp4Exception {
		SampleTable sampleTableBox = null;
		sampleTableBox = tree.movieBox.getTrack(trackId).media.info.sampleTable;
		if (!sampleTableBox.hasChunkOffsets()) {
			throw new Mp4Exception();
		}
		return sampleTableBox.chunkOffsets.getOffset(chunk);
	}

	/*
	 * Return the chunk count of a track.
	 */
	public int getChunkCount(int track) throws Mp4Exception {
		return tree.movieBox.getTrack(track).media.info.sampleTable.chunkInfo.chunkCount;
	}

	/*
	 * Return the given track sample bytes.
	 * 
	 * @param track the track ID
	 * 
	 * @param n sample number
	 * 
	 * @return array of bytes
	 * 
	 * @exception Mp4Exception when the sample references a data entry which has
	 * a type different than url or urn
	 */
	public byte[] readSampleData(int track, int n) throws Mp4Exception, IOException {
		TrackBox trackBox = tree.movieBox.getTrack(track);
		SampleTable sampleTable = trackBox.media.info.sampleTable;
		int descIndex = sampleTable.getDescriptionIndex(n);
		DataReferenceEntry desc = sampleTable.descriptions.getEntry(descIndex);
		short index = desc.getDataReferenceIndex();
		DataReference dataRef = trackBox.media.info.dataInfo.getDataRef().getReference(index);
		long byteOffset = sampleTable.getSampleOffset(n);
		int sampleSize = sampleTable.sampleSizes.get(n, 0);
		if (dataRef.isSelfContained()) {
			boolean keyframe = sampleTable.isKeyFrame(n);
			return tree.readMediaData(keyframe, byteOffset, sampleSize);
		}
		// URL and URN
		String filePath = new String(getDataReferenceBytes(dataRef));
		File testFile = new File(filePath);
		if (!testFile.isAbsolute() && hasFilePath()) {
			// might be in the same directory this file is
			testFile = new File(path);
			String absPath = testFile.getAbsolutePath();
			filePath = absPath.substring(0, absPath.length() - testFile.getName().length()) + filePath;
		}
		RandomAccessFile dataFp = new RandomAccessFile(filePath, "r");
		try {
			dataFp.seek(byteOffset);
			byte[] data = new byte[sampleSize];
			dataFp.readFully(data);
			return data;
		} finally {
			dataFp.close();
		}
	}

	/*
	 * Return sample duration.
	 * 
	 * @exception Mp4Exception (no message) if Unable to decode.
	 */
	public int getSampleDuration(int trackId, int frame) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).media.info.sampleTable.deltas.getDelta(frame);
	}

	/*
	 * Return sample flags or zero if not present.
	 * 
	 * @exception Mp4Exception (no message) Unable to decode.
	 */
	public short getSampleFlags(int trackId, int frame) throws Mp4Exception {
		SampleTable sampleTableBox = null;
		sampleTableBox = tree.movieBox.getTrack(trackId).media.info.sampleTable;
		if (sampleTableBox.sampleFlags == null) {
			return 0;
		}
		return sampleTableBox.sampleFlags.getFlags(frame);
	}

	/*
	 * Return the count of data reference entries in a track.
	 * 
	 * @param track track ID
	 * 
	 * @exception Mp4Exception (no message) if Unable to decode.
	 */
	public int getDataReferenceCount(int track) throws Mp4Exception {
		return tree.movieBox.getTrack(track).media.info.sampleTable.descriptions.getEntryCount();
	}

	/*
	 * Return a data reference entry.
	 * 
	 * @param track track ID
	 * 
	 * @param cursor a zero based integer
	 * 
	 * @exception Mp4Exception when the track is not present.
	 */
	public DataReferenceEntry getDataReference(int track, int cursor) throws Mp4Exception {
		TrackBox trackBox = null;
		trackBox = tree.movieBox.getTrack(track);
		return trackBox.media.info.sampleTable.descriptions.getEntry(cursor);
	}

	public byte[] readDataReference(int trck, int cursor) throws Mp4Exception {

		TrackBox trackBox;
		DataReferenceEntry entry;

		trackBox = tree.movieBox.getTrack(trck);
		entry = trackBox.media.info.sampleTable.descriptions.getEntry(cursor);

		return entry.getConfigBytes();
	}

	/*
	 * Return a file path referenced from a data reference entry where path is
	 * reported in a form available to read the file. If the data entry
	 * indicates that the file is self-contained in this file it returns the
	 * path of this file.
	 */
	public String getDataReferencePath(DataReference dataRef) throws Mp4Exception {
		if (dataRef.isSelfContained()) {
			return path;
		}
		String filePath = new String(getDataReferenceBytes(dataRef));
		if (new File(filePath).isAbsolute() || !hasFilePath()) {
			return filePath;
		}
		File filePathObj = new File(path);
		String absPath = filePathObj.getAbsolutePath();
		return absPath.substring(0, absPath.length() - filePathObj.getName().length()) + filePath;
	}

	/*
	 * Return true if a sample is a sync sample. If the sample table does not
	 * contain a sync table, this method always returns true.
	 */
	public boolean isSyncSample(int trackId, int sampleIndex) throws Mp4Exception {
		SampleTable sampleTableBox = null;
		sampleTableBox = tree.movieBox.getTrack(trackId).media.info.sampleTable;
		if (!sampleTableBox.hasSyncSampleTable()) {
			return true;
		}
		return sampleTableBox.syncSamples.isSync(sampleIndex);
	}

	/*
	 * Return the number of samples in a chunk
	 */
	public int getChunkSampleCount(int track, int chunk) throws Mp4Exception {
		return tree.movieBox.getTrack(track).media.info.sampleTable.chunkInfo.getChunkSampleCount(chunk);
	}

	/*
	 * Utility method: return the current time in seconds elapsed since January
	 * 1, 1904, 00:00 UTC.
	 */
	public static final long getMacTimeNow() {
		return System.currentTimeMillis() / 1000L + 2082844800L;
	}

	/*
	 * Return the TrackBox for a TrackId.
	 * 
	 * @param trackId track ID
	 * 
	 * @return the track information
	 */
	public TrackBox getTrackBox(int trackId) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId);
	}

	/*
	 * The number of tracks in the movie.
	 */
	public int getTrackCount() {
		return tree.movieBox.trackCount();
	}

	/*
	 * Return the TrackHeaderBox for a TrackId.
	 * 
	 * @param trackId track ID
	 * 
	 * @return the track information
	 */
	public TrackHeader getTrackHeader(int trackId) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).trackHeader;
	}

	/*
	 * Return the duration stored in the track header.
	 * 
	 * @param trackId track ID
	 * 
	 * @return the duration of the track
	 * 
	 * @see Mp4File#getMediaDuration
	 */
	public long getTrackHeaderDuration(int trackId) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).trackHeader.duration;
	}

	/*
	 * Return the flags of the given track.
	 * 
	 * @param trackId a number
	 */
	public int getTrackHeaderFlags(int trackId) throws Mp4Exception {
		return ((VersionFlags) tree.movieBox.getTrack(trackId).trackHeader).flags;
	}

	/*
	 * Return the track referenced through the "mpod" reference type of a
	 * track, or 0 if there is none. The counting of index starts with one.
	 */
	public int getHintReferencedTrack(int trackId, int index) throws Mp4Exception, IOException {
		int trackref = index - 1;
		if (!hasTrackReferences(trackId)) {
			return 0;
		}
		int typeCount = getTrackReferenceTypeCount(trackId);
		boolean found = false;
		int typeref = 0;
		for (int k = 0; !found && k < typeCount; k++) {
			String name = getTrackReferenceType(trackId, k);
			if (name.equals("mpod")) {
				found = true;
				typeref = k;
			}
		}
		if (!found) {
			return 0;
		}
		return getReferenceTrackId(trackId, typeref, trackref);
	}

	/*
	 * Parse a track specification to find the track ID.
	 * 
	 * Track specs are in the form <b>path#kind(index)</b>, <b>path#kind</b> or
	 * <b>path#index</b>.
	 * 
	 * Here is a list of accepted "kind" strings:
	 * <ul>
	 * <li><b>video</b> findTrack search for the <b>n</b>th video track stored
	 * in the file, regardless whichever index is the track stored at.
	 * <li><b>audio</b> like <b>video</b> above but searches for audio tracks.
	 * <li><b>image</b> or <b>img</b> works like <b>video</b> above but searches
	 * for image tracks.
	 * <li><b>any</b> search for the <b>n</b>th track of any media kind.
	 * <li><b>media</b> works like <b>any</b> above. This is the default value
	 * if kind is not specified.
	 * <li><b>id</b> ID is the track ID given in the movie header box.
	 * </ul>
	 * 
	 * @param spec
	 * @return A positive track ID.
	 * @throws java.lang.IllegalArgumentException if the spec is malformed or
	 * no track matches.
	 */
	public int parseTrackSpec(String spec) throws IllegalArgumentException, Mp4Exception {
		if (!isMp4Path(spec)) {
			throw new IllegalArgumentException();
		}
		String kind = "media";
		int index = 1;
		int sign = spec.lastIndexOf('#');
		if (sign >= 0) {
			String subPath = spec.substring(sign + 1).trim().toLowerCase();
			if (subPath.length() > 0) {
				try {
					index = java.lang.Integer.parseInt(subPath);
				} catch (Exception error) {
					kind = subPath;
					int openBracket = subPath.indexOf('(');
					if (openBracket >= 0) {
						kind = subPath.substring(0, openBracket);
						int closeBracket = subPath.indexOf(')', openBracket);
						if (closeBracket == -1) {
							throw new IllegalArgumentException();
						}
						if (closeBracket < subPath.length() - 1) {
							throw new IllegalArgumentException();
						}
						String idString = subPath.substring(openBracket + 1, closeBracket);
						try {
							index = java.lang.Integer.parseInt(idString);
						} catch (Exception problem) {
							throw new IllegalArgumentException();
						}
					}
					if (kind.length() <= 0) {
						kind = "media";
					}
				}
			}
		}
		int trackId = findTrack(kind, index);
		if (trackId <= 0) {
			throw new IllegalArgumentException();
		}
		return trackId;
	}

	/*
	 * Return the Id of the track referenced by a track.
	 * 
	 * @exception Mp4Exception (no message) Unable to decode.
	 */
	public int getReferenceTrackId(int track, int type, int index) throws Mp4Exception {
		return tree.movieBox.getTrack(track).trackReferences.getReference(type).getTrackId(index);
	}

	/*
	 * Return the number of different kinds of references originating from one
	 * track.
	 * 
	 * @exception Mp4Exception (no message) Unable to decode.
	 */
	public int getTrackReferenceTypeCount(int track) throws Mp4Exception {
		TrackReferenceBox trref;
		trref = tree.movieBox.getTrack(track).trackReferences;
		return trref.getCount();
	}

	/*
	 * Return the string name of the given reference type.
	 * 
	 * @exception Mp4Exception (no message) Unable to decode.
	 */
	public String getTrackReferenceType(int track, int cursor) throws Mp4Exception {
		return tree.movieBox.getTrack(track).trackReferences.getReference(cursor).getType();
	}

	/*
	 * Sum the leading edit entries whose delta is -1, weighting each duration
	 * by its sample count, and convert the result to seconds. Returns 0 when
	 * the track has no edit list.
	 */
	public double getAverageSampleRate(int trackId) throws IOException, Mp4Exception {
		double sumSamples = 0.0;
		if (!hasMediaInfo(trackId)) {
			return 0.0;
		}
		SampleTimeTable stts = tree.movieBox.getTrack(trackId).sampleSizes.table;
		int count = stts.count;
		for (int i = 0; i < count; i++) {
			if (stts.getDelta(i) != -1) {
				break;
			}
			sumSamples += (double) stts.getSampleCount(i) * stts.getDuration(i);
		}
		return sumSamples / getMovieTimeScale();
	}

	/*
	 * Classify a track from its first sample entry: 1 audio, 2 video, 4 image,
	 * 128 anything else.
	 */
	private int classifyTrackType(int trackId) throws IOException, Mp4Exception {
		int type = 128;
		Attribute attribute = readSample(trackId);
		if (attribute == null) {
			return type;
		}
		int kind = attribute.getStreamType();
		int subKind = attribute.getObjectType();
		switch (kind) {
		case 4:
			switch (subKind) {
			case 108:
			case 109:
			case 192:
				type = 4;
				break;
			default:
				type = 2;
			}
			break;
		case 5:
			type = 1;
		}
		return type;
	}

	/*
	 * Get the video size.
	 * 
	 * @see Mp4File#getDataReference
	 */
	public Dimension getVideoSize(int trackId) throws Mp4Exception {
		Dimension size = new Dimension(0, 0);
		DataReferenceEntry entry = getDataReference(trackId, 0);
		if (entry instanceof VisualSampleEntry) {
			VisualSampleEntry visualEntry = (VisualSampleEntry) entry;
			size.setSize(visualEntry.width, visualEntry.height);
		}
		return size;
	}

	/*
	 * Whether the sample table has chunk offsets.
	 */
	public boolean hasSampleTable(int track) throws Mp4Exception {
		return tree.movieBox.getTrack(track).media.info.sampleTable.hasChunkOffsets();
	}

	/*
	 * Whether the sample table contains a composition offset box.
	 */
	public boolean hasCompositionOffsets(int track) throws Mp4Exception {
		return tree.movieBox.getTrack(track).media.info.sampleTable.hasCompositionOffsets();
	}

	/*
	 * Whether the track has an edit list box.
	 */
	public boolean hasMediaInfo(int track) throws Mp4Exception {
		return tree.movieBox.getTrack(track).sampleSizes != null;
	}

	/* Does the sample table of this track have a sync sample table? */
	public boolean hasSyncSampleTable(int track) throws Mp4Exception {
		return tree.movieBox.getTrack(track).media.info.sampleTable.hasSyncSampleTable();
	}

	/* Does a Track Reference Box exist for this track? */
	public boolean hasTrackReferences(int trackId) throws Mp4Exception {
		return tree.movieBox.getTrack(trackId).trackReferences != null;
	}

	/*
	 * Adjust a track duration according to the indicated delta. The movie
	 * duration follows the longest track.
	 * 
	 * @param trackId Track ID
	 * 
	 * @param delta time increase if positive value decrease if negative
	 */
	public void adjustTrackDuration(int trackId, long delta) throws Mp4Exception {
		if (delta == 0) {
			return;
		}
		MovieBox movieBox;
		MovieHeader movieHeader;
		TrackHeader trackHeader;
		movieBox = tree.movieBox;
		movieHeader = movieBox.movieHeader;
		trackHeader = movieBox.getTrack(trackId).trackHeader;
		long oldMovieDuration = movieHeader.duration;
		long trackDuration = trackHeader.duration;
		trackHeader.duration = trackDuration + delta;
		if (trackDuration + delta > oldMovieDuration) {
			movieHeader.duration = trackDuration + delta;
		} else if (delta < 0 && trackDuration == oldMovieDuration) {
			int track = movieBox.nextTrackId(0);
			long newDuration = 0L;
			while (track != 0) {
				long duration = movieBox.getTrack(track).trackHeader.duration;
				if (newDuration < duration) {
					newDuration = duration;
				}
				track = movieBox.nextTrackId(track);
			}
			movieHeader.duration = newDuration;
		}
	}

	private void initFromStream(DataInputStream istream) throws IOException {
		input = istream;
		closed = false;
		readBoxes(input);
		cachedBytes = buildBytes();
	}

	public static String intToFourCC(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((value >>> 24) & 0x00FF);
		bytes[1] = (byte) ((value >>> 16) & 0x00FF);
		bytes[2] = (byte) ((value >>> 8) & 0x00FF);
		bytes[3] = (byte) ((value) & 0x00FF);
		return new String(bytes);
	}

	/* Whether any child of the record has kind 3. */
	private boolean hasIodBox(ExtendedRecord userData) {
		for (int i = 0; i < userData.attributeCount(); i++) {
			if (userData.getAttribute(i).getStreamType() == 3) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasFilePath() {
		return path != null;
	}

	/* 1751740020 is the handler type "hint". */
	public boolean isHandlerBox(int trackId) throws Mp4Exception {
		return getHandlerType(trackId) == 1751740020;
	}

	public static boolean isMp4Path(String path) {
		if (path == null) {
			return false;
		}
		if (path.length() < 5) {
			return false;
		}
		if (path.toLowerCase().indexOf(".mp4") < 0) {
			return false;
		}
		return true;
	}

	public void readBoxes(DataInput input) throws IOException {
		tree.reset();
		if (fragmented) {
			tree.readFragmented(input);
		} else {
			tree.read(input);
		}
	}

	/*
	 * Add a data reference entry to a track.
	 * 
	 * @return the index of the new entry
	 */
	public int writeSampleData(int trackId, int streamType, int streamId, byte[] buffer, int size) throws Mp4Exception {
		SampleDataEntry sampleDataEntry = new SampleDataEntry();
		sampleDataEntry.setData(streamType, streamId, buffer, size);
		TrackBox trackBox = tree.movieBox.getTrack(trackId);
		return trackBox.media.info.dataInfo.getDataRef().addEntry(sampleDataEntry);
	}

	/*
	 * Add an edit list.
	 * 
	 * @param trackId Track ID
	 * 
	 * @param playTime first value of the edit entry
	 */
	public void addEditEntry(int trackId, int playTime) throws Mp4Exception {
		TrackBox trackBox = tree.movieBox.getTrack(trackId);
		EditListBox editListBox = new EditListBox();
		SampleTimeTable timeTable = new SampleTimeTable();
		timeTable.setValues(playTime, 0);
		editListBox.addEntry(timeTable);
		trackBox.addEdit(editListBox);

		// Bring the track duration back to zero.
		adjustTrackDuration(trackId, -1 * trackBox.trackHeader.duration);
	}

	public int addSample(int trackId, long byteOffset, int size, short flags) throws Mp4Exception {
		TrackBox trackBox = tree.movieBox.getTrack(trackId);
		adjustTrackDuration(trackId, byteOffset);
		return trackBox.sampleSizes.table.addSample(byteOffset, size, flags);
	}

	public void addSampleDescription(int trackId, int trackRef, short packetCount, short largestPacket, int timeScale, int timeOffset, int byteOffset) throws Mp4Exception {
		ChunkOffsetMap chunkInfoBox = new ChunkOffsetMap();
		chunkInfoBox.setValues(trackRef, packetCount, largestPacket, timeScale, timeOffset, byteOffset);
		TrackBox trackBox = tree.movieBox.getTrack(trackId);
		trackBox.media.info.addChunkOffsetMap(chunkInfoBox);
	}

	/*
	 * Add an entry to the first sample box of the movie, creating that box if
	 * needed.
	 */
	public void addHintSample(short sampleId, byte[] data, int nextOffset) throws Mp4Exception {
		MovieBox movie = tree.movieBox;
		SampleBox sampleTable = null;
		if (movie.sampleCount() < 1) {
			sampleTable = new SampleBox();
			movie.addSample(sampleTable);
		} else {
			sampleTable = movie.getSample(0);
		}
		SampleEntry sampleEntry = new SampleEntry();
		sampleEntry.init(sampleId, data, nextOffset);
		sampleTable.addEntry(sampleEntry);
	}

	public void addChunkEntry(int trackId, int descriptionId, int sampleCount) throws Mp4Exception {
		SampleToChunkBox chunkBox = new SampleToChunkBox();
		chunkBox.setValues(descriptionId, sampleCount);
		TrackBox trackBox = tree.movieBox.getTrack(trackId);
		trackBox.media.info.addChunkEntry(chunkBox);
	}

	/*
	 * Store a block of bytes as the object descriptor of the movie.
	 */
	public void addMediaData(byte[] buffer, int offset, int length, int type) throws Mp4Exception {
		ObjectDescriptor descriptor = new ObjectDescriptor();
		descriptor.setData(java.util.Arrays.copyOfRange(buffer, offset, offset + length), length);
		tree.movieBox.addDataInfo(descriptor);
	}

	/*
	 * Add a sample entry to the sample table. The kind of entry follows the
	 * media kind of the track.
	 * 
	 * @param trackId Track Id
	 * 
	 * @param type
	 * 
	 * @param buffer byte buffer
	 * 
	 * @param len number of bytes
	 * 
	 * @param attribute passed to text sample entries
	 * 
	 * @return the index of the new entry
	 */
	public int addSampleEntry(int trackId, short type, byte[] buffer, int len, String attribute) throws Mp4Exception {
		DataReferenceEntry sampleDescBox = null;
		TrackBox trackBox = tree.movieBox.getTrack(trackId);
		MediaInformation mediaInfo = trackBox.media.info;
		if (mediaInfo.isTextMedia()) {
			sampleDescBox = new TextSampleEntry(attribute);
		} else if (mediaInfo.isVideoMedia()) {
			sampleDescBox = new VisualSampleEntry();
		} else if (mediaInfo.isAudioMedia()) {
			sampleDescBox = new AudioSampleEntry();
		} else {
			sampleDescBox = new MpegSampleEntry();
		}
		sampleDescBox.initConfig(type, buffer, len);
		return mediaInfo.sampleTable.descriptions.addEntry(sampleDescBox);
	}

	public void setSampleDependency(int trackId, int dependency) throws Mp4Exception {
		SampleDependencyBox dependencyBox = new SampleDependencyBox();
		dependencyBox.setValue(dependency, 0);
		TrackBox trackBox = tree.movieBox.getTrack(trackId);
		trackBox.media.info.addSampleDependency(dependencyBox);
	}

	/*
	 * Add a track built from the given properties, with its media, data
	 * information and sample table boxes. The movie's next track ID is raised
	 * past the new track ID if needed.
	 */
	public void addTrack(TrackInfo trackProperties) throws Mp4Exception {
		long now = Mp4File.getMacTimeNow();
		MovieBox movie = tree.movieBox;
		MovieHeader movieHeader = movie.movieHeader;
		if (movieHeader.nextTrackId <= trackProperties.trackId) {
			movieHeader.nextTrackId = trackProperties.trackId + 1;
		}
		TrackBox track = new TrackBox();
		TrackHeader trackHeader = new TrackHeader(now, trackProperties.trackId, trackProperties.duration);
		track.setHeader(trackHeader);
		movie.addTrack(track);
		MediaBox media = new MediaBox();
		track.setMedia(media);
		MediaHeaderBox mediaHeader = new MediaHeaderBox();
		mediaHeader.setValues(trackProperties.timeScale, TimeConverter.toMacTime(trackProperties.createdTime),
				TimeConverter.toMacTime(trackProperties.modifiedTime), trackProperties.language, trackProperties.quality, trackProperties.flags);
		media.setMediaHeader(mediaHeader);
		MediaInfoHeader infoHeader = new MediaInfoHeader();
		infoHeader.setValues(trackProperties.type, trackProperties.duration, trackProperties.handlerName, trackProperties.handlerFlags);
		media.setMediaInfoHeader(infoHeader);
		MediaInformation mediaInfo = new MediaInformation();
		media.setInfo(mediaInfo);
		DataInformationBox dataInfo = new DataInformationBox();
		mediaInfo.setDataInfo(dataInfo);
		DataReferenceBox dataRef = new DataReferenceBox();
		dataRef.references = trackProperties.dataReferences;
		dataInfo.setDataRef(dataRef);
		SampleTable sampleTable = new SampleTable();
		mediaInfo.setSampleTable(sampleTable);
		ChunkOffsetBox chunkOffset = new ChunkOffsetBox();
		chunkOffset.entries = trackProperties.chunkOffsets;
		sampleTable.setChunkOffsets(chunkOffset);
		SampleToChunkBox sampleToChunk = new SampleToChunkBox();
		sampleToChunk.setValues(trackProperties.sampleToChunk, 0);
		sampleTable.setSampleToChunk(sampleToChunk);
		SampleDeltaBox timeToSample = new SampleDeltaBox();
		timeToSample.setValues(trackProperties.sampleDeltas, 0);
		sampleTable.setDeltas(timeToSample);
		if (trackProperties.hasCompositionOffsets) {
			CompositionOffsetBox compositionOffsets = new CompositionOffsetBox();
			compositionOffsets.setValues(trackProperties.compositionOffsets, 0);
			sampleTable.setComposition(compositionOffsets);
		}
		SampleSizeBox sampleSize = new SampleSizeBox();
		sampleSize.setValues(trackProperties.sampleSizes, 0);
		sampleTable.setSizes(sampleSize);
		SyncSampleBox syncTable = new SyncSampleBox();
		syncTable.setValues(trackProperties.syncSamples, 0);
		sampleTable.setSync(syncTable);
		SampleFlagsBox sampleFlags = new SampleFlagsBox();
		sampleFlags.setValues(trackProperties.sampleFlags, 0);
		sampleTable.setFlags(sampleFlags);
		if (trackProperties.hasDegradationPriority) {
			SampleFlagsBox priority = new SampleFlagsBox();
			priority.setValues(trackProperties.degradationPriority, 0);
			sampleTable.setFlags(priority);
		}
		if (trackProperties.hasPaddingBits) {
			PaddingBitsBox paddingBits = new PaddingBitsBox();
			paddingBits.setValues(trackProperties.paddingBits, 0);
			sampleTable.setPadding(paddingBits);
		}
	}

	public int addTrackReferenceTrack(int track, int typeIndex, int trackIndex) throws Mp4Exception {
		TrackReferenceBox trefBox = tree.movieBox.getTrack(track).trackReferences;
		if (trefBox == null) {
			throw new Mp4Exception("Track Reference does not exist");
		}
		if (trefBox.getCount() <= typeIndex) {
			throw new Mp4Exception("Track Reference Type does not exist");
		}
		return trefBox.getReference(typeIndex).addTrackId(trackIndex);
	}

	/*
	 * Add a new reference type to the track, creating the track reference box
	 * if needed.
	 * 
	 * @param type a four letters string naming the type
	 * 
	 * @return the index assigned to the new type
	 */
	public int addTrackReference(int trackId, String type) throws Mp4Exception {
		TrackBox trackBox = tree.movieBox.getTrack(trackId);
		TrackReferenceBox trefBox = trackBox.trackReferences;
		if (trefBox == null) {
			trefBox = new TrackReferenceBox();
			trackBox.setTrackReferences(trefBox);
		}
		TrackIdListBox trefIds = new TrackIdListBox(type);
		trefBox.addReference(trefIds);
		int index = trefBox.getCount() - 1;
		return index;
	}

	public void setAlternateGroup(int track, int entry) throws Mp4Exception {
		AlternateGroupBox alternateGroupBox = new AlternateGroupBox();
		alternateGroupBox.setValue(entry, 1);
		TrackBox trackBox = tree.movieBox.getTrack(track);
		trackBox.media.info.addAlternateGroup(alternateGroupBox);
	}

	/*
	 * Return a track reader for a track. Tracks with the handler type "odsm"
	 * (1868854125) get a RelinkDecoder.
	 */
	public BaseDecoder openTrack(int trackId) throws IOException {
		getTrackHeaderFlags(trackId);
		BaseDecoder trackReader;
		if (getHandlerType(trackId) == 1868854125) {
			trackReader = new RelinkDecoder(this, trackId);
		} else {
			trackReader = new BaseDecoder(this, trackId);
		}
		return trackReader;
	}

	/*
	 * Return a decoder for a track. Tracks with the handler type "odsm"
	 * (1868854125) get a RelinkDecoder.
	 */
	public BaseDecoder openTrackEntry(int trackId) throws IOException {
		if (getHandlerType(trackId) == 1868854125) {
			return new RelinkDecoder(this, trackId);
		}
		return new BaseDecoder(this, trackId);
	}

	/*
	 * Return a decoder for the next track in the movie that is not a hint
	 * track, or null if the search comes to an end.
	 * 
	 * Client code typically issues a loop like this:
	 * 
	 * <pre>
	 * BaseDecoder trackData = null;
	 * while ((trackData = nextTrack()) != null) {
	 * 	...
	 * }
	 * </pre>
	 * 
	 * @return A BaseDecoder or null.
	 * @see Mp4File#reset
	 */
	public BaseDecoder nextTrack() throws IOException {
		while (true) {
			trackCursor = getNextTrack(trackCursor);
			if (trackCursor == 0) {
				return null;
			}
			if (isHandlerBox(trackCursor)) {
				continue; // skip hint tracks
			}
			return openTrackEntry(trackCursor);
		}
	}

	/*
	 * Return a reader for the next hint track in the movie, or null if the
	 * search comes to an end.
	 */
	public HintReader nextHint() throws IOException, Mp4Exception {
		do {
			hintCursor = getNextTrack(hintCursor);
			if (hintCursor == 0) {
				return null;
			}
		} while (!isHandlerBox(hintCursor));
		return openHintTrack(hintCursor);
	}

	public void readFrom(RandomAccessFile file) throws IOException, Mp4Exception {
		tree.readFrom(file);
	}

	/*
	 * Return a HintReader assigned to decode a hint track.
	 */
	public HintReader openHintTrack(int trackId) throws IOException, Mp4Exception {
		return new HintReader(this, trackId);
	}

	/*
	 * Return the serialized user data, building it first if it has not been
	 * built yet. Errors while building are ignored.
	 * 
	 * @see Mp4File#parseUserData
	 */
	public byte[] getCachedBytes() {
		try {
			if (cachedBytes == null) {
				cachedBytes = buildBytes();
			}
		} catch (Exception error) {
		}
		return cachedBytes;
	}

	/*
	 * Return the user data as a structured record. Children that are
	 * ArrayElement references are replaced by the attributes of the
	 * referenced track.
	 * 
	 * @return the record, or null if there is no user data or a child is not
	 * a reference.
	 * @throws Mp4Exception if a child is missing or the data cannot be
	 * decoded.
	 * @see Mp4File#getUserDataBytes
	 */
	public ExtendedRecord parseUserData() throws Mp4Exception, IOException {
		byte[] data = getUserDataBytes();
		if (data == null) {
			return null;
		}
		try {
			ExtendedRecord userData = new ExtendedRecord(data);
			int len = userData.attributeCount();
			for (int i = 0; i < len; i++) {
				Attribute box = userData.getAttribute(i);
				if (box instanceof ArrayElement) {
					// A track has to be attached to it.
					int trackId = ((ArrayElement) box).index;
					userData.setAttribute(i, readSampleInfo(trackId));
				} else if (box instanceof Attribute) {
					return null;
				} else {
					throw new Mp4Exception();
				}
			}
			return userData;
		} catch (BoxParseException error) {
			throw new Mp4Exception(error.toString());
		}
	}

	private byte[] buildBytes() throws Mp4Exception, IOException {
		ExtendedRecord record = parseUserData();
		hasIod = false;
		if (record == null) {
			return null;
		}
		if (hasIodBox(record)) {
			hasIod = true;
		}
		return record.toBytes();
	}

	public void reset() throws IOException {
		readCounts.clear();
		trackBoxes.clear();
		trackCursor = 0;
		hintCursor = 0;
	}

	/*
	 * Reset the tree and start a new movie with the given header.
	 */
	public void addMovieHeader(int timeScale, Date createdTime, Date modifiedTime, int nextTrackId) throws Mp4Exception {
		if (strict) {
			tree.reset();
		} else {
			tree.reset();
		}
		MovieBox movie = new MovieBox();
		MovieHeader movieHeader = new MovieHeader();
		movieHeader.setValues(timeScale, TimeConverter.toMacTime(createdTime), TimeConverter.toMacTime(modifiedTime), nextTrackId, 0L);
		movie.addMovieHeader(movieHeader);
		tree.setMovie(movie);
	}

	public void writeTo(RandomAccessFile file) throws IOException, Mp4Exception {
		tree.writeTo(file);
	}

	/*
	 * Change the duration of an edit entry and adjust the track duration by
	 * the difference.
	 */
	public void adjustSampleDuration(int track, int index, long duration) throws Mp4Exception {
		TrackBox trackBox = null;
		MovieBox movieBox = tree.movieBox;
		EditListBox sampleSizeBox = null;
		trackBox = movieBox.getTrack(track);
		sampleSizeBox = trackBox.sampleSizes;
		SampleTimeTable table = sampleSizeBox.table;
		adjustTrackDuration(track, duration - table.getDuration(index));
		table.setDuration(index, duration);
	}

	/*
	 * Change the duration of a sample and, when the chunk offsets are present,
	 * its offset. The media duration follows; the track duration is updated
	 * from it when the track has no edit list.
	 */
	public void setSampleDuration(int track, int index, int duration, int offset) throws Mp4Exception {
		TrackBox trackBox = null;
		MovieBox movieBox = null;
		MediaBox mediaBox = null;
		MediaHeaderBox mediaHead = null;
		movieBox = tree.movieBox;
		trackBox = movieBox.getTrack(track);
		mediaBox = trackBox.media;
		mediaHead = mediaBox.mediaHeader;
		SampleTable info = null;
		info = mediaBox.info.sampleTable;
		SampleDeltaBox table = info.deltas;
		long deltaDuration = duration - table.getDelta(index);
		if (deltaDuration != 0) {
			mediaHead.duration += deltaDuration;
			if (!hasMediaInfo(track)) {
				updateTrackDuration(track);
			}
		}
		table.setDelta(index, duration);
		if (info.hasChunkOffsets()) {
			info.chunkOffsets.setOffset(index, offset);
		}
	}

	/*
	 * Set the track duration from the media duration, converted to the movie
	 * time scale, and update the movie duration.
	 */
	public void updateTrackDuration(int trackId) throws Mp4Exception {
		MovieBox movieBox = tree.movieBox;
		MovieHeader movieHeader = movieBox.movieHeader;
		TrackBox trackBox = movieBox.getTrack(trackId);
		TrackHeader trackHeader = trackBox.trackHeader;
		MediaBox mediaBox = trackBox.media;
		MediaHeaderBox mediaHeader = mediaBox.mediaHeader;
		long mediaDuration = mediaHeader.duration;
		int mediaTimeScale = mediaHeader.timeScale;
		if (mediaTimeScale <= 0) {
			return;
		}
		double movieFactor = ((double) movieHeader.timeScale) / mediaTimeScale;
		long newDuration = (long) Math.ceil(mediaDuration * movieFactor);
		long oldMovieDuration = movieHeader.duration;
		long oldTrackDuration = trackHeader.duration;
		trackHeader.duration = newDuration;
		if (newDuration > oldMovieDuration) {
			movieHeader.duration = newDuration;
		} else if (newDuration < oldMovieDuration && oldTrackDuration == oldMovieDuration) {
			int track = movieBox.nextTrackId(0);
			long trackDuration;
			long newMovieDuration = 0L;
			while (track != 0) {
				trackDuration = movieBox.getTrack(track).trackHeader.duration;
				if (newMovieDuration < trackDuration) {
					newMovieDuration = trackDuration;
				}
				track = movieBox.nextTrackId(track);
			}
			movieHeader.duration = newMovieDuration;
		}
	}

	public static int fourCCToInt(String fourCC) {
		byte[] bytes = fourCC.getBytes();
		int result = (bytes[0] << 24) + (bytes[1] << 16) + (bytes[2] << 8) + bytes[3];
		return result;
	}

}
