package unnamed;

import static unnamed.Pictures.largestDifference;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import player.PlayerControl;
import player.PlayerFactory;

import vallenor.ToolTest;
import vallenor.ValleNor;

/**
 * Network playback against the stand-in RTSP server (stubs/rtspstub) on 127.0.0.1: the RTSP
 * exchange, RTP depacketization into the streams' channels, RTCP both ways.
 */
public class RtspTest extends ToolTest {

	private static final String MEDIA = "src/test/resources/media/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Object server;
	private RtspSession session;

	/** Hints tiny.mp3 and tiny.m4v into clip.mp4 (packets of at most 500 bytes) and serves it. */
	private String serve(int drop) throws Exception {
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.mp3", MEDIA + "tiny.m4v", "-o", folder.getRoot() + "/clip.mp4", "-mode", "hint",
				"-packet", "500"));
		server = Class.forName("rtspstub.RtspServer").getConstructor(int.class, File.class, int.class, int.class, int.class)
				.newInstance(0, folder.getRoot(), 1, 20, drop);
		new Thread((Runnable) server).start();
		return "rtsp://127.0.0.1:" + server.getClass().getMethod("getPort").invoke(server) + "/";
	}

	private Vector receiverReports() throws Exception {
		return (Vector) server.getClass().getField("receiverReports").get(server);
	}

	@After
	public void closeSession() {
		if (session != null)
			session.close();
	}

	/** Takes access units from the channel until count are in or 5 s have passed. */
	private static Vector take(Context2 channel, int count) throws IOException {
		Vector units = new Vector();
		for (long end = System.currentTimeMillis() + 5000; units.size() < count && System.currentTimeMillis() < end;) {
			if (channel.poll() > 0)
				units.addElement(channel.take());
			else
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
		}
		return units;
	}

	private static int esId(Mp4File mp4, int streamType) throws Exception {
		for (int id = 1; id < 10; id++)
			try {
				if (mp4.readSampleInfo(id).getStreamType() == streamType)
					return id;
			} catch (Exception e) {
			}
		throw new AssertionError("no stream of type " + streamType);
	}

	/**
	 * DESCRIBE gives the IOD (object descriptors and scene as data URLs) and both streams; after
	 * SETUP and PLAY each channel gets the media samples whole, at their times (the video's config
	 * before its first frame, frames cut into 500-byte packets joined again, MP3 frames taken apart
	 * from shared packets); the receiver's reports reach the server.
	 */
	@Test
	public void streamsArriveWholeAtTheirTimes() throws Exception {
		String location = serve(0) + "clip.mp4";
		Mp4File mp4 = new Mp4File(folder.getRoot() + "/clip.mp4");
		int video = esId(mp4, 4);
		int audio = esId(mp4, 5);
		session = new RtspSession(location);
		assertEquals(1000, session.getDuration());
		Record iod = session.getIod();
		assertEquals(2, iod.attributeCount());
		Context2 od = new Context2(1, 4);
		session.getPage(iod.getAttribute(1).trackId).attachSink(od);
		assertEquals(1, od.poll());

		Context2 videoChannel = new Context2(video, 32);
		Context2 audioChannel = new Context2(audio, 64);
		session.getPage(video).attachSink(videoChannel);
		session.getPage(audio).attachSink(audioChannel);
		int frames = mp4.openTrackEntry(video).getSampleCount();
		Vector units = take(videoChannel, frames);
		assertEquals(frames, units.size());
		for (int n = 0; n < frames; n++) {
			ByteArrayOutputStream expected = new ByteArrayOutputStream();
			if (n == 0)
				expected.write(mp4.readSampleInfo(video).description.decoderConfig.getData());
			expected.write(mp4.readSampleData(video, n));
			CacheFrame unit = (CacheFrame) units.elementAt(n);
			assertArrayEquals("frame " + n, expected.toByteArray(), java.util.Arrays.copyOf(unit.data, unit.size));
			assertEquals(100 * n, unit.end);
		}
		int samples = mp4.openTrackEntry(audio).getSampleCount();
		units = take(audioChannel, samples);
		assertEquals(samples, units.size());
		for (int n = 0; n < samples; n++) {
			CacheFrame unit = (CacheFrame) units.elementAt(n);
			assertArrayEquals("MP3 frame " + n, mp4.readSampleData(audio, n), java.util.Arrays.copyOf(unit.data, unit.size));
			assertEquals(n * 576 * 1000 / 22050, unit.end);
		}
		mp4.close2();
		for (long end = System.currentTimeMillis() + 3000; receiverReports().isEmpty() && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		assertTrue("a receiver report reached the server", receiverReports().size() > 0);
		assertTrue(receiverReports().toString(), receiverReports().elementAt(0).toString().contains(" lost 0 "));
	}

	/**
	 * The player opens rtsp://127.0.0.1:PORT/clip.mp4 from the stand-in: the duration and picture
	 * size come from the SDP, it cannot seek; played, its picture ends on the video's last frame
	 * and the tone reaches the WAV line.
	 */
	@Test
	public void playerPlaysTheStandInsClip() throws Exception {
		File wav = folder.newFile("out.wav");
		System.setProperty("wavline.file", wav.getPath());
		try {
			PlayerControl player = PlayerFactory.createMPEG4Player();
			player.open(serve(0) + "clip.mp4");
			assertEquals(1000, player.getDuration());
			assertEquals(64, player.getVisualComponent().getPreferredSize().width);
			assertFalse(player.isSeekable());
			player.play();
			for (long end = System.currentTimeMillis() + 5000; player.getMediaTime() < 950 && System.currentTimeMillis() < end;)
				Thread.sleep(5);
			player.pause();
			Thread.sleep(100);
			assertTrue(largestDifference(Pictures.picture(player.getVisualComponent()), ImageIO.read(new File(MEDIA + "tiny-m4v-frame10.png"))) <= 8);
			player.close();
			int loudest = Pictures.loudestSample(wav);
			assertTrue("the MP3 reached the WAV line: " + loudest, loudest > 1000);
		} finally {
			System.clearProperty("wavline.file");
		}
	}


	/** The server leaves out the 3rd packet of each stream: the loss is reported, later units still come. */
	@Test
	public void aLostPacketIsCountedAndTheStreamGoesOn() throws Exception {
		String location = serve(3) + "clip.mp4";
		Mp4File mp4 = new Mp4File(folder.getRoot() + "/clip.mp4");
		int video = esId(mp4, 4);
		byte[] last = mp4.readSampleData(video, mp4.openTrackEntry(video).getSampleCount() - 1);
		mp4.close2();
		session = new RtspSession(location);
		Context2 channel = new Context2(video, 32);
		session.getPage(video).attachSink(channel);
		CacheFrame unit = null;
		for (long end = System.currentTimeMillis() + 5000; (unit == null || unit.end < 900) && System.currentTimeMillis() < end;) {
			Vector units = take(channel, 1);
			unit = units.isEmpty() ? unit : (CacheFrame) units.elementAt(0);
		}
		assertNotNull(unit);
		assertArrayEquals(last, java.util.Arrays.copyOf(unit.data, unit.size));
		boolean counted = false;
		for (long end = System.currentTimeMillis() + 3000; !counted && System.currentTimeMillis() < end; Thread.sleep(50))
			counted = receiverReports().toString().contains(" lost 1 ");
		assertTrue(receiverReports().toString(), counted);
	}

	/** A header extension of one 32-bit word is skipped whole: the MP3 payload after it comes out as sent. */
	@Test
	public void aHeaderExtensionIsSkippedByItsLengthInWords() throws Exception {
		byte[] packet = { (byte) 0x90, 14, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, (byte) 0xbe, (byte) 0xde, 0, 1, 9, 9, 9, 9, 0, 0, 0, 0, 1, 2, 3 };
		PacketHeader2 header = new PacketHeader2(packet, packet.length, PayloadFormat.create(1, null));
		assertArrayEquals(new byte[] { 1, 2, 3 }, header.payload.getFragment(0).data);
	}

	/** A receive error ends the worker's reception with a report of its cause. */
	@Test
	public void aReceiveErrorIsReported() throws Exception {
		DatagramWorker worker = new DatagramWorker(1024, "RTP") {
			public void onPacket(byte[] data, int length) {
			}
		};
		worker.open(new QueueTransport(0, 1024) {
			public byte[] receive() throws IOException {
				throw new IOException("network is unreachable");
			}
		}, null, 0);
		PrintStream old = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			worker.startThread();
			for (long end = System.currentTimeMillis() + 2000; err.size() == 0 && System.currentTimeMillis() < end;)
				Thread.sleep(10);
		} finally {
			System.setErr(old);
		}
		assertEquals("Reception stopped: java.io.IOException: network is unreachable", err.toString().trim());
	}

	/** Opening a stream that is already playing fails alone: closing the session still ends the first. */
	@Test
	public void aSecondOpenOfAPlayingStreamLeavesItToClose() throws Exception {
		String location = serve(0) + "clip.mp4";
		Mp4File mp4 = new Mp4File(folder.getRoot() + "/clip.mp4");
		int video = esId(mp4, 4);
		mp4.close2();
		session = new RtspSession(location);
		Context2 first = new Context2(video, 32);
		Context2 second = new Context2(video, 32);
		session.getPage(video).attachSink(first);
		session.getPage(video).attachSink(second);
		assertEquals(-1, second.poll());
		session.close();
		session = null;
		for (long end = System.currentTimeMillis() + 3000; first.poll() != -1 && System.currentTimeMillis() < end;)
			if (first.poll() > 0)
				first.take();
			else
				Thread.sleep(10);
		assertEquals(-1, first.poll());
	}

	@Test
	public void openFailsOnAFileTheServerDoesNotHave() throws Exception {
		String location = serve(0) + "none.mp4";
		PlayerControl player = PlayerFactory.createMPEG4Player();
		try {
			player.open(location);
			fail("opened " + location);
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("404"));
			assertEquals(PlayerControl.CLOSED, player.getState());
		}
	}
}
