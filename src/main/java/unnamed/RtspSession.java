package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The RTSP session (RFC 2326) of an rtsp:// location. DESCRIBE gives the SDP: the initial object
 * descriptor (a=mpeg4-iod) and one SessionConfig per stream (its m= section, by the ES id of
 * a=mpeg4-esid). As the player opens a stream through its ChannelBinding, SETUP and PLAY start a
 * StreamReceiver over two UDP ports (RTP and RTCP) that feeds the stream's channel; closing the
 * stream or the session sends TEARDOWN. The streams of the IOD that carry their access unit in a
 * data URL (the object descriptors and the scene) are read from it.
 */
public class RtspSession implements ParserState, ChannelHost {
	private static final int TIMEOUT = 10000;
	/** How long StreamReceiver holds packets back before they reach the channel, in ms. */
	private static final int BUFFER_TIME = 500;
	/** When the first stream was played (ms), 0 before. */
	private long playTime;
	private final String url;
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private final InetAddress server;
	private String base;
	private String session;
	private int sequence;
	private final ExtendedRecord iod;
	private long duration = -1;
	private final Hashtable streams = new Hashtable();
	private final Hashtable receivers = new Hashtable();

	/**
	 * Connects to the server and describes the location; an answer other than 200 OK, or an SDP
	 * without an initial object descriptor, gives an IOException.
	 */
	public RtspSession(String location) throws IOException {
		url = location;
		URI uri = URI.create(location);
		socket = new Socket();
		socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), TIMEOUT);
		socket.setSoTimeout(TIMEOUT);
		server = socket.getInetAddress();
		in = new BufferedInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		try {
			Hashtable reply = request("DESCRIBE", url, "Accept: application/sdp\r\n");
			String contentBase = (String) reply.get("content-base");
			base = contentBase != null ? contentBase : url.endsWith("/") ? url : url + "/";
			String sdp = (String) reply.get("");
			String[] sections = sdp.split("\r?\n(?=m=)");
			ExtendedRecord record = null;
			for (int i = 0; i < sections.length; i++) {
				if (i == 0) {
					record = sessionPart(sections[0]);
					continue;
				}
				SessionConfig stream = new SessionConfig(sections[i]);
				streams.put(new Integer(stream.esId), stream);
			}
			if (record == null)
				throw new IOException("No MPEG-4 initial object descriptor in the SDP of " + url);
			iod = record;
		} catch (IOException e) {
			socket.close();
			throw e;
		}
	}

	/** The session lines: the IOD (a=mpeg4-iod) and the duration (a=range). */
	private ExtendedRecord sessionPart(String text) throws IOException {
		ExtendedRecord record = null;
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("a=mpeg4-iod:")) {
				String value = lines[i].substring(12).trim().replace("\"", "");
				try {
					record = new ExtendedRecord(dataUrl(value));
				} catch (BoxParseException e) {
					throw new IOException("Bad initial object descriptor: " + e.getMessage());
				}
			} else if (lines[i].startsWith("a=range:npt=")) {
				String[] range = lines[i].substring(12).split("-");
				if (range.length > 1 && range[1].trim().length() > 0)
					duration = Math.round(1000 * (Double.parseDouble(range[1].trim()) - Double.parseDouble(range[0].trim())));
			}
		}
		return record;
	}

	/** The bytes of a base64 data URL. */
	private static byte[] dataUrl(String value) throws IOException {
		int comma = value.indexOf(',');
		if (!value.startsWith("data:") || comma < 0 || !value.substring(0, comma).endsWith(";base64"))
			throw new IOException("Not a base64 data URL: " + value);
		return java.util.Base64.getDecoder().decode(value.substring(comma + 1).trim());
	}

	/** The session's initial object descriptor. */
	public Record getIod() {
		return iod;
	}

	/** The length of the presentation in ms (a=range), or -1 when the SDP does not say. */
	public long getDuration() {
		return duration;
	}

	/** The streams of the SDP: ES id, object and stream type, decoder config. */
	public TrackDescriptor[] getTracks() {
		TrackDescriptor[] tracks = new TrackDescriptor[streams.size()];
		Enumeration e = streams.elements();
		for (int i = 0; i < tracks.length; i++) {
			SessionConfig stream = (SessionConfig) e.nextElement();
			tracks[i] = new TrackDescriptor();
			tracks[i].id = stream.esId;
			tracks[i].codec = RtpPayloadTypes.getObjectTypeIndication(stream.payloadIndex);
			tracks[i].kind = RtpPayloadTypes.getStreamType(stream.payloadIndex);
			tracks[i].extraData = stream.config;
		}
		return tracks;
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	/** The stream of an ES id, or null. */
	public SessionConfig getStream(int esId) {
		return (SessionConfig) streams.get(new Integer(esId));
	}

	/**
	 * A stream of the IOD with a data URL is its one access unit; a stream of the SDP is received
	 * through this session.
	 */
	public PacketSource getPage(int esId) throws IOException {
		for (int i = 0; i < iod.attributeCount(); i++) {
			Attribute esd = iod.getAttribute(i);
			if (esd != null && esd.trackId == esId && esd.url != null) {
				byte[] data = dataUrl(esd.url);
				return new PacketData(1, new byte[][] { data }, new int[] { data.length }, new long[] { 0 }, false);
			}
		}
		return getStream(esId) != null ? new ChannelBinding(esId, this) : null;
	}

	/**
	 * SETUP and PLAY of the stream, whose receiver then writes its access units to the sink. When
	 * the server refuses, the stream ends at once.
	 */
	public synchronized void openChannel(int esId, PacketSink sink) {
		SessionConfig stream = getStream(esId);
		Transport[] sockets = null;
		try {
			if (stream == null || receivers.get(new Integer(esId)) != null)
				throw new IOException("No stream " + esId + " to open");
			sockets = bindPair(stream.getBlockSize());
			String control = controlUrl(stream);
			Hashtable reply = request("SETUP", control, "Transport: RTP/AVP;unicast;client_port=" + sockets[0].localPort + "-"
					+ sockets[1].localPort + "\r\n");
			String sessionId = (String) reply.get("session");
			if (sessionId != null)
				session = sessionId.split(";")[0].trim();
			String transport = (String) reply.get("transport");
			java.util.regex.Matcher ports = java.util.regex.Pattern.compile("server_port=(\\d+)-(\\d+)").matcher(transport != null ? transport : "");
			if (!ports.find())
				throw new IOException("No server ports in the SETUP reply: " + transport);
			StreamReceiver receiver = new StreamReceiver(stream, true, false);
			receiver.setStatsSink(sink);
			receiver.connect(sockets, server, Integer.parseInt(ports.group(1)), Integer.parseInt(ports.group(2)));
			receivers.put(new Integer(esId), receiver);
			reply = request("PLAY", control, "Range: npt=0-\r\n");
			String info = (String) reply.get("rtp-info");
			java.util.regex.Matcher start = java.util.regex.Pattern.compile("seq=(\\d+);rtptime=(\\d+)").matcher(rtpInfo(info, control));
			if (start.find())
				receiver.setLastSeq(Integer.parseInt(start.group(1)), Long.parseLong(start.group(2)));
			receiver.setTimeBase(System.currentTimeMillis());
			receiver.start();
			if (playTime == 0)
				playTime = System.currentTimeMillis();
			notifyAll();
		} catch (IOException e) {
			if (sockets != null)
				receivers.remove(new Integer(esId));
			for (int i = 0; sockets != null && i < sockets.length; i++)
				try {
					sockets[i].close();
				} catch (IOException f) {
				}
			sink.finish();
		}
	}

	/**
	 * Waits, at most TIMEOUT, for the first stream to be played; returns whether its first access
	 * units are still in the receivers' buffers (less than a little over BUFFER_TIME since).
	 */
	public synchronized boolean awaitPlaying() {
		try {
			for (long end = System.currentTimeMillis() + TIMEOUT; playTime == 0 && System.currentTimeMillis() < end;)
				wait(50);
		} catch (InterruptedException e) {
		}
		return playTime > 0 && System.currentTimeMillis() < playTime + BUFFER_TIME + 100;
	}

	/** Waits until the first access units of the streams played have come through the buffers. */
	public synchronized void awaitBuffered() {
		try {
			for (long ready = playTime + BUFFER_TIME + 100; System.currentTimeMillis() < ready;)
				wait(Math.max(1, ready - System.currentTimeMillis()));
		} catch (InterruptedException e) {
		}
	}

	/** The part of RTP-Info about the url (all of it when it names none). */
	private static String rtpInfo(String info, String url) {
		if (info == null)
			return "";
		String[] parts = info.split(",");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].trim().startsWith("url=" + url + ";"))
				return parts[i];
		return parts.length == 1 ? info : "";
	}

	/** Stops the stream's receiver and tears the stream down. */
	public synchronized void closeChannel(int esId) throws IOException {
		StreamReceiver receiver = (StreamReceiver) receivers.remove(new Integer(esId));
		if (receiver == null)
			return;
		receiver.close();
		if (!socket.isClosed())
			request("TEARDOWN", controlUrl(getStream(esId)), "");
	}

	/** Stops every receiver, tears the session down and closes the connection. */
	public synchronized void close() {
		for (Enumeration e = receivers.elements(); e.hasMoreElements();)
			((StreamReceiver) e.nextElement()).close();
		receivers.clear();
		try {
			if (session != null)
				request("TEARDOWN", url, "");
		} catch (IOException e) {
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private String controlUrl(SessionConfig stream) {
		if (stream.control == null || stream.control.equals("*"))
			return url;
		return stream.control.startsWith("rtsp:") ? stream.control : base + stream.control;
	}

	/** Two UDP ports, RTP on an even one and RTCP on the next. */
	private static Transport[] bindPair(int packetSize) throws IOException {
		for (int tries = 0; tries < 50; tries++) {
			int port = 20000 + 2 * (int) (Math.random() * 20000);
			Transport rtp;
			try {
				rtp = new UdpTransport(port, packetSize);
			} catch (BindException e) {
				continue;
			}
			try {
				return new Transport[] { rtp, new UdpTransport(port + 1, packetSize) };
			} catch (BindException e) {
				rtp.close();
			}
		}
		throw new BindException("No free UDP port pair for RTP");
	}

	/**
	 * Sends a request and reads its reply: the headers by lower-case name, the body under "".
	 * A status other than 200 gives an IOException.
	 */
	private Hashtable request(String method, String uri, String headers) throws IOException {
		StringBuffer text = new StringBuffer(method + " " + uri + " RTSP/1.0\r\nCSeq: " + ++sequence + "\r\n");
		if (session != null)
			text.append("Session: ").append(session).append("\r\n");
		text.append(headers).append("\r\n");
		out.write(text.toString().getBytes("ISO-8859-1"));
		out.flush();
		String status = readLine();
		Hashtable reply = new Hashtable();
		for (String line = readLine(); line.length() > 0; line = readLine()) {
			int colon = line.indexOf(':');
			if (colon > 0)
				reply.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		String length = (String) reply.get("content-length");
		byte[] body = new byte[length != null ? Integer.parseInt(length) : 0];
		for (int n = 0, read; n < body.length; n += read)
			if ((read = in.read(body, n, body.length - n)) < 0)
				throw new IOException("RTSP connection closed");
		reply.put("", new String(body, "ISO-8859-1"));
		String[] fields = status.split(" ", 3);
		if (fields.length < 2 || !fields[0].startsWith("RTSP/") || !fields[1].equals("200"))
			throw new IOException("RTSP " + method + " " + uri + ": " + status);
		return reply;
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new IOException("RTSP connection closed");
			if (c != '\r')
				line.write(c);
		}
		return line.toString("ISO-8859-1");
	}
}
