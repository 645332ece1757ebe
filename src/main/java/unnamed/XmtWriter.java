/*
 * Turns drawing calls such as lines, boxes, polygons, curves, circles, text and images into DOM
 * elements, building them in a supplied document. open must run first: it adds a head with the
 * page layout and a body whose innermost group element is saved in the group field. Every draw
 * method then builds one element for its shape, with an indefinite duration, and appends it to
 * that group, so shapes appear in call order. Coordinates and sizes go through the DrawingContext
 * converters. Pen and brush state becomes material and outline children, and bitmap data becomes a
 * texture whose name comes from the inherited writeTexture.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each call to open appends a further head and body to the root element and points group at the
 * new body's group, so later shapes go only to the newest one.
 */
public class XmtWriter extends MetafileWriter {

    // A document tree that the generated XMT content is created over.
    private Document document;

    private String baseUrl;

    // The generated XMT content is appended under this subtree.
    private Element group;

    /**
     * The six dummy values go unchanged to the superclass. The document must already have a root
     * element, because writeHead appends to getDocumentElement.
     */
    public XmtWriter(Document document,
                     boolean dummy1, boolean dummy2, int dummy3,
                     boolean dummy4, String dummy5, String dummy6,
                     // Prefix put in front of the texture source names.
                     String baseUrl) {
        super(dummy1, dummy2, dummy3, dummy4, dummy5, dummy6);
        this.document = document;
        this.baseUrl = baseUrl;
    }

    /**
     * The element is created by the document but stays detached until a caller appends it
     * somewhere.
     */
    private Element createElement(String name) {
        return document.createElement(name);
    }

    // Timed elements are all with infinite duration.
    private Element createTimedElement(String name) {
        // Every shape element goes through here, so each carries dur="indefinite" alongside its
        // own attributes.
        Element e = createElement(name);
        e.setAttribute("dur", "indefinite");
        return e;
    }

    /**
     * Builds root > head > layout > topLayout for page settings and root > body > par > group for
     * content. Until this runs, group is null and any draw method that reaches group.appendChild
     * throws a NullPointerException.
     */
    private void writeHead(DrawingContext context) {
        Node root = document.getDocumentElement();
        Node head = createElement("head");
        root.appendChild(head);
        Element layout = createElement("layout");
        layout.setAttribute("type", "xmt/xmt-basic-layout");
        // Chooses the unit word from context.pixelMetrics, "pixel" when true and "meter"
        // otherwise, which tells readers how to interpret every coordinate written later.
        layout.setAttribute("metrics", context.pixelMetrics? "pixel" : "meter");
        head.appendChild(layout);
        Element topLayout = createElement("topLayout");

        // The page size is only written when both dimensions are known.
        if (context.pageWidth != -1 && context.pageHeight != -1) {
            topLayout.setAttribute("width", String.valueOf(context.pageWidth));
            topLayout.setAttribute("height",
                                   String.valueOf(context.pageHeight));
        }
        // The background is fixed at white, given as three space-separated components, whatever
        // the context holds.
        topLayout.setAttribute("backgroundColor", "1.0 1.0 1.0");
        layout.appendChild(topLayout);
        Node body = createElement("body");
        root.appendChild(body);
        Node par = createElement("par");
        body.appendChild(par);
        Element rootGroup = createElement("group");
        par.appendChild(rootGroup);

        // All writing methods append their elements to this group.
        group = rootGroup;
    }

    public void open(DrawingContext context) {
        writeHead(context);
    }

    /**
     * Draws from context.position to the given point. The early return means a PS_NULL pen
     * produces no element at all.
     */
    public void drawLine(DrawingContext context, int toX, int toY) {
        if (context.lineAttribute.style == 5 /* PS_NULL */)
            return;
        // The extent and offset of the element is determined by its point
        // field.
        Element lines = createTimedElement("lines");
        // The result has the form "x0 y0; x1 y1" after conversion. For example, position (0,0) and
        // target (10,5) give toX(0) toY(0); toX(10) toY(5).
        StringBuffer buf = new StringBuffer(32);
        buf.append(context.toX(context.position.x));
        buf.append(' ');
        buf.append(context.toY(context.position.y));
        buf.append("; ");
        buf.append(context.toX(toX));
        buf.append(' ');
        buf.append(context.toY(toY));
        lines.setAttribute("point", buf.toString());
        appendOutline(context, lines);
        group.appendChild(lines);
        // position has not changed
    }

