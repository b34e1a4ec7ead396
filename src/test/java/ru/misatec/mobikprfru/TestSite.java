/*
 * Builds a temporary site folder per test that links the shared stubs/site material, pics and vi
 * folders, may hold the test's feed at export/mobi.xml, and is served through NewsSite. Files are
 * read on each request, so setFeed can replace the feed while the server runs. material builds one
 * feed item's XML, and count reports how many rows the app's content provider returns for a path.
 */
package ru.misatec.mobikprfru;

import android.database.Cursor;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;

import stubs.NewsSite;

/** A test's own news site: stubs/site's pages and pictures with the test's feed, if any. */
class TestSite {
	final Path folder;
	HttpServer server;

	TestSite(String feed) throws IOException {
		folder = Files.createTempDirectory("site");
		for (String part : new String[] {"material", "pics", "vi"}) {
			// Absolute targets keep the links valid from inside the temp folder.
			Files.createSymbolicLink(folder.resolve(part), Paths.get("stubs/site", part).toAbsolutePath());
		}
		// Without a feed, export/mobi.xml is absent, so the server answers 404 for it.
		if (feed != null) setFeed(feed);
		server = NewsSite.start(folder);
	}

	/** After each test: stops the test's site, if it made one, and the image loader the app started. */
	static void tearDown(TestSite site) {
		if (site != null) site.server.stop(0);
		if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
	}

	void setFeed(String feed) throws IOException {
		// This succeeds when export already exists, so a test can call setFeed again.
		Files.createDirectories(folder.resolve("export"));
		Files.write(folder.resolve("export/mobi.xml"), feed.getBytes("UTF-8"));
	}

	static String material(String tag, long id, long pubdate, String title, String... picTypes) {
		StringBuilder pics = new StringBuilder();
		for (String type : picTypes) {
			// Only the type's first letter names the file: id 7 with type "big" gives pics/7b.png.
			pics.append("<pic type=\"").append(type).append("\">http://news.example/pics/").append(id)
					.append(type.charAt(0)).append(".png</pic>");
		}
		return "<" + tag + " id=\"" + id + "\" pubdate=\"" + pubdate + "\"><url>http://news.example/material/" + id
				+ ".html</url><title>" + title + "</title><description>О " + title + "</description><pics>" + pics
				+ "</pics></" + tag + ">";
	}

	static int count(String path) {
		// No projection or selection is given, so the count covers every row at that path.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://" + DataProvider.AUTHORITY + "/" + path), null, null, null, null)) {
			return c.getCount();
		}
	}
}
