/*
 * A base activity that gives subclasses a string lookup, a progress dialog pinned to the top of
 * the screen, a background HTTP POST of share data, and a reader that turns an icon PNG on
 * external storage into a Base64 string. SendWeiBoMessage builds XML through
 * MwcqHttpRequestXMLData and keeps only the part from "<c>" onward. It signs that part with an MD5
 * of a fixed prefix plus the XML, posts it, then closes the dialog and toasts the outcome on the
 * UI thread. The mProgressDialog field is shared by the show and close helpers.
 */
package mwcq.lock.facelock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import mwcq.lock.facelock.net.MwcqHttpRequestXMLData;
import mwcq.lock.facelock.net.MwcqMD5;

public class MwcqActivity extends Activity {
	/**
	 * Set by ShowProgressDialog and cleared by CloseProgressDialog, so it is null whenever no
	 * dialog is held.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Folder under the external storage root where getAppIcon looks for appicon.png.
	 */
	public final String POST_PIC_PATH = "/temp";
	
	/**
	 * 获得相应ID的字符串 
	 */
	public String getResource_String(int Id){
		return getResources().getString(Id);
	}
	
	public void ShowProgressDialog() {
		mProgressDialog = ProgressDialog.show(this, "",
							getResource_String(R.string.mwcq_toast_hint_7));
		mProgressDialog.getWindow().setGravity(Gravity.TOP);
	} 

	private void CloseProgressDialog() {
		if(mProgressDialog != null){
			mProgressDialog.cancel();			
		}
		// Reset even when it was already null, so a later close call does nothing.
		mProgressDialog = null;
	}
	
	/**
	 * Shows the progress dialog and posts on its own thread, since Android forbids the network on
	 * the main thread; the dialog is closed and the answer toasted back on the main thread.
	 */
	public void SendWeiBoMessage(final String appIcon, final String appName, final String downUrl) {
		this.ShowProgressDialog();
		new Thread() { @Override public void run() {
		// Starts as the failure hint and changes only on HTTP 200, so exceptions and non-200
		// answers both toast mwcq_toast_hint_9.
		int hint = R.string.mwcq_toast_hint_9;
		try{
			 String fixUrl = "VIDEO&^%";
			 String xmlData = new MwcqHttpRequestXMLData().GetSendWeiBoXmlData(appIcon, appName, downUrl);
			 // If "<c>" is absent, indexOf gives -1 and substring throws, which ends in the catch
			 // with the failure hint.
			 int startpos = xmlData.indexOf("<c>");
			 int xmlLen = xmlData.length();
			 String realxmldata = xmlData.substring(startpos, xmlLen);
			 String urlData = fixUrl + realxmldata;
			 // The sig parameter hashes the prefix plus the trimmed XML, but the body below
			 // carries only the trimmed XML.
			 String urlStr = MwcqMD5.toMd5(urlData.getBytes());
			 URL url = new URL("http://upload.example/interface.php?zlib=T&sig=" + urlStr);
			 HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			 conn.setDoOutput(true);
			 conn.setRequestMethod("POST");
			 conn.setConnectTimeout(2000);
			 OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
			 try {
				 osw.write(realxmldata);
			 } finally {
				 // Closing the writer in finally flushes the body before getResponseCode waits for
				 // the reply.
				 osw.close();
			 }

			 if(conn.getResponseCode() == 200){
					/**
					 * 提示分享成功
					 */
					hint = R.string.mwcq_toast_hint_8;
			 }
			 conn.disconnect();
				
		 } catch (Exception e) {
				/**
				 * 提示可能和服务器通信异常 (hint stays mwcq_toast_hint_9, as for any other answer)
				 */
		 }
		// The hint variable is reassigned above, so the Runnable needs this final copy to capture
		// it.
		final int shown = hint;
		runOnUiThread(new Runnable() { @Override public void run() {
				/**
				 * 关闭提示框  
				 */
				CloseProgressDialog();
				Toast.makeText(MwcqActivity.this, getResource_String(shown),Toast.LENGTH_LONG).show();
		}});
		}}.start();
	}
	
	public String getAppIcon() {
		// The full path is the external storage root + "/temp" + "/appicon.png".
		String SDCardRoot = Environment.getExternalStorageDirectory() + POST_PIC_PATH;
		String mypath = "/appicon.png";
		String strPath = SDCardRoot + mypath;
		String strAppIcon = null;
		try {
			FileInputStream fis = new FileInputStream(strPath);
			Bitmap b = BitmapFactory.decodeStream(fis);
			fis.close();
			strAppIcon = bitmaptoString(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Stays null when opening or closing the file throws IOException.
		return strAppIcon;
	}
	
	public String bitmaptoString(Bitmap bitmap){
	     // 将Bitmap转换成字符串  
	    String string=null;  
	    ByteArrayOutputStream bStream=new ByteArrayOutputStream();  
	    // PNG is lossless, so the quality value 100 has no effect on the bytes.
	    bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);  
	    byte[] bytes=bStream.toByteArray();  
	    string=Base64.encodeToString(bytes,Base64.DEFAULT);  
	    return string;  
	} 
}
