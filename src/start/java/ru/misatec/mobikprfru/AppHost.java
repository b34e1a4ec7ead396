package ru.misatec.mobikprfru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does for the app what Android does for an installed one and Robolectric leaves to its caller:
 * SoundService answers Main's bindService, and the media player knows the radio stream. Also waits
 * for Main's work and finds its tabs. Used by the start and the tests.
 */
public class AppHost {

	public static Main startMain() {
		Application app = RuntimeEnvironment.getApplication();
		SoundService service = Robolectric.buildService(SoundService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SoundService.class),
				new ComponentName(app, SoundService.class), service.onBind(null));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RadioPlayer.uriRadioStream),
				new ShadowMediaPlayer.MediaInfo(3600000, 1000));
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Runs the main looper until done holds; the feed, the loaders and the pages finish off it. */
	public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Waits until the refresh's progress dialog has been shown and closed. */
	public static boolean refreshed(Main main) throws InterruptedException {
		return idleUntil(() -> ShadowDialog.getLatestDialog() == main.mProgressDialog
				&& !main.mProgressDialog.isShowing(), 20000);
	}

	/** The list page at a tab's position, once the pager has made it. */
	public static ListFragment tab(Main main, int position) {
		return (ListFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + position);
	}
}
