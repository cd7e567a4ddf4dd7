/*
 * Drives the SDK end to end under Robolectric against a local HTTP server that keeps points and
 * installs per IMEI. Before each test the server is started, the SDK's static state is reset,
 * storage is mounted, a new IMEI and an active Wi-Fi network are set, and a real host Activity is
 * built. The helpers idle the main looper and poll until a condition holds or 30 seconds pass. The
 * tests cover the device report, the offer page, points, banners in both orientations, an APK
 * download with install credit, and the offline path.
 */
package com.dalrefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The offer-wall SDK as the README's host activity uses it, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	/**
	 * Sent as appid in the offer URL, which offerListOpensTheOfferPageOfThisAppAndDevice checks.
	 */
	static final String APP_ID = "01234567890123456789012345678902";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private String imei;
	private Activity host;

	@Before
	public void device() {
		server = StandInServer.start();
		// The SDK's singleton and banner store are static: each test starts a fresh SDK.
		ReflectionHelpers.setStaticField(Actions.class, "instance", null);
		BannerManager.setBannersID(new Vector<Integer>());
		BannerManager.setBannerV(new Vector<Banner>());
		BannerManager.selectedBanner = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Taking nanoTime modulo 10^13 gives up to 13 digits after "35", so each test uses a
		// different IMEI.
		imei = "35" + (System.nanoTime() % 10_000_000_000_000L); // the server keeps points per IMEI
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		shadowOf(connectivity()).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		// A plain Activity taken fully through setup; the SDK uses it as its host.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The banner threads never end on their own (the SDK lives as long as the process): stop this test's. */
	@After
	public void stopBannerThreads() throws InterruptedException {
		// Threads are found by type among all live threads. ShowBannerThread's isRun is cleared
		// before the interrupt, DownBannerThread gets only the interrupt, and each join waits up
		// to 10 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ShowBannerThread) ((ShowBannerThread) t).isRun = false;
			if (t instanceof ShowBannerThread || t instanceof DownBannerThread) {
				t.interrupt();
				t.join(10000);
			}
		}
	}

	/** A connected network of that type, with no extra info. */
	private static NetworkInfo network(int type, String name) {
		// Subtype 0, available and connected. The type name is set by reflection afterwards
		// because newInstance does not take one.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Each round first idles the main looper, so callbacks the SDK posted there run before the
		// condition is checked.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			// A timeout fails the test instead of letting it hang.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private static Intent started(Activity from) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-element array carries the intent out of the lambda, because a lambda can only
		// capture effectively final locals.
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Started as the README's activity does; returns once the device report's reply is taken in. */
	private Actions start() throws InterruptedException {
		// The Handler is created on the test thread, which under Robolectric is the main looper's
		// thread.
		Actions actions = Actions.getInstance(host, APP_ID, new Handler());
		await(() -> actions.isUpFinished);
		return actions;
	}

	private AppWebView offerPage(Actions actions) throws InterruptedException {
		actions.showOfferList();
		// The intent that showOfferList started is used to build the AppWebView, just as the
		// system would launch it.
		return Robolectric.buildActivity(AppWebView.class, started(host)).setup().get();
	}

	@Test
	public void startReportsTheDeviceAndTakesBackTheBannerIds() throws Exception {
		start();
		// A newly reported IMEI has 100 points on the server, and the banner ids come back as 1,
		// 2, 3 in order.
		assertEquals(Integer.valueOf(100), server.points(imei));
		assertEquals(Arrays.asList(1, 2, 3), BannerManager.getBannersID());
	}

	@Test
	public void aMobileNetworkWithoutApnNameStillReportsTheDevice() throws Exception {
		shadowOf(connectivity()).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE")); // no APN name
		start();
		// The report still reaches the server, which the same balance of 100 shows.
		assertEquals(Integer.valueOf(100), server.points(imei));
	}

	@Test
	public void offerListOpensTheOfferPageOfThisAppAndDevice() throws Exception {
		AppWebView page = offerPage(start());
		String url = shadowOf(page.webView).getLastLoadedUrl();
		// Both ids must appear in the loaded URL as query parameters.
		assertTrue(url, url.contains("appid=" + APP_ID) && url.contains("imei=" + imei));
		assertTrue(fetch(url).contains("load://com.example.offer1;"));
	}

	@Test
	public void withoutNetworkNothingIsSentAndTheOfferListIsAnAlert() throws Exception {
		shadowOf(connectivity()).setActiveNetworkInfo(null); // no network: none active, none listed
		shadowOf(connectivity()).setDefaultNetworkActive(false);
		MetaDataConfig.savePoint("50"); // the balance an earlier session stored
		Actions actions = Actions.getInstance(host, APP_ID, new Handler());
		actions.showOfferList();
		// Spending is refused with no network even though the stored 50 covers 10, and getPoints
		// returns the stored balance unchanged.
		assertFalse(actions.spendPoints(10));
		assertEquals(50, actions.getPoints());
		FutureTask<Void> drained = new FutureTask<>(() -> null); // after every task the SDK queued
		// SERIAL_EXECUTOR runs tasks in order, so when this empty task has run, every task queued
		// before it has run too.
		AsyncTask.SERIAL_EXECUTOR.execute(drained);
		drained.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();

		// Without a network the offer list appears as an alert dialog instead of a started
		// activity.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(host).getNextStartedActivity());
		// No report was made: isUpFinished stays false and the server has no record of this IMEI.
		assertFalse(actions.isUpFinished);
		assertNull(server.points(imei));
		assertEquals(50, MetaDataConfig.getPointFromLocal());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void bannersAreDownloadedShownAtScreenWidthRotatedAndOpenTheirPage() throws Exception {
		Actions actions = start();
		actions.initBannerLayout(host, 8, 8, true, 8);
		actions.setBannerSwithIdle(1);
		actions.downLoadBanner();
		actions.showBanner(true);
		// The test waits for all three banners and a first shown URL, then for the URL to change,
		// which shows the banners rotate.
		await(() -> BannerManager.getBannerV().size() == 3 && actions.bannerweburl != null);
		String first = actions.bannerweburl;
		await(() -> !first.equals(actions.bannerweburl));

		String url = actions.bannerweburl;
		// The shown URL carries this device's IMEI and ends with d= followed by the banner id.
		assertTrue(url, url.startsWith("http://offers.example:5224/showPage?imei=" + imei + "&d="));
		assertTrue(actions.imageView.isShown());
		Bitmap shown = ((BitmapDrawable) actions.imageView.getDrawable()).getBitmap();
		assertEquals(480, shown.getWidth()); // 320x50 scaled to the width
		// The height keeps the proportion: 50 * 480 / 320 = 75.
		assertEquals(75, shown.getHeight());
		// The id after the last "=" selects the colour the server painted that banner, checked at
		// the centre pixel (240, 37).
		int id = Integer.parseInt(url.substring(url.lastIndexOf('=') + 1));
		assertEquals(StandInServer.bannerColor(id), shown.getPixel(240, 37));
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) actions.imageView.getLayoutParams()).gravity);

		// A click starts AppWebView on the same URL.
		actions.imageView.performClick();
		AppWebView page = Robolectric.buildActivity(AppWebView.class, started(host)).setup().get();
		assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	public void landscapeBannersTakeTheLandscapeRatio() throws Exception {
		Actions actions = start();
		actions.initBannerLayout(host, 8, 8, false, 8);
		// The ratio is 4 while setBanner runs and 8 afterwards, so the assertions show it is
		// applied when the banner is set, not when it is later read.
		BannerManager.setLayoutLandscapeRatio(4);
		Banner banner = new Banner();
		banner.setShowUrl("http://offers.example:5224/showPage?d=1");
		banner.setBitmap(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888));
		BannerManager.saveBanner(banner);
		BannerManager.setBanner(actions);
		BannerManager.setLayoutLandscapeRatio(8);
		Bitmap shown = ((BitmapDrawable) actions.imageView.getDrawable()).getBitmap();
		assertEquals(120, shown.getHeight()); // a quarter of the 480 high screen
		// Scaling 320x50 to a height of 120 gives a width of 120 * 320 / 50 = 768.
		assertEquals(768, shown.getWidth());
	}

	@Test
	public void pointsComeFromTheServerAndSpendingIsCheckedLocallyFirst() throws Exception {
		Actions actions = start();
		// The first call starts a fetch from the server and stores the result locally; the await
		// below watches that local value.
		actions.getPoints();
		await(() -> MetaDataConfig.getPointFromLocal() == 100);
		assertEquals(100, actions.getPoints());

		// 101 is more than the local 100, so it is refused and the local balance stays 100. 30 is
		// accepted, and both the server and the local value drop to 70.
		assertFalse(actions.spendPoints(101));
		assertEquals(100, MetaDataConfig.getPointFromLocal());
		assertTrue(actions.spendPoints(30));
		await(() -> Integer.valueOf(70).equals(server.points(imei)) && MetaDataConfig.getPointFromLocal() == 70);
	}

	@Test
	public void offerDownloadSavesTheApkOpensTheInstallerAndTheInstallEarnsPoints() throws Exception {
		AppWebView page = offerPage(start());
		Matcher load = Pattern.compile("href=\"(load://[^\"]+)\"").matcher(fetch(shadowOf(page.webView).getLastLoadedUrl()));
		assertTrue(load.find());
		String link = load.group(1).replace("&amp;", "&");
		assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link));
		String offer = shadowOf(page.webView).getLastLoadedUrl();
		assertEquals(link.substring(link.indexOf(';') + 1), offer);
		Matcher apk = Pattern.compile("href=\"([^\"]+\\.apk)\"").matcher(fetch(offer));
		assertTrue(apk.find());

		// Empty user agent and content disposition, the APK MIME type and a length of 0.
		shadowOf(page.webView).getDownloadListener().onDownloadStart(apk.group(1), "", "",
				"application/vnd.android.package-archive", 0);
		Intent installer = started(page);
		// The file is saved under download/ and named after the package.
		File saved = new File(Environment.getExternalStorageDirectory(), "download/com.example.offer1.apk");
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(saved), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The saved file must match the server's bytes exactly.
		try (InputStream in = new URL(apk.group(1)).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}

		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.offer1"));
		// The install receiver is registered during the download. Waiting for it keeps the
		// broadcast from being sent before anything listens.
		await(() -> shadowOf(app).hasReceiverForIntent(added));
		app.sendBroadcast(added);
		// The install adds 100 points, taking the local balance from 100 to 200.
		await(() -> MetaDataConfig.getPointFromLocal() == 200);
		// Only this IMEI's installs are compared, and there must be exactly one, with the package
		// and the offer fields.
		assertEquals(Arrays.asList(new StandInServer.Install(imei, "com.example.offer1", "offer", "1")),
				server.installs().stream().filter(i -> i.imei().equals(imei)).toList());
		assertEquals(Integer.valueOf(200), server.points(imei));
		assertFalse(shadowOf(app).hasReceiverForIntent(added)); // one report per download
	}

	/** A link without ".apk" is saved as one; a file that can't be written ends that download alone. */
	@Test
	public void aLinkWithoutApkSuffixIsSavedAsApkAndAnUnwritableFileDoesNotBlockTheNextTry() throws Exception {
		AppWebView page = offerPage(start());
		String link = "http://offers.example:5224/download/com.example.offer2";
		File saved = new File(Environment.getExternalStorageDirectory(), "download/com.example.offer2.apk");
		assertTrue(saved.mkdirs()); // a folder where the file goes
		// The MIME type is empty and the link has no .apk, yet the target file is offer2.apk,
		// where a folder now sits.
		shadowOf(page.webView).getDownloadListener().onDownloadStart(link, "", "", "", 0);
		FutureTask<Void> drained = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(drained);
		drained.get(10, TimeUnit.SECONDS);
		// The blocked write starts no installer.
		assertNull(shadowOf(page).getNextStartedActivity());

		// Removing the folder lets the second try write the file and open the installer on it.
		assertTrue(saved.delete());
		shadowOf(page.webView).getDownloadListener().onDownloadStart(link, "", "", "", 0);
		assertEquals(Uri.fromFile(saved), started(page).getData());
		try (InputStream in = new URL(link).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
	}
}
