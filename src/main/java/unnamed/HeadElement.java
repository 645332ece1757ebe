package unnamed;

/**
 * The head element.
 */
public class HeadElement extends XmtElement {
}
