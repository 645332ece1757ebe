package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A media file of one stream (MP3, AAC, MPEG-4 video, JPEG or PNG, as MediaFile reads it) as a
 * MediaSource: its stream has ES id 1 and is read by a SourcePump over a new opening of the file.
 */
public class MediaFileSource implements MediaSource {
	private final String path;

	public MediaFileSource(String path) {
		this.path = path;
	}

	public TrackDescriptor[] getTracks() throws IOException {
		MediaFile file = MediaFile.open(path);
		try {
			SampleDescription description = file.getAttribute().description;
			TrackDescriptor track = new TrackDescriptor();
			track.id = 1;
			track.codec = description.objectType;
			track.kind = description.streamType;
			track.bufferSize = description.bufferSize;
			if (description.decoderConfig != null)
				track.extraData = description.decoderConfig.getData();
			return new TrackDescriptor[] { track };
		} finally {
			file.close();
		}
	}

	public boolean isFragmented() {
		return false;
	}

	public boolean acceptsHeader(PacketData header) {
		return true;
	}

	public boolean acceptsIndex(PacketData index) {
		return true;
	}

	public TreeNode buildExtraNode(StreamContext context, Hashtable registry) {
		return null;
	}

	public PacketSource getPacket(int id, boolean isClockRef) throws IOException {
		return new SourcePump(id, new FrameReader(MediaFile.open(path)), isClockRef);
	}

	/** The access units of a MediaFile, read as an ElementaryStream. */
	private static class FrameReader extends ElementaryStream {
		private final MediaFile file;

		FrameReader(MediaFile file) {
			this.file = file;
		}

		public CacheFrame readFrame() throws IOException {
			return file.nextFrame();
		}

		public void close() throws IOException {
			file.close();
		}

		public int getBufferSize() {
			return file.getAttribute().description.bufferSize;
		}

		public RawBox getDecoder() {
			return file.getAttribute().description.decoderConfig;
		}

		public int getPacketSize() {
			return file.getCodecType();
		}

		public int getTimeScale() {
			return file.getSampleRate();
		}

		public int getStreamType() {
			return file.getMediaType();
		}
	}
}
