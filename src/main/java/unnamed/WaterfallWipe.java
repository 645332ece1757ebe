/*
 * Builds a wipe transition as scene elements (Insert, Transform2D, Layer2D, TimeSensor,
 * PositionInterpolator2D, ROUTE) appended to a DOM Document held by the superclass. setDirection
 * checks the subtype, may mirror it, and prebuilds the shared key string. buildTransition first
 * calls computeLayout, which scales the keyframe tables to the superclass width and height and
 * picks the translations. It then emits two layers that reuse the same content by USE, and one
 * TimeSensor that drives two interpolators whose outputs resize those layers in alternating
 * sweeps. The fields that computeLayout writes are read only by buildTransition, within the same
 * call.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Relies on inherited fields type, direction, forward, width, height, duration, loop, document,
 * bufferNode, bufferId and innerId.
 */
public class WaterfallWipe extends Transition {

    private static String typeName = "waterfallWipe";
    /**
     * setDirection accepts exactly these four names, and only the first entry is read here, as the
     * default.
     */
    private static String[] subtypeNames = { "verticalLeft", "verticalRight", "horizontalLeft", "horizontalRight" };
    private static String defaultSubtype = subtypeNames[0];

    /**
     * 40 key times in which every value except 0.0 and 1.0 appears twice, so two keyframes share
     * an instant and the size jumps there instead of sliding. The list is symmetric (keyTimes[k] +
     * keyTimes[39 - k] = 1). Each value table below holds 40 pairs, one per key.
     */
    private static double keyTimes[] = { 0.0, 0.05, 0.05, 0.1, 0.1, 0.15, 0.15, 0.2, 0.2, 0.25, 0.25, 0.3, 0.3, 0.35, 0.35, 0.4, 0.4, 0.45, 0.45, 0.5, 0.5, 0.55, 0.55, 0.6, 0.6, 0.65, 0.65, 0.7,
            0.7, 0.75, 0.75, 0.8, 0.8, 0.85, 0.85, 0.9, 0.9, 0.95, 0.95, 1.0 };

    // Keyframe sizes of the two animated layers as (x, y) pairs, in reference units
    private static double startPoints[] = { 0.0, 20.0, 600, 20.0, 600, 20.0, 600, 20.0, 0.0, 60.0, 600, 60.0, 600, 60.0, 600, 60.0, 0.0, 100.0, 600, 100.0, 600, 100.0, 600, 100.0,
            0.0, 140.0, 600, 140.0, 600, 140.0, 600, 140.0, 0.0, 180.0, 600, 180.0, 600, 180.0, 600, 180.0, 0.0, 220.0, 600, 220.0, 600, 220.0, 600, 220.0, 0.0, 260.0, 600, 260.0,
            600, 260.0, 600, 260.0, 0.0, 300.0, 600, 300.0, 600, 300.0, 600, 300.0, 0.0, 340.0, 600, 340.0, 600, 340.0, 600, 340.0, 0.0, 380.0, 600, 380.0, 600, 380.0, 600, 380.0 };
    /**
     * Traced against keyTimes: from 0.0 to 0.05 the first layer sweeps from (0, 20) to (600, 20)
     * while this one holds (0, 0). At 0.05 this layer jumps to (0, 40) and sweeps to (600, 40) by
     * 0.1, and at 0.1 the first layer jumps to (0, 60). The layers take turns, each sweep adding a
     * 20-unit strip, until this one ends at (600, 400).
     */
    private static double endPoints[] = { 0.0, 0.0, 0.0, 0.0, 0.0, 40.0, 600, 40.0, 600, 40.0, 600, 40.0, 0.0, 80.0, 600, 80.0, 600, 80.0, 600, 80.0, 0.0, 120.0, 600, 120.0, 600, 120.0,
            600, 120.0, 0.0, 160.0, 600, 160.0, 600, 160.0, 600, 160.0, 0.0, 200.0, 600, 200.0, 600, 200.0, 600, 200.0, 0.0, 240.0, 600, 240.0, 600, 240.0, 600, 240.0, 0.0, 280.0,
            600, 280.0, 600, 280.0, 600, 280.0, 0.0, 320.0, 600, 320.0, 600, 320.0, 600, 320.0, 0.0, 360.0, 600, 360.0, 600, 360.0, 600, 360.0, 0.0, 400.0, 600, 400.0 };

    // Presentation bounding box's dimensions (w, h)
    private static double referenceWidth = 300.0D;
    private static double referenceHeight = 200.0D;

