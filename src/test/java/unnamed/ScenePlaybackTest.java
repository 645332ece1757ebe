/*
 * Builds an MP4 from the test media with the tool, wraps it in a StreamMuxer, and drives playback
 * with the test calling the processors directly. An Options clock and a PendingEntry are shared by
 * the processors and the Compositor. The processors are built before clock.play(), and the tests
 * then poll the Compositor, or the PendingEntry's tracks table, until a clock time or a wall-clock
 * deadline. Both tests close their processors before the clock. The first test also reads the WAV
 * file that the wavline.file property names, and clears the property in a finally block.
 */
package unnamed;

import static unnamed.Pictures.largestDifference;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vallenor.ToolTest;
import vallenor.ValleNor;

/**
 * The tool's MP4 of tiny.mp3 and tiny.m4v played as a scene, with the test in the host's place:
 * StreamMuxer's initial object descriptor opens its scene and object descriptor streams, which
 * build the node graph and start the media pipelines.
 */
public class ScenePlaybackTest extends ToolTest {

	private static final String MEDIA = "src/test/resources/media/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();


	/**
	 * Runs the tool on both media files into av.mp4 in the temporary folder, and fails with the
	 * tool's output as message unless it returns OK.
	 */
	private StreamMuxer muxer() throws Exception {
		String mp4 = folder.getRoot() + "/av.mp4";
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.mp3", MEDIA + "tiny.m4v", "-o", mp4));
		return new StreamMuxer(new Mp4FileSource(mp4));
	}

	@Test
	public void composedSceneShowsTheVideoAndPlaysTheAudio() throws Exception {
		File wav = folder.newFile("out.wav");
		System.setProperty("wavline.file", wav.getPath());
		try {
			StreamMuxer muxer = muxer();
			Options clock = new Options(true);
			PendingEntry scene = new PendingEntry();
			EntryStreamProcessor streams = new EntryStreamProcessor(new ExtendedRecord(muxer.data), muxer, clock, scene);
			Compositor compositor = new Compositor(scene, 64, 48);
			clock.play();
			BufferedImage first = ImageIO.read(new File(MEDIA + "tiny-m4v-frame1.png"));
			BufferedImage last = ImageIO.read(new File(MEDIA + "tiny-m4v-frame10.png"));
			// Guards the loop below: if the first reference frame were close to black, an empty
			// scene alone could set sawFirst.
			assertTrue("the first frame is not the empty scene's black", largestDifference(first, new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)) > 8);
			boolean sawFirst = false;
			long deadline = System.currentTimeMillis() + 5000;
			// Composes every 5 ms until the clock passes 1500 ms or 5 s of wall time have gone.
			// The first frame only has to match once, while the compose after the loop must match
			// the last frame.
			while (System.currentTimeMillis() < deadline && clock.getTime() < 1500) {
				BufferedImage frame = compositor.compose();
				if (largestDifference(frame, first) <= 8)
					sawFirst = true;
				Thread.sleep(5);
			}
			assertTrue("the first frame is shown", sawFirst);
			assertTrue(largestDifference(compositor.compose(), last) <= 8);
			streams.close();
			clock.close();
			// the 440 Hz tone of tiny.mp3 reached the mixer's line
			int loudest = Pictures.loudestSample(wav);
			assertTrue("the MP3 reached the mixer: " + loudest, loudest > 1000);
		} finally {
			System.clearProperty("wavline.file");
		}
	}

	@Test
	public void objectDescriptorRemovalStopsItsStream() throws Exception {
		StreamMuxer muxer = muxer();
		Options clock = new Options(true);
		PendingEntry scene = new PendingEntry();
		// the muxer's OD access unit at 0, then an ObjectDescriptorRemove of OD 1 (the video) at 300
		Context2 odStream = new Context2(99, 4);
		muxer.getPage(new ExtendedRecord(muxer.data).getAttribute(1).trackId).attachSink(odStream);
		// The four bytes go after the muxer's own access unit, stamped 300 with the marker set,
		// and finish ends the stream after them.
		odStream.write(new byte[] { 2, 2, 0, 0x40 }, 0, 4, 300, true);
		odStream.finish();
		PacketProcessor ods = new PacketProcessor(odStream, clock, clock, scene.tracks, muxer);
		clock.play();
		long deadline = System.currentTimeMillis() + 3000;
		// Waits for OD 1 to appear in tracks and then for its refCount to rise; both waits share
		// one 3 s deadline.
		while (scene.tracks.get(1) == null && System.currentTimeMillis() < deadline)
			Thread.sleep(5);
		VideoSurface video = (VideoSurface) scene.tracks.get(1);
		while (video.refCount == 0 && System.currentTimeMillis() < deadline)
			Thread.sleep(5);
		assertTrue("frames flow before the removal", video.refCount > 0);
		// Once the clock passes 450 ms, the removal stamped 300 must already have emptied slot 1.
		// getImage is then called and 300 ms pass before refCount has to read 0.
		while (clock.getTime() < 450 && System.currentTimeMillis() < deadline)
			Thread.sleep(5);
		assertNull(scene.tracks.get(1));
		video.getImage();
		Thread.sleep(300);
		assertEquals("no frame after the removal", 0, video.refCount);
		ods.close();
		clock.close();
	}
}
