package unnamed;

import java.io.IOException;

/**
 * Stream factory that creates an MpegFrameDecoder for streams of type 5.
 */
public class StreamFactoryA extends StreamProcessor {

	public  Event create(
		int type,
		Context2 context,
		Options options,
		Attribute descriptor,
		Controller parent) 
	throws IOException {

		if (type == 5) {
			return new MpegFrameDecoder(context, descriptor.description.decoderConfig, options, parent);
		}

		else {
			return null;
		}
	}

}
