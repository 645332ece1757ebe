package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * XmtaMediaMapper - maps XMT xmta media elements
 *
 */
public class XmtaMediaMapper extends ConversionPass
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
public XmtaMediaMapper(Xmto2XmtaConverter context,  Hashtable treeMap,  Hashtable mapperMap,  XmtElement child)
	{
		super(context, treeMap, mapperMap, child);
	}

	/**
	 * initializeClassLists - create the mapclass and treeclass lists.
	 *
	 * @param treeClasses  List of treeclasses to fill in and use in check routines
	 * @param mapperClasses List of mapper classes to fill in and use in convert routines
	 */
public void initializeClassLists(Vector treeClasses, Vector mapperClasses)
	{
		// Adds a single pair. If either class fails to load, nothing is added and the lists stay
		// as they were passed in.
		Class treeClass,  mapClass;

		try
		{
			// xmtaMedia
			treeClass = Class.forName("unnamed.XmtaMediaElement");
			mapClass = Class.forName("unnamed.XmtoMediaConverter");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "XmtaMediaMapper.initializeClassLists() - Unable to create classes for xmtaMedia exception="+e);
		}

		// Logs every pair in the lists, including ones added before this call.
		if (logEnabled)
		{
			for (int i=0; i<treeClasses.size(); i++)
			{
				treeClass = (Class)treeClasses.get(i);
				mapClass = (Class)mapperClasses.get(i);
				log(1, 0, "XmtaMediaMapper.initializeClassLists() - Created treeClass[" + i + "]=" + treeClass + "" 
					+ " mpClass[" + i + "]=" + mapClass);
			}
		}
	}
  }
