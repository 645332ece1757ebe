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

			Class decoderClass = null;
			try
			{
				switch(cache_index)
				{
				case 0x20: 
				case 0xc2: 
					decoderClass = Class.forName("unnamed.VideoSurface");
					break;

				case 0x6c: 
				case 0x6d: 
					decoderClass = Class.forName("unnamed.ImageSurface");
					break;
				}
			}
			catch(Exception exception) { }
			if(decoderClass != null)
			{
				try
				{
					decoder = (Controller)decoderClass.newInstance();
				}
				catch(Exception exception) { }
			}

		StreamProcessor stream_decoder = null;

		if(decoder != null)
		{
			Class processorClass = null;
				try
				{
					switch(cache_index)
					{
					case 0x20: 
						processorClass = Class.forName("unnamed.ChannelFactoryA");
						break;

					case 0x6c: 
						processorClass = Class.forName("unnamed.ChannelFactoryB");
						break;

					case 0x6d: 
						processorClass = Class.forName("unnamed.ChannelFactoryC");
						break;
					}
				}
				catch(Throwable throwable) { }
			if(processorClass != null)
			{
				try
				{
					stream_decoder = (StreamProcessor)processorClass.newInstance();
					// The decoder is stored in track_entry before initialize. If initialize
					// throws, null is returned but the entry stays.
					track_entry.put(cache_frame.type, decoder);
					stream_decoder.initialize(cache_frame, parser_state, frame_options, decoder);
				}
				catch(Throwable throwable)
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
			catch(Throwable throwable) { }
			try
			{
				VideoSurface.loadRenderers();
			}
			catch(Throwable throwable) { }
			try
			{
				JpegFrameSource.loadDecoderClass();
			}
			catch(Throwable throwable) { }
			try
			{
				AlternateFrameSource.loadDecoderClass();
			}
			catch(Throwable throwable) { }
	}

	// flag for library availability check
	private static boolean initialized = false;

	static {
		// This runs on class load, so the loaders have run before createDecoder is first used.
		initLibraries();
	}

}
