package unnamed;

/**
 * A media element whose stream is given by an object descriptor.
 */
public interface ExternalElementNode {
	/** The object descriptor id of the instance. */
	String objectDescriptorId(ConvertContext instance);

	/** The ES_ID of the stream of the instance. */
	String esId(ConvertContext instance);

	/** The src as written. */
	String getSourcePath();

	/** The media file named by src, beside the XMT-O document when src is relative. */
	String getMediaFile();
}
