/*
 * Checks the material page, opened from a tap in the leading list, from a hand-built intent, or
 * through Main.ShowMaterial. Each page is awaited until its progress bar hides. The tests then
 * check its texts, main picture, gallery, video button, error text and share intent.
 */
package ru.misatec.mobikprfru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialTest {
	TestSite site;

	@After
	public void tearDown() {
		TestSite.tearDown(site);
	}

	/** Opens the material Main was asked to show, as Android would, and waits for its page. */
	static DisplayMaterial open(Intent intent) throws Exception {
		DisplayMaterial material = Robolectric.buildActivity(DisplayMaterial.class, intent).setup().get();
		// The bar is hidden both after a load and after a failure, so this wait also serves the
		// unreachable page test.
		assertTrue(AppHost.idleUntil(() -> material.findViewById(R.id.material_progressBar).getVisibility() == View.INVISIBLE, 20000));
		return material;
	}

	static String text(DisplayMaterial material, int id) {
		// Compared trimmed, so leading or trailing whitespace in the page text does not count.
		return ((TextView) material.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void tappedMaterialShowsItsPagePicturesAndVideo() throws Exception {
		// The feed is read from stubs/site/export/mobi.xml as UTF-8 and served for the start-up
		// refresh.
		site = new TestSite(new String(Files.readAllBytes(Paths.get("stubs/site/export/mobi.xml")), "UTF-8"));
		Main main = AppHost.startMain();
		assertTrue(AppHost.refreshed(main));
		ListView leading = AppHost.tab(main, 2).getListView();
		// The wait's result is ignored; row 1 is tapped either way, and the intent it starts opens
		// the page.
		AppHost.idleUntil(() -> leading.getChildCount() == 2, 10000);
		shadowOf(leading).performItemClick(1);
		DisplayMaterial material = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		assertEquals("Видеообращение к избирателям", text(material, R.id.material_title));
		assertEquals("Автор: Иван Петров", text(material, R.id.material_pubdate));
		assertEquals("Обращение записано в Москве.", text(material, R.id.material_descr));
		assertEquals("Текст материала «Видеообращение к избирателям».", text(material, R.id.material_textbody));
		assertEquals(View.INVISIBLE, material.findViewById(R.id.material_loading).getVisibility());
		ImageView picture = (ImageView) material.findViewById(R.id.material_img);
		assertTrue(AppHost.idleUntil(() -> ListsTest.showsColour(picture, Color.rgb(230, 230, 30)), 20000));

		Gallery gallery = (Gallery) material.findViewById(R.id.material_gallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(2, gallery.getAdapter().getCount());
		// Choosing gallery item 1 must change the main picture, checked by a pixel.
		gallery.performItemClick(null, 1, 1);
		assertTrue(AppHost.idleUntil(() -> ListsTest.showsColour(picture, Color.rgb(0, 150, 150)), 20000));

		View play = material.findViewById(R.id.play_btn);
		assertEquals(View.VISIBLE, play.getVisibility());
		int[] at = new int[2];
		play.getLocationInWindow(at);
		// The centre of the play button in window coordinates: its location plus half its size.
		float x = at[0] + play.getWidth() / 2f, y = at[1] + play.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		View window = material.getWindow().getDecorView();
		// A down and an up 50 ms apart, sent through the window root, act as a real tap on that
		// point.
		window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idleUntil(() -> false, 100);
		Intent video = shadowOf(material).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(Uri.parse("http://youtu.be/Xy7video01"), video.getData());
	}

	@Test
	public void announcementPageShowsDatePlaceInsteadOfAuthor() throws Exception {
		// With a site but no feed, the page loads; for an announcement the author line shows date
		// and place, and the play button and gallery are gone.
		site = new TestSite(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayMaterial.class)
				.putExtra("url", "http://news.example/material/301.html").putExtra("title", "Митинг");
		DisplayMaterial material = open(intent);
		assertEquals("01.03.2035, Москва", text(material, R.id.material_pubdate));
		assertEquals(View.GONE, material.findViewById(R.id.play_btn).getVisibility());
		assertEquals(View.GONE, material.findViewById(R.id.material_gallery).getVisibility());
	}

	@Test
	public void unreachablePageStopsLoadingAndSaysSo() throws Exception {
		// No site is started, so the page load fails: the loading text stays visible and reads the
		// connection error.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayMaterial.class)
				.putExtra("url", "http://news.example/material/301.html").putExtra("title", "Митинг");
		DisplayMaterial material = open(intent);
		assertEquals(material.getString(R.string.loading_connerr), text(material, R.id.material_loading));
		assertEquals(View.VISIBLE, material.findViewById(R.id.material_loading).getVisibility());
	}

	@Test
	public void shareItemCarriesTitleAndUrl() throws Exception {
		site = new TestSite(null);
		Main main = AppHost.startMain();
		// Opens the page straight from Main with a url, title, pubdate 1 and an empty last
		// argument.
		main.ShowMaterial("http://news.example/material/101.html", "Пленум", 1L, "");
		DisplayMaterial material = open(shadowOf(main).getNextStartedActivity());
		// ActionBarSherlock's ActivityChooserModel for share_history.xml holds the share intent;
		// it is reached by reflection, and the shared text is title, a space and url.
		Method model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
				.getMethod("get", Context.class, String.class);
		model.setAccessible(true);
		Object chooser = model.invoke(null, material, "share_history.xml");
		Method getIntent = chooser.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(chooser);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Пленум http://news.example/material/101.html", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
