/*
 * Turns a lines source node into an IndexedLineSet2D geometry node. appendGeometry names the node
 * with a fresh DEF id and registers it in the shared elementsByName table. It adds a coord wrapper
 * for the point list and a color wrapper for the color list, each holding its own named and
 * registered child, and copies colorPerVertex, colorIndex and coordIndex as attributes. Any null
 * source value is skipped, and init must run first to store the source node.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the %Med% class for Lines's.
 *
 * <p>XMT-O to XMT-A binding is done as follows:</p>
 * <table border="1">
 * <tr><td>lines</td><td>IndexedLineSet2D</td></tr>
 * </table>
 */
public class IndexedLineSetMapper extends BaseElementWriter
{
    private static boolean debugEnabled = false;

    /**
     * Corresponding LinesElement instance.
     */
    private LinesElement treeLines = null;

    /**
     * Adds a IndexedLineSet2D child to <code>parentNode</code>.
     * @param parentNode the xmta element to 
     *    add IndexedLineSet2D as a child.
     */
    public boolean appendGeometry( Element parentNode, ConvertContext conv )
    {
        Document doc = treeLines.document;
        Hashtable nodes = treeLines.elementsByName;

        // first add the IndexedLineSet2D
        String id = treeLines.newShapeId( conv );
        // Nothing is attached to parentNode until the end, so the node appears there only after
        // all of its children and attributes are set.
        Element indexedLineSet = doc.createElement( "IndexedLineSet2D" );

        indexedLineSet.setAttribute( "DEF", id );
        nodes.put( id, indexedLineSet );

        String val;


        // write the point
        val = treeLines.point;
        // Example: with point, color and coordIndex set, the output holds a coord child and then a
        // color child, each with a registered DEF name, and carries a coordIndex attribute; with
        // every value null it is an empty, named IndexedLineSet2D.
        if ( val != null )
        {
          Node cood = doc.createElement( "coord" );
          indexedLineSet.appendChild( cood );

          Element coord = doc.createElement( "Coordinate2D" );
          // id now names the Coordinate2D; the line set's own name was already registered.
          id = treeLines.newCoordId( conv );
          coord.setAttribute( "DEF", id );
          nodes.put( id, coord );

          cood.appendChild( coord );
          String s = coord.getAttribute( "point" );
          if ( s == null || !s.equals( val ) )
              coord.setAttribute( "point", val );
        }

        // write the color
        val = treeLines.color;
        if ( val != null )
        {
          Node coord = doc.createElement( "color" );
          indexedLineSet.appendChild( coord );

          Element color = doc.createElement( "Color" );
          id = treeLines.newColorId( conv );
          color.setAttribute( "DEF", id );
          nodes.put( id, color );

          coord.appendChild( color );
          String s = color.getAttribute( "color" );
          if ( s == null || !s.equals( val ) )
              color.setAttribute( "color", val );
        }

        // write the colorPerVertex
        val = treeLines.colorPerVertex;
        // The per-vertex flag and both index lists are copied verbatim, without checks against the
        // point or color lists.
        if ( val != null )
        {
            String s = indexedLineSet.getAttribute( "colorPerVertex" );
            if ( s == null || !s.equals( val ) )
                indexedLineSet.setAttribute( "colorPerVertex", val );
        }

        // write the colorIndex
        val = treeLines.colorIndex;
        if ( val != null )
        {
            String s = indexedLineSet.getAttribute( "colorIndex" );
            if ( s == null || !s.equals( val ) )
                indexedLineSet.setAttribute( "colorIndex", val );
        }

        // write the coordIndex
        val = treeLines.coordIndex;
        if ( val != null )
        {
            String s = indexedLineSet.getAttribute( "coordIndex" );
            if ( s == null || !s.equals( val ) )
                indexedLineSet.setAttribute( "coordIndex", val );
        }

        // append the indexedLineSet2D node
        parentNode.appendChild( indexedLineSet );

        // Always reports success.
        return true;
    }

    /**
     * Standard initialization.
     */
    public void init( Xmto2XmtaConverter converter, XmtElement element )
        throws Exception
    {
        super.init( converter, element );
        // A wrong element type throws after the base init has run, leaving treeLines null, so a
        // later appendGeometry call would throw NullPointerException.
        if ( !( element instanceof LinesElement ) )
        {
            if ( debugEnabled )
                log( 1, 0, "MedLines.init() - element="+element+" is not an instance of xmto2xmta.tree.lines" );
            throw new Exception( "" );
        }

        treeLines = ((LinesElement)element);

        if ( debugEnabled )
            log( 1, 0, "MedLines.init() - treeLines_="+treeLines );
    }

    /**
     * Returns a string representation for debugging purposes.
     */
    public String toString()
    {
        return "<MedLines>"+super.toString()+"</MedLines>";
    }
}
