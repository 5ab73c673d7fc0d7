/*
 * Holds the steps the Robolectric tests share: installing fake launchable apps into the shadow
 * package manager, starting activities and idling the main looper, and driving configuration
 * screens through their tiles, dialogs and AppListActivity. Nothing runs a started activity by
 * itself, so results are handed back by hand through ShadowActivity.receiveResult; steps that open
 * another screen are followed by answer or chooseApp. row reads a widget's stored row through DB.
 */
package com.talvolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the device's other apps, the screens' starts and their dialogs. */
final class Support {

	private Support() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs a launchable app whose icon is a solid bitmap of the given colour. */
	static ComponentName installApp(String pkg, CharSequence label, int color) {
		PackageManager pm = context().getPackageManager();
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = app;
		// Installing the PackageInfo makes the package and its app label known; the activity, its
		// LAUNCHER filter and its icons are registered separately below, so that
		// getLaunchIntentForPackage and launcher queries find the .Main activity.
		shadowOf(pm).installPackage(info);
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		// The activity gets the same label, so code that reads activity labels rather than app
		// labels sees it too.
		shadowOf(pm).addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(cn, filter);
		BitmapDrawable icon = new BitmapDrawable(context().getResources(), solid(color, 48));
		// One drawable serves as app icon, unbadged icon and activity icon, so whichever of these
		// the code under test loads, it has the given colour at 48 px.
		shadowOf(pm).setApplicationIcon(pkg, icon);
		shadowOf(pm).setUnbadgedApplicationIcon(pkg, icon);
		shadowOf(pm).addActivityIcon(cn, icon);
		return cn;
	}

	static Bitmap solid(int color, int size) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Starts a configuration screen as the home screen does when a tile is placed. */
	static <T extends Activity> T configure(Class<T> cls, int widgetId) {
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		i.setClass(context(), cls);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return start(cls, i);
	}

	static <T extends Activity> T start(Class<T> cls, Intent i) {
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		// The cast requires the latest shown dialog to be an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Plays the activity that the screen started last, and hands its answer back. */
	static Intent answer(Activity a, int code, Intent data) {
		// Each call takes one intent off the shadow's queue of started-for-result activities, so
		// repeated calls answer successive starts in order.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(started, code, data);
		idle();
		return started;
	}

	/** Binds a widget of the provider as the home screen does, and returns its id. */
	static int bind(Class<? extends android.appwidget.AppWidgetProvider> provider) {
		// The widget is created with R.layout.widget0 as its layout, and the returned id is the
		// one the provider and DB rows use.
		return shadowOf(AppWidgetManager.getInstance(context())).createWidget(provider, R.layout.widget0);
	}

	/** Taps a tile of a configuration screen and, where it opens a list, its item. */
	static void tap(Activity a, int tile, int item) {
		a.findViewById(tile).performClick();
		idle();
		// A negative item means the tile opens no list, so no dialog item is clicked.
		if (item >= 0) {
			shadowOf(dialog()).clickOnItem(item);
			idle();
		}
	}

	/** Chooses an app through the action tile and AppListActivity, the way a user does. */
	static AppListActivity chooseApp(Activity a, String label) {
		// Item 0 of the action tile's list is taken as the entry that starts AppListActivity for a
		// result, which the next line reads.
		tap(a, R.id.app, 0);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The recorded intent is replayed into a real AppListActivity, since Robolectric only
		// records the start.
		AppListActivity list = start(AppListActivity.class, started.intent);
		GridView grid = (GridView) list.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each adapter item is a HashMap whose app_name entry holds the shown label; every
			// item whose label matches is clicked.
			if (label.equals(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("app_name").toString())) {
				grid.performItemClick(null, i, i);
			}
		}
		// The list's recorded result code and intent go back to the configuration screen, as the
		// system would hand them back when the list finishes.
		shadowOf(a).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
		return list;
	}

	/** Types a label into the label dialog and confirms it. */
	static void typeLabel(Activity a, String label) {
		// The label tile opens an EditText dialog rather than a list, hence item -1.
		tap(a, R.id.app_name, -1);
		((EditText) dialog().findViewById(R.id.edit)).setText(label);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The stored row of a widget, moved to its first row; null when there is none. */
	static Cursor row(int widgetId) {
		Cursor c = new DB(context()).select_widget_list_by_widget_id(widgetId);
		// moveToFirst is false on an empty cursor, which gives null here.
		return c.moveToFirst() ? c : null;
	}

	static String string(Cursor c, String column) {
		// getColumnIndex gives -1 for a column the query did not return, so column must be one of
		// the table's names.
		return c.getString(c.getColumnIndex(column));
	}

	static int integer(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}
}
