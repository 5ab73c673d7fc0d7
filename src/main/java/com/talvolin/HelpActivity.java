/*
 * Lists the stored widgets as preview tiles, or a help screen when none are stored, with an ad
 * that depends on the locale. Each resume reads every widget row, groups the rows by widget code 1
 * to 6, and lays them out on one shared grid. The fields mPrevCntX, mPrevCntY, mCnt and mFlg carry
 * the grid position from one tile and group to the next. Each tile's view id is its row _id, so
 * tapping it reloads that row and opens the matching config screen. onTouch highlights a tile
 * while it is pressed.
 */
package com.talvolin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Locale;

public class HelpActivity extends Activity implements OnClickListener, OnTouchListener {

	/**
	 * Tile sizes and grid pitch passed to Util.setImageSize and Util.setPosition. Each FRAME value
	 * is its TILE value plus 10, the same 10 subtracted from the wider and taller multiples below,
	 * so each tile sits inside its frame.
	 */
	private final int TILE_SIZE = 148;
	private final int FRAME_SIZE = 158;
	private final int TILE_SIZE_H = 162;
	private final int FRAME_SIZE_H = 172;
	/**
	 * Left offset added to every tile's x position.
	 */
	private final int MARGIN_SIZE = 4;
	/**
	 * Display scale from Util.getScaleSize, used to scale the icon padding.
	 */
	private float mScale = 0.0f;
	/**
	 * Grid column and row of the tile being placed: x is the column times its group's frame width,
	 * and y is the row times FRAME_SIZE_H.
	 */
	private int mPrevCntX = 0;
	private int mPrevCntY = 0;
	private final String WIDGET_ID = "id";
	/**
	 * mFlg is 1 once a group has placed a tile, which tells the next group to start below it. mCnt
	 * counts the tiles already placed in the current row of a group.
	 */
	private int mFlg = 0;
	private int mCnt = 0;

	/**
	 * Created only for the ja_JP locale, where it owns the ad WebView released in onDestroy.
	 */
	private Util mUtil = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        mScale = Util.getScaleSize(this);

        ImageView v = (ImageView)findViewById(R.id.title);
        Util.setImageSize(this,v,Util.SUPPORTSIZEX,240);
        Util.setPosition(this, v, 0, 20);

        ImageView helpImg = (ImageView)findViewById(R.id.help_img);
        Util.setImageSize(this, helpImg, 550, 308);

		// ユーザーの設定地を取得
		Locale locale = Locale.getDefault();

