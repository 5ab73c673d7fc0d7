/*
 * Redraws each home-screen widget whose stored row matches a widget code, and removes stored rows
 * when widgets are deleted. onReceive hands the broadcast to the base class first. It then queries
 * DB by the intent's "code" extra, defaulting to 6. For every row it decodes the stored images,
 * gets a layout RemoteViews and a nested icon RemoteViews from Util, sets background, icon, label
 * and click target, and sends them with updateAppWidget. Each callback opens and closes its own DB
 * and cursor.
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

public class TileWidget6 extends AppWidgetProvider {
    /**
     * Applies only when the received intent lacks a "code" extra; an intent carrying one redraws
     * the rows of that code instead.
     */
    private int WIDGET_CODE = 6;

    private float mScale = 0;

    @Override
    public void onReceive(Context c, Intent intent) {
        // Called first so delete broadcasts reach onDeleted through the base class, and the rows
        // removed there are gone before the query below runs.
        super.onReceive(c, intent);

        // 画面解像度の比率を設定
        mScale = Util.getScaleSize(c);

        // データベース読み込み
        DB db = new DB(c);

        //ウィジェット情報
        int widget_id = 0;
		String act = null;
		String c_name = null;
		String name = null;
		int name_color = Color.WHITE;
		int name_size = 5;
		int name_p = 1;
		int name_trans = 0;
		int back_trans = 0;
    	int icon_tarns = 0;
		int icon_size = 0;
    	int icon_p = 1;
    	byte[] icon = null;
    	int back_flg = 0;
    	byte[] back = null;
    	Bitmap back_b = null;
    	int back_color = 0;
    	int icon_color = 0;
    	byte[] c_icon = null;
    	Bitmap icon_b = null;
    	int font = 0;
    	int lines = 0;
		//RemoteViewの取得
        RemoteViews mRemoteViews = null;
		//RemoteViewの取得
        RemoteViews mRemoteIcon = null;

        //テキスト色、テキストの背景色
    	int color = Color.WHITE;
    	int alpha = 0;
    	int r = 0;
    	int g = 0;
    	int b = 0;

        // moveToFirst here and one moveToNext per iteration visit exactly cnt rows; when nothing
        // matches, the loop is skipped and only the close calls run.
        Cursor cursor = db.select_widget_list_by_code(intent.getIntExtra("code", WIDGET_CODE));
        int cnt = cursor.getCount();
        cursor.moveToFirst();
        AppWidgetManager manager = AppWidgetManager.getInstance(c);
        for (int i = 0; i < cnt; i++){
        	//ウィジェット情報の抜き出し
        	widget_id = cursor.getInt(cursor.getColumnIndex("widget_id"));
    		act = cursor.getString(cursor.getColumnIndex("act"));
    		c_name = cursor.getString(cursor.getColumnIndex("class_name"));
    		name = cursor.getString(cursor.getColumnIndex("name"));
    		name_color = cursor.getInt(cursor.getColumnIndex("name_color"));
    		name_size = cursor.getInt(cursor.getColumnIndex("name_size"));
    		name_p = cursor.getInt(cursor.getColumnIndex("name_position"));
    		name_trans = cursor.getInt(cursor.getColumnIndex("name_trans"));
    		back_trans = cursor.getInt(cursor.getColumnIndex("back_trans"));
        	icon_tarns = cursor.getInt(cursor.getColumnIndex("icon_tarns"));
    		icon_size = cursor.getInt(cursor.getColumnIndex("icon_size"));
        	icon_p = cursor.getInt(cursor.getColumnIndex("icon_position"));
        	icon = cursor.getBlob(cursor.getColumnIndex("icon"));
        	back_flg = cursor.getInt(cursor.getColumnIndex("back_flg"));
        	back = cursor.getBlob(cursor.getColumnIndex("back_img"));
        	back_b = null;
        	if (back != null){
        		back_b = BitmapFactory.decodeByteArray(back, 0, back.length);
        	}
        	back_color = cursor.getInt(cursor.getColumnIndex("back_color"));
        	icon_color = cursor.getInt(cursor.getColumnIndex("icon_color"));
        	c_icon = cursor.getBlob(cursor.getColumnIndex("change_icon"));
        	icon_b = null;
        	// A stored change_icon replaces the original icon; when it is null the row must have
        	// an icon blob, because icon.length is read directly.
        	if (c_icon != null){
        		icon_b = BitmapFactory.decodeByteArray(c_icon, 0, c_icon.length);
        	}else{
        		icon_b = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        	}
        	// Produces an icon_size square, e.g. 96 yields 96x96 pixels; icon_size must be above
        	// zero since createScaledBitmap rejects a zero width or height.
        	icon_b = Bitmap.createScaledBitmap(icon_b, icon_size, icon_size, true);
        	//アイコン位置が4の場合は、アイコンにパディングを追加する
        	if(icon_p==4){
        		// Padding is (int)(10*mScale) pixels, e.g. 20 at a scale of 2.0.
        		icon_b = Util.pad(icon_b, 0, (int)(10*mScale), name_p);
        	}

        	//フォントとテキスト行数を取得
        	font = cursor.getInt(cursor.getColumnIndex("font_no"));
        	lines = cursor.getInt(cursor.getColumnIndex("text_lines"));

    		//RemoteViewの取得
    		mRemoteViews = Util.getRemoteView(c, name_p);
    		//RemoteViewの取得
    		mRemoteIcon = Util.getIconRemoteView(c, icon_p);
/**************
 * アイコン
 *************/
        	//背景画像の表示
        	if(back_flg==0){//背景画像の指定なし
        		// A transparency of 0 is opaque: back_trans 50 gives 50*2.55 = 127.5, truncated to
        		// 127, so alpha is 255 - 127 = 128, joined with back_color's RGB.
        		alpha = 255 - (int)(back_trans*2.55f);
        		r = Color.red(back_color);
        		g = Color.green(back_color);
        		b = Color.blue(back_color);
        		color = Color.argb(alpha, r, g, b);
        	    mRemoteViews.setInt(R.id.back, "setBackgroundColor", color);
        	}else{
        	    mRemoteViews.setImageViewBitmap(R.id.back, back_b);
        	    //背景画像の透明度を追加
        	    mRemoteViews.setInt(R.id.back, "setAlpha", 255-(int)(back_trans*2.55f));
        	}
		    //読み込み中の表示は常に非表示にする
    	    mRemoteViews.setViewVisibility(R.id.icon_load, View.INVISIBLE);
    	    mRemoteViews.setViewVisibility(R.id.back_load, View.INVISIBLE);

    	    mRemoteIcon.setImageViewBitmap(R.id.icon, icon_b);
    	    //アイコンの透明度を追加
    	    mRemoteIcon.setInt(R.id.icon, "setAlpha", 255-(int)(icon_tarns*2.55f));
    	    //アイコンの色変更
    	    mRemoteIcon.setInt(R.id.icon, "setColorFilter", icon_color);
    	    //配置を変えるためにRemoteViewを追加
    	    mRemoteViews.removeAllViews(R.id.icon_layout);
    	    mRemoteViews.addView(R.id.icon_layout, mRemoteIcon);

/**************
 * テキスト
 *************/
    	    //色の透明度を反映させる
    	    alpha = 255 - (int)(name_trans*2.55f);
    		r = Color.red(name_color);
    		g = Color.green(name_color);
    		b = Color.blue(name_color);
    		color = Color.argb(alpha, r, g, b);

        	//テキストがない場合は空にする
    	    if(name==null||name.length()==0){
        	    mRemoteViews.setTextViewText(R.id.text, "");
    	    }else{
        	    //テキストの表示の場合
        	    if(font==0){
        	    	//標準文字
            	    mRemoteViews.setViewVisibility(R.id.text2, View.INVISIBLE);
            	    mRemoteViews.setViewVisibility(R.id.text, View.VISIBLE);
                    //テキストをセット
                    mRemoteViews.setTextViewText(R.id.text, name);
                    mRemoteViews.setTextColor(R.id.text, color);//テキスト色
                    // Both paths start from the same size level; the bitmap path converts it from
                    // sp to pixels for the Paint.
                    mRemoteViews.setFloat(R.id.text, "setTextSize", Util.getTextSize(name_size));
                    //テキストの行数
                    if(lines==0){
                	    mRemoteViews.setBoolean(R.id.text, "setSingleLine", true);// １行指定
                    }else{
                	    mRemoteViews.setBoolean(R.id.text, "setSingleLine", false);// 複数行指定
                    }
        	    }else{
        	    	//FONT
            	    mRemoteViews.setViewVisibility(R.id.text2, View.VISIBLE);
            	    mRemoteViews.setViewVisibility(R.id.text, View.INVISIBLE);

                    // Paintクラスを設定
                    Paint paint = Util.getPaint(color, Util.convertSptoPix(c, Util.getTextSize(name_size)), Util.getTypface(c, font));
                    //Bitmap mapから表示させる
                    mRemoteViews.setImageViewBitmap(R.id.text2, Util.createLabelBitmap(name, paint, lines, name_p));
        	    }
    		}
        	//遷移先を設定
    	    Intent click = null;
    		PendingIntent pIntent = null;
    		//アクティビティ
    		try {
        		// act is an intent URI; with class_name set, the parsed component's package is
        		// kept and its class swapped, so the URI must include a component. A malformed URI
        		// is only printed.
        		click = Intent.parseUri(act, 0);
    			if(c_name!=null){
            		click.setClassName(click.getComponent().getPackageName(), c_name);
        		}
    		} catch (URISyntaxException e) {
    			e.printStackTrace();
    		}
    		// Using widget_id as request code keeps one PendingIntent per widget, and
    		// FLAG_UPDATE_CURRENT replaces an existing one's extras with this row's.
    		pIntent = PendingIntent.getActivity(c, widget_id, click, PendingIntent.FLAG_UPDATE_CURRENT);

    		//インテントのクリックイベント
    	    mRemoteViews.setOnClickPendingIntent(R.id.selector, pIntent);
    	    //ウィジェットの更新
			manager.updateAppWidget(widget_id, mRemoteViews);

			// Advances the cursor to the row read by the next iteration.
			cursor.moveToNext();
			mRemoteIcon.setImageViewBitmap(R.id.icon, null);
            mRemoteViews.setImageViewBitmap(R.id.back, null);
            mRemoteViews.removeAllViews(R.id.icon_layout);

        }
        cursor.close();
        db.close();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
    	super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	        // Each deleted id has its DB row removed and is then released through a new
	        // AppWidgetHost created with host id 0.
	        DB db = new DB(context);
			for(int i=0; i < appWidgetIds.length; i++){
				db.delete_widget_list_by_widget_id(appWidgetIds[i]);
				AppWidgetHost appWidgetHost = new AppWidgetHost(context, 0);
				appWidgetHost.deleteAppWidgetId(appWidgetIds[i]);
			}
	        db.close();
    }
}
