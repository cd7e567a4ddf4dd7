/*
 * Parses XML responses from an InputStream with Android's pull parser in three ways.
 * ParserFirstLogin walks the whole document and pushes what it finds into MwcqGlobalData and
 * MwcqLoginConfig as side effects. ParserSearchFail returns the text of the last imageurl element.
 * ParserAddface reports whether any s3 element reads exactly OK. Each method builds its own
 * parser, reads the stream as UTF-8 and loops on next() until END_DOCUMENT; none of them closes
 * the stream, and parse errors propagate to the caller as exceptions.
 */
package mwcq.lock.facelock.net;

import android.util.Xml;

import java.io.InputStream;

import mwcq.promgr.util.WhiteList;

import org.xmlpull.v1.XmlPullParser;

public class MwcqReadXmlByPullService {
	/**
	 * Keeps one in-progress holder per section: model for md, uInfo for user and mWhiteList for
	 * whitelist. A START_TAG of the section creates the holder, child START_TAGs fill it only
	 * while it is non-null, and the section's END_TAG commits it and sets it back to null. Child
	 * tags met outside their section are ignored because the holder is null then.
	 */
	public static void ParserFirstLogin(InputStream inxml) throws Exception {
		MwcqModelItem model = null;
		MwcqUserInfo uInfo = null;
		WhiteList mWhiteList = null;

		// Set when an advert tag starts and never reset in this method, so once an advert tag has
		// been seen, every later flag element updates the global advert flag.
		boolean inAdvert = false;
		// Accumulates name@url; for each closed md, e.g. modules (A, u1) and (B, u2) give
		// "A@u1;B@u2;".
		String modulsUrl = "";// 放模块列表;
		// 取得XMl result过来的数据
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(inxml, "utf-8");
		int eventType = xmlpull.getEventType();// 相对于这个的XML文件解析
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("s3".equals(xmlpull.getName())) {

				}
				if ("md".equals(xmlpull.getName())) {// 模块
					model = new MwcqModelItem();
				} else if (model != null) {
					if ("mn".equals(xmlpull.getName())) {
						// nextText() reads the element's text and leaves the parser on its
						// END_TAG, which the loop's next() then steps past, so leaf elements never
						// reach the END_TAG case below.
						model.setName(xmlpull.nextText());
					} else if ("url".equals(xmlpull.getName())) {
						model.setUrl(xmlpull.nextText());
					}
				}
				if ("user".equals(xmlpull.getName())) {// 用户信息
					uInfo = new MwcqUserInfo();
				} else if (uInfo != null) {
					/** 用户ID **/
					if ("userid".equals(xmlpull.getName())) {
						uInfo.setUserId(xmlpull.nextText());
						/** 用户昵称 **/
					} else if ("nickname".equals(xmlpull.getName())) {
						uInfo.setNickName(xmlpull.nextText());
					} else if ("sex".equals(xmlpull.getName())) {
						uInfo.setSex(xmlpull.nextText());
					} else if ("birthday".equals(xmlpull.getName())) {
						uInfo.setBirthday(xmlpull.nextText());
					} else if ("age".equals(xmlpull.getName())) {
						uInfo.setAge(xmlpull.nextText());
					} else if ("city".equals(xmlpull.getName())) {
						uInfo.setCity(xmlpull.nextText());
					} else if ("level".equals(xmlpull.getName())) {
						uInfo.setLevel(xmlpull.nextText());
					} else if ("image".equals(xmlpull.getName())) {
						uInfo.setImage(xmlpull.nextText());
					} else if ("mobile".equals(xmlpull.getName())) {
						uInfo.setMobile(xmlpull.nextText());
					} else if ("address".equals(xmlpull.getName())) {
						uInfo.setAddress(xmlpull.nextText());
					} else if ("msg_count".equals(xmlpull.getName())) {
						uInfo.setMsg_count(xmlpull.nextText());
					} else if ("msg_url".equals(xmlpull.getName())) {
						uInfo.setMsg_Url(xmlpull.nextText());
						/** 判断是否绑定微博 **/
					} else if ("sina_is_login".equals(xmlpull.getName())) {
						String login = xmlpull.nextText();
						// Only the exact text "1" counts as bound; "0", "true" or empty text all
						// give false.
						if ("1".equals(login)) {
							uInfo.setLogInweibo(true);
						} else {
							uInfo.setLogInweibo(false);
						}

					}
				}
				if ("advert".equals(xmlpull.getName())) {
					inAdvert = true;
				} else if (inAdvert && "flag".equals(xmlpull.getName())) {

					String flage = xmlpull.nextText();
					MwcqGlobalData.setmAdvertFlag(flage);
				}
				/** 白名单 **/
				if ("whitelist".equals(xmlpull.getName())) {
					mWhiteList = new WhiteList();
				} else if (mWhiteList != null) {
					if ("wlurl".equals(xmlpull.getName())) {
						// <wlurl>获取白名单的地址</wlurl>
						
						mWhiteList.setGetwhiteAddress(xmlpull.nextText());
						
					} else if ("Parseurl".equals(xmlpull.getName())) {
						
						//<Parseurl>验证白名单的地址</Parseurl>
						mWhiteList.setParsewhiteAdress(xmlpull.nextText());
					}

				}

				break;

			case XmlPullParser.END_TAG:

				// The whole accumulated string is saved again after every module, so after the
				// last md the stored value lists all modules in document order.
				if ("md".equals(xmlpull.getName())) {
					if (model != null) {
						MwcqGlobalData.AddModelItem(model);
						modulsUrl = modulsUrl + model.getName() + "@"
								+ model.getUrl() + ";";// 每个模块字串最后用;分割；
						MwcqLoginConfig modulesUrlConfig = new MwcqLoginConfig();
						modulesUrlConfig.saveModulesUrl(modulsUrl);
						model = null;
					}
				}
				// 保存白名单列表
				if ("whitelist".equals(xmlpull.getName())) {
					if (mWhiteList != null) {
						// 保存白名单列表
						MwcqGlobalData.setWhitelist(mWhiteList);
						mWhiteList = null;
					}

				}
				// 保存用户信息
				if ("user".equals(xmlpull.getName())) {
					// uInfo is non-null here as long as a user START_TAG came first. Only the ten
					// profile fields are persisted; msg_count, msg_url and the weibo flag live
					// only on the global object.
					MwcqGlobalData.setUserInfo(uInfo);
					MwcqLoginConfig userinfoConfig = new MwcqLoginConfig();
					userinfoConfig.saveAddress(uInfo.getAddress());
					userinfoConfig.saveAge(uInfo.getAge());
					userinfoConfig.saveBirthday(uInfo.getBirthday());
					userinfoConfig.saveCity(uInfo.getCity());
					userinfoConfig.saveImage(uInfo.getImage());
					userinfoConfig.saveLevel(uInfo.getLevel());
					userinfoConfig.saveMobile(uInfo.getMobile());
					userinfoConfig.saveNickName(uInfo.getNickName());
					userinfoConfig.saveSex(uInfo.getSex());
					userinfoConfig.saveUserId(uInfo.getUserId());
					uInfo = null;
				}
				break;

			default:
				break;
			}
			eventType = xmlpull.next();
		}
	}

	/**
	 * Returns the text of the last imageurl element, or "" when there is none; s3 text is read and
	 * discarded.
	 */
	public static String ParserSearchFail(InputStream inxml) throws Exception {
		// 取得XMl result过来的数据
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(inxml, "utf-8");
		int eventType = xmlpull.getEventType();// 相对于这个的XML文件解析
		String Url = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				{
				String retry = xmlpull.getName();
				if ("imageurl".equals(retry)) {
					
					Url = xmlpull.nextText();
				}
				if ("s3".equals(retry)) {
					// 读过s3的内容，不使用其结果
					xmlpull.nextText();
				}
				
			}
				break;
			default:
				break;
			}
			eventType = xmlpull.next();
		}
		return Url;
	}
	
	/**
	 * Returns true once any s3 text equals "OK", case-sensitive, so "ok" or "OK " give false; a
	 * later s3 never resets it.
	 */
	public static boolean ParserAddface(InputStream inxml) throws Exception {
		// 取得XMl result过来的数据
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(inxml, "utf-8");
		int eventType = xmlpull.getEventType();// 相对于这个的XML文件解析
		boolean isOk = false;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				{
				String retry = xmlpull.getName();
				if ("s3".equals(retry)) {
					String flag = xmlpull.nextText();
					if("OK".equals(flag)){
						isOk = true;
					}
				}
				
			}
				break;
			default:
				break;
			}
			eventType = xmlpull.next();
		}
		return isOk;
	}

}
