package unnamed;

/**
 * Channel factory that creates a JpegFrameSource for streams of type 4.
 */
public class ChannelFactoryB extends StreamProcessor {

	public  Event create(
		int type,
		Context2 context,
		Options options,
		Attribute descriptor,
		Controller parent) {

		if (type == 4) {
			return new JpegFrameSource(context, options, parent);
		}

		// other stream types are not handled here
		else return null;

	}

}
