package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Converts between strings and bytes one byte per character (ISO-8859-1).
 */
public class ByteText {

    public static String decode(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
    }

    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
