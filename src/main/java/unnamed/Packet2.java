package unnamed;

/**
 * One packet of the scheduler (PacketBuilder): where its payload lies in the stream or file, the
 * time span of its sample and, once scheduled, its deadline and buffer interval (times in media
 * units; deadline, start2 and end2 shifted left by 8).
 */
public class Packet2 {
    public int streamIndex;
    public int chunkIndex;
    public int sampleIndex;
    public int offset;
    public int size;
    public int payloadSize;
    public int startTime;
    public int endTime;
    public int deadline;
    public int start2;
    public int end2;
    public int gap;
    public boolean first;
    public boolean last;
    public boolean lastInBatch;
    public boolean sync;
    /** Index of the packet written in this place once the packets are ordered. */
    public int index;
    public int packetNumber;
    /** Bytes of each track in the buffer at the end of this packet's window. */
    public int[] sizes;

    public void setTagCount(int count) {
        sizes = new int[count];
    }
}
