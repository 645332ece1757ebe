package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;

import org.junit.Test;

/**
 * The decoders behind the codec names, and the media information the converter reads through them.
 */
public class MediaDecoderTest {

	private static final String MEDIA = "src/test/resources/media/";

	/** MediaObjectInformation picks qf for a video clip and qj for a still, and reports their sizes. */
	@Test
	public void mediaInformationReportsVideoAndStillSizes() {
		assertEquals(new Dimension(64, 48), new MediaObjectInformation(MEDIA + "tiny.m4v").getSize());
		assertEquals(new Dimension(32, 24), new MediaObjectInformation(MEDIA + "tiny.jpg").getSize());
		assertEquals(new Dimension(4, 3), new MediaObjectInformation(MEDIA + "tiny.png").getSize());
	}
}
