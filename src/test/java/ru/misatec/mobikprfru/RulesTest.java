/*
 * Checks smaller rules on their own: how FeedParser reads a feed, the Russian period text of
 * Utils.getDatePeriod, the one-time fade of AnimateFirstDisplayListener, and DataProvider refusing
 * unknown paths.
 */
package ru.misatec.mobikprfru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void parserTakesSectionsInAnyOrderAndSkipsUnknownElements() throws Exception {
		// Unknown elements sit at every level, announcements come before leading materials, and
		// the important and all-news sections are absent.
		String xml = "<materials><extra><a><b/></a></extra>"
				+ "<announcements><announcement id=\"3\" pubdate=\"30\"><title/><region>Тула</region><x>y</x></announcement></announcements>"
				+ "<leadingmaterials><note/><leadingmaterial id=\"1\" pubdate=\"10\"><url>u1</url><pics>"
				+ "<pic type=\"medium\">m.png</pic><pic type=\"large\">l.png</pic></pics><title>Т</title></leadingmaterial>"
				+ "</leadingmaterials></materials>";
		FeedParser.NewsFeed feed = new FeedParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		FeedParser.Importantmaterial leading = feed.LeadingmaterialEntries.get(0);
		assertEquals(1, feed.LeadingmaterialEntries.size());
		assertEquals("u1", leading.url);
		assertEquals("Т", leading.title);
		// Absent values differ by kind: a missing description is null, an empty title is an empty
		// string, a missing actdate is 0, and missing sections leave their lists null rather than
		// empty.
		assertNull(leading.description);
		assertEquals("large", leading.pics.get(1).type);
		assertEquals("l.png", leading.pics.get(1).uri);
		FeedParser.Announcement announcement = feed.AnnouncementEntries.get(0);
		assertEquals("", announcement.title);
		assertEquals(0, announcement.actdate);
		assertEquals("Тула", announcement.region);
		assertNull(feed.ImportantmaterialEntries);
		assertNull(feed.NewmaterialEntries);
	}

	@Test
	public void datePeriodCountsHoursDaysAndMonthsInRussianForms() {
		long now = System.currentTimeMillis() / 1000;
		long hour = 3600, day = 24 * hour;
		// Each offset adds ten minutes past a whole count so the count is certain: 10 min gives
		// сейчас, 1 h 10 min gives 1 час, 3 h 10 min gives 3 часа and 5 h 10 min gives 5 часов.
		assertEquals("сейчас", Utils.getDatePeriod(now - 600));
		assertEquals("1 час назад", Utils.getDatePeriod(now - hour - 600));
		assertEquals("3 часа назад", Utils.getDatePeriod(now - 3 * hour - 600));
		assertEquals("5 часов назад", Utils.getDatePeriod(now - 5 * hour - 600));
		assertEquals("1 день назад", Utils.getDatePeriod(now - day - 600));
		assertEquals("2 дня назад", Utils.getDatePeriod(now - 2 * day - 600));
		assertEquals("12 дней назад", Utils.getDatePeriod(now - 12 * day));
		// 12 days still count in days, while 45, 95 and 215 days give 1, 3 and 7 months in their
		// matching plural forms.
		assertEquals("1 месяц назад", Utils.getDatePeriod(now - 45 * day));
		assertEquals("3 месяца назад", Utils.getDatePeriod(now - 95 * day));
		assertEquals("7 месяцев назад", Utils.getDatePeriod(now - 215 * day));
	}

	@Test
	public void picturesFadeInOnlyTheFirstTimeTheyAreShown() {
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		ImageView again = new ImageView(RuntimeEnvironment.getApplication());
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();
		// The same URI twice: the first call adds it to the static shared set and animates, and
		// the second finds it there and leaves the view alone.
		listener.onLoadingComplete("http://news.example/pics/fade.png", first, picture);
		listener.onLoadingComplete("http://news.example/pics/fade.png", again, picture);
		assertNotNull(first.getAnimation());
		assertNull(again.getAnimation());
	}

	@Test
	public void providerRefusesUnknownUris() {
		Uri unknown = Uri.parse("content://" + DataProvider.AUTHORITY + "/unknown");
		// An unknown path is refused with IllegalArgumentException both on insert and through
		// TestSite.count.
		assertThrows(IllegalArgumentException.class, () -> RuntimeEnvironment.getApplication().getContentResolver()
				.insert(unknown, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> TestSite.count("unknown"));
	}
}
