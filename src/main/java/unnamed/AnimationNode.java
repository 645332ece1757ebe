package unnamed;

/**
 * An element whose fields animate, set and animateMotion change. An attribute name of the
 * XMT-O element stands for a field of one of its XMT-A nodes.
 */
public interface AnimationNode {
	/** The interpolator that animates the attribute: 2 color, 4 position 2D, 10 coordinate 2D, else scalar. */
	int getValueType(String attribute);

	/** The kind of value set writes: 2 int, 3 float, 4 float pair, 5 integer, 7 double, 8 boolean, 9 long, 10 short, 11 list; else as given. */
	int getFieldType(String attribute);

	int getComponentCount(String attribute);

	/** The DEF name of the node holding the field, in the first instance of the element. */
	String getNodeKey(String attribute);

	String getNodeKeyAt(String attribute, ConvertContext instance);

	String getFieldName(String attribute);

	/** The value of the field as the element sets it, as XMT-A text. */
	String getValue(String attribute);

	/** A value given in XMT-O for the field, as XMT-A text. */
	String getValue(String attribute, String value, int components, int fieldType);
}
