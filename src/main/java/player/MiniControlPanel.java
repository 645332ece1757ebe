package player;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;

/**
 * The "Mini" control panel: one button that plays and pauses.
 */
public class MiniControlPanel extends PlayerControlPanel
    implements ActionListener
{

    protected JButton playButton;

    protected void build()
    {
        setLayout(new BorderLayout());
        // As wide as its longer label, so that the bar keeps its layout.
        playButton = new JButton("Pause");
        playButton.setPreferredSize(playButton.getPreferredSize());
        playButton.setText("Play");
        playButton.addActionListener(this);
        add(playButton, BorderLayout.WEST);
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        togglePlay();
    }

    public void playerUpdate(PlayerControl playerControl, final int state, final long time)
    {
        EventQueue.invokeLater(new Runnable() {

            public void run()
            {
                showState(state, time);
            }
        });
    }

    /** Shows the state on the panel's controls, on the event thread. */
    protected void showState(int state, long time)
    {
        playButton.setText(state == PlayerControl.PLAYING ? "Pause" : "Play");
        playButton.setEnabled(state != PlayerControl.CLOSED);
    }
}
