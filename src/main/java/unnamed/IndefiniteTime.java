package unnamed;

/**
 * IndefiniteTime is a time that consists solely of the "indefinite" keyword.
 */

public class IndefiniteTime extends TimeBase {

    /**
     * No timing node or target, and an offset of -1.
     */
    public IndefiniteTime() {
        this( null, new Integer(-1), null );
    }

    public IndefiniteTime( TimeNode timeSettings, Integer constraintOffset, TimeTarget constraintSettings ) {
        super( timeSettings, constraintOffset, constraintSettings );
    }

    /**
     * Returns the indefinite time instance, replacing it with a new one when it is not valid.
     */
    public TimeInstance getIndefinite() {
        // A new instance replaces an invalid one. Anyone still holding the old instance keeps the
        // invalid one.
        if( indefiniteInstance.valid ) {
            // If indefiniteInstance is valid, just return it
            return indefiniteInstance;
        }
        else {
            indefiniteInstance = new TimeInstance( "indefinite" );
            return indefiniteInstance;
        }
    }
}
