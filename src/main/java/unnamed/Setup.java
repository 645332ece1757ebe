package unnamed;

/**
 * The setup slots of StreamInfo2 and TrackBoxes (nothing fills them).
 */
public class Setup {
}
