/*
 * Chooses a decoder for a section by the section's runtime class. The static block pairs each
 * source type with a decoder class. create tests the section against the source types in a fixed
 * order and instantiates the decoder class of the first match through its no-argument constructor.
 * It then hands the new decoder the section and start timestamp. It returns null when no source
 * type matches or instantiation fails, so callers must check the result; decoders then receive
 * frames through process.
 */
package unnamed;

// ============================================================================
// DecoderFactory
// Decoder interface for individual sections
// ============================================================================
public abstract class DecoderFactory {
    public static Class videoSourceType;
 public static Class rawDecoderClass;
    public static Class avSourceType;
    public static Class aacSourceType;
  public static Class mp3DecoderClass;
    public static Class midiSourceType;
    public static Class textDecoderClass;
    public static Class sampleDecoderClass;
    public static Class dataSourceType;
    public static Class dataDecoderClass;
    public static Class sampleSourceType;
 public static Class videoDecoderClass;
    public static Class textSourceType;
    public static Class pcmDecoderClass;
    public static Class audioDecoderClass;
  public static Class avDecoderClass;
    public static Class aacDecoderClass;
    public static Class pcmSourceType;
    public static Class audioSourceType;
    public static Class midiDecoderClass;
   public static Class mp3SourceType;
    public static Class rawSourceType;
static {
 // Each field is set in its own try block; create tolerates any of them being null, because it
 // checks each source type for null before calling isInstance.
 try { audioSourceType = DynamicFieldNode.class; } catch (Exception ex) {}
 try { audioDecoderClass = IndexedValueDeletion.class; } catch (Exception ex) {}
 try { avSourceType = ElementaryStreamRef.class; } catch (Exception ex) {}
 try { avDecoderClass = IndexedValueInsertion.class; } catch (Exception ex) {}
 try { textSourceType = MappedChannel.class; } catch (Exception ex) {}
 try { textDecoderClass = IndexedValueReplacement.class; } catch (Exception ex) {}
 try { videoSourceType = IntFieldNode.class; } catch (Exception ex) {}
 try { videoDecoderClass = NodeDeletion.class; } catch (Exception ex) {}
 try { dataSourceType = NodeReplaceCommand.class; } catch (Exception ex) {}
 try { dataDecoderClass = NodeInsertion.class; } catch (Exception ex) {}
 try { rawSourceType = ObjectReference.class; } catch (Exception ex) {}
 try { rawDecoderClass = NodeReplacement.class; } catch (Exception ex) {}
 try { midiSourceType = ItemReference.class; } catch (Exception ex) {}
 try { midiDecoderClass = FieldReplacement.class; } catch (Exception ex) {}
 try { aacSourceType = CompositeField.class; } catch (Exception ex) {}
 try { pcmDecoderClass = ValueBox.class; } catch (Exception ex) {}
 try { mp3SourceType = BlockReference.class; } catch (Exception ex) {}
 try { aacDecoderClass = SingleSampleBox.class; } catch (Exception ex) {}
 try { pcmSourceType = FixedIntNode.class; } catch (Exception ex) {}
 try { mp3DecoderClass = SampleToGroupBox.class; } catch (Exception ex) {}
 try { sampleSourceType = SceneReplaceCommand.class; } catch (Exception ex) {}
 try { sampleDecoderClass = SampleGroupListBox.class; } catch (Exception ex) {}
}
/**
 * Start timestamp of the track, set by initialize; zero until then.
 */
public long timestamp;

    /**
     * Implemented by each decoder class to handle one frame.
     */
    public abstract void process(Frame frame);

    /**
      Stores the start timestamp for this track.
     */
    public void initialize(Section section,
				long timestamp) {
	// The section argument is not used here; only the timestamp is kept.
	this.timestamp = timestamp;
    }

    /**
      Create a new decoder for this track.
     */
    public static DecoderFactory create(Section info, long timestamp) {
DecoderFactory decoder = null;
Class decoderClass = null;
// The order of these tests decides the decoder when a section is an instance of more than one
// source type. Data is tried first, then video, midi, aac, av, audio, raw, text, pcm, mp3 and
// sample, and the first match wins.
if (dataSourceType != null && dataSourceType.isInstance(info)) {
 decoderClass = dataDecoderClass;
} else if (videoSourceType != null && videoSourceType.isInstance(info)) {
decoderClass = videoDecoderClass;
} else if (midiSourceType != null && midiSourceType.isInstance(info)) {
decoderClass = midiDecoderClass;
} else if (aacSourceType != null && aacSourceType.isInstance(info)) {
decoderClass = aacDecoderClass;
} else if (avSourceType != null && avSourceType.isInstance(info)) {
decoderClass = avDecoderClass;
} else if (audioSourceType != null && audioSourceType.isInstance(info)) {
 decoderClass = audioDecoderClass;
} else if (rawSourceType != null && rawSourceType.isInstance(info)) {
decoderClass = rawDecoderClass;
 } else if (textSourceType != null && textSourceType.isInstance(info)) {
decoderClass = textDecoderClass;
}   else if (pcmSourceType != null && pcmSourceType.isInstance(info)) {
						decoderClass = pcmDecoderClass;
}   else if (mp3SourceType != null && mp3SourceType.isInstance(info)) {
						decoderClass = mp3DecoderClass;
} else if (sampleSourceType != null && sampleSourceType.isInstance(info)) {
						decoderClass = sampleDecoderClass;
}

		// decoderClass stays null when nothing matched, and null is then returned without any
		// instantiation.
		if (decoderClass != null) {
		    try {
			// A decoder class without an accessible no-argument constructor, or one not extending
			// DecoderFactory, throws here; the exception is swallowed and decoder stays null. If
			// initialize throws instead, that exception is swallowed too, but the decoder already
			// created is still returned.
			decoder = (DecoderFactory) decoderClass.newInstance();
			decoder.initialize(info, timestamp);

		    } catch (Exception ex) {}
		}
		return decoder;
	    }
	}
