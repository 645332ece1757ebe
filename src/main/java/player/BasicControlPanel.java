package player;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The "Basic" control panel: play/pause and stop, a position slider that seeks where the
 * player allows it, and the media time with the duration.
 */
public class BasicControlPanel extends MiniControlPanel
    implements ChangeListener
{

    // The slider counts tenths of a second.
    private static final int STEP = 100;
    protected JButton stopButton;
    protected JSlider position;
    protected JLabel timeLabel;
    // Set while the panel itself moves the slider, so that only the user's moves seek.
    private boolean updating;

    protected void build()
    {
        super.build();
        stopButton = new JButton("Stop");
        stopButton.addActionListener(this);
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(playButton, BorderLayout.WEST);
        buttons.add(stopButton, BorderLayout.EAST);
        add(buttons, BorderLayout.WEST);
        position = new JSlider(0, 0, 0);
        position.addChangeListener(this);
        add(position, BorderLayout.CENTER);
        timeLabel = new JLabel(formatTime(0) + " / " + formatTime(0));
        add(timeLabel, BorderLayout.EAST);
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        if(actionevent.getSource() == stopButton)
            player.stop();
        else
            super.actionPerformed(actionevent);
    }

    public void stateChanged(ChangeEvent changeevent)
    {
        if(!updating && !position.getValueIsAdjusting() && player.isSeekable())
            player.setMediaTime((long)position.getValue() * STEP);
    }

    protected void showState(int state, long time)
    {
        super.showState(state, time);
        long duration = player.getDuration();
        stopButton.setEnabled(state == PlayerControl.PLAYING || state == PlayerControl.PAUSED);
        updating = true;
        position.setMaximum((int)(duration / STEP));
        if(!position.getValueIsAdjusting())
            position.setValue((int)(time / STEP));
        updating = false;
        position.setEnabled(state != PlayerControl.CLOSED && player.isSeekable() && duration > 0);
        timeLabel.setText(formatTime(time) + " / " + formatTime(duration));
    }
}
