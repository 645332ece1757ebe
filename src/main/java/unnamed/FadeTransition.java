/*
 * Builds a fade as DOM elements. buildShape follows the first-child chain under render to a source
 * shape, records its material's transparency and DEF, and builds an overlay Shape whose Material2D
 * uses the transition color over the same geometry. computeValues turns the fractions and forward
 * into the interpolator's key values. buildTransition then emits a TimeSensor and a
 * ScalarInterpolator. For crossfade the interpolator drives the source material's transparency;
 * for the color fades it drives the overlay's. Fields written by the first two methods are read by
 * buildTransition, so both must return true first.
 */
package unnamed;

import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FadeTransition extends Transition
{
	//
	// TYPES
	//

	private static String familyName = "fade";

	// subtypes include: crossfade, fadeToColor, fadeFromColor
	private static String[] subtypes = { "crossfade",
										 "fadeFromColor",
										 "fadeToColor"
										};

	/**
	 * crossfade, used by the constructor and for null or empty subtypes.
	 */
	private static String defaultSubtype = FadeTransition.subtypes[0];

	// DOM VariableS
	private double defaultTransparency = 0.0;
	/**
	 * A "start end" pair from Vec2.toString for the ScalarInterpolator's two keys.
	 */
	private String keyValues = "0.0 0.0";
	/**
	 * The overlay Shape from buildShape, attached to the scene only by the color fades.
	 */
	private Element shapeElement = null;
	/**
	 * DEF of the source shape's material. crossfade routes into it and fails in computeValues when
	 * it is null.
	 */
	private String transparencyNode = null;
	/**
	 * DEF of the overlay Material2D, the route target for the color fades.
	 */
	private String fadeTargetNode = null;
	/**
	 * Despite the name, this holds the overlay Material2D element, whose transparency
	 * buildTransition sets.
	 */
	private Element appearanceElement = null;
	/**
	 * Transparency written onto the overlay material before animation starts.
	 */
	private String transparencyValue = null;
	/**
	 * The source material's transparency, kept within 0..1 and falling back to defaultTransparency
	 * (0).
	 */
	private double currentTransparency = defaultTransparency;
	/**
	 * Value for the Replace command that resets the source transparency when a crossfade starts at
	 * time 0.
	 */
	private String replaceTransparency = null;


	public FadeTransition() throws InvalidTypeException
	{
		setDirection(defaultSubtype, false);
	}

	/**
	 * Makes an attribute-only clone of the geometry and drops its DEF, so the name stays with the
	 * source. Only the color and coord children are rebuilt: colors are replaced by the transition
	 * color and the coordinates are shared with USE. A texture on the source sets filled=true on
	 * the overlay material.
	 */
	private Element copyShapeNode(Document document, Element geomNode, Element appearanceNode)
	{
		Element geomCopy = (Element)geomNode.cloneNode(false);
		geomCopy.removeAttribute("DEF");

		// copy only the necessary parts of geomNode
		// copy the attributes of the node first
		// if the textCoordIndex is non-empty than we know the object has
		// texture defined for it so we have to set filled
		if (!geomCopy.getAttribute("textCoordIndex").equals(""))
		{
			// The textCoord child is never copied, so its index list is dropped with it.
			geomCopy.removeAttribute("textCoordIndex");
			appearanceNode.setAttribute("filled", "true");
		}

		Element colorNode = null;
		Element coordNode = null;

		NodeList childNodes = geomNode.getChildNodes();
		Node childNode = null;
		Node childCopy = null;
		if (childNodes != null)
		{
			for (int i=0; i<childNodes.getLength(); i++)
			{
				// A child that is not an Element throws ClassCastException here, which buildShape
				// catches and turns into false.
				childNode = (Element)childNodes.item(i);
				if (childNode.getNodeName().equals("color"))
				{
					childCopy = childNode.getFirstChild();
					if (childCopy != null)
					{
						if (childCopy.getNodeName().equals("Color"))
						{
							colorNode = (Element)childCopy;
						}
					}
				}
				else if (childNode.getNodeName().equals("coord"))
				{
					childCopy = childNode.getFirstChild();
					if (childCopy != null)
					{
						if (childCopy.getNodeName().equals("Coordinate2D"))
						{
							coordNode = (Element)childCopy;
						}
					}
				}
				else if (childNode.getNodeName().equals("textCoord"))
				{
					childCopy = childNode.getFirstChild();
					if (childCopy != null)
					{
						if (childCopy.getNodeName().equals("Coordinate2D"))
						{
							appearanceNode.setAttribute("filled", "true");
						}
					}
				}
			}
		}

		if (colorNode != null)
		{
			Node newColorNode = document.createElement("color");
			geomCopy.appendChild(newColorNode);

			Element newColorElement = document.createElement("Color");
			newColorNode.appendChild(newColorElement);
			// Colors are counted as whitespace tokens divided by 3: "1 0 0 0 1 0" gives 2, and
			// both become super.color. With fewer than 3 tokens, the Color element gets no color
			// attribute.
			int numColors = new StringTokenizer(colorNode.getAttribute("color")).countTokens() / 3;
			if (numColors > 0)
			{
				Color[] transIDColor = new Color[numColors];
				for (int i=0; i<numColors; i++)
				{
					transIDColor[i] = super.color;
				}
				newColorElement.setAttribute("color", TimeFormatter.formatColors(transIDColor));
			}
		}

		if (coordNode != null)
		{
			// getAttribute gives "" when the attribute is absent. The source coordinates then get
			// a fresh DEF so the copy can USE them; this changes the source document.
			String defID = coordNode.getAttribute("DEF");
			if (defID == null || defID.equals(""))
			{
				defID = IdGenerator.nextId(54);
				coordNode.setAttribute("DEF", defID);
			}

			Node newCoordNode = document.createElement("coord");
			geomCopy.appendChild(newCoordNode);
			Element newCoord2DElement = document.createElement("Coordinate2D");
			newCoord2DElement.setAttribute("USE", defID);
			newCoordNode.appendChild(newCoord2DElement);
		}

		return geomCopy;
	}

	/**
	 * crossfade ignores reverse, while fadeFromColor and fadeToColor swap on reverse. Any other
	 * name throws InvalidTypeException after type has been set.
	 */
	public void setDirection(String direction, boolean reverse) throws InvalidTypeException
	{
		super.type = familyName;

		if (direction == null || direction.length() == 0)
		{
			direction = defaultSubtype;
		}

		if (direction.equals("crossfade"))
		{
			// don't care about reverse
		}
		else if (direction.equals("fadeFromColor"))
		{
			if (reverse)
			{
				direction = "fadeToColor";
			}
		}
		else if (direction.equals("fadeToColor"))
		{
			if (reverse)
			{
				direction = "fadeFromColor";
			}
		}
		else
		{
			throw new InvalidTypeException();
		}

		super.direction = direction;
	}

	/**
	 * Fails early if the source shape cannot be read or crossfade has no source material;
	 * otherwise it emits the nodes and returns true.
	 */
	public boolean buildTransition()
	{
		Document document = super.document;
		Node bufferNode = super.bufferNode;
		String bufferNodeID = super.bufferId;
		String innerNodeID = super.innerId;
		Hashtable options = super.options;

		if (!buildShape(super.render))
		{
			return false;
		}

		if (!computeValues(options))
		{
			return false;
		}

		// The overlay starts at transparencyValue so the first frame matches the interpolator's
		// first key.
		appearanceElement.setAttribute("transparency", transparencyValue);

		// Only a crossfade that starts at time 0 resets the source material's transparency through
		// a Replace in the buffer.
		if (super.startTime == 0.0 && super.direction.equals("crossfade"))
		{
			Element replaceElement = document.createElement("Replace");
			replaceElement.setAttribute("atNode", transparencyNode);
			replaceElement.setAttribute("atField", "transparency");
			replaceElement.setAttribute("value", replaceTransparency);
			bufferNode.appendChild(replaceElement);
		}

		Element insertElement = document.createElement("Insert");
		insertElement.setAttribute("atNode", bufferNodeID);
		bufferNode.appendChild(insertElement);

		// A Transform2D at the origin re-uses the inner group and holds the timer and
		// interpolator.
		Element transform2DElement = document.createElement("Transform2D");
		String transform2DId = IdGenerator.nextId(54);
		transform2DElement.setAttribute("DEF", transform2DId);
		transform2DElement.setAttribute("translation", "0.0 0.0");
		insertElement.appendChild(transform2DElement);

		Node childrenNode = document.createElement("children");
		transform2DElement.appendChild(childrenNode);

		Element orderedGroupElement = document.createElement("OrderedGroup");
		orderedGroupElement.setAttribute("USE", innerNodeID);
		childrenNode.appendChild(orderedGroupElement);

		// crossfade animates the source material itself, so no overlay shape is added.
		if (super.direction.equals("crossfade"))
		{
			Element timeSensorElement = document.createElement("TimeSensor");
			String timeSensorID = IdGenerator.nextId(54);
			timeSensorElement.setAttribute("DEF", timeSensorID);
			timeSensorElement.setAttribute("cycleInterval", String.valueOf(super.duration));
			timeSensorElement.setAttribute("loop", new Boolean(super.loop).toString());
			childrenNode.appendChild(timeSensorElement);

			Element keyValueElement = document.createElement("ScalarInterpolator");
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

			routeElement = document.createElement("ROUTE");
			routeElement.setAttribute("fromNode", keyValuesName);
			routeElement.setAttribute("fromField", "value_changed");
			routeElement.setAttribute("toNode", transparencyNode);
			routeElement.setAttribute("toField", "transparency");
			insertElement.appendChild(routeElement);
		}
		else // fade to or from color
		{
			// The overlay Shape goes in its own Transform2D handed to the inherited appendNode
			// rather than into the Insert.
			Element transform2DElement2 = document.createElement("Transform2D");
			appendNode(transform2DElement2);

			Node childrenNode2 = document.createElement("children");
			transform2DElement2.appendChild(childrenNode2);
			childrenNode2.appendChild(shapeElement);

			Element timeSensorElement = document.createElement("TimeSensor");
			String timeSensorID = IdGenerator.nextId(54);
			timeSensorElement.setAttribute("DEF", timeSensorID);
			timeSensorElement.setAttribute("cycleInterval", String.valueOf(super.duration));
			timeSensorElement.setAttribute("loop", new Boolean(super.loop).toString());
			childrenNode.appendChild(timeSensorElement);

			Element keyValueElement = document.createElement("ScalarInterpolator");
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

			// The color fades animate the overlay material, named by fadeTargetNode.
			routeElement = document.createElement("ROUTE");
			routeElement.setAttribute("fromNode", keyValuesName);
			routeElement.setAttribute("fromField", "value_changed");
			routeElement.setAttribute("toNode", fadeTargetNode);
			routeElement.setAttribute("toField", "transparency");
			insertElement.appendChild(routeElement);
		}

		return true;
	}

	/**
	 * Example, crossfade forward with start 0.2, end 1 and source transparency 0.5:
	 * replaceTransparency and transparencyValue are 0.8, and keyValues go from 0.8 to 0.5. The
	 * color fades run start to end, or 1-start to 1-end when not forward. It returns false only
	 * for a crossfade with no source material DEF.
	 */
	private boolean computeValues(Hashtable optionMap)
	{
		if (super.direction.equals("crossfade"))
		{
			if (transparencyNode == null)
			{
				return false;
			}

			if (super.forward)
			{
				// start from the inverse of the startFraction and go to the
				// original transparency scaled by the endFraction
				replaceTransparency = new Double(1.0 - super.startFraction).toString();
				keyValues = new Vec2((1.0 - super.startFraction), (currentTransparency * super.endFraction)).toString();
				transparencyValue = new Double(1.0 - super.startFraction).toString();
			}
			else
			{
				// we need to set the replace transparency to the original one and scale it 
				// by the inverse of the startfraction
				replaceTransparency = new Double((currentTransparency * (1.0 - super.startFraction))).toString();
				// Starts from the source transparency scaled by 1 - startFraction and ends at
				// endFraction itself.
				keyValues = new Vec2((currentTransparency * (1.0 - super.startFraction)), super.endFraction).toString();
				transparencyValue = new Double((currentTransparency * (1.0 - super.startFraction))).toString();
			}
		}
		else if (super.direction.equals("fadeFromColor") || super.direction.equals("fadeToColor"))
		{
			if (super.forward)
			{
				keyValues = new Vec2(super.startFraction, super.endFraction).toString();
				transparencyValue = new Double(super.startFraction).toString();
			}
			else
			{
				keyValues = new Vec2((1.0 - super.startFraction), (1.0 - super.endFraction)).toString();
				transparencyValue = new Double(1.0 - super.startFraction).toString();
			}
		}

		return true;
	}

	/**
	 * transDefElem must lead through four first children to a shape whose children include
	 * geometry and appearance; otherwise this returns false. Fields are written only at the end,
	 * so a failure leaves the earlier values in place.
	 */
	private boolean buildShape(Element transDefElem)
	{
		try
		{
			Document document = super.document;
			Element shapeElement = null;
			Node appearanceNode = null;
			Node geometryNode = null;
			Node materialNode = null;
			Node lineElem = null;

			String transparencyNodeID = null;
			Element transparencyElement = null;

			int isFillNeeded;
			// The color fades can work without a source material, but crossfade (isFillNeeded 1)
			// needs one to animate.
			if ((super.direction.equals("fadeFromColor")) ||
				(super.direction.equals("fadeToColor")))
			{
				isFillNeeded = 0;
			}
			else
			{
				isFillNeeded = 1;
			}

			String materialNodeID = null;

			shapeElement = document.createElement("Shape");

			// transparency is always 0 for these mios
			appearanceNode = document.createElement("appearance");
			shapeElement.appendChild(appearanceNode);

			materialNode = document.createElement("Appearance");
			appearanceNode.appendChild(materialNode);

			// ADD MATERIAL
			Node materialNode2 = document.createElement("material");
			materialNode.appendChild(materialNode2);

			// This DEF becomes fadeTargetNode. The overlay starts opaque and unfilled in the
			// transition color.
			materialNodeID = IdGenerator.nextId(54);
			transparencyElement = document.createElement("Material2D");
			transparencyElement.setAttribute("DEF", materialNodeID);
			transparencyElement.setAttribute("emissiveColor", TimeFormatter.formatColor(super.color));
			transparencyElement.setAttribute("transparency",  "0.0");
			transparencyElement.setAttribute("filled", "false");

			materialNode2.appendChild(transparencyElement);

			// finished transparency material

			geometryNode = document.createElement("geometry");
			shapeElement.appendChild(geometryNode);

			// NOTE: that the geometry and appearance elements have been inserted

			// VariableS to control framework building

			Node nodeScan = null;
			Node appearanceElem = null;
			Element appearanceFields = null;

			Node geomElem = null;
			Element geom = null;

			// walk down the first-child chain to the source shape

			if ((nodeScan = transDefElem.getFirstChild()) == null)
				return false;

			if ((nodeScan = nodeScan.getFirstChild()) == null)
				return false;

			if ((nodeScan = nodeScan.getFirstChild()) == null)
				return false;

			if ((nodeScan = nodeScan.getFirstChild()) == null)
				return false;

			// loop through all shape's children searching for appearance and geometry

			NodeList childrenNodes = nodeScan.getChildNodes();

			if (childrenNodes == null)
			{
				return false;
			}

			for (int i=0; i<childrenNodes.getLength(); i++)
			{
				nodeScan = childrenNodes.item(i);

				if (nodeScan.getNodeName().equals("appearance"))
					appearanceElem = nodeScan;
				else if (nodeScan.getNodeName().equals("geometry"))
					geomElem = nodeScan;
			}

			// Sanity Check

			if (geomElem == null)
				return false;

			// The cast throws ClassCastException for a non-element first child, which is caught
			// below.
			geom = (Element)geomElem.getFirstChild();

			if (geom == null)
				return false;

			String geomName = geom.getNodeName();

			String geometryDEFName = null;
			geometryDEFName = geom.getAttribute("DEF");
			// The source geometry gets a DEF if it has none, so the overlay can USE it.
			if (geometryDEFName == null || geometryDEFName.length() == 0)
			{
				geometryDEFName = IdGenerator.nextId(54);
				geom.setAttribute("DEF", geometryDEFName);
			}

			// GEOMETRY
			Element geometryCopy;
			// A Bitmap is covered by a filled rectangle of the full width x height rather than
			// shared.
			if (geomName.equals("Bitmap"))
			{
				// bitmaps are covered by a filled rectangle of the full size
				geometryCopy = document.createElement("Rectangle");
				geometryCopy.setAttribute("size", new Vec2(super.width, super.height).toString());
				transparencyElement.setAttribute("filled", "true");
			}
			else if (!geomName.equals("PointSet2D") && !geomName.equals("IndexedFaceSet2D")
					&& !geomName.equals("IndexedLineSet2D"))
			{
				// Other geometry types are shared by USE and drawn with the overlay material.
				geometryCopy = document.createElement(geomName);
				geometryCopy.setAttribute("USE", geometryDEFName);
			}
			else
			{
				// Point, face and line sets are copied so their per-vertex colors can be replaced.
				geometryCopy = copyShapeNode(document, geom, transparencyElement);
			}
			geometryNode.appendChild(geometryCopy);

			// MATERIAL
			if (appearanceElem == null)
				return false;

			appearanceFields = (Element)appearanceElem.getFirstChild();

			if (appearanceFields == null)
				return false;

			materialNode = null;
			Node textureMaterialNode = null;

			childrenNodes = appearanceFields.getChildNodes();

			if (childrenNodes == null)
			{
				if (isFillNeeded == 1)
					return false;
			}
			else
			{
				for (int i=0; i<childrenNodes.getLength(); i++)
				{
					nodeScan = childrenNodes.item(i);

					if (nodeScan.getNodeName().equals("material"))
					{
						materialNode = nodeScan;
					}
					else if (nodeScan.getNodeName().equals("texture"))
					{
						textureMaterialNode = nodeScan;
					}
				}
			}

			if (materialNode == null)
			{
				if (isFillNeeded == 1)
					return false;
			}
			else
			{
				Element materialFields = (Element)materialNode.getFirstChild();
				if (materialFields == null)
				{
					// A crossfade with an empty material gets a new Material2D with a fresh DEF,
					// so the transparency route has a target. currentTransparency is left
					// unchanged.
					if (isFillNeeded == 1)
					{
						Element newMaterialFields = document.createElement("Material2D");
						transparencyNodeID = IdGenerator.nextId(54);
						newMaterialFields.setAttribute("DEF", transparencyNodeID);
						materialNode.appendChild(newMaterialFields);
					}
				}
				else
				{
					String attString = null;
					try
					{
						// An absent attribute parses "" and throws, and the catch falls back to 0.
						// Values outside 0..1 are reset to 0 below.
						currentTransparency = new Double(materialFields.getAttribute("transparency")).doubleValue();
					}
					catch (Exception e)
					{
						currentTransparency = defaultTransparency;
					}
					
					if (currentTransparency < 0.0 || currentTransparency > 1.0)
					{
						currentTransparency = defaultTransparency;
					}

					// copy the fill setting of the original material
					if ((attString = materialFields.getAttribute("filled")) != null && attString.length() > 0)
					{
						// Copying the source's filled flag keeps the overlay drawn the same way as
						// the source.
						transparencyElement.setAttribute("filled", attString);
					}

					transparencyNodeID = materialFields.getAttribute("DEF");
					if (transparencyNodeID == null || transparencyNodeID.length() == 0)
					{
						transparencyNodeID = IdGenerator.nextId(54);
						materialFields.setAttribute("DEF", transparencyNodeID);
					}

					// The material's first child holds the source LineProperties. Only lineStyle
					// and width are copied, and the line color becomes the transition color.
					if ((nodeScan = materialFields.getFirstChild()) != null)
					{
						Element lineSource = (Element)nodeScan.getFirstChild();
						if (lineSource != null)
						{
							lineElem = document.createElement("lineProps");
							transparencyElement.appendChild(lineElem);

							Element lineData = document.createElement("LineProperties");
							lineElem.appendChild(lineData);
							lineData.setAttribute("lineColor", TimeFormatter.formatColor(super.color));

							if ((attString = lineSource.getAttribute("lineStyle")) != null && attString.length() > 0)
								lineData.setAttribute("lineStyle", attString);

							if ((attString = lineSource.getAttribute("width")) != null && attString.length() > 0)
								lineData.setAttribute("width", attString);
						}
					}
				}
			}

			// A non-empty texture forces filled=true so the overlay covers the textured area.
			if (textureMaterialNode != null)
			{
				if (textureMaterialNode.getFirstChild() != null)
				{
					transparencyElement.setAttribute("filled", "true");
				}
			}

			// Results are committed only after every check passed.
			this.shapeElement = shapeElement;
			fadeTargetNode = materialNodeID;
			this.appearanceElement = transparencyElement;
			transparencyNode = transparencyNodeID;

			return true;
		}
		catch (ClassCastException e)
		{
			// Any unexpected node type met by the casts makes the whole build fail instead of
			// throwing.
			return false;
		}
	}
}
