/*
 * Lets the user take a photo with the system camera, scales it to 480x800, shows it and saves it
 * as a PNG at a fixed path on external storage, then starts a background task for that file. The
 * camera button recycles the current bitmap before it launches the capture. onActivityResult fills
 * the shared photo field from the returned URI's file path, or else from the "data" extra. The
 * upload button does nothing while photo is null. saveBitmap and the upload handler both use the
 * directory "temple" and the name "appbg.png", so the task gets the path of the last successful
 * save.
 */
package mwcq.lock.facelock.packages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import mwcq.lock.facelock.R;

public class WebPackageActivity extends Activity {
	private final String _TAG = "WebPackageActivity--";
	private TextView txtTitle;
	private ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * Current capture; null until a capture result is decoded, and null again after the camera
	 * button recycles it.
	 */
	private Bitmap photo = null;
	private String CONST_URL_RESPONSE = "http://203.0.113.17/android/fastiv/Submit.asp";// 定义web处理路径

	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webpackage);
		context = this;
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.name_pk_bg);
		imageView = (ImageView) findViewById(R.id.imageView1);

		progressBar = (ProgressBar) findViewById(R.id.downloadbar);
		Button btnCamera = (Button) findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imageView.setImageBitmap(null);
				// Frees the previous bitmap's pixel memory before a new capture and leaves photo
				// null, so upload stays disabled until a new result arrives.
				destoryBimap();
				// 指定动作

				String status = Environment.getExternalStorageState();
				// Captures only when external storage is mounted, because the result is saved
				// there.
				if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
					Intent intent2 = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// onActivityResult matches Common.VIEW_DIALOG to recognise this capture's
					// result.
					startActivityForResult(intent2, Common.VIEW_DIALOG);
				} else {
					Toast.makeText(context, "ll", Toast.LENGTH_LONG).show();
				}
			}
		});
		Button btnUpload = (Button) findViewById(R.id.btnUpload);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing happens until a capture has been decoded, scaled and saved.
				if (photo != null) {

					Toast.makeText(context, "\ufffd\ufffd\u02bc\ufffd\u03f4\ufffd", Toast.LENGTH_LONG).show();

					String PhotoFilePath = Environment
							.getExternalStorageDirectory() + "/temple";
					String fileName = "appbg.png";
					Map<String, String> params = new HashMap<String, String>();
					params.put("act", "upload");
					params.put("AppVer",
							"android2.3_yake.bjhkyk.beta1.0.0");
					params.put("AppVerZ",
							"\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd....");
					TitleTask task = new TitleTask();
					// The directory and file name here match the ones saveBitmap writes to.
					task.execute(new String[] { CONST_URL_RESPONSE,
							PhotoFilePath, fileName, "Appbgimg", "image/png" });

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Common.VIEW_DIALOG:
			if (data != null) {
				Uri uri = data.getData();
				if (uri == null) {
					Log.i(_TAG, "null path");
				} else {
					Log.i(_TAG, uri.toString());
				}
				if (uri != null) {
					// First tries to load the full-size image from the returned URI's file path;
					// decodeFile returns null if that path can't be decoded.
					photo = BitmapFactory.decodeFile(uri.getPath());
				}
				// Falls back to the "data" extra, a small thumbnail bitmap that the capture intent
				// returns when no output location was given.
				if (photo == null) {
					Bundle bundle = data.getExtras();
					if (bundle == null || bundle.get("data") == null) {
						Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
						return;
					} else {
						Toast.makeText(context, "\ufffd\u0279\ufffd", Toast.LENGTH_LONG).show();
						photo = (Bitmap) bundle.get("data"); // get bitmap
					}
				}
				// Scales to exactly 480x800 whatever the aspect ratio, so a 160x120 thumbnail is
				// stretched to a portrait 480x800.
				Bitmap mBitmap = Bitmap.createScaledBitmap(photo, 480, 800,
						true);
				imageView.setImageBitmap(mBitmap);
				saveBitmap(mBitmap);
				photo = mBitmap;

			}

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	/**
	 * Recycles only a bitmap that exists and isn't already recycled, so repeated calls are
	 * harmless.
	 */
	private void destoryBimap() {
		if (photo != null && !photo.isRecycled()) {
			// 回收并且置为null
			photo.recycle();
			photo = null;
		}
	}

	private void saveBitmap(Bitmap bm) {
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the encoder ignores the quality value 100.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			final byte[] buffer = baos.toByteArray();
			String PhotoFilePath = Environment.getExternalStorageDirectory()
					+ "/temple";
			File path = new File(PhotoFilePath);
			if (!path.exists()) {
				// mkdir creates only the last directory level, which is enough here because the
				// external storage root already exists.
				path.mkdir();
			}
			File f = new File(PhotoFilePath, "appbg" + ".png");
			// Deletes and recreates the file so an earlier capture is fully replaced.
			f.delete();
			if (!f.exists()) {
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			bos.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Each stream is closed in its own try, so a failure while closing one still lets the
			// others close.
			if (baos != null) {
				// 关闭
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (bos != null) {
				// 关闭
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				// 关闭
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

}
