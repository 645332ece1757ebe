package unnamed;

/**
 * A sample entry of 'stsd': the data reference it uses and the decoder configuration it holds.
 */
public interface DataReferenceEntry {
	short getDataReferenceIndex();

	Attribute getDecoderInfo() throws BoxParseException;

	String getDisplayName();

	byte[] getConfigBytes();

	void initConfig(short dataReferenceIndex, byte[] config, int length) throws Mp4Exception;

	void setDescriptor(Attribute descriptor) throws BoxParseException;
}
