package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The GDI operations that metafile records call, on a DrawingContext: each keeps its state there
 * or draws through the device methods that a subclass implements.
 */
public abstract class MetafileWriter {

    protected DrawingContext context;

    // Textures are written into this directory, named by this prefix and a count.
    private String textureDirectory;
    private String texturePrefix;
    private int textureCount;

    /**
     * Only the two strings are used: the directory and the file name prefix of the textures.
     */
    public MetafileWriter(boolean flag1, boolean flag2, int value, boolean flag3,
                          String textureDirectory, String texturePrefix) {
        this.textureDirectory = textureDirectory;
        this.texturePrefix = texturePrefix;
    }

    public abstract void open(DrawingContext context);

    public abstract void drawPolyline(DrawingContext context, int[] coords);

    public abstract void drawPolygon(DrawingContext context, int[] coords);

    public abstract void drawText(DrawingContext context, int x, int y,
                                  int left, int top, int right, int bottom,
                                  int options, String text, int count, int[] dx);

    /**
     * Draws the metafile that reader reads: opens the device on the page of its header, then draws
     * each record in turn.
     */
    public void draw(RecordReader reader) throws IOException {
        context = new DrawingContext(reader.left, reader.top, reader.right, reader.bottom,
                                     reader.inch);
        open(context);
        for (MetafileRecord record; (record = reader.readRecord()) != null; )
            record.draw(this);
    }

    public void polyline(int[] points) {
        drawPolyline(context, points);
    }

    public void polygon(int[] points) {
        drawPolygon(context, points);
    }

    public void textOut(int x, int y, String text, int count) {
        // A count of 0 or less has no text, and draws nothing.
        if (text != null)
            drawText(context, x, y, 0, 0, 0, 0, 0, text, count, null);
    }

    // The region handles name objects of the metafile's object table, which only a CreateRegion
    // record fills, and SaveDC is what RestoreDC goes back to: none of these is read here, so these
    // operations find nothing to draw or restore. The device draws unclipped.

    public void fillRegion(int region, int brush) {
    }

    public void frameRegion(int region, int brush, int width, int height) {
    }

    public void invertRegion(int region) {
    }

    public void paintRegion(int region) {
    }

    public void restoreDC(int level) {
    }

    public void selectClipRegion(int region) {
    }

    public void offsetClipRgn(int x, int y) {
    }

    /**
     * Writes the device-independent bitmap in dib (its BITMAPINFO at biStart, biLength bytes, the
     * bits after it) as a PNG texture of width by height, and returns its file name, or null when
     * it can't be read or written. The raster operation is drawn as a copy.
     */
    protected String writeTexture(int biStart, int biLength, int width, int height, byte[] dib,
                                  int rop) {
        // A BMP file is the DIB behind a 14-byte file header.
        int length = dib.length - biStart;
        byte[] bmp = new byte[14 + length];
        bmp[0] = 'B';
        bmp[1] = 'M';
        for (int i = 0; i < 4; i++) {
            bmp[2 + i] = (byte) (bmp.length >> 8 * i);
            bmp[10 + i] = (byte) (14 + biLength >> 8 * i);
        }
        System.arraycopy(dib, biStart, bmp, 14, length);
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bmp));
            String name = texturePrefix + (++textureCount) + ".png";
            if (image == null || !ImageIO.write(image, "png", new File(textureDirectory, name)))
                return null;
            return name;
        } catch (IOException e) {
            return null;
        }
    }
}