    /**
     * The rectangle element is placed by its centre and sized by its extent. A shape is skipped
     * only when both brush and pen are null, so one of them is enough to draw it.
     */
    public void drawBox(DrawingContext context, int left, int top,
                        int right, int bottom) {
        // Nothing to draw without fill and outline.
        if (context.fillAttribute.style == 1 /* BS_NULL */
                && context.lineAttribute.style == 5 /* PS_NULL */)
            return;
        Element rectangle = createTimedElement("rectangle");
        StringBuffer buf = new StringBuffer(20);
        // Size is the width and height differences. For example, left 10, top 0, right 30, bottom
        // 20 gives size toWidth(20) toHeight(20).
        buf.append(context.toWidth(right - left));
        buf.append(' ');
        buf.append(context.toHeight(bottom - top));
        rectangle.setAttribute("size", buf.toString());
        Element transform = createElement("transformation");
        buf.setLength(0);
        // The centre uses integer division, so (0+5)/2 is 2, not 2.5. The same example gives
        // translation toX(20) toY(10).
        buf.append(context.toX((left + right) / 2));
        buf.append(' ');
        buf.append(context.toY((top + bottom) / 2));
        transform.setAttribute("translation", buf.toString());
        rectangle.appendChild(transform);
        appendFillAndOutline(context, rectangle);
        group.appendChild(rectangle);
    }

    public void drawRectangle(DrawingContext context, int left, int top,
                              int right, int bottom, int dummy1, int dummy2) {
        // Delegates to drawBox, so it produces the same element and skips on the same null pen and
        // brush check.
        drawBox(context, left, top, right, bottom);
    }

    /**
     * Unlike drawBox, there is no early return, so an element is always appended. The centre is x
     * + w/2 with integer division: x 10 and w 5 give 12.
     */
    public void drawFilledRectangle(DrawingContext context, int x, int y,
                                    int w, int h, int color) {
        Element rectangle = createTimedElement("rectangle");
        StringBuffer buf = new StringBuffer(20);
        buf.append(context.toWidth(w));
        buf.append(' ');
        buf.append(context.toHeight(h));
        rectangle.setAttribute("size", buf.toString());
        Element transform = createElement("transformation");
        buf.setLength(0);
        buf.append(context.toX(x + w / 2));
        buf.append(' ');
        buf.append(context.toY(y + h / 2));
        transform.setAttribute("translation", buf.toString());
        rectangle.appendChild(transform);
        // The two listed codes produce a fixed filled black or white material. Any other value
        // takes the fill from the context brush, so a hollow brush yields an unfilled material.
        switch (color) {
        case 66 /* BLACKNESS */:
        case 16711778 /* WHITENESS */:
            Element material = createElement("material");
            material.setAttribute("filled", "true");
            material.setAttribute("color",
                                  color == 66? "Black" : "White");
            rectangle.appendChild(material);
            break;
        default:
            appendFill(context, rectangle);
        }
        group.appendChild(rectangle);
    }

    /**
     * Each inner array holds x,y pairs for one path, and all paths are written into one curve
     * element. The type list gets "1" for every point after a path's first, and "0" between paths.
     */
    public void drawCurve(DrawingContext context, int[][] paths) {

        // Nothing to draw without fill and outline.
        if (context.fillAttribute.style == 1 /* BS_NULL */
                && context.lineAttribute.style == 5 /* PS_NULL */)
            return;
        Element curve = createTimedElement("curve");

        // The total coordinate count only sizes the two buffers up front; the output does not
        // depend on it.
        int l = paths.length;
        int pointCount = 0;
        for (int i = 0; i < l; ++i)
            pointCount += paths[i].length;
        StringBuffer pointBuf = new StringBuffer(pointCount*8);
        StringBuffer typeBuf = new StringBuffer((pointCount + l)*3);

        // Example: paths {{0,0,10,10,20,0},{5,5,6,6}} give five points separated by "; ". The
        // first path contributes types "1; 1", then "; 0; " is added, then the second path adds
        // "1", giving "1; 1; 0; 1".
        for (int i = 0; i < l; ++i) {
            int pathLength = paths[i].length;
            for (int j = 0; j < pathLength; j += 2) {
                pointBuf.append(context.toX(paths[i][j]));
                pointBuf.append(' ');
                pointBuf.append(context.toY(paths[i][j + 1]));
                // The first point of each path adds no type entry. The "; " after a "1" is omitted
                // for a path's last point, because the separator between paths supplies it.
                if (j > 0) {
                    typeBuf.append("1");
                    if (j < pathLength - 2)
                        typeBuf.append("; ");
                }
                if (j < pathLength - 2)
                    pointBuf.append("; ");
            }
            if (i < l - 1) {
                pointBuf.append("; ");
                typeBuf.append("; 0; ");
            }
        }
        
        curve.setAttribute("point", pointBuf.toString());
        curve.setAttribute("type", typeBuf.toString());
        appendFillAndOutline(context, curve);
        group.appendChild(curve);
    }

