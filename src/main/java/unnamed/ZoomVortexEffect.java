package unnamed;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Scales the body and, for vortex types, also spins it, by writing an animated Transform2D into
 * the buffer document. Zoom types change only the scale.
 */
public class ZoomVortexEffect extends Transition {
	private static String zoomFamily = "zoom";

	private static String transitionTypes[] = { 
		"zoomIn",					//  0
		"zoomOut",					//  1
		"vortexInClockwise",		//  2 
		"vortexOutClockwise",		//  3 
		"vortexOutCounterClockwise",  		//  4
		"vortextOutCounterClockwise"  	//  5
	};

	/**
	 * The first entry, "zoomIn", used when the type given is null or empty.
	 */
	private static String defaultType = transitionTypes[0];

	private String startScale = null;
	private String endScale = null;

	// Spin rate in full turns per unit of the transition's duration.

	private static String spinRateKey = "spinRate";
	/**
	 * Legal although defaultRate is declared below: static fields are set when the class loads,
	 * before any instance field initializer runs.
	 */
	private double spinRate = defaultRate;
	private static double defaultRate = 1.0;
	private static double maxRate = 10.0;
	private static double defaultScale = 1.0;
	/**
	 * Sign of the rotation. computeParams always replaces it before use: 0 for zoom, -1 clockwise,
	 * +1 counterclockwise.
	 */
	private double direction2 = defaultScale;
	private String startAngle = null;
	private String endAngle = null;	

// zoom constructors & functions

    /**
	 * Constructor
	 */
	public ZoomVortexEffect() throws InvalidTypeException {
		setDirection(defaultType, false);
	}

	/**
	 * readSpinRate - read the spinRate value out of the transition's regions.
	 * Negative values fall back to the default rate, larger ones are capped.
	 */

	private void readSpinRate() {
		// Reset on every call so a rate from an earlier build does not carry over. If several
		// regions are named spinRate, the last one that parses wins.
		spinRate = defaultRate;

        for (Enumeration e = regions.elements(); e.hasMoreElements();) {
			NameValueProperty region = (NameValueProperty)e.nextElement();
			
			if (region.name != null && region.name.equals(spinRateKey)) {
				try {
					// A null or non-numeric value throws here and is skipped, keeping the rate
					// from before. A negative value becomes 1.0, not 0, and anything above 10.0 is
					// clamped to 10.0.
					spinRate = new Double(region.value).doubleValue();
					if (spinRate < 0.0)
						spinRate = defaultRate;
					else if (spinRate > maxRate)
						spinRate = maxRate;
				} catch (Exception ex) {
					continue;
				}
			}
		}
	}

	/**
	 * setDirection - memorize which type of zoom or vortex this transition plays.
	 *
	 * @param direction name of the transition type; empty or null selects the default
	 * @param mirror true to use the opposite type
	 * 
	 */
	public void setDirection(String direction, boolean mirror) throws InvalidTypeException {
		// The type is set before the name is checked. A rejected name therefore still leaves the
		// family set, while direction keeps its old value.
		super.type = zoomFamily;

		if ((direction == null) || (direction.length() == 0))
            direction = defaultType;
		// For zoom, mirror swaps in and out. For vortex, it swaps clockwise and counterclockwise
		// and keeps in or out. Without mirror the name is kept as given.
		if (direction.equals("zoomIn")) {
			if (mirror)
				direction = "zoomOut";
		} else if (direction.equals("zoomOut")) {
			if (mirror)
				direction = "zoomIn";
		} else if (direction.equals("vortexInClockwise")) {
			if (mirror)
				direction = "vortexInCounterClockwise";
		} else if (direction.equals("vortexOutClockwise")) {
			if (mirror)
				direction = "vortexOutCounterClockwise";
		} else if (direction.equals("vortexInCounterClockwise")) {
			if (mirror)
				direction = "vortexInClockwise";
		} else if (direction.equals("vortexOutCounterClockwise")) {
			if (mirror)
				direction = "vortexOutClockwise";
		} else
			throw new InvalidTypeException();
			
		super.direction = direction;
	}

