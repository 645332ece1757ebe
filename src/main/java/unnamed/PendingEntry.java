package unnamed;

/**
 * The media object of an object descriptor whose streams are themselves OD or scene streams.
 */
public class PendingEntry extends Controller {
}
