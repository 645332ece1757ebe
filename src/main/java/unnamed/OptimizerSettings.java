package unnamed;

/**
 * What XmtaOptimizer does: merge the commands of the same time into one par.
 */
public class OptimizerSettings {
	public boolean mergeSameTimes = true;

	public static OptimizerSettings getDefault() {
		return new OptimizerSettings();
	}
}
