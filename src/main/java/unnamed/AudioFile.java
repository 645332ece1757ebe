package unnamed;

/**
 * Media information of an audio file (MP3, AAC): loading and duration come from SingleFile.
 */
public class AudioFile extends SingleFile {
}
