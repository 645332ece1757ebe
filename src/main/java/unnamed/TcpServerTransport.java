/*
 * A TCP transport that listens on localPort and accepts one client on a background thread started
 * by the constructor. Packets are then exchanged with a 16-bit big-endian length in front. Until a
 * client is accepted, input and output stay null, so receive returns null and send does nothing.
 * stop ends the accept loop within the one-second accept timeout.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class TcpServerTransport extends Transport
		implements Runnable {
	private ServerSocket serverSocket;
	private volatile boolean running = true;
	private Socket clientSocket;
	private InputStream input;
	private OutputStream output;
	private byte[] lengthIn = new byte[2];
	private byte[] lengthOut = new byte[2];

	public TcpServerTransport(int aPort, int aPacketSize)
			throws BindException, IOException {
		super(aPort, aPacketSize);
		serverSocket = new ServerSocket(localPort);
		(new Thread(this)).start();
	}

	public void close() throws IOException {
		// While the server socket is still open, close only stops the accept loop; after a client
		// is connected it closes the streams and the socket.
		if (serverSocket != null) {
			stop();
			return;
		}

		if (clientSocket == null)
			return;

		input.close();
		input = null;
		output.close();
		output = null;
		clientSocket.close();
		clientSocket = null;
	}

	public byte[] receive() throws IOException {
		if (input == null)
			return null;

		// each packet is preceded by a 16-bit big-endian length
		for (int got = 0, n; got < 2; got += n) {
			n = input.read(lengthIn, got, 2 - got);
			if (n == -1)
				return null;
		}

		// Reads the two length bytes first, e.g. 0x01 0x2C gives 300, and then loops until that
		// many payload bytes have arrived; end of stream at any point returns null.
		int len = ((lengthIn[0] & 0xff) << 8) | (lengthIn[1] & 0xff);
		byte[] payload = new byte[len];
		int off;
		for (int cnt = len; cnt > 0; cnt -= off) {
			if (input == null)
				return null;

			off = input.read(payload, payload.length - cnt, cnt);
			if (off == -1)
				return null;
		}

		return payload;
	}

	public void run() {
		try {
			// The one-second timeout makes accept return regularly, so the loop can recheck
			// running.
			serverSocket.setSoTimeout(1000);
		} catch (SocketException e) {
		}

		while ((running) && (clientSocket == null))
			try {
				clientSocket = serverSocket.accept();
			} catch (InterruptedIOException ie) {
			} catch (IOException e) {
			}

		// The server socket is closed after the first client or after stop, so at most one client
		// is served.
		try {
			serverSocket.close();
			serverSocket = null;
		} catch (IOException e) {
		}

		if (clientSocket == null)
			return;

		try {
			// If stop came while accept was returning, the new client is closed rather than used.
			if (!running) {
				clientSocket.close();
				clientSocket = null;
			} else {
				setRemote(clientSocket.getInetAddress(), clientSocket.getPort());
				input = clientSocket.getInputStream();
				output = clientSocket.getOutputStream();
			}
		} catch (IOException e) {
		}
	}

	public void send(byte[] buffer, int offset, int length) throws IOException {
		if (output == null)
			return;

		// Only the low 16 bits of length are written, e.g. 70000 is sent as 4464 while all 70000
		// payload bytes follow.
		lengthOut[0] = ((byte) (((length >>> 8) & 0xff)));
		lengthOut[1] = ((byte) ((length & 0xff)));

		output.write(lengthOut, 0, 2);
		output.write(buffer, offset, length);
	}

	public void stop() {
		running = false;
	}
}
