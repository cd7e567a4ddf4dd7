/*
 * Actions is the app-facing entry point for offers, banners and points, holding the activity, app
 * id, handler and a Customer. Constructing it starts a background upload of user info with up to
 * five attempts, and the outcome lands in isUpFinished. Each public action starts its own
 * AsyncTask: the offer list saves its parameters to the "offer" preferences and opens AppWebView,
 * the banner download starts DownBannerThread and ShowBannerThread, and spendPoints and getPoints
 * keep MetaDataConfig's local point store in step with the server. A banner layout method must run
 * before showBanner, since that is where imageView is created.
 */
package com.dalrefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mwcq.lock.facelock.R;

public class Actions {
	
	/**
	 * Set only by the three-argument getInstance on its first call; later calls return it and
	 * ignore their arguments, and getInstance() returns null until then.
	 */
	private static Actions instance = null;
	/**
	 * Static, so every Actions object and its inner tasks share whichever activity was passed to
	 * setActivity last.
	 */
	public static Activity activity;
	private String appId;
	private Handler handler;
	public String upUserInfoResponse;
	/**
	 * Written by UpUserInfoTask.onPostExecute; it stays false when there is no network, when all
	 * five attempts fail, or when an attempt throws.
	 */
	public boolean isUpFinished = false;

	/**
	 * A null or blank URL field makes its getter return the matching MetaDataConfig default.
	 */
	private String offerlistUrl = null;
	private String bannerUrl = null;
	private String feedbackUrl = null;
	private String getPointUrl = null;
	private String spendPointUrl = null;
      
	private ShowOfferlistTask showOfferlistTask = null;
	private GetBannersTask getBannersTask = null;
	private SpendPointsTask spendPointsTask = null;
	private QryPointsTask qryPointTask = null;
	private UpUserInfoTask upUserInfoTask;
   
	private Customer customer;       
	
	/**
	 * Read when GetBannersTask runs and passed by value to ShowBannerThread, so later changes do
	 * not reach a thread that is already running.
	 */
	private int bannerSwithIdle = 30;//默认切换间隔
	/**
	 * Remembered so that setBannerLayout and initBannerLayout can apply it to each newly created
	 * imageView.
	 */
	public boolean isShowBanner = false;//默认不显示banner
	
	/**
	 * initBannerLayout casts this to FrameLayout.LayoutParams, so params set earlier by
	 * setBannerLayout must be of that type or the cast throws.
	 */
	private ViewGroup.LayoutParams params = null;	//默认参数
	
	/**
	 * Null until setBannerLayout or initBannerLayout runs; showBanner dereferences it.
	 */
	ImageView imageView;
	/**
	 * Read by the banner click listeners and stored as "weburl" in the "banner" preferences.
	 */
	String bannerweburl;
     public Actions(){}
     
	/**
	 * Starts UpUserInfoTask at once, so construct this on the UI thread, as AsyncTask execution
	 * requires.
	 */
	public Actions(Activity activity, String appId, Handler handler){
		this.setActivity(activity);
		this.setAppId(appId);
		this.setHandler(handler);
		this.customer = new Customer(activity, appId);
		
		upUserInfoTask = new UpUserInfoTask();
		upUserInfoTask.execute(this);
	
    }
	
    /**
     * Each call starts a new GetBannersTask, which starts a new pair of banner threads; repeated
     * calls leave several pairs running.
     */
    public void downLoadBanner(){

		getBannersTask = new GetBannersTask();
		getBannersTask.execute(this);
		
    }
	
	/**
	 * 单例
	 * @param activity
	 * @param appId
	 * @param handler
	 * @return
	 */
	public static Actions getInstance(Activity activity, String appId, Handler handler){
		if(instance == null){
			instance = new Actions(activity, appId, handler);
		}
		return instance;
	}
	
	public static Actions getInstance(){
		return instance;
	}
	
