package unnamed;

/**
 * The alternate group of a track; MediaInformation.addAlternateGroup puts it in the track header.
 */
public class AlternateGroupBox {
	public int group;

	public void setValue(int group, int version) {
		this.group = group;
	}
}
