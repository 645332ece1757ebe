package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The SDP media description of one RTP payload: payload type, clock rate, channels and the format
 * parameters (a=fmtp), kept under lower-case names and written in the order they were set.
 */
public class SdpMediaDescription {
	public int payloadIndex;
	public int payloadType;
	public int clockRate;
	public int frameDuration;
	public int channelConfig;
	public Hashtable formatParameters = new Hashtable();
	private final Vector parameterNames = new Vector();
	private final byte[] config;

	/**
	 * A static payload: its type number and clock rate come from RtpPayloadTypes.
	 */
	public SdpMediaDescription(int payloadIndex, int frameDuration, byte[] config) {
		this(payloadIndex, frameDuration, config, RtpPayloadTypes.getStaticPayloadType(payloadIndex),
				RtpPayloadTypes.getClockRate(payloadIndex));
	}

	public SdpMediaDescription(int payloadIndex, int frameDuration, byte[] config, int payloadType, int clockRate) {
		this.payloadIndex = payloadIndex;
		this.frameDuration = frameDuration;
		this.config = config;
		this.payloadType = payloadType;
		this.clockRate = clockRate;
	}

	public void setParameter(String name, String value) {
		String key = name.toLowerCase();
		if (formatParameters.put(key, value) == null) {
			parameterNames.addElement(name);
		}
	}

	public byte[] getConfigData() {
		return config;
	}

	/**
	 * ISMACryp streams name their crypto suite among the format parameters.
	 */
	public void enableEncryption() {
		setParameter("ISMACrypCryptoSuite", "AES_CTR_128");
	}

	public static String encodeKey(byte[] key) {
		return "base64," + java.util.Base64.getEncoder().encodeToString(key);
	}

	/**
	 * The a=fmtp value: "name=value" pairs joined by "; ", or null when there are none.
	 */
	public String getFormatParameters() {
		if (parameterNames.isEmpty()) {
			return null;
		}
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < parameterNames.size(); i++) {
			String name = (String) parameterNames.elementAt(i);
			text.append(i == 0 ? "" : "; ").append(name).append('=').append(formatParameters.get(name.toLowerCase()));
		}
		return text.toString();
	}
}
