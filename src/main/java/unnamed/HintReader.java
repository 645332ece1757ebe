package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads the samples (RTP packet instructions) of a hint track, registered as its track's reader,
 * and builds the packets they describe from the media track the track's 'hint' reference names.
 */
public class HintReader extends BaseDecoder {
	private final int mediaTrack;

	public HintReader(Mp4File file, int trackId) throws IOException {
		super(file, trackId, null);
		file.addHintTrack(this, trackId);
		int reference = -1;
		for (int k = 0; file.hasTrackReferences(trackId) && k < file.getTrackReferenceTypeCount(trackId); k++) {
			if (file.getTrackReferenceType(trackId, k).equals("hint")) {
				reference = k;
			}
		}
		mediaTrack = reference < 0 ? 0 : file.getReferenceTrackId(trackId, reference, 0);
	}

	/**
	 * The next hint sample with its packets, or null after the last.
	 */
	public Sample readSample() throws IOException {
		FileSampleData data = nextSample();
		return data == null ? null : Sample.read(data.getData(), (int) data.timestamp, data.height);
	}

	/**
	 * The RTP packet (12-byte header with SSRC 0, then the payload) a packet of a hint sample
	 * describes.
	 */
	public byte[] getPacketBytes(Sample sample, HintPacket packet) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int time = sample.time + packet.relativeTime;
		out.write(new byte[] { (byte) 0x80, (byte) (packet.marker << 7 | packet.payloadType), (byte) (packet.sequenceNumber >> 8),
				(byte) packet.sequenceNumber, (byte) (time >> 24), (byte) (time >> 16), (byte) (time >> 8), (byte) time, 0, 0, 0, 0 });
		for (int i = 0; i < packet.chunks.size(); i++) {
			SampleChunk chunk = (SampleChunk) packet.chunks.elementAt(i);
			byte[] data = chunk.data != null ? chunk.data : getFile().readSampleData(mediaTrack, chunk.sampleNumber - 1);
			out.write(data, chunk.start, chunk.length);
		}
		return out.toByteArray();
	}

	/**
	 * The media description in the track's user data, or null.
	 */
	public String getSdpText() throws Mp4Exception {
		SampleBox userData = getFile().getTrackBox(getTrackIndex()).userData;
		return userData == null ? null : SdpGenerator.find(userData);
	}
}
