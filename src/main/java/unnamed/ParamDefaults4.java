/*
 * Passes 5, 2 and a static six-slot defaults table to ContainerNode.
 */
package unnamed;

public class ParamDefaults4 extends ContainerNode {
	static private final Component[] defaults6 = new Component[]{
		null, null, null, new DoubleDefault(0.0),
		new IntProperty2(1), null };

	public ParamDefaults4(){
		super(5, defaults6, 2);
	}
}
