package mwcq.lock.facelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import mwcq.lock.facelock.net.MwcqDeviceInfo;
import mwcq.lock.facelock.net.MwcqGlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The login, as the launcher starts it, against the stand-in login server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Holds one result; each login() takes its result out before the next login starts.
	 */
	private final BlockingQueue<Integer> results = new ArrayBlockingQueue<Integer>(1);
	private FaceLockApplication app;

	@Before
	public void setUp() {
		// Static globals keep the values of earlier tests, so the failure test could otherwise see
		// stored data.
		MwcqGlobalData.setModels(null);
		MwcqGlobalData.setUserInfo(null);
		app = FaceLockApplication.getInstance();
		app.setMwcqLoginListener(results::add);
	}

	private int login() throws InterruptedException {
		assertTrue(app.startLogin(0));
		// Waits up to 20 seconds; null means the listener was never called.
		Integer result = results.poll(20, TimeUnit.SECONDS);
		assertNotNull("no login result", result);
		return result;
	}

	@Test
	public void loginStoresModulesAndUser() throws Exception {
		StandInServer.start();
		assertEquals(0, login());
		assertNotNull(MwcqGlobalData.GetUrlByModelName("IFValidateFail"));
		String imei = MwcqDeviceInfo.GetInstance().getDeviceIMEI();
		String userId = MwcqGlobalData.getUserInfo().getUserId();
		// The user id is the device IMEI; when none is available, the fixed fallback value is
		// expected.
		assertEquals(imei != null ? imei : "460020393005067", userId);
		SharedPreferences preferences = app.getSharedPreferences("mwcq.lock.facelock", 0);
		assertEquals(userId, preferences.getString("UserId", null));
		// ModulesUrl begins with a module name followed by '@' and its URL.
		assertTrue(preferences.getString("ModulesUrl", "").startsWith("IFValidateFail@"));
		assertFalse(app.isFirstRunApplication());
		assertTrue(app.getUserInfoStatus());
		// The running flag is cleared: a second login starts again.
		assertEquals(0, login());
	}

	@Test
	public void unreachableServerReportsFailureAndStoresNothing() throws Exception {
		// All HTTP goes through a local proxy port that takes no connection, so the login cannot
		// reach any server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		assertEquals(1, login());
		assertNull(MwcqGlobalData.GetUrlByModelName("IFValidateFail"));
		assertNull(MwcqGlobalData.getUserInfo());
		assertTrue(app.isFirstRunApplication());
		assertFalse(app.getUserInfoStatus());
	}
}
