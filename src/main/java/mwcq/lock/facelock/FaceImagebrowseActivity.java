/*
 * Shows the JPEG snapshots stored in one of two folders on external storage in a cover-flow
 * gallery, newest first, and lets the user delete them all or upload the selected one. The "Type"
 * intent extra picks the folder, 0 for facepic and 1 for lockpic, and also which of the two upload
 * buttons stays visible. Gallery selections are posted to a main-thread Handler that updates the
 * caption and records curBitmap. The upload runs on a worker thread that encodes curBitmap, posts
 * it to the server and tells the handler to close the progress dialog. GetLocalBmp fills
 * mImageItems and bitmaps together, so one gallery position indexes both lists.
 */
package mwcq.lock.facelock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mwcq.lock.facelock.customcontrol.GalleryFlow;
import mwcq.lock.facelock.customcontrol.ImageAdapter;
import mwcq.lock.facelock.net.MwcqGlobalData;
import mwcq.lock.facelock.net.MwcqHttpRequestXMLData;
import mwcq.lock.facelock.net.MwcqMD5;
import mwcq.lock.facelock.net.MwcqReadXmlByPullService;
import mwcq.lock.facelock.net.MwcqZLibUtils;
import mwcq.lock.facelock.packages.MwcqSysBrowserActivity;

public class FaceImagebrowseActivity extends Activity implements View.OnClickListener{
	private List<MwcqImageItem> mImageItems;
	/**
	 * Message codes understood by mMsghandler.
	 */
	private static final int ShowImageInfo_MSG = 1;
	private static final int StartSendImage_MSG = 2;
	private static final int EndSendImage_MSG = 3;
	private ImagesAdapter msgAdapter = null;
	private List<Bitmap> bitmaps=null;
	private Button   mBtnDelete =null;
	/**
	 * Folder selector read from the "Type" extra: 0 uses facepic, 1 uses lockpic.
	 */
	private int      mType = 0;
	private TextView mImageinfo = null;
	private Handler  mMsghandler=null;
	private int      curposition = -1;
	private ImageAdapter adapter;

