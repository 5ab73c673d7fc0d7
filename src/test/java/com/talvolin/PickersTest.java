/*
 * Exercises the three pickers the configuration screens start: the installed-app list, the bundled
 * icon list and the font picker. Each test opens a screen, captures the intent it starts and
 * launches the picker with it. After acting on the picker, the test hands the result back to the
 * screen where that matters and checks the preview. The app list's choice is also read from the
 * static AppListActivity.mSelectedItem. One test switches to the Japanese locale, and the default
 * locale is restored after every test.
 */
package com.talvolin;

import static com.talvolin.Support.idle;
import static com.talvolin.Support.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app list, the simple icon list and the font picker, as the configuration screens use them. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	/**
	 * Saved at construction and put back by restoreLocale after each test.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static List<String> labels(GridView grid) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each grid item is a map; app_name goes through toString, so styled labels compare as
			// plain text.
			labels.add(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("app_name").toString());
		}
		return labels;
	}

	private static Bitmap bitmapOf(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void appListSortsLaunchableAppsAndReturnsTheTappedOne() {
		// The HTML-styled label checks that sorting and display use its plain text "Zoo".
		Support.installApp("com.example.zoo", Html.fromHtml("<b>Zoo</b>"), Color.GREEN);
		Support.installApp("com.example.mail", "Mail", Color.RED);
		Support.installApp("com.example.cal", "calendar", Color.BLUE);
		Activity config = Support.configure(ConfigActivity.class, 5);

		AppListActivity list = Support.chooseApp(config, "Zoo");
		// The order is case-sensitive, with upper-case initials before lower-case, so "calendar"
		// comes last.
		assertEquals(List.of("Mail", "Tile Widgets", "Zoo", "calendar"),
				labels((GridView) list.findViewById(R.id.gridview)));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// mSelectedItem is static and holds the map of the app that was tapped.
		assertEquals("com.example.zoo", AppListActivity.mSelectedItem.get("pkg_name"));

		assertEquals("Zoo", ((TextView) config.findViewById(R.id.app_name_value)).getText().toString());
		assertEquals("Zoo", ((TextView) config.findViewById(R.id.prev_text)).getText().toString());
		// Both the app tile and the preview must show the chosen app's green icon.
		assertEquals(Color.GREEN, bitmapOf(config, R.id.app_icon).getPixel(5, 5));
		assertEquals(Color.GREEN, bitmapOf(config, R.id.prev_icon).getPixel(20, 20));
	}

	@Test
	public void iconListSortsThePackAndReturnsTheTappedIcon() {
		Activity config = Support.configure(ConfigActivity.class, 5);
		tap(config, R.id.icon, 1);
		Intent started = shadowOf(config).getNextStartedActivityForResult().intent;
		IconListActivity icons = Support.start(IconListActivity.class, started);
		GridView grid = (GridView) icons.findViewById(R.id.gridview);
		List<String> labels = labels(grid);
		// One entry for each item of the icon_pack array, already in sorted order.
		assertEquals(icons.getResources().getStringArray(R.array.icon_pack).length, labels.size());
		List<String> sorted = new ArrayList<String>(labels);
		sorted.sort(null);
		assertEquals(sorted, labels);

		int music = labels.indexOf("Music");
		// A null view is passed, with only the position and the id.
		grid.performItemClick(null, music, music);
		// Null data is handed back, so the screen must show the chosen icon without reading it
		// from a result intent.
		shadowOf(config).receiveResult(started, shadowOf(icons).getResultCode(), null);
		idle();

		int expected = BitmapFactory.decodeResource(config.getResources(), R.drawable.ic_music).getPixel(24, 24);
		Bitmap shown = bitmapOf(config, R.id.icon_icon);
		// The centre pixel of the shown, possibly scaled, icon must match ic_music's pixel at
		// 24,24.
		assertEquals(expected, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void closeButtonsReturnNothing() {
		Activity apps = Support.start(AppListActivity.class, new Intent());
		apps.findViewById(R.id.btn02).performClick();
		Activity icons = Support.start(IconListActivity.class, new Intent());
		icons.findViewById(R.id.btn02).performClick();
		Activity fonts = Support.start(FontPickerActivity.class, new Intent());
		// The font picker's close button is btn01, while the lists use btn02; all three must
		// finish with RESULT_CANCELED.
		fonts.findViewById(R.id.btn01).performClick();
		for (Activity a : new Activity[] { apps, icons, fonts }) {
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		}
	}

	@Test
	public void fontPickerChecksTheCurrentFontAndReturnsTheChosenOne() {
		Activity config = Support.configure(ConfigActivity.class, 5);
		Support.typeLabel(config, "Inbox");
		tap(config, R.id.text_font, -1);
		Intent started = shadowOf(config).getNextStartedActivityForResult().intent;
		FontPickerActivity picker = Support.start(FontPickerActivity.class, started.putExtra("font", 2));

		// The incoming "font" 2 must be checked. Radio button ids are font numbers 0 to 11, and
		// each of 1 to 11 has its own typeface, different from button 0's.
		assertEquals(2, ((RadioGroup) picker.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
		RadioButton plain = (RadioButton) picker.findViewById(0);
		for (int i = 1; i <= 11; i++) {
			RadioButton r = (RadioButton) picker.findViewById(i);
			assertNotNull(r.getTypeface());
			assertNotSame(plain.getTypeface(), r.getTypeface());
		}
		((RadioButton) picker.findViewById(5)).performClick();
		// A single tap both chooses and returns, finishing with "font" 5.
		assertTrue(picker.isFinishing());
		assertEquals(5, shadowOf(picker).getResultIntent().getIntExtra("font", 0));
	}

	@Test
	public void japaneseFontNoticeShowsOnlyTheFirstTime() {
		// Under Japanese, the first font tap shows a notice instead of starting the picker; its OK
		// button then starts the picker.
		Locale.setDefault(Locale.JAPAN);
		Activity config = Support.configure(ConfigActivity.class, 5);
		tap(config, R.id.text_font, -1);
		AlertDialog notice = Support.dialog();
		assertTrue(notice.isShowing());
		assertNull(shadowOf(config).getNextStartedActivityForResult());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(FontPickerActivity.class.getName(),
				shadowOf(config).getNextStartedActivityForResult().intent.getComponent().getClassName());

		tap(config, R.id.text_font, -1);
		// The second tap opens no new dialog, since the latest dialog is still the notice, and the
		// picker starts at once.
		assertSame(notice, Support.dialog());
		assertEquals(FontPickerActivity.class.getName(),
				shadowOf(config).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
