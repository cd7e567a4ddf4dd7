package mwcq.lock.facelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The alarm number, and sharing an app to weibo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MountedApplication.class)
public class AlarmShareTest {
	/**
	 * Read when each test instance is built, so restoreProxy can put back the port the JVM had
	 * before a test changed it.
	 */
	private final String proxyPort = System.getProperty("http.proxyPort");

	@After
	public void restoreProxy() {
		System.setProperty("http.proxyPort", proxyPort);
	}

	@Test
	public void alarmNumberIsSavedAndShownNextTime() {
		WeiboActivity alarm = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		((EditText) alarm.findViewById(R.id.telephonecalledit)).setText("13800138000");
		alarm.findViewById(R.id.okbutton).performClick();
		assertEquals("报警信息已经保存!", ShadowToast.getTextOfLatestToast());

		WeiboActivity again = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.telephonecalledit)).getText().toString());

		// Saved again unchanged, the file keeps its size; it stays in the app's own folder.
		File saved = new File(again.getFilesDir(), "Facelock/weiboinfo.od");
		// The same number is saved twice more, once from yet another fresh screen, so an unchanged
		// length shows that saving replaces the content rather than appending to it.
		long size = saved.length();
		again.findViewById(R.id.okbutton).performClick();
		Robolectric.buildActivity(WeiboActivity.class).setup().get().findViewById(R.id.okbutton).performClick();
		assertEquals(size, saved.length());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Facelock/weiboinfo.od").exists());

		// A file that can't be written is not reported as saved.
		assertTrue(saved.delete() && saved.mkdir());
		again.findViewById(R.id.okbutton).performClick();
		assertEquals("报警信息保存失败!", ShadowToast.getTextOfLatestToast());
	}

	/** Shares on its own thread; returns once the answer's toast is shown. */
	private static void share(MwcqActivity activity, String name) throws InterruptedException {
		// The toast count before sharing; the loop below ends when it changes, meaning the share
		// thread has answered.
		int toasts = ShadowToast.shownToastCount();
		activity.SendWeiBoMessage(activity.getAppIcon(), name, "http://apps.example/facelock.apk");
		// At most 500 passes of 20 ms, about 10 seconds. Each pass idles the main looper so that
		// toasts posted from the share thread are actually shown.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The progress dialog the share opened must be closed by the time its answer's toast
		// appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareToastsSuccessAndIsRecordedOrToastsFailureWhenRefusedOrUnreachable() throws Exception {
		// A known 24x24 png at temp/appicon.png, so the icon that reaches the server can be
		// recognised by its width.
		File temp = new File(Environment.getExternalStorageDirectory(), "temp");
		temp.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(temp, "appicon.png"));
		Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StandInServer server = StandInServer.start();
		MwcqActivity activity = Robolectric.buildActivity(MwcqActivity.class).setup().get();

		share(activity, "Face Lock");
		assertEquals(activity.getString(R.string.mwcq_toast_hint_8), ShadowToast.getTextOfLatestToast());
		// Counted after the one good share, so the last comparison shows the refused and the
		// unreachable shares recorded nothing more.
		int shares = server.shares().size();
		StandInServer.Share share = server.shares().get(shares - 1);
		assertEquals("Face Lock", share.name());
		assertEquals("http://apps.example/facelock.apk", share.url());
		assertEquals(24, BitmapFactory.decodeByteArray(share.icon(), 0, share.icon().length).getWidth());

		share(activity, ""); // refused: no app name
		assertEquals(activity.getString(R.string.mwcq_toast_hint_9), ShadowToast.getTextOfLatestToast());
		// Every later request goes to a port that takes no connection, so the share must fail
		// without reaching the server.
		System.setProperty("http.proxyPort", "9"); // closed
		share(activity, "Face Lock");
		assertEquals(activity.getString(R.string.mwcq_toast_hint_9), ShadowToast.getTextOfLatestToast());
		assertEquals(shares, server.shares().size());
	}
}
