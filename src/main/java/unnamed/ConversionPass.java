package unnamed;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A pass over the conversion tree: each element that is an instance of one of the pass's tree
 * classes is mapped by the paired mapper class. Elements are visited in key (document) order;
 * an element disposed on the way is skipped.
 */
public abstract class ConversionPass extends MapperBase {

	public ConversionPass(Xmto2XmtaConverter converter, Hashtable idMap, Hashtable elementsByKey, XmtElement root) {
		super(converter, idMap, elementsByKey, root);
	}

	public abstract void initializeClassLists(Vector treeClasses, Vector mapperClasses);

	public void execute() {
		Vector treeClasses = new Vector();
		Vector mapperClasses = new Vector();
		initializeClassLists(treeClasses, mapperClasses);
		Object[] keys = elementsByKey.keySet().toArray();
		Arrays.sort(keys);
		for (int k = 0; k < keys.length; k++) {
			XmtElement node = (XmtElement) elementsByKey.get(keys[k]);
			if (node == null)
				continue;
			for (int i = 0; i < treeClasses.size(); i++) {
				if (!((Class) treeClasses.elementAt(i)).isInstance(node))
					continue;
				MediaConverterBase mapper;
				try {
					mapper = (MediaConverterBase) ((Class) mapperClasses.elementAt(i)).getDeclaredConstructor().newInstance();
					mapper.init(converter, node);
				} catch (Exception e) {
					continue;
				}
				mapper.applyMapping();
				break;
			}
		}
	}

	/** Adds the pair of the named classes; a class that is not in this build leaves the pair out. */
	protected static void add(Vector treeClasses, Vector mapperClasses, String treeClass, String mapperClass) {
		try {
			Class t = Class.forName(treeClass);
			Class m = Class.forName(mapperClass);
			treeClasses.add(t);
			mapperClasses.add(m);
		} catch (Exception e) {
		}
	}
}
