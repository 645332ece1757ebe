package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vallenor.ToolTest;
import vallenor.ValleNor;

/**
 * RTP hint tracks and SDP from the command line (-mode hint, hint2), read back through HintReader.
 */
public class HintTest extends ToolTest {

	private static final String MEDIA = "src/test/resources/media/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Checks each hint track of the file: its SDP names the payload type, encoding and clock rate
	 * (returned, one per track, in track order), each packet is at most maxPacket bytes (the
	 * largest more than half of it) with that payload type, and the payloads, taken apart by the payload format, give back every byte of
	 * the media samples in order (MPEG-4 video after its config, one marker per frame).
	 */
	private static String checkHintTracks(Mp4File mp4, int maxPacket) throws Exception {
		StringBuffer sdps = new StringBuffer();
		assertEquals(mp4.getMediaTrackCount(), mp4.getHintTrackCount());
		for (HintReader hint = mp4.nextHint(); hint != null; hint = mp4.nextHint()) {
			String sdp = hint.getSdpText();
			sdps.append(sdp);
			Matcher rtpmap = Pattern.compile("a=rtpmap:(\\d+) ([^/]+)/(\\d+)").matcher(sdp);
			assertTrue(sdp, rtpmap.find());
			int payloadType = Integer.parseInt(rtpmap.group(1));
			assertEquals(Integer.parseInt(rtpmap.group(3)), mp4.getMediaTimeScale(hint.getTrackIndex()));
			int media = mp4.getReferenceTrackId(hint.getTrackIndex(), 0, 0);
			assertTrue(sdp, sdp.contains("a=mpeg4-esid:" + media + "\r\n"));
			ByteArrayOutputStream expected = new ByteArrayOutputStream();
			boolean video = rtpmap.group(2).equals("MP4V-ES");
			if (video)
				expected.write(mp4.readSampleInfo(media).description.decoderConfig.getData());
			int samples = mp4.openTrackEntry(media).getSampleCount();
			for (int n = 0; n < samples; n++)
				expected.write(mp4.readSampleData(media, n));

			PayloadFormat format = PayloadFormat.create(RtpPayloadTypes.indexOfEncodingName(rtpmap.group(2)), null);
			ByteArrayOutputStream rebuilt = new ByteArrayOutputStream();
			int markers = 0;
			int largest = 0;
			for (Sample sample = hint.readSample(); sample != null; sample = hint.readSample()) {
				for (int i = 0; i < sample.packets.size(); i++) {
					byte[] packet = hint.getPacketBytes(sample, (HintPacket) sample.packets.elementAt(i));
					assertTrue(packet.length + " bytes", packet.length <= maxPacket);
					largest = Math.max(largest, packet.length);
					assertEquals(payloadType, packet[1] & 0x7f);
					markers += (packet[1] >> 7) & 1;
					PayloadFormat payload = format.createEmpty();
					payload.loadSample(packet, 12, packet.length - 12);
					for (int k = 0; k < payload.getEntryCount(); k++)
						rebuilt.write(payload.getFragment(k).data);
				}
			}
			assertArrayEquals(sdp, expected.toByteArray(), rebuilt.toByteArray());
			assertTrue(sdp + largest, largest > maxPacket / 2);
			if (video)
				assertEquals(samples, markers);
		}
		return sdps.toString();
	}

	private static byte[] dataUrl(String text, String type) {
		Matcher url = Pattern.compile("data:application/" + type + ";base64,([A-Za-z0-9+/=]+)").matcher(text);
		assertTrue(text, url.find());
		return java.util.Base64.getDecoder().decode(url.group(1));
	}

