/*
 * Keeps banners and pending banner ids in static state shared across the process. saveBanner adds
 * a banner unless one with the same show URL is already stored. setBanner picks a random banner
 * different from the current one, scales its bitmap for the current orientation and puts it and
 * its URL into the given Actions. The id queue is filled by addBannerId and drained
 * first-in-first-out by takeBannerId, which DownBannerThread uses to fetch banners one at a time.
 * The synchronized methods lock on the class.
 */
package com.dalrefen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Random;
import java.util.Vector;

public class BannerManager {
	private static Vector<Banner> bannerV = new Vector<Banner>();
	private static Vector<Integer> bannersID = new Vector<Integer>();
	/**
	 * Last banner picked; passed back into getRandomDiffBanner so the next pick differs.
	 */
	public static Banner selectedBanner = null;
	
	/**
	 * Fallback screen size used when display metrics report zero or less.
	 */
	private static int defaultScreenWidth = 480;
	private static int defaultScreenHeight = 800;
	
	/**
	 * layoutRatio is only stored and returned here; layoutLandscapeRatio sets the landscape banner
	 * height in scaleImgEx.
	 */
	private static int layoutRatio = 8;
	private static int layoutLandscapeRatio = 8;
	/**
	 * In landscape only, chooses between height-based scaling (false) and portrait-width scaling
	 * (true).
	 */
	private static boolean isSameasPortrait;
	 

	public static void setBanner(Actions actions) {
		try{
			// Any exception below is swallowed, so selectedBanner may already hold the new pick
			// even if the image was not set; a null pick leaves the view unchanged.
			selectedBanner = getRandomDiffBanner(selectedBanner);
			
			if (selectedBanner != null) {
				Bitmap scaledBmp=null;
				if (Actions.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (!isSameasPortrait) {
						scaledBmp = scaleImgEx(selectedBanner.getBitmap(), Actions.activity);
					}else {
						scaledBmp = scaleImgAsPortrait(selectedBanner.getBitmap(), Actions.activity);
					}
				}else {
					scaledBmp = scaleImg(selectedBanner.getBitmap(), Actions.activity);
				}
				actions.imageView.setImageBitmap(scaledBmp);
				actions.bannerweburl = selectedBanner.getShowUrl();
			} 
		}catch(Exception e){
		}
	}
	
	public synchronized static void saveBanner(Banner banner) {
		for (Banner b:bannerV) {
			// The show URL is the identity key, so a banner with the same URL is dropped even if
			// its bitmap differs.
			if (b.getShowUrl().equals(banner.getShowUrl())) {
				AppLog.i("saveBanner", "exist same banner,not add");
				return;
			}
		}
		bannerV.add(banner);		
	}
	
	public synchronized static Banner getRandomDiffBanner(Banner lastBanner) {
		Banner tempBanner = null;
		AppLog.e("BannerManager", "current banner size：" + bannerV.size());
		// With no banners the previous pick is returned, which may be null.
		if (bannerV.size() <= 0) {
			return lastBanner;
		} else if (bannerV.size() == 1) {
			// A single banner is returned even when it is the same as lastBanner.
			tempBanner = bannerV.get(0);
			return tempBanner;
		} else {
			int selectedBannerIndex = new Random().nextInt(bannerV.size());
			tempBanner = bannerV.get(selectedBannerIndex);
			
			if (lastBanner != null) {
				try {
					// Draws again until the show URL differs; saveBanner keeps URLs unique, so
					// with two or more saved banners another one exists. An exception here, such
					// as a null URL, makes the method return null.
					while (tempBanner.getShowUrl().equals(lastBanner.getShowUrl())) {
						selectedBannerIndex = new Random().nextInt(bannerV.size());
						tempBanner = bannerV.get(selectedBannerIndex);
					}
				}catch(Exception e) {
					return null;
				}
				
				AppLog.e("BannerManager", "selectedBannerIndex：" + selectedBannerIndex);
			}
			return tempBanner;
		}
	}

	public static Vector<Banner> getBannerV() {
		return bannerV;
	}

	/**
	 * Replaces the list wholesale, so the URL uniqueness that saveBanner keeps is not checked for
	 * the new contents.
	 */
	public static void setBannerV(Vector<Banner> banner) {
		bannerV = banner;
	}
	
