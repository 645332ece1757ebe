package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the %Med% class for UrlTexture's.
 *
 * <p>XMT-O -> XMT-A binding is done as follows:</p>
 * <table border="1">
 * <tr><td>img</td><td>ImageTexture</td></tr>
 * </table>
 */
public class ImageTextureMapper extends ExternalVisualConverter 
{
    private static boolean debugEnabled = false;

    /**
     * Corresponding ImageElement instance.
     */
    private ImageElement treeImg = null;

    /**
     * Adds a child element to <code>parentNode</code>. The child element
     * corresponds to the ImageElement type. This may
     * be an &lt;ImageTexture&gt; element for example.
     * @param parentNode the parentNode to add the child element.
     * @return true if successful. 
     */
    public boolean addTexture( Element parentNode, ConvertContext conv )
    {
        // Relies on init having run; treeImg stays null until init accepts an ImageElement.
        Document doc = treeImg.document;
        Hashtable nodes = treeImg.elementsByName;

        // create ImageTexture
        Element imageTexture = doc.createElement( "ImageTexture" );

        String id = treeImg.objectDescriptorId( conv );
        imageTexture.setAttribute( "url", "od://"+id );

        // The DEF id is separate from the media name. It is registered so later lookups by name
        // find this ImageTexture, replacing any element held under the same id.
        String naem = treeImg.newId( conv );
        imageTexture.setAttribute( "DEF", naem );
        nodes.put( naem, imageTexture );

        // append to parent
        parentNode.appendChild( imageTexture );

        return true;
    }

	/**
	 * Standard initialization.
	 */
	public void init( Xmto2XmtaConverter converter, XmtElement element )
        throws Exception
    {
        // Runs before the type check, so base initialization happens even for a rejected element.
        super.init( converter, element );

        if ( !( element instanceof ImageElement ) )
        {
            if ( debugEnabled )
                log( 1, 0, "MedImg.init() - element="+element+" is not an instance of xmto2xmta.tree.img" );
            throw new Exception( "" );
        }

        // Assigned only after the check, so addTexture never sees another type.
        treeImg = ((ImageElement)element);

        if ( debugEnabled )
            log( 1, 0, "MedImg.init() - treeImg_="+treeImg );
    }

    public String toString()
    {
        return "<MedImg>"+super.toString()+"</MedImg>";
    }
}
