// Stand-in for a streaming server, which these machines lack: a plain RTSP server on 127.0.0.1 (see below).
package rtspstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.HintPacket;
import unnamed.HintReader;
import unnamed.Mp4File;
import unnamed.Sample;
import unnamed.SdpGenerator;

/**
 * Stand-in for a streaming server (none exists on these machines): a plain RTSP server on
 * 127.0.0.1 only that serves the MP4 files of a folder made with the tool's -mode hint. DESCRIBE
 * answers with the SDP stored in the file (the movie's, then each hint track's), SETUP takes the
 * client's RTP/RTCP ports (RTP/AVP over UDP, unicast), PLAY sends the RTP packets of the hint
 * tracks at their times with an RTCP sender report each second, TEARDOWN stops them. The
 * receiver reports that come back are printed. Every loop is bounded: the server stops by itself
 * after the given number of connections or seconds.
 *
 * java rtspstub.RtspServer [-port N] [-dir FOLDER] [-connections N] [-seconds N] [-drop N]
 *
 * -port: the RTSP port (default 8554; 0 picks a free one); -dir: the folder served (default .);
 * -connections: how many RTSP connections it serves before it stops (default 1); -seconds: how
 * long it runs at most (default 60); -drop N: the Nth RTP packet of each stream is not sent, to
 * show a lost packet.
 */
public class RtspServer implements Runnable {
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	private final ServerSocket server;
	private final File folder;
	private final int connections;
	private final long deadline;
	private final int drop;
	/** Receiver reports received: "ssrc lost highest jitter" of each report block. */
	public final Vector receiverReports = new Vector();

