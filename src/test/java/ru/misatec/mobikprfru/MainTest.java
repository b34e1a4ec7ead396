/*
 * Checks Main end to end under Robolectric: tab and pager sync, start-up and menu refreshes
 * against a TestSite feed, the time limit between refreshes, and error toasts for an absent or
 * broken feed. It also covers an old database being rebuilt, the menu's information dialogs and
 * the radio toggle. Tests that need a feed set site; tests that leave it null run with no server.
 */
package ru.misatec.mobikprfru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.misatec.mobikprfru.TestSite.count;
import static ru.misatec.mobikprfru.TestSite.material;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	static final long NOW = System.currentTimeMillis() / 1000;
	/**
	 * One item per section, dated relative to NOW: the leading material has three picture sizes
	 * and the important one two, so a refresh is expected to store five pictures and two imaterial
	 * rows; the announcement falls a day ahead.
	 */
	static final String FEED = "<materials><leadingmaterials>"
			+ material("leadingmaterial", 101, NOW - 3600, "Первый", "small", "medium", "large")
			+ "</leadingmaterials><importantmaterials>"
			+ material("importantmaterial", 201, NOW - 7200, "Важный", "small", "large")
			+ "</importantmaterials><announcements><announcement id=\"301\" pubdate=\"" + NOW + "\">"
			+ "<url>http://news.example/material/301.html</url><title>Митинг</title><actdate>" + (NOW + 86400)
			+ "</actdate><region>Москва</region></announcement></announcements><allmaterials>"
			+ material("newmaterial", 401, NOW - 60, "Новость") + "</allmaterials></materials>";
	TestSite site;

	@After
	public void tearDown() {
		TestSite.tearDown(site);
	}

	static void minuteLater(Main main) throws Exception {
		Field time = Main.class.getDeclaredField("refreshTime");
		time.setAccessible(true);
		// Moves the private refreshTime back by REFRESH_LIMIT_TIME plus one second, so the next
		// menu refresh passes the time limit at once; a refresh must already have set refreshTime,
		// or calling getTime on null throws.
		time.set(main, new Date(((Date) time.get(main)).getTime() - Main.REFRESH_LIMIT_TIME - 1000));
	}

	static boolean toast(int text) throws InterruptedException {
		return AppHost.idleUntil(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text)), 20000);
	}

	@Test
	public void startShowsSixTabsAndOpensOnLeadingArticles() throws Exception {
		site = new TestSite(FEED);
		Main main = AppHost.startMain();
		ActionBar bar = main.getSupportActionBar();
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		int[] captions = {R.string.projectslinks_caption, R.string.media_caption, R.string.leading_articles_caption,
				R.string.imp_articles_caption, R.string.announcement_caption, R.string.all_articles_caption};
		assertEquals(6, bar.getTabCount());
		// Tab captions must follow this order, and index 2 is where both the bar and the pager
		// start.
		for (int i = 0; i < 6; i++) assertEquals(main.getString(captions[i]), bar.getTabAt(i).getText());
		assertEquals(2, bar.getSelectedNavigationIndex());
		assertEquals(2, pager.getCurrentItem());
		// Selecting a tab moves the pager and paging selects the tab, so the two stay in step both
		// ways.
		bar.selectTab(bar.getTabAt(5));
		assertEquals(5, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
	}

	@Test
	public void startupRefreshStoresEverySectionAndReloadsLists() throws Exception {
		site = new TestSite(FEED);
		Main main = AppHost.startMain();
		assertTrue(AppHost.refreshed(main));
		assertEquals(main.mProgressDialog.getMax(), main.mProgressDialog.getProgress());
		assertEquals(2, count("imaterial"));
		assertEquals(5, count("npicture"));
		assertEquals(1, count("imaterial/pic_medium/"));
		assertEquals(2, count("imaterial/pic_small/"));
		assertEquals(1, count("announcement"));
		assertEquals(1, count("newmaterial"));
		assertTrue(AppHost.idleUntil(() -> AppHost.tab(main, 2).getListAdapter().getCount() == 1
				&& AppHost.tab(main, 3).getListAdapter().getCount() == 1, 10000));
		assertFalse(ShadowToast.showedToast(main.getString(R.string.loading_nonew)));
	}

	@Test
	public void refreshFromMenuStoresOnlyWhatIsNewAndNotTwiceAMinute() throws Exception {
		site = new TestSite(FEED);
		Main main = AppHost.startMain();
		assertTrue(AppHost.refreshed(main));
		// The feed now has a second news item, but this refresh comes right after the start-up
		// one, so the test expects the nothing-new toast and still one stored news item.
		site.setFeed(FEED.replace("</allmaterials>", material("newmaterial", 402, NOW, "Ещё") + "</allmaterials>"));
		shadowOf(main).clickMenuItem(Main.REFRESH_ID);
		assertTrue(toast(R.string.loading_nonew));
		assertEquals(1, count("newmaterial"));

		// Clears recorded toasts so later checks see only toasts shown from here on.
		ShadowToast.reset();
		minuteLater(main);
		shadowOf(main).clickMenuItem(Main.REFRESH_ID);
		assertTrue(AppHost.idleUntil(() -> count("newmaterial") == 2 && !main.mProgressDialog.isShowing(), 20000));
		// Only item 402 is added; the two materials already stored are not stored twice.
		assertEquals(2, count("imaterial"));
		// Runs the looper a little longer so a late toast would be recorded before the check.
		AppHost.idleUntil(() -> false, 200);
		assertFalse(ShadowToast.showedToast(main.getString(R.string.loading_nonew)));

		minuteLater(main);
		// Same feed a minute later: nothing new to store, so the toast is expected again.
		shadowOf(main).clickMenuItem(Main.REFRESH_ID);
		assertTrue(toast(R.string.loading_nonew));
	}

	@Test
	public void refreshWithoutConnectionGivesConnectionError() throws Exception {
		// No site is started here, so the refresh cannot connect.
		assertTrue(AppHost.refreshed(AppHost.startMain()));
		assertTrue(toast(R.string.loading_connerr));
	}

	@Test
	public void badFeedsGiveListErrorAndStoreNothing() throws Exception {
		// Two bad feeds: the first 200 characters of a good one, cut off mid-document, and one
		// with the leading material removed by the pattern. Each must give the list error toast
		// and leave all four tables empty.
		for (String feed : new String[] {FEED.substring(0, 200), FEED.replaceAll("<leadingmaterial .*</leadingmaterial>", "")}) {
			site = new TestSite(feed);
			ShadowToast.reset();
			assertTrue(AppHost.refreshed(AppHost.startMain()));
			assertTrue(toast(R.string.loading_listerr));
			assertEquals(0, count("imaterial") + count("announcement") + count("newmaterial") + count("npicture"));
			// Each round stops its own server before the next starts; site is then cleared so
			// tearDown has nothing left to stop.
			site.server.stop(0);
		}
		site = null;
	}

	@Test
	public void olderDatabaseIsRebuiltAndWhatsNewShowsOnce() throws Exception {
		// Creates the app's database file at version 20 with a bare imaterial table before Main
		// first opens it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("mobikprfru.db"), null);
		old.execSQL("CREATE TABLE imaterial (_id INTEGER PRIMARY KEY, title TEXT)");
		old.setVersion(20);
		old.close();
		assertEquals(0, count("imaterial/pic_medium/"));

		site = new TestSite(FEED);
		Main main = AppHost.startMain();
		assertTrue(AppHost.idleUntil(() -> main.WhatsNewDialog.isShowing(), 20000));
		// After the rebuild the WhatsNew dialog shows and DBupdate is already false, so the later
		// refresh must not show the dialog again.
		assertFalse(Main.DBupdate);
		main.WhatsNewDialog.dismiss();
		minuteLater(main);
		shadowOf(main).clickMenuItem(Main.REFRESH_ID);
		assertTrue(toast(R.string.loading_nonew));
		assertFalse(main.WhatsNewDialog.isShowing());
	}

	@Test
	public void menuItemsOpenTheirInformationDialogs() throws Exception {
		Main main = AppHost.startMain();
		// Each row holds the menu id, title string, text string and text view id; tags holds the
		// matching dialog fragment tag at the same index.
		int[][] items = {{Main.JOIN_ID, R.string.join_title, R.string.join_text, R.id.join_tv_text},
				{Main.INFO_ID, R.string.partyinfo_title, R.string.partyinfo_text, R.id.partyabout_tv_text},
				{Main.PROGRAM_ID, R.string.program_title, R.string.program_text, R.id.program_tv_text},
				{Main.CHARTER_ID, R.string.сharter_title, R.string.сharter_text, R.id.charter_tv_text},
				{Main.ABOUT_ID, R.string.mainmenu_about_caption, R.string.about_author, R.id.about_dialog_author}};
		String[] tags = {"joindialog", "partyaboutdialog", "programdialog", "charterdialog", "aboutdialog"};
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i][0]);
			// Gives the fragment transaction time to run so findFragmentByTag sees the dialog.
			AppHost.idleUntil(() -> false, 100);
			Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tags[i])).getDialog();
			assertTrue(dialog.isShowing());
			assertEquals(main.getString(items[i][1]), shadowOf(dialog).getTitle());
			TextView text = (TextView) dialog.findViewById(items[i][3]);
			assertEquals(Html.fromHtml(main.getString(items[i][2])).toString(), text.getText().toString());
			// The dialog text is compared as plain text, and at least one link span must remain.
			assertTrue(text.getUrls().length > 0);
			dialog.dismiss();
		}
	}

	/** Turns to the radio tab and returns the bound service's player. */
	static ShadowMediaPlayer radioPlayer(Main main) throws Exception {
		((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(1);
		// radioBound turns true once the service connection arrives; the bound service's private
		// mediaPlayer field is then read by reflection.
		assertTrue(AppHost.idleUntil(() -> main.radioBound, 5000));
		Field player = SoundService.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		return shadowOf((MediaPlayer) player.get(main.radio));
	}

	@Test
	public void radioToggleBuffersPlaysPausesAndResumes() throws Exception {
		Main main = AppHost.startMain();
		ShadowMediaPlayer radio = radioPlayer(main);
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.radio_play_btn);
		View bar = main.findViewById(R.id.radio_progress);
		toggle.performClick();
		// AppHost gave the stream a preparation delay of 1000 ms, so right after the tap the
		// player is preparing with the progress bar showing; one second of looper time later it
		// has started and the bar is hidden.
		assertTrue(AppHost.idleUntil(() -> radio.getState() == State.PREPARING, 5000));
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(State.STARTED, radio.getState());
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// Tapping while playing pauses; tapping again starts it again.
		toggle.performClick();
		assertEquals(State.PAUSED, radio.getState());
		toggle.performClick();
		AppHost.idleUntil(() -> false, 100);
		assertEquals(State.STARTED, radio.getState());
	}

	@Test
	public void radioPausedWhilePreparingStaysPausedUntilTurnedOn() throws Exception {
		Main main = AppHost.startMain();
		ShadowMediaPlayer radio = radioPlayer(main);
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.radio_play_btn);
		toggle.performClick();
		assertTrue(AppHost.idleUntil(() -> radio.getState() == State.PREPARING, 5000));
		// A tap during preparation leaves the player prepared but not started once the second
		// passes, with the bar hidden; only the next tap starts it.
		toggle.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(State.PREPARED, radio.getState());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.radio_progress).getVisibility());
		toggle.performClick();
		AppHost.idleUntil(() -> false, 100);
		assertEquals(State.STARTED, radio.getState());
	}
}
