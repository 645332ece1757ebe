package unnamed;

/**
 * The customAttributes element.
 */
public class CustomAttributesElement extends XmtElement {
}
