/*
 * Builds a snake-wipe transition as scene-description XML. Two clipping layers show the same
 * shared content, and their sizes are animated so that together they uncover the area in zig-zag
 * strips. setDirection checks the direction name, may swap it for its reverse counterpart, and
 * fills the shared key times. buildTransition then calls computeLayout, which scales two fixed
 * reference paths to the inherited width and height and picks corner offsets for the direction and
 * forward flag. It then writes the layers, a TimeSensor, two PositionInterpolator2D nodes and the
 * ROUTEs that drive the layer sizes. The constructor calls setDirection, so buildTransition always
 * has valid key times.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Class extends Transition and creates snake wipe transition.
*
* @see         Transition
*/
public class SnakeWipeTransition extends Transition {

	/**
	 * Key times shared by both interpolators: 40 entries, namely 0.0, then each multiple of 0.05
	 * from 0.05 to 0.95 twice, then 1.0. A repeated time lets a size either hold for one 0.05 step
	 * or jump at that instant, because an interpolator given two equal keys switches value there.
	 * The count must equal the number of (x, y) pairs in outerPath and innerPath.
	 */
	private static double[] fractions = {
		0.0, 0.05, 0.05, 0.1, 0.1, 0.15, 0.15, 0.2, 0.2, 0.25, 0.25, 0.3, 0.3, 0.35, 0.35, 0.4, 0.4, 0.45, 0.45, 
		0.5, 0.5, 0.55, 0.55, 0.6, 0.6, 0.65, 0.65, 0.7, 0.7, 0.75, 0.75, 0.8, 0.8, 0.85, 0.85, 0.9, 0.9, 0.95, 
		0.95, 1.0
	};
	/**
	 * Reference key values for the first layer, as 40 (x, y) pairs in units where the area is 300
	 * by 200, so 600 is twice the width. Each group of four pairs grows x from 0 to 600 at one
	 * height and then holds 600 for a step. Heights rise by 40 per group, from 20 to 380. Traced
	 * against fractions: over 0..0.05 the size goes from (0,20) to (600,20), holds until 0.1, then
	 * jumps to (0,60).
	 */
	private static double[] outerPath = {
		0, 20, 600, 20, 600, 20, 600, 20,
		0, 60, 600, 60, 600, 60, 600, 60,
		0, 100, 600, 100, 600, 100, 600, 100,
		0, 140, 600, 140, 600, 140, 600, 140,
		0, 180, 600, 180, 600, 180, 600, 180,
		0, 220, 600, 220, 600, 220, 600, 220,
		0, 260, 600, 260, 600, 260, 600, 260,
		0, 300, 600, 300, 600, 300, 600, 300,
		0, 340, 600, 340, 600, 340, 600, 340,
		0, 380, 600, 380, 600, 380, 600, 380
	};
	/**
	 * Reference key values for the second layer, also 40 pairs, shifted by two pairs so that it
	 * moves while the first layer holds. It stays (0,0) until 0.05, then grows from (0,40) to
	 * (600,40) by 0.1, holds until 0.15, jumps to (0,80), and so on up to (0,400) to (600,400) at
	 * 1.0. The row breaks in the literal do not line up with pairs, so read the values two at a
	 * time from the start.
	 */
	private static double[] innerPath = { 
		0, 0, 0, 0, 0,
		40, 600, 40, 600, 40, 600, 40, 0,
		80, 600, 80, 600, 80, 600, 80, 0,
		120, 600, 120, 600, 120, 600, 120, 0,
		160, 600, 160, 600, 160, 600, 160, 0,
		200, 600, 200, 600, 200, 600, 200, 0,
		240, 600, 240, 600, 240, 600, 240, 0,
		280, 600, 280, 600, 280, 600, 280, 0,
		320, 600, 320, 600, 320, 600, 320, 0,
		360, 600, 360, 600, 360, 600, 360, 0,
		400, 600, 400
	};
	
	/**
	 * Area the paths are drawn for. computeLayout divides the inherited width and height by these
	 * to get its scale factors, so a 150 by 100 area halves every path value.
	 */
	private static double referenceWidth = 300.0;
	private static double referenceHeight = 200.0;
	
	/**
	 * Written to the inherited type field by setDirection.
	 */
	private static String transitionType = "snakeWipe";
	
