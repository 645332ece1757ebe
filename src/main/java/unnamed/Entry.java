/*
 * Record of five int fields; reset zeroes four of them and sets rate to 65536 (1 << 16).
 */
package unnamed;

public class Entry {
    public int segmentDuration;
    public int mediaTime;
    public int mediaRateInteger;
    public int mediaRateFraction;
    public int rate;

    public void reset() {
        this.segmentDuration = 0;
        this.mediaTime = 0;
        this.mediaRateInteger = 0;
        this.mediaRateFraction = 0;
        this.rate = 65536;
    }
}
