package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the %Med% class for %VisualExternal%'s.
 */
public abstract class ExternalVisualConverter extends ExternalElementWriter
{
    /**
     * Static, so one switch covers every instance of this class.
     */
    private static boolean debugEnabled = false;

    /**
     * Used to check if the class lists have been initialized.
     */
    private static boolean initialized = false;

    /**
     * Each stays null if its lookup failed; appendMapping then skips that writer entirely.
     */
    private static Class materialClass = null;
    private static Class chromakeyClass = null;

    /**
     * Appends &lt;Shape&gt; to <code>parentNode</code>. 
     * @return true if successful. 
     */
    public boolean appendMapping( Element parentNode, ConvertContext conv )
    {
        // Builds Shape > geometry > Bitmap and Shape > appearance > Appearance > (texture,
        // material). The Shape is attached to parentNode before anything else is filled in.
        Document doc = element.document;
        Hashtable nodes = element.elementsByName;

        // create shape
        Node shape = parentNode.appendChild( doc.createElement( "Shape" ) );

        // add a Bitmap
        shape.appendChild( doc.createElement( "geometry" ) )
            .appendChild( doc.createElement( "Bitmap" ) );

        Node app = shape.appendChild( doc.createElement( "appearance" ) );
        Element appearance = doc.createElement( "Appearance" );
        // The element must also be a ShapeNode, or this cast throws ClassCastException.
        String id = ((MediaElement)element).newAppearanceId( conv );
        appearance.setAttribute( "DEF", id );
        nodes.put( id, appearance );
        app.appendChild( appearance );

        Element texture = doc.createElement( "texture" );
        appearance.appendChild( texture );

        Element material = doc.createElement( "material" );
        appearance.appendChild( material );

        // add the texture
        boolean rc = addTexture( texture, conv );
        // On failure the Shape already appended to parentNode stays there, with an empty texture.
        if ( !rc )
            return rc;


        // create the classes
        ElementWriter mat = null;
        // A fresh writer is made on every call. A failed instantiation leaves mat null, and it is
        // logged only when debugging.
        if ( materialClass != null ) try {
            mat = (ElementWriter)materialClass.newInstance();
        } catch ( Exception e ) {
            if ( debugEnabled )
                log( 1, 0, "MedExternalVisualElement.createXmtaMapping() - "+
                       "Unable to create class=material exception="+e );
        }

        ElementWriter chr = null;
        if ( chromakeyClass != null ) try {
            chr = (ElementWriter)chromakeyClass.newInstance();
        } catch ( Exception e ) {
            if ( debugEnabled )
                log( 1, 0, "MedExternalVisualElement.fillInTransform2dChildren() - "+
                       "Unable to create class=material exception="+e );
        }

        // the first color child fills in the material,
        // a transform child is handed to the chromakey writer
        boolean gotMaterial = false;
        // Only the first ColorNode fills the material. The first TransformNode ends the method at
        // once, so later children are not visited and no default material is made.
        Enumeration children = element.getChildren().elements();
        while ( children.hasMoreElements() )
        {
            XmtElement e = (XmtElement)children.nextElement();
            if ( !gotMaterial && mat != null && e instanceof MaterialElement )
            {
                mat.writeMaterial( e, conv, material );
                gotMaterial = true;
            }
            if ( chr != null && e instanceof ChromakeyElement )
            {
                // The chromakey writer is given the material element, not the texture.
                chr.writeGeometry( e, conv, material );
                return true;
            }
        }

        // if no material was created, then create a default one
        if ( !gotMaterial && mat != null )
        {
            Element matElement = doc.createElement( "material" );
            XmtElement n = element.context.createNode( matElement );
            element.addChild( n );
            mat.writeMaterial( n, conv, material );
        }

        return true;
    }

    /**
     * Adds a child element to <code>parentNode</code>. The child element
     * corresponds to the MedSupportedExternalType type. This may
     * be an &lt;ImageTexture&gt; element for example.
     * @param parentNode the parentNode to add the child element.
     * @return true if successful. 
     */
    public abstract boolean addTexture( Element parentNode, ConvertContext conv );

    /**
     * Standard initialization.
     */
    public void init( Xmto2XmtaConverter converter, XmtElement element )
        throws Exception
    {
        // super.init comes first; the class lists are loaded lazily on the first init of any
        // instance.
        super.init( converter, element );

        if ( !initialized )
            initializeClassLists();
    }

    /**
     * Initialize the classes.
     */
    private void initializeClassLists()
    {
        // Repeats the caller's check, so direct calls also load only once.
        if ( initialized )
            return;

        // Set before the lookups, so a failed lookup is never retried.
        initialized = true;
        try { materialClass = 
                  Class.forName( "unnamed.MaterialWriter" ); }
        catch ( Exception e )
        {
            if ( debugEnabled )
                log( 1, 0, "MedExternalVisualElement.initializeClassLists() - "+
                       "Unable to create classes for material exception="+e );
        }

        try { chromakeyClass = 
                  Class.forName( "unnamed.MedChromakeyConverter" ); }
        catch ( Exception e )
        {
            if ( debugEnabled )
                log( 1, 0, "MedExternalVisualElement.initializeClassLists() - "+
                       "Unable to create classes for chromakey exception="+e );
        }
    }
}