	/**
	 * 显示积分墙
	 */
	public void showOfferList() {
		// The dialog is built inside a Runnable posted to handler, so handler must be non-null and
		// bound to a thread that can show UI.
		if (!MetaDataConfig.isNetworkAvailable(activity)) {
			Runnable run = new Runnable() {
				public void run() {
					AlertDialog show = new AlertDialog.Builder(
							activity)
							.setTitle("网络异常")
							.setMessage("你的手机未连接网络或者网络错误，请检查！")
							.setIcon(
									R.drawable.action0)
									.create();
					show.show();

				}
			};
			handler.post(run);
			
		} else {
			// A fresh task is created on every call because an AsyncTask instance can execute only
			// once.
			showOfferlistTask = new ShowOfferlistTask();
			showOfferlistTask.execute(this);
		}
	}
	
	/**
	 * 显示广告位
	 * @param isShow
	 */
	public void showBanner(boolean isShow){
		
		// The flag is stored first so that a layout method called later applies the same
		// visibility.
		isShowBanner = isShow;
		if(isShow){
			AppLog.i("showBanner", "banner is visible");
			// Throws NullPointerException if no layout method has created imageView yet.
			imageView.setVisibility(android.view.View.VISIBLE);
			BannerManager.setBanner(this);
		}else{
			AppLog.i("showBanner", "banner is invisible");			
			imageView.setVisibility(android.view.View.INVISIBLE);
		}
		
	}
	
	/**
	 * 广告位横竖屏布局
	 * @param appact
	 * @param layout 竖屏布局
	 * @param landScapeLayout 横屏布局
	 */
	
