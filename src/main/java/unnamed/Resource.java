package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A resource that reports its messages to listeners. A message of level L is reported by the
 * resource when logLevel <= L.
 */
public class Resource {
	public int logLevel = 0;
	private Vector listeners = new Vector();

	public void addListener(ConversionListener listener) {
		listeners.addElement(listener);
	}

	public void report(ReportMessage message) {
		if (message.kind < logLevel) {
			return;
		}
		for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
			ConversionListener l = (ConversionListener) e.nextElement();
			switch (message.kind) {
			case 0: l.onInfo(message); break;
			case 1: l.onDebug(message); break;
			case 2: l.onWarning(message); break;
			default: l.onError(message); break;
			}
		}
	}
}
