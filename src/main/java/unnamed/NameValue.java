package unnamed;

/**
 * One url of a node: an object descriptor id, or a url text.
 */
public class NameValue {
	public final boolean isOdId;
	public final int odId;
	public final String url;

	public NameValue( final boolean isOdId, final int odId, final String url ) {
		this.isOdId = isOdId;
		this.odId = odId;
		this.url = url;
	}
}
