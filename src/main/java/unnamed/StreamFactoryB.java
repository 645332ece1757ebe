package unnamed;

import java.io.IOException;

/**
 * Stream factory that creates an AudioStreamPlayer for streams of type 5.
 */
public class StreamFactoryB extends StreamProcessor {

	static {
		// preload an optional class; a missing class is ignored
		try {
			Class.forName("xq");
		}
		catch (Exception e) {	}
	}

	public  Event create(
		int type,
		Context2 context,
		Options options,
		Attribute descriptor,
		Controller parent) 
	throws IOException {

		if (type == 5) {
			return new AudioStreamPlayer(context, descriptor.description.decoderConfig, options, parent);
		}

		else {
			return null;
		}
	}

}
