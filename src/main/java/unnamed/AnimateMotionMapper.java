package unnamed;

/**
 * XMT AnimateMotionMapper does a conversion from an XMT-O animateMotion element
 * to an XMT-A counterpart.
 * <p>
 * The mapper uses the
 * <code>AnimationElementMapper</code> for the main conversion
 * <p>
 */
public class AnimateMotionMapper extends AnimationElementMapper {
    /**
     * Object instance control variable for output of debugging messages
     */
    private static boolean debug = false;

    /**
     * The animate element that is converted by this XMT-A translation
     */
    private AnimateMotionElement animateMotion = null;

    /**
     * Constructor
     */
    public AnimateMotionMapper() {
    }

    /**
     * Indicates the name of the property that is edited.
     */
    public String getNodeId() {
        // This mapper always edits the translation field of its target.
        return "translation";
    }

    /**
     * Method to allow the transformation to be initialized.
     * <p>
     * The element passed is used as the source data of the transformation
     * and should be of the required type for the object transform.
     *
     * @param converter The document that holds the element, and will be
     *        the target of the transformation.
     * @param element The data element that the transformation will be applied to
     * @throws Exception if the data is of invalid type or conditions are
     *         are wrong for the transformation.
     */
    public void init(Xmto2XmtaConverter converter, XmtElement element) throws Exception {
        // Base initialisation runs before the type check, so it happens even for an element that
        // is then rejected.
        super.init(converter, element);

        // make sure element is an instance of AnimateMotionElement
        if (!(element instanceof AnimateMotionElement)) {
            if (debug) log(1, 0, new StringBuffer("AniAnimateMotion.init() - element=").append(element).append(" is not an instance of animateMotion").toString());
            // On rejection animateMotion stays null and the exception stops initialisation.
            throw new Exception("");
        }
        // The cast cannot fail, since the instanceof check above has passed.
        this.animateMotion = (AnimateMotionElement)element;

        if (debug) log(1, 0, new StringBuffer("AniAnimateMotion.init() - treeAnimateMotion_=").append(animateMotion).toString());
    }
}
