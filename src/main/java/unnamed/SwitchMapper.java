package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Maps an MPEG-4 Switch element, keeping only one of its alternatives
 */
public class SwitchMapper extends MediaConverterBase {
    /**
     * Object instance control variable for output of debugging messages
     */
    private static boolean debug = false;

    /**
     * The element that holds the alternative elements of the MPEG-4 Switch
     */
    public SwitchElement switchElement = null;

    /**
     * Alternative element candidates
     */
    public Vector elements = new Vector();

    /**
     * The context being used in the conversion
     */
    public TestMappingSink mapping = null;


    /**
     * Constructor
     */
    public SwitchMapper() {
    }

    /**
     * Method to apply the transformation specified on this object.
     * <p>
     * During application the object will perform the transformation on
     * the data as specified by this transformation.
     */
    public void applyMapping() {
        if (debug) log(1, 0, "PrnSwitch.doMapping() - entered");

        // pick the right alternative element
        Object c0 = null, c1 = null;
        Object t0 = null, t1 = null;
        Object l0 = null;

        // fetch the elements
        elements =  switchElement.getChildren();

        // keep the first child and remove all the others
        Enumeration e = new Vector(elements).elements();
        // The first child is the one kept; a switch whose alternatives all failed their tests
        // keeps nothing.
        if (!e.hasMoreElements()) return;
        XmtElement pickedElement = (XmtElement)e.nextElement();
        // Every later child is removed from the switch, so only the first alternative stays.
        while (e.hasMoreElements()) {
            XmtElement element = (XmtElement)e.nextElement();

            // remove element
            switchElement.removeChild(element);
        }

        if (debug) log(1, 0, "PrnSwitch.doMapping() - exiting");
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
        super.init(converter, element);

        // make sure element is an instance of IswitchElement
        if (!(element instanceof SwitchElement)) {
            if (debug) log(1, 0, new StringBuffer("PrnSwitch.init() - element=").append(element).append(" is not an instance of SwitchElement").toString());
            // Non-switch elements are rejected before switchElement is set, so removeMismatched
            // only ever runs on a SwitchElement.
            throw new Exception("");
        }

        // init object with calling element params
        this.switchElement = (SwitchElement)element;
        // removeMismatched below calls removeChild on switchElement, so switchElement must be
        // assigned first.
        this.mapping = converter.context;

        // remove mismatched elements
        removeMismatched(element.getChildren());

        if (debug) log(1, 0, new StringBuffer("PrnSwitch.init() - switchElement  =").append(switchElement).toString());
    }

    /**
     * force choice elements: removes every element whose key differs
     * from the key of the first choice element
     */
    private void removeMismatched(Vector elements) {
        int t0 = 0x7b;
        int t1 = 0x7b;

        // fetch choice
        XmtElement choiceEl = null;
        // Only the first ChoiceElement sets the key; later choices are checked like any other
        // child.
        for (int i=0; i<elements.size(); ++i) {
            if (elements.get(i) instanceof ChoiceElement) {
                choiceEl = (ChoiceElement)elements.get(i);
                break;
            }
        }
        // Without a ChoiceElement no child is removed.
        if (choiceEl == null) return;

        // parse choice
        t0 = choiceEl.key.intValue();
        if (elements.size() > 1) t1 = ((XmtElement)elements.get(1)).key.intValue();

        // Walking from the end keeps the indices still to be visited valid while
        // elements.remove(i) shifts the tail down.
        for (int i=elements.size()-1; i>=0; --i) {
            // A child stays only if its key equals the first choice's key, so that choice itself
            // always stays.
            if (((XmtElement)elements.get(i)).key.intValue() != t0) {
                // remove
                XmtElement n = (XmtElement)elements.get(i);

                // remove
                switchElement.removeChild(n);
                // Removing from both the switch and the passed vector keeps the two in step.
                elements.remove(i);
            }
        }
    }
}
