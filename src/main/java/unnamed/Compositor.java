package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Composes the scene each frame: a walk of its nodes paints each texture, through an ImagePanel,
 * into an offscreen image of the scene's size. A texture's renderer is the one its url's object
 * descriptor put in the scene's track table.
 */
public class Compositor implements Visitor {
	private final SceneManager scene;
	private final BufferedImage image;
	private final Hashtable panels = new Hashtable();
	private Graphics2D graphics;

	public Compositor( final SceneManager scene, final int width, final int height ) {
		this.scene = scene;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	/**
	 * One frame of the scene as it is now.
	 */
	public synchronized BufferedImage compose() {
		graphics = image.createGraphics();
		graphics.setColor(Color.black);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		// The scene's commands run while it holds its lock, so the walk sees each access unit whole.
		synchronized ( scene ) {
			final Link root = scene.getRoot();
			if ( root != null && root.getTarget() != null ) {
				root.getTarget().propagate(this, 0x10, 2, 0, new Context(), true, null, System.currentTimeMillis(), null);
			}
		}
		graphics.dispose();
		return image;
	}

	public void visit( final Container node, final int kind, final int order, final Context context, final boolean enabled, final Group relay ) {
		if ( kind != 0x10 || !(node instanceof TargetNode) ) {
			return;
		}
		final TargetNode texture = (TargetNode) node;
		if ( texture.renderer == null ) {
			final Vector urls = texture.getSubBoxes();
			if ( urls.isEmpty() || !((Item) urls.elementAt(0)).value.isOdId ) {
				return;
			}
			texture.renderer = scene.tracks.get(((Item) urls.elementAt(0)).value.odId);
		}
		ImagePanel panel = (ImagePanel) panels.get(texture);
		if ( panel == null ) {
			panel = new ImagePanel(texture);
			panels.put(texture, panel);
		}
		else if ( !panel.loadImage() ) {
			panel.refreshImage();
		}
		panel.setSize(image.getWidth(), image.getHeight());
		final Graphics2D g = (Graphics2D) graphics.create();
		g.transform(context.transform);
		panel.paint(g);
		g.dispose();
	}
}
