package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * StructureMapper - maps XMT structure elements
 *
 */
public class StructureMapper extends ConversionPass
{
	/**
	 * Logging stays off unless this constant is set to true. Both the failure messages and the
	 * summary loop depend on it.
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
	public StructureMapper(Xmto2XmtaConverter context,  Hashtable treeMap,  Hashtable mapperMap,  XmtElement child)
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
		// Appends tree and mapper classes as pairs, so index i in one list belongs with index i in
		// the other. Each pair loads on its own. If either name fails, forName throws, that pair
		// is skipped and later pairs still load. Only Exception is caught, so an Error raised
		// while initializing a class still propagates.
		Class treeClass,  mapClass;

		try
		{
			// XMTO
			treeClass = Class.forName("unnamed.XmtoElement");
			mapClass = Class.forName("unnamed.XmtoConverter");
			if ((treeClass != null) && (mapClass != null))
			{
				// Both adds happen only after both loads succeed, which keeps the two lists the
				// same length.
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for XMTO exception="+e);
		}

		try
		{
			// layout
			treeClass = Class.forName("unnamed.LayoutElement");
			mapClass = Class.forName("unnamed.LayoutMapper");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for layout exception="+e);
		}

		try
		{
			// topLayout
			treeClass = Class.forName("unnamed.TopLayoutElement");
			mapClass = Class.forName("unnamed.LayoutMapper");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for topLayout exception="+e);
		}

		try
		{
			treeClass = Class.forName("unnamed.MetaElement");
			mapClass = Class.forName("unnamed.MetaMapper");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for topLayout exception="+e);
		}

		try
		{
			// body
			treeClass = Class.forName("unnamed.BodyElement");
			mapClass = Class.forName("unnamed.BodyMapper");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "StructureMapper.initializeClassLists() - Unable to create classes for body exception="+e);
		}

		if (logEnabled)
		{
			// Walks both lists with the same index. This assumes equal length, and entries already
			// in the lists before this call are logged too.
			for (int i=0; i<treeClasses.size(); i++)
			{
				treeClass = (Class)treeClasses.get(i);
				mapClass = (Class)mapperClasses.get(i);
				log(1, 0, "StructureMapper.initializeClassLists() - Created treeClass["+i+"]="+treeClass+ 
					"" + " mpClass[" + i + "]="+mapClass);
			}
		}
	}
  }
