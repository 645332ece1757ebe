package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the %Med% class for Curve's.
 *
 * <p>XMT-O to XMT-A binding is done as follows:</p>
 * <table border="1">
 * <tr><td>curve</td><td>Curve2D</td></tr>
 * </table>
 */
public class CurveMapper extends BaseElementWriter
{
    private static boolean debugEnabled = false;

    /**
     * Corresponding CurveElement instance.
     */
    private CurveElement treeCurve = null;

    /**
     * Adds a Curve2D child to <code>parentNode</code>.
     * @param parentNode the xmta element to 
     *    add Curve2D as a child.
     */
    public boolean appendGeometry( Element parentNode, ConvertContext conv )
    {
        // Relies on init having set treeCurve.
        Document doc = treeCurve.document;
        Hashtable nodes = treeCurve.elementsByName;

        // first add the Curve2D
        String id = treeCurve.newShapeId( conv );
        Element curve = doc.createElement( "Curve2D" );

        curve.setAttribute( "DEF", id );
        // Registered under its DEF id for lookup by name; an entry with the same id is replaced.
        nodes.put( id, curve );

        String val;


        // write the point
        val = treeCurve.point;
        if ( val != null )
        {
          // Curve2D keeps its points in a child named "point", unlike the coord child of the set
          // mappers. Its Coordinate2D id comes from newPointId.
          Node cood = doc.createElement( "point" );
          curve.appendChild( cood );

          Element coord = doc.createElement( "Coordinate2D" );
          id = treeCurve.newPointId( conv );
          coord.setAttribute( "DEF", id );
          nodes.put( id, coord );

          cood.appendChild( coord );
          // Compare-before-set leaves an equal existing value untouched.
          String s = coord.getAttribute( "point" );
          if ( s == null || !s.equals( val ) )
              coord.setAttribute( "point", val );
        }

        // write the fineness
        val = treeCurve.fineness;
        // fineness and type are copied verbatim as strings, with no range or value check.
        if ( val != null )
        {
            String s = curve.getAttribute( "fineness" );
            if ( s == null || !s.equals( val ) )
                curve.setAttribute( "fineness", val );
        }

        // write the type
        val = treeCurve.type;
        if ( val != null )
        {
            String s = curve.getAttribute( "type" );
            if ( s == null || !s.equals( val ) )
                curve.setAttribute( "type", val );
        }

        // append the curve node
        parentNode.appendChild( curve );

        return true;
    }

    /**
     * Standard initialization.
     */
    public void init( Xmto2XmtaConverter converter, XmtElement element )
        throws Exception
    {
        super.init( converter, element );
        // super.init runs first; only a CurveElement is accepted, and anything else throws.
        if ( !( element instanceof CurveElement ) )
        {
            if ( debugEnabled )
                log( 1, 0, "MedCurve.init() - element="+element+" is not an instance of xmto2xmta.tree.curve" );
            throw new Exception( "" );
        }

        treeCurve = ((CurveElement)element);

        if ( debugEnabled )
            log( 1, 0, "MedCurve.init() - treeCurve_="+treeCurve );
    }

    /**
     * Returns a string representation for debugging purposes.
     */
    public String toString()
    {
        return "<MedCurve>"+super.toString()+"</MedCurve>";
    }
}
