/*
 * Registers a single pairing for this pass, ParallelGroupElement trees with TimeContainerMapper.
 * The constructor hands the converter, id map, key map and root to ConversionPass.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Pass over the parallel time containers under deterministic timing.
 */
public class AnimationPassI extends ConversionPass {
	public AnimationPassI(Xmto2XmtaConverter converter, Hashtable idMap, Hashtable elementsByKey, XmtElement root) {
		super(converter, idMap, elementsByKey, root);
	}

	public void initializeClassLists(Vector treeClasses, Vector mapperClasses) {
		add(treeClasses, mapperClasses, "unnamed.ParallelGroupElement", "unnamed.TimeContainerMapper");
	}
}
