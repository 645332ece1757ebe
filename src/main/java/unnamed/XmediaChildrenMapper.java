package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * XmediaChildrenMapper - maps XMT media children
 *
 */
public class XmediaChildrenMapper extends ConversionPass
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
	public XmediaChildrenMapper(Xmto2XmtaConverter context,  Hashtable treeMap,  Hashtable mapperMap,  XmtElement child)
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
		// Appends up to five pairs in the order below. A pair whose class fails to load is
		// skipped, and the pairs after it shift down one index in both lists.
		Class treeClass,  mapClass;

		try
		{
			// fontStyle
			treeClass = Class.forName("unnamed.FontStyleElement");
			mapClass = Class.forName("unnamed.FontStyleMapper");
			if ((treeClass != null) && (mapClass != null))
			{
				// Added only after both loads succeed, so the two lists keep equal length and
				// matching positions.
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Unable to create classes for fontStyle exception="+e);
		}

		try
		{
			// material
			treeClass = Class.forName("unnamed.MaterialElement");
			mapClass = Class.forName("unnamed.XchMaterial");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Unable to create classes for material exception="+e);
		}

		try
		{
			// outline
			treeClass = Class.forName("unnamed.OutlineElement");
			mapClass = Class.forName("unnamed.XchOutline");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Unable to create classes for outline exception="+e);
		}

		try
		{
			// chromakey
			treeClass = Class.forName("unnamed.ChromakeyElement");
			mapClass = Class.forName("unnamed.XchChromakey");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Unable to create classes for chromakey exception="+e);
		}

		try
		{
			// Texture
			treeClass = Class.forName("unnamed.TextureElement");
			mapClass = Class.forName("unnamed.XchTexture");
			if ((treeClass != null) && (mapClass != null))
			{
				treeClasses.add(treeClass);
				mapperClasses.add(mapClass);
			}
		}
		catch (Exception e)
		{
			if (logEnabled)
				log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Unable to create classes for texture exception="+e);
		}

		if (logEnabled)
		{
			// Indexes both lists together. This relies on their equal length, and entries from
			// before this call are logged as well.
			for (int i=0; i<treeClasses.size(); i++)
			{
				treeClass = (Class)treeClasses.get(i);
				mapClass = (Class)mapperClasses.get(i);
				log(1, 0, "XmediaChildrenMapper.initializeClassLists() - Created treeClass["+i+"]=" + treeClass + "" 
					+ " mpClass[" + i + "]=" + mapClass);
			}
		}
	}
}
