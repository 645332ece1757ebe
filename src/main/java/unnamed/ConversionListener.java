package unnamed;

import java.util.EventListener;

/**
 * Receives the messages of a conversion, by kind.
 */
public interface ConversionListener extends EventListener {
	void onInfo(LogEvent event);
	void onDebug(LogEvent event);
	void onWarning(LogEvent event);
	void onError(LogEvent event);
	void onOther(LogEvent event);
}
