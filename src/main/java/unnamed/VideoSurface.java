package unnamed;

import java.awt.Image;
import java.awt.Insets;

/**
 * Renderer drawing frames into two alternating image buffers
 */
public class VideoSurface extends BaseRenderer
{

	/**
	 * method requestSwap hands the rendered buffer over for display,
	 * deferred while the renderer is locked
	 */
	public synchronized void requestSwap()
	{
		// This acts only on a rendered buffer. That buffer becomes state 2, rendering moves to the
		// other buffer, and refCount counts it until getImage takes it.
		if(states[activeIndex] != 1)
			return;
		// While locked, the request is only remembered; unlock replays it.
		if(locked)
			pendingSwap = true;
		else
		{
			states[activeIndex] = 2;
			activeIndex = 1 - activeIndex;
			adjustCount(true);
			swapped = true;
		}
	}

	/**
	 * method lock
	 */

	public synchronized void lock()
	{
		locked = true;
	}

	/**
	 * method unlock
	 */
	public synchronized void unlock()
	{
		locked = false;
		if(pendingSwap)
		{
			// requestSwap runs after locked is cleared, so it swaps now rather than deferring
			// again.
			requestSwap();
			pendingSwap = false;
		}
	}

	/**
	 * method getImage returns a reference to the renderer image
	 *
	 * @return an awt Image
	 */
	public synchronized Image getImage()
	{
		// Returns the buffer not being rendered into. Taking it sets its state back to 0 and
		// lowers refCount, freeing it for rendering. When both buffers were handed over and
		// refCount exceeds 1, the active index flips first so both are freed.
		if(swapped)
		{
			if(hasPendingSwap() && states[1 - activeIndex] == 2)
			{
				if(refCount > 1 && states[activeIndex] == 2)
				{
					adjustCount(false);
					states[1 - activeIndex] = 0;
					activeIndex = 1 - activeIndex;
				}
				adjustCount(false);
				states[1 - activeIndex] = 0;
			}
			return images[1 - activeIndex];
		} else
		{
			return super.getImage();
		}
	}

	/**
	 * method canRender
	 */
	public boolean canRender()
	{
		return frameSource.hasFrame();
	}

	/**
	 * method hasPendingSwap
	 */
	public boolean hasPendingSwap()
	{
		return refCount > 0;
	}

	/**
	 * method hasData
	 */
	public boolean hasData()
	{
		return frameSource.isFinished();
	}

	/**
	 * method drawFrame
	 *
	 * @param yuv
	 * @param argb
	 */
	private final void drawFrame(YuvFrame yuv, int argb[])
		{
		// Offset arrays take precedence over plane arrays. With neither set, the buffer is left
		// unchanged.
		if(yuv.yOffsets != null)
			nativeHelper.renderBlock(insetTop, insetLeft, insetBottom, insetRight, yuv.yOffsets, yuv.uOffsets, yuv.vOffsets, argb);
		else
		if(yuv.yPlane != null)
			nativeHelper.renderBlock(insetTop, insetLeft, insetBottom, insetRight, yuv.yPlane, yuv.uPlane, yuv.vPlane, argb);
	}

	/**
	 * method renderNext
	 */
	public void renderNext()
	{
		// Does nothing until onSize has set positive sizes.
		if(insetTop <= 0 || insetLeft <= 0)
			return;
		synchronized(this)
		{
			if(states[activeIndex] == 2)
				return;
		}
		// A rendered buffer not yet swapped is polled every 5 ms. After seven polls, about 35 ms,
		// this frame is skipped.
		if(states[activeIndex] == 1)
		{
			int timeleft = 0;
			while(states[activeIndex] == 1)
			{
				try
				{
					Thread.sleep(5L);
				}
				catch(InterruptedException exception) { }
				if(timeleft > 5)
					return;
				timeleft++;
			}
		}
		synchronized(this)
		{
			if(states[activeIndex] == 2)
				return;
		}
		// When readFrame returns false, the frame is converted here from its YUV form.
		if(!frameSource.readFrame(bufferData[activeIndex]))
			drawFrame(frameSource.getFrame(), bufferData[activeIndex]);
		renderers[activeIndex].refresh();
		setFrameAvailable(true);
		// The buffer is marked rendered last, so requestSwap hands it over only once its pixels
		// are written.
		states[activeIndex] = 1;
	}

