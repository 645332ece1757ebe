/*
 * Creates a new Mpeg4Player and returns it through the PlayerControl interface.
 */
package player;

import unnamed.Mpeg4Player;

public class PlayerFactory
{

    public static PlayerControl createMPEG4Player()
    {
        return new Mpeg4Player();
    }
}
