package unnamed;

import java.util.StringTokenizer;

/** 
  * Describes a two dimensional vector and various static functions that 
  * operate on the vector.
  */ 
public class Vec2 { 
    /** 
	  * Object instance control variable for output of debugging messages
	  */ 
	private static boolean debug = false; 

    /** 
	  * The x value of this point 
	  */ 
	public double x = 0.0; 

    /** 
	  * The y value of this point
	  */ 
	public double y = 0.0; 

    /** 
	  * Creates an origin vector.
	  */ 
	public Vec2() { 
		this(0.0, 0.0); 
	} 

    /** 
	  * Creates a vector given x,y values.
	  */ 
	public Vec2(double x, double y) { 
		this.x = x; 
		this.y = y; 
	} 

    /** 
      * Creates a vector given a string representing its values in a space 
	  * delimited string.
	  */ 
	public Vec2(String s) throws NumberFormatException { 
		// A null delimiter set means StringTokenizer's default whitespace delimiters: space, tab,
		// newline, carriage return and form feed.
		this(s, null); 
	} 

    /** 
      * Creates a vector given a string representing its values in a specified 
	  * delimited string.
	  */ 
	public Vec2(String s, String delimiters) throws NumberFormatException { 
		// validate input 
		if (s == null) { 
			throw new NumberFormatException(); 
		} 

		// parse the string 
		StringTokenizer st = null; 
		if (delimiters == null) { 
			st = new StringTokenizer(s); 
		} 
		else { 
			st = new StringTokenizer(s, delimiters); 
		} 
		// two tokens are expected 
		if (st.countTokens() != 2) { 
			// Exactly two tokens are required, so "1" and "1 2 3" both fail; a non-numeric token
			// fails in the Double parsing below.
			throw new NumberFormatException(); 
		} 
		x = (new Double(st.nextToken())).doubleValue(); 
		y = (new Double(st.nextToken())).doubleValue(); 
	} 

    /** 
	  * Creates a vector given another vector.
	  */ 
	public Vec2(Vec2 v2) { 
		x = v2.x; 
		y = v2.y; 
	} 

