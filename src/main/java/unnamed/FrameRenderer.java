package unnamed;

/**
 * The FrameRenderer class provides base methods to render frames to RGB pixels.
 */
public abstract class FrameRenderer extends Disposable {
  /** Builds the conversion tables. */
  public abstract void init();

  /**
   * Renders a YUV block to RGB pixels.
   * @param x width to display
   * @param y height to display
   * @param w frame width, the luma stride (chroma: half, rounded up)
   * @param h frame height
   * @param y_plane frame luminance
   * @param u_plane frame chroma-blue
   * @param v_plane frame chroma-red
   * @param offsets ARGB output, x * y pixels
   */
  public abstract void renderBlock(int x,int y,int w,int h,
				   byte[] y_plane, byte[] u_plane, byte[] v_plane,
				   int[] offsets);
  /**
   * Renders a YUV block to RGB pixels.
   * @param x width to display
   * @param y height to display
   * @param w frame width, the luma stride (chroma: half, rounded up)
   * @param h frame height
   * @param y_plane frame luminance
   * @param u_plane frame chroma-blue
   * @param v_plane frame chroma-red
   * @param offsets ARGB output, x * y pixels
   */
  public abstract void renderBlock(int x,int y,int w,int h,
				   int[] y_plane, int[] u_plane, int[] v_plane,
				   int[] offsets);
}
