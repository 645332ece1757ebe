/*
 * Builds a bar-wipe animation as DOM elements. setDirection checks a name against four edge
 * directions, swaps it for its opposite when asked, and stores it in the inherited direction
 * field. buildTransition first runs computeLayout, which turns that direction plus the inherited
 * forward flag, width, height and start and end fractions into translation, size and key-value
 * strings. It then appends an Insert subtree to the inherited bufferNode. In that subtree a
 * TimeSensor drives a PositionInterpolator2D, which is routed to the size of a Layer2D holding a
 * reuse of the inner group. The constructor stores the default direction, so buildTransition can
 * run straight after construction.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BarWipeTransition extends Transition {

	/**
	 * Written to the inherited type field on every setDirection call.
	 */
	private static String wipeType = "barWipe";
	/**
	 * The four accepted names: entries 0 and 1 are each other's reverse, as are 2 and 3, and
	 * computeLayout tests them in this index order.
	 */
	private static String [] directions = {"leftToRight", "rightToLeft", "topToBottom", "bottomToTop"};
	/**
	 * leftToRight (entry 0), used by the constructor and whenever setDirection gets a null or
	 * empty name.
	 */
	private static String defaultDirection = BarWipeTransition.directions[0];
	/**
	 * computeLayout overwrites this and the three fields below before every build; these starting
	 * values remain only if the stored direction matches none of the four names.
	 */
	private String startTranslation = "0.0 0.0";
	private String layerSize = "0.0 0.0";
	private String endTranslation = "0.0 0.0";
	/**
	 * Two Vec2 strings joined by a space, one for interpolator key 0.0 and one for key 1.0.
	 */
	private String keyValues = "0.0 0.0 0.0 0.0";

	/**
	 * Passes directions[0] with reverse off, which the first branch of setDirection always
	 * accepts.
	 */
	public BarWipeTransition() throws InvalidTypeException {
		setDirection(defaultDirection, false);
	}	

	// set the new direction, swapped to the opposite one when reverse is set
	// throws an InvalidTypeException for an unknown direction
	public void setDirection(String direction, boolean reverse) throws InvalidTypeException {
		// The type is assigned before the name is checked, so a call that throws still sets the
		// type but leaves the stored direction unchanged.
		super.type = wipeType;
		// A null or empty name becomes leftToRight and can then still be reversed; for example,
		// null with reverse true stores rightToLeft.
		if (direction == null || direction.length() == 0) {
			direction = defaultDirection;
		}

		if (direction.equals(directions[0])) {
			if (reverse) {
				direction = directions[1];
			}
		} else if (direction.equals(directions[1])) {
			if (reverse) {
				direction = directions[0];
			}
		} else if (direction.equals(directions[2])) {
			if (reverse) {
				direction = directions[3];
			}
		} else {
			if (direction.equals(directions[3])) {
				if (reverse) {
					direction = directions[2];
				}
			} else {
				// Any other string is rejected, including a name in another letter case, because
				// the comparisons use exact equals.
				throw new InvalidTypeException();
			}
		}
		super.direction = direction;
	}

	// buildTransition
	// using current fields, build a bar wipe transition
	// constrcut a TimeSensor, and PositionInterpolator2D controlling
	// a Layer2D, wrapping an Transform2D over a Transform2D, which are
	// inserted into the bufferNode
	public boolean buildTransition() {

		Document document = this.document;
		Node bufferNode = this.bufferNode;
		String bufferId = this.bufferId;
		String innerId = this.innerId;

		// The layout is recomputed on each build, so changes to direction, forward, size or
		// fractions made after construction take effect here.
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
		// Each call appends a new Insert under bufferNode with freshly generated ids; an earlier
		// Insert is not replaced.
		insert.setAttribute("atNode", bufferId);
		bufferNode.appendChild(insert);

		Element transform1 = document.createElement("Transform2D");
		// Only the Layer2D, TimeSensor and interpolator ids are kept in locals, because the ROUTE
		// elements below must name them.
		transform1.setAttribute("DEF", IdGenerator.nextId(54));
		transform1.setAttribute("translation", this.startTranslation);
		insert.appendChild(transform1);

		Node children1 = document.createElement("children");
		transform1.appendChild(children1);

		Element layer = document.createElement("Layer2D");
		String layerDef = IdGenerator.nextId(54);
		layer.setAttribute("DEF", layerDef);
		// The layer starts at the interpolator's first key value, so its size does not jump when
		// the sensor starts.
		layer.setAttribute("size", this.layerSize);
		children1.appendChild(layer);

		Node children2 = document.createElement("children");
		layer.appendChild(children2);

		Element transform2 = document.createElement("Transform2D");
		transform2.setAttribute("DEF", IdGenerator.nextId(54));
		// In every computeLayout branch this offset is the negation of the outer one, so the two
		// translations sum to zero for the OrderedGroup.
		transform2.setAttribute("translation", this.endTranslation);
		children2.appendChild(transform2);

		Node children3 = document.createElement("children");
		transform2.appendChild(children3);

		Element orderedgroup = document.createElement("OrderedGroup");
		orderedgroup.setAttribute("USE", innerId);
		children3.appendChild(orderedgroup);

		Element timeSensor = document.createElement("TimeSensor");
		String timeSensorId = IdGenerator.nextId(54);
		timeSensor.setAttribute("DEF", timeSensorId);
		// One sensor cycle lasts the inherited duration and sweeps the layer from the first key
		// value to the second.
		timeSensor.setAttribute("cycleInterval", String.valueOf(super.duration));
		timeSensor.setAttribute("loop", new Boolean(this.loop).toString());
		children1.appendChild(timeSensor);

		Element interpolator = document.createElement("PositionInterpolator2D");
		String interpolatorDef = IdGenerator.nextId(54);
		interpolator.setAttribute("DEF", interpolatorDef);
		// The two keys pair with the two Vec2 values in keyValues; for example, widths 0 and 200
		// give 100 halfway through the cycle.
		interpolator.setAttribute("key", "0.0 1.0");
		interpolator.setAttribute("keyValue", this.keyValues);
		children1.appendChild(interpolator);

		Element route1 = document.createElement("ROUTE");
		route1.setAttribute("fromNode", timeSensorId);
		route1.setAttribute("fromField", "fraction_changed");
		route1.setAttribute("toNode", interpolatorDef);
		route1.setAttribute("toField", "set_fraction");
		// The routes hang directly under the Insert, after the nodes they name.
		insert.appendChild(route1);

		Element route2 = document.createElement("ROUTE");
		route2.setAttribute("fromNode", interpolatorDef);
		route2.setAttribute("fromField", "value_changed");
		route2.setAttribute("toNode", layerDef);
		// The interpolator drives the layer's size field, not a translation, so the wipe grows or
		// shrinks the layer's area.
		route2.setAttribute("toField", "size");
		insert.appendChild(route2);

		// Always true; no path reports failure.
		return true;
	}

	// compute the layout of the Layer2D, and positionInterpolator
	// depending on direction, forward, start-, and endFraction
	private void computeLayout() {

		// Bar lengths run up to twice the screen extent along the wipe axis. Example: width 100,
		// height 50, leftToRight forward with fractions 0 and 1 gives translations (-50, 0) and
		// (50, 0) and key values (0, 50) then (200, 50).
		double twoWidth = 2 * super.width;
		double twoHeight = 2 * super.height;
		Vec2 current = null;

		if (super.direction.equals(directions[0])) { // from left to right
			
			// forward, translation is from -w/2 to w/2
			if (super.forward) {

				this.startTranslation = new Vec2(-width / 2, 0).toString();
				this.endTranslation = new Vec2(width / 2, 0).toString();

				current = new Vec2(twoWidth * super.startFraction, super.height);
				this.layerSize = current.toString();

				this.keyValues = current.toString() + " " + 
					(new Vec2(twoWidth * super.endFraction, super.height)).toString();
			}

			// backwards, translation is from w/2 to -w/2
			else {

				// Going backward swaps the translation sides and uses one minus each fraction, so
				// the same input gives key values (200, 50) then (0, 50).
				this.startTranslation = new Vec2(width / 2, 0).toString();
				this.layerSize = new Vec2(0, super.height).toString();
				this.endTranslation = new Vec2(-width / 2, 0).toString();

				// Fractions are not clamped, so a startFraction of 1.5 with width 100 gives a
				// starting width of -100 here.
				current = new Vec2((1 - super.startFraction) * twoWidth, super.height);
				this.layerSize = current.toString();

				this.keyValues = current.toString() + " " +
					(new Vec2((1 - super.endFraction) * twoWidth, super.height)).toString();
			}
		} 

		else if (super.direction.equals(directions[1])) { // right to left
			
			// forward
			if (super.forward) {
				
				// Forward right-to-left uses the same sizes as forward left-to-right but starts at
				// (w/2, 0) and ends at (-w/2, 0).
				this.startTranslation = new Vec2(width / 2, 0).toString();
				this.layerSize = new Vec2(0, super.height).toString();
				this.endTranslation = new Vec2(-width / 2, 0).toString();

				current = new Vec2(super.startFraction * twoWidth, super.height);
				this.layerSize = current.toString();

				this.keyValues = current.toString() + " " +
					(new Vec2(super.endFraction * twoWidth, super.height)).toString();
			}

			// backwards
			else {

				this.startTranslation = new Vec2(-width / 2, 0).toString();
				this.layerSize = new Vec2(0, super.height).toString();
				this.endTranslation = new Vec2(width / 2, 0).toString();

				current = new Vec2((1 - super.startFraction) * twoWidth, super.height);
				this.layerSize = current.toString();

				this.keyValues = current.toString() + " " +
					(new Vec2((1 - super.endFraction) * twoWidth, super.height)).toString();
			}
		} 

		else if (super.direction.equals(directions[2])) { // top to bottom

			// Vertical bars keep the full width and scale 2 * height by the fraction; forward
			// top-to-bottom starts at (0, h/2), which is (0, 25) for height 50.
			if (super.forward) {
				this.startTranslation = new Vec2(0, height / 2).toString();
				this.layerSize = new Vec2(super.width, 0).toString();
				this.endTranslation = new Vec2(0, -height / 2).toString();

				current = new Vec2(super.width, twoHeight * super.startFraction);
				this.layerSize = current.toString();

				this.keyValues = current.toString() + " " +
					(new Vec2(super.width, twoHeight * super.endFraction)).toString();

			} else {
				// Going backward moves the start to (0, -h/2) and shrinks the height; with height
				// 50 and fractions 0 and 1 the heights run from 100 to 0.
				this.startTranslation = new Vec2(0, -height / 2).toString();
				this.layerSize = new Vec2(super.width, 0).toString();
				this.endTranslation = new Vec2(0, height / 2).toString();

				current = new Vec2(super.width, twoHeight * (1 - super.startFraction));
				this.layerSize = current.toString();

				this.keyValues = current.toString() + " " +
					(new Vec2(super.width, twoHeight * (1 - super.endFraction))).toString();
			} 
		} 

		else if (super.direction.equals(directions[3])) { // bottom to top

			// Bottom-to-top uses the top-to-bottom sizes with the signs of both translations
			// swapped.
			if (super.forward) {
				this.startTranslation = new Vec2(0, -height / 2).toString();
				this.layerSize = new Vec2(super.width, 0).toString();
				this.endTranslation = new Vec2(0, height / 2).toString();

				current = new Vec2(super.width, twoHeight * super.startFraction);
				this.layerSize = current.toString();

				this.keyValues = current.toString() + " " + 
					(new Vec2(super.width, twoHeight * super.endFraction)).toString();
			} else {
				this.startTranslation = new Vec2(0, height / 2).toString();
				this.layerSize = new Vec2(super.width, 0).toString();
				this.endTranslation = new Vec2(0, -height / 2).toString();

				current = new Vec2(super.width, twoHeight * (1 - super.startFraction));
				this.layerSize = current.toString();

				this.keyValues = current.toString() + " " +
					(new Vec2(super.width, twoHeight * (1 - super.endFraction))).toString();
			}
		}		
	}

}
