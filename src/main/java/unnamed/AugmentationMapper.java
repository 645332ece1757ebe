package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * AugmentationMapper - maps XMT augmentation class elements
 *
 */
public class AugmentationMapper extends ConversionPass
{
	/**
	 * Logging stays off unless this constant is set to true.
	 */
	private static boolean logEnabled = false;

    /**
	 * constructor
	 *
	 * @param context Xmto2XmtaConverter passed to each ConversionPass
	 * @param treeMap  hashtable of XMT Tree element names and classes
	 * @param mapperMap hashtable of Mapper element names and classes
	 * @param child XmtElement to parse and convert
	 *
	 */
	public AugmentationMapper(Xmto2XmtaConverter context,  Hashtable treeMap,  Hashtable mapperMap,  XmtElement child) {
		super(context, treeMap, mapperMap, child);
	}

	/**
	 * initializeClassLists - create the mapclass and treeclass lists.
	 *
	 * @param treeClasses  List of treeclasses to fill in and use in check routines
	 * @param mapperClasses List of mapper classes to fill in and use in convert routines
	 */
	public void initializeClassLists(Vector treeClasses, Vector mapperClasses) {
		// Adds a single pair. A load failure leaves both lists unchanged, and only Exception is
		// caught.
		Class treeClass,  mapClass;

		try {
			// backdrop
			treeClass = Class.forName("unnamed.BackdropElement");
			mapClass = Class.forName("unnamed.BackdropMapper");
			if ((treeClass != null) && (mapClass != null)) {
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		} catch (Exception e) {
			if (logEnabled)
				log(1, 0, "AugmentationMapper.initializeClassLists() - Unable to create class for backdrop exception="+e);
		}
		// Logs every pair in the lists, including ones added before this call.
		if (logEnabled) {
			for (int i=0; i<treeClasses.size(); i++) {
				treeClass = (Class)treeClasses.get(i);
				mapClass = (Class)mapperClasses.get(i);
				log(1, 0, "AugmentationMapper.initializeClassLists() - Created treeClass["+i+"]=" + treeClass + "" + " mpClass[" + i + "]=" + mapClass);
			}
		}
	}
}
