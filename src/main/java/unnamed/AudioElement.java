package unnamed;

/**
 * The audio element: a Sound2D of an AudioSource playing its src.
 */
public class AudioElement extends ExternalMediaElement {
	public String sourceKey(ConvertContext c) { return defName("AS", c); }
}
