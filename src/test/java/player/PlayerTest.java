package player;

import static unnamed.Pictures.largestDifference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.Pictures;

import vallenor.ToolTest;
import vallenor.ValleNor;

/**
 * The player as a host drives it: created by PlayerFactory, its picture painted offscreen, its
 * audio through the WAV-file sound line of stubs/.
 */
public class PlayerTest extends ToolTest {

	private static final String MEDIA = "src/test/resources/media/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void waitFor(PlayerControl player, long time) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (player.getMediaTime() < time && System.currentTimeMillis() < deadline)
			Thread.sleep(5);
	}


	/**
	 * The tool's MP4 of tiny.mp3 and tiny.m4v (10 frames, 100 ms apart), with the hint tracks that
	 * the player passes over: time stands still while
	 * paused; a seek to 700 ms goes on from there, and the picture is then the last frame
	 * (ffmpeg's, tiny-m4v-frame10.png).
	 */
	@Test
	public void playsPausesAndSeeksTheToolsMp4() throws Exception {
		String mp4 = folder.getRoot() + "/clip.mp4";
		assertEquals(out, ValleNor.OK, run(MEDIA + "tiny.mp3", MEDIA + "tiny.m4v", "-o", mp4, "-mode", "hint"));
		PlayerControl player = PlayerFactory.createMPEG4Player();
		player.open(mp4);
		assertEquals(PlayerControl.STOPPED, player.getState());
		assertEquals(1000, player.getDuration());
		assertEquals(64, player.getVisualComponent().getPreferredSize().width);
		player.play();
		waitFor(player, 300);
		player.pause();
		long paused = player.getMediaTime();
		Thread.sleep(200);
		assertEquals(paused, player.getMediaTime());
		player.setMediaTime(700);
		assertEquals(700, player.getMediaTime());
		player.play();
		waitFor(player, 950);
		player.pause();
		assertTrue(player.getMediaTime() < 1000);
		Thread.sleep(100);
		assertTrue(largestDifference(Pictures.picture(player.getVisualComponent()), ImageIO.read(new File(MEDIA + "tiny-m4v-frame10.png"))) <= 8);
		player.close();
		assertEquals(PlayerControl.CLOSED, player.getState());
	}

	/**
	 * tiny.mp3 played from the Basic panel: its time label moves, its pause button stops the
	 * time, and the sound line gets ffmpeg's 12672 samples; at the end the player stops.
	 */
	@Test
	public void basicPanelPlaysAnMp3() throws Exception {
		File wav = folder.newFile("out.wav");
		System.setProperty("wavline.file", wav.getPath());
		PlayerControl player = PlayerFactory.createMPEG4Player();
		player.open(MEDIA + "tiny.mp3");
		final BasicControlPanel panel = (BasicControlPanel) PlayerControlPanelFactory.createPlayerControlPanel("Basic", player);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				panel.playButton.doClick();
			}
		});
		waitFor(player, 250);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				panel.playButton.doClick();
			}
		});
		assertEquals(PlayerControl.PAUSED, player.getState());
		Thread.sleep(100);
		String label = panel.timeLabel.getText();
		assertTrue(label, label.matches("0:00\\.[2-9] / 0:00\\.5"));
		Thread.sleep(200);
		assertEquals(label, panel.timeLabel.getText());
		player.play();
		long deadline = System.currentTimeMillis() + 5000;
		while (player.getState() == PlayerControl.PLAYING && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		assertEquals(PlayerControl.STOPPED, player.getState());
		player.close();
		System.clearProperty("wavline.file");
		assertTrue(wav.length() - 44 >= 12672 * 2);
	}

	@Test
	public void openFailsOnWhatItCannotPlay() throws Exception {
		PlayerControl player = PlayerFactory.createMPEG4Player();
		for (String location : new String[] { MEDIA + "missing.mp4", "pom.xml" }) {
			try {
				player.open(location);
				fail(location);
			} catch (IOException e) {
				assertEquals(PlayerControl.CLOSED, player.getState());
			}
		}
	}
}
