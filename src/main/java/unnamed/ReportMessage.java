package unnamed;

/**
 * A message of a resource or a task, on the levels of LogEvent.
 */
public class ReportMessage extends LogEvent {
	public ReportMessage(Object source, int level, int number, String text) {
		super(source, level, number, text);
	}
}
