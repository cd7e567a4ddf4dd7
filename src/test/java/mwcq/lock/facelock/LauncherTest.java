/*
 * Tests the launcher and the first-run guide. On first run, FacelockPreferenceActivity starts
 * MwcqLockGuidePagesActivity and finishes. The guide's ViewFlipper moves forward only on
 * right-to-left flings. A fling on its last page clears the first-run flag and opens the settings
 * again. Once first run is over, the settings list holds a disable switch followed by six screens,
 * and clicking each opens the matching activity.
 */
package mwcq.lock.facelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import mwcq.lock.facelock.packages.FaceMatchActivity;
import mwcq.lock.facelock.packages.PackagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher and first-run guide, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void noLoginServer() {
		// A login that succeeds clears the first-run flag too: keep the launcher's login off the server.
		System.setProperty("http.proxyPort", "9");
	}

	/**
	 * Builds a down and an up event 10 ms apart at the same height, moving from fromX to toX with
	 * a horizontal speed of 1000. It returns whether onFling handled them; 300 to 100 is a
	 * right-to-left swipe.
	 */
	private static boolean fling(MwcqLockGuidePagesActivity guide, float fromX, float toX) {
		return guide.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0),
				MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0), 1000, 0);
	}

	@Test
	public void firstRunShowsGuideWhoseLastFlingOpensSettings() {
		FacelockPreferenceActivity launcher = Robolectric.buildActivity(FacelockPreferenceActivity.class).setup().get();
		Intent guideIntent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MwcqLockGuidePagesActivity.class.getName(), guideIntent.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		MwcqLockGuidePagesActivity guide = Robolectric.buildActivity(MwcqLockGuidePagesActivity.class, guideIntent).setup().get();
		ViewFlipper flipper = guide.findViewById(R.id.ViewFlipper01);
		// A left-to-right fling on the first page is not handled and leaves page 0 showing.
		assertFalse(fling(guide, 100, 300));
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(fling(guide, 300, 100));
		assertTrue(fling(guide, 300, 100));
		// Two forward flings reach child 2 while first run still holds and nothing has started;
		// the next fling from there is what ends the guide.
		assertEquals(2, flipper.getDisplayedChild());
		assertTrue(FaceLockApplication.getInstance().isFirstRunApplication());
		assertNull(shadowOf(guide).getNextStartedActivity());

		assertTrue(fling(guide, 300, 100));
		assertFalse(FaceLockApplication.getInstance().isFirstRunApplication());
		assertEquals(FacelockPreferenceActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void settingsSwitchTheLockAndOpenEachScreen() {
		// With first run already over, the launcher shows the settings instead of sending the user
		// to the guide.
		FaceLockApplication.getInstance().setFirstRunStatus(false);
		FacelockPreferenceActivity settings = Robolectric.buildActivity(FacelockPreferenceActivity.class).setup().get();
		assertFalse(settings.isFinishing());
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		// The order follows the list: item 0 is the disable switch, which starts no activity, so
		// its slot is null. Items 2 and 3 open the same browser with different Type extras.
		Class<?>[] screens = { null, ImageAcqisitionActivity.class, FaceImagebrowseActivity.class,
				FaceImagebrowseActivity.class, WeiboActivity.class, PackagesActivity.class, FaceMatchActivity.class };
		assertEquals(screens.length, adapter.getCount());

		list.performItemClick(null, 0, 0);
		// Clicking item 0 stores FaceLockDisabled as true in the default shared preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("FaceLockDisabled", false));
		for (int i = 1; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			Intent intent = shadowOf(settings).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (screens[i] == FaceImagebrowseActivity.class) {
				// i - 2 gives Type 0 for item 2 and Type 1 for item 3, the own-face and intruder
				// folders the browser reads.
				assertEquals(i - 2, intent.getIntExtra("Type", -1));
			}
		}
	}
}