	public void setBannerLayout(final Activity appact,ViewGroup.LayoutParams layout,ViewGroup.LayoutParams landScapeLayout){
		// 判断当前屏幕是横屏还是竖屏
		if(appact.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			//横屏
			params = landScapeLayout;
		}else{
			//竖屏
			params = layout;
		}
		// Each call adds another ImageView to the content view; the earlier one stays on screen
		// but is no longer referenced.
		imageView = new ImageView(appact);
		BannerManager.setBanner(this);//设定图片的显示
		appact.addContentView(imageView, params);//增添进界面
		// Runs after addContentView so the new view takes the visibility remembered in
		// isShowBanner.
		showBanner(isShowBanner);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				AppLog.i("loginfo ", "the banner onclicklistener url is  "+bannerweburl);
				
				// The intent carries only adtype; the URL and customer fields reach AppWebView
				// through the "banner" preferences, each committed synchronously on its own.
				SharedPreferences sharedpreferences = appact.getSharedPreferences("banner", Context.MODE_PRIVATE);
				sharedpreferences.edit().putString("weburl", bannerweburl).commit();
				sharedpreferences.edit().putString("appid", customer.getApp_id()).commit();
				sharedpreferences.edit().putString("udid", customer.getImei()).commit();
				sharedpreferences.edit().putString("languagecode", customer.getLanguage()).commit();
				sharedpreferences.edit().putString("contrycode", customer.getCountry()).commit();
				sharedpreferences.edit().putString("adtype", MetaDataConfig.TYPE_BANNER_STR).commit();
				

				Intent intent = new Intent(appact,AppWebView.class);
				intent.putExtra("adtype", MetaDataConfig.TYPE_BANNER_STR);
				appact.startActivity(intent);
				imageView.destroyDrawingCache();	//回收功能
			}
		});
		
	}
	
	
	/**
	 * Location 1–9 is a 3x3 grid read row by row (top, middle, bottom), with left, center and
	 * right in each row. An out-of-range portrait location becomes 8 (bottom center).
	 * landScapeLocation is not range-checked, so an out-of-range value matches no case and leaves
	 * gravity as it was.
	 */
	public void initBannerLayout(final Activity appact,int location, int landScapeLocation,boolean isSameasPortrait, int ratio){
		
		/**
		 * 位置超出范围时默认显示在底部居中
		 */
		
		BannerManager.setLayoutRatio(ratio);
		BannerManager.setSameasPortrait(isSameasPortrait);
		
		imageView = new ImageView(appact);
		// Params already set, for example by setBannerLayout, are reused, and their gravity is
		// overwritten below.
		if(params==null){
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
		}
		// Example: location 0 or 12 becomes 8 and yields BOTTOM | CENTER_HORIZONTAL.
		if(location>9||location<1)
			location = 8;
		
		int locationEx = 0;
		// 判断当前屏幕是横屏还是竖屏
		if(appact.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			locationEx = landScapeLocation;
			
		}else{
			locationEx = location;
		}
		
		AppLog.e("", "locationExlocationEx:"+locationEx+","+appact.getResources().getConfiguration().orientation);
		
		// Example: in landscape with landScapeLocation 3, gravity becomes TOP | RIGHT whatever the
		// portrait location was.
		switch(locationEx){
		
		case 1:
			((FrameLayout.LayoutParams) params).gravity =Gravity.TOP | Gravity.LEFT;
			break;
		case 2:			
			((FrameLayout.LayoutParams) params).gravity =Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case 3:
			((FrameLayout.LayoutParams) params).gravity =Gravity.TOP | Gravity.RIGHT;
			break;
			
		case 4:
			((FrameLayout.LayoutParams) params).gravity =Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		case 5:
			((FrameLayout.LayoutParams) params).gravity =Gravity.CENTER;
			break;
		case 6:
			((FrameLayout.LayoutParams) params).gravity =Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		case 7:
			((FrameLayout.LayoutParams) params).gravity =Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 8:
			((FrameLayout.LayoutParams) params).gravity =Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		case 9:
			((FrameLayout.LayoutParams) params).gravity =Gravity.BOTTOM | Gravity.RIGHT;			
		}
		
		
		BannerManager.setBanner(this);//设定图片的显示
		appact.addContentView(imageView, params);//增添进界面
		showBanner(isShowBanner);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				AppLog.i("loginfo ", "the banner onclicklistener url is  "+bannerweburl);
				
				SharedPreferences sharedpreferences = appact.getSharedPreferences("banner", Context.MODE_PRIVATE);
				sharedpreferences.edit().putString("weburl", bannerweburl).commit();
				sharedpreferences.edit().putString("appid", customer.getApp_id()).commit();
				sharedpreferences.edit().putString("udid", customer.getImei()).commit();
				sharedpreferences.edit().putString("languagecode", customer.getLanguage()).commit();
				sharedpreferences.edit().putString("contrycode", customer.getCountry()).commit();
				sharedpreferences.edit().putString("adtype", MetaDataConfig.TYPE_BANNER_STR).commit();
				

				Intent intent = new Intent(appact,AppWebView.class);
				intent.putExtra("adtype", MetaDataConfig.TYPE_BANNER_STR);
				appact.startActivity(intent);
				imageView.destroyDrawingCache();	//回收功能
			}
		});
		
		
	}
	
	/**
	 * 积分消费
	 * @param Amount
	 * @return
	 */
	public boolean spendPoints(int Amount){
		
		// The points are deducted locally before the server call, and true means only that the
		// task was started. Example: with a local balance of 50, Amount 30 leaves 20 and returns
		// true, while Amount 60 changes nothing and returns false.
		boolean spendValid = false;
		if(MetaDataConfig.getPointFromLocal()>=Amount&&MetaDataConfig.isNetworkAvailable(activity)){	//如果应用积分够则发起消费
			try {
				
				MetaDataConfig.addPointToLocal(-Amount);				//消费积分时暂时减去客户消费的积分
			} catch (RuntimeException e) {
				e.printStackTrace();
				// If the local deduction throws, no server task starts and false is returned.
				return spendValid;
			}
			spendPointsTask = new SpendPointsTask();
			// The Amount is boxed to Integer and read back as params[1] in SpendPointsTask.
			spendPointsTask.execute(this, Amount);
			spendValid = true;
		}
		return spendValid;
	}
	/**
	 * 查询积分
	 * @return
	 */
	public int getPoints(){
		
		// Returns the local balance read before the query; the server value arrives later through
		// QryPointsTask and is seen on the next call.
		String point = String.valueOf(MetaDataConfig.getPointFromLocal());
		if(MetaDataConfig.isNetworkAvailable(activity)){
			qryPointTask = new QryPointsTask();
			qryPointTask.execute(this);
		}
		if(Integer.valueOf(point)<=0){
			point = String.valueOf(MetaDataConfig.getPointFromLocal());	//积分不大于零时重新读取本地积分
		}
		return Integer.valueOf(point);
	}
	
	/**
	 * 设置appid
	 */
	public void setAppId(String appId){
		this.appId = appId;
	}
	public String getAppId(){
		return appId;
	}
	
	/**
	 * 设置activity
	 * @param activity
	 */
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	public Activity getActivity(){
		return activity;
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	public Handler getHandler(){
		return handler;
	}

	public void setOfferlistUrl(String offerlistUrl){
		this.offerlistUrl = offerlistUrl;
	}
	public String getOfferlistUrl(){
		// A whitespace-only URL also falls back to the default, because the value is trimmed
		// before the comparison.
		return (offerlistUrl == null || offerlistUrl.trim().equals(""))?MetaDataConfig.SHOW_OFFERLIST_URL:offerlistUrl; 
	}
	
	public void setBannerUrl(String bannerUrl){
		this.bannerUrl = bannerUrl;
	}
	public String getBannerUrl(){
		return (bannerUrl == null || bannerUrl.trim().equals(""))?MetaDataConfig.GET_BANNER_URL:bannerUrl; 
	}
	
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public Customer getCustomer() {
		return customer;
	}
	
	public void setFeedbackUrl(String feedbackUrl){
		this.feedbackUrl = feedbackUrl;
	}
	public String getFeedbackUrl(){
		return (feedbackUrl == null || feedbackUrl.trim().equals(""))?MetaDataConfig.FEEDBACK_URL:feedbackUrl; 
	}
	
	public void setBannerSwithIdle(int bannerSwithIdle){
		this.bannerSwithIdle = bannerSwithIdle;
	}
	public int getBannerSwithIdle(){
		return bannerSwithIdle;
	}
	
	public void setGetPointUrl(String getPointUrl){
		this.getPointUrl = getPointUrl;
	}
	
	public String getGetPointUrl(){
		return (getPointUrl == null || getPointUrl.trim().equals(""))?MetaDataConfig.GET_POINT_URL:getPointUrl; 
	}
	
	public void setSpendPointUrl(String spendPointUrl){
		this.spendPointUrl = spendPointUrl;
	}
	
	public String getSpendPointUrl(){
		return (spendPointUrl == null || spendPointUrl.trim().equals(""))?MetaDataConfig.SPEND_POINT_URL:spendPointUrl; 
	}
	
	/**
	 * 去服务器上拉积分数据
	 */
	
	private class QryPointsTask extends AsyncTask<Actions, Void, String>{


		@Override
		protected String doInBackground(Actions... params) {
			
			String pointstr = "";
			try {
				
				// An exception leaves pointstr as "", which onPostExecute treats as nothing to
				// save.
				pointstr = ProtocolManager.getPointsFromServer(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pointstr;
			
		}
		protected void onPostExecute(String result) {
			AppLog.e("QryPointsTask","文件的积分为:"+result);
			if(result!=null&&!result.trim().equals("")){
				AppLog.e("","写进文件的积分为:"+result);
				MetaDataConfig.savePoint(result);
			}
			
			super.onPostExecute(result);
		}
		
	
	}
	
	
	/**
	 * 拉取积分墙信息，并且启动积分墙
	 */
	private class ShowOfferlistTask extends AsyncTask<Actions, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Actions... params) {
			Boolean isDown = false;
			try {
				// The offer-list address is built from getOfferlistUrl's path plus a query
				// carrying the command, appId, the customer's IMEI and the SDK version.
				String offerListWebUrl  = "http://offers.example:5224" + getOfferlistUrl() + "?cmdmain="+PTConfig.SHOW_OFFERLIST+"&appid="+appId+"&imei="+customer.getImei()+"&SDKVer="+MetaDataConfig.SDKVer;
				
				SharedPreferences sharedpreferences = activity.getSharedPreferences("offer", Context.MODE_PRIVATE);
				sharedpreferences.edit().putString("weburl", offerListWebUrl).commit();
				sharedpreferences.edit().putString("appid", appId).commit();
				sharedpreferences.edit().putString("udid", customer.getImei()).commit();
				sharedpreferences.edit().putString("languagecode", customer.getLanguage()).commit();
				sharedpreferences.edit().putString("contrycode", customer.getCountry()).commit();

				Intent intent = new Intent(activity,AppWebView.class);
				intent.putExtra("adtype", MetaDataConfig.TYPE_OFFER_STR);
				AppLog.e("ShowOfferlistTask", "startIntent");
				// The activity is started from the background thread; success sets isDown, but
				// onPostExecute ignores the result.
				activity.startActivity(intent);	
				isDown = true;
				
			} catch (Exception e) {
				AppLog.e("ShowOfferlistTask", e.getMessage());
			}
			return isDown;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
		}

	}
	
	
	
	/**
	 * 向服务器消费积分
	 */
	private class SpendPointsTask extends AsyncTask<Object, Void, String>{

		@Override
		protected String doInBackground(Object... params) {
			
			String pointstr = "";
			try {
				
				// Any exception is swallowed and "" is returned, so the locally deducted balance
				// stays as it is.
				pointstr = ProtocolManager.spendPointsFromServer((Actions)params[0],(Integer)params[1]);
			} catch (Exception e) {
				
			}
			return pointstr;
			
		}

		@Override
		protected void onPostExecute(String result) {
			AppLog.e("SpendPointsTask","文件的积分为:"+result);
			// An empty result or "-1" is not saved, leaving the optimistic local deduction in
			// place.
			if(result!=null&&!result.trim().equals("")&&!result.equals("-1")){
				
				AppLog.e("","写进文件的积分为:"+result);
				MetaDataConfig.savePoint(result);
				
			}
			
			super.onPostExecute(result);
		}
		
	
	}
	
	/**
	 * 启动banner下载及轮播线程
	 */
	private class GetBannersTask extends AsyncTask<Actions, Void, Void>{

		@Override
		protected Void doInBackground(Actions... params) {
			
			try {
				//去拉信息

				new DownBannerThread(params[0]).start();
				//定时器显示或者不显示
				new ShowBannerThread(params[0], bannerSwithIdle).start();

			} catch (Exception e) {
				
			}
			
			return null;
		}
		
	}
	
	/**
	 * 向后台上报用户信息，最多尝试5次
	 */
	private class UpUserInfoTask extends AsyncTask<Actions, Void , Boolean>{

		@Override
		protected Boolean doInBackground(Actions... params) {
			Boolean isFinished = false;
			try {
				if(MetaDataConfig.isNetworkAvailable(activity)){
					
					// Do-while with a pre-decrement allows exactly five attempts: after each
					// failure trynums goes 4, 3, 2, 1, 0, and the loop stops at 0. An exception
					// ends the retries early.
					int trynums = 5;
					do {
						isFinished = ProtocolManager.UpUserInfo(params[0]);
					} while(!isFinished && --trynums > 0);
				}
				
			} catch (Exception e) {
				isFinished = false;
			}
			return isFinished;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			isUpFinished = result;
			AppLog.e("isUpFinished", "isUpFinished="+isUpFinished);
			
			
		}

	}

	
}
