package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Base of the steps that work on the whole conversion tree: the passes, the timing table and the
 * transition mapper. Their trace output goes nowhere.
 */
public class MapperBase {
	public Xmto2XmtaConverter converter;
	public Hashtable idMap;
	public Hashtable elementsByKey;
	public XmtElement root;
	public PrintStream out = new PrintStream(OutputStream.nullOutputStream());
	public PrintStream err = out;

	public MapperBase(Xmto2XmtaConverter converter, Hashtable idMap, Hashtable elementsByKey, XmtElement root) {
		this.converter = converter;
		this.idMap = idMap;
		this.elementsByKey = elementsByKey;
		this.root = root;
	}

	public void log(int level, int number, String text) {
		converter.dispatchMessage(new LogEvent(this, level, number, text));
	}
}
