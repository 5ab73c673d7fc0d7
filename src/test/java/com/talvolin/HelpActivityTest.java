/*
 * Tests the launcher screen that lists stored tiles. store writes a tile row straight through DB
 * for a size code, and StartTest.launch opens the screen. The tests check how previews are laid
 * out, that tapping one opens the configuration screen of its size for its row _id, that the help
 * view returns once no rows remain, and which ads show in each locale.
 */
package com.talvolin;

import static com.talvolin.Support.context;
import static com.talvolin.Support.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher screen with stored tiles. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/** Stores a tile of the given size code and returns its row _id. */
	private static int store(int code, int widgetId, String name) {
		DB db = new DB(context());
		// Every stored tile gets the same launch intent and red icon; 0xffd333a3 is the background
		// colour the wide preview must show.
		db.insert_widget_list(code, widgetId, "#Intent;component=com.example.mail/.Main;end",
				TileWidgetTest.png(Support.solid(Color.RED, 30)), name, Color.WHITE, 0, 0, 0, 40, 0, null,
				0xffd333a3, 3, 5, null, 0, null, 0, null, 4, 0);
		Cursor c = db.select_widget_list_by_widget_id(widgetId);
		c.moveToFirst();
		// Returns the autoincremented _id, which the screen uses as each preview's view id.
		return Support.integer(c, "_id");
	}

	private static int top(View v) {
		return ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin;
	}

	private static int left(View v) {
		return ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin;
	}

	@Test
	public void showsPreviewsGroupedBySizeAndOpensTheirSettings() throws Exception {
		int first = store(1, 11, "One");
		int second = store(1, 12, "Two");
		int wide = store(2, 21, "Wide");
		int tall = store(3, 31, "Tall");
		Activity help = StartTest.launch().get();

		assertEquals(View.GONE, help.findViewById(R.id.help).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.scroll).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.back).getVisibility());
		ViewGroup previews = (ViewGroup) help.findViewById(R.id.modify_layout);
		// Four rows give four previews, each found by its row _id.
		assertEquals(4, previews.getChildCount());
		View one = previews.findViewById(first);
		View two = previews.findViewById(second);
		View w = previews.findViewById(wide);
		View t = previews.findViewById(tall);
		// Positions are given in the units Util.getImageSize converts. The two 1x1 tiles share a
		// row at left 4 and 158 + 4, and each size group starts a new band 172 lower, so the 2x1
		// tile sits at 172 and the 1x2 tile at 344.
		assertEquals(Util.getImageSize(help, 4), left(one));
		assertEquals(Util.getImageSize(help, 158 + 4), left(two));
		assertEquals(top(one), top(two));
		assertEquals(Util.getImageSize(help, 172), top(w));
		assertEquals(Util.getImageSize(help, 172 * 2), top(t));
		// A 2x1 preview is 316 wide and a 1x2 preview is 344 tall, in the same units.
		assertEquals(Util.getImageSize(help, 316), w.getLayoutParams().width);
		assertEquals(Util.getImageSize(help, 344), t.getLayoutParams().height);
		assertEquals("Wide", ((TextView) w.findViewById(R.id.prev_text)).getText().toString());
		assertEquals(0xffd333a3, ((ColorDrawable) w.findViewById(R.id.prev_back).getBackground()).getColor());

		// Tapping a preview starts the configuration screen of its size, ConfigActivity2 for code
		// 2, with the row _id in "id".
		w.performClick();
		Intent open = shadowOf(help).getNextStartedActivity();
		assertEquals(ConfigActivity2.class.getName(), open.getComponent().getClassName());
		assertEquals(wide, open.getIntExtra("id", 0));
		Activity config = Support.start(ConfigActivity2.class, open);
		assertEquals("Wide", ((TextView) config.findViewById(R.id.app_name_value)).getText().toString());
		assertEquals(context().getString(R.string.label_size_str3),
				((TextView) config.findViewById(R.id.name_size_value)).getText().toString());
		assertEquals(context().getString(R.string.label_position5),
				((TextView) config.findViewById(R.id.name_position_value)).getText().toString());
	}

	@Test
	public void helpComesBackWhenTheLastTileIsGone() throws Exception {
		store(4, 41, "Last");
		ActivityController<? extends Activity> help = StartTest.launch();
		assertEquals(View.GONE, help.get().findViewById(R.id.help).getVisibility());

		new DB(context()).delete_widget_list_by_widget_id(41);
		// Going back through restart makes the screen read the table again; with the row deleted,
		// it must switch back to the help view.
		help.pause().stop().restart().start().resume();
		idle();
		Activity a = help.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.help).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.scroll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.back).getVisibility());
	}

	@Test
	public void adsByLocale() throws Exception {
		assertNotNull(((AdView) StartTest.launch().get().findViewById(R.id.adView)).getRequest());

		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		// The finally restores the locale even if an assertion fails, since this class has no
		// @After.
		try {
			Activity help = StartTest.launch().get();
			assertEquals(help.getString(R.string.ad_home),
					shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
			assertNull(((AdView) help.findViewById(R.id.adView)).getRequest());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
