/*
 * Builds a box-wipe animation as DOM elements, using the same layered structure as the bar wipe
 * but with eight directions: four corners and four edge centres. setDirection checks a name,
 * optionally swaps it for the opposite corner or centre, and stores it in the inherited direction
 * field. buildTransition runs computeLayout and then appends an Insert subtree to bufferNode. In
 * that subtree a TimeSensor drives a PositionInterpolator2D routed to the size of a Layer2D, which
 * wraps a reuse of the inner group. computeLayout reads the inherited width, height, forward flag
 * and start and end fractions, so the layer's size animates between two Vec2 values over the
 * inherited duration.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BoxWipeTransition extends Transition {

	/**
	 * Written to the inherited type field on every setDirection call.
	 */
	private static String wipeType = "boxWipe";
	/**
	 * Indices 0 to 3 are corners and 4 to 7 are edge centres; reversing maps i to i+2 modulo 4
	 * within each group, so topRight (1) becomes bottomLeft (3) and rightCenter (5) becomes
	 * leftCenter (7).
	 */
	private static String [] directions = {"topLeft", "topRight", "bottomRight", "bottomLeft", 
											"topCenter", "rightCenter", "bottomCenter", "leftCenter"};
	/**
	 * topLeft, used by the constructor and whenever setDirection gets a null or empty name.
	 */
	private static String defaultDirection = BoxWipeTransition.directions[0];
	/**
	 * computeLayout overwrites this and the three fields below before each build; these starting
	 * values remain only if the stored direction matches no entry.
	 */
	private String startTranslation = "0.0 0.0";
	private String layerSize = "0.0 0.0";
	private String endTranslation = "0.0 0.0";
	/**
	 * Two Vec2 strings separated by a space, one for interpolator key 0.0 and one for key 1.0.
	 */
	private String keyValues = "0.0 0.0 0.0 0.0";

	/**
	 * Passes topLeft with reverse off, which the first branch of setDirection always accepts.
	 */
	public BoxWipeTransition() throws InvalidTypeException {
		setDirection(defaultDirection, false);
	}	

	// set the new direction, swapped to the opposite one when reverse is set
	// throws an InvalidTypeException for an unknown direction
	public void setDirection(String direction, boolean reverse) throws InvalidTypeException {
		// The type is assigned before the name is checked, so a rejected name still sets the type
		// but leaves the stored direction unchanged.
		super.type = wipeType;
		// A null or empty name means topLeft, which reverse then turns into bottomRight.
		if (direction == null || direction.length() == 0) {
			direction = defaultDirection;
		}

		// The branches test names in the index order 0, 1, 3, 2, 4, 6, 7, 5; each name appears
		// only once, so this order does not change the result.
		if (direction.equals(directions[0])) { 				// topLeft

			if (reverse) {
				direction = directions[2];					// bottomRight
			} 

		} else if (direction.equals(directions[1])) { 		// topRight

			if (reverse) {
				direction = directions[3];					// bottomLeft
			}

		} else if (direction.equals(directions[3])) {		// bottomLeft

			if (reverse) {
				direction = directions[1];					// topRight
			}

		} else if (direction.equals(directions[2])) {		// bottomRight

			if (reverse) {
				direction = directions[0];					// topLeft
			}

		} else if (direction.equals(directions[4])) {		// topCenter

			if (reverse) {
				direction = directions[6];					// bottomCenter
			}

		} else if (direction.equals(directions[6])) {		// bottomCenter

			if (reverse) {
				direction = directions[4];					// topCenter
			}

		} else if (direction.equals(directions[7])) {		// leftCenter

			if (reverse) {
				direction = directions[5];					// rightCenter
			}

		} else {											// rightCenter

			if (direction.equals(directions[5])) {
				if (reverse) {
					direction = directions[7];				// leftCenter
				}
			} else {
				// Anything other than the eight exact, case-sensitive names is rejected.
				throw new InvalidTypeException();
			}
		}
		super.direction = direction;
	}

	// buildTransition
	// using current fields, build a box wipe transition
	// constrcut a TimeSensor, and PositionInterpolator2D controlling
	// a Layer2D, wrapping an Transform2D over a Transform2D, which are
	// inserted into the bufferNode
	public boolean buildTransition() {

		Document document = this.document;
		Node bufferNode = this.bufferNode;
		String bufferId = this.bufferId;
		String innerId = this.innerId;

		// The layout is recomputed on each call, so later changes to direction, forward, size or
		// fractions are picked up.
		computeLayout();
		
		// new Insert, bufferId
		//
		//    Transform2D
		//       children
		//          Layer2D
		//             children
		//                Transform2D
		//                   children
		//                      OrderedGroup, use=innerId
		//             
		//          TimeSensor, loop=loop
		//          PositionInterpolator2D, key=[0.0, 1.0]
		//                                  keyValue=[start, end]
		//
		//          ROUTE timeSensor to interpolator
		//          ROUTE interpolator to layer
		//
		Element insert = document.createElement("Insert");
		// Each call appends another Insert under bufferNode with fresh ids; earlier Inserts stay
		// in place.
		insert.setAttribute("atNode", bufferId);
		bufferNode.appendChild(insert);

		Element transform1 = document.createElement("Transform2D");
		// Only the Layer2D, TimeSensor and interpolator ids are kept, because the ROUTE elements
		// reference them.
		transform1.setAttribute("DEF", IdGenerator.nextId(54));
		transform1.setAttribute("translation", this.startTranslation);
		insert.appendChild(transform1);

		Node children1 = document.createElement("children");
		transform1.appendChild(children1);

		Element layer = document.createElement("Layer2D");
		String layerDef = IdGenerator.nextId(54);
		layer.setAttribute("DEF", layerDef);
		// The layer starts at the interpolator's first key value, so the first frame matches the
		// start of the animation.
		layer.setAttribute("size", this.layerSize);
		children1.appendChild(layer);

		Node children2 = document.createElement("children");
		layer.appendChild(children2);

		Element transform2 = document.createElement("Transform2D");
		transform2.setAttribute("DEF", IdGenerator.nextId(54));
		// In every computeLayout branch endTranslation is the negation of startTranslation, so the
		// two offsets sum to zero for the OrderedGroup.
		transform2.setAttribute("translation", this.endTranslation);
		children2.appendChild(transform2);

		Node children3 = document.createElement("children");
		transform2.appendChild(children3);

		Element orderedgroup = document.createElement("OrderedGroup");
		// Refers to the node defined under innerId rather than defining a new group here.
		orderedgroup.setAttribute("USE", innerId);
		children3.appendChild(orderedgroup);

		Element timeSensor = document.createElement("TimeSensor");
		String timeSensorId = IdGenerator.nextId(54);
		timeSensor.setAttribute("DEF", timeSensorId);
		// One sensor cycle lasts the inherited duration.
		timeSensor.setAttribute("cycleInterval", String.valueOf(super.duration));
		// The loop flag is written as the text true or false.
		timeSensor.setAttribute("loop", new Boolean(this.loop).toString());
		children1.appendChild(timeSensor);

		Element interpolator = document.createElement("PositionInterpolator2D");
		String interpolatorDef = IdGenerator.nextId(54);
		interpolator.setAttribute("DEF", interpolatorDef);
		interpolator.setAttribute("key", "0.0 1.0");
		// With keys 0.0 and 1.0, the interpolator outputs the first Vec2 at fraction 0 and the
		// second at fraction 1, blending between them in between.
		interpolator.setAttribute("keyValue", this.keyValues);
		children1.appendChild(interpolator);

		Element route1 = document.createElement("ROUTE");
		route1.setAttribute("fromNode", timeSensorId);
		route1.setAttribute("fromField", "fraction_changed");
		route1.setAttribute("toNode", interpolatorDef);
		route1.setAttribute("toField", "set_fraction");
		// The sensor's fraction feeds the interpolator, whose output then resizes the layer
		// through the next route.
		insert.appendChild(route1);

		Element route2 = document.createElement("ROUTE");
		route2.setAttribute("fromNode", interpolatorDef);
		route2.setAttribute("fromField", "value_changed");
		route2.setAttribute("toNode", layerDef);
		route2.setAttribute("toField", "size");
		insert.appendChild(route2);

		// Always reports success; no path returns false.
		return true;
	}

	// compute the layout of the Layer2D, and positionInterpolator
	// depending on direction, forward, start-, and endFraction
	private void computeLayout() {

		// Corner wipes scale both axes to twice the screen size. Centre wipes scale the moving
		// axis to twice its extent and the other axis to once its extent.
		double twoWidth = 2 * super.width;
		double twoHeight = 2 * super.height;
		double halfWidth = super.width / 2;
		double halfHeight = super.height / 2;

		// topLeft to bottomRight
		if (super.direction.equals(directions[0])) { 

			// Corner example: width 100, height 50, topLeft forward with fractions 0.25 and 0.75
			// gives translations (-50, 25) and (50, -25), layer size (50, 25), and key values (50,
			// 25) then (150, 75).
			if (super.forward) {

				// between -w/2,h/2 and w/2,-h/2
				this.startTranslation = new Vec2(-halfWidth, halfHeight).toString();
				this.layerSize = new Vec2(super.startFraction * twoWidth,
					super.startFraction * twoHeight).toString();
				this.endTranslation = new Vec2(halfWidth, -halfHeight).toString();
				this.keyValues = (new Vec2(super.startFraction * twoWidth, 
					super.startFraction * twoHeight)).toString() 
					+ " " + (new Vec2(super.endFraction * twoWidth, 
						super.endFraction * twoHeight)).toString();
			}

			// backwards
			else {

				// Going backward keeps the forward translations and only replaces each fraction f
				// with 1 - f, so the example above gives (150, 75) then (50, 25).
				this.startTranslation = new Vec2(-halfWidth, halfHeight).toString();
				this.layerSize = new Vec2((1 - super.startFraction) * twoWidth, 
					(1 - super.startFraction) * twoHeight).toString();
				this.endTranslation = new Vec2(halfWidth, -halfHeight).toString();
				this.keyValues = (new Vec2((1 - super.startFraction) * twoWidth, 
					(1 - super.startFraction) * twoHeight)).toString() 
					+ " " + (new Vec2((1 - super.endFraction) * twoWidth, 
						(1 - super.endFraction) * twoHeight)).toString();
			}
		} 

		else if (super.direction.equals(directions[1])) { // rightTop to bottomLeft
			
			// The top-right corner starts at (w/2, h/2) and ends at (-w/2, -h/2); its sizes match
			// topLeft.
			if (super.forward) {
				this.startTranslation = new Vec2(halfWidth, halfHeight).toString();
				this.layerSize = new Vec2(super.startFraction * twoWidth,
					super.startFraction * twoHeight).toString();
				this.endTranslation = new Vec2(-halfWidth, -halfHeight).toString();
				this.keyValues = (new Vec2(super.startFraction * twoWidth, 
					super.startFraction * twoHeight)).toString() 
					+ " " + (new Vec2(super.endFraction * twoWidth, 
						super.endFraction * twoHeight)).toString();
			} else {
				this.startTranslation = new Vec2(halfWidth, halfHeight).toString();
				this.layerSize = new Vec2((1 - super.startFraction) * twoWidth,
					(1 - super.startFraction) * twoHeight).toString();
				this.endTranslation = new Vec2(-halfWidth, -halfHeight).toString();
				this.keyValues = (new Vec2((1 - super.startFraction) * twoWidth, 
					(1 - super.startFraction) * twoHeight)).toString() 
					+ " " + (new Vec2((1 - super.endFraction) * twoWidth, 
						(1 - super.endFraction) * twoHeight)).toString();
			}
		} 

		else if (super.direction.equals(directions[2])) { // bottomRight to topLeft
			
			// The translations are the topLeft ones with both signs flipped; the sizes are
			// unchanged.
			if (super.forward) {
				this.startTranslation = new Vec2(halfWidth, -halfHeight).toString();
				this.layerSize = new Vec2(super.startFraction * twoWidth,
					super.startFraction * twoHeight).toString();
				this.endTranslation = new Vec2(-halfWidth, halfHeight).toString();
				this.keyValues = (new Vec2(super.startFraction * twoWidth, 
					super.startFraction * twoHeight)).toString() 
					+ " " + (new Vec2(super.endFraction * twoWidth, 
						super.endFraction * twoHeight)).toString();
			} else {
				this.startTranslation = new Vec2(halfWidth, -halfHeight).toString();
				this.layerSize = new Vec2((1 - super.startFraction) * twoWidth,
					(1 - super.startFraction) * twoHeight).toString();
				this.endTranslation = new Vec2(-halfWidth, halfHeight).toString();
				this.keyValues = (new Vec2((1 - super.startFraction) * twoWidth, 
					(1 - super.startFraction) * twoHeight)).toString() 
					+ " " + (new Vec2((1 - super.endFraction) * twoWidth, 
						(1 - super.endFraction) * twoHeight)).toString();
			}
		} 

		else if (super.direction.equals(directions[3])) { // bottomLeft to topRight
			
			// Starts at (-w/2, -h/2), the negation of the topRight start, with the same sizes as
			// every other corner.
			if (super.forward) {
				this.startTranslation = new Vec2(-halfWidth, -halfHeight).toString();
				this.layerSize = new Vec2(super.startFraction * twoWidth,
					super.startFraction * twoHeight).toString();
				this.endTranslation = new Vec2(halfWidth, halfHeight).toString();
				this.keyValues = (new Vec2(super.startFraction * twoWidth, 
					super.startFraction * twoHeight)).toString() 
					+ " " + (new Vec2(super.endFraction * twoWidth, 
						super.endFraction * twoHeight)).toString();
			} else {
				this.startTranslation = new Vec2(-halfWidth, -halfHeight).toString();
				this.layerSize = new Vec2((1 - super.startFraction) * twoWidth,
					(1 - super.startFraction) * twoHeight).toString();
				this.endTranslation = new Vec2(halfWidth, halfHeight).toString();
				this.keyValues = (new Vec2((1 - super.startFraction) * twoWidth, 
					(1 - super.startFraction) * twoHeight)).toString() 
					+ " " + (new Vec2((1 - super.endFraction) * twoWidth, 
						(1 - super.endFraction) * twoHeight)).toString();
			}
		} 

		else if (super.direction.equals(directions[4])) { // topCenter
			
			// Only a vertical offset here; the width scales by once the screen width and the
			// height by twice the screen height. For example, width 100, height 50 and fractions 0
			// and 1 give (0, 0) then (100, 100).
			if (super.forward) {
				this.startTranslation = new Vec2(0.0, halfHeight).toString();
				this.layerSize = new Vec2(super.startFraction * super.width,
					super.startFraction * twoHeight).toString();
				this.endTranslation = new Vec2(0.0, -halfHeight).toString();
				this.keyValues = (new Vec2(super.startFraction * super.width, 
					super.startFraction * twoHeight)).toString() 
					+ " " + (new Vec2(super.endFraction * super.width, 
						super.endFraction * twoHeight)).toString();
			} else {
				// Same offsets as forward, with sizes taken from 1 - f: (100, 100) then (0, 0) for
				// that example.
				this.startTranslation = new Vec2(0.0, halfHeight).toString();
				this.layerSize = new Vec2((1 - super.startFraction) * super.width,
					(1 - super.startFraction) * twoHeight).toString();
				this.endTranslation = new Vec2(0.0, -halfHeight).toString();
				this.keyValues = (new Vec2((1 - super.startFraction) * super.width, 
					(1 - super.startFraction) * twoHeight)).toString() 
					+ " " + (new Vec2((1 - super.endFraction) * super.width, 
						(1 - super.endFraction) * twoHeight)).toString();
			}
		} 

		else if (super.direction.equals(directions[6])) { // bottomCenter
			
			// Mirrors the topCenter vertical offsets, with identical sizes.
			if (super.forward) {
				this.startTranslation = new Vec2(0.0, -halfHeight).toString();
				this.layerSize = new Vec2(super.startFraction * super.width,
					super.startFraction * twoHeight).toString();
				this.endTranslation = new Vec2(0.0, halfHeight).toString();
				this.keyValues = (new Vec2(super.startFraction * super.width, 
					super.startFraction * twoHeight)).toString() 
					+ " " + (new Vec2(super.endFraction * super.width, 
						super.endFraction * twoHeight)).toString();
			} else {
				this.startTranslation = new Vec2(0.0, -halfHeight).toString();
				this.layerSize = new Vec2((1 - super.startFraction) * super.width,
					(1 - super.startFraction) * twoHeight).toString();
				this.endTranslation = new Vec2(0.0, halfHeight).toString();
				this.keyValues = (new Vec2((1 - super.startFraction) * super.width, 
					(1 - super.startFraction) * twoHeight)).toString() 
					+ " " + (new Vec2((1 - super.endFraction) * super.width, 
						(1 - super.endFraction) * twoHeight)).toString();
			}
		} 

		else if (super.direction.equals(directions[7])) { // leftCenter
			
			// Only a horizontal offset here; the width scales by twice the screen width and the
			// height by once the screen height, so width 100, height 50 and fraction 0.5 give size
			// (100, 25).
			if (super.forward) {
				this.startTranslation = new Vec2(-halfWidth, 0.0).toString();
				this.layerSize = new Vec2(super.startFraction * twoWidth,
					super.startFraction * super.height).toString();
				this.endTranslation = new Vec2(halfWidth, 0.0).toString();
				this.keyValues = (new Vec2(super.startFraction * twoWidth, 
					super.startFraction * super.height)).toString() 
					+ " " + (new Vec2(super.endFraction * twoWidth, 
						super.endFraction * super.height)).toString();
			} else {
				this.startTranslation = new Vec2(-halfWidth, 0.0).toString();
				this.layerSize = new Vec2((1 - super.startFraction) * twoWidth,
					(1 - super.startFraction) * super.height).toString();
				this.endTranslation = new Vec2(halfWidth, 0.0).toString();
				this.keyValues = (new Vec2((1 - super.startFraction) * twoWidth, 
					(1 - super.startFraction) * super.height)).toString() 
					+ " " + (new Vec2((1 - super.endFraction) * twoWidth, 
						(1 - super.endFraction) * super.height)).toString();
			}
		} 

		else if (super.direction.equals(directions[5])) { // rightCenter
			
			// Mirrors the leftCenter horizontal offsets, with identical sizes.
			if (super.forward) {
				this.startTranslation = new Vec2(halfWidth, 0.0).toString();
				this.layerSize = new Vec2(super.startFraction * twoWidth,
					super.startFraction * super.height).toString();
				this.endTranslation = new Vec2(-halfWidth, 0.0).toString();
				this.keyValues = (new Vec2(super.startFraction * twoWidth, 
					super.startFraction * super.height)).toString() 
					+ " " + (new Vec2(super.endFraction * twoWidth, 
						super.endFraction * super.height)).toString();
			} else {
				// Fractions are used unclamped, so a startFraction of 1.5 with width 100 and
				// height 50 gives a starting size of (-100, -25) here.
				this.startTranslation = new Vec2(halfWidth, 0.0).toString();
				this.layerSize = new Vec2((1 - super.startFraction) * twoWidth,
					(1 - super.startFraction) * super.height).toString();
				this.endTranslation = new Vec2(-halfWidth, 0.0).toString();
				this.keyValues = (new Vec2((1 - super.startFraction) * twoWidth, 
					(1 - super.startFraction) * super.height)).toString() 
					+ " " + (new Vec2((1 - super.endFraction) * twoWidth, 
						(1 - super.endFraction) * super.height)).toString();
			}
		}	
	}

}