    /**
     * Writes one polygon element whose point attribute lists the vertices. An outline is nested
     * only when appendFillAndOutline allows it.
     */
    public void drawPolygon(DrawingContext context, int[] coords) {
        // Nothing to draw without fill and outline.
        if (context.fillAttribute.style == 1 /* BS_NULL */
                && context.lineAttribute.style == 5 /* PS_NULL */)
            return;
        Element polygon = createTimedElement("polygons");
        StringBuffer buf = new StringBuffer(coords.length*8);
        // coords must hold x,y pairs. With an odd length, the second read in the last step runs
        // past the end and throws ArrayIndexOutOfBoundsException. An empty array gives an empty
        // point string.
        for (int i = 0; i < coords.length; ) {
            buf.append(context.toX(coords[i++]));
            buf.append(' ');
            buf.append(context.toY(coords[i++]));
            if (i < coords.length)
                buf.append("; ");
        }
        polygon.setAttribute("point", buf.toString());
        appendFillAndOutline(context, polygon);
        group.appendChild(polygon);
    }

    /**
     * Same point format as drawPolygon, for example {0,0,4,4} gives "toX(0) toY(0); toX(4)
     * toY(4)". The material holds only an outline, so the shape is never filled.
     */
    public void drawPolyline(DrawingContext context, int[] coords) {
        if (context.lineAttribute.style == 5 /* PS_NULL */)
            return;
        Element lines = createTimedElement("lines");
        StringBuffer buf = new StringBuffer(coords.length*8);
        for (int i = 0; i < coords.length; ) {
            buf.append(context.toX(coords[i++]));
            buf.append(' ');
            buf.append(context.toY(coords[i++]));
            if (i < coords.length)
                buf.append("; ");
        }
        lines.setAttribute("point", buf.toString());
        appendOutline(context, lines);
        group.appendChild(lines);        
    }

    public void drawPixel(DrawingContext context, int x, int y, int color) {
    }

