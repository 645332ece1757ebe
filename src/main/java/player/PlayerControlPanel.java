package player;

import javax.swing.JPanel;

/**
 * A control panel of a player, made by PlayerControlPanelFactory with the public no-argument
 * constructor and then given its player through init. The flag is the factory caller's; the
 * Mini and Basic panels take no option from it.
 */
public abstract class PlayerControlPanel extends JPanel
    implements PlayerListener
{

    protected PlayerControl player;

    public void init(PlayerControl playerControl, boolean flag)
    {
        player = playerControl;
        build();
        player.addPlayerListener(this);
        playerUpdate(player, player.getState(), player.getMediaTime());
    }

    /** Lays out the panel's controls. */
    protected abstract void build();

    /** Play while stopped or paused, else pause. */
    protected void togglePlay()
    {
        if(player.getState() == PlayerControl.PLAYING)
            player.pause();
        else
            player.play();
    }

    /** A media time as m:ss.t */
    public static String formatTime(long time)
    {
        long tenths = time / 100;
        long seconds = tenths / 10;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60 + "." + tenths % 10;
    }
}
