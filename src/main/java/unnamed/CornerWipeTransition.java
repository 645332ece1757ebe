/*
 * Builds a four-corner wipe as DOM elements placed in an Insert at the buffer node. Four Layer2D
 * windows each sit at a corner offset and show the inner OrderedGroup shifted back by the opposite
 * offset, and one TimeSensor drives all four sizes through a single PositionInterpolator2D.
 * setDirection stores cornersIn or cornersOut in the inherited direction, swapping them on
 * reverse. buildTransition then calls computeCorners, which fills cornerOffsets, layerSize and
 * keyValues from width, height, the fractions and forward, before any layer is emitted.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CornerWipeTransition extends Transition
{
	//
	// TYPES
	//

	private static String familyName = "fourBoxWipe";

	// subtypes include: cornersIn, cornersOut
	private static String[] subtypes = { "cornersIn",
										 "cornersOut"
										};

	/**
	 * Used both by the constructor and whenever setDirection receives a null or empty subtype.
	 */
	private static String defaultSubtype = CornerWipeTransition.subtypes[0];

	// DOM VariableS
	private Vec2[] cornerOffsets = new Vec2[4];
	/**
	 * Two Vec2 strings joined by a space, the start size then the end size, fed to the
	 * interpolator's two keys; computeCorners replaces this initial value.
	 */
	private String keyValues = "0.0 0.0 0.0 0.0";
	/**
	 * Stays null until computeCorners sets it, and addCornerLayer dereferences it, so layers can
	 * only be built after computeCorners.
	 */
	private Vec2 layerSize = null;

	/**
	 * Runs setDirection with the default subtype so type and direction are set even if the caller
	 * never chooses one.
	 */
	public CornerWipeTransition() throws InvalidTypeException
	{
		setDirection(defaultSubtype, false);
	}

	/**
	 * A null or empty direction falls back to cornersIn, and reverse swaps cornersIn with
	 * cornersOut. Any other value throws InvalidTypeException after type is already set but before
	 * direction changes.
	 */
	public void setDirection(String direction, boolean reverse) throws InvalidTypeException
	{
		super.type = familyName;

		if (direction == null || direction.length() == 0)
		{
			direction = defaultSubtype;
		}

		if (direction.equals("cornersIn"))
		{
			if (reverse)
			{
				direction = "cornersOut";
			}
		}
		else if (direction.equals("cornersOut"))
		{
			if (reverse)
			{
				direction = "cornersIn";
			}
		}
		else
		{
			throw new InvalidTypeException();
		}

		super.direction = direction;
	}

	/**
	 * Nests Transform2D(offset) > Layer2D(size) > Transform2D(-offset) > OrderedGroup USE target,
	 * so the window moves to a corner while the content inside stays where it was on screen. For a
	 * 200x100 cornersIn, offset (-100, 50) has inner translation (100, -50). The Layer2D DEF is
	 * returned so the caller can route sizes into it.
	 */
	private String addCornerLayer(Document document, String targetID, Vec2 offset, Node myNode)
	{
		Element transform2DElement = document.createElement("Transform2D");
		transform2DElement.setAttribute("translation", offset.toString());
		myNode.appendChild(transform2DElement);

		Node childrenNode = document.createElement("children");
		transform2DElement.appendChild(childrenNode);

		Element layerElement = document.createElement("Layer2D");
		// Each layer gets its own id because each one is the target of a separate size ROUTE.
		String layerID = IdGenerator.nextId(54);
		layerElement.setAttribute("DEF", layerID);
		layerElement.setAttribute("size", layerSize.toString());
		childrenNode.appendChild(layerElement);

		childrenNode = document.createElement("children");
		layerElement.appendChild(childrenNode);

		transform2DElement = document.createElement("Transform2D");
		transform2DElement.setAttribute("translation", new Vec2(-offset.x, -offset.y).toString());
		childrenNode.appendChild(transform2DElement);

		childrenNode = document.createElement("children");
		transform2DElement.appendChild(childrenNode);

		Element orderedGroupElement = document.createElement("OrderedGroup");
		orderedGroupElement.setAttribute("USE", targetID);
		childrenNode.appendChild(orderedGroupElement);

		return layerID;
	}

	/**
	 * Emits the whole wipe and always returns true.
	 */
	public boolean buildTransition()
	{
		Document document = super.document;
		Node bufferNode = super.bufferNode;
		String bufferNodeID = super.bufferId;
		String innerNodeID = super.innerId;
		String[] layerIDs = new String[4];
		String layerID = null;

		computeCorners();

		Element insertElement = document.createElement("Insert");
		insertElement.setAttribute("atNode", bufferNodeID);
		bufferNode.appendChild(insertElement);

		Node orderedGroupNode = document.createElement("OrderedGroup");
		insertElement.appendChild(orderedGroupNode);

		Node childrenNode = document.createElement("children");
		orderedGroupNode.appendChild(childrenNode);

		// layerIDs[i] lines up with cornerOffsets[i], and the route loop below relies on that
		// order.
		for (int i=0; i<4; i++)
		{
			layerIDs[i] = addCornerLayer(document, innerNodeID, cornerOffsets[i], childrenNode);
		}

		Element timeSensorElement = document.createElement("TimeSensor");
		String timeSensorID = IdGenerator.nextId(54);
		timeSensorElement.setAttribute("DEF", timeSensorID);
		timeSensorElement.setAttribute("cycleInterval", String.valueOf(super.duration));
		timeSensorElement.setAttribute("loop", new Boolean(super.loop).toString());
		childrenNode.appendChild(timeSensorElement);

		Element keyValueElement = document.createElement("PositionInterpolator2D");
		String keyValuesName = IdGenerator.nextId(54);
		keyValueElement.setAttribute("DEF", keyValuesName);
		keyValueElement.setAttribute("key", "0.0 1.0");
		keyValueElement.setAttribute("keyValue", keyValues);
		childrenNode.appendChild(keyValueElement);

		Element routeElement = document.createElement("ROUTE");
		routeElement.setAttribute("fromNode", timeSensorID);
		routeElement.setAttribute("fromField", "fraction_changed");
		routeElement.setAttribute("toNode", keyValuesName);
		routeElement.setAttribute("toField", "set_fraction");
		insertElement.appendChild(routeElement);

		// All four layers take their size from the same interpolator output, so the corners grow
		// or shrink in step.
		for (int i=0; i<4; i++)
		{
			layerID = layerIDs[i];

			routeElement = document.createElement("ROUTE");
			routeElement.setAttribute("fromNode", keyValuesName);
			routeElement.setAttribute("fromField", "value_changed");
			routeElement.setAttribute("toNode", layerID);
			routeElement.setAttribute("toField", "size");
			insertElement.appendChild(routeElement);
		}

		return true;
	}

	/**
	 * Offsets are measured from the drawing's center. For cornersIn they reach half the width and
	 * height, and the layers scale up to the full width x height. For cornersOut they reach a
	 * quarter, and the layers scale up to half. Reverse playback uses 1 - fraction in place of
	 * each fraction.
	 */
	private void computeCorners()
	{
		double x = width / 2.0;
		double y = height / 2.0;

		double xMult = width / 4.0;
		double yMult = height / 4.0;

		// these are offsets from the center of the drawing

		if (super.direction.equals("cornersIn"))
		{
			// Offsets (±width/2, ±height/2) put each window on a corner of the drawing.
			cornerOffsets[0] = new Vec2(-x, y);
			cornerOffsets[1] = new Vec2(x, y);
			cornerOffsets[2] = new Vec2(-x, -y);
			cornerOffsets[3] = new Vec2(x, -y);

			if (super.forward)
			{
				layerSize = new Vec2(width * super.startFraction, height * super.startFraction);
				keyValues = new StringBuffer(new Vec2(width * super.startFraction, height * super.startFraction).toString()).append(" ").append(new Vec2(width * super.endFraction, height * super.endFraction).toString()).toString();
			}
			else
			{
				// essentially we switch the keyframes
				layerSize = new Vec2(width * (1 - super.startFraction), height * (1 - super.startFraction));
				keyValues = new StringBuffer(new Vec2(width * (1 - super.startFraction), height * (1 - super.startFraction)).toString()).append(" ").append(new Vec2(width * (1 - super.endFraction), height * (1 - super.endFraction)).toString()).toString();
			}
		}
		else if (super.direction.equals("cornersOut"))
		{
			// Offsets (±width/4, ±height/4) put each window at a quadrant center. For 200x100,
			// forward, start 0 and end 1, the offsets are (±50, ±25) and the sizes go from (0, 0)
			// to (100, 50).
			cornerOffsets[0] = new Vec2(-xMult, yMult);
			cornerOffsets[1] = new Vec2(xMult, yMult);
			cornerOffsets[2] = new Vec2(-xMult, -yMult);
			cornerOffsets[3] = new Vec2(xMult, -yMult);

			if (super.forward)
			{
				layerSize = new Vec2(x * super.startFraction, y * super.startFraction);
				keyValues = new StringBuffer(new Vec2(x * super.startFraction, y * super.startFraction).toString()).append(" ").append(new Vec2(x * super.endFraction, y * super.endFraction).toString()).toString();
			}
			else
			{
				layerSize = new Vec2(x * (1 - super.startFraction), y * (1 - super.startFraction));
				keyValues = new StringBuffer(new Vec2(x * (1 - super.startFraction), y * (1 - super.startFraction)).toString()).append(" ").append(new Vec2(x * (1 - super.endFraction), y * (1 - super.endFraction)).toString()).toString();
			}
		}
	}
}
