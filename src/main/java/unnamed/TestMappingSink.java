package unnamed;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The custom tests of one conversion: an element whose customTest attribute names tests stays in
 * the scene only when all of them are on. A test is on when the user set it on (AttrTestSink),
 * else by the defaultState of its customTest element.
 */
public class TestMappingSink {
	public Xmto2XmtaConverter converter;
	private Vector elements = new Vector();

	public void registerElement(XmtElement element) {
		elements.addElement(element);
	}

	public boolean matchesCustomTest(String tests) {
		if (tests == null)
			return true;
		StringTokenizer t = new StringTokenizer(tests, " ;");
		while (t.hasMoreTokens()) {
			String id = t.nextToken();
			Boolean on = converter.options.get(id);
			if (on == null) {
				Object test = elements.isEmpty() ? null : ((XmtElement) elements.elementAt(0)).idMap.get(id);
				on = Boolean.valueOf(test instanceof CustomTestElement && ((CustomTestElement) test).defaultState);
			}
			if (!on.booleanValue())
				return false;
		}
		return true;
	}

	/** Called once the elements are registered and tested, before the timing is worked out. */
	public void prepare() {
	}

	public void finish() {
		elements.removeAllElements();
	}
}
