/*
 * Reacts to WebView downloads by streaming each URL into a "download" directory on external
 * storage. File names of downloads in progress are tracked in the shared downLoadTasks vector so
 * that duplicates are skipped, and progress is shown in a notification. When a download finishes,
 * the package installer is opened and an AppBroader receiver is registered for
 * ACTION_PACKAGE_ADDED. That receiver reports the installed package with AppWebView's current ad
 * type and id, saves any returned points, and then unregisters itself. Everything relies on the
 * static AppWebView.appWebView being set.
 */
package com.dalrefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Vector;

public class AppDownloadListener implements DownloadListener{
  
	AppWebView appWebView;
	/**
	 * Shared with the caller and holds the file names of running downloads; Vector's methods are
	 * synchronized.
	 */
	Vector<String> downLoadTasks;
    public AppDownloadListener(AppWebView webview,Vector<String> downLoadTasks){
    	this.appWebView = webview;this.downLoadTasks = downLoadTasks;
    }
	
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Only the URL is used, and a new task is started for every download event.
		AppDownLoadTask wiradasynctask = new AppDownLoadTask();
		wiradasynctask.execute(url);
		
	}
	
	class  AppDownLoadTask extends AsyncTask<Object, Void, Object>{
		 
		Notification mnotification;
		PendingIntent  mpendingintent;
		NotificationManager mnotifimanager;
		/**
		 * Filled in by getInStream from getContentLength, which is -1 when the length is unknown,
		 * so progress is then negative and never reaches 100.
		 */
		int   adapklength;
		boolean isFinished = false;
		
		@Override
		protected Object doInBackground(Object... params) {
			String downurl = (String) params[0];
			downloadapk(downurl);
			return null;
		}
		
		
		private void   downloadapk(String downurl){
			  
			String adapkname = "";
			// Example: "x/y/game.apk" gives "game.apk", while a URL whose last path segment is
			// "get" and which has no ".apk" gives "get.apk". If ".apk" appears anywhere and the
			// last slash is at index 0 or missing, the name stays "".
			if(downurl.contains(".apk")){
				int index = downurl.lastIndexOf("/");
				if(index > 0){
					adapkname = downurl.substring(index+1);//  取得文件名
				}					
			} else {
				adapkname = Uri.parse(downurl).getLastPathSegment() + ".apk"; // 链接不带.apk时以末段命名
			}
			// A name joins the list only after the input stream opens, and it leaves the list on a
			// write failure or on completion.
			if(downLoadTasks.contains(adapkname)){
				AppLog.e("","存在相同的下载任务");
				return;
			}
	
			String sdcardstate = Environment.getExternalStorageState();	  // 判断sdcard 是否存在
			boolean sdcardexsit = sdcardstate.equals(Environment.MEDIA_MOUNTED);
	
			if(sdcardexsit){
				
				File sddir  = Environment.getExternalStorageDirectory();
				String sdcardpath = sddir.toString();
				String downloadpath = sdcardpath +"/download";
				// 判断download目录是否存在
				File downdir = new File(downloadpath);
				if(!downdir.exists()){
					downdir.mkdir();
				}				
				String downloadfilename = downloadpath +"/"+adapkname;
				File adapk = new File(downloadfilename);  
				//  判断文件是否存在，不存在则创建
				if(!adapk.exists()){			
					try {
						adapk.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
				// 获得文件的输出流
				FileOutputStream  fout = null;
				try { 	
					// FileOutputStream truncates an existing file of the same name.
					fout = new FileOutputStream(adapk);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				//获得文件的输入流					
				InputStream is = getInStream(downurl);
				
				if(is!=null){
					downLoadTasks.add(adapkname);
					DecimalFormat numberformat = new DecimalFormat("#0");
					
					int currentdown = 0;	//  已经下载的长度				
					
					// The current time truncated to int gives each download its own notification
					// id.
					int notificationid = (int) System.currentTimeMillis();
					
					 creatDownnotify(adapkname, notificationid);
					
					byte[] temparr = new byte[1024*50];		//  读写缓冲区
					int temp = 0;					// 每次写入的长度	
					
					try {
						temp = is.read(temparr);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					while(temp!=-1){
						currentdown += temp;
						try {
							fout.write(temparr, 0, temp);
							temp = is.read(temparr);
							
							// Counts bytes already written and is computed after the next read.
							// Example: 512000 of 1024000 bytes gives 50.
							float process = (float)(currentdown*1.0/adapklength*1.0);
							
							process = process*100;
							// Once progress reaches 100, the next showDownedProcess call cancels
							// the notification instead of updating it.
							if(process>=100) isFinished = true;
							showDownedProcess(adapkname,"已下载："+numberformat.format(process)+"%", notificationid);
						} catch (IOException e) {
							e.printStackTrace();
							showDownedProcess(adapkname, "下载失败,请重新下载", notificationid);
							downLoadTasks.remove(adapkname);
							try {
								fout.close();
								is.close();
							} catch (IOException e2) {
								e2.printStackTrace();
							}
							return;
						}
					}		
					// Removed before the install starts, so the same file name can be downloaded
					// again.
					downLoadTasks.remove(adapkname);
					
					// 关闭打开的文件通道
					try {
						fout.flush();
						fout.close();
						is .close();	
					} catch (IOException e) {
						e.printStackTrace();
					}	
					// 打开下载好的apk文件
					Uri apkurl = Uri.fromFile(adapk);
					Intent installintent = new Intent();
		            installintent.setAction(Intent.ACTION_VIEW);
		            installintent.setDataAndType(apkurl,"application/vnd.android.package-archive"); 
		            AppWebView.appWebView.startActivity(installintent);  
		            
		            IntentFilter intentfilter = new IntentFilter();
		            intentfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		            intentfilter.addDataScheme("package");
		        
		                // A new receiver is registered for each finished download and unregisters
		                // itself on the first package-added broadcast, whichever package that is.
		                AppBroader updatebroder = new AppBroader();
		            	AppWebView.appWebView.registerReceiver(updatebroder, intentfilter);
		                          
				} else {
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}else{
				Log.e(" down adapk  error  "," the  sdcard is not exists");
				return;
			}		
		}
		
		 // 创建下载的notification;
		 
		 public void creatDownnotify(String title,int id){
			 
			 mnotification = new Notification();		 
			 mnotification.icon = android.R.drawable.sym_def_app_icon;
			 mnotification.tickerText = title+" 正在下载"; 
			 
			 Intent mintent = new Intent();
			 mnotification.flags |= Notification.FLAG_AUTO_CANCEL;
			 // The PendingIntent wraps an empty Intent, so tapping only clears the notification
			 // through FLAG_AUTO_CANCEL; the id argument is unused here.
			 mpendingintent = PendingIntent.getActivity(AppWebView.appWebView, 100, mintent, 0);
			 mnotifimanager = (NotificationManager) AppWebView.appWebView.getSystemService(Context.NOTIFICATION_SERVICE);
		     
			
		 }
		 // 更新下载状态
		public void showDownedProcess(String title,String process,int id){
			// Does nothing until creatDownnotify has set all three fields.
			if(mnotification==null||mnotifimanager==null||mpendingintent==null) return;
			if(this.isFinished){
				
				mnotifimanager.cancel(id);  //关闭正在下载的  notification  
				this.isFinished = false;
				
			}else{
				
				mnotification.setLatestEventInfo(AppWebView.appWebView, title, process, mpendingintent);
				
				mnotifimanager.notify(id, mnotification);
			}
			
		}
		// 获得文件的输入流
		public InputStream getInStream(String urlstr){
			
			// 对下载链接的空格进行处理 
			
			String newurl = urlstr.replaceAll(" ", "%20");
			
			InputStream instream = null;
			URL url;
			try {
				url = new URL(newurl);
				URLConnection httpcon = url.openConnection();
				adapklength = httpcon.getContentLength();
				instream = httpcon.getInputStream(); 
				
			} catch (IOException e) {
				// Returns null on failure, and downloadapk then closes the empty file and stops.
				e.printStackTrace();
			}
	
			
			return instream;
		}
		
	}
	
	
	
	 public class AppBroader extends BroadcastReceiver{
			
			 private   UpInstallInfoTask upInstallInfoTask = null;
		    
			@Override
			public void onReceive(Context context, Intent intent) {
				
				Log.i("loginfo ", "the WiradBroader received  the addpackage message");
				
				
				if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
					//安装成功   			
					String installedpackage = intent.getDataString().substring(8);   //  获得安装好的应用包名   
					// Ad type and id are read when the broadcast arrives, not when the download
					// started.
					String adType = AppWebView.appWebView.currentAdtype;
					String adId = AppWebView.appWebView.currentAdid;
					
					upInstallInfoTask = new UpInstallInfoTask();
					AppLog.e("", "------------------------UP_INSTALLEDINFO");
					upInstallInfoTask.execute(installedpackage ,adType,adId);
					
					AppWebView.isInstalled = true;
					
						
				}
				// The filter registered in downloadapk adds only ACTION_PACKAGE_ADDED.
				if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
					AppLog.e("", "------------------------UP_PACKAGEREMOVEDINFO");
				}
				
				AppLog.e("unregisterReceiver", "unregisterReceiver");
				context.unregisterReceiver(this);
			}
			
			
			class UpInstallInfoTask extends AsyncTask<Object, Void, Integer>{

				@Override
				protected Integer doInBackground(Object... params) {
					
					// Passes Actions.getInstance(), which is null if the singleton was never
					// created.
					return ProtocolManager.UpInstalledInfo(Actions.getInstance(), (String)params[0], (String)params[1], (String)params[2]);
				}

				@Override
				protected void onPostExecute(Integer result) {
					Log.e("WiradQryPointsTask","文件的积分为:"+result);
					// Only a positive point total is saved, stored as a string.
					if(result!=null&&result>0){
						Log.e("","写进文件的积分为:"+result);
						MetaDataConfig.savePoint(String.valueOf(result));
					}
					
					super.onPostExecute(result);
				}
				
			
			}
			
		}

	
}
