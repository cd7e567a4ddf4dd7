/*
 * Feeds a Gallery one 120 by 120 ImageView per bitmap from a list the caller owns. The add and
 * remove methods edit that list in place and never call notifyDataSetChanged, so the owner must
 * refresh the Gallery after using them.
 */
package mwcq.lock.facelock.customcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class CustomGalleryAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This is the caller's list itself. If it is null, getCount returns 0 and getView returns
	 * blank views, but the add and remove methods need a non-null list.
	 */
	private List<Bitmap> FaceBitamps = null;

	public CustomGalleryAdapter(Context c, List<Bitmap> aTmps) {
		mContext = c;
		FaceBitamps = aTmps;
	}
	
	public void addBitampItme( Bitmap bmp ) {
		FaceBitamps.add( bmp );
	}
	
	public void addBitampItme( Bitmap bmp, int index ) {
		// Inserts before the element now at index, so index may range from 0 to size.
		FaceBitamps.add( index, bmp );
	}
	
	public void removeBitmapItem( int index ) {
		// With an int argument, List.remove deletes by position, so index must be from 0 to size
		// minus 1.
		FaceBitamps.remove( index );
	}

	@Override
	public int getCount() {
		if (FaceBitamps != null)
			return FaceBitamps.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the bitmap.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call and convertView is never reused.
		ImageView iv = new ImageView(mContext);
		// For a null list or a position past the end, the ImageView is returned with no image and
		// no layout params.
		if (FaceBitamps != null && position < FaceBitamps.size()) {
			iv.setImageBitmap(FaceBitamps.get(position % FaceBitamps.size()));
			iv.setScaleType(ImageView.ScaleType.FIT_START);
			iv.setLayoutParams(new Gallery.LayoutParams(120, 120));
			iv.setPadding(0, 20, 0, 0);
		}
		return iv;
	}
}
