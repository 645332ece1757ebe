package unnamed;

/**
 * Provides the planes and offsets to render a YUV frame.
 */

public class YuvFrame {

    /** planes used in rendering a frame */
    public byte[] uPlane;
    /**
     * The v and y planes share the comment above.
     */
    public byte[] vPlane;
    public byte[] yPlane;
    /** plane offsets to render each field */
    public int[] vOffsets;
    /**
     * The y and u offsets share the comment above.
     */
    public int[] yOffsets;
    public int[] uOffsets;

    /**
     * Assign the YUV planes to use during rendering
     * @param y_plane frame luminance to use
     * @param u_plane frame chroma-blue to use
     * @param v_plane frame chroma-red to use
     */
    public void setPlanes(byte[] y_plane, byte[] u_plane, byte[] v_plane) {
        // Stores the references without copying and leaves the offset arrays unchanged.
        yPlane = y_plane;
        uPlane = u_plane;
        vPlane = v_plane;
    }

}
