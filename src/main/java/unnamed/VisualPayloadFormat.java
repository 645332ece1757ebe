package unnamed;

/**
 * MPEG-4 video over RTP (MP4V-ES, RFC 3016): no payload header, one video frame or one piece of
 * one per packet; the decoder config goes before the first frame and into the fmtp config.
 */
public class VisualPayloadFormat extends PayloadFormat {
	private final RtpMpeg4Config config;

	public VisualPayloadFormat(RtpMpeg4Config config) {
		this.config = config;
	}

	public PayloadFormat createEmpty() {
		return new VisualPayloadFormat(config);
	}

	public void configure(SdpMediaDescription description) {
		description.setParameter("profile-level-id", String.valueOf(config.profileLevelId));
		if (description.getConfigData() != null) {
			description.setParameter("config", SdpGenerator.toHex(description.getConfigData()));
		}
	}

	protected boolean aggregates() {
		return false;
	}
}
