/*
 * A datagram transport. One constructor binds a unicast socket on the port; the other joins a
 * multicast group and can disable sending. receive loops on a 100 ms socket timeout until a usable
 * packet arrives or close is called, and returns a copy of the payload. send addresses the
 * inherited remoteAddress and remotePort.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class UdpTransport extends Transport {
	private DatagramSocket socket;
	private byte[] receiveBuffer;
	private DatagramPacket packet;
	private boolean closed;
	private final boolean multicast;
	private final boolean sendEnabled;

	public UdpTransport(int aPort, int aPacketSize) throws BindException, IOException {
		super(aPort, aPacketSize);
		bindSocket(new DatagramSocket(aPort));
		multicast = false;
		sendEnabled = true;
	}

	public UdpTransport(int aMcastPort, int aPacketSize, InetAddress aGroup, boolean anEnableSend) throws IOException {
		super(aMcastPort, aPacketSize);
		MulticastSocket ms;
		ms = new MulticastSocket(aMcastPort);
		// If joining the group fails, the socket is closed before the error is rethrown.
		try {
			ms.joinGroup(aGroup);
		} catch (IOException e) {
			ms.close();
			throw e;
		}
		multicast = true;
		sendEnabled = anEnableSend;
		bindSocket(ms);
	}

	public void close() {
		closed = true;
		if (socket == null)
			return;

		socket.close();
		socket = null;
	}

	private void bindSocket(DatagramSocket aSocket) {
		this.socket = aSocket;
		// The single receive buffer and packet are reused for every receive, which is why each
		// payload is copied out.
		receiveBuffer = new byte[packetSize];
		packet = new DatagramPacket(receiveBuffer, packetSize);
		closed = false;
		try {
			// The 100 ms timeout lets receive wake up and recheck closed.
			this.socket.setSoTimeout(100);
		} catch (SocketException e) {
		}

		try {
			// A receive buffer smaller than one packet is raised to eight packets, e.g. 1500
			// becomes 12000; failures are ignored.
			if (this.socket.getReceiveBufferSize() < packetSize)
				this.socket.setReceiveBufferSize(packetSize * 8);
		} catch (Throwable t) {
		}
	}

	public byte[] receive() throws IOException {
		DatagramSocket s = socket;
		if (s == null)
			return null;
		int numFailures;
		for (numFailures = 0; !closed; ) {
			try {
				packet.setLength(packetSize);
				s.receive(packet);
			} catch (InterruptedIOException e) {
				if (closed)
					return null;

				continue;
			} catch (SocketException ex) {
				// Socket errors are retried; the fourth is rethrown, and after close null is
				// returned instead.
				if (!closed) {
					if (++numFailures > 3)
						throw ex;
				} else
					return null;

				continue;
			}

			// empty packets and packets filling the whole buffer (possibly truncated) are dropped
			int len = packet.getLength();
			if (len == 0)
				if (!closed)
					continue;
				else
					break;
			// A packet exactly packetSize long is dropped, because a larger datagram would have
			// been cut to the same length.
			if (len == packetSize)
				if (!closed)
					continue;
				else
					break;

			// A unicast socket accepts only packets from the remote address and port; a multicast
			// socket accepts any sender.
			if (multicast || (packet.getPort() == remotePort && packet.getAddress().equals(remoteAddress))) {
				byte[] payload;
				payload = new byte[len];
				System.arraycopy(packet.getData(), 0, payload, 0, len);
				return payload;
			}

			if (!closed)
				continue;
			else
				break;
		}

		return null;
	}

	public void send(byte[] buffer, int offset, int length) throws IOException {
		// With sending disabled, send does nothing; with no socket, it returns without sending.
		if (sendEnabled)
			if (socket == null)
				return;

			else
				socket.send(new DatagramPacket(buffer, offset, length, remoteAddress, remotePort));
	}
}