    public void drawText(DrawingContext context, int x, int y,
                         int left, int top, int right, int bottom,
                         int options, String text, int dummy0, int[] dummy1) {
        // The text becomes a string element with a transformation, a filled material in the
        // current colour, and a fontStyle.
        Element string = createTimedElement("string");
        FontInfo fontInfo = context.fontInfo;

        StringBuffer buf = new StringBuffer(60);
        // The text is wrapped in double quotes as given, so Hello becomes "Hello". Quotes inside
        // the text are copied unchanged.
        buf.append('\"');
        buf.append(text);
        buf.append('\"');
        string.setAttribute("textLines", buf.toString());

        Element transform = createElement("transformation");
        buf.setLength(0);
        buf.append(context.toX(x));
        buf.append(' ');
        buf.append(context.toY(y));
        transform.setAttribute("translation", buf.toString());
        // A rotation attribute is added only for a nonzero rotation, using the context's angle
        // conversion.
        if (fontInfo.rotation != 0) {
            String oriented = context.toAngle(fontInfo.rotation);
            transform.setAttribute("rotation", oriented);
        }
        string.appendChild(transform);

        Element material = createElement("material");
        material.setAttribute("color", context.currentColor());
        material.setAttribute("filled", "true");
        string.appendChild(material);
        Element fontStyle = createElement("fontStyle");
        buf.setLength(0);

        // The font size is scaled by 96/72 before being converted to a
        // width on the page.
        buf.append(context.toWidth(fontInfo.size * 96 / 72));
        fontStyle.setAttribute("size", buf.toString());

        // Weights below 600 count as regular and get a style only when italic. From 600 up they
        // get BOLD or BOLDITALIC, so regular upright text has no style attribute.
        if (fontInfo.weight < 600) {
            if (fontInfo.italic != 0)
                fontStyle.setAttribute("style", "ITALIC");
        } else {
            if (fontInfo.italic != 0)
                fontStyle.setAttribute("style", "BOLDITALIC");
            else
                fontStyle.setAttribute("style", "BOLD");
        }
        // The family is the face name, if any, followed by a generic
        // TYPEWRITER, SERIF or SANS family.
        buf.setLength(0);
        // Matching is a case-insensitive substring test on the face name, and the courier test
        // runs first. "Courier New" gives "\"Courier New\" ;\"TYPEWRITER\"", and "Times New Roman"
        // gives the SERIF family.
        if (fontInfo.name != null) {
            buf.append('\"');
            buf.append(fontInfo.name);
            buf.append("\" ;\"");
            String lowerFaceName = fontInfo.name.toLowerCase();
            if (lowerFaceName.lastIndexOf("courier") != -1
                    || fontInfo.getCharset() == 48
                    || fontInfo.getPitch() == 1)
                buf.append("TYPEWRITER");
            else if (lowerFaceName.lastIndexOf("serif") != -1
                     || lowerFaceName.lastIndexOf("times") != -1
                     || lowerFaceName.lastIndexOf("roman") != -1
                     || fontInfo.getCharset() == 16)
                buf.append("SERIF");
            else
                buf.append("SANS");
            buf.append('\"');
        } else {
            buf.append('\"');
            // Without a face name, only charset and pitch decide, so the result is a single quoted
            // generic family such as "\"SANS\"".
            if (fontInfo.getCharset() == 48
                || fontInfo.getPitch() == 1)
                buf.append("TYPEWRITER");
            else if (fontInfo.getCharset() == 16)
                buf.append("SERIF");
            else
                buf.append("SANS");
            buf.append('\"');
        }
        fontStyle.setAttribute("family", buf.toString());

        // Horizontal and vertical justification.
        buf.setLength(0);
        // The result pairs horizontal and vertical values. For example, TA_CENTER with TA_BASELINE
        // gives "MIDDLE; FIRST", and unlisted values fall back to BEGIN.
        switch (context.horizontalAlign()) {
        case 6 /* TA_CENTER */:
            buf.append("MIDDLE");
            break;
        case 2 /* TA_RIGHT */:
            buf.append("END");
            break;
        default:
            buf.append("BEGIN");
        }
        buf.append("; ");
        switch (context.verticalAlign()) {
        case 8 /* TA_BOTTOM */:
            buf.append("END");
            break;
        case 24 /* TA_BASELINE */:
            buf.append("FIRST");
            break;
        default:
            buf.append("BEGIN");
        }
        fontStyle.setAttribute("justify", buf.toString());

        string.appendChild(fontStyle);
        group.appendChild(string);
    }

    private void appendFill(DrawingContext context, Element element) {
        element.appendChild(createFillMaterial(context));
    }

    /**
     * The outline is nested inside the fill material, not beside it. It is omitted when the pen is
     * PS_NULL or colorIndex is R2_NOP, leaving just the fill.
     */
    private void appendFillAndOutline(DrawingContext context,
                                      Element element) {
        Node material = createFillMaterial(context);
        if (context.lineAttribute.style != 5 /* PS_NULL */
                && context.colorIndex != 11 /* R2_NOP */)
            material.appendChild(createOutline(context));
        element.appendChild(material);
    }

    /**
     * Creates a material with no colour or filled attribute, holding only the outline, for shapes
     * that are stroked but never filled.
     */
    private void appendOutline(DrawingContext context, Element element) {
        Node material = createElement("material");
        material.appendChild(createOutline(context));
        element.appendChild(material);
    }

