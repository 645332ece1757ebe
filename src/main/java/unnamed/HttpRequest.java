/*
 * Builds an HTTP/1.0 request as CRLF-terminated header lines, beginning with the request line and
 * a User-Agent and optionally a session-cookie header. writeTo sends the headers and then the
 * body, if one is set.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class HttpRequest {

	private StringBuffer headerBuffer = new StringBuffer(256);
	private byte[] body;

	public HttpRequest(String aMethod, String aUri) {
		appendHeader(aMethod + " " + aUri + " HTTP/1.0");
		appendHeader("User-Agent: Sample-MPEG4 (tkver=1.2.1;os=" + System.getProperty("os.name") + ")");
	}

	public HttpRequest(String aMethod, String aUri, String aSessionCookie) {
		this(aMethod, aUri);
		if (aSessionCookie != null)
			appendHeader("x-sessioncookie: " + aSessionCookie);
	}

	/**
	 * Null lines are ignored, so optional headers can be passed without checking.
	 */
	public void appendHeader(String aLine) {
		if (aLine != null) {
			headerBuffer.append(aLine);
			appendLineEnd();
		}
	}

	private final void appendLineEnd() {
		headerBuffer.append("\r\n");
	}

	public void writeTo(OutputStream aOs) throws IOException {
		// The extra CRLF is the blank line that ends the header block; each call to writeTo
		// appends one more.
		appendLineEnd();
		// Headers are encoded as ISO-8859-1, one byte per character.
		aOs.write(headerBuffer.toString().getBytes("ISO-8859-1"));
		if (body != null)
			aOs.write(body);

		aOs.flush();
	}
}
