package unnamed;

import java.awt.geom.AffineTransform;

/**
 * Traversal state: the 2D transform from the nodes above to the scene.
 */
public class Context {
	public final AffineTransform transform;

	public Context() {
		this(new AffineTransform());
	}

	private Context( final AffineTransform transform ) {
		this.transform = transform;
	}

	/**
	 * The state below a node: a Transform2D adds its translation, rotation and scale about its
	 * center.
	 */
	public Context enter( final Container node ) {
		final AffineTransform t = new AffineTransform(transform);
		if ( node instanceof LinkGroup ) {
			final LinkGroup g = (LinkGroup) node;
			final float[] c = g.offsetVec.getValues(), s = g.offsetScale.getValues(), d = g.extentVec.getValues();
			t.translate(d[0] + c[0], d[1] + c[1]);
			t.rotate(g.angleA.getValue());
			t.scale(s[0], s[1]);
			t.translate(-c[0], -c[1]);
		}
		return new Context(t);
	}
}
