/*
 * Converts an XMT-O DOM document into content of a supplied XMT-A DOM document by mirroring the
 * source in a tree of XmtElement objects and running ordered passes over that tree. convert checks
 * both roots, then createNode builds the tree recursively, picking each element's class from a
 * static name-to-class table that initElementClasses fills once. performPasses then validates the
 * tree, runs the early passes, builds the timing table and transition mapper, runs the late
 * passes, inserts and finishes the tree, and optimizes the output document. The id, reference and
 * index tables are cleared on each call and shared with the elements and passes. Progress and
 * failures reach registered listeners as LogEvents through dispatchMessage.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles the conversion of an XMT-O file into an XMT-A file.
 *
 */
public class Xmto2XmtaConverter implements Converter {


    /**
     * Display additional debug info
     */
    private static boolean debugEnabled = false;

    /**
     * The XMT-A document being written.
     */
    public Document outputDocument;

    /**
     * The XMT-O document being read.
     */
    private Document inputDocument;

    /**
     * After the tree has been built we hang on to the
     * reference here.
     */
    private AtNodeElement rootElement;

    /**
     * Declare a Hashtable for figuring out which class goes with
     * which element name.
     */
    private static Hashtable elementClasses = new Hashtable(89);

    /**
     * Keep track of if we've initialized the element Hashtable.
     */
    private static boolean initialized = false;


    /**
     * Shared with the elements and the conversion passes.
     */
    private Hashtable elementIds = new Hashtable(89);

    /**
     * Shared with the elements.
     */
    private Hashtable elementRefs = new Hashtable(89);

    /**
     * Shared with the elements and the conversion passes.
     */
    private Hashtable elementIndex = new Hashtable(89);


    /**
     * Created while performing the passes.
     */
    public TimingTable timeScheduler = null;

    /**
     * Created while performing the passes.
     */
    public TransitionMapper transitionMapper = null;


    /**
     * Used to broadcast LogEvents to interested parties.
     */
    private EventListenerList listeners = new EventListenerList();


