package unnamed;

/**
 * The native engine that encodes an MP4 file as an MPEG-4 Multiplex file, loaded by class name.
 */
public interface MultiplexEncoder {
	void setProfile(int profile);

	void setEnabled(boolean enabled);

	void setHintFormat(int hintFormat);

	/** mode as in EncoderOptions; size in bytes, time in seconds. */
	void setBufferLimit(int mode, int size, double time);

	/** Returns 0 when the file is written. */
	int encode(String sourcePath, String targetPath) throws Exception;

	/** Seconds of the stream buffered before playback can start. */
	double getInitialDelay();
}
