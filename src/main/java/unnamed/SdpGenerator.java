package unnamed;

import java.util.Enumeration;

/**
 * The SDP text of a hinted MP4 file: the movie part (session attributes, with the session's
 * initial object descriptor) and, for each hint track, its media description. Lines end in CRLF.
 */
public class SdpGenerator {
	private static final String CRLF = "\r\n";

	/**
	 * Encoding names and parameter names of SDP compare without regard to case.
	 */
	public static boolean matches(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}

	public static String toHex(byte[] bytes) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			text.append(ByteHexUtil.toHex(bytes[i]));
		}
		return text.toString();
	}

	/**
	 * The movie part: the ISMA compliance of the given profile (none when it is below 0) and the
	 * session's initial object descriptor as a base64 data URL.
	 */
	public static String sessionDescription(byte[] iod, int ismaProfile) {
		StringBuffer text = new StringBuffer();
		if (ismaProfile >= 0) {
			text.append("a=isma-compliance:").append(ismaProfile).append(",1.0,1").append(CRLF);
		}
		text.append("a=mpeg4-iod: \"data:application/mpeg4-iod;base64,");
		text.append(java.util.Base64.getEncoder().encodeToString(iod)).append('"').append(CRLF);
		return text.toString();
	}

	/**
	 * The media description of a hint track: media, payload type, bitrate (bit/s), encoding name,
	 * clock rate and channels, format parameters, the ES id of the stream and the track to play.
	 */
	public static String mediaDescription(SdpMediaDescription media, int bitrate, int esId, int hintTrackId) {
		int type = media.payloadType;
		StringBuffer text = new StringBuffer();
		text.append("m=").append(RtpPayloadTypes.getMediaType(media.payloadIndex)).append(" 0 RTP/AVP ").append(type).append(CRLF);
		if (bitrate > 0) {
			text.append("b=AS:").append((bitrate + 999) / 1000).append(CRLF);
		}
		text.append("a=rtpmap:").append(type).append(' ').append(RtpPayloadTypes.getEncodingName(media.payloadIndex));
		text.append('/').append(media.clockRate);
		if (media.channelConfig > 0) {
			text.append('/').append(media.channelConfig);
		}
		text.append(CRLF);
		if (media.getFormatParameters() != null) {
			text.append("a=fmtp:").append(type).append(' ').append(media.getFormatParameters()).append(CRLF);
		}
		text.append("a=mpeg4-esid:").append(esId).append(CRLF);
		text.append("a=control:trackID=").append(hintTrackId).append(CRLF);
		return text.toString();
	}

	/**
	 * The SDP text in the 'hnti' box of user data: 'rtp ' for a movie, 'sdp ' for a track; null
	 * when there is none.
	 */
	public static String find(BoxContainer userData) {
		for (Enumeration e = userData.boxEnumeration(); e.hasMoreElements();) {
			Box box = (Box) e.nextElement();
			if (!box.getType().equals("hnti")) {
				continue;
			}
			for (Enumeration f = ((BoxContainer) box).boxEnumeration(); f.hasMoreElements();) {
				Box sdp = (Box) f.nextElement();
				if (sdp instanceof RtpSdpBox) {
					return ((RtpSdpBox) sdp).getSdpText();
				}
				if (sdp.getType().equals("sdp ")) {
					byte[] data = ((FallbackBox) sdp).getData();
					return ByteText.decode(data, 0, data.length);
				}
			}
		}
		return null;
	}
}
