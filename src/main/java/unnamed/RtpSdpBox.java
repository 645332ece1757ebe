/*
 * Holds SDP text as a box of type "rtp " whose body is a 4-byte "sdp " tag followed by the text
 * bytes. write emits the header, the tag and then the bytes, and size() counts the same three
 * parts.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RtpSdpBox extends Box {
	private byte[] sdpBytes;

	/**
	 * Leaves sdpBytes unset until read fills it, and getSdpText, size and write all use it.
	 */
	public RtpSdpBox() throws Mp4Exception {
		init(null, "rtp ", null);
	}

	public RtpSdpBox(String sdpText) throws Mp4Exception {
		init(null, "rtp ", null);
		this.sdpBytes = ByteText.encode(sdpText);
	}

	public String getSdpText() {
		return ByteText.decode(this.sdpBytes, 0, this.sdpBytes.length);
	}

	public long size() {
		long size = super.size() + "sdp ".length();
		return size + this.sdpBytes.length;
	}

	/**
	 * The 4-byte tag is read before the size check and is not kept. The rest of available becomes
	 * the text, so available must be at least 4 and leave no more than Integer.MAX_VALUE bytes.
	 */
	public long read(DataInput in, long size, long available) throws IOException, Mp4Exception {
		byte[] buf = new byte[4];

		in.readFully(buf);

		new String(buf);
		long remaining = available;
		if ((remaining < 4L) || (remaining - 4L > Integer.MAX_VALUE)) {
			throw new IOException("Invalid SDP box size: " + remaining);
		}
		this.sdpBytes = new byte[(int)(remaining - 4L)];
		in.readFully(this.sdpBytes);

		return remaining;
	}

	public String toString() {
		return "SDP Session Description: " + getSdpText();
	}

	public void write(RandomAccessFile out) throws IOException, Mp4Exception {
		writeHeader(out);
		out.write("sdp ".getBytes());

		out.write(this.sdpBytes, 0, this.sdpBytes.length);
	}
}