    /**
     * keyTimes joined with spaces; setDirection builds it and both interpolators use it as their
     * key attribute.
     */
    private String keyAttribute = "";
    /**
     * These four translation strings are set by computeLayout; the "0.0 0.0" defaults remain only
     * if no direction branch matches.
     */
    private String layer1Translation = "0.0 0.0";
    private String layer1ChildTranslation = "0.0 0.0";
    private String layer2Translation = "0.0 0.0";
    private String layer2ChildTranslation = "0.0 0.0";
    /**
     * Scaled size pairs for the first and second interpolators' keyValue, filled by computeLayout
     * in the same order as keyTimes.
     */
    private String startKeyValues = "";
    private String endKeyValues = "";

    /**
     * Initial Layer2D sizes, equal to the first keyValue of each interpolator; they are null until
     * computeLayout runs.
     */
    private Vec2 startSize = null;
    private Vec2 endSize = null;

    /**
     * Starts as verticalLeft; forward is false, so no mirroring applies.
     */
    public WaterfallWipe() throws InvalidTypeException {
        super();
        setDirection(defaultSubtype, false);
    }

    /**
     * Sets type and direction on the superclass. With forward true, the subtype is mirrored within
     * its axis, so "verticalLeft" becomes "verticalRight". The forward/reverse branch in
     * computeLayout reads the inherited forward field, not this argument.
     */
    public void setDirection(String direction, boolean forward) throws InvalidTypeException {
        super.type = typeName;
        // Null or empty falls back to "verticalLeft" before validation, so those inputs never
        // throw.
        if (direction == null || direction.length() == 0) {
            direction = defaultSubtype;
        }
        // Each name keeps its value when forward is false and swaps left and right when it is
        // true.
        if (direction.equals("horizontalLeft")) {
            if (forward) {
                direction = "horizontalRight";
            }
        } else if (direction.equals("horizontalRight")) {
            if (forward) {
                direction = "horizontalLeft";
            }
        } else if (direction.equals("verticalLeft")) {
            if (forward) {
                direction = "verticalRight";
            }
        } else if (direction.equals("verticalRight")) {
            if (forward) {
                direction = "verticalLeft";
            }
        } else {
            // Any other name is rejected after type has already been assigned; direction keeps its
            // previous value.
            throw new InvalidTypeException();
        }
        super.direction = direction;

        // Construct keyAttribute from keyTimes[]
        StringBuffer buff = new StringBuffer();
        // Produces "0.0 0.05 0.05 0.1 ..." with a trailing space after the last value.
        for (int i = 0; i < keyTimes.length; i++) {
            buff.append(keyTimes[i]);
            buff.append(' ');
        }
        this.keyAttribute = buff.toString();
    }

