/*
 * Holds one frame's bytes with its size, start and end times in milliseconds, a sync flag and
 * padding. Every constructor ends in the six-argument one. Only the timescale constructor also
 * keeps the raw times, so rawStart and rawEnd stay -1 for frames built any other way.
 */
package unnamed;

public class CacheFrame {
    public byte[] data;
    public int size;
    public long start;
    public long end;
    public boolean sync;
    public int padding;
    public long rawStart = -1;
    public long rawEnd = -1;

    /**
     * Start and end are both set to time with no unit conversion, so the frame has zero duration.
     */
    public CacheFrame(byte[] data, int size, long time) {
        this(data, size, time, time, false, 0);
    }

    /**
     * The one time is passed as both raw start and raw end, so the frame has zero duration once it
     * is scaled.
     */
    public CacheFrame(byte[] data, int size, long time, int timescale, boolean sync) {
        this(data, size, time, time, timescale, sync, 0);
    }

    // Raw times are in timescale units; start and end are kept in milliseconds.
    public CacheFrame(byte[] data, int size, long rawStart, long rawEnd, int timescale, boolean sync, int padding) {
        // Multiplies before dividing so that whole milliseconds survive: with timescale 90000, a
        // raw start of 180000 becomes 180000000 / 90000 = 2000. A timescale of zero throws
        // ArithmeticException.
        this(data, size, (rawStart * 1000) / ((long) timescale), (1000 * rawEnd) / ((long) timescale), sync, padding);
        this.rawStart = rawStart;
        this.rawEnd = rawEnd;
    }

    public CacheFrame(byte[] data, int size, long start, long end, boolean sync) {
        this(data, size, start, end, sync, 0);
    }

    public CacheFrame(byte[] data, int size, long start, long end, boolean sync, int padding) {
        this.data = data;
        this.size = size;
        this.start = start;
        this.end = end;
        this.sync = sync;
        this.padding = padding;
    }
}
