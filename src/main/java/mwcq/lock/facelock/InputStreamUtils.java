/*
 * Stream helpers: one wraps a byte array as an input stream, the other reads a stream to its end
 * in 4096-byte chunks and decodes the collected bytes as UTF-8.
 */
package mwcq.lock.facelock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {
	final static int BUFFER_SIZE = 4096;

	public static InputStream byteTOInputStream(byte[] in) {
		return new ByteArrayInputStream(in);
	}

	/** Reads the stream to its end as UTF-8 text. */
	public static String InputStreamTOString(InputStream in) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count;
		// The loop stops only when read returns -1. The stream is left open for the caller to
		// close.
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);
		return new String(outStream.toByteArray(), "UTF-8");
	}
}
