/*
 * Shared file locations: the names of the cascade and template XML files, the app's folder on
 * external storage, and a copy step that puts the bundled cascades where they can be opened by
 * file path.
 */
package mwcq.lock.facelock;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utility {
	/** The trained face template, in the SD folder. */
	public static final String FACE_TEMPLATE_XML_NAME = "facetemplate.xml";
	public static final String HAARCASCADE_XML_FACE = "haarcascade_frontalface_alt.xml";
	public static final String HAARCASCADE_XML_EYES = "haarcascade_eye.xml";
	/** The app's own files folder, where copyOpencvcascadeXml puts the cascades. */
	public static String HAARCASCADE_XML_PATH = "";

	/** The app's folder on external storage, with a trailing separator; null when none is mounted. */
	public static String getSDPath() {
		// Callers must check for null. For example, with external storage at /sdcard the result is
		// "/sdcard/Facelock/", and savePicture appends its folder name to it.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory() + File.separator + "Facelock" + File.separator;
	}

	/** Copies both cascades out of the assets into HAARCASCADE_XML_PATH. */
	public static void copyOpencvcascadeXml(Context aContext) throws IOException {
		// The path is set before any copy, so it already names the files folder even if opening an
		// asset below throws.
		HAARCASCADE_XML_PATH = aContext.getFilesDir().getPath() + File.separator;
		for (String name : new String[] { HAARCASCADE_XML_FACE, HAARCASCADE_XML_EYES }) {
			InputStream in = aContext.getAssets().open(name);
			OutputStream out = new FileOutputStream(HAARCASCADE_XML_PATH + name);
			byte[] buffer = new byte[8192];
			int count;
			// An existing file is overwritten. The loop ends when read returns -1 at the end of
			// the asset.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
		}
	}
}
