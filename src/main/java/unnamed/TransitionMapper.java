/*
 * Turns transition specifications in an XmtElement tree into Transition objects and, on request,
 * into DOM nodes for a media item. The constructor walks the tree once through convertElement().
 * That walk fills mappers (spec key to Transition) and targets (media item key to keys of specs
 * nested under it), attaches NameValueProperty children to their spec's Transition and records a
 * time scale. The tables are printed only after the walk. mapTransitions() later combines a media
 * item's begin and end references with its targets entry. For each one it calls mapIndex(), which
 * configures the shared Transition and collects its nodes into one vector.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TransitionMapper extends MapperBase {
    /**
     * When set, mapTransitions() logs how long each media item took.
     */
    private static boolean debugTiming = false;
    public Xmto2XmtaConverter document;
    public Hashtable elementsById;
    public Hashtable resources;
    public XmtElement root;
    /**
     * Key of a TransitionMediaItem to the keys of ranged specs directly under it, in tree order.
     */
    private Hashtable targets;
    /**
     * Key of a spec to its Transition; one object per spec, reconfigured by every mapIndex() call
     * that uses it.
     */
    private Hashtable mappers;
    /**
     * 1.0 unless some TimeBaseElement does not use seconds, then 0.001; handed to each Transition
     * as borderWidth.
     */
    private double timeScale;
    
    public TransitionMapper(Xmto2XmtaConverter converter, Hashtable elementsById, Hashtable resources, XmtElement root) {
      super(converter, elementsById, resources, root);
        
        this.document = null;
        this.elementsById = null;
        this.resources = null;
        this.root = null;
        // Tables and scale are set before the walk that fills them, and printing follows so the
        // listing is complete.
        this.targets = new Hashtable(89);
        this.mappers = new Hashtable(89);
        this.timeScale = 1.0;
        this.document = converter;
        this.elementsById = elementsById;
        this.resources = resources;
        this.root = root;
        this.buildMapperTable();
        this.printTables();
        this.out.flush();
        this.err.flush();
    }
    
    private void addTransitionNode(XmtElement m) {
        // Kept only when the direct parent is a spec that got a Transition; otherwise the property
        // is dropped silently.
        XmtElement s = (XmtElement) ((TreeNode2) m).parent;
        
        if (s != null && s instanceof TransitionSpec) {
            Transition q = (Transition) this.mappers.get(s.key);
            
            if (q != null) {
                q.regions.add(m);
            }
        }
    }
    
    /**
     * Creates the list on first use; a repeated pair is appended again rather than merged.
     */
    private void addTarget(Integer m, Integer s) {
        Vector v = (Vector) this.targets.get(m);
        
        if (v == null) {
            v = new Vector();
            this.targets.put(m, v);
        }
        
        v.add(s);
    }
    
    /**
     * Logs and skips specs without a type, ranged specs with an href, and ranged specs whose
     * targetId names anything but their parent. A ranged spec under a non-TransitionMediaItem
     * parent gets no Transition. A spec that is not ranged gets a Transition but no targets entry,
     * since parent stays null, so only begin/end references reach it.
     */
    private void mapTransition(TransitionSpec spec) {
        String v = spec.type;
        this.out.println(new StringBuffer("type=").append(v).toString());
        
        if (v != null && v.length() != 0) {
            XmtElement parent = null;
            boolean createNode = true;
            
            if (spec instanceof RangedTransitionSpec) {
                RangedTransitionSpec range = (RangedTransitionSpec) spec;
                if (range.href != null) {
                    this.out.println("href not supported");
                    return;
                }
                
                parent = (XmtElement) ((TreeNode2) spec).parent;
                if (range.targetId != null && !range.targetId.equals(parent.elementId)) {
                    this.out.println("target is not the parent.  not supported.");  
                    return;
                }
                
                if (!(parent instanceof TransitionMediaItem)) {
                    createNode = false;
                }
            }
            
            if (createNode) {
                // Null means the type is not mapped; such a spec leaves no entry in either table.
                Transition t = TransitionFactory.createTransition(spec);
                
                if (t != null) {
                    this.mappers.put(((XmtElement) spec).key, t);
                    if (parent != null) {
                        this.addTarget(parent.key, ((XmtElement) spec).key);
                    }
                    
                    this.out.println(new StringBuffer("added mapper for index ").append(((XmtElement) spec).key).toString());
                } else {
                    this.out.println("This transition is not supported.");
                }
                
            }
        } else {
            this.out.println("null transition type");
        }
    }
    
    private void buildMapperTable() {
        this.out.println("creating transition mapper table");
        
        this.convertElement(this.root);
    }
    
    /**
     * Returns the first id in a semicolon-separated list that resolves to a
     * ReversibleTransitionSpec. A blank token ends the scan with null: for "x; ;y", if x is not
     * such a spec, y is never tried.
     */
    private ReversibleTransitionSpec findTarget(String m) {
        if (m == null || m.equals("")) {
            return null;
        }
        
        StringTokenizer s = new StringTokenizer(m.trim(), ";");
        
        while (s.hasMoreTokens()) {
            String q = s.nextToken().trim();
            
            if (q == null || q.equals("")) {
                return null;
            }
            
            Object n = this.elementsById.get(q);
            if (n != null && n instanceof ReversibleTransitionSpec) {
                return (ReversibleTransitionSpec) n;
            }
        }
        
        return null;
    }
    
    /**
     * Returns null unless the item is a TransitionMediaItem with a document, a context, a switch
     * id, a group id and a media element, and has some begin reference, end reference or targets
     * entry. Nodes come back as begin transition, end transition, then targeted specs.
     */
    public Node[] mapTransitions(XmtElement m, ConvertContext q, TimeValue s) {
        if (m != null && m instanceof TransitionMediaItem) {
            Document document = m.document;
            
            if (document == null) {
                return null;
            }
            
            if (q == null) {
                return null;
            }
            
            String beginRefs = ((TransitionMediaItem) m).getBeginTransitions();
            String endRefs = ((TransitionMediaItem) m).getEndTransitions();
            XmtElement p = this.findTarget(beginRefs);
            ReversibleTransitionSpec a = this.findTarget(endRefs);
            Integer ct = null;
            Integer cfrom = null;
            
            if (p != null) {
                ct = p.key;
            }
            
            if (a != null) {
                cfrom = ((XmtElement) a).key;
            }
            
            Vector vec = (Vector) this.targets.get(m.key);
            
            if (ct == null && cfrom == null && (vec == null || vec.size() == 0)) {
                return null;
            }
            
            if (cfrom != null) {
                // An end transition is timed as an offset from s, so s must be of type 1 with a
                // positive value.
                if (s == null || s.type != 1 || s.value <= 0L) {
                    return null;
                }
            }
            
            // Passed to every mapIndex() call for this item, so each Transition receives the same
            // switch and group ids.
            Hashtable attribs = new Hashtable(89);
            TransitionMediaItem media = (TransitionMediaItem) m;
            String where = media.getTransitionSwitchId(q);
            
            if (where == null) {
                return null;
            }
            
            attribs.put("transitionSwitchId", where);
            
            where = media.getMediaGroupId(q);
            if (where == null) {
                return null;
            }
            
            attribs.put("mediaGroupId", where);
            
            Element e = media.getMediaElement(q);
            if (e == null) {
                return null;
            }
            
            long now = 0L;
            
            if (debugTiming) {
                now = System.currentTimeMillis();
            }
            
            boolean created = false;
            Vector v = new Vector();
            // Positions start at 1 and advance only when mapIndex() is called; with no begin
            // reference, the end transition gets 1.
            int index = 1;
            
            if (ct != null) {
                // Begin transition: forward, starting at 0.
                created |= this.mapIndex(m, index++, ct, Boolean.TRUE, new Long(0L), document, v, attribs, e);
            }
            
            if (cfrom != null) {
                TimeValue time = ((TransitionSpec) a).beginTime;
                if (time != null && time.type == 1) {
                    // Example: s 5000 and begin 3000 give 2000, converted by millisToSeconds()
                    // into the start time. A negative delta skips the end transition.
                    long delta = s.value - time.value;
                    
                    if (delta >= 0L) {
                        created |= this.mapIndex(m, index++, cfrom, Boolean.FALSE, new Long(delta), document, v, attribs, e);
                    }
                }
            }
            
            if (vec != null) {
                for (int i = 0; i < vec.size(); i++) {
                    Integer ii = (Integer) vec.elementAt(i);
                    // Null direction and start leave forward and startTime as earlier calls on
                    // this shared Transition set them.
                    created |= this.mapIndex(m, index++, ii, null, null, document, v, attribs, e);   
                }
            }
            
            if (debugTiming) {
                long then = System.currentTimeMillis();
                StringBuffer buf = new StringBuffer();
                buf.append("TransitionMapper.map() - time to do transition mapping for ");
                buf.append(" <").append(m.element.getNodeName());
                String myid = m.elementId;
                
                if (myid != null && !myid.equals("")) {
                    buf.append(" id=").append(myid);
                }
                
                buf.append(">");
                buf.append(" took ").append(TimeUtil.elapsed(then, now));
                this.log(1, 0, buf.toString());
            }
            
            // created is the OR of every initialize() result, so one success suffices; an empty
            // vector still returns null.
            if (created) {
                if (v.size() > 0) {
                    Node[] n = new Node[v.size()];
                    
                    for (int i = 0; i < v.size(); i++) {
                        n[i] = (Node) v.elementAt(i);
                    }
                    
                    return n;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * index is a spec key and i the position within the item. Returns false when no Transition
     * exists for that key, otherwise initialize()'s result.
     */
    private boolean mapIndex(XmtElement parent, int i, Integer index, Boolean direction, Long start, Document d, Vector v, Hashtable h, Element e) {
        Transition q = (Transition) this.mappers.get(index);
        
        if (q != null) {
            // Carries the tree's time scale, 1.0 or 0.001.
            q.borderWidth = this.timeScale;
            if (direction != null) {
                q.forward = direction;
            }
            
            if (start != null) {
                q.startTime = TransitionFactory.millisToSeconds(start.longValue());
            }
            
            return q.initialize(parent, i, d, v, h, e);
        }
        
        return false;
    }
    
    private void printTables() {
        this.out.println("mapper table");
        Enumeration enumeration = this.mappers.keys();
        
        while (enumeration.hasMoreElements()) {
            Integer index = (Integer) enumeration.nextElement();
            Transition q = (Transition) this.mappers.get(index);
            this.out.println(new StringBuffer("index=").append(index).append(", mapper=").append(q).toString());
        }
        
        this.out.println("target table");
        enumeration = this.targets.keys();
        
        while (enumeration.hasMoreElements()) {
            Integer i = (Integer) enumeration.nextElement();
            this.out.print(new StringBuffer("target index=").append(i).append(", transition indexes=").toString());
            Vector vec = (Vector) this.targets.get(i);
            
            // A null list prints to standard output and ends the process through System.exit(0).
            if (vec == null) {
                System.out.println("null vector!");
                System.exit(0);
            }
            
            for (int z = 0; z < vec.size(); z++) {
                this.out.print((Integer) vec.elementAt(z));
                this.out.print(" ");
            }
            
            this.out.println();
        }
    }
    
    /**
     * Specs build Transitions, properties attach to them, and a TimeBaseElement not using seconds
     * sets timeScale to 0.001. Nothing sets the scale back to 1.0, so later mapIndex() calls all
     * see it.
     */
    private void convertElement(XmtElement m) {
        this.out.println(new StringBuffer("convert element index=").append(m.key).append(", class=").append(m.getClass().getName()).toString());
        
        if (m instanceof TransitionSpec) {
            this.out.println("found a transition element");
            this.mapTransition((TransitionSpec) m);
        } else if (m instanceof NameValueProperty) {
            this.addTransitionNode(m);
        } else if (m instanceof TimeBaseElement) {
            if (!((TimeBaseElement) m).usesSeconds()) {
                this.timeScale = 0.001;
            }
        }
        
        // Pre-order recursion with depth equal to tree depth. A spec's mapper exists before its
        // NameValueProperty children are handled.
        Enumeration e = m.getChildren().elements();
        
        while (e.hasMoreElements()) {
            this.convertElement((XmtElement) e.nextElement());
        }
    }
}
