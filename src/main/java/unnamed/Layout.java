package unnamed;

/**
 * The box the compositor lays a drawable out in.
 */
public class Layout {
	public int x;
	public int y;
	public float sourceWidth;
	public float sourceHeight;
	public float width;
	public float height;
	public float spacing;
	public int gridWidth;
	public int gridHeight;
	public int marginA;
	public int marginB;
	public int paddingA;
	public int paddingB;

	public boolean contains(int px, int py) {
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
