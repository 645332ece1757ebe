/*
 * Turns a polygons source node into an IndexedFaceSet2D geometry node. appendGeometry gives the
 * node a fresh DEF name and registers it in the shared elementsByName table. It adds a coord,
 * color or textCoord wrapper only for source values that are non-null, and each wrapper holds a
 * separately named and registered child. The index and colorPerVertex values are copied as
 * attributes. init must run first, because appendGeometry reads the stored source node.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the %Med% class for Polygons's.
 *
 * <p>XMT-O to XMT-A binding is done as follows:</p>
 * <table border="1">
 * <tr><td>polygons</td><td>IndexedFaceSet2D</td></tr>
 * </table>
 */
public class IndexedFaceSetMapper extends BaseElementWriter
{
    private static boolean debugEnabled = false;

    /**
     * Corresponding PolygonsElement instance.
     */
    private PolygonsElement treePolygons = null;

    /**
     * Adds a IndexedFaceSet2D child to <code>parentNode</code>.
     * @param parentNode the xmta element to 
     *    add IndexedFaceSet2D as a child.
     */
    public boolean appendGeometry( Element parentNode, ConvertContext conv )
    {
        Document doc = treePolygons.document;
        Hashtable nodes = treePolygons.elementsByName;

        // first add the IndexedFaceSet2D
        String id = treePolygons.newShapeId( conv );
        // The node is filled completely before it is attached to parentNode at the end, so
        // parentNode gains a single child per call.
        Element indexedFaceSet = doc.createElement( "IndexedFaceSet2D" );

        indexedFaceSet.setAttribute( "DEF", id );
        nodes.put( id, indexedFaceSet );

        String val;


        // write the point
        val = treePolygons.point;
        // Example: with only point and coordIndex set, the result is an IndexedFaceSet2D holding
        // one coord child with a named Coordinate2D, plus a coordIndex attribute, and no color or
        // textCoord child.
        if ( val != null )
        {
          Node cood = doc.createElement( "coord" );
          indexedFaceSet.appendChild( cood );

          Element coord = doc.createElement( "Coordinate2D" );
          // id is overwritten with the Coordinate2D's own name; each child gets a new id from its
          // own generator before being registered.
          id = treePolygons.newCoordId( conv );
          coord.setAttribute( "DEF", id );
          nodes.put( id, coord );

          cood.appendChild( coord );
          String s = coord.getAttribute( "point" );
          if ( s == null || !s.equals( val ) )
              coord.setAttribute( "point", val );
        }

        // write the color
        val = treePolygons.color;
        // Children are appended in the fixed order coord, color, textCoord, and any child whose
        // source value is null is skipped.
        if ( val != null )
        {
          Node coord = doc.createElement( "color" );
          indexedFaceSet.appendChild( coord );

          Element color = doc.createElement( "Color" );
          id = treePolygons.newColorId( conv );
          color.setAttribute( "DEF", id );
          nodes.put( id, color );

          coord.appendChild( color );
          String s = color.getAttribute( "color" );
          if ( s == null || !s.equals( val ) )
              color.setAttribute( "color", val );
        }

        // write the colorPerVertex
        val = treePolygons.colorPerVertex;
        // colorPerVertex, colorIndex, coordIndex and textCoordIndex are copied verbatim onto the
        // IndexedFaceSet2D itself, without parsing or checks against the point or color lists.
        if ( val != null )
        {
            String s = indexedFaceSet.getAttribute( "colorPerVertex" );
            if ( s == null || !s.equals( val ) )
                indexedFaceSet.setAttribute( "colorPerVertex", val );
        }

        // write the colorIndex
        val = treePolygons.colorIndex;
        if ( val != null )
        {
            String s = indexedFaceSet.getAttribute( "colorIndex" );
            if ( s == null || !s.equals( val ) )
                indexedFaceSet.setAttribute( "colorIndex", val );
        }

        // write the coordIndex
        val = treePolygons.coordIndex;
        if ( val != null )
        {
            String s = indexedFaceSet.getAttribute( "coordIndex" );
            if ( s == null || !s.equals( val ) )
                indexedFaceSet.setAttribute( "coordIndex", val );
        }

        // write the textCoord
        val = treePolygons.textCoord;
        if ( val != null )
        {
          Node textCoord = doc.createElement( "textCoord" );
          indexedFaceSet.appendChild( textCoord );

          // Texture coordinates reuse the Coordinate2D type and its point attribute, but get a
          // separate name from newTextCoordId so they stay distinct from the geometry coordinates.
          Element coord = doc.createElement( "Coordinate2D" );
          id = treePolygons.newTextCoordId( conv );
          coord.setAttribute( "DEF", id );
          nodes.put( id, coord );

          textCoord.appendChild( coord );
          String s = coord.getAttribute( "point" );
          if ( s == null || !s.equals( val ) )
              coord.setAttribute( "point", val );
        }

        // write the textCoordIndex
        val = treePolygons.textCoordIndex;
        if ( val != null )
        {
            String s = indexedFaceSet.getAttribute( "textCoordIndex" );
            if ( s == null || !s.equals( val ) )
                indexedFaceSet.setAttribute( "textCoordIndex", val );
        }

        // append the indexedFaceSet2D node
        parentNode.appendChild( indexedFaceSet );

        // Always reports success; no source value makes this method return false.
        return true;
    }

    /**
     * Standard initialization.
     */
    public void init( Xmto2XmtaConverter converter, XmtElement element )
        throws Exception
    {
        super.init( converter, element );
        // The type check runs after super.init, so a wrong element type throws only once base
        // initialization is done, and treePolygons stays null.
        if ( !( element instanceof PolygonsElement ) )
        {
            if ( debugEnabled )
                log( 1, 0, "MedPolygons.init() - element="+element+" is not an instance of xmto2xmta.tree.polygons" );
            throw new Exception( "" );
        }

        treePolygons = ((PolygonsElement)element);

        if ( debugEnabled )
            log( 1, 0, "MedPolygons.init() - treePolygons_="+treePolygons );
    }

    /**
     * Returns a string representation for debugging purposes.
     */
    public String toString()
    {
        return "<MedPolygons>"+super.toString()+"</MedPolygons>";
    }
}
