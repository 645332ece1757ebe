package unnamed;

/**
 * Abstract base for document converters.
 */
public abstract class ConverterBase extends MediaConverterBase {
}
