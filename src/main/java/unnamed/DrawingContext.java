package unnamed;

import java.awt.Point;

/**
 * The GDI state a metafile draws with (pen, brush, font, text color and alignment, mix mode,
 * current position), and the conversion of its logical coordinates into the XMT-O page: pixels at
 * 96 per inch, with the origin in the middle of the page and y up. The numbers are returned as
 * text.
 */
public class DrawingContext {

    /** A pen (style PS_*, width) or a brush (style BS_*), with its color 0x00BBGGRR. */
    public static class DrawingAttribute {
        public int style;
        public int width;
        public int color;

        DrawingAttribute(int style, int color) {
            this.style = style;
            this.color = color;
        }

        public String colorName() {
            return DrawingContext.colorName(color);
        }

        /** The inverse of the color, that R2_NOTCOPYPEN draws with. */
        public String secondaryColorName() {
            return DrawingContext.colorName(~color);
        }
    }

    public Point position = new Point();
    // The default objects of a DC: a black solid pen and a white solid brush.
    public DrawingAttribute lineAttribute = new DrawingAttribute(0 /* PS_SOLID */, 0);
    public DrawingAttribute fillAttribute = new DrawingAttribute(0 /* BS_SOLID */, 0xFFFFFF);
    public FontInfo fontInfo = new FontInfo();
    public int textColor = 0;
    // TA_* flags.
    public int textAlign = 0;
    // Mix mode, R2_*.
    public int colorIndex = 13 /* R2_COPYPEN */;
    // Page size in pixels, -1 when the metafile does not give it.
    public int pageWidth = -1;
    public int pageHeight = -1;
    public boolean pixelMetrics = true;

    // Logical point at the page's top left corner, and logical units per inch.
    private int left, top;
    private int inch = 96;

    /**
     * A context for a page with this bounding box, of inch logical units per inch; an inch of 0
     * leaves the page size unknown and logical units as pixels.
     */
    public DrawingContext(int left, int top, int right, int bottom, int inch) {
        if (inch != 0) {
            this.left = left;
            this.top = top;
            this.inch = inch;
            pageWidth = Math.round(pixels(right - left));
            pageHeight = Math.round(pixels(bottom - top));
        }
    }

    private float pixels(float length) {
        return length * 96 / inch;
    }

    // "r g b", each 0.0 to 1.0.
    static String colorName(int color) {
        return (color & 0xFF) / 255f + " " + (color >> 8 & 0xFF) / 255f + " "
            + (color >> 16 & 0xFF) / 255f;
    }

    public String currentColor() {
        return colorName(textColor);
    }

    public String toCenterX(float x) {
        return Float.toString(pixels(x - left) - (pageWidth == -1 ? 0 : pageWidth / 2f));
    }

    public String toCenterY(float y) {
        return Float.toString((pageHeight == -1 ? 0 : pageHeight / 2f) - pixels(y - top));
    }

    public String toX(int x) {
        return toCenterX(x);
    }

    public String toY(int y) {
        return toCenterY(y);
    }

    public String toWidth(float width) {
        return Float.toString(pixels(width));
    }

    public String toWidth(int width) {
        return toWidth((float) width);
    }

    public String toHeight(int height) {
        return toWidth((float) height);
    }

    public String toLength(int length) {
        return toWidth((float) length);
    }

    /** Tenths of a degree counterclockwise, as radians. */
    public String toAngle(int angle) {
        return Float.toString((float) Math.toRadians(angle / 10.0));
    }

    /** The horizontal scale that stretches a circle of diameter height to width. */
    public String toScale(int width, int height) {
        return Float.toString((float) width / height);
    }

    /** TA_LEFT 0, TA_RIGHT 2 or TA_CENTER 6. */
    public int horizontalAlign() {
        return textAlign & 6;
    }

    /** TA_TOP 0, TA_BOTTOM 8 or TA_BASELINE 24. */
    public int verticalAlign() {
        return textAlign & 24;
    }
}
