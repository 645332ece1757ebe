package unnamed;

import java.io.IOException;

/**
 * Creates stream decoders for known object types
 */
public class CodecFactory
{
	/**
	 * method createDecoder looks up the decoder and stream classes
	 * for an object type and returns null if none can be created
	 *
	 * @param cache_index - object type
	 * @param cache_frame
	 * @param parser_state
	 * @param frame_options
	 * @param track_entry - receives the created decoder
	 * @return the initialized stream decoder or null
	 * @throws IOException
	 */
	public static StreamProcessor createDecoder(int cache_index, Record cache_frame, ParserState parser_state, Options frame_options, TrackTable track_entry) throws IOException
		{
		// Classes are looked up by name, so a missing one yields null instead of an error. 0xc2
		// gets a decoder class but no stream class, so only 0x20, 0x6c and 0x6d can return a
		// processor.
		Controller decoder = null;

			Class cls = null;
			try
			{
				switch(cache_index)
				{
				case 0x20: 
				case 0xc2: 
					cls = Class.forName("unnamed.VideoSurface");
					break;

				case 0x6c: 
				case 0x6d: 
					cls = Class.forName("unnamed.ImageSurface");
					break;
				}
			}
			catch(Exception exception) { }
			if(cls != null)
			{
				try
				{
					decoder = (Controller)cls.newInstance();
				}
				catch(Exception exception1) { }
			}

		StreamProcessor stream_decoder = null;

		if(decoder != null)
		{
			Class cls1 = null;
				try
				{
					switch(cache_index)
					{
					case 0x20: 
						cls1 = Class.forName("unnamed.ChannelFactoryA");
						break;

					case 0x6c: 
						cls1 = Class.forName("unnamed.ChannelFactoryB");
						break;

					case 0x6d: 
						cls1 = Class.forName("unnamed.ChannelFactoryC");
						break;
					}
				}
				catch(Throwable throwable) { }
			if(cls1 != null)
			{
				try
				{
					stream_decoder = (StreamProcessor)cls1.newInstance();
					// The decoder is stored in track_entry before initialize. If initialize
					// throws, null is returned but the entry stays.
					track_entry.put(cache_frame.type, decoder);
					stream_decoder.initialize(cache_frame, parser_state, frame_options, decoder);
				}
				catch(Throwable throwable1)
				{
					stream_decoder = null;
				}
			}
		}
		return stream_decoder;
	}

	/**
	 * method initLibraries lets the decoder and renderer
	 * implementations load their available classes, once
	 */
	public static void initLibraries()
	{
		// The flag is set before loading, so a failed loader is not retried. Each loader has its
		// own try, so one failure does not skip the rest.
		if(initialized)
			return;
		initialized = true;
			try
			{
				DecoderFrameSource.loadDecoderClass();
			}
			catch(Throwable throwable1) { }
			try
			{
				VideoSurface.loadRenderers();
			}
			catch(Throwable throwable1) { }
			try
			{
				JpegFrameSource.loadDecoderClass();
			}
			catch(Throwable throwable2) { }
			try
			{
				AlternateFrameSource.loadDecoderClass();
			}
			catch(Throwable throwable3) { }
	}

	// flag for library availability check
	private static boolean initialized = false;

	static {
		// This runs on class load, so the loaders have run before createDecoder is first used.
		initLibraries();
	}

}