	/**
	 * The eight accepted names. computeLayout selects its branch by comparing against these
	 * entries by index, so their order must match the branch order there.
	 */
	private static String[] directionNames = {
		"topLeftHorizontal",		//from upper left corner, in horizontal zig-zag lines
		"bottomLeftHorizontal",		//from lower left corner, in horizontal zig-zag lines
		"topRightHorizontal",		//from upper right corner, in horizontal zig-zag lines
		"bottomRightHorizontal",	//from lower right corner, in horizontal zig-zag lines
		"topLeftVertical",			//from upper left corner, in vertical zig-zag lines
		"bottomLeftVertical",		//from lower left corner, in vertical zig-zag lines
		"topRightVertical",			//from upper right corner, in vertical zig-zag lines
		"bottomRightVertical"		//from lower right corner, in vertical zig-zag lines
	};

	/**
	 * Used by the constructor, and by setDirection when it gets null or an empty string.
	 */
	private static String defaultDirection = directionNames[0];


	/**
	 * Space-separated form of fractions, built by setDirection and copied unchanged into the key
	 * attribute of both interpolators.
	 */
	private String keyTimes= "";
		
	/**
	 * Each offset is plus or minus half the inherited width and height. In every branch of
	 * computeLayout, B is the negative of A and D the negative of C, so each layer sits at a
	 * corner while the content inside it is shifted back to its place. These initial values are
	 * replaced only when computeLayout runs.
	 */
	private String cornerOffsetA = "0.0 0.0";	//First layer translation
	private String cornerOffsetB = "0.0 0.0";	//Translation of the content inside the first layer
	private String cornerOffsetC = "0.0 0.0";	//Second layer translation
	private String cornerOffsetD = "0.0 0.0";	//Translation of the content inside the second layer
	
	/**
	 * Scaled key values filled by computeLayout. A feeds the interpolator routed to the first
	 * layer's size, and B feeds the one routed to the second layer's size.
	 */
	private String keyValuesA = "";
	private String keyValuesB = "";
	
