/*
 * Checks the list tabs against rows stored straight through the content provider. Each test stores
 * rows, starts Main on one tab and waits for its list. It then compares row texts, reads a pixel
 * of row pictures and, for taps, checks the intent that was started. Pager positions used are 0
 * projects, 2 leading, 3 important, 4 announcements and 5 all news.
 */
package ru.misatec.mobikprfru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest {
	/**
	 * Seconds since the epoch, the unit stored in the pubdate and actdate columns and passed to
	 * Utils.
	 */
	static final long NOW = System.currentTimeMillis() / 1000;
	TestSite site;

	@Before
	public void serveNoFeed() throws Exception {
		site = new TestSite(null);
	}

	@After
	public void tearDown() {
		TestSite.tearDown(site);
	}

	static void store(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		// Pairs alternate column name and value, and each value is stored as its String form; an
		// odd count throws on the last name, whose value index is past the end.
		for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	/**
	 * Stores one material row and one picture row linked by mid, so each material here has exactly
	 * one picture, of the given size; type goes into the tp column.
	 */
	static void storeMaterial(long id, int type, long pubdate, String pic, int size) {
		store(MaterialContract.Entry.CONTENT_URI, "_id", id, "tp", type, "pubdate", pubdate, "title", "Материал " + id,
				"desc", "Описание " + id, "url", "http://news.example/material/" + id + ".html");
		store(PictureContract.Entry.CONTENT_URI, "mid", id, "size", size, "uri", "http://news.example/pics/" + pic + ".png");
	}

	/** Starts Main on the given tab and waits for its list to hold count rows and show them. */
	static ListView open(int position, int count) throws Exception {
		Main main = AppHost.startMain();
		((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(position);
		// The page for a position may not exist until the pager makes it, so the tab is checked
		// for null first; more than one laid-out child is also awaited, since callers read rows 0
		// and 1 as visible children.
		assertTrue(AppHost.idleUntil(() -> AppHost.tab(main, position) != null
				&& AppHost.tab(main, position).getListAdapter().getCount() == count
				&& AppHost.tab(main, position).getListView().getChildCount() > 1, 20000));
		return AppHost.tab(main, position).getListView();
	}

	static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	static boolean showsColour(ListView list, int row, int id, int colour) {
		return showsColour((ImageView) list.getChildAt(row).findViewById(id), colour);
	}

	static boolean showsColour(ImageView view, int colour) {
		Drawable picture = view.getDrawable();
		// Pictures load in the background, so this is false until a bitmap is set and is polled
		// through idleUntil; only pixel (2, 2) is compared.
		return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().getPixel(2, 2) == colour;
	}

	@Test
	public void leadingArticlesShowTenNewestWithMediumPictures() throws Exception {
		for (int i = 0; i < 11; i++) storeMaterial(10 + i, 1, NOW - 1000 + i, i % 2 == 0 ? "102m" : "101m", 2);
		storeMaterial(30, 1, NOW, "101s", 1);
		storeMaterial(31, 2, NOW, "201m", 2);
		// Of the twelve type-1 materials, id 30 is the newest but has only a size-1 picture, and
		// id 31 is type 2; the test expects ten rows, ids 20 down to 11, so id 10, the oldest with
		// a size-2 picture, is left out.
		ListView list = open(2, 10);
		assertEquals("Материал 20", text(list, 0, R.id.leading_title));
		assertEquals("Описание 20", text(list, 0, R.id.leading_desc));
		assertEquals("Материал 19", text(list, 1, R.id.leading_title));
		// Row 0 is id 20, stored with i 10 and so file 102m; row 1 is id 19, odd i 9, so file
		// 101m.
		assertTrue(AppHost.idleUntil(() -> showsColour(list, 0, R.id.leading_image, Color.rgb(40, 120, 200))
				&& showsColour(list, 1, R.id.leading_image, Color.rgb(200, 40, 40)), 20000));
	}

	@Test
	public void importantArticlesShowNewestWithSmallPictures() throws Exception {
		storeMaterial(40, 2, NOW - 7200, "202s", 1);
		storeMaterial(41, 2, NOW - 3600, "201s", 1);
		storeMaterial(42, 2, NOW, "201m", 2);
		storeMaterial(43, 1, NOW, "101s", 1);
		// Only ids 40 and 41 are type 2 with a size-1 picture; the test expects 41, an hour old,
		// above 40, two hours old, with the absolute date from Utils.getPubdate.
		ListView list = open(3, 2);
		assertEquals("Материал 41", text(list, 0, R.id.important_title));
		assertEquals(Utils.getPubdate(NOW - 3600), text(list, 0, R.id.important_pubdate));
		assertEquals("Материал 40", text(list, 1, R.id.important_title));
		assertTrue(AppHost.idleUntil(() -> showsColour(list, 0, R.id.important_image, Color.rgb(230, 160, 20)), 20000));
	}

	@Test
	public void announcementsShowOnlyComingOnesSoonestFirst() throws Exception {
		long[][] dates = {{50, NOW - 3600}, {51, NOW + 7200}, {52, NOW + 3600}};
		for (long[] d : dates) {
			store(AnnouncementContract.Entry.CONTENT_URI, "_id", d[0], "pubdate", NOW - 9000, "actdate", d[1],
					"title", "Анонс " + d[0], "region", "Регион " + d[0], "url", "http://news.example/material/301.html");
		}
		// Each pair is id and actdate: 50 an hour past, 51 two hours ahead, 52 one hour ahead; the
		// test expects 52, then 51, and 50 not shown.
		ListView list = open(4, 2);
		assertEquals("Анонс 52", text(list, 0, R.id.announcement_title));
		assertEquals(Utils.getPubdate(NOW + 3600), text(list, 0, R.id.announcement_actdate));
		assertEquals("Регион 52", text(list, 0, R.id.announcement_region));
		assertEquals("Анонс 51", text(list, 1, R.id.announcement_title));
	}

	@Test
	public void allNewsShowNewestFirstAndOpenTheTappedOne() throws Exception {
		store(NewsMaterialContract.Entry.CONTENT_URI, "_id", 60, "pubdate", NOW - 2 * 86400, "title", "Старая",
				"url", "http://news.example/material/401.html");
		store(NewsMaterialContract.Entry.CONTENT_URI, "_id", 61, "pubdate", NOW - 3 * 3600, "title", "<b>Свежая</b>",
				"url", "http://news.example/material/402.html");
		ListView list = open(5, 2);
		assertEquals("Свежая", text(list, 0, R.id.news_title));
		// Three hours back gives the period text, while the tap below still carries the raw title
		// with its tags and the stored pubdate.
		assertEquals("3 часа назад", text(list, 0, R.id.news_pubdate));
		assertEquals("Старая", text(list, 1, R.id.news_title));
		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DisplayMaterial.class.getName(), started.getComponent().getClassName());
		assertEquals("http://news.example/material/402.html", started.getStringExtra("url"));
		assertEquals("<b>Свежая</b>", started.getStringExtra("title"));
		assertEquals(NOW - 3 * 3600, started.getLongExtra("pubdate", 0));
	}

	@Test
	public void projectsLinksListThirteenSitesAndOpenTheTappedOne() throws Exception {
		ListView list = open(0, 13);
		for (int i = 0; i < 13; i++) {
			// getView with no view to reuse builds each of the 13 rows, including ones not laid
			// out on screen; only the first six carry a logo.
			View row = list.getAdapter().getView(i, null, list);
			Drawable logo = ((ImageView) row.findViewById(R.id.project_item_pic)).getDrawable();
			if (i < 6) assertNotNull(logo); else assertNull(logo);
		}
		assertEquals("Официальный интернет-сайт ЛКСМ РФ", text(list, 2, R.id.project_item_title));
		shadowOf(list).performItemClick(2);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://komsomolrf.ru/"), started.getData());
	}
}
