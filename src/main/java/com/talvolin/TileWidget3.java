/*
 * Renders tile widgets whose look and tap target come from database rows, and deletes those rows
 * when tiles are removed. Because every broadcast passes through onReceive, it does all the
 * drawing. For the requested widget code it reads each row, turns the row into a tile RemoteViews
 * with a nested icon RemoteViews, and sends the tile with updateAppWidget. onUpdate only defers to
 * the framework. onDeleted drops each removed widget's row and frees its id through an
 * AppWidgetHost.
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

public class TileWidget3 extends AppWidgetProvider {

	/**
	 * Scale factor shared between onReceive and the padding step; it is reset on every broadcast.
	 */
	private float mScale = 0;
	/**
	 * Default row code when the broadcast carries no int "code" extra; tiles stored under code 3
	 * are drawn by this class.
	 */
	private int WIDGET_CODE = 3;

	@Override
	public void onReceive(Context con, Intent intent) {
		// The framework dispatch runs before the query, so rows removed by onDeleted are already
		// gone when the redraw reads the table.
		super.onReceive(con, intent);
		// /////////////////////////////////////////
		// 初期設定
		// /////////////////////////////////////////

		// ディスプレイサイズ取得
		mScale = Util.getScaleSize(con);

		DB dbm = new DB(con);

		// A sender can redraw the tiles of any code by adding an int "code" extra to the intent.
		Cursor c = dbm.select_widget_list_by_code(intent.getIntExtra("code",
				WIDGET_CODE));
		// カーソルの数を取得

		int cnt = c.getCount();
		c.moveToFirst();
		// ウィジェットマネージャ生成
		AppWidgetManager m_AppMgr = AppWidgetManager.getInstance(con);

		// The count is fixed before the loop and the cursor advances once per pass; an empty
		// result skips straight to closing.
		for (int i = 0; i < cnt; i++) {
			// ////////////////////////////////////////
			// カーソルから設定値を取得
			// ////////////////////////////////////////
			int widget_id = c.getInt(c.getColumnIndex("widget_id"));
			String act = c.getString(c.getColumnIndex("act"));
			String c_name = c.getString(c.getColumnIndex("class_name"));
			String name = c.getString(c.getColumnIndex("name"));
			int name_color = c.getInt(c.getColumnIndex("name_color"));
			int name_size = c.getInt(c.getColumnIndex("name_size"));
			int name_p = c.getInt(c.getColumnIndex("name_position"));
			int name_trans = c.getInt(c.getColumnIndex("name_trans"));
			int back_trans = c.getInt(c.getColumnIndex("back_trans"));
			int icon_tarns = c.getInt(c.getColumnIndex("icon_tarns"));
			int icon_size = c.getInt(c.getColumnIndex("icon_size"));
			int icon_p = c.getInt(c.getColumnIndex("icon_position"));
			byte[] icon = c.getBlob(c.getColumnIndex("icon"));
			int back_flg = c.getInt(c.getColumnIndex("back_flg"));
			byte[] back = c.getBlob(c.getColumnIndex("back_img"));
			Bitmap back_b = null;
			if (back != null)
				back_b = BitmapFactory.decodeByteArray(back, 0, back.length);
			int back_color = c.getInt(c.getColumnIndex("back_color"));
			int icon_color = c.getInt(c.getColumnIndex("icon_color"));
			// アイコン変更データ
			byte[] c_icon = c.getBlob(c.getColumnIndex("change_icon"));

			// /////////////////////////////////////////
			// 変更アイコンがあればそれを、なければ元のアイコンを使う
			// /////////////////////////////////////////
			Bitmap icon_b;
			// Any stored replacement image is used whenever its blob is non-null.
			if (c_icon != null) {
				// アイコン差し替えの場合;
				icon_b = BitmapFactory.decodeByteArray(c_icon, 0, c_icon.length);
			} else {
				// ノーマルアイコンの場合;
				icon_b = BitmapFactory.decodeByteArray(icon, 0, icon.length);
			}

			// 指定されたサイズにアイコンを加工する
			icon_b = Bitmap.createScaledBitmap(icon_b, icon_size, icon_size,
					true);
			// Only position 4 gets padding of 10 times the scale, for example 20 at a scale of 2;
			// the label position tells Util.pad where to add it.
			if (icon_p == 4) {
				// アイコン位置が4の場合、余白を付ける
				icon_b = Util.pad(icon_b, 0, (int) (10 * mScale), name_p);
			}

			int font = c.getInt(c.getColumnIndex("font_no"));
			int lines = c.getInt(c.getColumnIndex("text_lines"));

			// タイル用remoteview;
			RemoteViews rm = Util.getRemoteView(con, name_p);

			// アイコン用のremoteView
			RemoteViews rm_i = Util.getIconRemoteView(con, icon_p);

			// ////////////////////////////////////////
			// background
			// ////////////////////////////////////////

			if (back_flg == 0) {
				// 背景の透明度設定
				int back_alpha = 255 - (int) (back_trans * 2.55f);
				// 色設定
				int red = Color.red(back_color);
				int green = Color.green(back_color);
				int blue = Color.blue(back_color);
				// A back_trans value is scaled by 2.55 and subtracted from 255, so 0 stays fully
				// opaque and 50 gives alpha 128; the color's own alpha is discarded.
				int argb = Color.argb(back_alpha, red, green, blue);
				// タイルの背景色を設定
				rm.setInt(R.id.back, "setBackgroundColor", argb);
			} else {
				// With a non-zero back_flg the tile shows the stored image, and transparency is
				// applied through setAlpha.
				rm.setImageViewBitmap(R.id.back, back_b);
				rm.setInt(R.id.back, "setAlpha", 255 - (int) (back_trans * 2.55f));
			}

			// Hides both loading indicators once the real content is set.
			rm.setViewVisibility(R.id.icon_load, View.INVISIBLE);
			rm.setViewVisibility(R.id.back_load, View.INVISIBLE);

			// ////////////////////////////////////////
			// icon
			// ////////////////////////////////////////
			rm_i.setImageViewBitmap(R.id.icon, icon_b);
			rm_i.setInt(R.id.icon, "setAlpha", 255 - (int) (icon_tarns * 2.55f));
			rm_i.setInt(R.id.icon, "setColorFilter", icon_color);
			// Clearing first means repeated updates never stack icon views in the container.
			rm.removeAllViews(R.id.icon_layout);
			rm.addView(R.id.icon_layout, rm_i);

			// ////////////////////////////////////////
			// text
			// ////////////////////////////////////////

			int trans = 255 - (int) (name_trans * 2.55f);
			// 色設定
			int red = Color.red(name_color);
			int green = Color.green(name_color);
			int blue = Color.blue(name_color);
			// The label color keeps its red, green and blue and takes its alpha from name_trans
			// with the same 2.55 scaling.
			int argb_text = Color.argb(trans, red, green, blue);

			// テキストの設定がなければ、空ラベルを設定
			if (name == null || name.length() == 0) {
				rm.setTextViewText(R.id.text, "");

			} else {
				// Font 0 shows the TextView and hides text2; other fonts draw the label into a
				// bitmap and show only text2.
				if (font == 0) {
					rm.setViewVisibility(R.id.text2, View.INVISIBLE);
					rm.setViewVisibility(R.id.text, View.VISIBLE);

					rm.setTextViewText(R.id.text, name);
					rm.setTextColor(R.id.text, argb_text);
					rm.setFloat(R.id.text, "setTextSize",Util.getTextSize(name_size));
					// text_lines 0 forces a single line, and any other value lets the label wrap.
					if (lines == 0) {
						rm.setBoolean(R.id.text, "setSingleLine", true);
					} else {
						rm.setBoolean(R.id.text, "setSingleLine", false);
					}
				} else {
					rm.setViewVisibility(R.id.text2, View.VISIBLE);
					rm.setViewVisibility(R.id.text, View.INVISIBLE);

					Paint paint = Util.getPaint(argb_text, Util.convertSptoPix(con,Util.getTextSize(name_size)),Util.getTypface(con, font));
					Bitmap b = Util.createLabelBitmap(name, paint, lines,name_p);

					rm.setImageViewBitmap(R.id.text2, b);
				}
			}

			// タップ時に起動するインテント
			Intent click = null;
			try {
				// Parses the stored intent URI; a non-null class_name keeps the parsed package and
				// swaps in that class.
				click = Intent.parseUri(act, 0);
				if (c_name != null) {
					click.setClassName(click.getComponent().getPackageName(), c_name);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// Keying the PendingIntent on widget_id keeps each tile's tap target separate, and
			// FLAG_UPDATE_CURRENT updates an existing one with the new extras.
			PendingIntent mPending_Intent = PendingIntent.getActivity(con,widget_id, click, PendingIntent.FLAG_UPDATE_CURRENT);

			rm.setOnClickPendingIntent(R.id.selector, mPending_Intent);

			// ウィジェットマネージャ更新 rm = 設定値;
			m_AppMgr.updateAppWidget(widget_id, rm);

			// 次の行へ移動
			c.moveToNext();

			// These calls act on the local objects only, after this tile has already been sent.
			rm_i.setImageViewBitmap(R.id.icon, null);
			rm.setImageViewBitmap(R.id.back, null);
			rm.removeAllViews(R.id.icon_layout);
		}

		// DBカーソル閉じる
		c.close();
		// DBクローズ
		dbm.close();

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// DBオープン
		DB dbm = new DB(context);
		for (int i = 0; i < appWidgetIds.length; i++) {
			// DBのwidgetIDを削除
			dbm.delete_widget_list_by_widget_id(appWidgetIds[i]);
			// Frees the id through an AppWidgetHost created with host id 0.
			AppWidgetHost mAwh = new AppWidgetHost(context, 0);
			mAwh.deleteAppWidgetId(appWidgetIds[i]);
		}
		// DBクローズ
		dbm.close();
	}
}
