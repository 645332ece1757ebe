package unnamed;

/**
 * An external engine that converts an MP4 file to MVR or M2T, loaded by class name.
 */
public interface Transcoder {
	void setOptions(int mode, double time, int size);

	void setTransportStream(boolean transportStream);

	void setMaxSize(int maxSize);

	int convert(String sourcePath, String targetPath) throws Exception;

	double getDuration();
}