	private static Bitmap scaleImg(Bitmap bm,Activity appact) {
		if (null == bm) {
			return null;
		}
		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) appact.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		display.getMetrics(dm);
		
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

	    if (screenWidth <= 0) {
	    	screenWidth = defaultScreenWidth;
	    }

	    if (screenHeight <= 0) {
	    	screenHeight = defaultScreenHeight;
	    }
	    
		// Fits the bitmap to the screen width and keeps its aspect ratio. Example: a 320x50 bitmap
		// on a 480-wide screen scales by 1.5 to 480x75.
		float scaleWidth = (float)screenWidth/ bmWidth;
		float scaleHeight = scaleWidth;
		Matrix matrix=new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		
		return Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
	}
	
	private static Bitmap scaleImgEx(Bitmap bm,Activity appact) {
		if (null == bm) {
			return null;
		}
		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) appact.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		display.getMetrics(dm);
		
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

	    if (screenWidth <= 0) {
	    	screenWidth = defaultScreenWidth;
	    }

	    if (screenHeight <= 0) {
	    	screenHeight = defaultScreenHeight;
	    }
	    
	    // Banner height is the screen height divided by layoutLandscapeRatio. Example: 480 high, ratio 8
	    // gives 60px, so a 50px bitmap scales by 1.2. Width uses the same factor.
	    float scaleHeight = (float)screenHeight/layoutLandscapeRatio / bmHeight;
		Matrix matrix=new Matrix();
		matrix.postScale(scaleHeight, scaleHeight);
		
		return Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
	}
	
	private static Bitmap scaleImgAsPortrait(Bitmap bm,Activity appact) {
        if (null == bm) {
            return null;
        }
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
     
        
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) appact.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); 
        display.getMetrics(dm);
        
        // 横屏时交换宽高，按竖屏宽度缩放
        int screenHeight = dm.widthPixels;
        int screenWidth = dm.heightPixels;

        // The fallbacks follow the swap, so a missing height value gives 800 as the width.
        if (screenWidth <= 0) {
            screenWidth = defaultScreenHeight;
        }
        
        if (screenHeight <= 0) {
            screenHeight = defaultScreenWidth;
        }
        
        // Example: an 800x480 landscape screen gives screenWidth 480, so a 320x50 bitmap scales by
        // 1.5 to 480x75, the same size it gets in portrait.
        float scaleWidth = (float)screenWidth/bmWidth;
        float scaleHeight = scaleWidth;
        
        Matrix matrix=new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        
       Bitmap returnBm= Bitmap.createBitmap(bm, 0, 0, bmWidth,bmHeight, matrix, true);
       AppLog.e("scaleImgAsPortrait", "width=" + returnBm.getWidth() + ",height=" + returnBm.getHeight());
       return returnBm;
    }
	
	public static void setLayoutRatio(int layoutRatio) {
		BannerManager.layoutRatio = layoutRatio;
	}
	
	public static int getLayoutRatio() {
		return layoutRatio;
	}

	public static void setLayoutLandscapeRatio(int layoutLandscapeRatio) {
		BannerManager.layoutLandscapeRatio = layoutLandscapeRatio;
	}

	public static int getLayoutLandscapeRatio() {
		return layoutLandscapeRatio;
	}
	
	public static void setSameasPortrait(boolean isSameasPortrait) {
		BannerManager.isSameasPortrait = isSameasPortrait;
	}

	public static boolean isSameasPortrait() {
		return isSameasPortrait;
	}

	public static void setBannersID(Vector<Integer> bannersID) {
		BannerManager.bannersID = bannersID;
	}

	public static Vector<Integer> getBannersID() {
		return bannersID;
	}
	
	/**
	 * Returns -1 when the queue is empty; otherwise removes and returns the oldest id.
	 */
	public synchronized static int takeBannerId() {
		if (bannersID.size()<=0) 
			return -1;
		return bannersID.remove(0);
	}
	
	/**
	 * Not synchronized itself and relies on Vector's own locking; DownBannerThread uses it to
	 * requeue an id whose download failed.
	 */
	public static void addBannerId(int bannerId){
		bannersID.add(Integer.valueOf(bannerId));
	}
}
