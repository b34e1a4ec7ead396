/*
 * Starts a local HTTP server over stubs/site, starts Main through AppHost, and waits for the
 * start-up refresh and for the leading tab at pager position 2 to get rows. It then runs the main
 * looper three more seconds, prints the visible texts and draws the window's root view into a
 * bitmap saved as PNG. The server is stopped in finally even when a step throws, and a wait that
 * times out does not stop the run.
 */
package ru.misatec.mobikprfru;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.NewsSite;

/**
 * The start: runs Main under Robolectric on a phone-sized screen with the stand-in news site
 * serving stubs/site, lets the start-up refresh finish, prints the texts on the screen and writes
 * target/screen.png. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		HttpServer site = NewsSite.start(Paths.get("stubs/site"));
		try {
			Main main = AppHost.startMain();
			AppHost.refreshed(main);
			ListFragment leading = AppHost.tab(main, 2);
			AppHost.idleUntil(() -> leading.getListAdapter().getCount() > 0, 10000);
			// The condition never holds, so this just runs the main looper for the full three
			// seconds for any work still queued.
			AppHost.idleUntil(() -> false, 3000);
			View screen = main.getWindow().getDecorView();
			printTexts(screen);
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (OutputStream out = new FileOutputStream("target/screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen written to target/screen.png");
		} finally {
			site.stop(0);
		}
	}

	private static void printTexts(View view) {
		// A hidden view ends the walk for its whole subtree, so pages and views not on screen
		// print nothing.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
