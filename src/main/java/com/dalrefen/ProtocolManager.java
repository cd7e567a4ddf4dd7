/*
 * Runs the SDK's request and response exchanges with the server. Each call builds a Protocol with
 * a PTConfig command code and an SDKVer header, writes the customer fields from
 * Tools.getCustomerBytes plus any call-specific values into the body, and sends it by POST through
 * HttpConn. It then reads a binary reply field by field from the content's input stream, in a
 * fixed order. UpUserInfo supplies the paths, stored in Actions, that the point, spend and
 * feedback calls append to baseUrl, and it hands banner ids to BannerManager.
 */
package com.dalrefen;

import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.util.Vector;

public class ProtocolManager {

	/**
	 * 请求OfferList、BannerID、获取积分UL、消费积分UL、安装反馈UL
	 * 
	 * @return 请求是否成功
	 */
	public static boolean UpUserInfo(Actions actions) throws Exception {
		boolean flag = false;
		try {
			String urlString = MetaDataConfig.baseUrl + "/userInfo";
			Protocol pt = new Protocol(PTConfig.UP_USERINFO, "UpUserInfo");
			pt.addHeader("SDKVer", MetaDataConfig.SDKVer);
			Customer cs = actions.getCustomer();
			byte[] bytArrayOut = Tools.getCustomerBytes(cs);
			pt.getContent().getDos().write(bytArrayOut);
			new HttpConn().request(urlString, "POST", pt);
			DataInputStream dis = pt.getContent().getDis();
			if (dis != null) {
				System.out.println(dis.available());
				// Reply order: offer list path, banner count, banner path, that many banner ids,
				// then the get-point, spend-point and feedback paths.
				String offerlistUrl = dis.readUTF();
				actions.setOfferlistUrl(offerlistUrl);
				// Example: a count of 2 makes the loop below read two ints after the banner path,
				// before the get-point path.
				int bannerCount = dis.readInt();
				String bannerUrl = dis.readUTF();
				actions.setBannerUrl(bannerUrl);
				if (bannerCount > 0) {
					Vector<Integer> bannerIds = new Vector<Integer>();
					for (int i = 0; i < bannerCount; i++) {
						int bannerId = dis.readInt();
						bannerIds.add(bannerId);
					}
					if (bannerIds.size() > 0) {
						BannerManager.setBannersID(bannerIds);
					}
				}
				String getPointUrl = dis.readUTF();
				actions.setGetPointUrl(getPointUrl);
				String spendPointUrl = dis.readUTF();
				actions.setSpendPointUrl(spendPointUrl);
				String feedBackUrl = dis.readUTF();
				actions.setFeedbackUrl(feedBackUrl);
				System.out.println(actions.getGetPointUrl() + ","
						+ actions.getSpendPointUrl() + ","
						+ actions.getFeedbackUrl());
				// Reached only when every field was read; any exception, including a short reply,
				// is logged and false is returned instead of thrown.
				flag = true;
			}

		} catch (Exception e) {
			AppLog.e("", Tools.getExceptionMsg(e));
		}
		return flag;
	}

	/**
	 * 安装反馈
	 * 
	 * @param offerLevel
	 * @param bannerId
	 */
	public static int UpInstalledInfo(Actions actions, String packageName,
			String offerLevel, String bannerId) {
		// Returned unchanged on any failure, so 0 also covers a missing reply or a null customer
		// making getApp_id throw.
		int point = 0;
		try {
			String urlString = MetaDataConfig.baseUrl
					+ actions.getFeedbackUrl();
			Protocol pt = new Protocol(PTConfig.UP_INSTALLEDINFO,
					"UpInstalledInfo");
			pt.addHeader("SDKVer", MetaDataConfig.SDKVer);
			Customer cs = actions.getCustomer();
			System.out.println(cs == null);
			System.out.println(cs.getApp_id());
			byte[] bytArrayOut = Tools.getCustomerBytes(cs);
			// Body order: customer fields, then package name, offer level and banner id as UTF
			// strings; the server must read them in this order.
			pt.getContent().getDos().write(bytArrayOut);
			pt.getContent().getDos().writeUTF(packageName);
			pt.getContent().getDos().writeUTF(offerLevel);
			pt.getContent().getDos().writeUTF(bannerId);
			HttpConn conn = new HttpConn();
			System.out.println("UpInstalledInfo:" + urlString);
			conn.request(urlString, "POST", pt);
			DataInputStream dis = pt.getContent().getDis();
			if (dis != null) {
				System.out.println(dis.available());
				point = dis.readInt();
				AppLog.e("installed", "point = " + point);
			}
		} catch (Exception e) {
			AppLog.e("", Tools.getExceptionMsg(e));
		}
		return point;
	}