	/**
	 * method adjustCount
	 *
	 * @param increment
	 */
	public void adjustCount(boolean increment)
	{
		refCount += increment ? 1 : -1;
	}

	/**
	 * method beginDelivery renders the decoded frame into the free buffer
	 */
	public void beginDelivery()
	{
		renderNext();
	}

	/**
	 * method endDelivery hands the frame over at its time
	 */
	public void endDelivery()
	{
		requestSwap();
	}

	/**
	 * method onSize
	 *
	 * @param theArea
	 * @param theFrameSource
	 */
	public void onSize(Object theArea, Object theFrameSource)
	{
		if(!(theArea instanceof Insets) || !(theFrameSource instanceof FrameSource))
			return;
		if(rendererClass == null)
			return;
		insetTop = ((Insets)theArea).top;
		insetLeft = ((Insets)theArea).left;
		insetBottom = ((Insets)theArea).bottom;
		insetRight = ((Insets)theArea).right;
		// Image sizes of zero or less fall back to the frame sizes.
		if(insetBottom <= 0)
			insetBottom = insetTop;
		if(insetRight <= 0)
			insetRight = insetLeft;
		frameSource = (FrameSource)theFrameSource;
		activeIndex = 0;
				try
				{
					for(int i = 0; i < 2; i++)
					{
						renderers[i] = (PixelBuffer)rendererClass.newInstance();
						renderers[i].setSize(insetBottom, insetRight);
						bufferData[i] = renderers[i].pixels;
						images[i] = renderers[i].image;
					}

				} catch(Exception ex)
				{
					// Zeroing the sizes keeps renderNext from running on half-built buffers.
					insetLeft = insetTop = 0;
				}
	}

	/**
	 * method loadRenderers
	 */
	public static void loadRenderers()
	{
		if(libsLoaded)
			return;
		libsLoaded = true;
		// "zz" is tried only on supported platforms and must survive a 10x10 setSize. Otherwise
		// MemoryPixelBuffer is used without a probe.
		if(rendererClass == null && PlatformCheck.isSupported())
			try
			{
				rendererClass = Class.forName("zz");
				PixelBuffer probe = (PixelBuffer)rendererClass.newInstance();
				probe.setSize(10, 10);
			}
			catch(Throwable throwable)
			{
				rendererClass = null;
			}
		if(rendererClass == null)
			try
			{
				rendererClass = Class.forName("unnamed.MemoryPixelBuffer");
			}
			catch(Exception exception)
			{
				rendererClass = null;
			}
		if(nativeHelper == null)
			try
			{
				nativeHelper = (FrameRenderer)Class.forName("unnamed.YuvToRgbRenderer").newInstance();
				nativeHelper.init();
			}
			catch(Exception exception) { }
	}

	// current frame height
	private int insetTop;
	// current frame width
	private int insetLeft;
	// height of frame image
	private int insetBottom;
	// width of frame image
	private int insetRight;
	// reference image pixel data
	private final int bufferData[][] = 
		{
		null, null
	};
	// image renderer instances
	private final PixelBuffer renderers[] = 
		{
		null, null
	};
	// backing image instances
	private final Image images[] = 
		{
		null, null
	};
	// states: 0 - free, 1 - rendered, 2 - handed over for display
	private final int states[] = 
		{
		0, 0
	};
	// image renderer class
	private static Class rendererClass = null;
	// main image buffer for rendering
	private int activeIndex;
	// renderer for direct frame output 
	private static FrameRenderer nativeHelper = null;
	// frame source for rendering
	private FrameSource frameSource;
	// native renderers were loaded
	private static boolean libsLoaded = false;
	// buffer swaps are deferred while locked
	private boolean locked;
	// swap requested while locked
	private boolean pendingSwap;
	// a buffer has been handed over for display
	private boolean swapped;
	// number of buffers handed over and not yet taken for display
	public int refCount;

	static {
		loadRenderers();
	}

}
