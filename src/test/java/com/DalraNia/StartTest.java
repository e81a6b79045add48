/*
 * One ordered test, because each step runs on the state the last one left: App's session and
 * stored values after LaunchActivity, the intent it recorded for MainActivity, and the tabs
 * Host.tab returns from that MainActivity. Native graphics gives real bitmaps whose pixels can be
 * read.
 */
package com.DalraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import entitys.Lgc;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pub.App;

/**
 * The start: LaunchActivity, its 2 s, the MainActivity it opens and the three tabs, each written
 * as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsAndShowsEachScreen() throws Exception {
		Host.backend();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Host.settle();
		assertFalse(App.GetsessionNo().isEmpty());
		assertEquals("1", App.getValueOfStr("usedCount"));
		Host.shot(launch, "launch");

		// Moves the main looper's clock on 2000 ms, so whatever LaunchActivity scheduled within
		// that time runs before its recorded start is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// Built from the recorded intent, so MainActivity sees whatever LaunchActivity put in it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.shot(main, "main");
		// The first two tab buttons must not share a text colour.
		assertNotEquals(((RadioButton) main.findViewById(R.id.tab_bottom_radio01)).getCurrentTextColor(),
				((RadioButton) main.findViewById(R.id.tab_bottom_radio02)).getCurrentTextColor());
		HomeActivity home = Host.tab(main, HomeActivity.class);
		assertNotNull(main.homeWin);
		ListView carriers = (ListView) home.findViewById(R.id.listview);
		// Row 0 is built straight from the adapter with no recycled view, so its ImageView exists
		// whatever the ListView has laid out.
		ImageView logo = (ImageView) carriers.getAdapter().getView(0, null, carriers).findViewById(R.id.imagelogo);
		Host.settle();
		// the stand-in's logo for that path: one colour taken from the path's hash
		int colour = 0xff000000 | (((Lgc) carriers.getItemAtPosition(0)).getLogo().hashCode() & 0xffffff);
		// Expected ARGB is alpha 0xff over the hash's low 24 bits: low bits 0x123456 give
		// 0xff123456, which pixel (1, 1) must equal.
		assertEquals(colour, ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(1, 1));
		Host.shot(home, "home");
		Host.shot(Host.tab(main, OrderActivity.class), "orders");
		Host.shot(Host.tab(main, QueryActivity.class), "query");
		Host.finish();
	}
}
