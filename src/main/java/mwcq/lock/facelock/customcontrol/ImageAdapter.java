/*
 * Adapter that serves bitmaps built in advance: each is the original picture with a fading,
 * upside-down copy of its lower half beneath it. getCount, getItem and getView read only the built
 * list. createReflectedImages must therefore run after the source list changes; until it does, the
 * adapter shows nothing or the old images.
 */
package mwcq.lock.facelock.customcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** Shows the screen's pictures, each with its fading mirror image below it. */
public class ImageAdapter extends BaseAdapter {
	private static final int REFLECTION_GAP = 4;
	private Context mContext;
	private List<Bitmap> mBitmaps;
	private List<Bitmap> mReflected = new ArrayList<Bitmap>();

	public ImageAdapter(Context c, List<Bitmap> aBitmaps) {
		mContext = c;
		mBitmaps = aBitmaps;
	}

	/** Rebuilds the shown images from the screen's current list. */
	public boolean createReflectedImages() {
		mReflected.clear();
		for (Bitmap original : mBitmaps) {
			int width = original.getWidth();
			int height = original.getHeight();
			Matrix matrix = new Matrix();
			// A y-scale of -1 flips the picture vertically, so the lower half comes out upside
			// down like a reflection.
			matrix.preScale(1, -1);
			// Only the lower half is mirrored. For example, a 100x200 original gives a 100x100
			// reflection taken from y = 100.
			Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width, height / 2, matrix, false);
			// For a height of 200 the new bitmap is 200 + 100 + 4 = 304 pixels tall, with the
			// 4-pixel gap left transparent.
			Bitmap withReflection = Bitmap.createBitmap(width, height + height / 2 + REFLECTION_GAP,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(withReflection);
			canvas.drawBitmap(original, 0, 0, null);
			canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);
			Paint paint = new Paint();
			// Alpha fades from 0x70 at the original's bottom edge to 0 at the bottom of the new
			// bitmap. The colour channels do not matter under DST_IN.
			paint.setShader(new LinearGradient(0, height, 0, withReflection.getHeight(), 0x70ffffff, 0x00ffffff,
					Shader.TileMode.CLAMP));
			// DST_IN keeps the pixels already drawn and scales their alpha by the gradient, so the
			// reflection fades out rather than being painted over.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, withReflection.getHeight(), paint);
			mReflected.add(withReflection);
		}
		return true;
	}

	@Override
	public int getCount() {
		return mReflected.size();
	}

	@Override
	public Object getItem(int position) {
		return mReflected.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is made on every call; convertView is never reused.
		ImageView imageView = new ImageView(mContext);
		imageView.setImageBitmap(mReflected.get(position));
		// Every cell is 160x240, and FIT_CENTER fits the taller bitmap inside while keeping its
		// aspect ratio.
		imageView.setLayoutParams(new Gallery.LayoutParams(160, 240));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}
}
