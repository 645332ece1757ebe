/*
 * Cursor with sequence and flag counters and a scratch buffer; reset leaves the inherited position
 * and limit untouched.
 */
package unnamed;

public class ReadState extends BaseCursor {
    public int sequence;
    public int flagBits;
    public ScratchBuffer scratchBuf;
    public byte[] payload;

    public void reset() {
        sequence = 0;
        flagBits = 0;
        scratchBuf = new ScratchBuffer();
        scratchBuf.clear();
        payload = null;
    }
}
