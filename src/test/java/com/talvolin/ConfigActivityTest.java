/*
 * Runs every test once for each of the six configuration screens, each paired with the tile
 * provider and size code it saves. placeTile installs a launchable app, binds a tile of the
 * provider's class and opens the screen for it. Tests then tap tiles, answer each activity the
 * screen starts through answer, and press OK, after which row reads the saved row for the tile's
 * widget id. Results are passed in by hand in place of the app list, colour picker, gallery, crop
 * app, shortcut picker and font picker, so these tests check the screen's side of each exchange.
 */
package com.talvolin;

import static com.talvolin.Support.context;
import static com.talvolin.Support.idle;
import static com.talvolin.Support.integer;
import static com.talvolin.Support.row;
import static com.talvolin.Support.string;
import static com.talvolin.Support.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The six configuration screens, each through its own class, with the tile it configures. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ConfigActivityTest {

	/**
	 * The first value only names each run by tile size; the other three fill the constructor.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{ "1x1", ConfigActivity.class, TileWidget.class, 1 },
				{ "2x1", ConfigActivity2.class, TileWidget2.class, 2 },
				{ "1x2", ConfigActivity3.class, TileWidget3.class, 3 },
				{ "2x2", ConfigActivity4.class, TileWidget4.class, 4 },
				{ "3x1", ConfigActivity5.class, TileWidget5.class, 5 },
				{ "4x1", ConfigActivity6.class, TileWidget6.class, 6 } });
	}

	private final Class<? extends Activity> screen;
	private final Class<? extends AppWidgetProvider> provider;
	/**
	 * Expected in the saved row's widget_code column and as the suffix of the update broadcast's
	 * action.
	 */
	private final int code;
	/**
	 * Captured at construction so that restoreLocale can undo the switch to Japanese in
	 * adsByLocale even when an assertion fails.
	 */
	private final Locale locale = Locale.getDefault();
	private int widgetId;
	/**
	 * The screen under test; reopenedScreenShowsAndKeepsTheRow replaces it with the reopened
	 * screen.
	 */
	private Activity a;

	public ConfigActivityTest(String size, Class<? extends Activity> screen, Class<? extends AppWidgetProvider> provider, int code) {
		this.screen = screen;
		this.provider = provider;
		this.code = code;
	}

	@Before
	public void placeTile() {
		Support.installApp("com.example.mail", "Mail", Color.RED);
		widgetId = Support.bind(provider);
		a = Support.configure(screen, widgetId);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private Cursor ok() {
		tap(a, R.id.ok, -1);
		// row gives null when OK saved nothing, which okWithoutActionSavesNothingAndCancelFinishes
		// relies on.
		return row(widgetId);
	}

	private Intent next() {
		// Each call takes the next recorded start-for-result off the shadow's queue, so a flow
		// that starts two activities must read them in order.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private void answer(Intent started, int result, Intent data) {
		// receiveResult finds the request code from the original intent, so the screen can tell
		// which of its requests is being answered.
		shadowOf(a).receiveResult(started, result, data);
		idle();
	}

	@Test
	public void savesAppAndLabel() {
		Support.chooseApp(a, "Mail");
		Support.typeLabel(a, "Inbox");
		Cursor c = ok();

		assertEquals(code, integer(c, "widget_code"));
		assertEquals("Inbox", string(c, "name"));
		// class_name holds the launcher activity's full name, while act holds the whole launch
		// intent in uri form.
		assertEquals("com.example.mail.Main", string(c, "class_name"));
		assertTrue(string(c, "act").contains("component=com.example.mail/.Main"));
		assertEquals(1, c.getCount());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(widgetId, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The screen must broadcast an action ending in its size code, e.g.
		// com.talvolin.UPDATE_WIDGET3 for the 1x2 screen.
		boolean sent = false;
		for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
			sent |= ("com.talvolin.UPDATE_WIDGET" + code).equals(i.getAction());
		}
		assertTrue(sent);
		// The tile drawn through AppWidgetManager must already show the label once OK returns.
		View tile = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
		assertEquals("Inbox", ((TextView) tile.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void reopenedScreenShowsAndKeepsTheRow() {
		Support.chooseApp(a, "Mail");
		Support.typeLabel(a, "Inbox");
		// Every setting gets a non-default value, so the reopened screen has something to show and
		// to save again.
		transparency(R.id.icon_trans, 30, AlertDialog.BUTTON_POSITIVE);
		transparency(R.id.back_trans, 40, AlertDialog.BUTTON_POSITIVE);
		transparency(R.id.text_trans, 20, AlertDialog.BUTTON_POSITIVE);
		tap(a, R.id.name_size, 2);
		tap(a, R.id.name_position, 5);
		tap(a, R.id.icon_position, 7);
		tap(a, R.id.text_line, 1);
		tap(a, R.id.text_color, -1);
		// Each colour answer comes before the next tap, so next() pairs with the right start.
		answer(next(), Activity.RESULT_OK, new Intent().putExtra("color", "#b30000"));
		tap(a, R.id.icon_color, 1);
		answer(next(), Activity.RESULT_OK, new Intent().putExtra("color", "#00b300"));
		ContentValues before = new ContentValues();
		Cursor c = ok();
		DatabaseUtils.cursorRowToContentValues(c, before);

		// A screen opened by row _id, with no widget id, is the way the launcher screen opens a
		// stored tile.
		a = Support.start(screen, new Intent().setClass(context(), screen).putExtra("id", integer(c, "_id")));
		assertEquals(a.getString(R.string.label_size_str2), text(R.id.name_size_value));
		assertEquals(a.getString(R.string.label_position5), text(R.id.name_position_value));
		assertEquals(a.getString(R.string.icon_position7), text(R.id.icon_position_value));
		assertEquals(a.getString(R.string.label_line1), text(R.id.text_line_value));
		assertEquals("30%", text(R.id.icon_trans_value));
		assertEquals("Inbox", text(R.id.app_name_value));
		ContentValues after = new ContentValues();
		c = ok();
		// Saving the reopened screen must update the same row, not add a second one.
		assertEquals(1, c.getCount());
		DatabaseUtils.cursorRowToContentValues(c, after);
		// With _id removed from both sides, every other column must match, and blobs must match
		// byte for byte, so reopening and saving loses no setting.
		before.remove("_id");
		after.remove("_id");
		for (String column : before.keySet()) {
			Object was = before.get(column);
			Object is = after.get(column);
			if (was instanceof byte[]) {
				assertTrue(column, Arrays.equals((byte[]) was, (byte[]) is));
			} else {
				assertEquals(column, was, is);
			}
		}
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void finishesWithoutWidgetId() {
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context(), screen);
		// ACTION_APPWIDGET_CONFIGURE without EXTRA_APPWIDGET_ID must make the screen finish at
		// once.
		assertTrue(Support.start(screen, i).isFinishing());
	}

	@Test
	public void okWithoutActionSavesNothingAndCancelFinishes() {
		// With no app or shortcut chosen, OK shows the toast, writes no row and keeps the screen
		// open.
		assertNull(ok());
		assertEquals(a.getString(R.string.toast_act), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		tap(a, R.id.cancel, -1);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	/** The system's shortcut picker, then the picked app's shortcut screen. */
	private void pickShortcut(Intent shortcut) {
		// This choice on the app tile must start the system activity picker over
		// ACTION_CREATE_SHORTCUT.
		tap(a, R.id.app, 1);
		Intent pick = next();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName("com.example.dial", "com.example.dial.Shortcut");
		// The picker answers with the chosen activity's intent. The screen must start that intent
		// for a second result, which carries the shortcut itself.
		answer(pick, Activity.RESULT_OK, create);
		Intent started = next();
		assertEquals(create.getComponent(), started.getComponent());
		answer(started, Activity.RESULT_OK, shortcut);
	}

	@Test
	public void shortcutWithBitmapIcon() {
		Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"));
		pickShortcut(new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, call)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Bob")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Support.solid(Color.GREEN, 20)));
		Cursor c = ok();

		// act is the shortcut intent's own uri form; class_name stays null because the intent has
		// no component.
		assertEquals(call.toUri(0), string(c, "act"));
		assertEquals("Call Bob", string(c, "name"));
		assertNull(string(c, "class_name"));
		byte[] icon = c.getBlob(c.getColumnIndex("icon"));
		// The bitmap icon is stored as encoded bytes that decode back to the same green.
		assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(icon, 0, icon.length).getPixel(5, 5));
	}

	@Test
	public void shortcutWithIconResource() {
		Intent open = new Intent(Intent.ACTION_VIEW).setClassName("com.example.dial", "com.example.dial.Contact");
		pickShortcut(new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, open)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Bob")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(context(), R.drawable.ic_call)));
		Cursor c = ok();

		// An explicit component keeps its class name. The icon resource is turned into a bitmap
		// and stored like the bitmap case, and one pixel is compared against the decoded resource.
		assertEquals("com.example.dial.Contact", string(c, "class_name"));
		byte[] icon = c.getBlob(c.getColumnIndex("icon"));
		Bitmap expected = BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_call);
		assertEquals(expected.getPixel(24, 24), BitmapFactory.decodeByteArray(icon, 0, icon.length).getPixel(24, 24));
	}

	/** Picks a photo in the gallery; the crop app writes it where it was asked to, unless format is null. */
	private Intent galleryAndCrop(int tile, int item, int color, Bitmap.CompressFormat format, String file)
			throws Exception {
		tap(a, tile, item);
		Intent gallery = next();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery is asked for any image type. Its answer is a fresh MediaStore row, so the
		// crop intent carries a real uri.
		assertEquals("image/*", gallery.getType());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri photo = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		answer(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = next();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		// The crop output must be a content uri naming the private file, TalvoLin.jpg for
		// backgrounds and TalvoLin.png for icons, so the crop app can write it through
		// CropFileProvider.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", out.getScheme());
		assertEquals(file, out.getLastPathSegment());
		if (format != null) {
			// Writes as a crop app would: through the resolver, and so through the provider's
			// openFile in write mode.
			try (OutputStream o = a.getContentResolver().openOutputStream(out)) {
				Support.solid(color, 40).compress(format, 100, o);
			}
		}
		return crop;
	}

	@Test
	public void backgroundPhotoThroughGalleryAndCrop() throws Exception {
		Support.chooseApp(a, "Mail");
		Intent crop = galleryAndCrop(R.id.back, 1, Color.BLUE, Bitmap.CompressFormat.JPEG, "TalvoLin.jpg");
		// The crop app returns no data; the screen must read the image from the file it named.
		answer(crop, Activity.RESULT_OK, null);

		ImageView back = (ImageView) a.findViewById(R.id.prev_back);
		assertTrue(back.getDrawable() instanceof BitmapDrawable);
		Cursor c = ok();
		assertEquals(1, integer(c, "back_flg"));
		byte[] img = c.getBlob(c.getColumnIndex("back_img"));
		int pixel = BitmapFactory.decodeByteArray(img, 0, img.length).getPixel(1, 1);
		// JPEG is lossy, so the blue is checked by ranges rather than as an exact value.
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
	}

	@Test
	public void iconPhotoThroughGalleryAndCrop() throws Exception {
		Support.chooseApp(a, "Mail");
		Intent crop = galleryAndCrop(R.id.icon, 2, Color.YELLOW, Bitmap.CompressFormat.PNG, "TalvoLin.png");
		answer(crop, Activity.RESULT_OK, null);

		assertTrue(((ImageView) a.findViewById(R.id.icon_icon)).getDrawable() instanceof BitmapDrawable);
		Cursor c = ok();
		byte[] img = c.getBlob(c.getColumnIndex("change_icon"));
		// PNG is lossless, so the stored icon keeps exactly the yellow that was written.
		assertEquals(Color.YELLOW, BitmapFactory.decodeByteArray(img, 0, img.length).getPixel(1, 1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cropThatWritesNoImageKeepsTheTile() throws Exception {
		Support.chooseApp(a, "Mail");
		ImageView back = (ImageView) a.findViewById(R.id.prev_back);
		Drawable shown = back.getDrawable();
		// A null format writes no file. The crop still answers OK, but the preview, back_flg and
		// change_icon must stay as they were.
		answer(galleryAndCrop(R.id.back, 1, 0, null, "TalvoLin.jpg"), Activity.RESULT_OK, null);
		tap(a, R.id.icon, 2);
		// The icon's gallery is answered OK with no data intent, which must also change nothing.
		answer(next(), Activity.RESULT_OK, null);

		assertSame(shown, back.getDrawable());
		Cursor c = ok();
		assertEquals(0, integer(c, "back_flg"));
		assertNull(c.getBlob(c.getColumnIndex("change_icon")));
	}

	@Test
	public void cancelledCropReopensTheGallery() throws Exception {
		Intent crop = galleryAndCrop(R.id.back, 1, Color.BLUE, Bitmap.CompressFormat.JPEG, "TalvoLin.jpg");
		answer(crop, Activity.RESULT_CANCELED, null);
		// A cancelled crop must start the gallery again.
		assertEquals(Intent.ACTION_GET_CONTENT, next().getAction());
	}

	/** Moves a transparency dialog's seek bar and leaves with the given button. */
	private void transparency(int tile, int progress, int button) {
		tap(a, tile, -1);
		AlertDialog d = Support.dialog();
		((SeekBar) d.findViewById(R.id.seekbar)).setProgress(progress);
		// The seek bar's progress is the percentage the value tile shows, e.g. 30 gives "30%".
		d.getButton(button).performClick();
		idle();
	}

	@Test
	public void cancelledTransparencyKeepsTheOldValue() {
		Support.chooseApp(a, "Mail");
		transparency(R.id.icon_trans, 30, AlertDialog.BUTTON_POSITIVE);
		// Each negative button after a positive one must keep the earlier value.
		transparency(R.id.icon_trans, 70, AlertDialog.BUTTON_NEGATIVE);
		transparency(R.id.back_trans, 40, AlertDialog.BUTTON_POSITIVE);
		transparency(R.id.back_trans, 90, AlertDialog.BUTTON_NEGATIVE);
		transparency(R.id.text_trans, 20, AlertDialog.BUTTON_POSITIVE);
		transparency(R.id.text_trans, 80, AlertDialog.BUTTON_NEGATIVE);

		assertEquals("30%", ((TextView) a.findViewById(R.id.icon_trans_value)).getText().toString());
		assertEquals("40%", ((TextView) a.findViewById(R.id.back_trans_value)).getText().toString());
		assertEquals("20%", ((TextView) a.findViewById(R.id.text_trans_value)).getText().toString());
		// The background's alpha follows the saved 40%: 255 - (int) (40 * 2.55f) = 255 - 102 =
		// 153.
		assertEquals(255 - (int) (40 * 2.55f),
				Color.alpha(((ColorDrawable) a.findViewById(R.id.prev_back).getBackground()).getColor()));
		Cursor c = ok();
		// icon_tarns is the column's name as the table spells it.
		assertEquals(30, integer(c, "icon_tarns"));
		assertEquals(40, integer(c, "back_trans"));
		assertEquals(20, integer(c, "name_trans"));
	}

	@Test
	public void iconSize() {
		Support.chooseApp(a, "Mail");
		// 60 is accepted, while the empty entry and 0 must be ignored, so 60 is what is shown,
		// drawn and saved.
		for (String size : new String[] { "60", "", "0" }) {
			tap(a, R.id.icon_size, -1);
			((EditText) Support.dialog().findViewById(R.id.edit)).setText(size);
			Support.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}

		assertEquals("60px", ((TextView) a.findViewById(R.id.icon_size_value)).getText().toString());
		ImageView icon = (ImageView) a.findViewById(R.id.prev_icon);
		assertEquals(60, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertEquals(60, integer(ok(), "icon_size"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fontLabelIsDrawnAsABitmap() {
		Support.chooseApp(a, "Mail");
		Support.typeLabel(a, "Inbox");
		tap(a, R.id.text_font, -1);
		Intent picker = next();
		assertEquals(FontPickerActivity.class.getName(), picker.getComponent().getClassName());
		// Font 3 must hide the text view and draw the label into the prev_text2 image instead.
		answer(picker, Activity.RESULT_OK, new Intent().putExtra("font", 3));

		assertEquals(View.INVISIBLE, a.findViewById(R.id.prev_text).getVisibility());
		ImageView label = (ImageView) a.findViewById(R.id.prev_text2);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertTrue(((BitmapDrawable) label.getDrawable()).getBitmap().getWidth() > 0);
		assertEquals(3, integer(ok(), "font_no"));
	}

	@Test
	public void iconColourCustomThenDefault() {
		Support.chooseApp(a, "Mail");
		tap(a, R.id.icon_color, 1);
		Intent picker = next();
		assertEquals("com.telmeVio.ColorPickerActivity", picker.getComponent().getClassName());
		// The picker opens with white, the screen's starting icon colour.
		assertEquals("#ffffff", picker.getStringExtra("color_name"));
		answer(picker, Activity.RESULT_OK, new Intent().putExtra("color", "#b30000"));
		View swatch = a.findViewById(R.id.icon_color_view);
		assertEquals(Color.parseColor("#b30000"), ((ColorDrawable) swatch.getBackground()).getColor());
		// row0 saves without leaving this test's screen, so the colour can then be changed again.
		assertEquals(Color.parseColor("#b30000"), integer(row0(), "icon_color"));

		tap(a, R.id.icon_color, 0);
		// Choosing the default clears the colour to 0 for both the swatch and the saved
		// icon_color.
		assertEquals(0, ((ColorDrawable) swatch.getBackground()).getColor());
		assertEquals(0, integer(ok(), "icon_color"));
	}

	/** Saves without leaving the screen's state: the row OK writes now. */
	private Cursor row0() {
		Activity saved = a;
		Cursor c = ok();
		a = saved;
		return c;
	}

	@Test
	public void adsByLocale() {
		// In the default locale the AdView gets a request. Under Japanese, a screen instead loads
		// the ad_home page into the web view and leaves the AdView without a request.
		assertNotNull(((AdView) a.findViewById(R.id.adView)).getRequest());

		Locale.setDefault(Locale.JAPAN);
		// This screen is created after the switch, so it starts under the Japanese locale.
		Activity ja = Support.configure(screen, widgetId);
		WebView web = (WebView) ja.findViewById(R.id.webview);
		assertEquals(ja.getString(R.string.ad_home), shadowOf(web).getLastLoadedUrl());
		assertNull(((AdView) ja.findViewById(R.id.adView)).getRequest());
	}

	@Test
	public void linkTiles() {
		tap(a, R.id.title, -1);
		// The link tiles use plain startActivity calls, not for result, so they are read from the
		// plain started-activity queue.
		Intent app = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals(Uri.parse(a.getString(R.string.app_url)), app.getData());
		tap(a, R.id.ad1, -1);
		assertEquals(Uri.parse(a.getString(R.string.ad1_url)), shadowOf(a).getNextStartedActivity().getData());
	}
}
