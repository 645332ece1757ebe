package unnamed;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A packet connection to one remote peer (UDP, a TCP client, or an in-memory queue), as the RTP
 * and RTCP workers use it.
 */
public abstract class Transport {
	public final int packetSize;
	public final int localPort;
	public int remotePort;
	public InetAddress remoteAddress;

	public Transport(int localPort, int packetSize) {
		this.localPort = localPort;
		this.packetSize = packetSize;
	}

	/** The peer that packets are sent to and accepted from. */
	public void setRemote(InetAddress address, int port) {
		remoteAddress = address;
		remotePort = port;
	}

	/** A peer is known, so packets can be sent. */
	public boolean isOpen() {
		return remoteAddress != null;
	}

	/** The next packet, waiting for it; null once closed. */
	public abstract byte[] receive() throws IOException;

	public abstract void send(byte[] buffer, int offset, int length) throws IOException;

	public abstract void close() throws IOException;
}
