package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * MediaMapper - maps XMT media elements
 *
 */
public class MediaMapper extends ConversionPass
{
	/**
	 * Logging stays off unless this constant is set to true; failures below are then silent.
	 */
	private static boolean logEnabled = false;

	/**
	 * constructor
	 *
	 * @param context ConverterContext passed to each ConversionPass
	 * @param treeMap  hashtable of XMT Tree element names and classes
	 * @param mapperMap hashtable of Mapper element names and classes
	 * @param child XmtElement to parse and convert
	 *
	 */
	public MediaMapper(ConverterContext context,  Hashtable treeMap,  Hashtable mapperMap,  XmtElement child)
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
		// Appends up to nine pairs in the order below. Each try block stands alone, so a class
		// that fails to load drops only its own pair. Every later pair then moves one position
		// down in both lists. Only Exception is caught, so an Error from class initialization
		// still propagates.
		Class treeClass,  mapClass;

		try
		{
			// Rectangle
			treeClass = Class.forName("o2");
			mapClass = Class.forName("u8");
			if ((treeClass != null) && (mapClass != null))
			{
				// Both adds run together after both loads succeed. An add is never made alone, so
				// tree and mapper entries stay at matching indexes.
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for rectangle exception="+e);
		}

		try
		{
			// Circle
			treeClass = Class.forName("n1");
			mapClass = Class.forName("vb");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for circle exception="+e);
		}

		try
		{
			// String
			treeClass = Class.forName("o7");
			mapClass = Class.forName("vc");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for string exception="+e);
		}

		try
		{
			// Audio
			treeClass = Class.forName("ni");
			mapClass = Class.forName("vd");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for audio exception="+e);
		}

		try
		{
			// video
			treeClass = Class.forName("pl");
			mapClass = Class.forName("vf");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for video exception="+e);
		}

		try
		{
			// img
			treeClass = Class.forName("om");
			mapClass = Class.forName("vh");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for img exception="+e);
		}

		try
		{
			// points
			treeClass = Class.forName("o0");
			mapClass = Class.forName("vi");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for points exception="+e);
		}

		try
		{
			// lines
			treeClass = Class.forName("oq");
			mapClass = Class.forName("vj");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for lines exception="+e);
		}

		try
		{
			// polygons
			treeClass = Class.forName("o1");
			mapClass = Class.forName("vk");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for polygons exception="+e);
		}

		try
		{
			// curve
			treeClass = Class.forName("n6");
			mapClass = Class.forName("vl");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for curve exception="+e);
		}

		if (logEnabled)
		{
			// Reads both lists by the same index. Entries added before this call are included, and
			// the lists are expected to be of equal length.
			for (int i=0; i<treeClasses.size(); i++)
			{
				treeClass = (Class)treeClasses.get(i);
				mapClass = (Class)mapperClasses.get(i);
				log(1, 0, "MediaMapper.initializeClassLists() - Created treeClass[" + i + "]=" + treeClass + "" 
					+ " mpClass[" + i + "]=" + mapClass);
			}
		}
	}
  }
