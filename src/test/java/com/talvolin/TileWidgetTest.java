/*
 * Runs the same tests once for each of the six widget providers, pairing each with the number
 * passed to DB and appended to its update action. Before each test, a fake Mail app is installed
 * and a widget of the provider is bound. draw then stores a row, sends the update broadcast and
 * reads the view the shadow AppWidgetManager built for the widget. The tests check the label,
 * icon, background transparency, font and photo drawing, the click target, and that a deleted
 * widget loses its row.
 */
package com.talvolin;

import static com.talvolin.Support.context;
import static com.talvolin.Support.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The six providers draw their stored rows on the home screen, each through its own class. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TileWidgetTest {

	/**
	 * {0} names each run after the provider, so a failure shows which class broke.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> providers() {
		return Arrays.asList(new Object[][] {
				{ "TileWidget", TileWidget.class, 1 },
				{ "TileWidget2", TileWidget2.class, 2 },
				{ "TileWidget3", TileWidget3.class, 3 },
				{ "TileWidget4", TileWidget4.class, 4 },
				{ "TileWidget5", TileWidget5.class, 5 },
				{ "TileWidget6", TileWidget6.class, 6 } });
	}

	/**
	 * Two distinct opaque colours, so the label check and the background check cannot pass by
	 * swapping them.
	 */
	private static final int LABEL = 0xff77b300;
	private static final int BACK = 0xff0077b3;

	private final Class<? extends AppWidgetProvider> provider;
	private final int code;
	/**
	 * Set in bind before every test; JUnit builds a fresh instance for each test and parameter.
	 */
	private int widgetId;
	private Intent mail;

	public TileWidgetTest(String name, Class<? extends AppWidgetProvider> provider, int code) {
		this.provider = provider;
		this.code = code;
	}

	@Before
	public void bind() {
		Support.installApp("com.example.mail", "Mail", Color.RED);
		// Resolves through the MAIN/LAUNCHER filter that installApp registers, giving an intent
		// for com.example.mail.Main.
		mail = context().getPackageManager().getLaunchIntentForPackage("com.example.mail");
		widgetId = Support.bind(provider);
	}

	static byte[] png(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Stores a row as a configuration screen does, and sends the screen's broadcast. */
	private View draw(Intent act, String className, int font, byte[] photo) {
		// Every row gets a 30 px red icon and the label Inbox; the tests read 50 back as the
		// background transparency and 40 as the icon's drawn width, and the photo flag is 1 only
		// when photo bytes are given.
		new DB(context()).insert_widget_list(code, widgetId, act.toUri(0), png(Support.solid(Color.RED, 30)), "Inbox",
				LABEL, 0, 50, 0, 40, photo == null ? 0 : 1, photo, BACK, 6, 2, null, 0, null, font, className, 0, 0);
		// The action ends in the provider's code, so the broadcast reaches the provider paired
		// with this run.
		context().sendBroadcast(new Intent("com.talvolin.UPDATE_WIDGET" + code));
		idle();
		// getViewFor gives the view the shadow inflated from the provider's last RemoteViews for
		// this widget.
		return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
	}

	private Intent click(View tile) {
		tile.findViewById(R.id.selector).performClick();
		idle();
		// The click starts its activity from the application rather than from an activity, so the
		// started intent is read from the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void drawsTheStoredRow() {
		View tile = draw(mail, "com.example.mail.Main", 0, null);

		TextView label = (TextView) tile.findViewById(R.id.text);
		assertEquals("Inbox", label.getText().toString());
		assertEquals(LABEL, label.getCurrentTextColor());
		assertEquals(View.INVISIBLE, tile.findViewById(R.id.text2).getVisibility());
		assertEquals(View.INVISIBLE, tile.findViewById(R.id.back_load).getVisibility());
		assertEquals(View.INVISIBLE, tile.findViewById(R.id.icon_load).getVisibility());
		Bitmap icon = ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.icon)).getDrawable()).getBitmap();
		assertEquals(40, icon.getWidth());
		assertEquals(Color.RED, icon.getPixel(20, 20));
		int back = ((ColorDrawable) tile.findViewById(R.id.back).getBackground()).getColor();
		// 50 % transparency: 50 * 2.55 = 127.5, truncated to 127, so alpha is 255 - 127 = 128 over
		// BACK's RGB.
		assertEquals(Color.argb(255 - (int) (50 * 2.55f), 0x00, 0x77, 0xb3), back);
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), click(tile).getComponent());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fontLabelIsDrawnIntoText2() {
		// Font 4 makes the provider render the label as a bitmap into text2 and hide the TextView.
		View tile = draw(mail, null, 4, null);
		assertEquals(View.INVISIBLE, tile.findViewById(R.id.text).getVisibility());
		ImageView label = (ImageView) tile.findViewById(R.id.text2);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertTrue(((BitmapDrawable) label.getDrawable()).getBitmap().getWidth() > 0);
	}

	/** The photo shows at its transparency over what lies behind the tile, with nothing of the layout's own. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoBackground() {
		// A 16 px blue square is stored as the photo, so the drawn background must come from it.
		View tile = draw(mail, null, 0, png(Support.solid(Color.BLUE, 16)));
		tile.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		tile.layout(0, 0, 200, 200);
		Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		tile.draw(new Canvas(drawn));
		// A pixel near the corner must be the blue photo at alpha 128, the same 50 % transparency,
		// with no layout colour blended in.
		assertEquals(Color.argb(255 - (int) (50 * 2.55f), 0, 0, 255), drawn.getPixel(196, 196));
	}

	@Test
	public void classNameSwapsTheTarget() {
		// The stored class name replaces the launch intent's class while keeping its package.
		View tile = draw(mail, "com.example.mail.Compose", 0, null);
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Compose"), click(tile).getComponent());
	}

	@Test
	public void shortcutWithoutComponent() {
		// An intent with no component is started by its action and data alone.
		View tile = draw(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123")), null, 0, null);
		Intent started = click(tile);
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		assertEquals(Uri.parse("tel:123"), started.getData());
	}

	@Test
	public void deletingTheTileRemovesItsRow() {
		draw(mail, null, 0, null);
		// ACTION_APPWIDGET_DELETED is sent explicitly to the provider class; the assert then
		// requires its stored row to be gone.
		context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setClass(context(), provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		idle();
		assertNull(Support.row(widgetId));
	}
}
