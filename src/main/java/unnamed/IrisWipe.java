/*
 * Builds an iris-wipe transition as a scene-graph fragment in a DOM document. setDirection fixes
 * the subtype. buildTransition first calls computeKeyframes, which fills the centers, sizes and
 * keyValues arrays and the singleFrame flag from the inherited width, height, startFraction,
 * endFraction and forward fields. It then emits an Insert holding a TimeSensor and either one
 * centered Layer2D group or four edge-strip groups, each wired to the sensor by ROUTE elements, so
 * computeKeyframes must run before any of those arrays are read.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IrisWipe extends Transition {

    private static String typeName = "irisWipe";
    /**
     * defaultSubtype is taken from index 0, so reordering this array changes the default subtype.
     */
    private static String[] subtypes = {"rectangle", "reverseRectangle"};
    private static String defaultSubtype = subtypes[0];

    /**
     * Parallel per-layer arrays indexed 0 to 3; when singleFrame is true only index 0 is filled
     * and read.
     */
    private Vec2[] centers = new Vec2[4];
    private String[] keyValues = new String[4];
    private boolean singleFrame = true;

    private Vec2[] sizes = new Vec2[4];

    /**
     * Goes through setDirection so a new instance gets its type and the default subtype the same
     * way a caller would set them.
     */
    public IrisWipe() throws InvalidTypeException {
        setDirection(defaultSubtype, false);
    }

    /**
     * Null or empty input becomes the default; only "rectangle" passes the check, turning into
     * "reverseRectangle" when isFlipped is true, and any other value, including "reverseRectangle"
     * itself, throws InvalidTypeException with direction unchanged but type already assigned.
     */
    public void setDirection(String direction, boolean isFlipped)
                                                throws InvalidTypeException {
        type = typeName;

        if (direction==null || direction.length()==0)
            direction = defaultSubtype;

        if (direction.equals("rectangle")) {
            if (isFlipped)
                direction = "reverseRectangle";
            this.direction = direction;
        } else {
            throw new InvalidTypeException();
        }
    }

    /**
     * Appends Transform2D(translation) holding a Layer2D of the given size, whose content is a
     * Transform2D(-translation) around a USE of the shared geometry, plus a PositionInterpolator2D
     * beside the layer. The inverse inner translation keeps the geometry where it was while only
     * the layer's region moves; for translation (50, 0) the inner transform gets (-50, 0).
     */
    private void appendSceneGraph(Document doc, String geometryDEF,
                                  Vec2 translation, Node children, String transformDEF,
                                  String interpDEF, String keyValue, String size) {
        Element transform = doc.createElement("Transform2D");
        transform.setAttribute("translation", translation.toString());
        children.appendChild(transform);

        Node tchildren = doc.createElement("children");
        transform.appendChild(tchildren);

        Element layer2D = doc.createElement("Layer2D");
        layer2D.setAttribute("DEF", transformDEF);
        layer2D.setAttribute("size", size);
        tchildren.appendChild(layer2D);

        Node l2dchildren = doc.createElement("children");
        layer2D.appendChild(l2dchildren);

        Element t2 = doc.createElement("Transform2D");
        Vec2 t2t = new Vec2(-translation.x, -translation.y);
        t2.setAttribute("translation", t2t.toString());
        l2dchildren.appendChild(t2);

        Node t2children = doc.createElement("children");
        t2.appendChild(t2children);

        Element orderedGroup = doc.createElement("OrderedGroup");
        orderedGroup.setAttribute("USE", geometryDEF);
        t2children.appendChild(orderedGroup);

        Element pi2d = doc.createElement("PositionInterpolator2D");
        pi2d.setAttribute("DEF", interpDEF);
        // Two keys mean keyValue must hold exactly two values, start then end, which is how
        // computeKeyframes builds every entry.
        pi2d.setAttribute("key", "0.0 1.0");
        pi2d.setAttribute("keyValue", keyValue);
        tchildren.appendChild(pi2d);
    }

    /**
     * Reads the inherited document, bufferNode, bufferId and innerId, so those must be set before
     * the call; returns true whenever it completes.
     */
    public boolean buildTransition() {
        Document doc = document;
        Node root = bufferNode;

        String geometryDEF = bufferId;
        String rectDEF = innerId;

        // Must run before the loop, because it decides singleFrame and fills the per-layer arrays
        // the loop reads.
        computeKeyframes();

        // The Insert is placed at the node named by bufferId, while each layer reuses innerId's
        // geometry through USE.
        Element rootInsert = doc.createElement("Insert");
        rootInsert.setAttribute("atNode", geometryDEF);
        root.appendChild(rootInsert);

        Node orderedGroup = doc.createElement("OrderedGroup");
        rootInsert.appendChild(orderedGroup);

        Node children = doc.createElement("children");
        orderedGroup.appendChild(children);

        Element timeSensor = doc.createElement("TimeSensor");
        // One sensor drives every layer's interpolator, so all layers animate in step over the
        // transition duration.
        String timeDEF = IdGenerator.nextId(54);
        timeSensor.setAttribute("DEF", timeDEF);
        timeSensor.setAttribute("cycleInterval", String.valueOf(duration));
        timeSensor.setAttribute("loop", new Boolean(loop).toString());
        children.appendChild(timeSensor);

        for (int i = 0; i < 4; i++) {
            // Fresh names per pass keep each layer's routes pointing at its own interpolator and
            // its own Layer2D.
            String transformDEF = IdGenerator.nextId(54);
            String interpDEF = IdGenerator.nextId(54);

            appendSceneGraph(doc, rectDEF, centers[i], children,
                             transformDEF, interpDEF, keyValues[i], sizes[i].toString());

            // The sensor's fraction drives the interpolator, whose output is routed to the size
            // field of the Layer2D (transformDEF names that layer), animating it from the first
            // keyValue to the second.
            Element r1 = doc.createElement("ROUTE");
            r1.setAttribute("fromNode", timeDEF);
            r1.setAttribute("fromField", "fraction_changed");
            r1.setAttribute("toNode", interpDEF);
            r1.setAttribute("toField", "set_fraction");
            rootInsert.appendChild(r1);

            Element r2 = doc.createElement("ROUTE");
            r2.setAttribute("fromNode", interpDEF);
            r2.setAttribute("fromField", "value_changed");
            r2.setAttribute("toNode", transformDEF);
            r2.setAttribute("toField", "size");
            rootInsert.appendChild(r2);

            // A single-frame wipe emits only layer 0, since the other array slots may be unset in
            // that case.
            if (singleFrame)
                break;
        }

        return true;
    }

    /**
     * Chooses either one centered layer whose size follows the fractions (rectangle forward, or
     * reverseRectangle backward using 1 - fraction), or four strips centered at (0, ±halfHeight)
     * and (±halfWidth, 0) whose thickness follows them. Example with width 200, height 100,
     * startFraction 0 and endFraction 1: rectangle forward animates the layer from 0 by 0 to 200
     * by 100.
     */
    private void computeKeyframes() {
        double halfWidth = width / 2.0;
        double halfHeight = height / 2.0;

        if (direction.equals("rectangle")) {
            if (forward) {
                singleFrame = true;
                centers[0] = new Vec2(0, 0);
                sizes[0] = new Vec2(width * startFraction, height * startFraction);

                StringBuffer sb = new StringBuffer();
                sb.append(new Vec2(width * startFraction, height * startFraction).toString());
                sb.append(" ");
                sb.append(new Vec2(width * endFraction, height * endFraction).toString());
                keyValues[0] = sb.toString();
            } else {
                singleFrame = false;

                // Strips 0 and 2 span the full width with height times (1 - fraction), strips 1
                // and 3 the full height; with height 100 and fractions 0 to 1, strips 0 and 2
                // shrink from 100 tall to 0.
                centers[0] = new Vec2(0, halfHeight);
                centers[1] = new Vec2(halfWidth, 0);
                centers[2] = new Vec2(0, -halfHeight);
                centers[3] = new Vec2(-halfWidth, 0);

                sizes[0] = new Vec2(width, height * (1 - startFraction));
                sizes[1] = new Vec2(width * (1 - startFraction), height);
                // Opposite strips have equal sizes, so they share the same Vec2 and, below, the
                // same keyValue string.
                sizes[2] = sizes[0];
                sizes[3] = sizes[1];

                StringBuffer sb;

                sb = new StringBuffer();
                sb.append(new Vec2(width, height * (1 - startFraction)).toString());
                sb.append(" ");
                sb.append(new Vec2(width, height * (1 - endFraction)).toString());
                keyValues[0] = sb.toString();

                sb = new StringBuffer();
                sb.append(new Vec2(width * (1 - startFraction), height).toString());
                sb.append(" ");
                sb.append(new Vec2(width * (1 - endFraction), height).toString());
                keyValues[1] = sb.toString();

                keyValues[2] = keyValues[0];
                keyValues[3] = keyValues[1];
            }
        } else if (direction.equals("reverseRectangle")) {
            if (forward) {
                singleFrame = false;

                centers[0] = new Vec2(0, halfHeight);
                centers[1] = new Vec2(halfWidth, 0);
                centers[2] = new Vec2(0, -halfHeight);
                centers[3] = new Vec2(-halfWidth, 0);

                // Here the fractions are used directly, so with startFraction 0 the strips start
                // at zero thickness and grow.
                sizes[0] = new Vec2(width, height * startFraction);
                sizes[1] = new Vec2(width * startFraction, height);
                sizes[2] = sizes[0];
                sizes[3] = sizes[1];

                StringBuffer sb;

                sb = new StringBuffer();
                sb.append(new Vec2(width, height * startFraction).toString());
                sb.append(" ");
                sb.append(new Vec2(width, height * endFraction).toString());
                keyValues[0] = sb.toString();

                sb = new StringBuffer();
                sb.append(new Vec2(width * startFraction, height).toString());
                sb.append(" ");
                sb.append(new Vec2(width * endFraction, height).toString());
                keyValues[1] = sb.toString();

                keyValues[2] = keyValues[0];
                keyValues[3] = keyValues[1];
            } else {
                singleFrame = true;

                centers[0] = new Vec2(0, 0);
                // A single centered layer shrinking from (1 - startFraction) to (1 - endFraction)
                // of the full size; with start 0 it begins at full size.
                sizes[0] = new Vec2(width * (1 - startFraction), height * (1 - startFraction));

                StringBuffer sb = new StringBuffer();
                sb.append(new Vec2(width * (1 - startFraction), height * (1 - startFraction)).toString());
                sb.append(" ");
                sb.append(new Vec2(width * (1 - endFraction), height * (1 - endFraction)).toString());
                keyValues[0] = sb.toString();
            }
        }
    }

}
