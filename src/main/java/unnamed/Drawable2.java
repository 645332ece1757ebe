/*
 * Base for drawables that copy a Layout's position, size, grid, margin and padding fields into
 * public fields before hit-testing or painting. layoutAndHit and paintWith are the final entry
 * points, and they call the overridable isHit and paint only when the drawable is visible and was
 * built with the cache flag set. setVisible and setScale report changes to subclasses through
 * onVisibleChanged and onChanged.
 */
package unnamed;

import java.awt.Graphics;

public abstract class Drawable2 {

	private final boolean usesCache;
	public boolean visible;
	public float scale;
	public float startX;
	public float startY;
	public float sourceWidth;
	public float sourceHeight;
	public float scaledWidth;
	public float scaledHeight;
	public float spacing;
	public int cellX;
	public int cellY;
	public int gridWidth;
	public int gridHeight;
	public int marginA;
	public int marginB;
	public int paddingA;
	public int paddingB;
	/**
	 * Set once when the class loads: true when java.awt.Graphics2D can be loaded, otherwise left
	 * false; subclasses check it before casting to Graphics2D.
	 */
	public static boolean HAS_GRAPHICS2D = false;
	private boolean hit;

	static {
		try {
			Class.forName("java.awt.Graphics2D");
			HAS_GRAPHICS2D = true;
		}
		catch( Exception e ) {
		}
	}

	/**
	 * Constructor
	 */
	public Drawable2( final boolean uc ) {
		usesCache = uc;
	}

	public void onVisibleChanged( boolean visible ) {
	}

	/**
	 * By default this returns the flag that layoutAndHit set from Layout.contains; subclasses can
	 * override it with a finer test.
	 */
	public boolean isHit( final int x, final int y, final Graphics g ) {
		return this.hit;
	}

	public final boolean layoutAndHit( final int x, final int y, final Graphics g, final Layout l ) {
		boolean result = false;
		this.startX = l.x;
		this.startY = l.y;
		this.sourceWidth = l.sourceWidth;
		this.sourceHeight = l.sourceHeight;
		// Width and height are multiplied by the current scale, which starts at 0, so both scaled
		// sizes are 0 until setScale runs.
		this.scaledWidth = l.width * scale;
		this.scaledHeight = l.height * scale;
		this.spacing = l.spacing;
		this.cellX = l.x;
		this.cellY = l.y;
		this.gridWidth = l.gridWidth;
		this.gridHeight = l.gridHeight;
		this.marginA = l.marginA;
		this.marginB = l.marginB;
		this.paddingA = l.paddingA;
		this.paddingB = l.paddingB;
		// Cleared before the visibility check so an invisible or uncached drawable never keeps a
		// hit from an earlier layout.
		hit = false;
		if ( visible && usesCache ) {
			hit = l.contains(x, y);
			result = isHit(x, y, g);
		}
		return result;
	}

	/**
	 * Paints the Drawable
	 */
	public void paint( final Graphics g ) {
	}

	/**
	 * Paints the Drawable
	 */
	public final void paintWith( final Graphics g, final Layout l ) {
		this.startX = l.x;
		this.startY = l.y;
		this.sourceWidth = l.sourceWidth;
		this.sourceHeight = l.sourceHeight;
		this.scaledWidth = l.width * scale;
		this.scaledHeight = l.height * scale;
		this.spacing = l.spacing;
		this.cellX = l.x;
		this.cellY = l.y;
		this.gridWidth = l.gridWidth;
		this.gridHeight = l.gridHeight;
		this.marginA = l.marginA;
		this.marginB = l.marginB;
		this.paddingA = l.paddingA;
		this.paddingB = l.paddingB;
		if ( visible && usesCache ) {
			paint(g);
		}
	}

	/**
	 * Called when the scale changes
	 */
	public void onChanged() {
	}

	/**
	 * Sets the visible state
	 */
	public final void setVisible( final boolean visible ) {
		// Unlike setScale, the hook runs even when the value does not change.
		this.visible = visible;
		onVisibleChanged(this.visible);
	}

	/**
	 * Sets the scale
	 */
	public final void setScale( final float scale ) {
		// Only a real change calls onChanged, so setting the same scale twice notifies once.
		if ( this.scale != scale ) {
			this.scale = scale;
			onChanged();
		}
	}
}
