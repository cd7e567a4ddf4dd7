/*
 * Builds the XML bodies of server requests as strings, one method per request kind. Each writes a
 * root c element holding a k element that names the request, any request-specific payload, and an
 * srqh block of device fields. Those fields are the app version, an OS marker, the model, the IMSI
 * from MwcqDeviceInfo, and several elements that are always empty. On any serializer exception the
 * stack trace is printed and null is returned, so callers must handle a null body. Every call also
 * overwrites the static IVChatVersion.
 */
package mwcq.lock.facelock.net;

import android.util.Xml;

import java.io.StringWriter;

import mwcq.lock.facelock.FaceLockApplication;

import org.xmlpull.v1.XmlSerializer;

/*
 * 构造发送给服务器的XML请求数据
 */
public class MwcqHttpRequestXMLData {

	/**
	 * Set from the app info at the start of each builder, so it holds the version used by
	 * whichever method ran last.
	 */
	public static String IVChatVersion = null;

	// 1.取得XML字符串
	public String getMobileNumXmlData() {
		// Stays null unless the whole document is written without an exception.
		String xmlData = null;
		String mobile = FaceLockApplication.getInstance().getMobileNum();

		IVChatVersion = FaceLockApplication.getInstance().getMwcqAppInfo().getAppVersion();

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// Declares UTF-8 encoding and sets standalone to true in the XML header.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "c");

			{
				// 上传手机号
				serializer.startTag(null, "k");
				serializer.text("UploadMobile");
				serializer.endTag(null, "k");
			}

			serializer.startTag(null, "srqh");// start srqh
			{
				// App版本号
				serializer.startTag(null, "c1");
				serializer.text(IVChatVersion);
				serializer.endTag(null, "c1");

				// 设备操作系统标识
				serializer.startTag(null, "r2");
				// In this request r2, c2 and k1 stay empty, while the login builder fills r2 with
				// "1" and c2 with the device model.
				serializer.text("");
				serializer.endTag(null, "r2");

				serializer.startTag(null, "c2");
				serializer.text("");
				serializer.endTag(null, "c2");

				serializer.startTag(null, "k1");
				serializer.text("");
				serializer.endTag(null, "k1");

				// 手机号
				serializer.startTag(null, "e1");
				serializer.text(mobile);
				serializer.endTag(null, "e1");

				// IMSI
				serializer.startTag(null, "a1");
				// A null IMSI is replaced by a fixed literal, so the a1 element is never left
				// empty.
				if (MwcqDeviceInfo.GetInstance().getDeviceIMSI() != null)
					serializer.text(MwcqDeviceInfo.GetInstance().getDeviceIMSI());
				else
					serializer.text("460020393005067");
				serializer.endTag(null, "a1");

				serializer.startTag(null, "u1");
				serializer.text("");
				serializer.endTag(null, "u1");

				serializer.startTag(null, "t1");
				serializer.text("");
				serializer.endTag(null, "t1");

				serializer.startTag(null, "ac");
				serializer.text("");
				serializer.endTag(null, "ac");
			}
			serializer.endTag(null, "srqh");// end srqh
			serializer.endTag(null, "c");
			serializer.endDocument();
			// endDocument has already flushed the serializer into the writer, so the string here
			// is the complete document.
			xmlData = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return xmlData;
	}

	/**
	 * @return the xmlData
	 * 
	 */
	public String GetFistLoginXmlData() {
		// Unlike the other builders, the k element comes after srqh. a1 is repeated at root level
		// beside b1 for the IMEI, q2 for the OS release and p2 for the manufacturer.
		String xmlData = null;
		IVChatVersion = FaceLockApplication.getInstance().getMwcqAppInfo().getAppVersion();
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "c");
			serializer.startTag(null, "srqh");// start srqh
			{
				// App版本号
				serializer.startTag(null, "c1");
				serializer.text(IVChatVersion);
				serializer.endTag(null, "c1");

				// 设备操作系统标识
				serializer.startTag(null, "r2");
				serializer.text("1");
				serializer.endTag(null, "r2");

				// 设备型号
				serializer.startTag(null, "c2");
				serializer.text(MwcqDeviceInfo.GetInstance().getDeviceModel());
				serializer.endTag(null, "c2");

				serializer.startTag(null, "k1");
				serializer.text("");
				serializer.endTag(null, "k1");

				serializer.startTag(null, "e1");
				serializer.text("");
				serializer.endTag(null, "e1");

				// IMSI
				serializer.startTag(null, "a1");
				if (MwcqDeviceInfo.GetInstance().getDeviceIMSI() != null)
					serializer.text(MwcqDeviceInfo.GetInstance().getDeviceIMSI());
				else
					serializer.text("460020393005067");
				serializer.endTag(null, "a1");

				serializer.startTag(null, "u1");
				serializer.text("");
				serializer.endTag(null, "u1");

				serializer.startTag(null, "t1");
				serializer.text("");
				serializer.endTag(null, "t1");

				serializer.startTag(null, "ac");
				serializer.text("");
				serializer.endTag(null, "ac");

				// 基站位置
				serializer.startTag(null, "jz");
				
				// The location is joined by string concatenation, so a location L becomes "L,0"
				// and a null location becomes "null,0".
				serializer.text(MwcqDeviceInfo.GetInstance().getDeviceCellLocation() + ",0");
				serializer.endTag(null, "jz");
			}
			serializer.endTag(null, "srqh");// end srqh