	/**
	 * Adds one Insert to the buffer. It holds a transform over the body, a timer, two
	 * interpolators and four routes that refer to nodes only by their generated DEF ids. Always
	 * returns true.
	 */
	public boolean buildTransition() {
		Document doc = document;
		Node bufferNode = this.bufferNode;
		String tid = bufferId;
		String bodyId = innerId;
		String transformId;
		String interpolatorId;
        
		// Compute params based on which direction we're playing the transition
		computeParams();

		// Add Insert node to the buffer. 
		// We'll have Insert node modify our body contents
		Element insertnode = doc.createElement("Insert");
		insertnode.setAttribute("atNode", tid);
		bufferNode.appendChild(insertnode);
		
		// Add Transform2D node with scale & rotationAngle
		Element transformnode = doc.createElement("Transform2D");
		transformId = IdGenerator.nextId(54);
		transformnode.setAttribute("DEF", transformId);
		transformnode.setAttribute("scale", startScale);
		transformnode.setAttribute("rotationAngle", startAngle);
		insertnode.appendChild(transformnode);	// child of Insert node
		
		// Add children element to Transform2D
		Element childnode = doc.createElement("children");
		transformnode.appendChild(childnode);	// child of Transform2D node
		
		// Child of <Transform2D> is body
		Element useChild = doc.createElement("OrderedGroup");
		useChild.setAttribute("USE", bodyId);
		childnode.appendChild(useChild);
    	
		// add TimeSensor for timer
		Element timer = doc.createElement("TimeSensor");
		String timerName = IdGenerator.nextId(54);
		timer.setAttribute("DEF", timerName);
		timer.setAttribute("cycleInterval", String.valueOf(super.duration));
		timer.setAttribute("loop", new Boolean(super.loop).toString());
		childnode.appendChild(timer);	// child of children node
		
		// add PositionInterpolator2D interpolator	
		Element interpolator = doc.createElement("PositionInterpolator2D");
		interpolatorId = IdGenerator.nextId(54);
		interpolator.setAttribute("DEF",interpolatorId);
		// Two keys give a straight blend from the start value at fraction 0 to the end value at
		// fraction 1.
		interpolator.setAttribute("key","0.0 1.0");
		String value = startScale + " " + endScale;
		interpolator.setAttribute("keyValue",value);
		childnode.appendChild(interpolator);	// child of children node
	
		// add ScalarInterpolator	
		Element interpolator2 = doc.createElement("ScalarInterpolator");
		String interpolatorId2 = IdGenerator.nextId(54);
		interpolator2.setAttribute("DEF",interpolatorId2);
		interpolator2.setAttribute("key","0.0 1.0");
		value = startAngle + " " + endAngle;
		interpolator2.setAttribute("keyValue",value);
		childnode.appendChild(interpolator2);	// child of children node

	
		// Route timer to interpolator
		Element route = doc.createElement("ROUTE");
		route.setAttribute("fromNode",timerName);
		route.setAttribute("fromField","fraction_changed");
		route.setAttribute("toNode",interpolatorId);
		route.setAttribute("toField","set_fraction");
		// Routes sit under Insert beside the Transform2D. The one TimeSensor feeds both
		// interpolators, so scale and rotation advance in step.
		insertnode.appendChild(route);		// child of Insert node
	
		// Route interpolator value to scale
		route = doc.createElement("ROUTE");
		route.setAttribute("fromNode",interpolatorId);
		route.setAttribute("fromField","value_changed");
		route.setAttribute("toNode",transformId);
		route.setAttribute("toField","scale");
		insertnode.appendChild(route);		// child of Insert node

		// Route timer to interpolator
		route = doc.createElement("ROUTE");
		route.setAttribute("fromNode",timerName);
		route.setAttribute("fromField","fraction_changed");
		route.setAttribute("toNode",interpolatorId2);
		route.setAttribute("toField","set_fraction");
		insertnode.appendChild(route);		// child of Insert node
	
		// Route interpolator value to rotationAngle
		route = doc.createElement("ROUTE");
		route.setAttribute("fromNode",interpolatorId2);
		route.setAttribute("fromField","value_changed");
		route.setAttribute("toNode",transformId);
		route.setAttribute("toField","rotationAngle");
		insertnode.appendChild(route);		// child of Insert node

		return true;
	}

	/**
	 * Fills startScale, endScale, startAngle and endAngle from the type, forward, the fractions
	 * and the duration. This must run before buildTransition reads those fields.
	 */
	private void computeParams() {

		if ((super.direction.equals("zoomIn")) || (super.direction.equals("zoomOut"))) {
			// Zoom types never spin: both angles come out as 0.
			spinRate = 0.0;
			direction2 = 0.0;
		} else {
			readSpinRate();
			// clockwise = -1, counterclockwise = +1
			if(super.direction.endsWith("CounterClockwise")) 
				direction2 = 1.0;
			else 
				direction2 = -1.0;
		}
		
		// set start & end scale values
		if (super.forward) {
			// Scale depends only on forward and the fractions, not on zoomIn versus zoomOut. With
			// fractions 0 and 1, forward gives 0 0 to 1 1 and backward gives 1 1 to 0 0.
			startScale = new Vec2(super.startFraction, super.startFraction).toString();
			endScale = new Vec2(super.endFraction, super.endFraction).toString();
		} else {
			startScale = new Vec2(1.0 - super.startFraction, 1.0 - super.startFraction).toString();
			endScale = new Vec2(1.0 - super.endFraction, 1.0 - super.endFraction).toString();
		}

		// set start & end rotate values
		double scale = (spinRate * super.duration * 2.0 * Math.PI * direction2); 
		startAngle = new Double(scale*super.startFraction).toString();
		endAngle = new Double(scale*super.endFraction).toString();
	}
}
