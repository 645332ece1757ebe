package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the %Med% class for media's.
 *
 * <p>XMT-O -> XMT-A binding is done as follows:</p>
 * <pre>
 *   Creates a &lt;par&gt; and a &lt;Insert&gt; element.
 *   Also write out the &lt;Shape&gt; element corresponding
 *   to the media node at runtime.
 * </pre>
 */
public abstract class ChildrenDefsConverter
    extends MediaConverterBase
{
    private static boolean debugEnabled = false;

    /**
     * Corresponding ChildrenDefsNode instance.
     */
    private ChildrenDefsNode treeXmediaChild = null;

    /**
     * Abstract method to provide &lt;Shape&gt; node.
     */
    public abstract Element createShape();

    /**
     * Abstract method to provide &lt;FontStyle&gt; element.
     */
    public abstract Element createFontStyleElement();


    /**
     * Adds a &lt;par&gt; holding an &lt;Insert&gt; of the shape
     * at the parent's node.
     * @return true if successful. 
     */
    public boolean appendInsert()
    {
        Document doc = treeXmediaChild.document;
        TreeNode2 parent = treeXmediaChild.parent;

        // Returns false before building anything when insertion is not allowed or the parent is
        // not an InsertNode.
        if ( !treeXmediaChild.canInsert() )
            return false;
        if ( !( parent instanceof InsertNode ) )
            return false;

        // The Insert targets the node name the parent reports, asked with a null argument.
        String atNode = ((InsertNode)parent).nodeRef( null );

        Element par =  doc.createElement( "par" );
        // The par is handed to the timing tree before its children are added; the Insert is
        // attached to it afterwards.
        treeXmediaChild.addChild( par );

        // The insertion starts at time zero.
        par.setAttribute( "begin", TimeFormatter.format( 0L ) );

        Element insert = doc.createElement( "Insert" );
        insert.setAttribute( "atNode", atNode );
        par.appendChild( insert );

        // createShape builds a new Shape with new DEF ids on each call, so calling appendInsert
        // twice yields two shapes.
        insert.appendChild( createShape() );

        return true;
    }

    /**
     * Overwritten to do the actual conversion.
     */
    public void applyMapping()
    {
        if ( debugEnabled )
            log( 1, 0, "XchXmediaChildrenDefsElement.doMapping() - entered convertElement="+super.element );

        int failure = 1;

        // The result is only logged; applyMapping reports nothing to its caller.
        boolean success = doTimingMapping();

        if ( debugEnabled )
            log( 1, 0, "XchXmediaChildrenDefsElement.doMapping() - exiting success="+success );
    }

    /**
     * Inserts the shape when the element can be inserted.
     * Always returns true.
     */
    private boolean doTimingMapping()
    {
        if ( debugEnabled )
            log( 1, 0, "XchXmediaChildrenDefsElement.doTimingMapping() - entered", super.element.element );

        // appendInsert's own false result is ignored here; this method returns true on every path.
        if ( treeXmediaChild.canInsert() )
        {
            appendInsert();
            if ( debugEnabled )
                log( 1, 0, "XchXmediaChildrenDefsElement.doTimingMapping() - "+
                     "exiting success=true" );
            return true;
        }

        if ( debugEnabled )
            log( 1, 0, "XchXmediaChildrenDefsElement.doTimingMapping() - "+
                 "exiting success=true" );

        return true;
    }

    /**
     * Standard initialization.
     */
    public void init( Xmto2XmtaConverter converter, XmtElement element )
        throws Exception
    {
        super.init( converter, element );

        // super.init runs first; only a ChildrenDefsNode is accepted, and anything else throws,
        // leaving treeXmediaChild null.
        if ( !( element instanceof ChildrenDefsNode ) )
        {
            if ( debugEnabled )
                log( 1, 0, "XchXmediaChildrenDefsElement.init() - element="+element+" is not an instance of XmediaChildrenDefsElement" );
            throw new Exception( "" );
        }

        treeXmediaChild = ((ChildrenDefsNode)element);

        if ( debugEnabled )
            log( 1, 0, "XchXmediaChildrenDefsElement.init() - treeXmediaChild_="+treeXmediaChild );
    }
}
