package unnamed;

import java.util.EventObject;

/**
 * A message of a conversion: its kind (0 info, 1 debug, 2 warning, 3 error, 4 fatal error), a
 * number and its text.
 */
public class LogEvent extends EventObject {
	public int kind;
	public int number;
	public String text;

	public LogEvent(Object source, int kind, int number, String text) {
		super(source);
		this.kind = kind;
		this.number = number;
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