    /**
     * Appends one Insert to bufferNode, targeting bufferId, and always returns true. Under the
     * Insert it builds Transform2D > children > Layer2D > children > Transform2D > children >
     * OrderedGroup, then the same chain for the second layer as a sibling, then four ROUTEs. The
     * TimeSensor and both interpolators go into the first Transform2D's children, after its
     * Layer2D.
     */
    public boolean buildTransition() {
        Document doc = this.document;
        Node parent = this.bufferNode;
        String md1Id = this.bufferId;
        String bufId = this.innerId;
        Element e;
        Element insert;
        Node sharedChildren;

        // Must run first because it fills the sizes, translations and keyValues read below;
        // without it startSize is still null and the call to toString throws.
        computeLayout();

        // Insert element
        e = doc.createElement("Insert");
        // bufferId names the node the Insert targets, while innerId (bufId) is the content both
        // layers reuse.
        e.setAttribute("atNode", md1Id);
        parent.appendChild(e);
        // parent walks down the first chain, while insert keeps the Insert so the second layer and
        // the routes attach beside it.
        parent = e;
        insert = e;

        // Top-level (one side) Transform2D
        e = doc.createElement("Transform2D");
        // Each DEF gets a fresh id from IdGenerator. The ids of the layers, the sensor and the
        // interpolators are kept in locals for the ROUTEs.
        e.setAttribute("DEF", IdGenerator.nextId(54));
        e.setAttribute("translation", layer1Translation);
        parent.appendChild(e);
        parent = doc.createElement("children");
        e.appendChild(parent);
        // Sensor and interpolators are placed in this children node
        sharedChildren = parent;

        // Old Layer2D
        String oldLayer2D;
        {
            e = doc.createElement("Layer2D");
            oldLayer2D = IdGenerator.nextId(54);
            e.setAttribute("DEF", oldLayer2D);
            // Matches the first interpolator key value, so the scene at fraction 0 agrees with the
            // start of the animation.
            e.setAttribute("size", startSize.toString());
            parent.appendChild(e);
            parent = doc.createElement("children");
            e.appendChild(parent);

            // Child Transform2D
            e = doc.createElement("Transform2D");
            e.setAttribute("DEF", IdGenerator.nextId(54));
            e.setAttribute("translation", layer1ChildTranslation);
            parent.appendChild(e);
            parent = doc.createElement("children");
            e.appendChild(parent);

            // OrderedGroup
            e = doc.createElement("OrderedGroup");
            // Both layers USE the same innerId node and always get the same translations, so they
            // differ only in their animated sizes.
            e.setAttribute("USE", bufId);
            parent.appendChild(e);
        }

        // Top-level (other side) Transform2D
        e = doc.createElement("Transform2D");
        e.setAttribute("DEF", IdGenerator.nextId(54));
        e.setAttribute("translation", layer2Translation);
        // Attached to insert rather than to the first chain's children, so the two layers are
        // siblings.
        insert.appendChild(e);
        parent = doc.createElement("children");
        e.appendChild(parent);

        // New Layer2D
        String newLayer2D;
        {
            e = doc.createElement("Layer2D");
            newLayer2D = IdGenerator.nextId(54);
            e.setAttribute("DEF", newLayer2D);
            e.setAttribute("size", endSize.toString());
            parent.appendChild(e);
            parent = doc.createElement("children");
            e.appendChild(parent);

            // Child Transform2D
            e = doc.createElement("Transform2D");
            e.setAttribute("DEF", IdGenerator.nextId(54));
            e.setAttribute("translation", layer2ChildTranslation);
            parent.appendChild(e);
            parent = doc.createElement("children");
            e.appendChild(parent);

            // OrderedGroup
            e = doc.createElement("OrderedGroup");
            e.setAttribute("USE", bufId);
            parent.appendChild(e);
        }

        // TimeSensor
        String timeSensor;
        {
            // A single sensor feeds both interpolators, so the two layers stay in step;
            // cycleInterval is the inherited duration.
            e = doc.createElement("TimeSensor");
            timeSensor = IdGenerator.nextId(54);
            e.setAttribute("DEF", timeSensor);
            e.setAttribute("cycleInterval", String.valueOf(super.duration));
            // Renders as "true" or "false".
            e.setAttribute("loop", new Boolean(super.loop).toString());
            sharedChildren.appendChild(e);
        }

        // PositionInterpolator2D (one side)
        String startVertices;
        {
            e = doc.createElement("PositionInterpolator2D");
            startVertices = IdGenerator.nextId(54);
            e.setAttribute("DEF", startVertices);
            // Both interpolators share this key list; each keyValue string holds 40 pairs, one per
            // key.
            e.setAttribute("key", keyAttribute);
            e.setAttribute("keyValue", startKeyValues);
            sharedChildren.appendChild(e);
        }

        // PositionInterpolator2D (other side)
        String endVertices;
        {
            e = doc.createElement("PositionInterpolator2D");
            endVertices = IdGenerator.nextId(54);
            e.setAttribute("DEF", endVertices);
            e.setAttribute("key", keyAttribute);
            e.setAttribute("keyValue", endKeyValues);
            sharedChildren.appendChild(e);
        }

        // ROUTE TimeSensor -> PositionInterpolator2D (one side)
        {
            // Routes are appended last, after every node they name has been declared with its DEF:
            // fraction_changed feeds each interpolator's set_fraction.
            e = doc.createElement("ROUTE");
            e.setAttribute("fromNode", timeSensor);
            e.setAttribute("fromField", "fraction_changed");
            e.setAttribute("toNode", startVertices);
            e.setAttribute("toField", "set_fraction");
            insert.appendChild(e);
        }

        // ROUTE TimeSensor -> PositionInterpolator2D (other side)
        {
            e = doc.createElement("ROUTE");
            e.setAttribute("fromNode", timeSensor);
            e.setAttribute("fromField", "fraction_changed");
            e.setAttribute("toNode", endVertices);
            e.setAttribute("toField", "set_fraction");
            insert.appendChild(e);
        }

        // ROUTE PositionInterpolator2D (one side) -> Layer2D
        {
            // value_changed from each interpolator drives a Layer2D size, so each layer's extent
            // follows its table over one cycle.
            e = doc.createElement("ROUTE");
            e.setAttribute("fromNode", startVertices);
            e.setAttribute("fromField", "value_changed");
            e.setAttribute("toNode", oldLayer2D);
            e.setAttribute("toField", "size");
            insert.appendChild(e);
        }

        // ROUTE PositionInterpolator2D (other side) -> Layer2D
        {
            e = doc.createElement("ROUTE");
            e.setAttribute("fromNode", endVertices);
            e.setAttribute("fromField", "value_changed");
            e.setAttribute("toNode", newLayer2D);
            e.setAttribute("toField", "size");
            insert.appendChild(e);
        }

        return true;
    }

