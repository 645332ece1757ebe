package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the %Med% class for Points's.
 *
 * <p>XMT-O to XMT-A binding is done as follows:</p>
 * <table border="1">
 * <tr><td>points</td><td>PointSet2D</td></tr>
 * </table>
 */
public class PointSetMapper extends BaseElementWriter
{
    private static boolean debugEnabled = false;

    /**
     * Corresponding PointsElement instance.
     */
    private PointsElement treePoints = null;

    /**
     * Adds a PointSet2D child to <code>parentNode</code>.
     * @param parentNode the xmta element to 
     *    add PointSet2D as a child.
     */
    public boolean appendGeometry( Element parentNode, ConvertContext conv )
    {
        // Relies on init having set treePoints.
        Document doc = treePoints.document;
        Hashtable nodes = treePoints.elementsByName;

        // first add the PointSet2D
        String id = treePoints.newShapeId( conv );
        Element pointSet = doc.createElement( "PointSet2D" );

        // Registered under its DEF id so it can be found by name; Hashtable rejects a null id with
        // NullPointerException.
        pointSet.setAttribute( "DEF", id );
        nodes.put( id, pointSet );

        String val;


        // write the point
        val = treePoints.point;
        // The coord child is created only when a point string exists; the string is copied without
        // parsing.
        if ( val != null )
        {
          Node cood = doc.createElement( "coord" );
          pointSet.appendChild( cood );

          Element coord = doc.createElement( "Coordinate2D" );
          // id is reused here, so after this block it holds the coordinate id, not the shape id.
          // The shape's DEF is already set.
          id = treePoints.newCoordId( conv );
          coord.setAttribute( "DEF", id );
          nodes.put( id, coord );

          cood.appendChild( coord );
          // Compare-before-set leaves the attribute alone when the element already holds the same
          // value.
          String s = coord.getAttribute( "point" );
          if ( s == null || !s.equals( val ) )
              coord.setAttribute( "point", val );
        }

        // write the color
        val = treePoints.color;
        // The color child follows coord, so the child order is coord then color.
        if ( val != null )
        {
          Node coord = doc.createElement( "color" );
          pointSet.appendChild( coord );

          Element color = doc.createElement( "Color" );
          id = treePoints.newColorId( conv );
          color.setAttribute( "DEF", id );
          nodes.put( id, color );

          coord.appendChild( color );
          String s = color.getAttribute( "color" );
          if ( s == null || !s.equals( val ) )
              color.setAttribute( "color", val );
        }

        // append the pointSet2D node
        parentNode.appendChild( pointSet );

        return true;
    }

    /**
     * Standard initialization.
     */
    public void init( Xmto2XmtaConverter converter, XmtElement element )
        throws Exception
    {
        super.init( converter, element );
        // super.init runs before the type check, so base initialization happens even when the
        // element is rejected.
        if ( !( element instanceof PointsElement ) )
        {
            if ( debugEnabled )
                log( 1, 0, "MedPoints.init() - element="+element+" is not an instance of xmto2xmta.tree.points" );
            throw new Exception( "" );
        }

        treePoints = ((PointsElement)element);

        if ( debugEnabled )
            log( 1, 0, "MedPoints.init() - treePoints_="+treePoints );
    }

    /**
     * Returns a string representation for debugging purposes.
     */
    public String toString()
    {
        return "<MedPoints>"+super.toString()+"</MedPoints>";
    }
}
