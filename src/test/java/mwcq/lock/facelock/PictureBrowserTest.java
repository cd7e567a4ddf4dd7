package mwcq.lock.facelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mwcq.lock.facelock.net.MwcqGlobalData;
import mwcq.lock.facelock.net.MwcqModelItem;
import mwcq.lock.facelock.packages.MwcqSysBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The picture browser, and the web page it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MountedApplication.class)
public class PictureBrowserTest {
	/**
	 * A fixed base time, so modification times and the date text do not depend on the clock; ages
	 * are milliseconds added to it.
	 */
	private static final long T0 = 1_700_000_000_000L;

	private final String proxyPort = System.getProperty("http.proxyPort");

	@Before
	public void setUp() {
		// Clears the module URLs a login stores, so the first upload case runs as if never logged
		// in.
		MwcqGlobalData.setModels(null);
	}

	@After
	public void restoreProxy() {
		System.setProperty("http.proxyPort", proxyPort);
	}

	private static File folder(int type) {
		// Type 0 reads facepic and any other type lockpic; mkdirs also creates Facelock when
		// needed and leaves an existing folder as it is.
		File dir = new File(Environment.getExternalStorageDirectory(), type == 0 ? "Facelock/facepic" : "Facelock/lockpic");
		dir.mkdirs();
		return dir;
	}

	/** A jpg picture of the given width, modified at T0 + age. */
	private static void picture(File dir, String name, int width, long age) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		// Only the width varies, so each picture can be recognised by its width once shown.
		Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// A larger age means a newer picture.
		new File(dir, name).setLastModified(T0 + age);
	}

	private static FaceImagebrowseActivity open(int type) {
		Intent intent = new Intent().putExtra("Type", type);
		FaceImagebrowseActivity browser = Robolectric.buildActivity(FaceImagebrowseActivity.class, intent).setup().get();
		// Runs whatever the screen posted to the main looper while loading, so the gallery is
		// filled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return browser;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 passes of 20 ms, about 20 seconds, idling the main looper each time so
		// results posted from the upload thread get handled.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
		// One more idle runs anything posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps an upload button and waits for the upload thread to open a page or, when it opens none, to close the dialog. */
	private static Intent upload(FaceImagebrowseActivity browser, int button, boolean opens) throws InterruptedException {
		browser.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Taken right after the click, this is the dialog the upload opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// When a page is expected it waits for a started activity; otherwise it waits for the
		// dialog to close. peek leaves the intent in place, so getNextStartedActivity below still
		// returns it, or null if none was started.
		waitFor(() -> opens ? shadowOf(browser).peekNextStartedActivity() != null : !dialog.isShowing());
		assertFalse(dialog.isShowing());
		return shadowOf(browser).getNextStartedActivity();
	}

	private static void login() throws InterruptedException {
		BlockingQueue<Integer> result = new ArrayBlockingQueue<Integer>(1);
		FaceLockApplication.getInstance().setMwcqLoginListener(result::add);
		FaceLockApplication.getInstance().startLogin(0);
		// The login must report 0 within 20 seconds, or later uploads have no module URLs.
		assertEquals(Integer.valueOf(0), result.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void showsDecodableJpgsNewestFirstAndDeletesAll() throws Exception {
		File dir = folder(1);
		picture(dir, "a.jpg", 30, 1000);
		picture(dir, "b.jpg", 50, 3000);
		// Ages 1000, 3000 and 2000 give the order b, c, a, which differs from name order.
		picture(dir, "c.jpg", 40, 2000);
		// Newest of all, but a png, so it must not be shown.
		picture(dir, "d.png", 60, 4000);
		// A jpg name holding five bytes that do not decode to a picture; also newer than the rest,
		// but left out.
		Files.write(new File(dir, "e.jpg").toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		new File(dir, "e.jpg").setLastModified(T0 + 5000);

		FaceImagebrowseActivity browser = open(1);
		Gallery gallery = browser.findViewById(R.id.Gallery01);
		assertEquals(3, gallery.getCount());
		// Newest first: b (50), c (40), a (30).
		int[] widths = { 50, 40, 30 };
		for (int i = 0; i < 3; i++) {
			assertEquals(widths[i], ((Bitmap) gallery.getItemAtPosition(i)).getWidth());
		}
		// The status line is the selected picture's time in this format, then CRLF and its
		// position out of the count. Both sides use the default time zone.
		String date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(T0 + 3000));
		assertEquals(date + "\r\n(1/3)", ((TextView) browser.findViewById(R.id.imageview_status)).getText().toString());
		// For intruder pictures, only the search upload button is visible.
		assertEquals(View.GONE, browser.findViewById(R.id.CheckSimilarphotos).getVisibility());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.SearchSimilarphotos).getVisibility());

		// Delete empties the whole folder, including the png and the undecodable file, not just
		// the shown pictures.
		browser.findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, dir.list().length);
		assertEquals(0, gallery.getCount());
	}

	@Test
	public void uploadsSelectedPictureAndOpensItsUrl() throws Exception {
		StandInServer server = StandInServer.start();
		login();
		// Type 1 (intruders) uploads as SearchFail, type 0 (own faces) as SelfMatch.
		Object[][] cases = { { 1, R.id.SearchSimilarphotos, "SearchFail" }, { 0, R.id.CheckSimilarphotos, "SelfMatch" } };
		for (Object[] c : cases) {
			int type = (Integer) c[0];
			picture(folder(type), "old.jpg", 30, 1000);
			// The newer picture is selected first, so the stored upload must be 70 wide.
			picture(folder(type), "new.jpg", 70, 2000);
			FaceImagebrowseActivity browser = open(type);
			Intent page = upload(browser, (Integer) c[1], true);
			assertEquals(MwcqSysBrowserActivity.class.getName(), page.getComponent().getClassName());
			String url = page.getStringExtra("strurl");
			// The server keys each stored picture by the URL it returned, and keeps it as png
			// bytes even though the source was a jpg.
			StandInServer.Picture stored = server.pictures().get(url);
			assertEquals(c[2], stored.kind());
			assertEquals(70, BitmapFactory.decodeByteArray(stored.png(), 0, stored.png().length).getWidth());

			// The web page opens the URL it is given.
			MwcqSysBrowserActivity web = Robolectric.buildActivity(MwcqSysBrowserActivity.class, page).setup().get();
			assertEquals(url, shadowOf((WebView) web.findViewById(R.id.WatchLiveWebView)).getLastLoadedUrl());
		}
	}

	@Test
	public void uploadWithoutLoginOrSelectionOrWithAFailedAnswerClosesDialogAndOpensNothing() throws Exception {
		StandInServer server = StandInServer.start();
		// Counted before all three tries, so the final comparison shows none of them stored a
		// picture.
		int stored = server.pictures().size();
		picture(folder(1), "a.jpg", 30, 1000);
		FaceImagebrowseActivity browser = open(1);
		// setUp cleared the module URLs, so without a login there is nowhere to upload to.
		assertNull(upload(browser, R.id.SearchSimilarphotos, false));

		// Logged in, but every picture deleted: nothing is selected.
		login();
		browser.findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(upload(browser, R.id.SearchSimilarphotos, false));

		// Logged in with a picture selected, but the module answers 404.
		for (MwcqModelItem module : MwcqGlobalData.getModels()) module.setUrl(module.getUrl().replace("validate", "gone"));
		picture(folder(1), "b.jpg", 30, 2000);
		// A fresh browser lists b.jpg and selects it; the old one still shows the emptied gallery.
		assertNull(upload(open(1), R.id.SearchSimilarphotos, false));
		assertEquals(stored, server.pictures().size());
	}
}