    /** 
	  * Accepts two quadrilaterals specified as a box with
	  * a width, height, and center and returns the box
	  * described as the intersection of both boxes.
	  *
	  * box1 = { (width, height), (center) }
	  * box2 = { (width, height), (center) }
	  * result = { (width, height), (center) }
	  */ 
	public static Vec2[] intersectQuads(Vec2[] quad1, Vec2[] quad2) { 
		// it is only possible to compare quadrilaterals 
		if (quad1 == null || quad2 == null) { 
			return null; 
		} 
		// Each quad must be {dimensions, center}; any other length gives null rather than an
		// exception.
		if (quad1.length != 2 || quad2.length != 2) { 
			return null; 
		} 

		// extract dimensions and center from input 
		Vec2[] quad = new Vec2[2]; 
		Vec2[] dimensions = new Vec2[2]; 
		// The inputs are copied so the infinity replacement below leaves the callers' vectors
		// unchanged.
		quad[0] = new Vec2(quad1[0]); 
		quad[1] = new Vec2(quad1[1]); 
		dimensions[0] = new Vec2(quad2[0]); 
		dimensions[1] = new Vec2(quad2[1]); 
		// get rid of UnBounded values (indicated by any value less than zero)
		if (quad[0].x < 0) quad[0].x = java.lang.Double.POSITIVE_INFINITY;
		// A negative width or height means unbounded; as infinity it never limits the
		// intersection, since its left edge becomes minus infinity and its right edge plus
		// infinity.
		if (quad[0].y < 0) quad[0].y = java.lang.Double.POSITIVE_INFINITY;
		if (dimensions[0].x < 0) dimensions[0].x = java.lang.Double.POSITIVE_INFINITY;
		if (dimensions[0].y < 0) dimensions[0].y = java.lang.Double.POSITIVE_INFINITY;

		// convert to boxes 
			Vec2[] box1 = boxCorners(quad[0], quad[1]); 
			Vec2[] box2 = boxCorners(dimensions[0], dimensions[1]); 

		// determine box1 and box2 regions 
		Vec2[] region = new Vec2[4]; 
		region[0] = new Vec2(); 
		region[1] = new Vec2(); 
		region[2] = new Vec2(); 
		region[3] = new Vec2(); 

		// determine x dimensions 
		if (box1[0].x > box2[0].x) { 
			region[0].x = box1[0].x; 
			region[3].x = box1[3].x; 
		} 
		else { 
			region[0].x = box2[0].x; 
			region[3].x = box2[3].x; 
		} 
		if (box1[1].x > box2[1].x) { 
			region[1].x = box2[1].x; 
			region[2].x = box2[2].x; 
		} 
		else { 
			region[1].x = box1[1].x; 
			region[2].x = box1[2].x; 
		} 

		// determine y dimensions 
		if (box1[0].y > box2[0].y) { 
			region[0].y = box2[0].y; 
			region[1].y = box2[1].y; 
		} 
		else { 
			region[0].y = box1[0].y; 
			region[1].y = box1[1].y; 
		} 
		if (box1[2].y > box2[2].y) { 
			region[2].y = box1[2].y; 
			region[3].y = box1[3].y; 
		} 
		else { 
			region[2].y = box2[2].y; 
			region[3].y = box2[3].y; 
		} 

		// determine if regions overlap 
		boolean regionHasMinus1 = false; 
		// An infinite edge survives the min and max above only when both boxes are unbounded on
		// that axis; then the unbounded marker is returned.
		for (int i=0; i<4; i++) { 
			if (region[i].x==java.lang.Double.POSITIVE_INFINITY) { 
				regionHasMinus1 = true; 
				break; 
			} 
		} 
		boolean intersects = false; 
		if (!regionHasMinus1) { 
			intersects = region[0].x <= region[1].x && region[2].y <= region[0].y; 
			for (int i=0; i<4; i++) { 
				if (region[i].y==java.lang.Double.POSITIVE_INFINITY) { 
					intersects = false; 
					break; 
				} 
			} 
		} 

		// combine results 
		if (intersects) {
			return boundingBox(region);
		}
		// unbounded dimensions are indicated by the negative values -1, 0. 
		Vec2[] unbounded = new Vec2[2]; 
		// The unbounded marker is dimensions (-1, -1) at the origin, matching the
		// negative-means-unbounded rule on input.
		unbounded[0] = new Vec2(-1.0, -1.0); 
		unbounded[1] = new Vec2(0.0, 0.0); 
		return unbounded; 
	} 

    /** 
	  * Creates the corners of a box given its dimensions and center.
	  * <pre>
	  *                      [2] height
	  *     [3] ------------------------------------ [2]
	  *                     |        |
	  *                     |        | [1]
	  *                     |      location
	  *                     |        |
	  *                     |        |
	  *     [0] ------------------------------------ [1]
	  *                              
	  *                         width
	  * </pre>
	  */ 
	public static Vec2[] boxCorners(Vec2 quad, Vec2 location) { 
		// validate dimensions 
		if (quad == null) { 
			return null; 
		} 
		// A null location centres the box at the origin; a null size gives null.
		if (location == null) { 
			location = new Vec2(0.0, 0.0); 
		} 

		Vec2[] coords = new Vec2[4]; 
		// Example: size (4, 2) at (1, 1) gives [0]=(-1, 2), [1]=(3, 2), [2]=(3, 0), [3]=(-1, 0).
		coords[0] = new Vec2(location.x-(quad.x/2.0), location.y+(quad.y/2.0)); 
		coords[1] = new Vec2(location.x+(quad.x/2.0), location.y+(quad.y/2.0)); 
		coords[2] = new Vec2(location.x+(quad.x/2.0), location.y-(quad.y/2.0)); 
		coords[3] = new Vec2(location.x-(quad.x/2.0), location.y-(quad.y/2.0)); 
		return coords; 
	} 

