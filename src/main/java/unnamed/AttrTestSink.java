package unnamed;

import java.util.Hashtable;

/**
 * The values the user gives to custom tests, by test id.
 */
public class AttrTestSink {
	public Xmto2XmtaConverter converter;
	private Hashtable values = new Hashtable();

	public void set(String test, boolean on) {
		values.put(test, Boolean.valueOf(on));
	}

	public Boolean get(String test) {
		return (Boolean) values.get(test);
	}
}
