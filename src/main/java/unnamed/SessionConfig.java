package unnamed;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * One stream of an SDP session description (its m= section): RTP payload type and format, clock
 * rate, format parameters, the ES id of the MPEG-4 stream it carries (a=mpeg4-esid) and its
 * control URL (a=control).
 */
public class SessionConfig {
	public long clockRate;
	public int payloadType = -1;
	/** The format's index in RtpPayloadTypes. */
	public int payloadIndex;
	public int esId;
	public String control;
	/** The decoder configuration of the format parameters (config=), or null. */
	public byte[] config;
	/** The payload format, as a prototype of each packet's payload. */
	public PayloadFormat payload;

	/**
	 * Reads the lines of one m= section; a stream whose payload format this player cannot take
	 * apart gives an IOException.
	 */
	public SessionConfig(String media) throws IOException {
		String encoding = null;
		String parameters = null;
		StringTokenizer lines = new StringTokenizer(media, "\r\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken().trim();
			if (line.startsWith("m=")) {
				String[] fields = line.substring(2).split(" ");
				payloadType = fields.length > 3 ? Integer.parseInt(fields[3]) : -1;
			} else if (line.startsWith("a=rtpmap:" + payloadType + " ")) {
				String[] map = line.substring(line.indexOf(' ') + 1).split("/");
				encoding = map[0];
				clockRate = map.length > 1 ? Long.parseLong(map[1].trim()) : 0;
			} else if (line.startsWith("a=fmtp:" + payloadType + " ")) {
				parameters = line.substring(line.indexOf(' ') + 1);
			} else if (line.startsWith("a=mpeg4-esid:")) {
				esId = Integer.parseInt(line.substring(13).trim());
			} else if (line.startsWith("a=control:")) {
				control = line.substring(10).trim();
			}
		}
		config = configData(parameters);
		int index = encoding != null ? RtpPayloadTypes.indexOfEncodingName(encoding) : RtpPayloadTypes.indexOfStaticPayloadType(payloadType);
		payloadIndex = index;
		if (index >= 0 && clockRate == 0)
			clockRate = RtpPayloadTypes.getClockRate(index);
		if (index == 8) {
			SdpMediaDescription description = new SdpMediaDescription(index, 0, config, payloadType, (int) clockRate);
			for (StringTokenizer p = new StringTokenizer(parameters != null ? parameters : "", ";"); p.hasMoreTokens();) {
				String parameter = p.nextToken().trim();
				int eq = parameter.indexOf('=');
				if (eq > 0)
					description.setParameter(parameter.substring(0, eq).trim(), parameter.substring(eq + 1).trim());
			}
			if (description.formatParameters.get("mode") == null)
				throw new IOException("mpeg4-generic stream without a mode: " + parameters);
			payload = new Mpeg4GenericPayloadFormat(new RtpMpeg4Config(description));
		} else if (index >= 0) {
			payload = PayloadFormat.create(index, null);
		}
		if (payload == null || clockRate <= 0)
			throw new IOException("Unsupported RTP payload: " + payloadType + " " + encoding);
	}

	/** The config format parameter, in hex; null when there is none. */
	private static byte[] configData(String parameters) {
		if (parameters == null)
			return null;
		for (StringTokenizer p = new StringTokenizer(parameters, ";"); p.hasMoreTokens();) {
			String parameter = p.nextToken().trim();
			if (parameter.toLowerCase().startsWith("config=")) {
				String hex = parameter.substring(7).trim();
				byte[] data = new byte[hex.length() / 2];
				for (int i = 0; i < data.length; i++)
					data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				return data;
			}
		}
		return null;
	}

	/** The largest packet the stream's transport takes: any UDP datagram. */
	public int getBlockSize() {
		return 65536;
	}
}