	@Test
	public void mp3AndVideoGetHintTracksThatRebuildEverySample() throws Exception {
		String target = folder.getRoot() + "/av.mp4";
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.mp3", MEDIA + "tiny.m4v", "-o", target, "-mode", "hint", "-packet", "500"));
		Mp4File mp4 = new Mp4File(target);
		String sdp = checkHintTracks(mp4, 500);
		assertTrue(sdp, sdp.startsWith("m=audio 0 RTP/AVP 14\r\n"));
		assertTrue(sdp, sdp.contains("a=rtpmap:14 MPA/90000\r\n"));
		assertTrue(sdp, sdp.contains("m=video 0 RTP/AVP 97\r\n"));
		assertTrue(sdp, sdp.contains("a=rtpmap:97 MP4V-ES/90000\r\na=fmtp:97 profile-level-id=1; config=000001B0"));
		String session = SdpGenerator.find(mp4.getMovieBox().getSample(0));
		assertTrue(session, session.startsWith("a=mpeg4-iod: \"data:application/mpeg4-iod;base64,"));
		assertFalse(session, session.contains("isma-compliance"));
		mp4.close2();
	}

	@Test
	public void aacAndVideoInSmallPacketsRebuildAndAreIsma() throws Exception {
		String target = folder.getRoot() + "/aac.mp4";
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.aac", MEDIA + "tiny.m4v", "-o", target, "-mode", "hint", "-packet", "100"));
		Mp4File mp4 = new Mp4File(target);
		String sdp = checkHintTracks(mp4, 100);
		assertTrue(sdp, sdp.contains("a=rtpmap:96 mpeg4-generic/22050/1\r\na=fmtp:96 StreamType=5; Profile-level-id=15; "
				+ "Mode=AAC-hbr; SizeLength=13; IndexLength=3; IndexDeltaLength=3; ObjectType=64; config=1388\r\n"));
		String session = SdpGenerator.find(mp4.getMovieBox().getSample(0));
		assertTrue(session, session.startsWith("a=isma-compliance:0,1.0,1\r\na=mpeg4-iod:"));
		// The object descriptors in the session's IOD carry the audio and video configs whole.
		String iod = new String(dataUrl(session, "mpeg4-iod"), "ISO-8859-1");
		String od = new String(dataUrl(iod, "mpeg4-od-au"), "ISO-8859-1");
		assertTrue(od.contains("\5\2\u0013\u0088"));
		assertTrue(od.contains("\5\36\0\0\1\u00b0"));
		mp4.close2();
	}

	/** Several AAC frames share a packet: one AU header each. */
	@Test
	public void packetSizeBelowTheMinimumBecomes1024() throws Exception {
		String target = folder.getRoot() + "/a.mp4";
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.aac", "-o", target, "-mode", "hint2", "-packet", "50"));
		assertTrue(out, out.contains("Largest RTP packet: 1024"));
		Mp4File mp4 = new Mp4File(target);
		checkHintTracks(mp4, 1024);
		assertFalse(SdpGenerator.find(mp4.getMovieBox().getSample(0)).contains("isma-compliance"));
		mp4.close2();
	}

	/** The JPEG payload (8-byte header, then the data) is read back from its place in the packet. */
	@Test
	public void jpegGetsAHintTrackThatRebuildsTheImage() throws Exception {
		String target = folder.getRoot() + "/j.mp4";
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.jpg", "-o", target, "-mode", "hint", "-packet", "500"));
		Mp4File mp4 = new Mp4File(target);
		assertTrue(checkHintTracks(mp4, 500).startsWith("m=image 0 RTP/AVP 26\r\n"));
		mp4.close2();
	}

	/** An AAC file of one frame still gets its hint track. */
	@Test
	public void oneAacFrameGetsAHintTrack() throws Exception {
		byte[] aac = java.nio.file.Files.readAllBytes(new java.io.File(MEDIA + "tiny.aac").toPath());
		java.io.File one = folder.newFile("one.aac");
		java.nio.file.Files.write(one.toPath(), java.util.Arrays.copyOf(aac, (aac[3] & 3) << 11 | (aac[4] & 0xff) << 3 | (aac[5] & 0xff) >> 5));
		String target = folder.getRoot() + "/one.mp4";
		assertEquals(out, ValleNor.OK, run(one.getPath(), "-o", target, "-mode", "hint", "-packet", "500"));
		Mp4File mp4 = new Mp4File(target);
		assertEquals(1, mp4.getHintTrackCount());
		mp4.close2();
	}
}
