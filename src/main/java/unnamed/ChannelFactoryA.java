package unnamed;

import java.io.IOException;

/**
 * Channel factory that creates a DecoderFrameSource for streams of type 4.
 */
public  class ChannelFactoryA extends StreamProcessor {

	public  Event create(
		int type,
		Context2 context,
		Options options,
		Attribute descriptor,
		Controller parent) 
	throws IOException {

		if (type == 4) {
			Descriptor d = (Descriptor)descriptor.description.decoderConfig;
			return new DecoderFrameSource(context, options, parent, d);
		}

		// other stream types are not handled here
		else return null;

	}

}