    /**
     * Scales the keyframe tables to the presentation and chooses translations by the superclass
     * direction and forward flag. Horizontal subtypes read each pair as (x, y) with scales
     * width/300 and height/200. Vertical subtypes read each pair as (y, x) with scales width/200
     * and height/300, so the strips grow along x. Any other direction leaves every field
     * untouched.
     */
    private void computeLayout() {
        if (super.direction.equals("horizontalLeft")) {
            // Example: width 600 and height 400 give scaleX 2 and scaleY 2, so the first start
            // pair (0, 20) becomes (0, 40) and the last end pair (600, 400) becomes (1200, 800).
            double scaleX = super.width / referenceWidth;
            double scaleY = super.height / referenceHeight;
            if (super.forward) {
                // Forward rules
                startSize = new Vec2(startPoints[0] * scaleX, startPoints[1] * scaleY);
                endSize = new Vec2(endPoints[0] * scaleX, endPoints[1] * scaleY);
                {
                    StringBuffer buff = new StringBuffer();
                    // Walks the pairs in table order, separated by spaces with a trailing space.
                    for (int i = 0; i < startPoints.length; i += 2) {
                        buff.append(new Vec2(startPoints[i] * scaleX, startPoints[i + 1] * scaleY).toString());
                        buff.append(' ');
                    }
                    startKeyValues = buff.toString();
                }
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < endPoints.length; i += 2) {
                        buff.append(new Vec2(endPoints[i] * scaleX, endPoints[i + 1] * scaleY).toString());
                        buff.append(' ');
                    }
                    endKeyValues = buff.toString();
                }

                // In every branch a layer translation and its child translation are opposite, here
                // (-w/2, h/2) then (w/2, -h/2). The nested translations cancel, so the content
                // stays in place while the layer's origin moves to a corner.
                layer1Translation = new Vec2(super.width / -2.0D, super.height / 2.0D).toString();
                layer1ChildTranslation = new Vec2(super.width / 2.0D, super.height / -2.0D).toString();
                layer2Translation = new Vec2(super.width / -2.0D, super.height / 2.0D).toString();
                layer2ChildTranslation = new Vec2(super.width / 2.0D, super.height / -2.0D).toString();
            } else {
                // Reverse rules
                startSize = new Vec2(startPoints[startPoints.length - 2] * scaleX, startPoints[startPoints.length - 1] * scaleY);
                // Reverse starts from the last pairs, (600, 380) and (600, 400) before scaling,
                // and the loops walk the tables back to front. Because keyTimes is symmetric, this
                // plays the forward motion backwards in time.
                endSize = new Vec2(endPoints[endPoints.length - 2] * scaleX, endPoints[endPoints.length - 1] * scaleY);
                {
                    StringBuffer buff = new StringBuffer();
                    // i starts at length - 2, the x of the last pair, and steps back by 2 down to
                    // 0.
                    for (int i = startPoints.length - 2; i >= 0; i -= 2) {
                        buff.append(new Vec2(startPoints[i] * scaleX, startPoints[i + 1] * scaleY).toString());
                        buff.append(' ');
                    }
                    startKeyValues = buff.toString();
                }
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = endPoints.length - 2; i >= 0; i -= 2) {
                        buff.append(new Vec2(endPoints[i] * scaleX, endPoints[i + 1] * scaleY).toString());
                        buff.append(' ');
                    }
                    endKeyValues = buff.toString();
                }

                // The same cancelling pair as forward, with the signs swapped so the origin sits
                // at the opposite corner.
                layer1ChildTranslation = new Vec2(super.width / -2.0D, super.height / 2.0D).toString();
                layer1Translation = new Vec2(super.width / 2.0D, super.height / -2.0D).toString();
                layer2ChildTranslation = new Vec2(super.width / -2.0D, super.height / 2.0D).toString();
                layer2Translation = new Vec2(super.width / 2.0D, super.height / -2.0D).toString();
            }
        } else if (super.direction.equals("horizontalRight")) {
            double scaleX = super.width / referenceWidth;
            double scaleY = super.height / referenceHeight;
            if (super.forward) {
                // Forward rules
                startSize = new Vec2(startPoints[0] * scaleX, startPoints[1] * scaleY);
                endSize = new Vec2(endPoints[0] * scaleX, endPoints[1] * scaleY);
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < startPoints.length; i += 2) {
                        buff.append(new Vec2(startPoints[i] * scaleX, startPoints[i + 1] * scaleY).toString());
                        buff.append(' ');
                    }
                    startKeyValues = buff.toString();
                }
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < endPoints.length; i += 2) {
                        buff.append(new Vec2(endPoints[i] * scaleX, endPoints[i + 1] * scaleY).toString());
                        buff.append(' ');
                    }
                    endKeyValues = buff.toString();
                }

                // Forward horizontalRight puts the layer origin at (w/2, h/2), mirrored in x from
                // horizontalLeft.
                layer1Translation = new Vec2(super.width / 2.0D, super.height / 2.0D).toString();
                layer1ChildTranslation = new Vec2(super.width / -2.0D, super.height / -2.0D).toString();
                layer2Translation = new Vec2(super.width / 2.0D, super.height / 2.0D).toString();
                layer2ChildTranslation = new Vec2(super.width / -2.0D, super.height / -2.0D).toString();
            } else {
                // Reverse rules
                startSize = new Vec2(startPoints[startPoints.length - 2] * scaleX, startPoints[startPoints.length - 1] * scaleY);
                endSize = new Vec2(endPoints[endPoints.length - 2] * scaleX, endPoints[endPoints.length - 1] * scaleY);
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = startPoints.length - 2; i >= 0; i -= 2) {
                        buff.append(new Vec2(startPoints[i] * scaleX, startPoints[i + 1] * scaleY).toString());
                        buff.append(' ');
                    }
                    startKeyValues = buff.toString();
                }
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = endPoints.length - 2; i >= 0; i -= 2) {
                        buff.append(new Vec2(endPoints[i] * scaleX, endPoints[i + 1] * scaleY).toString());
                        buff.append(' ');
                    }
                    endKeyValues = buff.toString();
                }

                layer1ChildTranslation = new Vec2(super.width / 2.0D, super.height / 2.0D).toString();
                layer1Translation = new Vec2(super.width / -2.0D, super.height / -2.0D).toString();
                layer2ChildTranslation = new Vec2(super.width / 2.0D, super.height / 2.0D).toString();
                layer2Translation = new Vec2(super.width / -2.0D, super.height / -2.0D).toString();
            }
        } else if (super.direction.equals("verticalRight")) {
            // The reference sizes are swapped because pairs are read as (y, x). With width 200 and
            // height 300 both scales are 1, and the first start pair (0, 20) becomes (20, 0).
            double scaleX = super.width / referenceHeight;
            double scaleY = super.height / referenceWidth;
            if (super.forward) {
                // Forward rules
                startSize = new Vec2(startPoints[1] * scaleX, startPoints[0] * scaleY);
                endSize = new Vec2(endPoints[1] * scaleX, endPoints[0] * scaleY);
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < startPoints.length; i += 2) {
                        // Taking i + 1 as x and i as y turns each horizontal strip of the table
                        // into a vertical one.
                        buff.append(new Vec2(startPoints[i + 1] * scaleX, startPoints[i] * scaleY).toString());
                        buff.append(' ');
                    }
                    startKeyValues = buff.toString();
                }
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < endPoints.length; i += 2) {
                        buff.append(new Vec2(endPoints[i + 1] * scaleX, endPoints[i] * scaleY).toString());
                        buff.append(' ');
                    }
                    endKeyValues = buff.toString();
                }

                // Forward verticalRight puts the origin at (w/2, h/2), the same corner as forward
                // horizontalRight.
                layer1ChildTranslation = new Vec2(super.width / -2.0D, super.height / -2.0D).toString();
                layer1Translation = new Vec2(super.width / 2.0D, super.height / 2.0D).toString();
                layer2ChildTranslation = new Vec2(super.width / -2.0D, super.height / -2.0D).toString();
                layer2Translation = new Vec2(super.width / 2.0D, super.height / 2.0D).toString();
            } else {
                // Reverse rules
                startSize = new Vec2(startPoints[startPoints.length - 1] * scaleX, startPoints[startPoints.length - 2] * scaleY);
                endSize = new Vec2(endPoints[endPoints.length - 1] * scaleX, endPoints[endPoints.length - 2] * scaleY);
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = startPoints.length - 2; i >= 0; i -= 2) {
                        buff.append(new Vec2(startPoints[i + 1] * scaleX, startPoints[i] * scaleY).toString());
                        buff.append(' ');
                    }
                    startKeyValues = buff.toString();
                }
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = endPoints.length - 2; i >= 0; i -= 2) {
                        buff.append(new Vec2(endPoints[i + 1] * scaleX, endPoints[i] * scaleY).toString());
                        buff.append(' ');
                    }
                    endKeyValues = buff.toString();
                }

                // Reverse verticalRight moves the origin to (-w/2, -h/2); the order of these four
                // assignments has no effect.
                layer2Translation = new Vec2(super.width / -2.0D, super.height / -2.0D).toString();
                layer2ChildTranslation = new Vec2(super.width / 2.0D, super.height / 2.0D).toString();
                layer1Translation = new Vec2(super.width / -2.0D, super.height / -2.0D).toString();
                layer1ChildTranslation = new Vec2(super.width / 2.0D, super.height / 2.0D).toString();
            }
        } else if (super.direction.equals("verticalLeft")) {
            // Scales exactly as verticalRight and differs only in the corners chosen below.
            double scaleX = super.width / referenceHeight;
            double scaleY = super.height / referenceWidth;
            if (super.forward) {
                // Forward rules
                startSize = new Vec2(startPoints[1] * scaleX, startPoints[0] * scaleY);
                endSize = new Vec2(endPoints[1] * scaleX, endPoints[0] * scaleY);
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < startPoints.length; i += 2) {
                        buff.append(new Vec2(startPoints[i + 1] * scaleX, startPoints[i] * scaleY).toString());
                        buff.append(' ');
                    }
                    startKeyValues = buff.toString();
                }
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < endPoints.length; i += 2) {
                        buff.append(new Vec2(endPoints[i + 1] * scaleX, endPoints[i] * scaleY).toString());
                        buff.append(' ');
                    }
                    endKeyValues = buff.toString();
                }

                // Forward verticalLeft uses the same origin, (-w/2, h/2), as forward
                // horizontalLeft.
                layer2Translation = new Vec2(super.width / -2.0D, super.height / 2.0D).toString();
                layer2ChildTranslation = new Vec2(super.width / 2.0D, super.height / -2.0D).toString();
                layer1ChildTranslation = new Vec2(super.width / 2.0D, super.height / -2.0D).toString();
                layer1Translation = new Vec2(super.width / -2.0D, super.height / 2.0D).toString();
            } else {
                // Reverse
                startSize = new Vec2(startPoints[startPoints.length - 1] * scaleX, startPoints[startPoints.length - 2] * scaleY);
                endSize = new Vec2(endPoints[endPoints.length - 1] * scaleX, endPoints[endPoints.length - 2] * scaleY);
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = startPoints.length - 2; i >= 0; i -= 2) {
                        buff.append(new Vec2(startPoints[i + 1] * scaleX, startPoints[i] * scaleY).toString());
                        buff.append(' ');
                    }
                    startKeyValues = buff.toString();
                }
                {
                    StringBuffer buff = new StringBuffer();
                    for (int i = endPoints.length - 2; i >= 0; i -= 2) {
                        buff.append(new Vec2(endPoints[i + 1] * scaleX, endPoints[i] * scaleY).toString());
                        buff.append(' ');
                    }
                    endKeyValues = buff.toString();
                }

                // Reverse verticalLeft puts the origin at (w/2, -h/2), with the child translation
                // cancelling it as in every other branch.
                layer1Translation = new Vec2(super.width / 2.0D, super.height / -2.0D).toString();
                layer1ChildTranslation = new Vec2(super.width / -2.0D, super.height / 2.0D).toString();
                layer2Translation = new Vec2(super.width / 2.0D, super.height / -2.0D).toString();
                layer2ChildTranslation = new Vec2(super.width / -2.0D, super.height / 2.0D).toString();
            }
        }
    }

}
