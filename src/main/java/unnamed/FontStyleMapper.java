/*
 * Builds the target-format font description for a font-style source node. createShape nests a
 * FontStyle element under Shape, geometry, Text and fontStyle, and the inherited appendInsert
 * wraps that shape in a par and an Insert aimed at the parent node. createFontStyleElement copies
 * each non-null source property onto a new FontStyle, normalizing family, justify and style on the
 * way, and registers it under its DEF name. init must run first, because every builder reads the
 * node it stores.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the %Med% class for FontStyle's.
 *
 * <p>XMT-O -> XMT-A binding is done as follows:</p>
 * <table border="1">
 * <tr><td>fontStyle</td><td>FontStyle</td></tr>
 * </table>
 */
public class FontStyleMapper extends ChildrenDefsConverter
{
    private static boolean debugEnabled = false;

    /**
     * Corresponding FontStyle instance.
     */
    private FontStyleElement treeFontStyle = null;

    /**
     * Creates a &lt;Shape&gt; whose &lt;Text&gt; geometry holds
     * the &lt;FontStyle&gt; element.
     */
    public Element createShape()
    {
        // The new nodes come from the source node's own document so they can join the same tree;
        // treeFontStyle is null until init runs, so calling this earlier throws
        // NullPointerException.
        Document doc = treeFontStyle.document;

        Element fontStyle = doc.createElement( "Shape" );
        Node n = fontStyle.appendChild( doc.createElement("geometry") );
        n = n.appendChild( doc.createElement( "Text" ) );
        n = n.appendChild( doc.createElement( "fontStyle" ) );
        // Each call builds and registers a fresh FontStyle, so the Shape never shares its
        // FontStyle with an earlier call.
        n.appendChild( createFontStyleElement() );

        return fontStyle;
    }

    /**
     * Template for &lt;FontStyle&gt; element.
     */
    public Element createFontStyleElement()
    {
        Document doc = treeFontStyle.document;
        Hashtable nodes = treeFontStyle.elementsByName;

        String id = treeFontStyle.getDefName();
        Element fontStyle = doc.createElement( "FontStyle" );
        fontStyle.setAttribute( "DEF", id );
        // Hashtable.put replaces any earlier entry under the same DEF name, so building twice for
        // one node leaves only the newest FontStyle registered.
        nodes.put( id, fontStyle );

        String val, s;

        // write the family
        val = treeFontStyle.getFamily();
        if ( val != null )
        {
            s = StyleFormatter.format( StyleUtil.normalizeFamily( val ) );
            // val is reused to hold the current attribute, so the comparison and the write both
            // use the normalized, formatted family in s rather than the raw text.
            val = fontStyle.getAttribute( "family" );
            if ( val == null || !val.equals( s ) )
                fontStyle.setAttribute( "family", s );
        }

        // write the horizontal
        val = treeFontStyle.horizontal;
        if ( val != null )
        {
            s = fontStyle.getAttribute( "horizontal" );
            if ( s == null || !s.equals( val ) )
                fontStyle.setAttribute( "horizontal", val );
        }

        // write the justify
        val = treeFontStyle.getJustify();
        if ( val != null )
        {
            // The raw justify value is split into a first and a last part, which are formatted
            // together into a single attribute value.
            s = StyleFormatter.format( StyleUtil.justifyFirst( val ),
                                       StyleUtil.justifyLast( val ) );
            val = fontStyle.getAttribute( "justify" );
            if ( val == null || !val.equals( s ) )
                fontStyle.setAttribute( "justify", s );

        }

        // write the language
        val = treeFontStyle.language;
        if ( val != null )
        {
            s = fontStyle.getAttribute( "language" );
            if ( s == null || !s.equals( val ) )
                fontStyle.setAttribute( "language", val );
        }

        // write the leftToRight
        val = treeFontStyle.leftToRight;
        if ( val != null )
        {
            s = fontStyle.getAttribute( "leftToRight" );
            if ( s == null || !s.equals( val ) )
                fontStyle.setAttribute( "leftToRight", val );

        }

        // write the size
        val = treeFontStyle.getSize();
        if ( val != null )
        {
            s = fontStyle.getAttribute( "size" );
            if ( s == null || !s.equals( val ) )
                fontStyle.setAttribute( "size", val );
        }

        // write the spacing
        val = treeFontStyle.getSpacing();
        if ( val != null )
        {
            s = fontStyle.getAttribute( "spacing" );
            if ( s == null || !s.equals( val ) )
                fontStyle.setAttribute( "spacing", val );
        }

        // write the style
        val = treeFontStyle.getStyle();
        // The style is parsed before the null check and written only when both the raw text and
        // its parsed integer are non-null; the integer, not the raw text, is what gets formatted.
        Integer i = StyleUtil.parseStyle( val );
        if ( val != null && i != null )
        {
            s = StyleFormatter.format( i.intValue() );
            val = fontStyle.getAttribute( "style" );
            if ( val == null || !val.equals( s ) )
                fontStyle.setAttribute( "style", s );

        }

        // write the topToBottom
        val = treeFontStyle.getTopToBottom();
        if ( val != null )
        {
            s = fontStyle.getAttribute( "topToBottom" );
            if ( s == null || !s.equals( val ) )
                fontStyle.setAttribute( "topToBottom", val );
        }

        return fontStyle;
    }

    public void init( Xmto2XmtaConverter converter, XmtElement element )
        throws Exception
    {
        super.init( converter, element );

        // super.init already requires a ChildrenDefsNode, so the element must pass both type
        // checks; on failure a generic Exception is thrown and treeFontStyle stays null.
        if ( !( element instanceof FontStyleElement ) )
        {
            if ( debugEnabled )
                log( 1, 0, "XchFontStyle.init() - element="+element+" is not an instance of fontStyle" );
            throw new Exception( "" );
        }

        treeFontStyle = ((FontStyleElement)element);

        if ( debugEnabled )
            log( 1, 0, "XchFontStyle.init() - treeFontStyle_="+treeFontStyle );
    }

    public String toString()
    {
        return "<XchFontStyle>"+super.toString()+"</XchFontStyle>";
    }
}
