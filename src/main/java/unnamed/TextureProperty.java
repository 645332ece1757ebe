package unnamed;

import java.util.Vector;

/**
 * MFVec3f field: one Vec3Property per entry.
 */
public final class TextureProperty extends AbstractListNode {
	private final Vector entries = new Vector();

	public TextureProperty( final Container owner, final int def, final int in, final int out, final String name ) {
		super(owner, def, in, out, name);
	}

	public Property createEntry( final Component value ) {
		final Vec3Property e = new Vec3Property(null, -1, -1, -1, null);
		e.load(value);
		return e;
	}

	public Vector getEntries() {
		return entries;
	}

	public float[][] getValues() {
		final float[][] v = new float[entries.size()][];
		for ( int i = 0; i < v.length; i++ ) {
			final Vec3Property e = (Vec3Property) entries.elementAt(i);
			v[i] = e.getValues();
		}
		return v;
	}

	public void setValues( final float[][] v ) {
		entries.removeAllElements();
		for ( int i = 0; i < v.length; i++ ) {
			entries.addElement(new Vec3Property(null, -1, -1, -1, null, v[i]));
		}
	}

	public void copyFrom( final Copyable source ) {
		setValues(((TextureProperty) source).getValues());
	}
}
