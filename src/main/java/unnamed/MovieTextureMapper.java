package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the %Med% class for UrlTexture's.
 *
 * <p>XMT-O -> XMT-A binding is done as follows:</p>
 * <table border="1">
 * <tr><td>video</td><td>MovieTexture</td></tr>
 * </table>
 */
public class MovieTextureMapper extends ExternalVisualConverter 
{
    private static boolean debugEnabled = false;

    /**
     * Corresponding VideoElement instance.
     */
    private VideoElement treeVideo = null;

    /**
     * Adds a child element to <code>parentNode</code>. The child element
     * corresponds to the VideoElement type. This may
     * be an &lt;MovieTexture&gt; element for example.
     * @param parentNode the parentNode to add the child element.
     * @return true if successful. 
     */
    public boolean addTexture( Element parentNode, ConvertContext conv )
    {
        // Relies on init having run; treeVideo stays null until init accepts a VideoElement.
        Document doc = treeVideo.document;
        Hashtable nodes = treeVideo.elementsByName;

        // create MovieTexture
        Element movieTexture = doc.createElement( "MovieTexture" );

        String id = treeVideo.objectDescriptorId( conv );
        movieTexture.setAttribute( "url", "od://"+id );

        // The DEF id is separate from the media name. Registering it in elementsByName lets later
        // lookups find this MovieTexture, and Hashtable.put replaces any element already held
        // under that id.
        String naem = treeVideo.newId( conv );
        movieTexture.setAttribute( "DEF", naem );
        nodes.put( naem, movieTexture );

        // append to parent
        parentNode.appendChild( movieTexture );

        return true;
    }

	/**
	 * Standard initialization.
	 */
	public void init( Xmto2XmtaConverter converter, XmtElement element )
        throws Exception
    {
        // Runs before the type check, so base initialization has already happened even when the
        // element is rejected.
        super.init( converter, element );

        if ( !( element instanceof VideoElement ) )
        {
            if ( debugEnabled )
                log( 1, 0, "MedVideo.init() - element="+element+" is not an instance of xmto2xmta.tree.video" );
            throw new Exception( "" );
        }

        // Assigned only after the check, so addTexture never sees an element of another type.
        treeVideo = ((VideoElement)element);

        if ( debugEnabled )
            log( 1, 0, "MedVideo.init() - treeVideo_="+treeVideo );
    }

    public String toString()
    {
        return "<MedVideo>"+super.toString()+"</MedVideo>";
    }
}