			{
				// 用户登录
				serializer.startTag(null, "k");
				serializer.text("UserLogin");
				serializer.endTag(null, "k");
			}

			// 用户手机IMSI
			serializer.startTag(null, "a1");
			if (MwcqDeviceInfo.GetInstance().getDeviceIMSI() != null)
				serializer.text(MwcqDeviceInfo.GetInstance().getDeviceIMSI());
			else
				serializer.text("460020393005067");
			serializer.endTag(null, "a1");

			// 用户手机IMEI
			serializer.startTag(null, "b1");
			// A null IMEI falls back to the same fixed literal used for the IMSI.
			if (MwcqDeviceInfo.GetInstance().getDeviceIMEI() != null)
				serializer.text(MwcqDeviceInfo.GetInstance().getDeviceIMEI());
			else
				serializer.text("460020393005067");
			serializer.endTag(null, "b1");

			// 设备操作系统版本号
			serializer.startTag(null, "q2");
			// Uses the OS release cached when MwcqDeviceInfo was created, which can differ only if
			// setOSRELEASE was called since.
			serializer.text(MwcqDeviceInfo.GetInstance().getOSRELEASE());
			serializer.endTag(null, "q2");

			// 厂商标识
			serializer.startTag(null, "p2");
			// Sends the raw manufacturer string, not the numeric code from
			// getDeviceManufacturerId.
			serializer.text(MwcqDeviceInfo.GetInstance().getDeviceManufacturer());
			serializer.endTag(null, "p2");

			serializer.endTag(null, "c");
			serializer.endDocument();

