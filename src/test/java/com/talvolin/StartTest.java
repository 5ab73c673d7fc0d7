/*
 * Launches the app as a launcher would: it resolves the package's launch intent to an activity
 * class, builds that class through Robolectric, and drains the main looper so that posted work
 * finishes. A screenshot helper lays the decor view out at the full display size and writes it as
 * a PNG under target. The test checks that, with no stored tile, the launcher activity is
 * HelpActivity, with its help view shown and its scroll view gone.
 */
package com.talvolin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a launcher does: the MAIN/LAUNCHER activity resolved from the manifest.
 * It also writes what the screen shows to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> launch() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		ResolveInfo info = c.getPackageManager().resolveActivity(intent, 0);
		// The resolved activity name is loaded by reflection, so the test follows whichever
		// activity the manifest marks as MAIN/LAUNCHER rather than naming one.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		ActivityController<? extends Activity> a = Robolectric.buildActivity(cls, intent).setup();
		// setup() drives the activity through create, start and resume; idling the main looper
		// afterwards runs messages those steps posted, before callers inspect views.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static void screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels;
		int h = a.getResources().getDisplayMetrics().heightPixels;
		// Both dimensions are measured EXACTLY at the display size and laid out from 0,0, so the
		// bitmap and the drawn view share one size.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target", name);
		// mkdirs makes the target folder when it is missing; an existing file of the same name is
		// overwritten by the stream.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void launcherShowsTheHelpWithNoStoredTile() throws Exception {
		Activity a = launch().get();
		assertEquals(HelpActivity.class, a.getClass());
		assertEquals(View.VISIBLE, a.findViewById(R.id.help).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.scroll).getVisibility());
		screenshot(a, "launcher.png");
	}
}