    /** 
	  * Overrides the <code>Object</code>.<code>equals</code> implementation to
	  * manage the equality of two vectors.
	  *
	  * @return boolean <code>true</code> if the two <code>Vec2</code> objects
	  * are in the same location, <code>false</code> if they are not the same.
	  */ 
	public boolean equals(Object other) { 
		// validate input 
		if (other instanceof Vec2) { 
			Vec2 v = (Vec2)other; 
			// Components are compared with ==, so NaN never equals itself and 0.0 equals -0.0.
			return (x==v.x && y==v.y); 
		} 
		return false; 
	} 

    /** 
	  * Parses a string containing vectors and returns the vectors that the 
	  * string describes.  The string must describe sets of vectors made up of
	  * two values.
	  *
	  * @return Vec2 A set of vector derived from the input string.
	  */ 
	public static Vec2[] parsePoints(String input) throws NumberFormatException { 
		return parsePointsDelimited(input, null); 
	} 

    /** 
	  * Parses a string containing vectors and returns the vectors that the 
	  * string describes.  The string must describe sets of vectors made up of
	  * two values delimited by a string provided.
	  *
	  * @return Vec2 A set of vector derived from the input string.
	  */ 
	public static Vec2[] parsePointsDelimited(String input, String delimiter) throws NumberFormatException { 

		// validate input 
		if (input == null) { 
			throw new NumberFormatException(); 
		} 
		if (delimiter == null) { 
			// The default here is a single space only, unlike Vec2(String), which splits on any
			// whitespace.
			delimiter = " "; 
		} 

		// tokenize input 
		StringTokenizer st = new StringTokenizer(input, delimiter); 

		// parse input 
		Vec2[] vecs = null; 
		// An odd token count rounds up: "1 2 3" gives two vectors, the second (3.0, 0.0) since its
		// y keeps the default.
		int numPoints = st.countTokens()/2; 
		if (st.countTokens()%2 == 1) { 
			numPoints++; 
		} 
		if (numPoints == 0) { 
			// Input with no tokens gives null, not an empty array.
			return null; 
		} 
		else { 
			vecs = new Vec2[numPoints]; 
			numPoints = 0; 
			while (st.hasMoreTokens()) { 
				vecs[numPoints] = new Vec2(); 
				vecs[numPoints].x = (new Double(st.nextToken())).doubleValue(); 
				if (st.hasMoreTokens()) { 
					vecs[numPoints].y = (new Double(st.nextToken())).doubleValue(); 
				} 
				numPoints++; 
			} 
		} 

		return vecs; 
	} 

    /** 
	  * Accepts an set of points and returns a box that bounds the
	  * points.
	  *
	  * box1 = { (width,height), (center) }
	  */ 
	public static Vec2[] boundingBox(Vec2[] points) { 
		// validate input 
		if (points == null) { 
			return null; 
		} 

		// calculate bounding box 
		double left = java.lang.Double.POSITIVE_INFINITY; 
		double top = java.lang.Double.POSITIVE_INFINITY; 
		double right = java.lang.Double.NEGATIVE_INFINITY; 
		double bottom = java.lang.Double.NEGATIVE_INFINITY; 
		// With an empty array the limits stay infinite, giving width minus infinity and a NaN
		// center.
		for (int i=0; i<points.length; i++) { 
			if (points[i].x < left) { 
				left = points[i].x; 
			} 
			if (points[i].x > right) { 
				right = points[i].x; 
			} 
			if (points[i].y < top) { 
				top = points[i].y; 
			} 
			if (points[i].y > bottom) { 
				bottom = points[i].y; 
			} 
		} 

		// returns bounding box dimensions and location. 
		Vec2[] b = new Vec2[2]; 
		// Example: points (0, 0) and (4, 2) give size (4, 2) centred at (2, 1).
		double	width = right - left; 
		double	height = bottom - top; 
		double x = (left + right)/2.0; 
		double y = (top + bottom)/2.0; 
		b[0] = new Vec2(width, height); 
		b[1] = new Vec2(x,y); 
		return b; 
	} 

