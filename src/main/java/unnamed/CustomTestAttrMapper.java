package unnamed;

/**
 * XMT PrnContainsCustomTestAttr takes a printer object and compares
 * its customTest attribute to the context custom test set and does
 * action or not
 */
public class CustomTestAttrMapper extends MediaConverterBase {
    /**
     * Object instance control variable for output of debugging messages
     */
    private static boolean debug = false;

    /**
     * The element that holds the custom test attribute and is dependent upon
     * the custom test attribute matching the context test attribute
     */
    public XmtElement element = null;

    /**
     * Interface of the above element
     */
    public CustomTestHolder testAttr = null;

    /**
     * The context being used in the conversion
     */
    public TestMappingSink mapping = null;


    /**
     * Constructor
     */
    public CustomTestAttrMapper() {
    }

    /**
     * Method to apply the transformation specified on this object.
     * <p>
     * During application the object will perform the transformation on
     * the data as specified by this transformation.
     */
    public void applyMapping() {
        // looks if its custom test attr matches the context's
        // and remove it is not same
        boolean test = mapping.matchesCustomTest(testAttr.getCustomTest());
        // The match is computed outside the debug block, so the logged result is the same one that
        // decides disposal below.
        if (debug) {
            StringBuffer buffer = new StringBuffer("PrnContainsCustomTestAttr.doMapping() -");
            buffer.append(" test=").append(test).append((test)?(" "):(""));
            buffer.append(" <").append(element.element.getNodeName());
            String id = element.elementId;
            // A null or empty id is left out of the debug line rather than printed as id="".
            if (id != null && !id.equals(""))
                buffer.append(" ").append("id").append("=\"").append(id).append("\"");
            String customTest = testAttr.getCustomTest();
            if (customTest != null && !customTest.equals(""))
                buffer.append(" ").append("customTest").append("=\"").append(customTest).append("\"");
            buffer.append(">");
            log(1, 0, buffer.toString());
        }

        // A matching custom test keeps the element untouched; only a mismatch disposes of it.
        if (test) return;
        element.dispose();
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
        // The base is initialised first, even for an element that the type check below then
        // rejects.
        super.init(converter, element);

        // make sure element is an instance of IcustomTestAttr that has a customTest attribute
        if (!(element instanceof CustomTestHolder)) {
            if (debug)
                log(1, 0, new StringBuffer("PrnContainsCustomTestAttr.init() - element=").append(element).append(" is not an instance of IcustomTestAttr").toString());
            // Elements without a custom test holder are rejected here, so the cast to
            // CustomTestHolder below cannot fail.
            throw new Exception("");
        }

        // init object with calling element params
        this.element = element;
        // mapping must be set before registerElement is called on it below.
        this.mapping = converter.context;
        // testAttr and element are the same object seen through two types.
        this.testAttr = (CustomTestHolder)element;

        // add this mapping step to the target mapping
        mapping.registerElement(this.element);
    }
}
