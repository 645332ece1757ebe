/*
 * Holds a sample's start, end and neighbouring times and derives start, end and previous times
 * from them. A missing prev marks it first and a missing next marks it last; these checks choose
 * each getter's rule.
 */
package unnamed;

import java.util.Vector;

public class SampleTiming {
    public TimeValue start = null;
    public TimeValue end = null;
    public int offset = 0;
    public ConvertContext startMarker = null;
    public ConvertContext endMarker = null;
    public TimeValue prev = null;
    public TimeValue next = null;
    public TimeValue sibling = null;
    
    public SampleTiming() {
        
    }
    
    /**
     * Returns end minus start; end must be set.
     */
    public TimeValue getStartSample() {
        return this.end.subtract(this.start);
    }
    
    /**
     * If both prev and next are null, the isLast branch wins. For a first sample, start + sibling
     * is returned when end is null or the sum lies before end, else end. For example, start 2,
     * sibling 3 and end 4 give 4.
     */
    public TimeValue getEndSample() {
        if (isLast()) {
            return this.end;
        } else if (isFirst()) {
            TimeValue localEnd = this.end;
            TimeValue localStart = this.start;
            TimeValue localSibling = this.sibling;
            
            if (localStart != null && localSibling != null) {
                if (localEnd == null) {
                    TimeValue time = localStart.add(localSibling);
                    return time;
                }
                
                TimeValue time = localStart.add(localSibling);
                
                if (time.isBefore(localEnd)) {
                    return time;
                }
                
                return localEnd;
            }
            
            if (localEnd == null) {
                return new TimeValue(9);
            }
            
            return localEnd;
        } else {
            return this.end;
        }
    }
    
    /**
     * Needs prev to have at least three children, then returns start if it is after the first
     * child, else that child.
     */
    public TimeValue getPrevSample() {
        if (isFirst()) {
            return this.start;
        }
        
        if (prev == null) {
            return null;
        }
        
        Vector vector = prev.children();
        if (vector.size() < 3) {
            return null;
        }
        
        TimeValue s = (TimeValue) vector.elementAt(0);
        
        if (s == null) {
            return null;
        }
        
        TimeValue p = this.start;
        if (p.isAfter(s)) {
            return p;
        }
        
        return s;
    }
    
    public boolean isFirst() {
        return this.prev == null;
    }
    
    public boolean isLast() {
        return this.next == null;
    }
}