	public RtspServer(int port, File folder, int connections, int seconds, int drop) throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(LOOPBACK, port));
		server.setSoTimeout(200);
		this.folder = folder;
		this.connections = connections;
		this.deadline = System.currentTimeMillis() + 1000L * seconds;
		this.drop = drop;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		int port = 8554, connections = 1, seconds = 60, drop = 0;
		File folder = new File(".");
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-dir"))
				folder = new File(args[i + 1]);
			else if (args[i].equals("-connections"))
				connections = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-seconds"))
				seconds = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-drop"))
				drop = Integer.parseInt(args[i + 1]);
		}
		RtspServer stub = new RtspServer(port, folder, connections, seconds, drop);
		System.out.println("RTSP stand-in on rtsp://127.0.0.1:" + stub.getPort() + "/ serving " + folder.getAbsolutePath());
		stub.run();
		System.out.println("RTSP stand-in stopped");
	}

	/** Serves the connections one after another, until the count or the time is up. */
	public void run() {
		try {
			for (int served = 0; served < connections && System.currentTimeMillis() < deadline;) {
				Socket client;
				try {
					client = server.accept();
				} catch (SocketTimeoutException e) {
					continue;
				}
				served++;
				try {
					serve(client);
				} catch (IOException e) {
					System.out.println("RTSP connection ended: " + e);
				} finally {
					client.close();
				}
			}
		} catch (IOException e) {
			System.out.println("RTSP stand-in failed: " + e);
		} finally {
			try {
				server.close();
			} catch (IOException e) {
			}
		}
	}

	/** One RTSP connection: requests until the client closes it or the time is up. */
	private void serve(Socket client) throws IOException {
		client.setSoTimeout(200);
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
		OutputStream out = client.getOutputStream();
		Hashtable streams = new Hashtable();
		String session = String.valueOf(System.nanoTime() & 0xffffffL);
		try {
			while (System.currentTimeMillis() < deadline) {
				String line;
				try {
					line = in.readLine();
				} catch (SocketTimeoutException e) {
					continue;
				}
				if (line == null)
					return;
				if (line.length() == 0)
					continue;
				String[] request = line.split(" ");
				Hashtable headers = new Hashtable();
				for (String h = readLine(in); h != null && h.length() > 0; h = readLine(in)) {
					int colon = h.indexOf(':');
					if (colon > 0)
						headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
				}
				StringBuffer reply = new StringBuffer();
				String body = handle(request[0], request.length > 1 ? request[1] : "", headers, streams, session, reply);
				String status = reply.length() > 0 && !Character.isLetter(reply.charAt(0)) ? reply.toString() : null;
				StringBuffer text = new StringBuffer("RTSP/1.0 " + (status != null ? status : "200 OK") + "\r\n");
				text.append("CSeq: ").append(headers.get("cseq")).append("\r\n");
				if (status == null)
					text.append(reply);
				if (body != null)
					text.append("Content-Type: application/sdp\r\nContent-Length: ").append(body.getBytes("ISO-8859-1").length).append("\r\n");
				text.append("\r\n");
				if (body != null)
					text.append(body);
				out.write(text.toString().getBytes("ISO-8859-1"));
				out.flush();
			}
		} finally {
			for (java.util.Enumeration e = streams.elements(); e.hasMoreElements();)
				((Stream) e.nextElement()).stop();
		}
	}

	/** A header line, waiting through timeouts until the time is up. */
	private String readLine(BufferedReader in) throws IOException {
		while (System.currentTimeMillis() < deadline) {
			try {
				return in.readLine();
			} catch (SocketTimeoutException e) {
			}
		}
		return null;
	}

	/**
	 * Handles a request: returns the body (SDP) if any; puts the status into reply when it is not
	 * 200 ("404 Not Found"), else the extra header lines.
	 */
	private String handle(String method, String url, Hashtable headers, Hashtable streams, String session, StringBuffer reply)
			throws IOException {
		String path = url.replaceFirst("^rtsp://[^/]*/?", "");
		String name = path.replaceFirst("/trackID=\\d+$", "");
		int track = path.equals(name) ? 0 : Integer.parseInt(path.substring(path.lastIndexOf('=') + 1));
		if (method.equals("OPTIONS")) {
			reply.append("Public: DESCRIBE, SETUP, PLAY, TEARDOWN\r\n");
			return null;
		}
		File file = new File(folder, name);
		if (name.length() == 0 || name.contains("..") || !file.isFile()) {
			reply.append("404 Not Found");
			return null;
		}
		if (method.equals("DESCRIBE")) {
			String sdp = describe(file);
			if (sdp == null) {
				reply.append("415 Unsupported Media Type");
				return null;
			}
			reply.append("Content-Base: ").append(url).append("/\r\n");
			return sdp;
		}
		if (method.equals("SETUP")) {
			String transport = (String) headers.get("transport");
			java.util.regex.Matcher ports = java.util.regex.Pattern.compile("client_port=(\\d+)-(\\d+)").matcher(transport != null ? transport : "");
			if (track == 0 || !ports.find()) {
				reply.append("461 Unsupported Transport");
				return null;
			}
			Stream stream = new Stream(file, track, Integer.parseInt(ports.group(1)), Integer.parseInt(ports.group(2)));
			Stream old = (Stream) streams.put(new Integer(track), stream);
			if (old != null)
				old.stop();
			reply.append("Session: ").append(session).append("\r\n");
			reply.append("Transport: RTP/AVP;unicast;client_port=").append(ports.group(1)).append('-').append(ports.group(2));
			reply.append(";server_port=").append(stream.rtp.getLocalPort()).append('-').append(stream.rtcp.getLocalPort());
			reply.append(";ssrc=").append(Integer.toHexString(stream.ssrc)).append("\r\n");
			return null;
		}
		if (method.equals("PLAY") || method.equals("TEARDOWN")) {
			StringBuffer info = new StringBuffer();
			for (java.util.Enumeration e = streams.keys(); e.hasMoreElements();) {
				Integer id = (Integer) e.nextElement();
				if (track != 0 && track != id.intValue())
					continue;
				Stream stream = (Stream) streams.get(id);
				if (method.equals("PLAY")) {
					stream.start();
					info.append(info.length() > 0 ? "," : "").append("url=rtsp://127.0.0.1:").append(getPort()).append('/').append(name);
					info.append("/trackID=").append(id).append(";seq=").append(stream.firstSequence).append(";rtptime=").append(stream.firstTime);
				} else {
					stream.stop();
					streams.remove(id);
				}
			}
			reply.append("Session: ").append(session).append("\r\n");
			if (info.length() > 0)
				reply.append("RTP-Info: ").append(info).append("\r\n");
			return null;
		}
		reply.append("501 Not Implemented");
		return null;
	}

	/**
	 * The SDP of a hinted file: the session lines, the movie's SDP (with its IOD) and each hint
	 * track's media description; null when the file has no hint tracks.
	 */
	private static String describe(File file) throws IOException {
		Mp4File mp4 = new Mp4File(file.getPath());
		try {
			StringBuffer sdp = new StringBuffer("v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=" + file.getName() + "\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n");
			sdp.append("a=control:*\r\na=range:npt=0-").append(mp4.getMovieDurationSeconds()).append("\r\n");
			String movie = mp4.getMovieBox().sampleCount() > 0 ? SdpGenerator.find(mp4.getMovieBox().getSample(0)) : null;
			if (movie != null)
				sdp.append(movie);
			int tracks = 0;
			for (HintReader hint = mp4.nextHint(); hint != null; hint = mp4.nextHint(), tracks++)
				sdp.append(hint.getSdpText());
			return tracks > 0 ? sdp.toString() : null;
		} finally {
			mp4.close2();
		}
	}

	/**
	 * One hint track sent to a client: RTP from one socket, RTCP sender reports from another,
	 * which also takes the receiver reports.
	 */
	private class Stream implements Runnable {
		final DatagramSocket rtp = new DatagramSocket(0, LOOPBACK);
		final DatagramSocket rtcp = new DatagramSocket(0, LOOPBACK);
		final int ssrc = (int) (Math.random() * 0x7fffffff);
		final File file;
		final int track;
		final int clientRtp;
		final int clientRtcp;
		int firstSequence;
		int firstTime;
		volatile boolean running;
		Thread sender;
		Thread receiver;

		Stream(File file, int track, int clientRtp, int clientRtcp) throws IOException {
			this.file = file;
			this.track = track;
			this.clientRtp = clientRtp;
			this.clientRtcp = clientRtcp;
			rtcp.setSoTimeout(200);
			HintReader hint = open(new Mp4File(file.getPath()));
			Sample first = hint.readSample();
			hint.getFile().close2();
			if (first != null && !first.packets.isEmpty()) {
				firstSequence = ((HintPacket) first.packets.elementAt(0)).sequenceNumber;
				firstTime = first.time + ((HintPacket) first.packets.elementAt(0)).relativeTime;
			}
		}

		private HintReader open(Mp4File mp4) throws IOException {
			for (HintReader hint = mp4.nextHint(); hint != null; hint = mp4.nextHint())
				if (hint.getTrackIndex() == track)
					return hint;
			mp4.close2();
			throw new IOException("No hint track " + track);
		}

		synchronized void start() {
			if (running)
				return;
			running = true;
			sender = new Thread(this, "RTP sender " + track);
			sender.start();
			receiver = new Thread(new Runnable() {
				public void run() {
					receiveReports();
				}
			}, "RTCP receiver " + track);
			receiver.start();
		}

		void stop() {
			running = false;
			join(sender);
			join(receiver);
			rtp.close();
			rtcp.close();
		}

		private void join(Thread t) {
			if (t != null && t != Thread.currentThread())
				try {
					t.join(2000);
				} catch (InterruptedException e) {
				}
		}

		/** Sends the packets at their times, with a sender report before and then each second. */
		public void run() {
			try {
				Mp4File mp4 = new Mp4File(file.getPath());
				HintReader hint = open(mp4);
				int clockRate = mp4.getMediaTimeScale(track);
				long start = System.currentTimeMillis();
				long nextReport = start;
				int packets = 0;
				int octets = 0;
				int count = 0;
				for (Sample sample = hint.readSample(); sample != null && running && System.currentTimeMillis() < deadline; sample = hint.readSample()) {
					for (int i = 0; i < sample.packets.size() && running; i++) {
						HintPacket packet = (HintPacket) sample.packets.elementAt(i);
						long due = start + 1000L * (sample.time + packet.relativeTime - firstTime) / clockRate;
						while (running && System.currentTimeMillis() < due) {
							if (System.currentTimeMillis() >= nextReport) {
								sendReport(start, clockRate, packets, octets);
								nextReport += 1000;
							}
							Thread.sleep(Math.max(1, Math.min(due, nextReport) - System.currentTimeMillis()));
						}
						if (System.currentTimeMillis() >= nextReport) {
							sendReport(start, clockRate, packets, octets);
							nextReport += 1000;
						}
						byte[] data = hint.getPacketBytes(sample, packet);
						for (int k = 0; k < 4; k++)
							data[8 + k] = (byte) (ssrc >> (24 - 8 * k));
						if (++count == drop) {
							System.out.println("RTP track " + track + ": packet " + packet.sequenceNumber + " not sent");
							continue;
						}
						rtp.send(new DatagramPacket(data, data.length, LOOPBACK, clientRtp));
						packets++;
						octets += data.length - 12;
					}
				}
				sendReport(start, clockRate, packets, octets);
				// The last reports of the receiver come in while the stream stays up a little.
				for (long end = System.currentTimeMillis() + 1500; running && System.currentTimeMillis() < end && System.currentTimeMillis() < deadline;)
					Thread.sleep(50);
				mp4.close2();
			} catch (Exception e) {
				if (running)
					System.out.println("RTP track " + track + " stopped: " + e);
			}
		}

		/** RTCP SR: NTP time now and the RTP time it is at, packet and octet counts. */
		private void sendReport(long start, int clockRate, int packets, int octets) throws IOException {
			long now = System.currentTimeMillis();
			long seconds = now / 1000 + 2208988800L;
			long fraction = ((now % 1000) << 32) / 1000;
			long rtpTime = firstTime + (now - start) * clockRate / 1000;
			long[] words = { ssrc, seconds, fraction, rtpTime, packets, octets };
			byte[] data = new byte[28];
			data[0] = (byte) 0x80;
			data[1] = (byte) 200;
			data[3] = 6;
			for (int w = 0; w < words.length; w++)
				for (int k = 0; k < 4; k++)
					data[4 + 4 * w + k] = (byte) (words[w] >> (24 - 8 * k));
			rtcp.send(new DatagramPacket(data, data.length, LOOPBACK, clientRtcp));
		}

		/** Prints each receiver report (RTCP RR) that comes back while the stream runs. */
		private void receiveReports() {
			byte[] buffer = new byte[1500];
			while (running && System.currentTimeMillis() < deadline) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					rtcp.receive(packet);
				} catch (IOException e) {
					continue;
				}
				// Compound packets: each part is 4 * (length + 1) bytes.
				for (int at = 0; at + 8 <= packet.getLength(); at += 4 * (1 + word16(buffer, at + 2))) {
					if ((buffer[at + 1] & 0xff) != 201 || (buffer[at] & 0x1f) == 0 || at + 32 > packet.getLength())
						continue;
					int block = at + 8;
					String report = "ssrc " + Integer.toHexString(word32(buffer, block)) + " lost " + (word32(buffer, block + 4) & 0xffffff)
							+ " highest " + word32(buffer, block + 8) + " jitter " + word32(buffer, block + 12);
					receiverReports.addElement(report);
					System.out.println("RTCP RR track " + track + ": " + report);
				}
			}
		}
	}

	private static int word16(byte[] b, int at) {
		return (b[at] & 0xff) << 8 | b[at + 1] & 0xff;
	}

	private static int word32(byte[] b, int at) {
		return word16(b, at) << 16 | word16(b, at + 2);
	}
}