    /**
     * Internationalizable Messages.
     */
    private ResourceBundle messages = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes",
            Locale.getDefault());

    /**
     * Name of the source. <code>null</code> indicates unknown.
     */
    public String sourceName = null;

    /**
     * Holds the name of the file that is being converted into.
     */
    public String outputName = "";

    /**
     * Validation flag.
     * <p>default = true</p>
     */
    public boolean validating = true;

    /**
     * Minimum desired Error Level
     */
    public int minLogLevel = 1;

    /**
     * Maximum desired Error Level
     */
    public int maxLogLevel = 1;

    /**
     * configuration options
     */
    private int flags = 17;


    /**
     * Identifies how many conversion steps have been completed.
     */
    private int stepCount = 0;

    /**
     * Flag indicating that the conversion should terminate.
     */
    private boolean aborted = false;

    /**
     * Hold on to the testing context information.
     */
    public TestMappingSink context = new TestMappingSink();

    /**
     * Hold on to the options for what type of tests to include/exclude.
     */
    public AttrTestSink options = new AttrTestSink();


    /**
     * Class instance initializer.
     *
     */
    public Xmto2XmtaConverter() {
        // The element-name table is static and filled only once, so only the first instance built
        // pays for the reflective class lookups, and later instances reuse it. Field initializers
        // run before this body, so the message bundle is already loaded here.
        // ResourceBundle.getBundle throws MissingResourceException when the bundle cannot be
        // found, so a missing bundle makes the constructor fail before this check is reached.
        if (!initialized) {
            // initElementClasses checks and sets the same static flag itself, so this test only
            // saves a call once the table exists.
            initElementClasses();
        }
    }



    /**
     * Add a listener for information from the Xmto2Xmta Conversion.
     *
     * @param listener
     */
    public void addListener(ConversionListener listener) {
        // Listeners are stored under the ConversionListener class key, and dispatchMessage
        // delivers only to entries registered under exactly that key. EventListenerList keeps
        // duplicates, so a listener added twice receives every event twice.
        listeners.add(ConversionListener.class, listener);
    }



    /**
     * This is the one method of work for the whole class.
     *
     * @param sourceDoc  Reference to a Source Document
     * @param sinkDoc  Reference to a Sink Document
     * @throws Exception  If the conversion fails an Exception is thrown.
     */
    public void convert(Document sourceDoc, Document sinkDoc) throws Exception {

        // Both sinks are pointed back at this converter before any check runs, so even a call that
        // throws below leaves them referring to this instance. Doing this on every call also
        // covers sinks swapped in through setContext or setOptions since the last conversion.
        context.converter = this;
        options.converter = this;

        // Debug events use kind 1, which dispatchMessage routes to onDebug. They are sent only
        // while the static debugEnabled flag is set, and every debug block in this class follows
        // the same pattern.
        if (debugEnabled) {
            dispatchMessage(new LogEvent(this, 1,
                                         0,
                                         "Xmto2Xmta.convert() - entered"));
        }
        // The step counter, the abort flag, the id generator and the three element tables are
        // reset per call. timeScheduler and transitionMapper keep whatever an earlier conversion
        // on this instance left in them until they are written again.
        stepCount = 0;
        aborted = false;
        // IdGenerator.reset is called on the class, not on this instance, so its effect is not
        // limited to this converter.
        IdGenerator.reset();
        elementIds.clear();
        elementRefs.clear();
        elementIndex.clear();
        // Any null document, or any document without a root element, fails the call before either
        // document is stored. In that case inputDocument and outputDocument keep whatever an
        // earlier call stored in them.
        if ((sourceDoc == null) || (sinkDoc == null) ||
            (sourceDoc.getDocumentElement() == null) ||
            (sinkDoc.getDocumentElement() == null)) {
            // handle and error in the reference to one of the Documents
            MessageFormat msgfmt = new MessageFormat(messages.getString("a"));
            String dtd = "";

            // Chooses which document the message names. When the source is usable, the fault must
            // lie with the sink, so XMT-A is named; otherwise XMT-O is named, even if both are
            // unusable. For example, a valid source with a null sink reports XMT-A, while a null
            // source with a valid sink, or two nulls, reports XMT-O.
            if ((sourceDoc != null) &&
                (sourceDoc.getDocumentElement() != null)) {
                dtd = "XMT-A";
            } else {
                dtd = "XMT-O";
            }
            // The message under key a is a MessageFormat pattern whose only argument is the chosen
            // document name.
            String msg = msgfmt.format(new Object[] {dtd});

            // Kind 4 reaches onError in every listener before the exception is thrown, so
            // listeners learn of the failure even if the caller discards the exception.
            dispatchMessage(new LogEvent(this, 4,
                                         0,
                                         msg));

            if (debugEnabled) {
                dispatchMessage(new LogEvent(this, 1,
                                             0,
                                             "Xmto2Xmta.convert() - exiting failure=" +
                                             msg));
            }
            // The exception carries the same text as the error event. By this point the tables and
            // IdGenerator have already been reset and the sinks point here, but nothing has been
            // read from either document.
            throw new java.lang.Exception(msg);
        }

        // hang on to the original source and sink Documents so they can
        // be referenced later.
        outputDocument = sinkDoc;
        // Both references are kept in fields because createNode passes outputDocument to every
        // element it initializes and buildRootTree reads inputDocument's root again. They are
        // stored before the root-name checks, so a call that fails those checks still leaves them
        // pointing at the new documents.
        inputDocument = sourceDoc;

        // Record how long it takes to build the conversion tree.
        long startTime = 0;
        long endTime = 0;

        String msg = null;
        // getNodeName returns the qualified name, including any namespace prefix. A root written
        // with a prefix therefore fails the check below even when its local name is XMT-O.
        String name = inputDocument.getDocumentElement().getNodeName();

        // The source root must be exactly XMT-O, case included. That is also the key
        // initElementClasses maps to XmtoElement, and buildRootTree looks the root up under it.
        if ((name == null) || (!name.equals("XMT-O"))) {
            MessageFormat msgfmt = new MessageFormat(messages.getString("b"));

            // A null name is replaced by an empty string, because MessageFormat would otherwise
            // print the word null as the actual root name.
            if (name == null) {
                name = "";
            }

            // The pattern under key b takes the expected root name as its first argument and the
            // actual one as its second. The same pattern serves the sink check below and the root
            // check in buildRootTree.
            msg = msgfmt.format(new Object[] {"XMT-O", name});

            dispatchMessage(new LogEvent(this,
                                         4,
                                         0, msg));

            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.convert() - exiting failure=" +
                                             msg));
            }
            throw new java.lang.Exception(msg);
        }

        // The sink is checked only after the source passes. When both roots are wrong, only the
        // source mismatch is reported.
        name = outputDocument.getDocumentElement().getNodeName();

        // The sink root must be exactly XMT-A. Apart from this name check, this method does not
        // inspect or clear the sink's existing content before conversion begins.
        if ((name == null) || (!name.equals("XMT-A"))) {
            MessageFormat msgfmt = new MessageFormat(messages.getString("b"));

            if (name == null) {
                name = "";
            }

            // Same pattern as the source check, with XMT-A as the expected name and the sink
            // root's name as the actual one.
            msg = msgfmt.format(new Object[] {"XMT-A", name});

            dispatchMessage(new LogEvent(this,
                                         4,
                                         0, msg));

            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.convert() - exiting failure=" +
                                             msg));
            }
            throw new java.lang.Exception(msg);
        }

        // The timestamps only feed the debug elapsed-time message. TimeUtil.elapsed takes the end
        // time first and the start time second, here and in performPasses.
        startTime = System.currentTimeMillis();
        // buildRootTree either stores a new tree in rootElement or throws, and a throw also leaves
        // convert. performPasses below therefore never runs on a root left over from an earlier
        // conversion.
        buildRootTree();
        endTime = System.currentTimeMillis();
        if (debugEnabled) {
            dispatchMessage(new LogEvent(this, 1,
                                         0,
                                         "Xmto2Xmta.convert() - time to generate Convert Tree took=" +
                                         TimeUtil.elapsed(endTime,
                                                                   startTime)));
        }
        // The abort flag is checked before the step counter moves. A stop requested during the
        // tree build returns with stepCount still 0, and no validation or pass runs.
        if (aborted) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this, 1,
                                             0,
                                             "Xmto2Xmta.convert() - exiting"));
            }
            return;
        }
        // Counts the tree build as the first step. A full run then adds one step each for
        // validation, the four early passes, the timing table, the transition mapper, the nine
        // late passes, tree insertion and the optimizer: 1+1+4+1+1+9+1+1 = 19.
        stepCount++;
        // convert returns normally both after a full run and after performPasses stops on the
        // abort flag. Only the output document and the dispatched events differ between the two.
        performPasses();
        if (debugEnabled) {
            dispatchMessage(new LogEvent(this, 1,
                                         0,
                                         "Xmto2Xmta.convert() - exiting"));
        }
        return;
    }

    /**
     * Returns an XmtElement based on a given DOM Element.
     *
     * @param el Reference to the DOM Element the Element should be based on.
     * @return a reference to the newly created element.
     */
    public XmtElement createNode(Element el) {
        // Builds the conversion subtree for el depth first. The node for el is created and
        // initialized before any of its children, and children follow in document order. Because
        // the tables are shared, each element's init sees them as the init calls of every element
        // earlier in document order left them, but not as later elements will change them.
        XmtElement node = null;
        String elementName = el.getNodeName();
        // The lookup key is the DOM node name exactly as written, prefix included. An element
        // whose name is not in the static table produces no node.
        Class treeClass = (Class)elementClasses.get(elementName);

        // Unknown elements are reported at kind 2, which dispatchMessage sends to onOther, and
        // null is returned. The caller then drops the element together with all of its
        // descendants, because the recursion never reaches them.
        if (treeClass == null) {
            // we didn't get an internal Class for this element.
            MessageFormat msgfmt = new MessageFormat(messages.getString("d"));
            String msg = msgfmt.format(new Object[] {elementName});

            dispatchMessage(new LogEvent(this, 2,
                                         0, msg));
            return null;
        }

        try {
            // Create an instance of this class.
            Object instance = treeClass.newInstance();

            // Reports the same kind-2 message as an unknown element name and yields no node.
            if (instance == null) {
                MessageFormat msgfmt = new MessageFormat(messages.getString("d"));
                String msg = msgfmt.format(new Object[] {elementName});

                dispatchMessage(new LogEvent(this, 2,
                                             0, msg));
                return null;
            }

            // Initialize the element.
            node = (XmtElement)instance;
            // init runs before any child is attached. The element receives the shared id,
            // reference and index tables, the output document and this converter, but has no
            // children of its own yet. The output document is whatever convert stored last, or
            // null if createNode is called before the first convert.
            node.init(el, elementIds, elementRefs, elementIndex,
                      outputDocument, this);
        } catch (Exception e) {
            // A failure in construction or init is not fatal. The element is reported like an
            // unknown name and skipped with its subtree, while its siblings are still converted.
            MessageFormat msgfmt = new MessageFormat(messages.getString("d"));
            String msg = msgfmt.format(new Object[] {elementName});

            dispatchMessage(new LogEvent(this, 2,
                                         0, msg));
            // The exception text and stack trace are only emitted while debugging is enabled.
            // Otherwise listeners receive just the kind-2 message naming the element.
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this, 1,
                                             0,
                                             "Xmto2Xmta.createElement() - exception=" +
                                             e));
                dispatchMessage(new LogEvent(this, 1,
                                             0,
                                             "Xmto2Xmta.createElement() - exiting failure=" +
                                             msg));
                e.printStackTrace();
            }
            return null;
        }

        // Only containers get children. For a non-container, any child elements in the source are
        // never converted and never pass through init.
        if (node.isContainer()) {
            // If this element is a container
            NodeList children = el.getChildNodes();

            // The count is read once before the loop. An element with no child nodes leaves the
            // container with an empty child list.
            if (children != null) {
                // then add each of its children to it.
                int count = children.getLength();

                for (int i = 0; i < count; i++) {
                    Node child = children.item(i);

                    // Text, comment and processing-instruction nodes are skipped, so only Element
                    // children become tree nodes.
                    if (child instanceof Element) {
                        XmtElement element = createNode((Element)child);

                        // Null results, from unknown or failed children, are left out. A
                        // container's child list keeps the order of its converted children but may
                        // be shorter than the number of child elements in the source.
                        if (element != null) {
                            node.addChild(element);
                        }
                    }
                }
            }
        }

        return node;
    }

    /**
     * Builds the conversion tree from the root element of the source
     * document. The root must map to an AtNodeElement.
     */
    private void buildRootTree() throws Exception {
        // get the root element
        Element el = inputDocument.getDocumentElement();

        // try to get an AtNodeElement associated with this element.
        XmtElement node = createNode(el);

        // The root must be an AtNodeElement. A null node, from an unknown or failed root, and a
        // node of any other class both lead to the same wrong-root message used in convert, even
        // though convert has already confirmed the name is XMT-O.
        if ((node != null) && node instanceof AtNodeElement) {
            // rootElement is replaced only on success, and every pass in performPasses is handed
            // this reference.
            rootElement = (AtNodeElement)node;
        } else {
            String name = null;
            // Uses the same pattern under key b as convert's root checks, so a caller cannot tell
            // from the text alone whether the name or the element class was rejected.
            MessageFormat msgfmt = new MessageFormat(messages.getString("b"));
            name = inputDocument.getDocumentElement().getNodeName();
            if (name == null) {
                name = "";
            }

            String msg = msgfmt.format(new Object[] {"XMT-O", name});

            dispatchMessage(new LogEvent(this, 4,
                                         0, msg));

            if (debugEnabled) {
                dispatchMessage(new LogEvent(this, 1,
                                             0,
                                             "Xmto2Xmta.convert() - exiting failure=" +
                                             msg));
            }
            // The kind-4 error event is dispatched before the throw. The exception passes through
            // convert to its caller, so performPasses never runs.
            throw new java.lang.Exception(msg);
        }
    }


    /**
     * Inserts the elements of the convert tree into the XMT-A tree,
     * descending only while an element agrees to it.
     *
     * @param parent reference to the element that holds the collection.
     */
    private void insertIntoTree(XmtElement parent) {
        // Pre-order walk. Each element is asked doInsertIntoXmtaTree before its children, and a
        // false result skips the whole subtree, so descendants of a refusing element are never
        // asked.
        if (!parent.doInsertIntoXmtaTree()) {
            return;
        }

        // handle each child in the order it was seen in the source document.
        Enumeration e = parent.getChildren().elements();
        for (int i = 0; e.hasMoreElements(); i++) {
            XmtElement treeElem = (XmtElement)e.nextElement();
            // Recursion depth equals the depth of the conversion tree, which follows the nesting
            // of converted container elements in the source.
            insertIntoTree(treeElem);
        }
    }


    /**
     * Allows the tree to perform anything associated with ending the tree.
     * Children are handled before their parent.
     */
    private void finishTree(XmtElement parent) {
        // Post-order walk over every element, including those whose subtrees insertIntoTree
        // skipped. Children are finished first, and a parent's endTree runs only after all of its
        // descendants have had theirs.
        Enumeration e = parent.getChildren().elements();

        for (int i = 0; e.hasMoreElements(); i++) {
            XmtElement treeElem = (XmtElement)e.nextElement();
            finishTree(treeElem);
        }

        if (!parent.endTree()) {
            return;
        }
    }


    /**
     * Runs the syntax validation for each element in the conversion tree.
     *
     * @param parent reference to the element that holds the collection.
     */
    private void validateSyntax(XmtElement parent) {
        // Same pre-order shape as insertIntoTree: a false from doValidateSyntax skips that
        // element's descendants. This walk does not stop the conversion by itself; performPasses
        // checks the abort flag only after the walk ends.
        if (!parent.doValidateSyntax()) {
            return;
        }

        Enumeration e = parent.getChildren().elements();
        for (int i = 0; e.hasMoreElements(); i++) {
            XmtElement treeElem = (XmtElement)e.nextElement();
            validateSyntax(treeElem);
        }
    }


    /**
     * Dispatches a message to all registered listeners, choosing the
     * listener method by the level of the event.
     *
     * @param event reference to the LogEvent to be broadcast.
     */
    public void dispatchMessage(LogEvent event)
    {
        // Guaranteed to return a non-null array.
        //
        Object[] listeners = this.listeners.getListenerList();

        // Process the listeners last to first.
        //
        for (int i = listeners.length-2; i>=0; i-=2) {

            // getListenerList returns a flat array of class and listener pairs, so index i holds
            // the registration class and i+1 the listener. Starting at length-2 and stepping by 2
            // visits the most recently added listener first; for two listeners the array has
            // length 4, and indices 2 then 0 are visited.
            if (ConversionListener.class == listeners[i]) {

                // Routing by kind: 0 goes to onInfo, 1 to onDebug, 3 to onWarning and 4 to
                // onError. Kind 2 and any other value fall through to onOther, which is where
                // createNode's kind-2 element messages arrive.
                switch(event.kind) {
                case 0:
                    ((ConversionListener)listeners[i+1]).onInfo(event);
                    break;

                case 1:
                    ((ConversionListener)listeners[i+1]).onDebug(event);
                    break;

                case 3:
                    ((ConversionListener)listeners[i+1]).onWarning(event);
                    break;

                case 4:
                    ((ConversionListener)listeners[i+1]).onError(event);
                    break;

                default:
                    ((ConversionListener)listeners[i+1]).onOther(event);
                    break;
                }
            }
        }
    }



    /**
     * Initialize the Hashtable of class names which is used for
     * determining which class goes with which element name. The
     * Hashtable is static so it will be available to all instances
     * of this class.
     */
    private void initElementClasses() {
        // initialized is static, so a single fill serves every instance in the same class loader,
        // whether that fill was complete or partial.
        if (initialized) {
            return;
        }
        // The flag is set before any lookup. A class that fails to load is therefore never retried
        // by later instances, and its element name stays absent, so createNode reports that
        // element as unknown every time it appears.
        initialized = true;

        // name records which element is being registered, so each catch can say in its debug text
        // which lookup failed.
        String name = "";

        // Each registration sits in its own try, so one class that cannot be loaded skips only
        // that entry. Class.forName throws ClassNotFoundException when a class is not on the class
        // path.
        try {
            name = "a";
            // The element name a is handled by ConditionalTestElement. Like every class registered
            // here, it must have a no-argument constructor and be an XmtElement, or createNode
            // reports the element as unconvertible.
            Class c = Class.forName("unnamed.ConditionalTestElement");

            if (c != null) {
                elementClasses.put("a", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "animate";
            Class c = Class.forName("unnamed.AnimateElement");

            if (c != null) {
                elementClasses.put("animate", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "animateColor";
            Class c = Class.forName("unnamed.AnimateColorElement");

            if (c != null) {
                elementClasses.put("animateColor", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "animateMotion";
            Class c = Class.forName("unnamed.AnimateMotionElement");

            if (c != null) {
                elementClasses.put("animateMotion", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "audio";
            Class c = Class.forName("unnamed.AudioElement");

            if (c != null) {
                elementClasses.put("audio", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "backdrop";
            Class c = Class.forName("unnamed.BackdropElement");

            if (c != null) {
                elementClasses.put("backdrop", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "body";
            Class c = Class.forName("unnamed.BodyElement");

            if (c != null) {
                elementClasses.put("body", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "chromakey";
            Class c = Class.forName("unnamed.ChromakeyElement");

            if (c != null) {
                elementClasses.put("chromakey", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "circle";
            Class c = Class.forName("unnamed.CircleElement");

            if (c != null) {
                elementClasses.put("circle", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "curve";
            Class c = Class.forName("unnamed.CurveElement");

            if (c != null) {
                elementClasses.put("curve", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "customAttributes";
            Class c = Class.forName("unnamed.CustomAttributesElement");

            if (c != null) {
                elementClasses.put("customAttributes", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "customTest";
            Class c = Class.forName("unnamed.CustomTestElement");

            if (c != null) {
                elementClasses.put("customTest", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "defs";
            Class c = Class.forName("unnamed.DefsElement");

            if (c != null) {
                elementClasses.put("defs", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "delay";
            Class c = Class.forName("unnamed.DelayElement");

            if (c != null) {
                elementClasses.put("delay", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "fontStyle";
            Class c = Class.forName("unnamed.FontStyleElement");

            if (c != null) {
                elementClasses.put("fontStyle", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "group";
            Class c = Class.forName("unnamed.GroupElement");

            if (c != null) {
                elementClasses.put("group", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "head";
            Class c = Class.forName("unnamed.HeadElement");

            if (c != null) {
                elementClasses.put("head", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "hotspots";
            Class c = Class.forName("unnamed.HotspotsElement");

            if (c != null) {
                elementClasses.put("hotspots", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "img";
            Class c = Class.forName("unnamed.ImageElement");

            if (c != null) {
                elementClasses.put("img", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "layout";
            Class c = Class.forName("unnamed.LayoutElement");

            if (c != null) {
                elementClasses.put("layout", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "lines";
            Class c = Class.forName("unnamed.LinesElement");

            if (c != null) {
                elementClasses.put("lines", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "material";
            Class c = Class.forName("unnamed.MaterialElement");

            if (c != null) {
                elementClasses.put("material", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "meta";
            Class c = Class.forName("unnamed.MetaElement");

            if (c != null) {
                elementClasses.put("meta", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "outline";
            Class c = Class.forName("unnamed.OutlineElement");

            if (c != null) {
                elementClasses.put("outline", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "par";
            Class c = Class.forName("unnamed.ParallelGroupElement");

            if (c != null) {
                elementClasses.put("par", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "param";
            // The param element is handled by NameValueProperty. createNode casts every instance
            // to XmtElement, so this class must be one for param elements to be converted.
            Class c = Class.forName("unnamed.NameValueProperty");

            if (c != null) {
                elementClasses.put("param", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "points";
            Class c = Class.forName("unnamed.PointsElement");

            if (c != null) {
                elementClasses.put("points", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "polygons";
            Class c = Class.forName("unnamed.PolygonsElement");

            if (c != null) {
                elementClasses.put("polygons", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "rectangle";
            Class c = Class.forName("unnamed.RectangleElement");

            if (c != null) {
                elementClasses.put("rectangle", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "region";
            Class c = Class.forName("unnamed.RegionElement");

            if (c != null) {
                elementClasses.put("region", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "seq";
            Class c = Class.forName("unnamed.SequenceElement");

            if (c != null) {
                elementClasses.put("seq", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "set";
            // The set element is handled by AniSetTree. The same XmtElement and
            // no-argument-constructor requirements apply as for every entry.
            Class c = Class.forName("unnamed.AniSetTree");

            if (c != null) {
                elementClasses.put("set", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "string";
            Class c = Class.forName("unnamed.StringElement");

            if (c != null) {
                elementClasses.put("string", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "switch";
            Class c = Class.forName("unnamed.SwitchElement");

            if (c != null) {
                elementClasses.put("switch", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "texture";
            Class c = Class.forName("unnamed.TextureElement");

            if (c != null) {
                elementClasses.put("texture", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "topLayout";
            Class c = Class.forName("unnamed.TopLayoutElement");

            if (c != null) {
                elementClasses.put("topLayout", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "transformation";
            Class c = Class.forName("unnamed.TransformElement");

            if (c != null) {
                elementClasses.put("transformation", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "transition";
            // transition and transitionFilter map to two different classes, so the two element
            // names are never built by the same type.
            Class c = Class.forName("unnamed.ReversibleTransitionSpec");

            if (c != null) {
                elementClasses.put("transition", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "transitionFilter";
            Class c = Class.forName("unnamed.RangedTransitionSpec");

            if (c != null) {
                elementClasses.put("transitionFilter", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "use";
            Class c = Class.forName("unnamed.UseElement");

            if (c != null) {
                elementClasses.put("use", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "video";
            Class c = Class.forName("unnamed.VideoElement");

            if (c != null) {
                elementClasses.put("video", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "XMT-O";
            // XMT-O is the root name convert requires. buildRootTree also requires the class
            // registered here to produce an AtNodeElement; otherwise every conversion fails with
            // the wrong-root message.
            Class c = Class.forName("unnamed.XmtoElement");

            if (c != null) {
                elementClasses.put("XMT-O", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        try {
            name = "xmtaMedia";
            Class c = Class.forName("unnamed.XmtaMediaElement");

            if (c != null) {
                elementClasses.put("xmtaMedia", c);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - " +
                                             "Unable to create classes for " +
                                             name +
                                             " exception=" +
                                             e));
            }
        }

        // At most 43 names are registered. With an initial capacity of 89 and the default load
        // factor of 0.75, the rehash threshold is 66, so the table never grows. Hashtable keys do
        // not come back in insertion order, so this debug listing does not follow the registration
        // order above.
        if (debugEnabled) {
            Enumeration e = elementClasses.keys();
            Class treeClass = null;
            String elementName = null;

            while (e.hasMoreElements()) {
                elementName = (String)e.nextElement();
                treeClass = (Class)elementClasses.get(elementName);

                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.initializeClassLists() - Created " + "elementName=" +
                                             elementName + " treeClass=" + treeClass));
            }
        }
    }


    /**
     * Execute the conversion passes against the convert tree.
     */
    private void performPasses() {
        if (debugEnabled) {
            dispatchMessage(new LogEvent(this, 1,
                                         0,
                                         "Xmto2Xmta.performPasses() - entered"));

            dispatchMessage(new LogEvent(this, 1,
                                         0,
                                         "Xmto2Xmta.performPasses() - begin doValidateSyntax"));
        }

        // end and start only feed the debug timing messages and are reused for every step below.
        long end, start = System.currentTimeMillis();

        // Validation walks the whole tree before any pass is built. It is the only step here not
        // driven by a ConversionPass object or a constructor.
        validateSyntax(rootElement);

        end = System.currentTimeMillis();

        if (debugEnabled) {
            dispatchMessage(new LogEvent(this, 1,
                                         0,
                                         "Xmto2Xmta.performPasses() - ended doValidateSyntax elapsed time=" +
                                         TimeUtil.elapsed(end, start)));
        }

        // stepCount becomes 2 here. The check that follows lets a stop requested during validation
        // prevent every pass from running.
        stepCount++;
        if (aborted) {
            return;
        }

        // All four early passes are constructed before the first one executes, so every
        // constructor sees the shared tables as tree building left them. Each pass receives this
        // converter, the id and index tables and the tree root, but not elementRefs, which only
        // the elements receive.
        ConversionPass[] earlyPasses = new ConversionPass[]
                                       {
                                       new ReferenceResolvePass(this,
                                                                elementIds,
                                                                elementIndex,
                                                                rootElement),
                                       new AttributeConvertPass
                                       (this,
                                        elementIds,
                                        elementIndex,
                                        rootElement),
                                       new TimingPass(this,
                                                      elementIds,
                                                      elementIndex,
                                                      rootElement),
                                       new MediaConvertPass(this,
                                        elementIds,
                                        elementIndex,
                                        rootElement),
        };

        // Runs the early passes in array order: reference resolution, attribute conversion,
        // timing, then media conversion. Each is timed and counted, and the abort check after each
        // one ends the run before the next. If an abort is raised during TimingPass, stepCount
        // stops at 5 (build, validation and three passes) and MediaConvertPass never runs.
        for (int i = 0; i < earlyPasses.length; i++) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.performPasses() - begin " +
                                             earlyPasses[i].getClass().getName()));
            }

            start = System.currentTimeMillis();

            // execute takes no arguments, so a pass works only through the converter, tables and
            // root given to its constructor.
            earlyPasses[i].execute();

            end = System.currentTimeMillis();

            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.performPasses() - ended " +
                                             earlyPasses[i].getClass().getName() +
                                             " elapsed time=" + TimeUtil.elapsed(end,
                        start)));
            }

            stepCount++;
            if (aborted) {
                return;
            }
        }

        // The testing context is prepared and finished only after all four early passes have run,
        // with no abort check between these calls and the timing table. context is the sink set
        // through setContext, or the default, and convert has already pointed its converter field
        // here.
        context.prepare();
        context.finish();

        if (debugEnabled) {
            dispatchMessage(new LogEvent(this,
                                         1,
                                         0,
                                         "Xmto2Xmta.performPasses() - begin timeScheduler"));
        }

        start = System.currentTimeMillis();
        // The timing table is timed around its construction alone, and no execute call follows.
        // The object is kept in the public timeScheduler field, where later steps can reach it
        // through this converter.
        timeScheduler = new TimingTable(this,
                                        elementIds,
                                        elementIndex,
                                        rootElement);
        end = System.currentTimeMillis();

        if (debugEnabled) {
            dispatchMessage(new LogEvent(this, 1,
                                         0,
                                         "Xmto2Xmta.performPasses() - ended timeScheduler elapsed time=" +
                                         TimeUtil.elapsed(end, start)));

            dispatchMessage(new LogEvent(this, 1,
                                         0,
                                         "Xmto2Xmta.performPasses() - begin transitionMapper"));
        }

        // stepCount becomes 7 here. If the run stops now, timeScheduler holds the new table while
        // transitionMapper still holds whatever an earlier run left.
        stepCount++;
        if (aborted) {
            return;
        }

        start = System.currentTimeMillis();
        // Built after the timing table, so timeScheduler is already set on the converter this
        // constructor receives. The result is kept in a public field, like the timing table.
        transitionMapper = new TransitionMapper(this,
                                                elementIds,
                                                elementIndex,
                                                rootElement);
        end = System.currentTimeMillis();

        if (debugEnabled) {
            dispatchMessage(new LogEvent(this, 1,
                                         0,
                                         "Xmto2Xmta.performPasses() - ended transitionMapper elapsed time=" +
                                         TimeUtil.elapsed(end, start)));
        }

        // stepCount becomes 8. A stop here prevents all of the late passes, insertion and
        // optimization.
        stepCount++;
        if (aborted) {
            return;
        }

        // The nine late passes are created only after the timing table and transition mapper
        // exist, and all of them are constructed before any of them executes.
        ConversionPass[] latePasses = new ConversionPass[]
                                      {
                                      new StructureMapper(this,
                                                          elementIds,
                                                          elementIndex,
                                                          rootElement),
                                      new GroupMapper(this,
                                                      elementIds,
                                                      elementIndex,
                                                      rootElement),
                                      new MediaMapper(this,
                                                      elementIds,
                                                      elementIndex,
                                                      rootElement),
                                      new XmediaChildrenMapper(this,
                                elementIds,
                                elementIndex,
                                rootElement),
                                      new XmtaMediaMapper(this,
                                elementIds,
                                elementIndex,
                                rootElement),
                                      new AugmentationMapper(this,
                                elementIds,
                                elementIndex,
                                rootElement),
                                      new UseMapper(this,
                                                    elementIds,
                                                    elementIndex,
                                                    rootElement),
                                      new AnimationMapper(this,
                                elementIds,
                                elementIndex,
                                rootElement),
                                      new AnimationPassI(this,
                                elementIds,
                                elementIndex,
                                rootElement),
        };

        // Runs the late passes in array order, from StructureMapper through AnimationPassI, with
        // the same timing, counting and abort check as the early loop. A full loop raises
        // stepCount from 8 to 17.
        for (int i = 0; i < latePasses.length; i++) {
            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.performPasses() - begin " +
                                             latePasses[i].getClass().getName()));
            }

            start = System.currentTimeMillis();

            latePasses[i].execute();

            end = System.currentTimeMillis();

            if (debugEnabled) {
                dispatchMessage(new LogEvent(this,
                                             1,
                                             0,
                                             "Xmto2Xmta.performPasses() - ended " +
                                             latePasses[i].getClass().getName() +
                                             " elapsed time=" + TimeUtil.elapsed(end,
                        start)));
            }

            stepCount++;
            if (aborted) {
                return;
            }
        }

        if (debugEnabled) {
            dispatchMessage(new LogEvent(this,
                                         1,
                                         0,
                                         "Xmto2Xmta.performPasses() - begin doInsertIntoXmtaTree"));
        }

        start = System.currentTimeMillis();

        // Insertion and finishing run back to back and are timed and counted as one step.
        // Insertion walks the tree pre-order and skips every subtree an element refuses.
        insertIntoTree(rootElement);
        // Runs after insertion has finished for the whole tree, so every element's endTree comes
        // after every doInsertIntoXmtaTree call, including those on unrelated branches.
        finishTree(rootElement);

        end = System.currentTimeMillis();

        if (debugEnabled) {
            dispatchMessage(new LogEvent(this,
                                         1,
                                         0,
                                         "Xmto2Xmta.performPasses() - ended doInsertIntoXmtaTree elapsed time=" +
                                         TimeUtil.elapsed(end, start)));

            dispatchMessage(new LogEvent(this,
                                         1,
                                         0,
                                         "Xmto2Xmta.performPasses() - begin XmtaOptimizer"));
        }

        // stepCount becomes 18. An abort raised during insertion or finishing stops the run here,
        // before the optimizer touches the output document.
        stepCount++;
        if (aborted) {
            return;
        }

        start = System.currentTimeMillis();

        // The optimizer works on the output document itself rather than on the conversion tree, so
        // it sees the result of insertion and finishing.
        XmtaOptimizer optimizer = new XmtaOptimizer();

        // The optimizer receives this converter, the output document and the settings from
        // OptimizerSettings.getDefault().
        optimizer.optimize(this, outputDocument,
                           OptimizerSettings.getDefault());

        end = System.currentTimeMillis();

        if (debugEnabled) {
            dispatchMessage(new LogEvent(this,
                                         1,
                                         0,
                                         "Xmto2Xmta.performPasses() - ended XmtaOptimizer elapsed time=" +
                                         TimeUtil.elapsed(end, start)));

            dispatchMessage(new LogEvent(this,
                                         1,
                                         0,
                                         "Xmto2Xmta.performPasses() - exiting"));
        }

        // A complete run ends with stepCount at 19.
        stepCount++;
        if (aborted) {
            return;
        }
    }


    /**
     * Replaces the testing context sink, which must not be null because convert writes its
     * converter field as its first statement. performPasses calls prepare and finish on whichever
     * sink is current when it runs.
     */
    public void setContext(TestMappingSink sink) {
        this.context = sink;
    }

    /**
     * Replaces the options sink, which must not be null for the same reason: convert assigns its
     * converter field before any check.
     */
    public void setOptions(AttrTestSink advisor) {
        this.options = advisor;
    }

    /**
     * Accepts null, which the field's own documentation treats as an unknown source.
     */
    public void setSourceName(String fileOrName){
        sourceName = fileOrName;
    }

    /**
     * A null name is ignored and the previous name kept. The field starts as the empty string, so
     * this setter never leaves it null.
     */
    public void setOutputName(String fileOrName) {
        if (fileOrName != null)
            outputName = fileOrName;
    }


}
