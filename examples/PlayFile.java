import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import player.PlayerControl;
import player.PlayerControlPanelFactory;
import player.PlayerFactory;

/**
 * The host's part of playing a file: creates the player, opens the file named on the command
 * line, shows the picture with the Basic control panel under it in a frame, and plays.
 */
public class PlayFile {
	public static void main(String[] args) throws Exception {
		final PlayerControl player = PlayerFactory.createMPEG4Player();
		player.open(args[0]);
		final Frame frame = new Frame(args[0]);
		Component picture = player.getVisualComponent();
		if (picture != null)
			frame.add(picture, BorderLayout.CENTER);
		frame.add(PlayerControlPanelFactory.createPlayerControlPanel("Basic", player), BorderLayout.SOUTH);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				player.close();
				frame.dispose();
			}
		});
		frame.pack();
		frame.setVisible(true);
		player.play();
	}
}
