package unnamed;

import java.io.IOException;

/**
 * Reads the samples of one track of an Mp4File in decoding order. Each sample comes with its size
 * (width), its number in the track from 1 (height), decoding and composition times in seconds
 * (horizontalDpi, verticalDpi) and decoding time in media time-scale units (timestamp).
 */
public class BaseDecoder implements TrackProperties {
	private final Mp4File file;

	private final int trackId;

	/** The ES descriptor of the track (null for a hint track). */
	public Attribute track;

	public boolean encrypted;

	public int bitrate;

	private final int timeScale;

	private int sampleIndex;

	private long decodeTime;

	public BaseDecoder(Mp4File file, int trackId) throws IOException {
		this(file, trackId, null);
		file.addTrackRecord(this, trackId);
		track = file.readSampleInfo(trackId);
	}

	protected BaseDecoder(Mp4File file, int trackId, Attribute track) throws IOException {
		this.file = file;
		this.trackId = trackId;
		this.track = track;
		timeScale = file.getMediaTimeScale(trackId);
	}

	public Mp4File getFile() {
		return file;
	}

	public int getTrackIndex() {
		return trackId;
	}

	public HandlerInfo getHandler() {
		return null;
	}

	public long getDuration() {
		try {
			return file.getMediaDuration(trackId);
		} catch (Mp4Exception e) {
			return 0;
		}
	}

	public int getFlags() {
		return 0;
	}

	public int getSampleCount() throws Mp4Exception {
		return file.getTrackBox(trackId).media.info.sampleTable.sampleSizes.count;
	}

	public int getSampleSize(int n) throws Mp4Exception {
		return file.getTrackBox(trackId).media.info.sampleTable.sampleSizes.get(n, 0);
	}

	/**
	 * The next sample, or null after the last one.
	 */
	public FileSampleData nextSample() throws IOException {
		if (sampleIndex >= getSampleCount()) {
			return null;
		}
		byte[] data = file.readSampleData(trackId, sampleIndex);
		int offset = file.hasCompositionOffsets(trackId) ? file.getTrackBox(trackId).media.info.sampleTable.composition.getDelta(sampleIndex) : 0;
		DataChunk sample = new DataChunk(data, data.length, sampleIndex + 1, (double) decodeTime / timeScale, (double) (decodeTime + offset) / timeScale,
				file.isSyncSample(trackId, sampleIndex));
		sample.timestamp = decodeTime;
		decodeTime += file.getSampleDuration(trackId, sampleIndex);
		sampleIndex++;
		return sample;
	}

	/**
	 * Decoding time, in seconds, of the next sample.
	 */
	public double currentTime() {
		return (double) decodeTime / timeScale;
	}

	public void rewind() {
		sampleIndex = 0;
		decodeTime = 0;
	}

	public void close() {
		file.removeTrack(trackId);
	}

	public int getClockRate() {
		return timeScale;
	}

	/**
	 * Duration of the first sample, in media time-scale units.
	 */
	public int getFrameDuration() throws Mp4Exception {
		return getSampleCount() > 0 ? file.getSampleDuration(trackId, 0) : 0;
	}

	/**
	 * Start of the track in the movie, in seconds: its leading empty edits.
	 */
	public double getTimeOffset() throws IOException {
		return file.getAverageSampleRate(trackId);
	}

	/**
	 * Media rate of the first edit, 1 without edits.
	 */
	public double getPlaybackRate() throws Mp4Exception {
		return file.getEditCount(trackId) > 0 ? file.getEditSampleCount(trackId, 0) : 1.0;
	}

	public void prepareDecryption() throws Mp4Exception {
		throw new Mp4Exception("encrypted tracks are not supported");
	}
}