			xmlData = writer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}

	/**
	 * @return the xmlData
	 * 
	 */
	public String GetIntruderFaceXmlData(String bimtapinfo, int type) {
		// bimtapinfo is already a String and is written unchanged as the img text, so any image
		// encoding has to happen before this call.
		String xmlData = null;
		IVChatVersion = FaceLockApplication.getInstance().getMwcqAppInfo().getAppVersion();
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "c");
			{
				// 请求类型
				serializer.startTag(null, "k");
				// type picks the request name: 0 ValidateFail, 1 SearchFail, 2 FaceAdd, 3
				// SelfMatch, 4 SendWeibo. Any other value writes no text and leaves an empty k
				// element.
				switch (type) {
				case 0:
					serializer.text("ValidateFail");
					break;
				case 1:
					serializer.text("SearchFail");
					break;
				case 2:
					serializer.text("FaceAdd");
					break;
				case 3:
					serializer.text("SelfMatch");
					break;
				case 4:
					serializer.text("SendWeibo");
					break;
				}

				serializer.endTag(null, "k");
			}
			{
				serializer.startTag(null, "img");
				serializer.text(bimtapinfo); // 图片内容
				serializer.endTag(null, "img");
			}

			serializer.startTag(null, "srqh");// start srqh
			{
				// App版本号
				serializer.startTag(null, "c1");
				serializer.text(IVChatVersion);
				serializer.endTag(null, "c1");

				// 设备操作系统标识
				serializer.startTag(null, "r2");
				serializer.text("1");
				serializer.endTag(null, "r2");

				// 设备型号
				serializer.startTag(null, "c2");
				serializer.text(MwcqDeviceInfo.GetInstance().getDeviceModel());
				serializer.endTag(null, "c2");

				serializer.startTag(null, "k1");
				serializer.text("");
				serializer.endTag(null, "k1");

				serializer.startTag(null, "e1");
				serializer.text("");
				serializer.endTag(null, "e1");

				// IMSI
				serializer.startTag(null, "a1");
				if (MwcqDeviceInfo.GetInstance().getDeviceIMSI() != null)
					serializer.text(MwcqDeviceInfo.GetInstance().getDeviceIMSI());
				else
					serializer.text("460020393005067");
				serializer.endTag(null, "a1");

				serializer.startTag(null, "u1");
				serializer.text("");
				serializer.endTag(null, "u1");

				serializer.startTag(null, "t1");
				serializer.text("");
				serializer.endTag(null, "t1");

				serializer.startTag(null, "ac");
				serializer.text("");
				serializer.endTag(null, "ac");

				// 基站位置
				serializer.startTag(null, "jz");
				serializer.text(MwcqDeviceInfo.GetInstance().getDeviceCellLocation() + ",0" );
				serializer.endTag(null, "jz");

				// The srqh block ends with a second a1 carrying the same IMSI as the first.
				serializer.startTag(null, "a1");
				if (MwcqDeviceInfo.GetInstance().getDeviceIMSI() != null)
					serializer.text(MwcqDeviceInfo.GetInstance().getDeviceIMSI());
				else
					serializer.text("460020393005067");
				serializer.endTag(null, "a1");
			}
			serializer.endTag(null, "srqh");// end srqh
			serializer.endTag(null, "c");
			serializer.endDocument();

			xmlData = writer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}

	/**
	 * @return the xmlData
	 * 
	 */
	public String GetSendWeiBoXmlData(String aAppIcon, String aAppName, String aDownUrl ) {
		// Writes k, then url, name and img in that order before srqh. The icon arrives as a string
		// and is written unchanged.
		String xmlData = null;
		IVChatVersion = FaceLockApplication.getInstance().getMwcqAppInfo().getAppVersion();
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "c");
			{
				// 发送微博
				serializer.startTag(null, "k");
				serializer.text("SendWeibo");
				serializer.endTag(null, "k");
			}

			{
				serializer.startTag(null, "url");
				serializer.text(aDownUrl); // app下载的地址
				serializer.endTag(null, "url");
			}
			serializer.startTag(null, "name");
			serializer.text(aAppName); // app 名称
			serializer.endTag(null, "name");
			{
				serializer.startTag(null, "img");
				serializer.text(aAppIcon); // app 图标
				serializer.endTag(null, "img");
			}

			serializer.startTag(null, "srqh");// start srqh
			{
				// App版本号
				serializer.startTag(null, "c1");
				serializer.text(IVChatVersion);
				serializer.endTag(null, "c1");

				// 设备操作系统标识
				serializer.startTag(null, "r2");
				serializer.text("1");
				serializer.endTag(null, "r2");

				// 设备型号
				serializer.startTag(null, "c2");
				serializer.text(MwcqDeviceInfo.GetInstance().getDeviceModel());
				serializer.endTag(null, "c2");

				serializer.startTag(null, "k1");
				serializer.text("");
				serializer.endTag(null, "k1");

				serializer.startTag(null, "e1");
				serializer.text("");
				serializer.endTag(null, "e1");

				// IMSI
				serializer.startTag(null, "a1");
				if (MwcqDeviceInfo.GetInstance().getDeviceIMSI() != null)
					serializer.text(MwcqDeviceInfo.GetInstance().getDeviceIMSI());
				else
					serializer.text("460020393005067");
				serializer.endTag(null, "a1");

				serializer.startTag(null, "u1");
				serializer.text("");
				serializer.endTag(null, "u1");

				serializer.startTag(null, "t1");
				serializer.text("");
				serializer.endTag(null, "t1");

				serializer.startTag(null, "ac");
				serializer.text("");
				serializer.endTag(null, "ac");

				// 基站位置
				serializer.startTag(null, "jz");
				serializer.text(MwcqDeviceInfo.GetInstance().getDeviceCellLocation() + ",0" );
				serializer.endTag(null, "jz");

				serializer.startTag(null, "a1");
				if (MwcqDeviceInfo.GetInstance().getDeviceIMSI() != null)
					serializer.text(MwcqDeviceInfo.GetInstance().getDeviceIMSI());
				else
					serializer.text("460020393005067");
				serializer.endTag(null, "a1");
			}
			serializer.endTag(null, "srqh");// end srqh
			serializer.endTag(null, "c");
			serializer.endDocument();

			xmlData = writer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlData;
	}
}
