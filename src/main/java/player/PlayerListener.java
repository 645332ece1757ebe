package player;

/**
 * Follows a PlayerControl: called when its state changes, and while it plays, every time the
 * picture is shown again.
 */
public interface PlayerListener
{

    public abstract void playerUpdate(PlayerControl player, int state, long mediaTime);
}
