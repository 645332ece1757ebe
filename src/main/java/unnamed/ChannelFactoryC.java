package unnamed;

/**
 * Channel factory that creates an AlternateFrameSource for streams of type 4.
 */
public class ChannelFactoryC extends StreamProcessor {

	public  Event create(
		int type,
		Context2 context,
		Options options,
		Attribute descriptor,
		Controller parent) {

		if (type == 4) {
			return new AlternateFrameSource(context, options, parent);
		}

		// other stream types are not handled here
		else return null;

	}

}
