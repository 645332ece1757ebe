package unnamed;

import java.util.Vector;

// ============================================================================
// BatchWriter
// Asynchronous batch output for PacketProcessor
// ============================================================================
public class BatchWriter implements Runnable {
    private int delayMs;
    private Thread thread;
    private PacketProcessor owner;
    private volatile boolean stopFlag;
    private Options sink;
private volatile boolean closeRequested;
    private Vector queue;
    /**
      Create a new BatchWriter.
     */
    public BatchWriter(PacketProcessor owner, Options sink, int delayMs) {
	this.owner = owner;
	this.sink = sink;
	this.delayMs = delayMs;

	queue = new Vector();
		thread = new Thread(this);
	thread.start();
    }

    /**
      Adds objects to the batch queue.
     */
    public void enqueue(Vector items, long timestamp) {
	// The timestamp travels as the last element, and run() strips it before dispatch. The caller's
	// vector is modified.
	items.addElement(new Long(timestamp));
	queue.addElement(items);
    }

    /**
      The batch writer main loop.
     */
    public void run() {
	try {
	    while (!stopFlag) {
		// Polls every 50 ms until a batch arrives or a flag is set.
		while (queue.isEmpty() && !stopFlag && !closeRequested) {
		    Thread.sleep(50);
		}

		// A stop ends the loop here; a close request once the batches still queued are dispatched.
		if (stopFlag || closeRequested && queue.isEmpty()) {
		    return;
		}

		Vector items = (Vector) queue.firstElement();
		queue.removeElementAt(0);

		int index = items.size() - 1;
		long timestamp = ((Long) items.elementAt(index)).longValue();

		items.removeElementAt(index);
		try {
		    // Waits until the clock reaches the batch timestamp before dispatching.
		    sink.advanceTo(timestamp, delayMs);

		    if (stopFlag) {
			return;
		    }

		    // dispatchAll() runs on this thread as well as on the owner's decode thread.
		    owner.dispatchAll(items);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    thread = null;
	}
    }

    /**
      Asks the batch writer to complete its work and terminate.
     */
    public void requestClose() {
	closeRequested = true;
    }

    /**
      Stops all activity in the batch writer.
     */
    public void shutdown() {
	Thread joinThread = thread;
	stopFlag = true;

	if (joinThread != null) {
	    while (joinThread.isAlive()) {
		// The clock is only paused here; resuming it is left to the owner.
		sink.release(delayMs);

		try {
		    joinThread.join(50);

		} catch (InterruptedException ex) {}
	    }
	}
    }
}