	/**
	 * The picture of the selected gallery item; SendIntruderFace encodes it, and it is cleared
	 * when nothing is selected.
	 */
	private Bitmap   curBitmap = null;
	private Button   mBtnSendSearchFail = null;
    private Button   mBtnChacksimilarpictures=null;
    private ProgressDialog mProgressDialog = null;
    private GalleryFlow galleryFlow;
    /**
     * Number of images that decoded successfully, shown as the total in the caption.
     */
    private int  mImageinfoandNumber;
    /**
     * Holds the address parsed from the server reply after an upload.
     */
    private String  Url="";
    private GridView  mGrid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_imagebrowse);
		
        mImageItems = new ArrayList<MwcqImageItem>();
        bitmaps=new ArrayList<Bitmap>();
		// Read before init(), because init() and GetLocalBmp choose the folder and the buttons
		// from it.
		mType=this.getIntent().getIntExtra("Type", 0);
		init();
		if(null==mMsghandler){
		// Built after init() has attached the gallery listener that sends to it; selection
		// callbacks arrive later, on the main thread.
		mMsghandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				// arg1 is the gallery position, so the third of five images gets its date followed
				// by "(3/5)".
				if (msg.what == ShowImageInfo_MSG) {
					curposition = msg.arg1;
					MwcqImageItem itme= mImageItems
							.get(msg.arg1);						
					String info = itme.getDATA()+"\r\n("+(msg.arg1 + 1)+"/"   ;
					info+=mImageinfoandNumber+")";
					mImageinfo.setText(info);
					curBitmap = itme.icon;					
				}
				else if (msg.what == StartSendImage_MSG) {
					ShowProgressDialog();
				}
				else if (msg.what == EndSendImage_MSG) {
					CloseProgressDialog();
				}
				

			}
		};
		
		
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_face_imagebrowse, menu);
		return true;
	}
	/**
	 * GetLocalBmp must fill bitmaps before the ImageAdapter is built on that list, and reflections
	 * are created before the adapter is attached to the gallery.
	 */
	private void init() {
		GetLocalBmp();
		adapter = new ImageAdapter(this, bitmaps);
		adapter.createReflectedImages();
		galleryFlow = (GalleryFlow) findViewById(R.id.Gallery01);
		galleryFlow.setAdapter(adapter);
		addListen();

		mBtnDelete =  (Button)findViewById(R.id.delete);
		mBtnDelete.setOnClickListener(this);
		mBtnSendSearchFail=(Button)findViewById(R.id.SearchSimilarphotos);
		mBtnSendSearchFail.setOnClickListener(this);
		mBtnChacksimilarpictures=(Button)findViewById(R.id.CheckSimilarphotos);
		mBtnChacksimilarpictures.setOnClickListener(this);
		mImageinfo = (TextView)findViewById(R.id.imageview_status);
		
		// Type 0 hides the search button and type 1 hides the check button, so each folder shows
		// one upload action.
		if(mType==0){
			mBtnSendSearchFail.setVisibility(View.GONE);
		}else if(mType == 1){
			mBtnChacksimilarpictures.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sorts newest first. For f1 modified at 2000 ms and f2 at 1000 ms, diff is 1000 and -1 is
	 * returned, so f1 comes first; returning only the sign keeps a large long difference from
	 * being cut to an int.
	 */
	static class CompratorByLastModified implements Comparator<File> {

		public int compare(File f1, File f2) {

			long diff = f1.lastModified() - f2.lastModified();

			if (diff > 0)

				return -1;

			else if (diff == 0)

				return 0;

			else

				return 1;

		}



		public boolean equals(Object obj) {

			return true;

		}



	}

	/**
	 * Draws each item as a framed ImageView; the bitmap is set only when the item has one, so a
	 * missing icon leaves just the frame background.
	 */
	public class ImagesAdapter extends ArrayAdapter<MwcqImageItem> {
		Context ctx=null;
		public ImagesAdapter(Context context, List<MwcqImageItem> array) {
			super(context, 0, array);
			ctx = context;
		}
		@Override
		public int getCount() {

			return super.getCount();

		}

		@Override

		public View getView(int position, View convertView, ViewGroup parent) {

		    View view = LayoutInflater.from(getContext()).inflate(
		        R.layout.mwcq_homeitem, null);
		    ImageView imageView = (ImageView) view.findViewById(R.id.icon_homeItem);
            
		    imageView.setBackgroundResource(R.drawable.gallery_grid_one);
            if( getItem(position).getIcon()!=null){
		    	imageView.setImageBitmap(getItem(position).getIcon());
            }
		   
		   return view;

		}

	}
	

	
	
	/**
	 * Rebuilds both lists and the count from scratch. Files are listed and sorted newest first,
	 * and each name containing "jpg" is decoded; files that fail to decode are dropped, so the
	 * count always equals the list size.
	 */
	private void GetLocalBmp() {
		mImageItems.clear();
		bitmaps.clear();
		mImageinfoandNumber = 0;
		File dir=null;
		if(mType == 0){
			dir=new File(Environment.getExternalStorageDirectory(),"Facelock/facepic/");
		}else if(mType == 1){
			dir=new File(Environment.getExternalStorageDirectory(),"Facelock/lockpic/");
		}
		
	
		if (dir.isDirectory()) {
			File[] fs = dir.listFiles();

			Arrays.sort(fs, new CompratorByLastModified());
			
			for (int i = 0; i < fs.length; i++) {
				String filename = fs[i].getName();
				// The match is on "jpg" anywhere in the name, not only at the end.
				if(filename.contains("jpg"))
				{				
					String name = dir.toString()+"/"+filename;
					MwcqImageItem item=new MwcqImageItem();
					Bitmap iconBmp =BitmapFactory.decodeFile(name);	
					if(iconBmp!=null){
						// The caption is the file's last-modified time, formatted with date and
						// seconds.
						String info=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(fs[i].lastModified()));				
						 bitmaps.add(iconBmp);
						 item.setIcon(iconBmp);
						 mImageItems.add(item);
						 item.setDATA(info);
						 mImageinfoandNumber++;
					}
				}
			}
		}

	}



	/**
	 * Runs the upload off the main thread, since Android does not allow network calls on it; an
	 * exception is only printed.
	 */
	class SendThread implements Runnable {

		public void run() {
			try {
				SendIntruderFace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Deletes every file in the folder, not only the JPEGs, and a failed delete is only logged
		// before the loop moves on. The lists are then reloaded, the reflections rebuilt and the
		// adapter notified so the gallery empties.
		if(v==mBtnDelete){
			File dir=null;
			if(mType == 0){
				dir=new File(Environment.getExternalStorageDirectory(),"Facelock/facepic/");
			}else if(mType == 1){
				dir=new File(Environment.getExternalStorageDirectory(),"Facelock/lockpic/");
			}
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					String filename = children[i];
					File temp = new File(dir, filename);
					 boolean b=temp.delete() ;
					if(!b){
					     Log.d("DeleteRecursive", "DELETE FAIL");
					    }

				}

			} 
			Toast.makeText(getBaseContext(), "已经全部删除",
					Toast.LENGTH_LONG).show();
			GetLocalBmp();
			adapter.createReflectedImages();
			adapter.notifyDataSetChanged();
		}
		else if (v==mBtnSendSearchFail||(v == mBtnChacksimilarpictures)){
			// The progress dialog is shown first, then the upload starts on its own
			// thread, which closes it through the handler.
			ShowProgressDialog();
			SendThread thread= new SendThread();
			new Thread(thread).start();
			
	}
	}
	
	  //add Listener for Gallery
	private void addListen(){
        //gallery setOnItemSelectedListener
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				
				 // Drops positions beyond the list, so the handler's get() stays in range.
				 if(mImageItems!=null&&mImageItems.size()>position){
					 Message msg=new Message();
					 msg.what=ShowImageInfo_MSG;
					 msg.arg1=position;
					 mMsghandler.sendMessage(msg);
					 
					 
				}
				
			}

			
			public void onNothingSelected(AdapterView<?> parent) {
				curBitmap = null;
				
			}
			
		});
		//gallery setOnItemLongClickListener
		galleryFlow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			
			
			public boolean onItemLongClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Returning false leaves the long click unconsumed.
				return false;
			}
			
		});
	}
	 
	// update to server
	   public void SendIntruderFace(){
		 // Builds the request XML for curBitmap, with code 1 for the lock folder and 3 for the
		 // face folder. The part from the first "<c>" onward is joined to a fixed prefix,
		 // MD5-hashed, and the hash is appended to the upload URL; the same part is sent as the
		 // POST body. Any exception closes the dialog.
		 try{
						       
		      String fixUrl="VIDEO&^%";
			  String info =getIntruderFaceinfo();
			  String xmlData="";
			  if(mType==1){
				  xmlData =new MwcqHttpRequestXMLData().GetIntruderFaceXmlData(info,1);
			  } 
			  else if(mType==0){
				  xmlData =new MwcqHttpRequestXMLData().GetIntruderFaceXmlData(info,3);
			  }
		      // If "<c>" is absent, indexOf gives -1 and substring throws, so control goes to the
		      // catch, which closes the dialog.
		      int startpos = xmlData.indexOf("<c>");				
			  int xmlLen=xmlData.length();			
		      String realxmldata=xmlData.substring(startpos, xmlLen);		
		      String urlData = fixUrl+realxmldata;
			  String urlStr = MwcqMD5.toMd5(urlData.getBytes());
		      URL url = new URL(MwcqGlobalData.GetUrlByModelName(MwcqGlobalData.IFVALIDATEFAIL)  + urlStr); //上传到服务器
			  HttpURLConnection connection = (HttpURLConnection) url
									.openConnection();
			  //设置连接属性  
			  connection.setDoOutput(true);
			  connection.setRequestMethod("POST");
			  // Connecting gives up after 2 seconds, and the exception lands in the catch.
			  connection.setConnectTimeout(2000);	
				//写入post请求数据  			
			  OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream()); 
			  try {
				  writer.write(realxmldata);
			  } finally {
				  writer.close();
			  }
							//获取服务器返回状态  		  
				if (connection.getResponseCode() == 200) {
					mMsghandler.sendEmptyMessage(EndSendImage_MSG);
					Url = "";
					InputStream in = connection.getInputStream();				
					ByteArrayInputStream is = new ByteArrayInputStream(
												MwcqZLibUtils.decompress(in));					
					in.close();
					Url= MwcqReadXmlByPullService.ParserSearchFail(is);
					if(Url.length()>12){
						Intent itent = new Intent();
						itent.putExtra("strurl",Url);
						itent.setClass(this, MwcqSysBrowserActivity.class);
						this.startActivity(itent);
					}					
				} else {
					// Any other status only closes the dialog.
					mMsghandler.sendEmptyMessage(EndSendImage_MSG);
				}
				connection.disconnect();
			} catch (Exception e) { 			
				mMsghandler.sendEmptyMessage(EndSendImage_MSG);
				Log.d("SendIntruderFace", "DELETE FAIL");
			}
		 
    	 
     }	
   
	

	   /**
	    * Returns null when the conversion throws.
	    */
	   public String byte2String(byte[] in){
			 String out = null ;
			 try {
					InputStream cmdInputStream =
							InputStreamUtils.byteTOInputStream(
									in);
						out = InputStreamUtils
							   .InputStreamTOString(cmdInputStream);
				 
					
			 } catch (Exception e) {
				e.printStackTrace();
		  
			 }
		
	        return out;   
		  
	}
    /**
     * Quality is clamped to 0..100, so 150 becomes 100 and -5 becomes 0; PNG is lossless, so the
     * value does not change the output.
     */
    public byte[] bitmap2Bytes(Bitmap bm,int quality) {   
    	  ByteArrayOutputStream baos = new ByteArrayOutputStream();   
    	  if (quality < 0) {
  			quality = 0;
  		  } else if (quality > 100) {
  			quality = 100;
  		  }
    	  bm.compress(Bitmap.CompressFormat.PNG, quality, baos);   
    	  return baos.toByteArray();   
    }    
		
	 /**
	  * curBitmap must be set by a gallery selection first; if it is null, compress throws inside
	  * SendIntruderFace and that call's catch closes the dialog.
	  */
	 public String getIntruderFaceinfo( ) { 
		

        return bitmaptoString(curBitmap);
	  }		
	 /**
	  * Encodes lossless PNG bytes as Base64 with DEFAULT flags, which wraps the text with line
	  * breaks.
	  */
	 public String bitmaptoString(Bitmap bitmap){
	        //将Bitmap转换成字符串  
	        String string=null;  
	        ByteArrayOutputStream bStream=new ByteArrayOutputStream();  
	        bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);  
	        byte[]bytes=bStream.toByteArray();  
	        string=Base64.encodeToString(bytes,Base64.DEFAULT);  
	        return string;  
	    }  
	   /**
	    * Replaces the field, so CloseProgressDialog dismisses the newest dialog; it is pinned to
	    * the bottom of the screen.
	    */
	   private void ShowProgressDialog(){
		   mProgressDialog = ProgressDialog.show(FaceImagebrowseActivity.this, "","正在提交比对照片,请稍候...");
		   mProgressDialog.getWindow().setGravity(Gravity.BOTTOM); 
	   }
	   private void CloseProgressDialog(){
		
		   // The null check lets the close run more than once without failing.
		   if(mProgressDialog!=null)
		   mProgressDialog.dismiss();
		   mProgressDialog=null;
	   }
}
