package unnamed;

/**
 * Media information of an MP4 file: loading, size and duration come from SingleFile.
 */
public class Mp4Track extends SingleFile {
}