		// 日本語か日本語以外か判定
		if (Locale.JAPAN.equals(locale)){
		    // 日本語の場合はwebview表示(広告)
			mUtil = new Util();
			// Locale.JAPAN is ja_JP, so only that exact locale reaches this branch; plain ja, or
			// ja with another country, gets the AdView.
			Util.setImageSize(this, R.id.webview, Util.SUPPORTSIZEX, 100);
			mUtil.setupWebView(this,R.string.ad_home,Util.SUPPORTSIZEX);

		} else {
		    // 日本語以外はAdView表示(広告)
			AdView adView = (AdView)findViewById(R.id.adView);
			// The null check covers a layout that has no adView.
			if(adView != null){
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
			}
		}

    }
    @Override
    protected void onDestroy() {

    	// mUtil is non-null only when the Japanese branch created a WebView.
    	super.onDestroy();
    	if (mUtil != null){
    		mUtil.releaseWebView();
    	}
    }
	@Override
    protected void onResume() {
		super.onResume();

		// ウィジェットデータを取得
		DB db = new DB(this);
		Cursor c = db.select_widget_list_all();
		int cnt = c.getCount();
		// These fields persist between resumes, so they are reset before each rebuild.
		mFlg = 0;
    	mCnt = 0;
    	mPrevCntX = 0;
    	mPrevCntY = 0;

		// When widgets are stored, the title and help are hidden and the scrolling tile area and
		// its background are shown instead.
		if(cnt > 0) {
			ImageView img = (ImageView) findViewById(R.id.title);
			img.setVisibility(View.GONE);

			ScrollView v = (ScrollView) findViewById(R.id.help);
			v.setVisibility(View.GONE);

	        ScrollView sv = (ScrollView)findViewById(R.id.scroll);
	        sv.setVisibility(View.VISIBLE);

	        ImageView backImg = (ImageView)findViewById(R.id.back);
	        backImg.setVisibility(View.VISIBLE);

	        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.backgound);
	        Matrix mtx = new Matrix();
	        // The background bitmap is scaled by the display scale through the image matrix.
	        mtx.setScale(Util.getScaleSize(this), Util.getScaleSize(this));
	        backImg.setImageBitmap(bm);
	        backImg.setImageMatrix(mtx);

	        RelativeLayout lay = (RelativeLayout)findViewById(R.id.modify_layout);
	        // Tiles from an earlier resume are removed so that rebuilding does not duplicate them.
	        lay.removeAllViewsInLayout();

	        LayoutInflater inflater =
	          LayoutInflater.from(this);

	        // Visits widget codes 1 to 6 in order, each with its own tile shape in frames: 1x1, 2
	        // wide, 2 tall, 2x2, 3 wide and 4 wide. All groups share one downward flow of rows.
	        for(int i=0;i<6;i++) {
	        	Cursor c2 = db.select_widget_list_by_code(i+1);
	        	int cnt2 = c2.getCount();
	        	c2.moveToFirst();

	        	// If the previous group placed tiles, move below its last row by that group's
	        	// height. That is one row when i is 1, 2 or 5 (after a one-row group) and two rows
	        	// when i is 3 or 4 (after the two-row codes 3 and 4).
	        	if(mFlg == 1) {
					if (i == 1 || i == 2 || i == 5) {
						mPrevCntY++;
					} else {
						mPrevCntY++;
						mPrevCntY++;
					}
					mFlg = 0;
				}

	        	// Each group starts at column 0 with an empty row count.
	        	mPrevCntX = 0;
	        	mCnt = 0;
		        for(int j=0;j< cnt2;j++) {
		        	mFlg = 1;
		        	int id = c2.getInt(c2.getColumnIndex("_id"));
		            int size = c2.getInt(c2.getColumnIndex("icon_size"));
		            byte[] icon = c2.getBlob(c2.getColumnIndex("icon"));
		            String name = c2.getString(c2.getColumnIndex("name"));
		            int name_color = c2.getInt(c2.getColumnIndex("name_color"));
		            int name_trans = c2.getInt(c2.getColumnIndex("name_trans"));
		            int back_trans = c2.getInt(c2.getColumnIndex("back_trans"));
		            int icon_tarns = c2.getInt(c2.getColumnIndex("icon_tarns"));
		            int back_flg = c2.getInt(c2.getColumnIndex("back_flg"));
		            byte[] back = c2.getBlob(c2.getColumnIndex("back_img"));
		            Bitmap back_b = null;
		            if(back != null) {
		            	back_b = BitmapFactory.decodeByteArray(back, 0, back.length);
		            }
		            int back_color = c2.getInt(c2.getColumnIndex("back_color"));
		            int name_size = c2.getInt(c2.getColumnIndex("name_size"));
		            int name_p = c2.getInt(c2.getColumnIndex("name_position"));
		            byte[] c_icon = c2.getBlob(c2.getColumnIndex("change_icon"));
		            int icon_color = c2.getInt(c2.getColumnIndex("icon_color"));

		            Bitmap icon_b;

		            // A stored replacement icon is used in place of the original icon, and the
		            // result is scaled to a size-by-size square.
		            if(c_icon != null) {
		            	icon_b = BitmapFactory.decodeByteArray(c_icon, 0, c_icon.length);
		            } else {
		            	icon_b = BitmapFactory.decodeByteArray(icon, 0, icon.length);
		            }

		            icon_b = Bitmap.createScaledBitmap(icon_b, size, size, true);
		            int font = c2.getInt(c2.getColumnIndex("font_no"));
		    		int icon_p = c2.getInt(c2.getColumnIndex("icon_position"));
		    		int lines = c2.getInt(c2.getColumnIndex("text_lines"));

	        		View view = inflater.inflate(R.layout.preview, null);

		        	RelativeLayout prev = (RelativeLayout)view.findViewById(R.id.prev);
		        	RelativeLayout ilay = (RelativeLayout)view.findViewById(R.id.prev_icon_lay);
		        	RelativeLayout tlay = (RelativeLayout)view.findViewById(R.id.prev_text_lay);
		        	ImageView back_img = (ImageView)view.findViewById(R.id.prev_back);
		        	ImageView icon_img = (ImageView)view.findViewById(R.id.prev_icon);
		        	TextView label_txt = (TextView)view.findViewById(R.id.prev_text);
		        	ImageView label_txt2 = (ImageView)view.findViewById(R.id.prev_text2);

		        	// back_flg 0 paints the solid back_color; any other value shows the stored
		        	// background image.
		        	if(back_flg == 0) {
		        		// Transparency values run on a 0 to 100 scale and become alpha: 0 gives
		        		// 255, 40 gives 255 - 102 = 153, and 100 gives 0.
		        		int alpha = 255 - (int)(back_trans * 2.55f);
	            		int r = Color.red(back_color);
	                    int g = Color.green(back_color);
	                    int b = Color.blue(back_color);
	            		int color = Color.argb(alpha, r, g, b);
			        	back_img.setBackgroundColor(color);
		        	} else {
		        		back_img.setImageBitmap(back_b);
		        		back_img.setAlpha(255 - (int)(back_trans * 2.55f));
		        	}

					// Icon position 4 pads the icon by 10 scaled units through Util.pad, which
					// also receives the name position.
					if(icon_p == 4) {
						icon_img.setImageBitmap(Util.pad(icon_b, 0, (int)(10.0f * mScale), name_p));
					} else {
						icon_img.setImageBitmap(icon_b);
					}

					icon_img.setAlpha(255 - (int)(icon_tarns * 2.55f));
					icon_img.setColorFilter(icon_color);
					icon_img.setLayoutParams(Util.getIconLayoutParams(this, icon_p));

					int alpha = 255 - (int)(name_trans * 2.55f);
					int r = Color.red(name_color);
	                int g = Color.green(name_color);
	                int b = Color.blue(name_color);
					int color = Color.argb(alpha, r, g, b);

					// An empty or missing name leaves the label text blank and skips all label
					// styling.
					if(name == null || name.length() == 0) {
		        		label_txt.setText("");
		    		} else {

		    			// Font 0 uses the TextView in its default typeface. Gravity follows the
		    			// name position: 0 and 2 are left, 1 and 3 are right, 4 to 6 are centred,
		    			// and other values are left unchanged. text_lines 0 keeps the label on one
		    			// line.
		    			if(font == 0) {
							label_txt.setVisibility(View.VISIBLE);
							label_txt2.setVisibility(View.INVISIBLE);
							label_txt.setText(name);
		    				label_txt.setTextColor(color);
							label_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.getTextSize(name_size));
							label_txt.setLayoutParams(Util.getLayoutParams(this, name_p));
							switch(name_p) {
								case 0:
								case 2:
					    			label_txt.setGravity(Gravity.LEFT);
					    			break;
								case 1:
								case 3:
					    			label_txt.setGravity(Gravity.RIGHT);
					    			break;
								case 4:
								case 5:
								case 6:
					    			label_txt.setGravity(Gravity.CENTER_HORIZONTAL);
					    			break;
								default:
									break;
							}

							if(lines == 0) {
								label_txt.setSingleLine(true);
							} else {
								label_txt.setSingleLine(false);
							}
		    			} else {

				    		// Any other font is drawn into a bitmap by Util.createLabelBitmap and
				    		// shown in the ImageView in place of the TextView. The Paint carries
				    		// the colour, the text size converted from sp to pixels, and the
				    		// typeface for that font number.
				    		label_txt.setVisibility(View.INVISIBLE);
							label_txt2.setVisibility(View.VISIBLE);

		        			Paint paint = Util.getPaint(color, Util.convertSptoPix(this, Util.getTextSize(name_size)), Util.getTypface(this, font));
		    				label_txt2.setImageBitmap(Util.createLabelBitmap(name, paint, lines, name_p));
		    				label_txt2.setLayoutParams(Util.getLayoutParams(this, name_p));
		    			}
		    		}

					// The row's _id becomes the view id, which onClick uses to load the row again.
					view.setId(id);
					view.setOnTouchListener(this);
					view.setOnClickListener(this);
		        	lay.addView(view);

		        	// Code 1 fits four tiles per row. Trace: tiles one to four take columns 0 to 3
		        	// as mCnt rises to 4. The fifth tile sees mCnt 4, moves down one row to column
		        	// 0 and sets mCnt to 1, so the sixth takes column 1. Tile one sits at x 4,
		        	// tile two at 158 + 4 = 162.
		        	if(i == 0) {
		        		if(mCnt == 4) {
		            		mPrevCntX = 0;
		            		mPrevCntY += 1;
		            		mCnt = 1;
		            	} else {
		            		mPrevCntX = mCnt;
		            		mCnt++;
		            	}
		        		Util.setImageSize(this, prev, FRAME_SIZE, FRAME_SIZE_H);
	        			Util.setImageSize(this, back_img, TILE_SIZE, TILE_SIZE_H);
	        			Util.setImageSize(this, ilay, TILE_SIZE, TILE_SIZE_H);
	        			Util.setImageSize(this, tlay, TILE_SIZE, TILE_SIZE_H);
	        			Util.setPosition(this, prev,mPrevCntX * FRAME_SIZE + MARGIN_SIZE, mPrevCntY * FRAME_SIZE_H);

		        	} else if(i == 1){
		        		// Code 2 fits two double-width tiles per row, so x steps by 2 *
		        		// FRAME_SIZE.
		        		if(mCnt == 2) {
		            		mPrevCntX = 0;
		            		mPrevCntY += 1;
		            		mCnt = 1;
		            	} else {
		            		mPrevCntX = mCnt;
		            		mCnt++;
		            	}
		        		Util.setImageSize(this, prev, FRAME_SIZE * 2, FRAME_SIZE_H);
	        			Util.setImageSize(this, back_img, FRAME_SIZE * 2 - 10, TILE_SIZE_H);
	        			Util.setImageSize(this, ilay, FRAME_SIZE * 2 - 10, TILE_SIZE_H);
	        			Util.setImageSize(this, tlay, FRAME_SIZE * 2 - 10, TILE_SIZE_H);
	        			Util.setPosition(this, prev,mPrevCntX * FRAME_SIZE * 2 + MARGIN_SIZE, mPrevCntY * FRAME_SIZE_H);
		        	} else if(i == 2){
		        		// Code 3 fits four tiles per row, but each tile is two rows tall, so
		        		// wrapping moves down two rows.
		        		if(mCnt == 4) {
		            		mPrevCntX = 0;
		            		mPrevCntY += 1;
		            		mPrevCntY += 1;
		            		mCnt = 1;
		            	} else {
		            		mPrevCntX = mCnt;
		            		mCnt++;
		            	}
		        		Util.setImageSize(this, prev, FRAME_SIZE, FRAME_SIZE_H * 2);
	        			Util.setImageSize(this, back_img, TILE_SIZE, FRAME_SIZE_H * 2 - 10);
	        			Util.setImageSize(this, ilay, TILE_SIZE, FRAME_SIZE_H * 2 - 10);
	        			Util.setImageSize(this, tlay, TILE_SIZE, FRAME_SIZE_H * 2 - 10);
	        			Util.setPosition(this, prev,mPrevCntX * FRAME_SIZE + MARGIN_SIZE, mPrevCntY * FRAME_SIZE_H);
		        	} else if(i == 3){
		        		// Code 4 fits two 2x2 tiles per row and wraps down two rows.
		        		if(mCnt == 2) {
		            		mPrevCntX = 0;
		            		mPrevCntY += 1;
		            		mPrevCntY += 1;
		            		mCnt = 1;
		            	} else {
		            		mPrevCntX = mCnt;
		            		mCnt++;
		            	}
		        		Util.setImageSize(this, prev, FRAME_SIZE * 2, FRAME_SIZE_H * 2);
	        			Util.setImageSize(this, back_img, FRAME_SIZE * 2 - 10, FRAME_SIZE_H * 2 - 10);
	        			Util.setImageSize(this, ilay, FRAME_SIZE * 2 - 10, FRAME_SIZE_H * 2 - 10);
	        			Util.setImageSize(this, tlay, FRAME_SIZE * 2 - 10, FRAME_SIZE_H * 2 - 10);
	        			Util.setPosition(this, prev,mPrevCntX * FRAME_SIZE * 2 + MARGIN_SIZE, mPrevCntY * FRAME_SIZE_H);
		        	} else if(i == 4){
		        		// Codes 5 and 6 hold one tile per row. The first tile only raises mCnt to
		        		// 1 and stays at column 0, and each later tile moves down one row.
		        		if(mCnt == 1) {
							mPrevCntY += 1;
						} else {
							mCnt++;
						}
		        		Util.setImageSize(this, prev, FRAME_SIZE * 3, FRAME_SIZE_H);
	        			Util.setImageSize(this, back_img, FRAME_SIZE * 3 - 10, TILE_SIZE_H);
	        			Util.setImageSize(this, ilay, FRAME_SIZE * 3 - 10, TILE_SIZE_H);
	        			Util.setImageSize(this, tlay, FRAME_SIZE * 3 - 10, TILE_SIZE_H);
	        			Util.setPosition(this, prev,mPrevCntX * FRAME_SIZE * 3 + MARGIN_SIZE, mPrevCntY * FRAME_SIZE_H);
		        	} else if(i == 5){
		        		if(mCnt == 1) {
							mPrevCntY += 1;
						} else {
							mCnt++;
						}
		        		Util.setImageSize(this, prev, FRAME_SIZE * 4, FRAME_SIZE_H);
	        			Util.setImageSize(this, back_img, FRAME_SIZE * 4 - 10, TILE_SIZE_H);
	        			Util.setImageSize(this, ilay, FRAME_SIZE * 4 - 10, TILE_SIZE_H);
	        			Util.setImageSize(this, tlay, FRAME_SIZE * 4 - 10, TILE_SIZE_H);
	        			Util.setPosition(this, prev,mPrevCntX * FRAME_SIZE * 4 + MARGIN_SIZE, mPrevCntY * FRAME_SIZE_H);
		        	}

		        	// Moves to this code's next row; the loop is bounded by the cursor's count.
		        	c2.moveToNext();
		        }
		        c2.close();
	        }
		} else {
			// With no stored tile left, the help comes back as the screen starts.
			findViewById(R.id.title).setVisibility(View.VISIBLE);
			findViewById(R.id.help).setVisibility(View.VISIBLE);
			findViewById(R.id.scroll).setVisibility(View.GONE);
			findViewById(R.id.back).setVisibility(View.GONE);
		}
		c.close();
		db.close();
	}
	/**
	 * Opens the settings screen for the tapped tile. The view id is the widget row _id, its
	 * widget_code 1 to 6 selects ConfigActivity to ConfigActivity6, and the id is passed on under
	 * the "id" extra.
	 */
	public void onClick(View v) {
		int id = v.getId();

		DB db = new DB(this);
		Cursor c = db.select_widget_list_by_id(id);
        c.moveToFirst();
		int code = c.getInt(c.getColumnIndex("widget_code"));
        Intent i = new Intent();
        if(code == 1) {
        	i.setClass(this, ConfigActivity.class);
        } else if(code == 2) {
        	i.setClass(this, ConfigActivity2.class);
        } else if(code == 3) {
        	i.setClass(this, ConfigActivity3.class);
        } else if(code == 4) {
        	i.setClass(this, ConfigActivity4.class);
        } else if(code == 5) {
        	i.setClass(this, ConfigActivity5.class);
        } else if(code == 6) {
        	i.setClass(this, ConfigActivity6.class);
        }

        i.putExtra(WIDGET_ID, id);
        // The cursor and database are closed before the next activity starts.
        c.close();
        db.close();
        startActivity(i);
    }
	/**
	 * Colours a tile on press and clears it on release or cancel. Returning false leaves the event
	 * unconsumed, so the click listener still receives it and onClick runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		 if(event.getAction() == MotionEvent.ACTION_DOWN) {
			 v.setBackgroundColor(0xCC9999CC);
	     } else if(event.getAction() == MotionEvent.ACTION_UP){
	    	 v.setBackgroundColor(0x00000000);
	     } else if (event.getAction() == MotionEvent.ACTION_CANCEL){
	    	 v.setBackgroundColor(0x00000000);
	     }
		 return false;
	}
}
