/*
 * Inflates a zlib-wrapped stream completely into a byte array, reading 1 KB at a time into a
 * buffer that grows as needed.
 */
package mwcq.lock.facelock.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class MwcqZLibUtils {
	/** Inflates a zlib stream, as the servers compress their replies. */
	public static byte[] decompress(InputStream is) throws IOException {
		InflaterInputStream iis = new InflaterInputStream(is);
		ByteArrayOutputStream o = new ByteArrayOutputStream(1024);
		byte[] buf = new byte[1024];
		int i;
		// read returns -1 at the end of the inflated data, which ends the loop. Neither stream is
		// closed here.
		while ((i = iis.read(buf)) > 0) {
			o.write(buf, 0, i);
		}
		return o.toByteArray();
	}
}
