package unnamed;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A single timing condition (description of the starting, ending or repeating of an
 * element) is represented by this class.
 */

public class TimeCondition {

    /**
     * A list of the actual type names as constant strings.
     */
    private static final String[] typeNames =    {
                                                    "unknown",
                                                    "syncbase_begin",
                                                    "syncbase_end",
                                                    "begin_event",
                                                    "end_event",
                                                    "activate_event",
                                                    "repeat",
                                                    "accessKey",
                                                    "mediaMarker",
                                                    "wallclock",
                                                    "indefinite"
                                                };

    /**
     * Condition type code
     */
    public int type =       0;

    /**
     * offset is an (optional) offset from the referent (or sync-base or absolute time base).
     */
    public long offset =    0;

    /**
     * Which timebase is this offset relative to?
     */
    public Integer syncbase = new Integer( 0 );

    /**
     * The target object of this activation or deactivation
     */
    public TimeTarget target =  null;

    private long instanceId = 1;

    private String eventName = null;

    private String elementId = null;

    private String accessKeyName = null;

    /**
     * Is this event currently active on the target element
     */
    public boolean active = false;

    /**
     * Each time for this condition registers as a set of possible instanceTimes.
     */
    public HashSet instanceTimes = new HashSet();
    public TimeInstance currentInstance = null;

    /**
     *  Check if this time is synchBase relative (type codes 1 to 100).
     */
    public boolean isSyncbaseBased() {
        // Codes 1 to 100 inclusive. Code 0 and codes 101 upward fall outside, while codes 5, 7 and
        // 8 count both here and as event based.
        if( type > 0 && type <= 100 )
            return true;
        else
            return false;
    }

    /**
     *  Check if this is a simple time value.
     */
    public boolean isTimeBased() {
        // Any code not listed counts as time based, including 0 and 104.
        switch( type ) {
            case 5:
            case 7:
            case 8:
            case 101:
            case 102:
            case 103:
                return false;
            default:
                return true;
        }
    }

    /**
     *  Check if this is a event-based condition.
     */
    public boolean isEventBased() {
        // Codes 3 to 8 and 101.
        switch( type ) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 101:
                return true;
            default:
                return false;
        }
    }

    /**
     *  Check if this is an indefinite time.
     */
    public boolean isIndefinite() {
        // Only code 104 counts.
        return( type == 104 );
    }

    /**
     * Is this event relative to a begin or end syncbase condition
     */
    public boolean isSyncbaseRelative() {
        // Codes 1, 2, 102 and 103 only.
        switch( type ) {
            case 1:
            case 2:
            case 102:
            case 103:
                return true;
            default:
                return false;
        }
    }

    /**
     * A null set is replaced by an empty one, so size() and iteration never see null. A non-null
     * set is kept by reference, so later changes by the caller show here.
     */
    public void setInstanceTimes( HashSet newInstances ) {
        if( newInstances == null ) {
            instanceTimes = new HashSet();
        }
        else {
            instanceTimes = newInstances;
        }
    }

    /**
     * For debugging: Describes this condition as a string (for easy presentation)
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String t;

        // A type code within range is used directly as an index into typeNames; any other code is shown as its number.
        t = new StringBuffer("type=").append( ( this.type >= 0 && this.type < typeNames.length ) ? typeNames[this.type] : String.valueOf( this.type ) ).toString();
        sb.append( t );

        if( this.isSyncbaseBased() ) {
            t = new StringBuffer(" syncbase=").append( this.syncbase.toString() ).toString();
            sb.append( t );

            t = new StringBuffer(" offset=").append( String.valueOf( offset ) ).toString();
            sb.append( t );
        }

        TimeInstance ti;
        // HashSet order is unspecified, so entries may print in any order. The current entry is
        // found with matches(), not identity, and every entry is followed by a comma.
        if( instanceTimes.size() > 0 ) {
            sb.append(" instance times=");
            Iterator instances = instanceTimes.iterator();
            while( instances.hasNext() ) {
                ti = (TimeInstance) instances.next();
                sb.append( ti.toString() );

                if( currentInstance != null && ti.matches( currentInstance ) )
                    sb.append(" current, ");
                else
                    sb.append(", ");
            }
        }

        return sb.toString();
    }

}