    /** 
	  * Returns a vector that rotates against the specified point (third 
	  * parameter) based on the supplied angle.
	  *
	  * @param center the center point against which to calculate the rotation.
	  * If null is supplied the origin will be the center.
	  */ 
	public static Vec2 rotate(Vec2 v, double angle, Vec2 center) { 
		// validate input 
		if (v == null) { 
			return null; 
		} 
		// A zero angle returns a copy, so the result is never the same object as v.
		if (angle == 0.0) {
			return new Vec2(v); 
		} 
		if (center == null) { 
			center = new Vec2(0.0, 0.0); 
		} 

		// rotate about the center 
		Vec2 trans = new Vec2(v.x - center.x, v.y - center.y); 
		// Counter-clockwise rotation by angle radians in the frame centred on center; (1, 0) by
		// pi/2 about the origin gives about (0, 1).
		Vec2 rot = new Vec2((Math.cos(angle) * trans.x) - (Math.sin(angle) * trans.y), 
									(Math.sin(angle) * trans.x) + (Math.cos(angle) * trans.y)); 
		Vec2 res = new Vec2(rot.x + center.x, rot.y + center.y); 

		return res; 
	} 

    /** 
	  * Returns a vector that rotates against the specified point (fourth 
	  * parameter) based on the supplied angle when scaled by a scale 
	  * parameter.
	  *
	  * @param scaleVector the x and y factors of the scaling.
	  * @param center the center point against which to calculate the rotation.
	  * If null is supplied the origin will be the center.
	  */ 
	public static Vec2 rotateScaled(Vec2 v, Vec2 scaleVector, double angle, Vec2 center) { 
		// validate input 
		if (v == null) { 
			return null; 
		} 
		// Only an all-zero scale returns v unchanged; scaleVector must not be null, since equals
		// is called on it.
		if (scaleVector.equals(new Vec2(0.0, 0.0))) { 
			return new Vec2(v); 
		} 
		if (center == null) { 
			center = new Vec2(0.0, 0.0); 
		} 

		// rotate, scale and rotate back 
		Vec2 rotated = rotate(v, angle, center); 
		Vec2 scaled = new Vec2(rotated.x * scaleVector.x, rotated.y * scaleVector.y); 
		Vec2 res = rotate(scaled, -angle, center); 

		return res; 
	} 

    /** 
	  * Internal helper function to convert the vector into a string.
	  *
	  * @return String Returns a string representing the x,y values of the 
	  * vector.
	  */ 
	public String toString() { 
		// Output is "x y", for example "1.0 2.0", which Vec2(String) can parse back.
		StringBuffer buf = new StringBuffer(String.valueOf(x)); 
		buf.append(" ").append(String.valueOf(y)); 
		return buf.toString(); 
	} 

    /** 
	  * Returns a vector that has the characteristics specified by the 
	  * supplied parameters.
	  *
	  * @param translate The translation to apply to the point.
	  * @param scale The scale to apply to the point.
	  * @param scaleAngle The angle to be used to rotate the point in order 
	  * to apply the scaling operation.
	  * @param angle The angle to rotate the result of the scaling operation.
	  * @param center the center point against which to calculate the rotation.
	  * If null is supplied the origin will be the center.
	  */ 
	public static Vec2 transform(Vec2 vec, Vec2 translate, Vec2 scale, double scaleAngle, double angle,    Vec2 center) { 
		// validate input 
		if (vec == null) { 
			return null; 
		} 
		if (center == null) { 
			center = new Vec2(0.0, 0.0); 
		} 

		// scale, rotate and translate 
		Vec2 res0 = rotateScaled(vec, scale, scaleAngle, center); 
		Vec2 res1 = rotate(res0, angle, center); 
		// A null translate leaves the point where it is, because add then returns a copy.
		Vec2 res2 = add(res1, translate); 
		return new Vec2(res2); 
	} 

    /** 
	  * Utility function to add two locations to one another
	  */ 
	public static Vec2 add(Vec2 v1, Vec2 v2) { 
		// validate inputs 
		if (v1 == null) { 
			return null; 
		} 
		if (v2 == null) { 
			return new Vec2(v1); 
		} 

		// add two vectors 
		return new Vec2(v1.x + v2.x, v1.y + v2.y); 
	} 
}
