/*
 * Paints a background colour and an image taken from a renderer, stretched to the panel's width
 * and height. The constructor calls reloadSource, which reads the colour from the source's palette
 * and tries to get the source's renderer as a BaseRenderer. refreshImage later pulls a new image
 * only when that renderer reports it is ready. setSize must be called before painting, because
 * width and height start at 0.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

public final class ImagePanel extends Drawable2 {
	private final TargetNode source;
	private Color background;
	private int width;
	private int height;
	private BaseRenderer frameSource;
	private Image image;

	/**
	 * Constructor
	 */
	public ImagePanel( final TargetNode source ) {
		super(true);
		this.source = source;
		reloadSource(true);
	}

	public boolean loadImage() {
		// Works only while frameSource is null, so once a renderer has been found, later calls
		// return false; each attempt first deactivates the source.
		boolean result = false, loadNow = frameSource == null;
		if ( loadNow ) {
			source.setActive(false);
			try {
				// A renderer of another type throws ClassCastException, which is swallowed and
				// leaves frameSource null so a later call can try again.
				frameSource = (BaseRenderer) ((Container) source).renderer;
			}
			catch( ClassCastException cce ) {
			}
			loadNow = frameSource != null;
			if ( loadNow ) {
				result = true;
				image = frameSource.getImage();
			}
		}
		return result;
	}

	public boolean refreshImage() {
		boolean result = false, refreshNow = frameSource != null;
		if ( refreshNow ) {
			refreshNow = frameSource.isReady();
			result = refreshNow;
			if ( refreshNow ) {
				image = frameSource.getImage();
			}
		}
		return result;
	}

	/**
	 * Paints the Drawable
	 */
	public void paint( final Graphics g ) {
		if ( HAS_GRAPHICS2D ) {
			final Graphics2D g2 = (Graphics2D) g;
			// The old rendering hint is saved and put back after drawing so the quality hint does
			// not carry over to later drawing on the same Graphics.
			final Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_RENDERING);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setColor(background);
			g2.fillRect(0, 0, width, height);
			if ( image != null ) {
				g2.drawImage(image, 0, 0, width, height, null);
			}
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, oldRenderingHint);
		}
		else {
			g.setColor(background);
			g.fillRect(0, 0, width, height);
			if ( image != null ) {
				g.drawImage(image, 0, 0, width, height, null);
			}
		}
	}

	/**
	 * Reloads
	 */
	public void reloadSource( final boolean refresh ) {
		background = (source.palette).getColor();
		loadImage();
	}

	public void setSize( final int width, final int height ) {
		this.width = width;
		this.height = height;
	}
}
