package unnamed;

// ============================================================================
// StreamDecoder
// Streaming section decoder
// ============================================================================
public abstract class StreamDecoder extends ChannelBase implements Runnable {
    private boolean firstRun = true;
    private final int streamId;
    private final Context2 reader;
    private Thread thread;
    private final Options sink;
    private int lateCount;
    private int onTimeCount;
    private final Controller handler;
    public volatile boolean stopRequested;
    public long sleepMillis = 50;
    /**
      Create a new StreamDecoder.
     */
    public StreamDecoder(Context2 reader, Options sink, Controller handler) {
	super(reader, sink, handler);
	this.reader = reader;
	this.sink = sink;
	this.handler = handler;
	streamId = reader.streamId;
    }

    /**
      Decodes one packet read from the reader.
     */
    public abstract void  decodeBlock(CacheFrame packet)
	    throws ParseException;

    /**
      Subclasses can return 'false' at this point to skip delivering
      the packet they just decoded.
     */
    public boolean shouldDeliver() {
	return true;
    }

    /**
      The main decode loop.
     */
    public void run() {
	CacheFrame packet;
	int available;

	try {
	    long logTime = 0;

	    // This loop polls the reader. available() == 0 means nothing is ready yet, so it sleeps
	    // sleepMillis. -1 means end of stream and ends the loop.
	    while (true) {
				if ((available = reader.poll()) != 0
					    || stopRequested) {
				    if (stopRequested || available == -1) break;
					packet = reader.take();
					// Checked again after the read, so a close() that happened during readPacket()
					// skips decoding.
					if (stopRequested) break;

					    try {
						decodeBlock(packet);

			boolean shouldDeliver = shouldDeliver();

			    if (shouldDeliver) {
				handler.beginDelivery();

				// Delivery is paced: this waits until the clock reaches the packet timestamp.
				sink.advanceTo(packet.end, streamId);
				// When stopped while waiting, the loop exits without endDelivery().
				if (stopRequested) {	// if stopped prematurely
				    break;
				}

					    handler.endDelivery();
				    }
					    if (firstRun) {
					    	firstRun = false;

		    }
				} catch (ParseException ex) {

		    } finally {
					    // A ParseException drops only the current packet; the loop keeps going.
					    packet = null;
				    logTime = (long)0;
		    }
					    }
			else
				    Thread.sleep(sleepMillis);
	    }

	} catch (Exception e) {

	} finally {
	    try {
			// The reader is closed on every exit path, including exceptions, not only through
			// close().
			reader.close();

	    } catch (Exception ex) {}

	    thread = null;
			    if (0 < lateCount) {
				
	    }
	}
	if (0 != 0) {
		System.out.println(new StringBuffer(String.valueOf(hashCode())).append(" AUStreamDecoder: Late AUs now ")
			.append(lateCount).append(", AUs on time ").append(onTimeCount).append(" (")
			.append(onTimeCount * 100 / (lateCount + onTimeCount)).append("%)").toString());
	}
    }

    /**
      Start decoding in a separate thread.
     */
    public final void start(String name) {
	stopRequested = false;
	thread = new Thread(this);
	thread.start();
    }

    /**
      Stop the decoder (close stream, shut down decoder thread).

      Closes the reader, asks the decoder thread to terminate and
      waits until it has stopped.
     */
    public void close() {
	Thread joinThread;

	try {
	    reader.close();

	} catch (Exception ex) {}

	joinThread = thread;
	// The reader is closed before the flag is set, so a thread blocked in a read can return and
	// see the flag.
	stopRequested = true;

	if (joinThread != null) {
	    while (joinThread.isAlive()) {
		// The stream's clock waiters stay released while joining in 50 ms steps and are re-armed
		// only after the thread has ended.
		sink.release(streamId);

		try {
		    joinThread.join(50);

		} catch (InterruptedException ex) {}
	    }
	    sink.acquire(streamId);
	}
    }
}
