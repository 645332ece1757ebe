/*
 * Fills two parallel lists with pairs of media tree classes and their mapper classes, each looked
 * up by name at run time. The pair for index i in one list is always at index i in the other,
 * because both halves are added together or not at all. A name that fails to load drops only its
 * own pair. The remaining pairs are still appended, in the fixed order of the blocks below.
 */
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
	 * Shared by all instances. While false, load failures are dropped silently and the summary
	 * loop at the end is skipped.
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
	public MediaMapper(Xmto2XmtaConverter context,  Hashtable treeMap,  Hashtable mapperMap,  XmtElement child)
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
		// Reused for every pair, and again at the end when the lists are read back for logging.
		Class treeClass,  mapClass;

		// Each pair has its own try block, so a ClassNotFoundException for one name still lets the
		// later pairs be tried. With every name loadable, the lists grow by ten entries, rectangle
		// first and curve last.
		try
		{
			// Rectangle
			treeClass = Class.forName("unnamed.RectangleElement");
			// Class.forName also initializes the class, running its static initializers. Errors
			// thrown there are Errors, not Exceptions, so they pass through the catch below.
			mapClass = Class.forName("unnamed.RectangleMapper");
			if ((treeClass != null) && (mapClass != null))
			{
				// The adds run only after both lookups succeed. This keeps the two lists the same
				// length and index-aligned; a tree class whose mapper is missing is never added
				// alone.
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			// The exception is reported at most, never rethrown, so a caller sees a failed pair
			// only as a shorter list.
			if (logEnabled)
				log(1, 0, "MediaMapper.initializeClassLists() - Unable to create classes for rectangle exception="+e);
		}

		try
		{
			// Circle
			treeClass = Class.forName("unnamed.CircleElement");
			// Nothing here checks the type of the mapper half, so any loadable class name is
			// accepted in that slot.
			mapClass = Class.forName("unnamed.CircleNodeWriter");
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
			treeClass = Class.forName("unnamed.StringElement");
			mapClass = Class.forName("unnamed.TextNodeWriter");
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
			treeClass = Class.forName("unnamed.AudioElement");
			mapClass = Class.forName("unnamed.AudioNodeWriter");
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
			treeClass = Class.forName("unnamed.VideoElement");
			mapClass = Class.forName("unnamed.MovieTextureMapper");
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
			treeClass = Class.forName("unnamed.ImageElement");
			mapClass = Class.forName("unnamed.ImageTextureMapper");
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
			treeClass = Class.forName("unnamed.PointsElement");
			mapClass = Class.forName("unnamed.PointSetMapper");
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
			treeClass = Class.forName("unnamed.LinesElement");
			mapClass = Class.forName("unnamed.IndexedLineSetMapper");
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
			treeClass = Class.forName("unnamed.PolygonsElement");
			mapClass = Class.forName("unnamed.IndexedFaceSetMapper");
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
			treeClass = Class.forName("unnamed.CurveElement");
			mapClass = Class.forName("unnamed.CurveMapper");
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
			// Walks treeClasses from index 0, so entries the caller added before this call are
			// logged too. It reads mapperClasses at the same index and needs both lists to be
			// equally long.
			for (int i=0; i<treeClasses.size(); i++)
			{
				treeClass = (Class)treeClasses.get(i);
				mapClass = (Class)mapperClasses.get(i);
				// Example: with both lists empty at entry and only CircleNodeWriter failing to
				// load, index 1 holds StringElement with TextNodeWriter, since each later pair
				// shifts down one place.
				log(1, 0, "MediaMapper.initializeClassLists() - Created treeClass[" + i + "]=" + treeClass + "" 
					+ " mpClass[" + i + "]=" + mapClass);
			}
		}
	}
  }
