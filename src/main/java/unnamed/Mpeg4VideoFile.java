/*
 * Decodes the first video frame of an MPEG-4 stream into an ImageIcon and reports the decoded
 * frame size. Two static initializers run once when the class is loaded: one loads a YUV-to-RGB
 * renderer and the other a decoder class, both by name, and any Throwable leaves the corresponding
 * field null. decodeFirstFrame demuxes one access unit, passes the decoder the stream's
 * configuration bytes and then that unit, and turns the output into pixels, converting YUV through
 * the renderer when the decoder gives no RGB.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.InputStream;

import javax.swing.ImageIcon;

public class Mpeg4VideoFile extends Mpeg4FileBase {

    private static boolean debug = false;

    private static FrameRenderer yuvToRgbConverter = null;

    static {
        // The renderer is stored only after init succeeds, so a failure leaves yuvToRgbConverter
        // null.
        if (yuvToRgbConverter == null) {
            try {
                FrameRenderer renderer = (FrameRenderer) Class.forName("unnamed.YuvToRgbRenderer").newInstance();
                renderer.init();
                yuvToRgbConverter = renderer;
                if (debug)
                    System.out.println("Mpeg4VideoFile: Loaded java yuvtorgb converter");
            } catch (Throwable throwable) {
                if (debug)
                    System.out.println(new StringBuffer("Mpeg4VideoFile: Error loading java yuvtorgb converter : ").append(throwable).toString());
            }
        }
        if (debug)
            System.out.println(new StringBuffer("Mpeg4VideoFile: yuvToRgbConverter=").append(yuvToRgbConverter).toString());
    }

    private static Class decoderClass = null;

    static {
        // A trial instance is created and initialized to test the decoder, but only its Class is
        // kept; decodeFirstFrame makes a fresh instance on each call.
        if (decoderClass == null) {
            try {
                Class decoderType = Class.forName("unnamed.Mpeg4VideoDecoder");
                VideoDecoder videoDecoder = (VideoDecoder) decoderType.newInstance();
                videoDecoder.init();
                decoderClass = decoderType;
                if (debug)
                    System.out.println("Mpeg4VideoFile: Loaded java decoder");
            } catch (Throwable throwable) {
                if (debug)
                    System.out.println(new StringBuffer("Mpeg4VideoFile: Error loading java decoder ").append(throwable).toString());
            }
        }
        if (debug)
            System.out.println(new StringBuffer("Mpeg4VideoFile : loaded decoder=").append(decoderClass).toString());
    }

    /**
     * Returns a two-slot array: index 0 holds the frame Dimension and index 1 the ImageIcon. Both
     * slots are filled only at the end, so they stay null when the decoder class is missing or any
     * Throwable occurs along the way.
     */
    public static Object[] decodeFirstFrame(InputStream inputstream) {
        Object result[] = new Object[2];

        if (decoderClass == null)
            return result;
        try {
            MpegVideoDemuxer mpegVideoDemuxer = new MpegVideoDemuxer();

            mpegVideoDemuxer.open(666, inputstream);
            Descriptor descriptor = (Descriptor) mpegVideoDemuxer.getDecoder();
            VideoDecoder videoDecoder = (VideoDecoder) decoderClass.newInstance();

            videoDecoder.init();
            videoDecoder.prepare(descriptor.header.box.offset);
            CacheFrame cacheFrame = mpegVideoDemuxer.readFrame();
            byte frameData[] = cacheFrame.data;
            int auOffset = 0;
            int auLength = cacheFrame.size;
            // Only the first access unit is needed, so the demuxer is closed right after reading
            // it.
            mpegVideoDemuxer.close();
            ExtendedBox extendedBox = descriptor.header.box;
            // The header box is written into a buffer of its own size and byte-aligned, giving the
            // configuration bytes that decodeAhead receives.
            byte specificInfo[] = new byte[extendedBox.getSize()];
            BitStream bitStream = new BitStream(specificInfo);

            extendedBox.write(bitStream);
            bitStream.alignToByte();
            if (debug) {
                System.out.println(new StringBuffer("xmtedit.model.mediainfo.Mpeg4VideoFile.decodeFirstFrame() - Passing specific info to decoder of length = ").append(specificInfo.length).toString());
                ByteHexUtil.dump(specificInfo, 0, specificInfo.length, 16);
            }
            // A false result from decodeAhead marks the stream as H.263, which changes how the
            // inlined header below is skipped.
            boolean isH263 = !videoDecoder.decodeAhead(specificInfo, 0, specificInfo.length);
            if (debug)
                System.out.println(new StringBuffer("xmtedit.model.mediainfo.Mpeg4VideoFile.decodeFirstFrame() - isH263 = ").append(isH263).toString());
            // When the unit begins with the bytes 0, 0, 1, -80, which the debug text calls an
            // inlined VisualObjectSequence, the decode start moves past it: by the configuration
            // length for H.263, otherwise to the next 0, 0, 1, -74 sequence.
            if (frameData[0] == 0 && frameData[1] == 0 && frameData[2] == 1 && frameData[3] == -80) {
                if (debug)
                    System.out.println(new StringBuffer("xmtedit.model.mediainfo.Mpeg4VideoFile.decodeFirstFrame() - Jumping over the inlined VisualObjectSequence; auOffset=").append(auOffset).toString());
                if (isH263) {
                    auOffset = specificInfo.length;
                } else {
                    // The scan stops 4 bytes before the end. For example, with auLength 1000 and
                    // the sequence at offset 30, decoding covers 970 bytes from offset 30; with no
                    // match, auOffset ends at 996.
                    for (auOffset = 4; auOffset + 4 < auLength && (frameData[auOffset] != 0 || frameData[auOffset + 1] != 0 || frameData[auOffset + 2] != 1 || frameData[auOffset + 3] != -74); auOffset++);
                }
                auLength -= auOffset;
                if (debug)
                    System.out.println(new StringBuffer("xmtedit.model.mediainfo.Mpeg4VideoFile.decodeFirstFrame() - auOffset = ").append(auOffset).append("auLength = ").append(auLength).toString());
            }
            int bytesDecoded = videoDecoder.getFrameCount();
            if (debug)
                System.out.println(new StringBuffer("Bytes decoded :").append(bytesDecoded).append(" ").append(isH263).toString());
            int returnCode = videoDecoder.decode(frameData, auOffset, auLength);
            if (returnCode != 0 && debug)
                System.out.println(new StringBuffer("Mpeg4VideoFile.decodeFirstFrame() - MPEG4StreamDecoder : the return code of the video decoder is ").append(returnCode).toString());
            Dimension displaySize = videoDecoder.getDisplaySize();
            Dimension frameSize = videoDecoder.getFrameSize();
            // A non-positive frame size falls back to the display size before it is reported and
            // passed to the renderer.
            if (frameSize.width <= 0 || frameSize.height <= 0)
                frameSize = displaySize;
            // The pixel buffer is display-sized. prepare returns true when the decoder has written
            // RGB into it directly; otherwise the YUV frame is converted through the renderer,
            // using offset arrays when present and planes when not.
            int pixels[] = new int[displaySize.width * displaySize.height];
            boolean hasRgb = videoDecoder.prepare(pixels);
            if (!hasRgb) {
                YuvFrame yuvFrame = videoDecoder.getFrame();
                if (yuvFrame.yOffsets != null)
                    yuvToRgbConverter.renderBlock(displaySize.width, displaySize.height, frameSize.width, frameSize.height, yuvFrame.yOffsets, yuvFrame.uOffsets, yuvFrame.vOffsets, pixels);
                else
                    if (yuvFrame.yPlane != null)
                        yuvToRgbConverter.renderBlock(displaySize.width, displaySize.height, frameSize.width, frameSize.height, yuvFrame.yPlane, yuvFrame.uPlane, yuvFrame.vPlane, pixels);
            }
            // The scan width equals the display width, so rows are read back to back from the
            // buffer.
            MemoryImageSource memoryImageSource = new MemoryImageSource(displaySize.width, displaySize.height, pixels, 0, displaySize.width);
            Image image = Toolkit.getDefaultToolkit().createImage(memoryImageSource);

            result[1] = new ImageIcon(image);
            result[0] = frameSize;
        } catch (Throwable throwable) {
            if (debug) {
                System.out.println(new StringBuffer("Mpeg4VideoFile.decodeFirstFrame() - throwable=").append(throwable).toString());
                throwable.printStackTrace();
            }
            return result;
        }
        return result;
    }

}
