package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * GroupMapper - maps XMT group elements
 *
 */
public class GroupMapper extends ConversionPass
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
	public GroupMapper(Xmto2XmtaConverter context,  Hashtable treeMap,  Hashtable mapperMap,  XmtElement child)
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
		// Fills the two lists as index-aligned pairs in the order below. A pair whose class fails
		// to load is left out, and later pairs still load.
		Class treeClass,  mapClass;

		try
		{
			// Body
			treeClass = Class.forName("unnamed.BodyElement");
			mapClass = Class.forName("unnamed.TimeContainerMapper");
			if ((treeClass != null) && (mapClass != null))
			{
				// Added only when both classes loaded, keeping the lists aligned.
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "GroupMapper.initializeClassLists() - Unable to create classes for body exception="+e);
		}

		try
		{
			// Group
			treeClass = Class.forName("unnamed.GroupElement");
			mapClass = Class.forName("unnamed.GroupMapper2");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "GroupMapper.initializeClassLists() - Unable to create classes for group exception="+e);
		}

		try
		{
			// Region
			treeClass = Class.forName("unnamed.RegionElement");
			mapClass = Class.forName("unnamed.RegionMapper");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "GroupMapper.initializeClassLists() - Unable to create classes for region exception="+e);
		}

		if (logEnabled)
		{
			// Assumes mapperClasses holds at least as many entries as treeClasses.
			for (int i=0; i<treeClasses.size(); i++)
			{
				treeClass = (Class)treeClasses.get(i);
				mapClass = (Class)mapperClasses.get(i);
				log(1, 0, "GroupMapper.initializeClassLists() - Created treeClass[" + i + "]=" + treeClass + "" 
					+ " mpClass[" + i + "]=" + mapClass);
			}
		}
		}
	}
