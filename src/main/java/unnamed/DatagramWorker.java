package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

// ============================================================================
// DatagramWorker
// A socket receive worker
// ============================================================================
public abstract class DatagramWorker implements Runnable {
    private final int bufferSize;
private Transport socket;
    private Thread thread;
    private final String name;
    private volatile boolean stopRequested;
    /**
      Create a new DatagramWorker.
     */
    public DatagramWorker(int bufferSize, String name) {
	this.bufferSize = bufferSize;
	this.name = name;
    }

    private synchronized void closeSocket() {
	try {
	    if (socket != null) {
		socket.close();
		socket = null;
	    }

	} catch (IOException ex) {}
    }

    /**
      Called when a packet is received on the socket.
     */
    public abstract void onPacket(byte[] data, int length);

    /**
      The main receive loop.
     */
    public void run() {
	byte[] buf;

	try {
		while (!stopRequested && socket != null) {
			    // receive() returns a fresh array, and its full length is passed as the packet
			    // length.
			    buf = socket.receive();
			    if (stopRequested) {
				// A packet that arrives during stop is discarded. The loop condition then ends the
				// thread.
				continue;
		    }
			    onPacket(buf, buf.length);
		}
	} catch (Exception ex) {
		// An error that no stopThread caused is reported, as the audio output reports its own.
		if (!stopRequested)
			System.err.println("Reception stopped: " + ex);
	} finally {
		// The socket is closed on every exit, including a receive exception.
		closeSocket();
	    thread = null;
	}
    }

    /**
      Sends a packet over the socket.
     */
    public synchronized boolean send(Box2 packet) {
	boolean success = true;

		try {
		if (socket != null && socket.isOpen()) {
			byte[] buf = packet.toBytes();
				socket.send(buf, 0, buf.length);
		}
	} catch (IOException e) {
		success = false;
	}

	return success;
    }

    /**
      Opens the address and port for reading and writing.
     */
    public void open(Transport socket,
			InetAddress address, int port)
						throws SocketException {
	// Must run before startThread(). With no socket, run() exits at once.
	this.socket = socket;
	socket.setRemote(address, port);
    }

    /**
      Starts receiving packets.
     */
    public void startThread() {
	stopRequested = false;

	thread = new Thread(this);
	thread.start();
    }

    /**
      Stops receiving data.
     */
    public void stopThread() {
	Thread t;
	stopRequested = true;
	// Closing the socket before joining lets a blocked receive() end, so the loop can exit.
	closeSocket();

	t = thread;

	if (t != null) {
	    while (t.isAlive()) {
			try {
		    t.join(50);

		} catch (InterruptedException ex) {
		    Thread.currentThread().interrupt();
		    break;
		}
	    }
	    t = null;
	}
    }
}