    /**
     * Builds colour, width and dash style from the pen and colorIndex. R2_BLACK and R2_WHITE force
     * a fixed colour, R2_NOTCOPYPEN uses the pen's secondary colour name, and any other index uses
     * its normal colour name.
     */
    private Element createOutline(DrawingContext context) {
        Element outline = createElement("outline");

        switch (context.colorIndex) {
        case 1 /* R2_BLACK */:
            outline.setAttribute("color", "Black");
            break;
        case 4 /* R2_NOTCOPYPEN */:
            outline.setAttribute("color",
                                 context.lineAttribute.secondaryColorName());
            break;
        case 16 /* R2_WHITE */:
            outline.setAttribute("color", "White");
            break;
        default:
            outline.setAttribute("color", context.lineAttribute.colorName());
        }

        if (context.lineAttribute.style == 5 /* PS_NULL */)
            outline.setAttribute("width", "0.0");
        else {
            String width;
            int styleWidth = context.lineAttribute.width;
            if (styleWidth == 0) {
                // A zero pen width stands for a thin line
                if (context.pixelMetrics)
                    width = "1.0";
                else {
                    // In meter units one thin line is taken as 2.0 divided by the page width. For
                    // example, pageWidth 800 gives 0.0025.
                    float onePixel = 2.0f / context.pageWidth;
                    width = Float.toString(onePixel);
                }
            } else
                width = context.toLength(styleWidth);
            outline.setAttribute("width", width);
        }

        String outlineStyle;
        // Styles 1 to 4 map to dash patterns. Every other value, including PS_NULL, is written as
        // "solid".
        switch (context.lineAttribute.style) {
        case 1 /* PS_DASH */:
            outlineStyle = "dash";
            break;
        case 2 /* PS_DOT */:
            outlineStyle = "dot";
            break;
        case 3 /* PS_DASHDOT */:
            outlineStyle = "dash-dot";
            break;
        case 4 /* PS_DASHDOTDOT */:
            outlineStyle = "dash-dot-dot";
            break;
        default:
            outlineStyle = "solid";
        }
        outline.setAttribute("style", outlineStyle);

        return outline;
    }


    // Material in the fill color; filled unless the brush is hollow.
    private Element createFillMaterial(DrawingContext context) {
        Element material = createElement("material");
        material.setAttribute("color", context.fillAttribute.colorName());
        if (context.fillAttribute.style != 1 /* BS_NULL */)
            material.setAttribute("filled", "true");
        return material;
    }

    /**
     * The element's radius comes from half the box height. Its horizontal scale stretches it to
     * the box width, and its centre is placed at the box midpoint.
     */
    public void drawCircle(DrawingContext context, int left, int top,
                           int right, int bottom) {
        // Nothing to draw without fill and outline.
        if (context.fillAttribute.style == 1 /* BS_NULL */
                && context.lineAttribute.style == 5 /* PS_NULL */)
            return;
        Element circle = createTimedElement("circle");
        StringBuffer buf = new StringBuffer(20);
        // Float division keeps halves. For example, top 0 and bottom 15 give a radius of
        // toWidth(7.5).
        buf.append(context.toWidth((bottom - top)/2f));
        circle.setAttribute("radius", buf.toString());

        Element transform = createElement("transformation");
        buf.setLength(0);
        buf.append(context.toCenterX((left + right)/2f));
        buf.append(' ');
        buf.append(context.toCenterY((top + bottom)/2f));
        transform.setAttribute("translation", buf.toString());
        
        // Horizontal scale stretches the circle to the bounding box; the
        // vertical scale stays 1.0.
        buf.setLength(0);
        // The scale attribute has the form "<toScale result> 1.0". With left 0, right 40, top 0
        // and bottom 20, the centre is (20.0, 10.0) before conversion.
        buf.append(context.toScale(right - left, bottom - top));
        buf.append(" 1.0");
        transform.setAttribute("scale", buf.toString());
        circle.appendChild(transform);

        appendFillAndOutline(context, circle);
        group.appendChild(circle);
    }

    public void fillCircle(DrawingContext context, int dummy0, int dummy1,
                           int dummy2, int dummy3) {
    }

