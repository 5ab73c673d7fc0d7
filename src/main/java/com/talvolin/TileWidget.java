/*
 * Draws each home-screen tile from rows stored in the DB class and keeps those rows in step with
 * the widgets that exist. Every broadcast that reaches onReceive selects the rows matching an int
 * "code" extra. For each row it builds RemoteViews for the background, icon, label and tap action,
 * then pushes them to AppWidgetManager. onDeleted removes the rows of deleted widgets and releases
 * their ids. Layouts, scaling, text sizes and label bitmaps come from Util helpers.
 */
package com.talvolin;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RemoteViews;

import java.net.URISyntaxException;

public class TileWidget extends AppWidgetProvider {

	/**
	 * Refreshed from Util.getScaleSize on every broadcast and used only for the icon padding of 10
	 * * mScale.
	 */
	private float mScale = 0;

	/**
	 * Row code used when the broadcast carries no "code" extra.
	 */
	private int WIDGET_CODE = 1;

	@Override
	public void onReceive(Context c, Intent intent) {
		// The base class dispatches update and delete broadcasts first, so the rendering below
		// also runs for every broadcast, deletions included.
		super.onReceive(c, intent);
		mScale = Util.getScaleSize(c);
		DB db = new DB(c);
		Cursor cursor = db.select_widget_list_by_code(intent.getIntExtra("code",
				WIDGET_CODE));
		// With zero rows the loop body never runs and the cursor is only closed.
		int cnt = cursor.getCount();
		cursor.moveToFirst();
		AppWidgetManager manager = AppWidgetManager.getInstance(c);
		for (int i = 0; i < cnt; i++) {
			int widget_id = cursor.getInt(cursor.getColumnIndex("widget_id"));
			String act = cursor.getString(cursor.getColumnIndex("act"));
			String c_name = cursor.getString(cursor.getColumnIndex("class_name"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int name_color = cursor.getInt(cursor.getColumnIndex("name_color"));
			int name_size = cursor.getInt(cursor.getColumnIndex("name_size"));
			int name_p = cursor.getInt(cursor.getColumnIndex("name_position"));
			int name_trans = cursor.getInt(cursor.getColumnIndex("name_trans"));
			int back_trans = cursor.getInt(cursor.getColumnIndex("back_trans"));
			int icon_tarns = cursor.getInt(cursor.getColumnIndex("icon_tarns"));
			int icon_size = cursor.getInt(cursor.getColumnIndex("icon_size"));
			int icon_p = cursor.getInt(cursor.getColumnIndex("icon_position"));
			byte[] icon = cursor.getBlob(cursor.getColumnIndex("icon"));
			int back_flg = cursor.getInt(cursor.getColumnIndex("back_flg"));
			byte[] back = cursor.getBlob(cursor.getColumnIndex("back_img"));
			Bitmap back_b = null;
			// back_b stays null when the row has no image; it is used only in the back_flg branch.
			if (back != null) {
				back_b = BitmapFactory.decodeByteArray(back, 0, back.length);
			}
			int back_color = cursor.getInt(cursor.getColumnIndex("back_color"));
			int icon_color = cursor.getInt(cursor.getColumnIndex("icon_color"));
			byte[] c_icon = cursor.getBlob(cursor.getColumnIndex("change_icon"));
			Bitmap icon_b;
			// A stored change_icon replaces the original icon; without it the icon blob must be
			// present.
			if (c_icon != null) {
				icon_b = BitmapFactory.decodeByteArray(c_icon, 0, c_icon.length);
			} else {
				icon_b = BitmapFactory.decodeByteArray(icon, 0, icon.length);
			}
			// Scaled to a square of icon_size by icon_size pixels.
			icon_b = Bitmap.createScaledBitmap(icon_b, icon_size, icon_size,
					true);
			// Only icon position 4 gets padding, laid out according to the label position name_p.
			if (icon_p == 4) {
				icon_b = Util.pad(icon_b, 0, (int) (10 * mScale), name_p);
			}
			int font = cursor.getInt(cursor.getColumnIndex("font_no"));
			int lines = cursor.getInt(cursor.getColumnIndex("text_lines"));
			RemoteViews mRemoteViews = Util.getRemoteView(c, name_p);
			RemoteViews mRemoteIcon = Util.getIconRemoteView(c, icon_p);
			if (back_flg == 0) {
				// Turns a transparency percentage into an alpha: 0 gives 255 (opaque), 40 gives
				// 255 - 102 = 153, 100 gives 0.
				int alpha = 255 - (int) (back_trans * 2.55f);
				int r = Color.red(back_color);
				int g = Color.green(back_color);
				int b = Color.blue(back_color);
				// Any alpha already in back_color is discarded and replaced by the computed one.
				int color = Color.argb(alpha, r, g, b);
				mRemoteViews.setInt(R.id.back, "setBackgroundColor", color);
			} else {
				mRemoteViews.setImageViewBitmap(R.id.back, back_b);
				mRemoteViews.setInt(R.id.back, "setAlpha", 255 - (int) (back_trans * 2.55f));
			}
			
			mRemoteViews.setViewVisibility(R.id.icon_load, View.INVISIBLE);
			mRemoteViews.setViewVisibility(R.id.back_load, View.INVISIBLE);
			
			//icon
			mRemoteIcon.setImageViewBitmap(R.id.icon, icon_b);
			mRemoteIcon.setInt(R.id.icon, "setAlpha", 255 - (int) (icon_tarns * 2.55f));
			mRemoteIcon.setInt(R.id.icon, "setColorFilter", icon_color);
			// Clears the container first so that exactly one icon view is added into icon_layout.
			mRemoteViews.removeAllViews(R.id.icon_layout);
			mRemoteViews.addView(R.id.icon_layout, mRemoteIcon); 

			int alpha = 255 - (int) (name_trans * 2.55f);
			int r = Color.red(name_color);
			int g = Color.green(name_color);
			int b = Color.blue(name_color);
			int color = Color.argb(alpha, r, g, b);
			if (name != null && name.length() != 0) {
				// Font 0 uses the plain TextView. Any other font draws the label into a bitmap
				// with Util's typeface and shows it in text2.
				if (font == 0) {
					mRemoteViews.setViewVisibility(R.id.text2, View.INVISIBLE);
					mRemoteViews.setViewVisibility(R.id.text, View.VISIBLE);
					mRemoteViews.setTextViewText(R.id.text, name);
					mRemoteViews.setTextColor(R.id.text, color);
					mRemoteViews.setFloat(R.id.text, "setTextSize",
							Util.getTextSize(name_size));
					// text_lines 0 means a single line; any other value allows wrapping.
					if (lines == 0) {
						mRemoteViews.setBoolean(R.id.text, "setSingleLine",
								true);
					} else {
						mRemoteViews.setBoolean(R.id.text, "setSingleLine",
								false);
					}
				} else {
					mRemoteViews.setViewVisibility(R.id.text2, View.VISIBLE);
					mRemoteViews.setViewVisibility(R.id.text, View.INVISIBLE);
					// The size is converted from sp to pixels because Paint measures text in
					// pixels.
					Paint paint = Util.getPaint(color,
							Util.convertSptoPix(c, Util.getTextSize(name_size)),
							Util.getTypface(c, font));
					mRemoteViews.setImageViewBitmap(R.id.text2,
							Util.createLabelBitmap(name, paint, lines, name_p));
				}
			} else {
				// An empty or null name blanks the text view.
				mRemoteViews.setTextViewText(R.id.text, "");
			}
			Intent click = null;
			try {
				// act holds an intent in URI form; a parse failure is printed and click stays
				// null. A stored class_name keeps the parsed package and swaps in that class.
				click = Intent.parseUri(act, 0);
				if (c_name != null) {
					click.setClassName(click.getComponent().getPackageName(), c_name);
				}
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
			// Using widget_id as the request code gives each tile its own PendingIntent;
			// FLAG_UPDATE_CURRENT replaces the intent stored for that id.
			PendingIntent pendingIntent = PendingIntent.getActivity(c, widget_id, click,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.selector, pendingIntent);  
			manager.updateAppWidget(widget_id, mRemoteViews);
			cursor.moveToNext();
			mRemoteIcon.setImageViewBitmap(R.id.icon, null);
			mRemoteViews.setImageViewBitmap(R.id.back, null);
			mRemoteViews.removeAllViews(R.id.icon_layout);
		}
		cursor.close();
		db.close();
	}

	@Override
	public void onUpdate(Context c, AppWidgetManager awm, int[] awi) {
		// Adds nothing; drawing is handled in onReceive.
		super.onUpdate(c, awm, awi);
	}
	
	@Override
	public void onDeleted(Context c, int[] appWidgetIds) {
		super.onDeleted(c, appWidgetIds);
		DB db = new DB(c);
		for(int i = 0; i < appWidgetIds.length; i++){
			// Drops the stored row and frees the id through a host created with host id 0, once
			// per deleted widget.
			db.delete_widget_list_by_widget_id(appWidgetIds[i]);
			AppWidgetHost appWidgetHost = new AppWidgetHost(c, 0);
			appWidgetHost.deleteAppWidgetId(appWidgetIds[i]);  
		}
		db.close();
	}

}
