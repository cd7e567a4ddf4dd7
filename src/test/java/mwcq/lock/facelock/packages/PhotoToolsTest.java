/*
 * Drives the three photo screens through a faked camera result, the saved image file and the
 * upload to StandInServer. Each SCREENS row is read by position: 0 class, 1 and 2 expected width
 * and height, 3 file name under temple/, 4 upload path, 5 form field, 6 MIME type. Every test
 * loops over the rows in that order. setUp runs before each test: it starts the server and sends
 * AsyncTask work to the paused executor. An upload therefore runs only when the test calls
 * runAll(), and a click that starts none leaves the queue empty.
 */
package mwcq.lock.facelock.packages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import mwcq.lock.facelock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** The photo tools (packages tabs, app background, similar pictures, face match). */
@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {
	/** Each screen: its class, size, saved file, upload page, form field and content type. */
	private static final Object[][] SCREENS = {
			{ WebPackageActivity.class, 480, 800, "appbg.png", "/android/fastiv/Submit.asp", "Appbgimg", "image/png" },
			{ ImageOPTActivity.class, 640, 480, "temp.jpg", "/matchhtml5.php", "faceimg", "image/jpeg" },
			{ FaceMatchActivity.class, 640, 480, "match.jpg", "/facedetecthtml5.php", "faceimg", "image/jpeg" } };

	/** TitleTask's executor: the test runs the upload when it chooses, and sees when none starts. */
	private final PausedExecutorService uploads = new PausedExecutorService();
	/**
	 * Set in setUp. start() returns the same running instance each time, so one object answers for
	 * the uploads of every row.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start();
		// From here on every AsyncTask is queued on uploads instead of running. hasQueuedTasks()
		// then shows whether a click started an upload.
		ShadowPausedAsyncTask.overrideExecutor(uploads);
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Object[] screen) {
		// setup() takes the activity through create, start and resume and makes it visible. The
		// cast holds because column 0 of every row is an Activity subclass.
		return Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
	}

	/** Taps the camera button and answers as the system camera does, with a thumbnail in "data". */
	private static void takePhoto(Activity activity, int color) {
		activity.findViewById(R.id.btnCamera).performClick();
		// The click must start a capture for result, or this line throws on null. Callers
		// therefore mount external storage first: while it is unmounted, the camera button opens
		// nothing.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 160x120 thumbnail, smaller than every size in SCREENS, so the saved file's dimensions
		// show that the screen scaled it.
		Bitmap thumbnail = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(color);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
	}

	private static void draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// The bitmap is thrown away; callers only need this to finish without an exception.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void packagesShowsAppBackgroundThenSimilarPicturesTabs() {
		TabHost tabs = Robolectric.buildActivity(PackagesActivity.class).setup().get().getTabHost();
		// Tab 0 is current straight after setup, before any setCurrentTab call.
		assertEquals(0, tabs.getCurrentTab());
		String[][] expected = { { "App background", WebPackageActivity.class.getName() },
				{ "Similar pictures", ImageOPTActivity.class.getName() } };
		for (int i = 0; i < expected.length; i++) {
			tabs.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabs).getCurrentTabSpec());
			assertEquals(expected[i][0], tab.getIndicatorLabel());
			assertEquals(expected[i][1], tab.getContentAsIntent().getComponent().getClassName());
		}
		tabs.setCurrentTab(2);
		// Only two tabs exist, so after asking for index 2 the current tab spec lookup must throw.
		// A third tab would make this assertion fail.
		assertThrows(IndexOutOfBoundsException.class, () -> shadowOf(tabs).getCurrentTabSpec());
	}

	@Test
	public void eachScreenSavesTheScaledPhotoUploadsExactlyThatFileAndShowsTheAnswer() throws Exception {
		// Mounted storage lets the camera open and gives the screens a directory to save under.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Object[] screen : SCREENS) {
			Activity activity = open(screen);
			// The OR forces the alpha byte to 0xff so the colour is opaque: a random 0x00123456
			// becomes 0xff123456.
			takePhoto(activity, 0xff000000 | new Random().nextInt());
			File saved = new File(Environment.getExternalStorageDirectory(), "temple/" + screen[3]);
			// decodeFile fills the options' outWidth, outHeight and outMimeType, so the next lines
			// check the size and format of the file the screen wrote.
			BitmapFactory.Options options = new BitmapFactory.Options();
			assertNotNull(screen[3].toString(), BitmapFactory.decodeFile(saved.getPath(), options));
			assertEquals(screen[1], options.outWidth);
			assertEquals(screen[2], options.outHeight);
			assertEquals(screen[6], options.outMimeType);

			activity.findViewById(R.id.btnUpload).performClick();
			// The click must queue exactly one AsyncTask; runAll() runs it on this thread and
			// returns how many ran.
			assertEquals(1, uploads.runAll());
			// The server keeps only the last file per path, so this is the part just sent.
			// Comparing its bytes with the saved file shows the upload sends that file unchanged.
			StandInServer.Upload upload = server.lastUpload((String) screen[4]);
			assertEquals(screen[5], upload.field());
			assertEquals(screen[3], upload.fileName());
			assertEquals(screen[6], upload.contentType());
			assertArrayEquals(Files.readAllBytes(saved.toPath()), upload.bytes());
			if (screen[0] == WebPackageActivity.class) {
				continue; // no WebView: the upload alone
			}

			// The answer is shown in the screen's WebView; a failed upload loads nothing new.
			shadowOf(Looper.getMainLooper()).idle();
			WebView web = activity.findViewById(R.id.webView);
			assertEquals(View.VISIBLE, web.getVisibility());
			ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
			// The reply is loaded with the upload page as its base URL.
			assertEquals("http://203.0.113.12:8080" + screen[4], page.baseUrl);
			// The server's reply lists each stored part as "field: file name", so finding it here
			// proves the page shown is that reply.
			assertTrue(page.data, page.data.contains(screen[5] + ": " + screen[3]));
			// Moves the proxy port off the server so the repeated upload cannot connect.
			System.setProperty("http.proxyPort", "9");
			activity.findViewById(R.id.btnUpload).performClick();
			assertEquals(1, uploads.runAll());
			shadowOf(Looper.getMainLooper()).idle();
			// assertSame is used because any new load would record a new object; getting the same
			// one back means nothing was loaded after the failure.
			assertSame(page, shadowOf(web).getLastLoadDataWithBaseURL());
			// Sets http.proxyPort back to the running server's port before the next row.
			StandInServer.start();
		}
	}

	@Test
	public void withoutPhotoNothingIsSentAndWithoutSdCardNoCameraOpens() {
		for (Object[] screen : SCREENS) {
			Activity activity = open(screen);
			activity.findViewById(R.id.btnUpload).performClick();
			// No photo has been taken yet, so the click must queue nothing.
			assertFalse(uploads.hasQueuedTasks());

			// Storage is left unmounted in this test, so the camera click starts no activity and
			// shows one toast. The count starts from the running total so that toasts from earlier
			// rows don't count.
			int toasts = ShadowToast.shownToastCount();
			activity.findViewById(R.id.btnCamera).performClick();
			assertNull(shadowOf(activity).getNextStartedActivityForResult());
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		}
	}

	/** Retaking recycles the old photo; a cancelled camera must not leave it on screen to be drawn. */
	@Test
	public void aCancelledRetakeLeavesTheScreenDrawable() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Object[] screen : SCREENS) {
			Activity activity = open(screen);
			takePhoto(activity, 0xff336699);
			activity.findViewById(R.id.btnCamera).performClick();
			Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
			// The cancel comes after a first photo was shown, so the screen still holds that
			// photo's view when it is drawn next.
			shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
			draw(activity);
		}
	}

	/** A camera answer with no picture in it leaves nothing to scale, show or upload. */
	@Test
	public void aCameraAnswerWithoutPictureLeavesNothingToUpload() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Object[] screen : SCREENS) {
			Activity activity = open(screen);
			activity.findViewById(R.id.btnCamera).performClick();
			Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
			// RESULT_OK, but the intent carries only an unrelated extra and no "data". The screen
			// receives no bitmap, so the upload click that follows must queue nothing.
			shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("orientation", 0));
			activity.findViewById(R.id.btnUpload).performClick();
			assertFalse(uploads.hasQueuedTasks());
		}
	}

	/** The WebView with the camera bridge shows the tool's own server only; a load error shows the offline page. */
	@Test
	public void otherSitesOpenInTheBrowserAndALoadErrorShowsTheOfflinePage() {
		// Rows 1 and 2 only: copyOfRange's end index 3 is exclusive, and row 0's screen has no
		// WebView.
		for (Object[] screen : Arrays.copyOfRange(SCREENS, 1, 3)) {
			Activity activity = open(screen);
			WebView web = activity.findViewById(R.id.webView);
			WebViewClient client = shadowOf(web).getWebViewClient();
			String own = "http://203.0.113.12:8080" + screen[4] + "?page=2", other = "http://elsewhere.example/page";
			// A URL on the tool's own upload path is loaded in the WebView, and the client returns
			// true for it.
			assertTrue(client.shouldOverrideUrlLoading(web, own));
			assertEquals(own, shadowOf(web).getLastLoadedUrl());
			// A foreign URL is also consumed, but it leaves the last loaded URL unchanged and goes
			// to an ACTION_VIEW intent instead.
			assertTrue(client.shouldOverrideUrlLoading(web, other));
			assertEquals(own, shadowOf(web).getLastLoadedUrl());
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(other, browser.getDataString());

			// Both screens get the connection error, but only ImageOPTActivity is checked for the
			// asset page afterwards.
			client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "unreachable", own);
			if (screen[0] == ImageOPTActivity.class) {
				assertEquals("file:///android_asset/demo.html", shadowOf(web).getLastLoadedUrl());
			}
		}
	}
}