    /**
     * Draws an image as a rectangle with the same size and centre rule as drawFilledRectangle. Its
     * surface comes from startScan and bitsBytes.
     */
    public void drawImage(DrawingContext context,
                          int x, int y, int w, int h,
                          int biStart, int biLength, int startScan,
                          byte[] bitsBytes) {
        Element rectangle = createTimedElement("rectangle");
        StringBuffer buf = new StringBuffer(20);
        buf.append(context.toWidth(w));
        buf.append(' ');
        buf.append(context.toHeight(h));
        rectangle.setAttribute("size", buf.toString());
        Element transform = createElement("transformation");
        buf.setLength(0);
        buf.append(context.toX(x + w / 2));
        buf.append(' ');
        buf.append(context.toY(y + h / 2));
        transform.setAttribute("translation", buf.toString());
        rectangle.appendChild(transform);
        Element material = createElement("material");
        material.setAttribute("filled", "true");

        // startScan is compared with the two listed codes before any bitmap handling, so those
        // values give a solid black or white rectangle even when bitsBytes is supplied.
        switch (startScan) {
        case 66 /* BLACKNESS */:
        case 16711778 /* WHITENESS */:
            material.setAttribute("color",
                                  startScan == 66? "Black" : "White");
            rectangle.appendChild(material);
            break;
        default:
            // With no bitmap bytes, the context brush supplies the material. Otherwise a filled
            // material is added, and a texture element follows only if writeTexture returns a
            // name.
            if (bitsBytes == null)
                appendFill(context, rectangle);
            else {
                rectangle.appendChild(material);
                String texture =
                    writeTexture(biStart, biLength, w, h, bitsBytes, startScan);
                if (texture != null) {
                    Element ti = createElement("texture");
                    // The src attribute is baseUrl followed directly by the returned name, with no
                    // separator inserted.
                    ti.setAttribute("src", baseUrl + texture);
                    rectangle.appendChild(ti);
                }
            }
        }
        group.appendChild(rectangle);
    }

    /**
     * Places a rectangle at dx,dy with the new size, centred with integer halving. The texture is
     * built from the source scan-line width and line count, not from the new size.
     */
    public void drawImageRect(DrawingContext context, int dx, int dy,
                              int newWidth, int newHeight,
                              int biStart, int biLength,
                              int scanlineWidth, int scanLines,
                              int sx, int startScan,
                              byte[] bitsBytes) {
        Element rectangle = createTimedElement("rectangle");
        StringBuffer buf = new StringBuffer(20);
        buf.append(context.toWidth(newWidth));
        buf.append(' ');
        buf.append(context.toHeight(newHeight));
        rectangle.setAttribute("size", buf.toString());
        Element transform = createElement("transformation");
        buf.setLength(0);
        buf.append(context.toX(dx + newWidth / 2));
        buf.append(' ');
        buf.append(context.toY(dy + newHeight / 2));
        transform.setAttribute("translation", buf.toString());
        rectangle.appendChild(transform);
        Element material = createElement("material");
        material.setAttribute("filled", "true");
        rectangle.appendChild(material);

        // writeTexture receives biStart, biLength, scanlineWidth, scanLines, bitsBytes and
        // startScan. A null result leaves the rectangle with only its filled material.
        String texture =
            writeTexture(biStart, biLength, scanlineWidth, scanLines, bitsBytes,
              startScan);
        if (texture != null) {
            Element ti = createElement("texture");
            ti.setAttribute("src", baseUrl + texture);
            rectangle.appendChild(ti);
        }

        group.appendChild(rectangle);
    }

    public void drawShapeObject(DrawingContext context, ShapeObject shape) {
    }

    public void fillShapeObject(DrawingContext context, ShapeObject shape) {
    }

    public void drawMarker(DrawingContext context, int x, int y,
                           int width, int height,
                           int xSrc, int ySrc, int scanLines, int scanWidth) {
    }

    public void drawPie(DrawingContext context, int left, int top,
                        int right, int bottom,
                        int xStart, int yStart, int xEnd, int yEnd) {
    }

    public void drawChord(DrawingContext context, int left, int top,
                          int right, int bottom,
                          int xStart, int yStart, int xEnd, int yEnd) {
    }

    public void drawImageObject(DrawingContext context, ShapeObject shape,
                                ImageDescriptor nd) {
    }

    public void drawImageObjectAt(DrawingContext context, ShapeObject shape,
                                  ImageDescriptor nd, int x, int y) {
    }
}
