/*
 * Holds the SDK's shared static settings (server base address, request paths, type codes) and
 * keeps a point balance in a local file. The point methods are static synchronized on this class,
 * so savePointQuiet, getPointFromLocal and addPointToLocal never interleave across threads.
 * addPointToLocal reads the stored number, adds to it and writes it back as decimal text through
 * savePointQuiet. The file lives under the external storage directory when getSdcardPath returns
 * one, and at pointLocalFileName otherwise.
 */
package com.dalrefen;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 类说明：libs配置类
 */
public class MetaDataConfig {
	/**
	 * Not final, so it can be reassigned at run time; every other value here is a constant.
	 */
	public static String appId = "01234567890123456789012345678902";
	public static final String SDKVer = "1.2.0";
	public static final String baseUrl = "http://api.offerwall.example:5224";

	/** offerlist */
	public static final int TYPE_SHOWOFFERPAGE = 0;
	/** banner */
	public static final int TYPE_SHOWBANNERPAGE = 1;
	/** notify */
	public static final int TYPE_SHOWNOTIFYPAGE = 2;
	/** offer */
	public static final String TYPE_OFFER_STR = "offer";
	/** banner */
	public static final String TYPE_BANNER_STR = "banner";
	/** notify */
	public static final String TYPE_NOTIFY_STR = "notify";
	/** 获取offerlist url */
	public static final String SHOW_OFFERLIST_URL = "/showOfferList";
	/** 获取banner url */
	public static final String GET_BANNER_URL = "/banner";
	/** 获取积分 url */
	public static final String GET_POINT_URL = "/getPoint";
	/** 消费积分 url */
	public static final String SPEND_POINT_URL = "/spendPoint";
	/** 安装反馈 url */
	public static final String FEEDBACK_URL = "/installed";
	/** 获取要加载的show页url */
	public static final String SHOW_PAGE_URL = "/showPage";
	/** 积分存储访文件名 */
	public static final String pointLocalFileName = "/sdcard/point/point.txt";
		
	/** 网络是否正常使用 */
	public static boolean isNetworkAvailable(Activity mActivity) {
		Context context = mActivity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true as soon as any network reports CONNECTED; false when the service or its
		// list is null, or when nothing is connected.
		if (connectivity != null) {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/** 获取sdcard路径 */
	public static String getSdcardPath() {
		// Stays null when storage is not mounted or the state lookup throws, so callers must
		// handle null.
		String sdcardDir = null;
		// 判断sdcard是否存在
		try {
			boolean sdcardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (!sdcardExist) {
				AppLog.e("MetaDataConfig", "sdCard not exist");
			} else
				sdcardDir = Environment.getExternalStorageDirectory().toString();
		} catch (Exception e) {
			AppLog.e("MetaDataConfig", "sdcard path error:" + e);
		}
		return sdcardDir;
	}
	
	/** 储存积分 */
	public static synchronized void savePoint(String point) {
		// Only delegates; the class lock is reentrant, so the nested synchronized call does not
		// block.
		savePointQuiet(point);
	}
	
	public static synchronized void savePointQuiet(String point) {
	    // Null or blank input leaves the stored value untouched.
	    if (point == null || point.trim().equals("")) return;
	    
	    RandomAccessFile rfile = null;
	    
		try {
			File pointFile = null;

			String sdCardDir = getSdcardPath();
			if (sdCardDir != null && !sdCardDir.trim().equals("")) {
				String pointFilePath = sdCardDir + "/point/";
				File pointPath = new File(pointFilePath);
				if (!pointPath.exists()) {
					// mkdir creates only the final point directory under the storage root.
					pointPath.mkdir();
				}
				String pointFileName = pointFilePath + "point.txt";
				pointFile = new File(pointFileName);
				if (!pointFile.exists()) {
					pointFile.createNewFile();
				}

			} else {
				pointFile = new File(pointLocalFileName);
				if (!pointFile.exists()) {
					pointFile.createNewFile();
				}
			}
            // In "rwd" mode each write of file content reaches the device synchronously;
            // setLength(0) drops the old value first, so writing "95" over "120" leaves no
            // trailing byte.
            rfile = new RandomAccessFile(pointFile, "rwd");
            rfile.setLength(0);
            // writeUTF stores a two-byte length before the text, so "150" takes five bytes.
            rfile.writeUTF(point);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
		    try { rfile.close(); } catch (Exception e) {}
		}

	}

	/** 从本地取积分 */
	public static synchronized int getPointFromLocal() {
	    RandomAccessFile rfile = null;
	    // Stays 0 when the file is missing or anything fails, because the catch swallows every
	    // exception.
	    int point = 0;
		try {
			String sdCardDir = getSdcardPath();
			File pointFile = new File(sdCardDir != null ? sdCardDir + "/point/point.txt" : pointLocalFileName);

			if (pointFile.exists()) {
	            rfile = new RandomAccessFile(pointFile, "rwd");
				AppLog.e("getPointFromLocal", "pointFile.size:" + rfile.length());
				// readLine also returns the writeUTF length bytes as characters; for "150" they
				// are 0 and 3, both at or below a space, so trim removes them and parseInt sees
				// "150".
				String str = rfile.readLine().trim();
				AppLog.e("getPointFromLocal", "point Str:" + str);
				point = Integer.parseInt(str);
			}
		} catch (Exception e) {
		    
		} finally {
            if (rfile != null) {
                try {
                    rfile.close();
                } catch (Exception e) {}
            }
		}
		return point;
	}
	
	public static synchronized void addPointToLocal(int point) {
	    int temp = getPointFromLocal();
	    
	    // Example: stored 10 plus -15 gives -5 and throws, storing nothing; 10 plus -4 saves "6".
	    if (temp + point < 0) 
	        throw new RuntimeException("积分不能为负");
	    
	    savePointQuiet(String.valueOf(temp + point));
	}

}
