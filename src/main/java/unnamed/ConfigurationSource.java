package unnamed;

/**
 * A set of settings handed to a task.
 */
public interface ConfigurationSource {
}
