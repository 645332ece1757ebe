package unnamed;

/**
 * A timed element whose instances can be the source of events.
 */
public interface ComposableElement {
	/** The DEF name of the TouchSensor of the instance. */
	String resolveRef(ConvertContext instance);
}
