/*
 * Mutable holder that pairs the page a banner click opens with the bitmap drawn for that banner.
 * Both fields stay null until their setters run.
 */
package com.dalrefen;

import android.graphics.Bitmap;

/**
 * One downloaded banner: the page its click opens and its picture.
 */
public class Banner {
	private String showUrl;
	private Bitmap bitmap;

	public String getShowUrl() {
		return showUrl;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
