package unnamed;

/**
 * A medium played from the file named by its src (audio, video, img): its simple duration, when
 * dur does not give one, is the duration of the file.
 */
public abstract class ExternalMediaElement extends MediaElement implements ExternalElementNode, NamedNode {
	public String src;
	private MediaObjectInformation info;

	public boolean setAttribute(String name, String value) {
		if (!name.equals("src"))
			return super.setAttribute(name, value);
		src = value;
		return true;
	}

	public String objectDescriptorId(ConvertContext c) { return defName("OD", c); }
	public String esId(ConvertContext c) { return defName("ES", c); }
	public String getSourcePath() { return src; }
	public String getMediaFile() { return TreeExternalElement.mediaPath(this, src); }
	public String getName() { return src; }

	public MediaObjectInformation mediaInfo() {
		if (info == null)
			info = new MediaObjectInformation(getMediaFile());
		return info;
	}

	/** The duration of the file in milliseconds, 0 when it has none or is not read. */
	public long intrinsicDuration() {
		return mediaInfo().getDuration();
	}
}
