package unnamed;

/**
 * Tells which platform-specific decoders and renderers may be tried. None ships with this program
 * (the native JPEG, PNG and pixel-buffer classes, and the Java2D JPEG decoder of another package),
 * so every check is false and the pure-Java classes are used.
 */
public final class PlatformCheck {
	private PlatformCheck() {
	}

	/** Whether the preferred platform's native JPEG decoder is there. */
	public static boolean isPreferredPlatform() {
		return false;
	}

	/** Whether native image decoders are there. */
	public static boolean isNativeAvailable() {
		return false;
	}

	/** Whether the Java2D JPEG decoder is there. */
	public static boolean isJava2DAvailable() {
		return false;
	}

	/** Whether the native pixel buffer is there. */
	public static boolean isSupported() {
		return false;
	}
}