	/**
	 * 获取banner消息，用于展示banner
	 * 
	 * @param getBannerUrl
	 * @param bannerId
	 * @return 执行是否成功
	 */
	public static boolean getBanners(Actions actions, String getBannerUrl,
			int bannerId) throws Exception {
		boolean flag = false;
		try {
			String urlString = MetaDataConfig.baseUrl + getBannerUrl;
			Protocol pt = new Protocol(PTConfig.GET_BANNERS, "getBanners");
			pt.addHeader("SDKVer", MetaDataConfig.SDKVer);
			HttpConn conn = new HttpConn();
			Customer cs = actions.getCustomer();
			byte[] bytArrayOut = Tools.getCustomerBytes(cs);
			// Here the banner id comes before the customer fields, unlike in the other requests.
			pt.getContent().getDos().writeInt(bannerId);
			pt.getContent().getDos().write(bytArrayOut);
			conn.request(urlString, "POST", pt);
			DataInputStream dis = pt.getContent().getDis();
			if (dis != null) {
				String showUrl = dis.readUTF();
				String imageUrl = dis.readUTF();
				AppLog.e("", showUrl + "  : " + imageUrl);
				// The same HttpConn then fetches the image by GET, and the bitmap is decoded from
				// that connection's stream.
				conn.request(imageUrl, "GET", null);
				Banner banner = new Banner();
				banner.setShowUrl(showUrl);
				banner.setBitmap(BitmapFactory.decodeStream(conn
						.getInputStream()));
				BannerManager.saveBanner(banner);
			}
			// Set even when no reply stream arrived, so true only means nothing threw.
			flag = true;
		} catch (Exception e) {
			AppLog.e("", Tools.getExceptionMsg(e));
			throw e; // DownBannerThread queues the id again
		}
		return flag;
	}

	/**
	 * 获取积分
	 */
	public static String getPointsFromServer(Actions actions) {
		// Empty means failure or no reply; otherwise it holds the server's int as decimal text,
		// e.g. 120 becomes "120".
		String getPoint = "";
		try {
			String urlString = MetaDataConfig.baseUrl + actions.getGetPointUrl();
			Protocol pt = new Protocol(PTConfig.GET_POINT, "getPointsFromServer");
			pt.addHeader("SDKVer", MetaDataConfig.SDKVer);
			Customer cs = actions.getCustomer();
			byte[] bytArrayOut = Tools.getCustomerBytes(cs);
			pt.getContent().getDos().write(bytArrayOut);
			HttpConn conn = new HttpConn();
			conn.request(urlString, "POST", pt);
			DataInputStream dis = pt.getContent().getDis();
			if (dis != null) {
				System.out.println(dis.available());
				int point = dis.readInt();
				AppLog.e("installed", "point = " + point);
				getPoint = point + "";
			}
		} catch (Exception e) {
			AppLog.e("", Tools.getExceptionMsg(e));
		}
		return getPoint;

	}
	
	/**
	 * 消费积分
	 * @param consumptionValue
	 */
	public static String spendPointsFromServer(Actions actions,int consumptionValue) {
		String spendPoint = "";
		try {
			String urlString = MetaDataConfig.baseUrl + actions.getSpendPointUrl();
			Protocol pt = new Protocol(PTConfig.SPEND_POINT, "spendPointsFromServer");
			pt.addHeader("SDKVer", MetaDataConfig.SDKVer);
			Customer cs = actions.getCustomer();
			byte[] bytArrayOut = Tools.getCustomerBytes(cs);
			pt.getContent().getDos().write(bytArrayOut);
			// The amount follows the customer fields as a four-byte big-endian int.
			pt.getContent().getDos().writeInt(consumptionValue);
			HttpConn conn = new HttpConn();
			conn.request(urlString, "POST", pt);
			DataInputStream dis = pt.getContent().getDis();
			if (dis != null) {
				System.out.println(dis.available());
				int point = dis.readInt();
				AppLog.e("installed", "point = " + point);
				// Holds whatever int the server returns, as text; it stays empty on failure.
				spendPoint = point + "";
			}
		} catch (Exception e) {
			AppLog.e("", Tools.getExceptionMsg(e));
		}
		return spendPoint;

	}
}
