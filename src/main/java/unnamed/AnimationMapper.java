package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * AnimationMapper - maps XMT animation class elements: animate, animateColor, 
 * animateMotion, and set
 *
 */
public class AnimationMapper extends ConversionPass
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
	public AnimationMapper(Xmto2XmtaConverter context,  Hashtable treeMap,  Hashtable mapperMap,  XmtElement child) {
		super(context, treeMap, mapperMap, child);
	}

	/**
	 * initializeClassLists - create the mapclass and treeclass lists.
	 *
	 * @param treeClasses  List of treeclasses to fill in and use in check routines
	 * @param mapperClasses List of mapper classes to fill in and use in convert routines
	 */
	public void initializeClassLists(Vector treeClasses, Vector mapperClasses) {
		// Appends up to four pairs in order. A failed load drops only its own pair and shifts
		// later ones down by one index.
		Class treeClass,  mapClass;

		try {
			// Animate
			treeClass = Class.forName("unnamed.AnimateElement");
			mapClass = Class.forName("unnamed.AnimateMapper");
			if ((treeClass != null) && (mapClass != null)) {
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		} catch (Exception e) {
			if (logEnabled)
				log(1, 0, "AnimationMapper.initializeClassLists() - Unable to create classes for animate exception="+e);
		}

		try {
			// animateColor
			treeClass = Class.forName("unnamed.AnimateColorElement");
			// The same mapper class as the entry above, so mapperClasses can hold one class twice,
			// once for each tree class.
			mapClass = Class.forName("unnamed.AnimateMapper");
			if ((treeClass != null) && (mapClass != null)) {
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		} catch (Exception e) {
			if (logEnabled)
				log(1, 0, "AnimationMapper.initializeClassLists() - Unable to create classes for animateColor exception="+e);
		}

		try {
			// animateMotion
			treeClass = Class.forName("unnamed.AnimateMotionElement");
			mapClass = Class.forName("unnamed.AnimateMotionMapper");
			if ((treeClass != null) && (mapClass != null)) {
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		} catch (Exception e) {
			if (logEnabled)
				log(1, 0, "AnimationMapper.initializeClassLists() - Unable to create classes for animateMotion exception="+e);
		}

		try {
			// set
			treeClass = Class.forName("unnamed.AniSetTree");
			mapClass = Class.forName("unnamed.AniSetConverter");
			if ((treeClass != null) && (mapClass != null)) {
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		} catch (Exception e) {
			if (logEnabled)
				log(1, 0, "AnimationMapper.initializeClassLists() - Unable to create classes for set exception="+e);
		}
		// Reads both lists by the same index and expects equal lengths. Entries from before this
		// call are included.
		if (logEnabled) {
			for (int i=0; i<treeClasses.size(); i++) {
				treeClass = (Class)treeClasses.get(i);
				mapClass = (Class)mapperClasses.get(i);
				log(1, 0, "AnimationMapper.initializeClassLists() - Created treeClass["+i+"]=" + treeClass + "" + " mpClass[" + i + "]=" + mapClass);
			}
		}
	}
}