	/**
	 * Starting layer sizes, equal to the first value each interpolator emits. They stay null until
	 * computeLayout runs, and buildTransition reads them right after calling it.
	 */
	private Vec2 layerSizeA = null;
	private Vec2 layerSizeB = null;

		
	/**
	* Constructs an instance of SnakeWipeTransition class.
	*
	*/
	public SnakeWipeTransition() throws InvalidTypeException
	{
		//initialize and validate arguments
		setDirection(defaultDirection, false);
	}
	
	
	/**
	* Sets transition parameters.
	*
	* @param  direction name of direction from which transition appears.
	*/
	public void setDirection(String direction, boolean reverse) throws InvalidTypeException
	{
		// Set on each call, so the inherited type is correct even when setDirection is called
		// directly rather than through the constructor.
		super.type = transitionType;
		
		// Null or empty falls back to the default instead of being rejected.
		if(direction == null || direction.length() == 0)
		{
			direction = defaultDirection;
		}
		
		//Check argument
		if(direction.equals("topLeftHorizontal")) {
			// For horizontal names, reverse swaps top and bottom and keeps the side.
			if(reverse) {
				direction = "bottomLeftHorizontal";
			}
		} else if(direction.equals("topRightHorizontal")) {
			if(reverse) {
				direction = "bottomRightHorizontal";
			}
		} else if(direction.equals("bottomLeftHorizontal")) {
			if(reverse) {
				direction = "topLeftHorizontal";
			}
		} else if(direction.equals("bottomRightHorizontal")) {
			if(reverse) {
				direction = "topRightHorizontal";
			}
		} else if(direction.equals("topLeftVertical")) {
			// For vertical names, reverse swaps left and right and keeps top or bottom.
			if(reverse) {
				direction = "topRightVertical";
			}
		} else if(direction.equals("topRightVertical")) {
			if(reverse) {
				direction = "topLeftVertical";
			}
		} else if(direction.equals("bottomLeftVertical")) {
			if(reverse) {
				direction = "bottomRightVertical";
			}
		} else if(direction.equals("bottomRightVertical")) {
			if(reverse) {
				direction = "bottomLeftVertical";
			}
		} else {
			// Any other name, including a different letter case, ends here. super.direction and
			// keyTimes are left unchanged, though the type was already written above.
			throw new InvalidTypeException();
		}

		// Stores the possibly reversed name, which computeLayout later matches against
		// directionNames.
		super.direction = direction;
		
		StringBuffer sb = new StringBuffer();
		
		// The result never depends on the direction. Each value is followed by a space, so the
		// string reads "0.0 0.05 0.05 0.1 ..." and ends with a space.
		for(int i=0; i<fractions.length; ++i) {
			sb.append(fractions[i]);
			sb.append(' ');
		}
		this.keyTimes = sb.toString();
	}
	
	
	/**
	 * Appends the transition under the inherited bufferNode and returns true. It reads the
	 * inherited width, height, forward, duration and loop at call time, so those can change after
	 * setDirection. A second call adds a second, separate set of nodes, because nothing added
	 * earlier is removed.
	 */
	public boolean buildTransition()
	{
		//Prepare dom for new nodes
		Document document = this.document;
		// Local copies of inherited state: the target document, the node to append to, the id the
		// Insert targets, and the id of the content both layers reuse.
		Node bufferNode = this.bufferNode;
		String bufferId = this.bufferId;
		String innerId = this.innerId;
		
		//Compute layer sizes, keyValues and cornerOffsets
		computeLayout();
		
		//Insert buffer to tree
		Element insert = document.createElement("Insert");
		// computeLayout has just run, so every offset, size and key value read below matches the
		// current direction, forward flag and area size.
		insert.setAttribute("atNode", bufferId);
		bufferNode.appendChild(insert);
		
		//First layer clipper
		Element transformA = document.createElement("Transform2D");
		// The outer transform moves the first layer to corner offset A. Each DEF id in this method
		// comes from IdGenerator.
		transformA.setAttribute("DEF", IdGenerator.nextId(54));
		transformA.setAttribute("translation", cornerOffsetA);
		insert.appendChild(transformA);
		
		Node childrenA = document.createElement("children");
		transformA.appendChild(childrenA);

		Element layerA = document.createElement("Layer2D");
		String layerA_DEF = IdGenerator.nextId(54);
		layerA.setAttribute("DEF", layerA_DEF);
		// Starts at the interpolator's first value, so the layer already has its initial size
		// before any event arrives. route3 then overwrites it with every new fraction.
		layerA.setAttribute("size", layerSizeA.toString());
		childrenA.appendChild(layerA);
		
		Node layerChildrenA = document.createElement("children");
		layerA.appendChild(layerChildrenA);

		Element transformGroupA = document.createElement("Transform2D");
		transformGroupA.setAttribute("DEF", IdGenerator.nextId(54));
		// Offset B is the negative of A, which cancels the corner shift for the content inside the
		// first layer.
		transformGroupA.setAttribute("translation", cornerOffsetB);
		layerChildrenA.appendChild(transformGroupA);
		
		Node groupChildrenA = document.createElement("children");
		transformGroupA.appendChild(groupChildrenA);

		Element groupA = document.createElement("OrderedGroup");
		// USE refers to the node defined under innerId, so both layers show the same content
		// rather than two copies.
		groupA.setAttribute("USE", innerId);
		groupChildrenA.appendChild(groupA);
		
		//Second layer clipper
		Element transformB = document.createElement("Transform2D");
		// The second layer repeats the first with offsets C and D and its own size. Both
		// transforms are siblings under the Insert, so the two layers sit at different corners at
		// the same time.
		transformB.setAttribute("DEF", IdGenerator.nextId(54));
		transformB.setAttribute("translation", cornerOffsetC);
		insert.appendChild(transformB);
		
		Node childrenB = document.createElement("children");
		transformB.appendChild(childrenB);

		Element layerB = document.createElement("Layer2D");
		String layerB_DEF = IdGenerator.nextId(54);
		layerB.setAttribute("DEF", layerB_DEF);
		// For forward branches this starts at (0,0), so the second layer covers nothing until
		// 0.05. Backward branches start it at the scaled last pair.
		layerB.setAttribute("size", layerSizeB.toString());
		childrenB.appendChild(layerB);
		
		Node layerChildrenB = document.createElement("children");
		layerB.appendChild(layerChildrenB);

		Element transformGroupB = document.createElement("Transform2D");
		transformGroupB.setAttribute("DEF", IdGenerator.nextId(54));
		transformGroupB.setAttribute("translation", cornerOffsetD);
		layerChildrenB.appendChild(transformGroupB);
		
		Node groupChildrenB = document.createElement("children");
		transformGroupB.appendChild(groupChildrenB);

		Element groupB = document.createElement("OrderedGroup");
		groupB.setAttribute("USE", innerId);
		groupChildrenB.appendChild(groupB);

		//Begining of animation
		Element timeSensor = document.createElement("TimeSensor");
		String timeSensor_DEF = IdGenerator.nextId(54);
		timeSensor.setAttribute("DEF", timeSensor_DEF);
		// One cycle lasts the inherited duration, and fraction_changed runs from 0 to 1 over it,
		// so each 0.05 key step takes one twentieth of that time.
		timeSensor.setAttribute("cycleInterval", String.valueOf(super.duration));
		timeSensor.setAttribute("loop", new Boolean(super.loop).toString());
		// The sensor and both interpolators are placed inside the first transform's children. The
		// ROUTEs reach them through the DEF ids generated here.
		childrenA.appendChild(timeSensor);
		
		Element positionInterpolatorA = document.createElement("PositionInterpolator2D");
		String positionInterpolatorA_DEF = IdGenerator.nextId(54);
		positionInterpolatorA.setAttribute("DEF", positionInterpolatorA_DEF);
		// Both interpolators use the same key string. Key and keyValue counts match because
		// fractions and both paths each give 40 entries.
		positionInterpolatorA.setAttribute("key", keyTimes);	
		positionInterpolatorA.setAttribute("keyValue", keyValuesA);
		childrenA.appendChild(positionInterpolatorA);
		
		Element positionInterpolatorB = document.createElement("PositionInterpolator2D");
		String positionInterpolatorB_DEF = IdGenerator.nextId(54);
		positionInterpolatorB.setAttribute("DEF", positionInterpolatorB_DEF);
		positionInterpolatorB.setAttribute("key", keyTimes);	
		positionInterpolatorB.setAttribute("keyValue", keyValuesB);
		// The second interpolator carries keyValuesB, and route4 sends its output to the second
		// layer.
		childrenA.appendChild(positionInterpolatorB);

		Element route1 = document.createElement("ROUTE");
		route1.setAttribute("fromNode", timeSensor_DEF);
		route1.setAttribute("fromField", "fraction_changed");
		route1.setAttribute("toNode", positionInterpolatorA_DEF);
		route1.setAttribute("toField", "set_fraction");
		// The routes are children of the Insert, placed after both layer subtrees. Each one names
		// its nodes by the DEF ids generated above.
		insert.appendChild(route1);
		
		Element route2 = document.createElement("ROUTE");
		route2.setAttribute("fromNode", timeSensor_DEF);
		route2.setAttribute("fromField", "fraction_changed");
		route2.setAttribute("toNode", positionInterpolatorB_DEF);		
		route2.setAttribute("toField", "set_fraction");
		insert.appendChild(route2);

		Element route3 = document.createElement("ROUTE");
		route3.setAttribute("fromNode", positionInterpolatorA_DEF);
		route3.setAttribute("fromField", "value_changed");
		route3.setAttribute("toNode", layerA_DEF);
		route3.setAttribute("toField", "size");
		// Only the two layer sizes are animated. The translations keep their fixed corner offsets
		// for the whole transition.
		insert.appendChild(route3);
		
		Element route4 = document.createElement("ROUTE");
		route4.setAttribute("fromNode", positionInterpolatorB_DEF);
		route4.setAttribute("fromField", "value_changed");
		route4.setAttribute("toNode", layerB_DEF);		
		route4.setAttribute("toField", "size");
		insert.appendChild(route4);
		
		// There is no path that returns false. An invalid direction is reported earlier, when
		// setDirection throws.
		return true;
	}
	
	
	/**
	 * Fills layerSizeA/B, keyValuesA/B and the four offsets from super.direction, super.forward,
	 * width and height. The four horizontal branches scale x by width/300 and y by height/200. The
	 * four vertical branches transpose each pair so that the same paths sweep along the other
	 * axis. Within each group the sizes and key values are identical, and only the corner
	 * assignments differ.
	 */
	private void computeLayout()
	{
		if(super.direction.equals(directionNames[0])) {
			// Example: a 600 by 400 area gives sx = 2 and sy = 2, so the reference (600,400)
			// becomes (1200,800), twice the area in each dimension.
			double sx = super.width / referenceWidth;
			double sy = super.height / referenceHeight;
	
			if(super.forward) {
				// Forward starts from the first pair: the outer layer at (0, 20*sy), the inner at
				// (0,0).
				this.layerSizeA = new Vec2(outerPath[0]*sx, outerPath[1]*sy);
				this.layerSizeB = new Vec2(innerPath[0]*sx, innerPath[1]*sy);
	
				StringBuffer sb = new StringBuffer();
				// Steps by two so that each pass emits one scaled pair. i+1 stays in range because
				// both arrays have the even length 80.
				for(int i=0; i<outerPath.length; i+=2) {
					sb.append(new Vec2(outerPath[i]*sx, outerPath[i+1]*sy).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();

				StringBuffer sb1 = new StringBuffer();
				for(int i=0; i<innerPath.length; i+=2) {
					sb1.append(new Vec2(innerPath[i]*sx, innerPath[i+1]*sy).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
		
				// A at (-w/2, h/2) and C at (w/2, h/2) share y and differ in x, so the two layers
				// start at opposite ends of one edge.
				this.cornerOffsetA = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/2.0, super.height/2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/-2.0, super.height/-2.0).toString();
			} else {	//backward
		
				// Backward starts from the last pairs, outer (600,380) and inner (600,400), which
				// are the sizes forward ends with.
				this.layerSizeA = new Vec2(outerPath[outerPath.length-2]*sx, outerPath[outerPath.length-1]*sy);
				this.layerSizeB = new Vec2(innerPath[innerPath.length-2]*sx, innerPath[innerPath.length-1]*sy);
	
				StringBuffer sb = new StringBuffer();
				// Walks the pairs from the end against the same key times, so forward's values
				// play in reverse. The inner layer shrinks from (600,400) to (0,400) over 0..0.05.
				// The outer layer holds (600,380) until 0.05, then shrinks to (0,380) by 0.1.
				for(int i=outerPath.length-2; i>=0; i-=2) {
					sb.append(new Vec2(outerPath[i]*sx, outerPath[i+1]*sy).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();

				StringBuffer sb1 = new StringBuffer();
				for(int i=innerPath.length-2; i>=0; i-=2) {
					sb1.append(new Vec2(innerPath[i]*sx, innerPath[i+1]*sy).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();

				// Backward moves both layers to the other y: A at (-w/2, -h/2) and C at (w/2,
				// -h/2).
				this.cornerOffsetD = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/2.0, super.height/2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/-2.0, super.height/-2.0).toString();
			}
		} else if(super.direction.equals(directionNames[1])) {
		
			// Same scale and data as the branch above. When forward it uses the corners that
			// branch uses backward, and when backward it uses that branch's forward corners.
			double sx = super.width / referenceWidth;
			double sy = super.height / referenceHeight;
	
			if(super.forward) {

				this.layerSizeA = new Vec2(outerPath[0]*sx, outerPath[1]*sy);
				this.layerSizeB = new Vec2(innerPath[0]*sx, innerPath[1]*sy);
	
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<outerPath.length; i+=2) {
					sb.append(new Vec2(outerPath[i]*sx, outerPath[i+1]*sy).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();

				StringBuffer sb1 = new StringBuffer();
				for(int i=0; i<innerPath.length; i+=2) {
					sb1.append(new Vec2(innerPath[i]*sx, innerPath[i+1]*sy).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();

				this.cornerOffsetD = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/2.0, super.height/2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/-2.0, super.height/-2.0).toString();
			} else {	//backward
	
				this.layerSizeA = new Vec2(outerPath[outerPath.length-2]*sx, outerPath[outerPath.length-1]*sy);
				this.layerSizeB = new Vec2(innerPath[innerPath.length-2]*sx, innerPath[innerPath.length-1]*sy);
		
				StringBuffer sb = new StringBuffer();
				for(int i=outerPath.length-2; i>=0; i-=2) {
					sb.append(new Vec2(outerPath[i]*sx, outerPath[i+1]*sy).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();

				StringBuffer sb1 = new StringBuffer();
				for(int i=innerPath.length-2; i>=0; i-=2) {
					sb1.append(new Vec2(innerPath[i]*sx, innerPath[i+1]*sy).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
		
				this.cornerOffsetA = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/2.0, super.height/2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/-2.0, super.height/-2.0).toString();
			}
		} else if(super.direction.equals(directionNames[2])) {

			// Same data again, but the x signs of the first branch are swapped: forward puts A at
			// (w/2, h/2) and C at (-w/2, h/2).
			double sx = super.width / referenceWidth;
			double sy = super.height / referenceHeight;
	
			if(super.forward) {

				this.layerSizeA = new Vec2(outerPath[0]*sx, outerPath[1]*sy);
				this.layerSizeB = new Vec2(innerPath[0]*sx, innerPath[1]*sy);
		
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<outerPath.length; i+=2) {
					sb.append(new Vec2(outerPath[i]*sx, outerPath[i+1]*sy).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();
		
				StringBuffer sb1 = new StringBuffer();
				for(int i=0; i<innerPath.length; i+=2) {
					sb1.append(new Vec2(innerPath[i]*sx, innerPath[i+1]*sy).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
	
				this.cornerOffsetC = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/2.0, super.height/2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/-2.0, super.height/-2.0).toString();
			} else {	//backward

				this.layerSizeA = new Vec2(outerPath[outerPath.length-2]*sx, outerPath[outerPath.length-1]*sy);
				this.layerSizeB = new Vec2(innerPath[innerPath.length-2]*sx, innerPath[innerPath.length-1]*sy);
	
				StringBuffer sb = new StringBuffer();
				for(int i=outerPath.length-2; i>=0; i-=2) {
					sb.append(new Vec2(outerPath[i]*sx, outerPath[i+1]*sy).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();
	
				StringBuffer sb1 = new StringBuffer();
				for(int i=innerPath.length-2; i>=0; i-=2) {
					sb1.append(new Vec2(innerPath[i]*sx, innerPath[i+1]*sy).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
		
				this.cornerOffsetB = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/2.0, super.height/2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/-2.0, super.height/-2.0).toString();
			}
		} else if(super.direction.equals(directionNames[3])) {
		
			// Forward takes the previous branch's backward corners and backward takes its forward
			// ones, the same relation as between the first two branches.
			double sx = super.width / referenceWidth;
			double sy = super.height / referenceHeight;
	
			if(super.forward) {

				this.layerSizeA = new Vec2(outerPath[0]*sx, outerPath[1]*sy);
				this.layerSizeB = new Vec2(innerPath[0]*sx, innerPath[1]*sy);
		
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<outerPath.length; i+=2) {
					sb.append(new Vec2(outerPath[i]*sx, outerPath[i+1]*sy).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();

				StringBuffer sb1 = new StringBuffer();
				for(int i=0; i<innerPath.length; i+=2) {
					sb1.append(new Vec2(innerPath[i]*sx, innerPath[i+1]*sy).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
	
				this.cornerOffsetB = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/2.0, super.height/2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/-2.0, super.height/-2.0).toString();
			} else {	//backward

				this.layerSizeA = new Vec2(outerPath[outerPath.length-2]*sx, outerPath[outerPath.length-1]*sy);
				this.layerSizeB = new Vec2(innerPath[innerPath.length-2]*sx, innerPath[innerPath.length-1]*sy);
	
				StringBuffer sb = new StringBuffer();
				for(int i=outerPath.length-2; i>=0; i-=2) {
					sb.append(new Vec2(outerPath[i]*sx, outerPath[i+1]*sy).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();
	
				StringBuffer sb1 = new StringBuffer();
				for(int i=innerPath.length-2; i>=0; i-=2) {
					sb1.append(new Vec2(innerPath[i]*sx, innerPath[i+1]*sy).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
	
				this.cornerOffsetC = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/2.0, super.height/2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/-2.0, super.height/-2.0).toString();
			}
		} else if(super.direction.equals(directionNames[4])) {

			// Vertical branches transpose the paths. sy scales path y into x by width/200, and sx
			// scales path x into y by height/300. For a 300 by 200 area, sy = 1.5 and sx is about
			// 0.667, so the inner pair (600,400) maps to (600,400) and the outer first pair (0,20)
			// maps to (30,0).
			double sy = super.width / referenceHeight;
			double sx = super.height / referenceWidth;
	
			if(super.forward) {

				// The first pairs are swapped, so the outer layer starts with a width but zero
				// height.
				this.layerSizeA = new Vec2(outerPath[1]*sy, outerPath[0]*sx);
				this.layerSizeB = new Vec2(innerPath[1]*sy, innerPath[0]*sx);
		
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<outerPath.length; i+=2) {
					// Each emitted pair swaps i and i+1, so the strip thickness comes from path y
					// and the growing extent comes from path x.
					sb.append(new Vec2(outerPath[i+1]*sy, outerPath[i]*sx).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();

				StringBuffer sb1 = new StringBuffer();
				for(int i=0; i<innerPath.length; i+=2) {
					sb1.append(new Vec2(innerPath[i+1]*sy, innerPath[i]*sx).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
	
				// Vertical corners share x and differ in y: A at (-w/2, h/2) and C at (-w/2,
				// -h/2), so the layers start at opposite ends of the same side edge.
				this.cornerOffsetA = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/-2.0, super.height/-2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/2.0, super.height/2.0).toString();
			} else {	//backward

				// Backward uses the last pair, swapped; outer (600,380) becomes (380*sy, 600*sx).
				this.layerSizeA = new Vec2(outerPath[outerPath.length-1]*sy, outerPath[outerPath.length-2]*sx);
				this.layerSizeB = new Vec2(innerPath[innerPath.length-1]*sy, innerPath[innerPath.length-2]*sx);
	
				StringBuffer sb = new StringBuffer();
				for(int i=outerPath.length-2; i>=0; i-=2) {
					sb.append(new Vec2(outerPath[i+1]*sy, outerPath[i]*sx).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();
	
				StringBuffer sb1 = new StringBuffer();
				for(int i=innerPath.length-2; i>=0; i-=2) {
					sb1.append(new Vec2(innerPath[i+1]*sy, innerPath[i]*sx).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
		
				// Backward moves both layers to the other x: A at (w/2, h/2) and C at (w/2, -h/2).
				this.cornerOffsetD = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/-2.0, super.height/-2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/2.0, super.height/2.0).toString();
			}
		} else if(super.direction.equals(directionNames[5])) {

			// Same transposed data as the previous branch. Forward places A at (-w/2, -h/2) and C
			// at (-w/2, h/2), while backward places A at (w/2, -h/2) and C at (w/2, h/2).
			double sy = super.width / referenceHeight;
			double sx = super.height / referenceWidth;
	
			if(super.forward) {

				this.layerSizeA = new Vec2(outerPath[1]*sy, outerPath[0]*sx);
				this.layerSizeB = new Vec2(innerPath[1]*sy, innerPath[0]*sx);
		
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<outerPath.length; i+=2) {
					sb.append(new Vec2(outerPath[i+1]*sy, outerPath[i]*sx).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();

				StringBuffer sb1 = new StringBuffer();
				for(int i=0; i<innerPath.length; i+=2) {
					sb1.append(new Vec2(innerPath[i+1]*sy, innerPath[i]*sx).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
	
				this.cornerOffsetC = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/-2.0, super.height/-2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/2.0, super.height/2.0).toString();
			} else {	//backward
	
				this.layerSizeA = new Vec2(outerPath[outerPath.length-1]*sy, outerPath[outerPath.length-2]*sx);
				this.layerSizeB = new Vec2(innerPath[innerPath.length-1]*sy, innerPath[innerPath.length-2]*sx);
	
				StringBuffer sb = new StringBuffer();
				for(int i=outerPath.length-2; i>=0; i-=2) {
					sb.append(new Vec2(outerPath[i+1]*sy, outerPath[i]*sx).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();
	
				StringBuffer sb1 = new StringBuffer();
				for(int i=innerPath.length-2; i>=0; i-=2) {
					sb1.append(new Vec2(innerPath[i+1]*sy, innerPath[i]*sx).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
		
				this.cornerOffsetB = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/-2.0, super.height/-2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/2.0, super.height/2.0).toString();
			}
		} else if(super.direction.equals(directionNames[6])) {

			// Forward takes the corners of the first vertical branch's backward case, and backward
			// takes its forward ones.
			double sy = super.width / referenceHeight;
			double sx = super.height / referenceWidth;
	
			if(super.forward) {

				this.layerSizeA = new Vec2(outerPath[1]*sy, outerPath[0]*sx);
				this.layerSizeB = new Vec2(innerPath[1]*sy, innerPath[0]*sx);
		
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<outerPath.length; i+=2) {
					sb.append(new Vec2(outerPath[i+1]*sy, outerPath[i]*sx).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();

				StringBuffer sb1 = new StringBuffer();
				for(int i=0; i<innerPath.length; i+=2) {
					sb1.append(new Vec2(innerPath[i+1]*sy, innerPath[i]*sx).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
	
				this.cornerOffsetD = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/-2.0, super.height/-2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/2.0, super.height/2.0).toString();
			} else {	//backward
	
				this.layerSizeA = new Vec2(outerPath[outerPath.length-1]*sy, outerPath[outerPath.length-2]*sx);
				this.layerSizeB = new Vec2(innerPath[innerPath.length-1]*sy, innerPath[innerPath.length-2]*sx);
	
				StringBuffer sb = new StringBuffer();
				for(int i=outerPath.length-2; i>=0; i-=2) {
					sb.append(new Vec2(outerPath[i+1]*sy, outerPath[i]*sx).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();
	
				StringBuffer sb1 = new StringBuffer();
				for(int i=innerPath.length-2; i>=0; i-=2) {
					sb1.append(new Vec2(innerPath[i+1]*sy, innerPath[i]*sx).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
		
				this.cornerOffsetA = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/-2.0, super.height/-2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/2.0, super.height/2.0).toString();
			}
		} else if(super.direction.equals(directionNames[7])) {

			// Forward takes the corners of the second vertical branch's backward case, and
			// backward takes its forward ones. This is the last branch and has no else, so a
			// direction outside directionNames leaves every layout field as it was.
			double sy = super.width / referenceHeight;
			double sx = super.height / referenceWidth;
	
			if(super.forward) {

				this.layerSizeA = new Vec2(outerPath[1]*sy, outerPath[0]*sx);
				this.layerSizeB = new Vec2(innerPath[1]*sy, innerPath[0]*sx);
		
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<outerPath.length; i+=2) {
					sb.append(new Vec2(outerPath[i+1]*sy, outerPath[i]*sx).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();

				StringBuffer sb1 = new StringBuffer();
				for(int i=0; i<innerPath.length; i+=2) {
					sb1.append(new Vec2(innerPath[i+1]*sy, innerPath[i]*sx).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
	
				this.cornerOffsetB = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/-2.0, super.height/-2.0).toString();
				this.cornerOffsetC = new Vec2(super.width/2.0, super.height/2.0).toString();
			} else {	//backward
	
				this.layerSizeA = new Vec2(outerPath[outerPath.length-1]*sy, outerPath[outerPath.length-2]*sx);
				this.layerSizeB = new Vec2(innerPath[innerPath.length-1]*sy, innerPath[innerPath.length-2]*sx);
	
				StringBuffer sb = new StringBuffer();
				for(int i=outerPath.length-2; i>=0; i-=2) {
					sb.append(new Vec2(outerPath[i+1]*sy, outerPath[i]*sx).toString());
					sb.append(' ');
				}
				this.keyValuesA = sb.toString();
	
				StringBuffer sb1 = new StringBuffer();
				for(int i=innerPath.length-2; i>=0; i-=2) {
					sb1.append(new Vec2(innerPath[i+1]*sy, innerPath[i]*sx).toString());
					sb1.append(' ');
				}
				this.keyValuesB = sb1.toString();
		
				// Here C is (-w/2, h/2) and A is (-w/2, -h/2), with D and B their negatives, as in
				// every other branch.
				this.cornerOffsetC = new Vec2(super.width/-2.0, super.height/2.0).toString();
				this.cornerOffsetD = new Vec2(super.width/2.0, super.height/-2.0).toString();
				this.cornerOffsetA = new Vec2(super.width/-2.0, super.height/-2.0).toString();
				this.cornerOffsetB = new Vec2(super.width/2.0, super.height/2.0).toString();
			}
		}
	}
}
