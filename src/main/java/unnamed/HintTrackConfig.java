package unnamed;

/**
 * Settings of the streams written for transport: the hint format and the buffer limit.
 */
public class HintTrackConfig implements ConfigurationSource {
	public int hintFormat = 0;

	public EncoderOptions bufferSpec = new EncoderOptions();
}
