package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The media tracks of an MP4 file as a MediaSource: each track is read by a PacedPump over its
 * own opening of the file, so the tracks' pumps never share a file position.
 */
public class Mp4FileSource implements MediaSource {
	private final String path;
	private TrackDescriptor[] tracks;

	public Mp4FileSource(String path) {
		this.path = path;
	}

	public TrackDescriptor[] getTracks() throws IOException {
		if (tracks != null)
			return tracks;
		Mp4File file = new Mp4File(path);
		try {
			Vector found = new Vector();
			for (int id = file.getNextTrack(0); id > 0; id = file.getNextTrack(id)) {
				// A hint track (-mode hint) carries RTP packets, not a stream to play.
				if (file.isHandlerBox(id))
					continue;
				Attribute esd = file.readSampleInfo(id);
				if (esd == null || esd.description == null)
					continue;
				TrackDescriptor track = new TrackDescriptor();
				track.id = id;
				track.codec = esd.description.objectType;
				track.kind = esd.description.streamType;
				track.bufferSize = esd.description.bufferSize;
				if (esd.description.decoderConfig != null)
					track.extraData = esd.description.decoderConfig.getData();
				found.addElement(track);
			}
			tracks = new TrackDescriptor[found.size()];
			found.copyInto(tracks);
			return tracks;
		} finally {
			file.close2();
		}
	}

	/** Several tracks play to the clock of one of them. */
	public boolean isFragmented() {
		return tracks != null && tracks.length > 1;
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
		return new PacedPump(new Mp4File(path).openTrackEntry(id), isClockRef);
	}
}
