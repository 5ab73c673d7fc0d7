/*
 * Runs the configuration screen for a home-screen widget of kind 5, laid out as a grid of
 * touchable tiles that each edit one setting through a dialog, a picker activity or a
 * pick-then-crop flow. onCreate sizes and places every tile. It then loads an existing widget's
 * row from DB when a nonzero "id" extra is given, or takes a fresh widget id from the host, and
 * finally attaches the click listeners. Child results come back through onActivityResult, keyed by
 * the request-code constants. They update member fields and then call refresh helpers;
 * setNamePsitions always ends by redrawing both icons. OK encodes the bitmaps, replaces the
 * widget's DB row, returns RESULT_OK and broadcasts an update.
 */
package com.talvolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmeVio.ColorPickerActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Also the touch listener of every tile, so that touching a tile highlights its frame.
 */
public class ConfigActivity5 extends Activity implements OnTouchListener{

	/**
	 * Stays INVALID_APPWIDGET_ID unless the extras or the DB row supply an id; onCreate calls
	 * finish when it is still invalid.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Stored in the widget's DB row and returned as the "code" extra of the OK result.
	 */
	private int WIDGET_CODE = 5;

	//リクエストコード
	private final int APP_LIST = 0;
	/**
	 * Photo flows use request codes in pairs: BACK_PHOTO returns the gallery pick, and BACK_PHOTO2
	 * returns the crop of that pick. ICON_PHOTO and ICON_PHOTO2 work the same way for the icon.
	 */
	private final int BACK_PHOTO = 1;
	private final int BACK_PHOTO2 = 2;
	/**
	 * Both colour requests receive the chosen colour as the "color" string extra from
	 * ColorPickerActivity.
	 */
	private final int BACK_COLOR = 3;
	private final int TEXT_COLOR = 4;
	/**
	 * A SHORTCUT_PICK result is an intent that is launched again as SHORTCUT_CRE, and that second
	 * result carries the shortcut itself.
	 */
	private final int SHORTCUT_PICK = 5;
	private final int SHORTCUT_CRE = 6;

	//サイズ
	private final int TILE_SIZE = 148;
	/**
	 * Every frame is 10 larger than the tile view inside it (148 to 158, 162 to 172). The frame is
	 * the view whose background onTouch colours.
	 */
	private final int FRAME_SIZE = 158;
	private final int TILE_SIZE_H = 162;
	private final int FRAME_SIZE_H = 172;
	private final int MARGIN_SIZE = 4;

	/**
	 * Extra key that carries the current colour into ColorPickerActivity, so the picker opens on
	 * it.
	 */
	private final String COLOR_NAME = "color_name";
	/**
	 * Extra key read in onCreate; a nonzero value selects the existing DB row to edit.
	 */
	private final String WIDGET_ID = "id";

	/**
	 * Launch target, kept as an Intent.toUri(0) string built from the chosen app or shortcut and
	 * saved in the "act" column.
	 */
	private String mAct = null;

	/**
	 * 0 means the background is a colour and 1 means a cropped photo; changeBackTrans uses it to
	 * choose which redraw to run.
	 */
	private int mBackFlg = 0;
	/**
	 * The three transparencies are percentages from 0 to 100 set by seek bars. Alpha is 255 -
	 * (int)(p * 2.55), so 40% gives 255 - 102 = 153.
	 */
	private int mIconTrans = 0;
	private int mTextTrans = 0;
	private int mBackTrans = 0;
	
	/**
	 * Cropped background, already scaled to the preview size; null while no photo has been loaded
	 * or cropped.
	 */
	private Bitmap mPhotoBitmap = null;
	/**
	 * Temporary crop output file; it is null between crops, and the crop result handlers delete it
	 * and reset it to null.
	 */
	private File mFile = null;
	/**
	 * Density factor from Util.getScaleSize. Base sizes are multiplied by it and rounded with
	 * +0.5, so 80 with a factor of 1.5 gives (int)120.5 = 120.
	 */
	private float mScale = 0;

	/**
	 * Colours are kept as strings so they can be passed to the colour picker and read back with
	 * Color.parseColor.
	 */
	private String mTextColor = "#ffffff";
	private String mBackColor = "#77b300";
	
	/**
	 * Icon of the chosen action; OK refuses to save while it is null.
	 */
	private Bitmap mIconBitmap = null;
	/**
	 * Set to 1 when the matching bitmap was replaced in this session, so OK re-encodes it; 0 makes
	 * OK write back the original blob bytes.
	 */
	private int mModPhoto = 0;
	private int mModIcon = 0;
	
	/**
	 * Raw blobs read from the DB row, saved unchanged when the matching mMod flag is still 0.
	 */
	private byte[] mOriginPhoto = null;
	private byte[] mOriginIcon = null;

	//タイル色
	private final String TILE_ICON_COL = "#77b300";
	private final String ACTION_COL = "#77b300";
	private final String LABEL_COL = "#77b300";
	private final String BACK_TRAN_COL = "#77b300";
	private final String LABEL_TRAN_COL = "#77b300";
	private final String ICON_TRAN_COL = "#77b300";
	private final String ICON_SIZE_COL = "#77b300";
	private final String OK_COL = "#4e661f";
	private final String CANCEL_COL = "#4e661f";
	private final String LABEL_SIZE_COL = "#77b300";
	private final String LABEL_P_COL = "#77b300";

	/**
	 * Index 0 to 7 into the label-size choices; it also builds the resource name "label_size_str"
	 * + index.
	 */
	private int mLabelSize = 6;;
	/**
	 * Index 0 to 6 into the label-position choices; setNamePsitions maps it to text gravity and
	 * layout params.
	 */
	private int mLabelPosition = 2;

	/**
	 * Created only in the Japanese-locale branch for the web-view ad, and released in onDestroy.
	 */
	private Util mUtil = null;

	private final int ICON_LIST = 7;
	private final int ICON_COLOR = 8;

	/**
	 * Null means no tint; OK saves null as 0, and on load only a nonzero value restores a tint.
	 */
	private String mIconColor = null;

	/**
	 * Replacement icon; while it is non-null it, rather than mIconBitmap, is drawn in the preview.
	 */
	private Bitmap mChangeIcon = null;

	private final String ICON_COL = "#77b300";

	/**
	 * Same modified-flag and original-bytes scheme as mModIcon and mOriginIcon, applied to
	 * mChangeIcon.
	 */
	private int mModChange = 0;
	private byte[] mOriginChange = null;

	/**
	 * mUri is the image currently being cropped; while it is set, a new album choice re-crops it
	 * without opening the gallery. mUriOrigin is the uri that gets saved; it is set only after a
	 * successful crop and cleared when a background colour is chosen.
	 */
	private Uri mUri = null;
	private Uri mUriOrigin = null;

	/**
	 * Used as the request code for FontPickerActivity and also passed to Util.showFontDialog.
	 */
	private final int LABEL_FONT = 9;

	private final String FONT_COL = "#77b300";

	/**
	 * 0 keeps the label in a TextView; any other value makes setNamePsitions draw the label as a
	 * bitmap with that font.
	 */
	private int mFontNo = 0;

	/**
	 * Class of the launched component; it stays null for a shortcut whose intent has no component.
	 */
	private String mClassName = null;

	private final String ICON_P_COL = "#77b300";

	/**
	 * Index 0 to 8 into the icon-position choices; position 4 also pads the preview icon.
	 */
	private int mIconPosition = 4;

	//その他
	private final String AD1_ICON_COL = "#ffffff";

	private final int ICON_PHOTO = 10;
	private final int ICON_PHOTO2 = 11;

	/**
	 * 0 shows the label on one line and 1 lets it wrap; it indexes the label_line strings.
	 */
	private int mLines = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before setContentView and findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
		// 結果をRESULT_CANCELEDとする
		setResult(RESULT_CANCELED);

		// Read first, because the scaled bitmaps and icon-size text created below depend on it.
		mScale = Util.getScaleSize(this);

		//コンテナー
		RelativeLayout container = (RelativeLayout)findViewById(R.id.container);
		container.setBackgroundResource(R.drawable.back5);

		//プレビュー
		//画像
		ImageView prevImg = (ImageView)findViewById(R.id.prev_img);
		Util.setImageSize(this, prevImg, TILE_SIZE, TILE_SIZE);
		// The tile grid uses columns x = 4, 162, 320, 478, which step by FRAME_SIZE (158). Its
		// rows are y = 172, 344, 516, 688, 860, 1032 and 1204, which step by FRAME_SIZE_H (172).
		Util.setPosition(this, prevImg, 9, 5);

		//背景
		RelativeLayout prev = (RelativeLayout)findViewById(R.id.prev);
		Util.setImageSize(this, prev, 464, TILE_SIZE_H);
		Util.setPosition(this, prev, 167, 5);

		//背景
		ImageView prevBack = (ImageView)findViewById(R.id.prev_back);
		prevBack.setBackgroundColor(Color.parseColor(mBackColor));

		//アイコン
		RelativeLayout title = (RelativeLayout)findViewById(R.id.title);
		title.setOnTouchListener(this);
		Util.setImageSize(this, title, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, title, 478, 172);

		// The hidden title tile uses TILE_ICON_COL at alpha 128, which is about half opaque.
		int title_trans = 128;
		int red = Color.red(Color.parseColor(TILE_ICON_COL));
		int green = Color.green(Color.parseColor(TILE_ICON_COL));
		int blue = Color.blue(Color.parseColor(TILE_ICON_COL));

		int title_col = Color.argb(title_trans, red, green, blue);

		View view = findViewById(R.id.title_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		view.setBackgroundColor(title_col);
		
		ImageView titleImg = (ImageView)findViewById(R.id.title_img);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		titleImg.setImageBitmap(bm);
		Util.setImageSize(this, titleImg, 90, 90);
		// The title tile sits in the same cell as ad1 (478, 172) and is hidden, so ad1 is what
		// shows in that cell.
		title.setVisibility(View.GONE);

		//広告アイコン
		RelativeLayout ad1 = (RelativeLayout)findViewById(R.id.ad1);
		ad1.setOnTouchListener(this);
		Util.setImageSize(this, ad1, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, ad1, 478, 172);

		view = findViewById(R.id.ad1_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		view.setBackgroundColor(Color.parseColor(AD1_ICON_COL));
		
		ImageView ad1Img = (ImageView)findViewById(R.id.ad1_img);
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.ad1);
		ad1Img.setImageBitmap(bm);
		Util.setImageSize(this, ad1Img, 90, 90);
		
		//アプリ
		RelativeLayout app = (RelativeLayout)findViewById(R.id.app);
		app.setOnTouchListener(this);
		Util.setImageSize(this, app, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, app, 4, 344);
		
		ImageView appIcon = (ImageView)findViewById(R.id.app_icon);
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.none);
		// Placeholder shown in the action tile until an app or shortcut is chosen.
		bm = Bitmap.createScaledBitmap(bm,(int)(80.0f * mScale + 0.5f),
				(int)(80.0f * mScale + 0.5f), true);
		appIcon.setImageBitmap(bm);

		view = findViewById(R.id.app_view);
		view.setBackgroundColor(Color.parseColor(ACTION_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		//アプリ名
		RelativeLayout appName = (RelativeLayout)findViewById(R.id.app_name);
		appName.setOnTouchListener(this);
		// Double-width tiles use a 316 frame and a 306 inner view (2 × 148 + 10), so the inner
		// view also covers the gap between cells.
		Util.setImageSize(this, appName, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, appName, 4, 688);

		view = findViewById(R.id.app_name_view);
		view.setBackgroundColor(Color.parseColor(LABEL_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		//文字透過
		RelativeLayout textTrans = (RelativeLayout)findViewById(R.id.text_trans);
		textTrans.setOnTouchListener(this);
		Util.setImageSize(this, textTrans, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textTrans, 320, 516);

		view = findViewById(R.id.text_trans_view);
		view.setBackgroundColor(Color.parseColor(LABEL_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		//文字色
		RelativeLayout textColor = (RelativeLayout)findViewById(R.id.text_color);
		textColor.setOnTouchListener(this);
		Util.setImageSize(this, textColor, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, textColor, 4, 516);

		view = findViewById(R.id.text_color_view);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		//写真
		RelativeLayout back = (RelativeLayout)findViewById(R.id.back);
		back.setOnTouchListener(this);
		// The triple-width background tile uses a 474 frame and a 464 inner view (3 × 148 + 2 ×
		// 10), the same width as the preview.
		Util.setImageSize(this, back, FRAME_SIZE * 3, FRAME_SIZE_H);
		Util.setPosition(this, back, 4, 172);

		ImageView backBack = (ImageView)findViewById(R.id.back_back);
		backBack.setBackgroundColor(Color.parseColor(mBackColor));
		Util.setImageSize(this, backBack, 464, TILE_SIZE_H);

		//背景透過
		RelativeLayout backTrans = (RelativeLayout)findViewById(R.id.back_trans);
		backTrans.setOnTouchListener(this);
		Util.setImageSize(this, backTrans, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, backTrans, 478, 516);

		view = findViewById(R.id.back_trans_view);
		view.setBackgroundColor(Color.parseColor(BACK_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		//ラベルサイズ
		RelativeLayout nameSize = (RelativeLayout)findViewById(R.id.name_size);
		nameSize.setOnTouchListener(this);
		Util.setImageSize(this, nameSize, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, nameSize, 4, 1032);

		view = findViewById(R.id.name_size_view);
		view.setBackgroundColor(Color.parseColor(LABEL_SIZE_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		// Initialises the size label and preview text size from the default index 6; it runs again
		// after a DB load.
		setNameSizes();

		//ラべル位置
		RelativeLayout namePosition = (RelativeLayout)findViewById(R.id.name_position);
		namePosition.setOnTouchListener(this);
		Util.setImageSize(this, namePosition, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, namePosition, 4, 860);

		view = findViewById(R.id.name_position_view);
		view.setBackgroundColor(Color.parseColor(LABEL_P_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		//キャンセル
		RelativeLayout cancel = (RelativeLayout)findViewById(R.id.cancel);
		cancel.setOnTouchListener(this);
		Util.setImageSize(this, cancel, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, cancel, 320, 1204);

		view = findViewById(R.id.cancel_view);
		view.setBackgroundColor(Color.parseColor(CANCEL_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		//OK
		RelativeLayout ok = (RelativeLayout)findViewById(R.id.ok);
		ok.setOnTouchListener(this);
		Util.setImageSize(this, ok, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, ok, 4, 1204);

		view = findViewById(R.id.ok_view);
		view.setBackgroundColor(Color.parseColor(OK_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		//アイコン透過
		RelativeLayout iconTrans = (RelativeLayout)findViewById(R.id.icon_trans);
		iconTrans.setOnTouchListener(this);
		Util.setImageSize(this, iconTrans, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconTrans, 478, 344);

		view = findViewById(R.id.icon_trans_view);
		view.setBackgroundColor(Color.parseColor(ICON_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		//アイコンサイズ
		RelativeLayout iconSize = (RelativeLayout)findViewById(R.id.icon_size);
		iconSize.setOnTouchListener(this);
		Util.setImageSize(this, iconSize, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, iconSize, 320, 688);

		view = findViewById(R.id.icon_size_view);
		view.setBackgroundColor(Color.parseColor(ICON_SIZE_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		TextView txt1 = (TextView)findViewById(R.id.icon_size_value);
		// The icon size has no field of its own: this text is the only place it is stored. The
		// icon renderers and OK parse it back after stripping "px", so it must always stay
		// "<digits>px".
		txt1.setText(String.valueOf((int)(80.0f * mScale + 0.5f)) + "px");

		//アイコン
		RelativeLayout icon = (RelativeLayout)findViewById(R.id.icon);
		icon.setOnTouchListener(this);
		Util.setImageSize(this, icon, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, icon, 162, 344);

		view = findViewById(R.id.icon_view);
		view.setBackgroundColor(Color.parseColor(TILE_ICON_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		
		//アイコン色
		RelativeLayout iconColor = (RelativeLayout)findViewById(R.id.icon_color);
		iconColor.setOnTouchListener(this);
		Util.setImageSize(this, iconColor, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconColor, 320, 344);

		view = findViewById(R.id.icon_color_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		//文字フォント
		RelativeLayout textFont = (RelativeLayout)findViewById(R.id.text_font);
		textFont.setOnTouchListener(this);
		Util.setImageSize(this, textFont, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, textFont, 320, 1032);

		view = findViewById(R.id.text_font_view);
		view.setBackgroundColor(Color.parseColor(FONT_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		//アイコン位置
		RelativeLayout iconPosition = (RelativeLayout)findViewById(R.id.icon_position);
		iconPosition.setOnTouchListener(this);
		Util.setImageSize(this, iconPosition, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, iconPosition, 320, 860);

		view = findViewById(R.id.icon_position_view);
		view.setBackgroundColor(Color.parseColor(ICON_P_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);
		// With defaults nothing is drawn yet, because setAppIcons and setIconIcons return early
		// while both icon bitmaps are null.
		setIconPsitions();

		//テキスト折り返し
		RelativeLayout textLine = (RelativeLayout)findViewById(R.id.text_line);
		textLine.setOnTouchListener(this);
		Util.setImageSize(this, textLine, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textLine, 162, 1032);

		view = findViewById(R.id.text_line_view);
		view.setBackgroundColor(Color.parseColor(LABEL_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		setNamePsitions();
		// Sets single-line mode on the preview text from the default mLines of 0.
		setNameLines();

		//ウィジェットＩＤの取得
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras, mAppWidgetId stays invalid and the activity finishes below.
		if (extras != null) {

			// getInt returns 0 when the key is absent, which routes a launch from the widget host
			// to the new-widget branch.
			int id = extras.getInt(WIDGET_ID);

			//既存ウィジェットの編集
			if(id != 0){

				//設定の取得
				DB db = new DB(this);

				Cursor c = db.select_widget_list_by_id(id);
				// The getters below read this first row, so the lookup must find a row for the id.
				c.moveToFirst();

				//ウィジェットＩＤ
				mAppWidgetId = c.getInt(c.getColumnIndex("widget_id"));

				//アクティビティ名
				mAct = c.getString(c.getColumnIndex("act"));

				//アイコン
				mOriginIcon = c.getBlob(c.getColumnIndex("icon"));
				// mModIcon stays 0, so OK saves these same bytes unless a new action is chosen.
				mIconBitmap = BitmapFactory.decodeByteArray(mOriginIcon, 0, mOriginIcon.length);

				//文字色
				int name_color = c.getInt(c.getColumnIndex("name_color"));
				// The stored colour int is turned back into a string so the same parseColor paths
				// serve loaded and newly picked colours.
				mTextColor = Util.getColorStr(name_color);

				//文字透過
				mTextTrans = c.getInt(c.getColumnIndex("name_trans"));

				//背景透過
				mBackTrans = c.getInt(c.getColumnIndex("back_trans"));

				//アイコン透過
				mIconTrans = c.getInt(c.getColumnIndex("icon_tarns"));

				//背景画像フラグ
				mBackFlg = c.getInt(c.getColumnIndex("back_flg"));

				//背景写真
				mOriginPhoto = c.getBlob(c.getColumnIndex("back_img"));
				// The blob is null when the widget was saved with no photo.
				if(mOriginPhoto != null){
					mPhotoBitmap = BitmapFactory.decodeByteArray(mOriginPhoto, 0, mOriginPhoto.length);
				}

				//背景色
				int back_color = c.getInt(c.getColumnIndex("back_color"));
				mBackColor = Util.getColorStr(back_color);

				//アイコンサイズ
				TextView txt = (TextView)findViewById(R.id.icon_size_value);
				// Must be restored before any icon rendering below, because setNamePsitions and
				// setIconPsitions call the renderers that parse this text.
				txt.setText(String.valueOf(c.getInt(c.getColumnIndex("icon_size"))) + "px");

				//ラベルサイズ・位置
				mLabelSize = c.getInt(c.getColumnIndex("name_size"));
				mLabelPosition = c.getInt(c.getColumnIndex("name_position"));
				setNameSizes();
				// mIconBitmap and the size text are already set, so this call draws the loaded
				// action icon into the preview.
				setNamePsitions();

				//アイコンアイコン
				mOriginChange = c.getBlob(c.getColumnIndex("change_icon"));
				if(mOriginChange != null){
					mChangeIcon = BitmapFactory.decodeByteArray(mOriginChange, 0, mOriginChange.length);
				}

				//アイコン色
				int icon_color = c.getInt(c.getColumnIndex("icon_color"));
				// OK saves 0 when no tint is chosen, so only a nonzero value restores a tint and
				// recolours the swatch.
				if(icon_color != 0){
					mIconColor = Util.getColorStr(icon_color);
					changeIconColor();
				}

				//アルバム画像Ｕｒｉ
				String uri = c.getString(c.getColumnIndex("image_uri"));
				// The uri is kept only when Util.getPath resolves it to an existing file. A null
				// or unresolvable uri throws or fails the check, leaving mUri null so the next
				// album choice opens the gallery.
				try{
					File file = new File(Util.getPath(this, Uri.parse(uri)));
					if(file.exists()){
						mUriOrigin = Uri.parse(uri);
						mUri = mUriOrigin;
					}
				}catch(Exception e){
				}

				//フォント
				mFontNo = c.getInt(c.getColumnIndex("font_no"));
				// Applies the typeface and, through setNamePsitions, redraws the label with the
				// loaded font.
				changeLabelFont();

				//クラス名
				mClassName = c.getString(c.getColumnIndex("class_name"));

				//アイコン位置
				mIconPosition = c.getInt(c.getColumnIndex("icon_position"));
				setIconPsitions();

				//テキスト折り返し
				mLines = c.getInt(c.getColumnIndex("text_lines"));
				setNameLines();

				// Shows the loaded percentages and applies them. changeTextTrans continues into
				// changeTextColor and setNamePsitions, and changeBackTrans draws either the colour
				// or the photo according to mBackFlg.
				changeIconTrans(mIconTrans);
				changeBackTrans(mBackTrans);
				changeTextTrans(mTextTrans);

				// The name is set near the end, and setNamePsitions then runs again, so that a
				// bitmap label (font not 0) is rendered from the real name.
				setAppNames(c.getString(c.getColumnIndex("name")));
				setNamePsitions();

				// Cursorのclose
				c.close();

				// dbのclose
				db.close();
			}else{

			//新規ウィジェット
			mAppWidgetId = extras.getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}

		//不正な場合は終了
		if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
			finish();
		}

		//広告
		if(Locale.JAPAN.equals(Locale.getDefault())){
			mUtil = new Util();
			Util.setImageSize(this, R.id.webview, Util.SUPPORTSIZEX, 100);
			mUtil.setupWebView(this, R.string.ad_home, Util.SUPPORTSIZEX);
		}else{
			AdView adView = (AdView)findViewById(R.id.adView);
			if(adView != null){
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest) ;
			}
		}

		//リスナー
		setAppList();
		setAppName();
		setBackground();
		setBackTrans();
		setCancelButton();
		setOKButton();
		setTextColor();
		setTextTrans();
		setIconTrans();
		setIconSize();
		setAdIcon();
		setNameSize();
		setNamePosition();
		setIconList();
		setIconColor();
		setLabelFont();
		setIconPosition();
		setAd1Icon();
		setNameLine();
	}

	//スタート
	@Override
	protected void onStart() {
		super.onStart();
	}

	//破棄
	@Override
	protected void onDestroy(){
		super.onDestroy();

		// mUtil is non-null only when the Japanese-locale branch created it.
		if(mUtil != null){
			mUtil.releaseWebView();
		}
	}

	/**
	 * Returning false lets the event continue to the tile's click listener. This method only
	 * paints the frame while it is pressed and clears it on release or cancel.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN){
			v.setBackgroundColor(0xcc9999cc);
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			v.setBackgroundColor(Color.TRANSPARENT);
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			v.setBackgroundColor(Color.TRANSPARENT);
		}

		return false;
	}

	//戻り
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Successful results update state by request code; any other result is handled in the else
		// branch below, which only deals with the crop codes.
		if (resultCode == RESULT_OK) {

			if (requestCode == APP_LIST) {

				// The selection is read from the static map AppListActivity.mSelectedItem, using
				// the keys "icon", "pkg_name", "class_name" and "app_name".
				Drawable d = (Drawable)AppListActivity.mSelectedItem.get("icon");
				mIconBitmap = ((BitmapDrawable) d).getBitmap();

				// The copy is a separate immutable ARGB_8888 bitmap, used for the preview and
				// compressed to PNG by OK.
				mIconBitmap = mIconBitmap.copy(Bitmap.Config.ARGB_8888, false);

				Intent i = getPackageManager().getLaunchIntentForPackage((String)AppListActivity.mSelectedItem.get("pkg_name"));
				// The package's launch intent is saved as a URI string in mAct.
				mAct = i.toUri(0);

				mClassName = (String)AppListActivity.mSelectedItem.get("class_name");

			        // Forces OK to re-encode mIconBitmap instead of reusing mOriginIcon.
			        mModIcon = 1;

				setAppNames((String) AppListActivity.mSelectedItem.get("app_name"));

				// Redraws the label and, through setAppIcons, the new icon at the current size.
				setNamePsitions();

			}else if (requestCode == BACK_PHOTO) {

			    // Remembers the picked image so a later background or icon crop can start from it
			    // without the gallery.
			    mUri = data.getData();

			    startCrop();

			}else if (requestCode == BACK_PHOTO2) {

				try {

					// The crop activity wrote its output into mFile, the file startCrop passed as
					// EXTRA_OUTPUT.
					InputStream inputStream = new FileInputStream(mFile); 

					Bitmap photo = BitmapFactory.decodeStream(inputStream);
					if (photo != null) {

						// The result is rescaled to exactly 502 × 176 base units; with mScale 2
						// that is 1004 × 352.
						mPhotoBitmap = Bitmap.createScaledBitmap(photo,
								(int)(502.0f * mScale + 0.5f),
								(int)(176.0f * mScale + 0.5f), true);

						// Only a decodable crop commits the uri and switches the background to
						// photo mode.
						mUriOrigin = mUri;

						mModPhoto = 1;
						mBackFlg = 1;

						changeBackPhoto();
					}

					inputStream.close();
					// The temp file is removed and mFile reset to null, so the next startCrop or
					// startCrop2 creates it again.
					mFile.delete();
					mFile = null;

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}else if(requestCode == BACK_COLOR){

				// Choosing a colour switches to colour mode and drops the saved uri. mPhotoBitmap
				// is left as it is, so OK still saves its bytes while back_flg is 0.
				mBackColor = data.getStringExtra("color");
				mBackFlg = 0;
				mUriOrigin = null;

				changeBackColor();

			}else if(requestCode == TEXT_COLOR){

				mTextColor = data.getStringExtra("color");

				changeTextColor();

			}else if(requestCode == SHORTCUT_PICK){

				// The result of the shortcut picker is an intent for the chosen shortcut creator,
				// and it is launched to get the shortcut itself.
				startActivityForResult(data, SHORTCUT_CRE);

			}else if(requestCode == SHORTCUT_CRE){

				Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				// The shortcut's launch intent is stored in the same URI-string form as an app
				// launch.
				mAct = intent.toUri(0);

				try{
					// getComponent() returns null when the shortcut intent names no component, and
					// the caught exception leaves mClassName null.
					mClassName = intent.getComponent().getClassName();
				}catch(NullPointerException e){
					mClassName = null;
				}

				mModIcon = 1;

				String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

				setAppNames(name);

				Bundle b = data.getExtras();
				// A shortcut supplies its icon either as a bitmap extra or as a
				// ShortcutIconResource; the bitmap is used when present.
				Bitmap bmp = (Bitmap)b.get(Intent.EXTRA_SHORTCUT_ICON);
				if(bmp != null){
					mIconBitmap = bmp;
					setNamePsitions();
				}else{

					try {

						Intent.ShortcutIconResource iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

						PackageManager packageManager = getPackageManager();
						// The resource form names another package's drawable. It is found through
						// that package's Resources with getIdentifier, which is given the full
						// resource name and null type and package.
						Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);

						int id = resources.getIdentifier(iconResource.resourceName, null, null);

						mIconBitmap = ((BitmapDrawable)resources.getDrawable(id)).getBitmap();

						setNamePsitions();

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}

			}else if(requestCode == ICON_LIST){

				// Same handoff as the app list, through the static map
				// IconListActivity.mSelectedItem.
				Drawable d = (Drawable)IconListActivity.mSelectedItem.get("icon");
				mChangeIcon = ((BitmapDrawable) d).getBitmap();

				mChangeIcon = mChangeIcon.copy(Bitmap.Config.ARGB_8888, false);

			        // Makes OK re-encode mChangeIcon instead of reusing mOriginChange.
			        mModChange = 1;

				setIconIcons();

			}else if(requestCode == ICON_COLOR){

				mIconColor = data.getStringExtra("color");

				changeIconColor();

			}else if(requestCode == LABEL_FONT){

				// Defaults to 0, the default typeface, when the extra is missing.
				mFontNo = data.getIntExtra("font", 0);

				changeLabelFont();

			}else if (requestCode == ICON_PHOTO) {

			    mUri = data.getData();

			    startCrop2();

			}else if (requestCode == ICON_PHOTO2) {

				try {

					TextView txt1 = (TextView)findViewById(R.id.icon_size_value);
					// The crop came back at a fixed 80 × mScale square and is rescaled to the size
					// shown in the size text; "120px" gives 120 × 120.
					int size = Integer.valueOf(txt1.getText().toString().replace("px", ""));

					InputStream inputStream = new FileInputStream(mFile); 

					Bitmap icon = BitmapFactory.decodeStream(inputStream);
					if (icon != null) {

						mChangeIcon = Bitmap.createScaledBitmap(icon, size, size, true);

						// Shares mUriOrigin with the background photo, so whichever crop succeeded
						// last decides the saved uri.
						mUriOrigin = mUri;
						mModChange = 1;

						setIconIcons();
					}

					inputStream.close();
					mFile.delete();
					mFile = null;

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		//クロップ失敗時は画像選択からやり直す
		}else{

			if (requestCode == BACK_PHOTO2) {

				// Cleared so that the retry, and any later album choice, starts from a fresh
				// gallery pick instead of re-cropping the same uri.
				mUri = null;

				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(i, BACK_PHOTO);

			}else if (requestCode == ICON_PHOTO2) {

				mUri = null;

				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(i, ICON_PHOTO);

			}
		}
	}

	//アプリ名
	private void setAppNames(String str){

		// The label is kept in app_name_value's text, which the bitmap label renderer and OK both
		// read, and it is mirrored into the preview text.
		TextView appNameValue = (TextView)findViewById(R.id.app_name_value);
		appNameValue.setText(str);

		TextView prevText = (TextView)findViewById(R.id.prev_text);
		prevText.setText(str);
	}

	//サイズ
	private void setNameSizes(){

		// The resource name is built from the index, so 6 gives "label_size_str6". The index must
		// name an existing string, or getString fails on id 0.
		int id = getResources().getIdentifier("label_size_str" + String.valueOf(mLabelSize) , "string", this.getPackageName());

		TextView nameSizeValue = (TextView)findViewById(R.id.name_size_value);
		nameSizeValue.setText(getString(id));

		TextView prevText = (TextView)findViewById(R.id.prev_text);
		// Util.getTextSize maps the index to a size in sp.
		prevText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.getTextSize(mLabelSize));
	}

	//位置
	private void setNamePsitions(){

		// Same name-building lookup as setNameSizes, using "label_position" + index.
		int id = getResources().getIdentifier("label_position" + String.valueOf(mLabelPosition) , "string", this.getPackageName());

		TextView namePositionValue = (TextView)findViewById(R.id.name_position_value);
		namePositionValue.setText(getString(id));

		ImageView prevText2 = (ImageView)findViewById(R.id.prev_text2);
		TextView prevText = (TextView)findViewById(R.id.prev_text);

		// Font 0 shows the plain TextView and hides the bitmap view; any other font shows the
		// bitmap view instead.
		if(mFontNo == 0){

			prevText.setVisibility(View.VISIBLE);
			prevText2.setVisibility(View.INVISIBLE);

			prevText.setLayoutParams(Util.getLayoutParams(this, mLabelPosition));

			// Positions 0 and 2 align left, 1 and 3 align right, and 4 to 6 centre.
			switch(mLabelPosition){
			case 0:
			case 2:
				prevText.setGravity(Gravity.LEFT);
				break;
			case 1:
			case 3:
				prevText.setGravity(Gravity.RIGHT);
				break;
			case 4:
			case 5:
			case 6:
				prevText.setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			}

		}else{

			//フォント指定時はラベルを画像で描画
			prevText.setVisibility(View.INVISIBLE);
			prevText2.setVisibility(View.VISIBLE);

			// The bitmap label carries its own alpha, because changeTextColor only tints the
			// TextView. At 50%, alpha is 255 - 127 = 128.
			int trans = 255 - ((int)(mTextTrans * 2.55f));
			int red = Color.red(Color.parseColor(mTextColor));
			int green = Color.green(Color.parseColor(mTextColor));
			int blue = Color.blue(Color.parseColor(mTextColor));

			int col = Color.argb(trans, red, green, blue);

			Paint paint = Util.getPaint(col,
					Util.convertSptoPix(this, Util.getTextSize(mLabelSize)),
					Util.getTypface(this, mFontNo));

			TextView txt = (TextView) findViewById(R.id.app_name_value);
			// The text is read from app_name_value, so setAppNames must run before this whenever
			// the name changes.
			prevText2.setImageBitmap(Util.createLabelBitmap(txt.getText().toString(), paint, mLines, mLabelPosition));

			prevText2.setLayoutParams(Util.getLayoutParams(this, mLabelPosition));
		}

		// Both icons are redrawn here, so every caller of setNamePsitions also refreshes the
		// preview icon. setIconIcons runs last so that a replacement icon overrides the app icon.
		setAppIcons();
		setIconIcons();
	}

	//アイコン位置
	private void setIconPsitions(){

		// Same name-building lookup, using "icon_position" + index.
		int id = getResources().getIdentifier("icon_position" + String.valueOf(mIconPosition) , "string", this.getPackageName());

		TextView iconPositionValue = (TextView)findViewById(R.id.icon_position_value);
		iconPositionValue.setText(getString(id));

		setAppIcons();
		setIconIcons();
	}

	//アイコンサイズ
	private void setIconSize(String str){

		TextView iconSizeValue = (TextView)findViewById(R.id.icon_size_value);
		// Only stores the text; callers must then run setAppIcons and setIconIcons for the preview
		// to follow.
		iconSizeValue.setText(str + "px");
	}

	//アイコン
	private void setAppIcons(){

		// Does nothing until an action icon exists.
		if(mIconBitmap != null){

			// The tile thumbnail is always 80 × mScale, whatever icon size is chosen.
			Bitmap bm = Bitmap.createScaledBitmap(mIconBitmap, (int)(mScale * 80.0f + 0.5f), (int)(mScale * 80.0f + 0.5f), true);

			ImageView appIcon = (ImageView)findViewById(R.id.app_icon);
			appIcon.setAlpha(255);
			appIcon.setImageBitmap(bm);

			TextView txt = (TextView)findViewById(R.id.icon_size_value);
			// The preview icon uses the user's size, parsed back from the size text.
			int size = Integer.valueOf(txt.getText().toString().replace("px", ""));

 			bm = Bitmap.createScaledBitmap(mIconBitmap, size, size, true);

 			// While a replacement icon is set, prev_icon belongs to setIconIcons and only the tile
 			// thumbnail is updated here.
 			if(mChangeIcon == null){
				ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);

				if(mIconPosition == 4){
					// Position 4 pads the icon through Util.pad with 10 × mScale, also taking the
					// label position into account.
					prevIcon.setImageBitmap(Util.pad(bm, 0, (int)(10 * mScale), mLabelPosition));
				}else{
					prevIcon.setImageBitmap(bm);					
				}

				prevIcon.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));
 			}
			
			// Reapplies the icon transparency to prev_icon.
			changeIcon();
		}
	}

	//背景写真
	private void changeBackPhoto(){

		// The tile shows the photo fully opaque; the background colour is cleared to transparent
		// so only the photo shows.
		ImageView backBack = (ImageView)findViewById(R.id.back_back);
		backBack.setBackgroundColor(Color.TRANSPARENT);
		backBack.setImageBitmap(mPhotoBitmap);

		ImageView prevBack = (ImageView)findViewById(R.id.prev_back);
		prevBack.setBackgroundColor(Color.TRANSPARENT);
		prevBack.setImageBitmap(mPhotoBitmap);
		// Only the preview gets the background transparency, for example 20% gives alpha 255 - 51
		// = 204.
		prevBack.setAlpha(255 - ((int) (mBackTrans * 2.55f)));
	}

	//アイコン透過
	private void changeIconTrans(int progress){

		TextView iconTransValue = (TextView)findViewById(R.id.icon_trans_value);
		// The percentage shown comes from the argument, but the alpha comes from mIconTrans, so
		// callers set the field first.
		iconTransValue.setText(String.valueOf(String.valueOf(progress)) + "%");

		changeIcon();
	}

	//背景透過
	private void changeBackTrans(int progress){

		TextView backTransValue = (TextView)findViewById(R.id.back_trans_value);
		backTransValue.setText(String.valueOf(String.valueOf(progress)) + "%");

		// Redraws whichever background is active so the new mBackTrans takes effect.
		if(mBackFlg == 0){
			changeBackColor();
		}else{
			changeBackPhoto();
		}
	}

	//文字透過
	private void changeTextTrans(int progress){

		TextView textTransValue = (TextView)findViewById(R.id.text_trans_value);
		// As with the icon, the label uses the argument, and the colour redraw reads mTextTrans.
		textTransValue.setText(String.valueOf(String.valueOf(progress)) + "%");

		changeTextColor();
	}

	//アイコン透過の反映
	private void changeIcon(){

		ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
		prevIcon.setAlpha(255 - ((int) (mIconTrans * 2.55f)));
	}

	//文字色
	private void changeTextColor(){

		TextView prevText = (TextView)findViewById(R.id.prev_text);

		// The preview text gets the chosen alpha, while the swatch below stays opaque (Color.rgb).
		int trans = 255 - ((int)(mTextTrans * 2.55f));
		int red = Color.red(Color.parseColor(mTextColor));
		int green = Color.green(Color.parseColor(mTextColor));
		int blue = Color.blue(Color.parseColor(mTextColor));

		int col = Color.argb(trans, red, green, blue);

		prevText.setTextColor(col);

		View textColorView = findViewById(R.id.text_color_view);

		col = Color.rgb(red, green, blue);

		textColorView.setBackgroundColor(col);
		
		// Rebuilds the bitmap label, which uses the new colour when a font is set.
		setNamePsitions();
	}

	//背景色
	private void changeBackColor(){

		ImageView prevBack = (ImageView)findViewById(R.id.prev_back);

		// The preview gets the translucent colour and the tile swatch gets it opaque.
		int trans = 255 - ((int)(mBackTrans * 2.55));
		int red = Color.red(Color.parseColor(mBackColor));
		int green = Color.green(Color.parseColor(mBackColor));
		int blue = Color.blue(Color.parseColor(mBackColor));

		int col = Color.argb(trans, red, green, blue);

	        // Clearing the image removes any photo so the background colour shows through.
	        prevBack.setImageBitmap(null);
		prevBack.setBackgroundColor(col);

		ImageView backBack = (ImageView)findViewById(R.id.back_back);

		col = Color.rgb(red, green, blue);

		backBack.setImageBitmap(null);
		backBack.setBackgroundColor(col);
	}

	//ＯＫ
	private void setOKButton(){

		RelativeLayout ok = (RelativeLayout)findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// An action icon is required; otherwise a toast is shown and the screen stays
				// open.
				if(mIconBitmap != null){

					byte[] iconBytes = null;
					byte[] photoBytes = null;
					byte[] changeBytes = null;

					try{

						// Unchanged bitmaps reuse the stored bytes, which avoids re-compressing
						// them.
						if(mModIcon == 0){
							iconBytes = mOriginIcon;
						}else{
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							mIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							iconBytes = stream.toByteArray();
							stream.close();
						}

						// The photo is written as JPEG, while both icons below are written as PNG,
						// which keeps transparency.
						if(mPhotoBitmap != null){
							if(mModPhoto == 0){
								photoBytes = mOriginPhoto;
							}else{
								ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
								mPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
								photoBytes = stream2.toByteArray();
								stream2.close();
							}
						}

						if(mChangeIcon != null){
							if(mModChange == 0){
								changeBytes = mOriginChange;
							}else{
								ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
								mChangeIcon.compress(Bitmap.CompressFormat.PNG, 100, stream3);
								changeBytes = stream3.toByteArray();
								stream3.close();
							}
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					// Null unless a crop succeeded or a loaded uri was found to exist.
					String uri = null;
					if(mUriOrigin != null){
						uri = mUriOrigin.toString();
					}

					TextView t = (TextView)findViewById(R.id.app_name_value);

					TextView sizeView = (TextView)findViewById(R.id.icon_size_value);
					// The saved icon size is parsed from the "px" text, the same way the renderers
					// read it.
					int size = Integer.valueOf(sizeView.getText().toString().replace("px", ""));

					int textColor = Color.parseColor(mTextColor);
					int backColor = Color.parseColor(mBackColor);
					// 0 is the stored form of "no tint", matching the nonzero check on load.
					int iconColor = 0;
					if(mIconColor != null){
						iconColor = Color.parseColor(mIconColor);
					}

					// Deleting and then inserting replaces any existing row for this widget id, so
					// editing never leaves two rows.
					DB db = new DB(ConfigActivity5.this);
					// データを削除する
					db.delete_widget_list_by_widget_id(mAppWidgetId);
					// DBへの登録
					db.insert_widget_list(WIDGET_CODE, mAppWidgetId, mAct, iconBytes,
							t.getText().toString(), textColor, mTextTrans, mBackTrans, mIconTrans,
							size, mBackFlg, photoBytes, backColor, mLabelSize, mLabelPosition, changeBytes, iconColor, uri, mFontNo, mClassName, mIconPosition, mLines);
					// クローズ
					db.close();

					//結果
					Intent resultValue = new Intent();
					// Returns the kind code and widget id to the host.
					resultValue.putExtra("code", WIDGET_CODE);
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
					setResult(RESULT_OK, resultValue);
				
					//ウィジェット更新
					Intent widgetUpdate = new Intent("com.talvolin.UPDATE_WIDGET5");
					sendBroadcast(widgetUpdate);

					finish();

				}else{
					//アクション未選択
					Toast.makeText(ConfigActivity5.this, getString(R.string.toast_act), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	//キャンセル
	private void setCancelButton(){

		RelativeLayout cancel = (RelativeLayout)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The result stays RESULT_CANCELED and the DB row is never touched, so the edits
				// are discarded.
				finish();

			}
		});

	}

	//アプリリスト
	private void setAppList(){

		RelativeLayout app = (RelativeLayout)findViewById(R.id.app);
		app.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.item_apps), getString(R.string.item_shortcuts) };
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
				builder.setTitle(getString(R.string.item_title_act));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	// The choice is made by comparing the chosen label with the resource
				    	// string, not by its index.
				    	if(items[item].equals(getString(R.string.item_apps))){

							Intent i = new Intent(ConfigActivity5.this, AppListActivity.class);
							startActivityForResult(i, APP_LIST);

					    }else{

							// ACTION_PICK_ACTIVITY wrapping ACTION_CREATE_SHORTCUT lists the
							// activities that can create shortcuts; the pick returns as
							// SHORTCUT_PICK.
							Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY);
							intent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
							intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.item_shortcuts));
							startActivityForResult(intent, SHORTCUT_PICK);

					    }
				    }
				});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();

			}
		});

	}

	//ラベル名
	private void setAppName(){

		RelativeLayout appName = (RelativeLayout)findViewById(R.id.app_name);
		appName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater factory = LayoutInflater.from(ConfigActivity5.this);
	    			final View view = factory.inflate(R.layout.name_edit, null);
				final EditText editText = (EditText)view.findViewById(R.id.edit);

				TextView appNameValue = (TextView)findViewById(R.id.app_name_value);
				// The dialog starts with the current label text.
				editText.setText(appNameValue.getText());

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
				builder.setTitle(getString(R.string.dialog_label));
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int which) {
					// Stores the edited name and redraws, so the bitmap label follows the new
					// text.
					setAppNames(editText.getText().toString());
					setNamePsitions();
			        }
				});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();

			}
		});

	}

	//アイコンサイズ
	private void setIconSize(){

		RelativeLayout iconSize = (RelativeLayout)findViewById(R.id.icon_size);
		iconSize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater factory = LayoutInflater.from(ConfigActivity5.this);
	    			final View view = factory.inflate(R.layout.size_edit, null);
				final EditText editText = (EditText)view.findViewById(R.id.edit);
				TextView iconSizeValue = (TextView)findViewById(R.id.icon_size_value);
				// The dialog starts with the current size, without "px".
				editText.setText(iconSizeValue.getText().toString().replace("px", ""));

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
				builder.setTitle(getString(R.string.dialog_size));
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int which) {
					// Accepts optional leading zeros, then a nonzero digit and up to eight more
					// digits. This rules out 0, signs and non-digits, and keeps Integer.valueOf
					// within int range. "007" is stored as "007px" and later parsed as 7; rejected
					// input closes the dialog with no change.
					if (!editText.getText().toString().matches("0*[1-9][0-9]{0,8}")) return;
					setIconSize(editText.getText().toString());
					setAppIcons();
					setIconIcons();
			        }
				});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();

			}
		});

	}

	//背景
	private void setBackground(){

		RelativeLayout back = (RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = { getString(R.string.item_back_color), getString(R.string.item_album) };
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
				builder.setTitle(getString(R.string.item_title_choice));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if(items[item].equals(getString(R.string.item_back_color))){

							Intent i = new Intent(ConfigActivity5.this, ColorPickerActivity.class);
							i.putExtra(COLOR_NAME, mBackColor);
							startActivityForResult(i, BACK_COLOR);

				    	}else{

				    		// With a remembered image the gallery is skipped and the same image is
				    		// cropped again.
				    		if(mUri == null){
				    			
							Intent i = new Intent();
							i.setType("image/*");
							i.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(i, BACK_PHOTO);

				    		}else{

				    			startCrop();

				    		}

				    	}
				    }
				});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();

			}
		});

	}

	//アイコン透過
	private void setIconTrans(){

		RelativeLayout iconTrans = (RelativeLayout)findViewById(R.id.icon_trans);
		iconTrans.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value before the dialog opened, restored by Cancel.
				final int trans = mIconTrans;

				LayoutInflater factory = LayoutInflater.from(ConfigActivity5.this);
				final View view = factory.inflate(R.layout.seek, null);

				final TextView t = (TextView)view.findViewById(R.id.progress);
				t.setText(String.valueOf(String.valueOf(mIconTrans)) + "%");

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mIconTrans);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// The field changes live while the bar moves, but the preview is only
						// updated by OK.
						mIconTrans = progress;
						t.setText(String.valueOf(String.valueOf(progress)) + "%");
					}
					
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
				builder.setTitle(getString(R.string.dialog_icon_trans));
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
					// Applies the field's current value to the label and the preview alpha.
					changeIconTrans(mIconTrans);
			        	}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
					mIconTrans = trans;
			        	}
				});
				builder.create();
				builder.show();

			}
		});

	}

	//背景透過
	private void setBackTrans(){

		RelativeLayout backTrans = (RelativeLayout)findViewById(R.id.back_trans);
		backTrans.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same live-field, apply-on-OK and restore-on-Cancel scheme as the icon
				// transparency dialog.
				final int trans = mBackTrans;

				LayoutInflater factory = LayoutInflater.from(ConfigActivity5.this);
				final View view = factory.inflate(R.layout.seek, null);

				final TextView t = (TextView)view.findViewById(R.id.progress);
				t.setText(String.valueOf(String.valueOf(mBackTrans)) + "%");

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mBackTrans);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						mBackTrans = progress;
						t.setText(String.valueOf(String.valueOf(progress)) + "%");
					}
					
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
				builder.setTitle(getString(R.string.dialog_back_trans));
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
					// Redraws the colour or the photo, according to mBackTrans and mBackFlg.
					changeBackTrans(mBackTrans);
			        	}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
					mBackTrans = trans;
			        	}
				});
				builder.create();
				builder.show();

			}
		});

	}

	//文字透過
	private void setTextTrans(){

		RelativeLayout textTrans = (RelativeLayout)findViewById(R.id.text_trans);
		textTrans.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same scheme again, for the label transparency.
				final int trans = mTextTrans;

				LayoutInflater factory = LayoutInflater.from(ConfigActivity5.this);
				final View view = factory.inflate(R.layout.seek, null);

				final TextView t = (TextView)view.findViewById(R.id.progress);
				t.setText(String.valueOf(String.valueOf(mTextTrans)) + "%");

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mTextTrans);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						mTextTrans = progress;
						t.setText(String.valueOf(String.valueOf(progress)) + "%");
					}
					
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
				builder.setTitle(getString(R.string.dialog_label_trans));
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
					// Goes through changeTextColor, which also rebuilds the bitmap label.
					changeTextTrans(mTextTrans);
			        	}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
					mTextTrans = trans;
			        	}
				});
				builder.create();
				builder.show();

			}
		});

	}

	//文字色
	private void setTextColor(){

		RelativeLayout textColor = (RelativeLayout)findViewById(R.id.text_color);
		textColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picker opens on the current label colour and returns as TEXT_COLOR.
				Intent i = new Intent(ConfigActivity5.this, ColorPickerActivity.class);
				i.putExtra(COLOR_NAME, mTextColor);
				startActivityForResult(i, TEXT_COLOR);

			}
		});

	}

	//Adアイコン
	private void setAdIcon(){

		RelativeLayout title = (RelativeLayout)findViewById(R.id.title);
		title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the app_url string resource in a viewer.
				Uri uri = Uri.parse(getString(R.string.app_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			
		});

	}

	//ラベルサイズ
	private void setNameSize(){

		RelativeLayout nameSize = (RelativeLayout)findViewById(R.id.name_size);
		nameSize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.label_size0),
						getString(R.string.label_size1),
						getString(R.string.label_size2),
						getString(R.string.label_size3),
						getString(R.string.label_size4),
						getString(R.string.label_size5),
						getString(R.string.label_size6),
						getString(R.string.label_size7)};

			 	AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
			 	builder.setTitle(getString(R.string.view_label_size));
			 	// The current size is preselected. Tapping a choice applies it and closes the
			 	// dialog; Cancel closes without change.
			 	builder.setSingleChoiceItems(items, mLabelSize, new DialogInterface.OnClickListener(){
			 		public void onClick(DialogInterface dialog, int item) {
			 			mLabelSize = item;
			 			// Size first, so that the bitmap label redrawn by setNamePsitions uses the
			 			// new size.
			 			setNameSizes();
			 			setNamePsitions();
			 			dialog.cancel();
			 		}
			 	});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();
			}
		});
	}

	//位置
	private void setNamePosition(){

		RelativeLayout namePosition = (RelativeLayout)findViewById(R.id.name_position);
		namePosition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.label_position0),
						getString(R.string.label_position1),
						getString(R.string.label_position2),
						getString(R.string.label_position3),
						getString(R.string.label_position4),
						getString(R.string.label_position5),
						getString(R.string.label_position6)};

			 	AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
			 	builder.setTitle(getString(R.string.view_label_position));
			 	// The current position is preselected, and a choice redraws the label and both
			 	// icons.
			 	builder.setSingleChoiceItems(items, mLabelPosition, new DialogInterface.OnClickListener(){
			 		public void onClick(DialogInterface dialog, int item) {
			 			mLabelPosition = item;
			 			setNamePsitions();
			 			dialog.cancel();
			 		}
			 	});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();
				
			}
		});
	}

	//アイコン位置
	private void setIconPosition(){

		RelativeLayout iconPosition = (RelativeLayout)findViewById(R.id.icon_position);
		iconPosition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.icon_position0),
						getString(R.string.icon_position1),
						getString(R.string.icon_position2),
						getString(R.string.icon_position3),
						getString(R.string.icon_position4),
						getString(R.string.icon_position5),
						getString(R.string.icon_position6),
						getString(R.string.icon_position7),
						getString(R.string.icon_position8)};

			 	AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
			 	builder.setTitle(getString(R.string.view_icon_position));
			 	// Nine choices, indices 0 to 8, so mIconPosition never leaves that range through
			 	// this dialog.
			 	builder.setSingleChoiceItems(items, mIconPosition, new DialogInterface.OnClickListener(){
			 		public void onClick(DialogInterface dialog, int item) {
			 			mIconPosition = item;
			 			setIconPsitions();
			 			dialog.cancel();
			 		}
			 	});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();
				
			}
		});
	}

	//アイコン
	private void setIconIcons(){

		// Mirrors setAppIcons for the replacement icon, but always writes prev_icon.
		if(mChangeIcon != null){

			Bitmap bm = Bitmap.createScaledBitmap(mChangeIcon, (int)(mScale * 80.0f + 0.5f), (int)(mScale * 80.0f + 0.5f), true);

			ImageView iconIcon = (ImageView)findViewById(R.id.icon_icon);
			iconIcon.setAlpha(255);
			iconIcon.setImageBitmap(bm);

			TextView txt = (TextView)findViewById(R.id.icon_size_value);
			// Uses the same size text as setAppIcons, so both icons share one chosen size.
			int size = Integer.valueOf(txt.getText().toString().replace("px", ""));

 			bm = Bitmap.createScaledBitmap(mChangeIcon, size, size, true);

			ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);

			if(mIconPosition == 4){
				prevIcon.setImageBitmap(Util.pad(bm, 0, (int)(10 * mScale), mLabelPosition));
			}else{
				prevIcon.setImageBitmap(bm);					
			}

			// Layout comes from the same position rules as the app icon, with padding for position
			// 4.
			prevIcon.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));

			changeIcon();
		}
	}

	//Ad1アイコン
	private void setAd1Icon(){

		RelativeLayout ad1 = (RelativeLayout)findViewById(R.id.ad1);
		ad1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the ad1_url string resource in a viewer.
				Uri uri = Uri.parse(getString(R.string.ad1_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			
		});

	}

	//アイコンリスト
	private void setIconList(){

		RelativeLayout icon = (RelativeLayout)findViewById(R.id.icon);
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.item_default),
						getString(R.string.item_simple), getString(R.string.item_album) };

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
				builder.setTitle(getString(R.string.item_title_icon));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	// Default clears both icon views and drops the replacement, and
				    	// setAppIcons then redraws the app icon in prev_icon.
				    	if(items[item].equals(getString(R.string.item_default))){

							ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
							prevIcon.setImageBitmap(null);

							ImageView iconIcon = (ImageView)findViewById(R.id.icon_icon);
							iconIcon.setImageBitmap(null);

							// With mChangeIcon null, OK saves no replacement bytes whatever
							// mModChange holds.
							mChangeIcon = null;

							setAppIcons();

				    	}else if (items[item].equals(getString(R.string.item_simple))) {

							Intent i = new Intent(ConfigActivity5.this, IconListActivity.class);
							startActivityForResult(i, ICON_LIST);

				    	} else if (items[item].equals(getString(R.string.item_album))) {

					    	// As with the background, a remembered image is cropped again instead
					    	// of opening the gallery.
					    	if(mUri == null){

					    	Intent i = new Intent();
					    	i.setType("image/*");
					    	i.setAction(Intent.ACTION_GET_CONTENT);
					    	startActivityForResult(i, ICON_PHOTO);

					    	}else{

					    	startCrop2();

					    	}

					    }
					dialog.cancel();
				    }

				});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();

			}
		});

	}

	//アイコン色
	private void setIconColor(){

		RelativeLayout iconColor = (RelativeLayout)findViewById(R.id.icon_color);
		iconColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.item_col_default),
						getString(R.string.item_col_custom) };

				// Custom is preselected while a tint exists.
				int checked = 0;

				if(mIconColor != null){
					checked = 1;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
				builder.setTitle(getString(R.string.item_title_icon_col));
				builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	if(items[item].equals(getString(R.string.item_col_default))){

						View view = findViewById(R.id.icon_color_view);
						view.setBackgroundColor(Color.TRANSPARENT);

						ImageView img = (ImageView)findViewById(R.id.prev_icon);
						// Removes the tint from the preview; the null field is saved as 0.
						img.setColorFilter(null);

						mIconColor = null;

				    	}else{

						Intent i = new Intent(ConfigActivity5.this, ColorPickerActivity.class);
						// The picker starts from a fixed colour unless a tint already exists.
						String color = "#ffffff";
						if(mIconColor != null){
							color = mIconColor;
						}
						i.putExtra(COLOR_NAME, color);
						startActivityForResult(i, ICON_COLOR);

				    	}
					dialog.cancel();
				    }
				});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();

			}
		});

	}

	//カラーフィルター
	private void changeIconColor(){

		ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);

		// Needs a non-null mIconColor; both callers set it first.
		int color = Color.parseColor(mIconColor);

		// setColorFilter(int) tints the preview icon with the colour over its own shape.
		prevIcon.setColorFilter(color);

		View view = findViewById(R.id.icon_color_view);
		view.setBackgroundColor(color);

	}

	//フォント
	private void setLabelFont(){

		RelativeLayout textFont = (RelativeLayout)findViewById(R.id.text_font);
		textFont.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Util.showFontDialog decides whether the picker is needed; only a returned 0
				// opens FontPickerActivity with the current font.
				int flg = Util.showFontDialog(ConfigActivity5.this, mFontNo, LABEL_FONT);
				if(flg == 0){

					Intent i = new Intent(ConfigActivity5.this, FontPickerActivity.class);
					i.putExtra("font", mFontNo);
					startActivityForResult(i, LABEL_FONT);

				}

			}
		});
	}

	//フォントセット
	private void changeLabelFont(){

		TextView prevText = (TextView)findViewById(R.id.prev_text);
		TextView textFontValue = (TextView)findViewById(R.id.text_font_value);

		// A null typeface restores the default for both the preview and the value label.
		if(mFontNo == 0){

			prevText.setTypeface(null);
			textFontValue.setTypeface(null);

		}else{

			prevText.setTypeface(Util.getTypface(this, mFontNo));
			textFontValue.setTypeface(Util.getTypface(this, mFontNo));
		}

		// Rebuilds the label, switching between TextView and bitmap according to the font.
		setNamePsitions();
	}

	//背景クロップ
	private void startCrop() {

		// 一時ファイルの生成
		if(mFile == null){

			// The temp file lives in private app storage. openFileOutput creates it empty under
			// the same name, so mFile points at an existing file.
			File dir = getFilesDir();
			String fname = "TalvoLin.jpg";

			mFile = new File(dir, fname);

			try {

				OutputStream out = openFileOutput(fname, Context.MODE_PRIVATE);
				out.close();
				out.flush();		

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Asks a crop activity for a 502 × 176 (scaled) result at aspect 157:55, close to that
		// ratio. The result is written to the uri CropFileProvider.grant gives for mFile, not
		// returned in the intent.
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setData(mUri);
		i.putExtra("crop", true);
		i.putExtra("outputX", (int)(502.0f * mScale + 0.5f));
		i.putExtra("outputY", (int)(176.0f * mScale + 0.5f));
		i.putExtra("aspectX", 157);
		i.putExtra("aspectY", 55);
		i.putExtra("scale", true);
		i.putExtra("return-data", false);
		i.putExtra(MediaStore.EXTRA_OUTPUT, CropFileProvider.grant(this, i, mFile));
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(i, BACK_PHOTO2);

	}

	//アイコンクロップ
	private void startCrop2() {

		// 一時ファイルの生成
		if(mFile == null){

			File dir = getFilesDir();
			// mFile is reused if already set, so an icon crop may write into a file created by
			// startCrop; it is always read back by decoding, whatever the file name.
			String fname = "TalvoLin.png";

			mFile = new File(dir, fname);

			try {

				OutputStream out = openFileOutput(fname, Context.MODE_PRIVATE);
				out.close();
				out.flush();		

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		Intent i = new Intent("com.android.camera.action.CROP");
		i.setData(mUri);
		i.putExtra("crop", true);
		// Square crop at the base icon size of 80 × mScale; the chosen display size is applied
		// after the crop.
		i.putExtra("outputX", (int)(mScale * 80.0f + 0.5f));
		i.putExtra("outputY", (int)(mScale * 80.0f + 0.5f));
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("scale", true);
		i.putExtra("return-data", false);
		i.putExtra(MediaStore.EXTRA_OUTPUT, CropFileProvider.grant(this, i, mFile));
		i.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(i, ICON_PHOTO2);

	}

	//テキスト折り返し
	private void setNameLines(){

		// Same name-building lookup, using "label_line" + index.
		int id = getResources().getIdentifier("label_line" + String.valueOf(mLines) , "string", this.getPackageName());

		TextView textLineValue = (TextView)findViewById(R.id.text_line_value);
		textLineValue.setText(getString(id));

		TextView prevText = (TextView)findViewById(R.id.prev_text);

		// Only the TextView label is switched here; the bitmap label reads mLines itself in
		// setNamePsitions.
		if(mLines == 0){
			prevText.setSingleLine(true);
		}else{
			prevText.setSingleLine(false);
		}

	}

	//テキスト折り返し選択
	private void setNameLine(){

		RelativeLayout textLine = (RelativeLayout)findViewById(R.id.text_line);
		textLine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.label_line_str0),
						getString(R.string.label_line_str1)};

			 	AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity5.this);
			 	builder.setTitle(getString(R.string.view_line));
			 	// Two choices, 0 and 1. A choice updates the value text and then the label
			 	// drawing, and Cancel leaves mLines as it was.
			 	builder.setSingleChoiceItems(items, mLines, new DialogInterface.OnClickListener(){
			 		public void onClick(DialogInterface dialog, int item) {
			 			mLines = item;
			 			setNameLines();
			 			setNamePsitions();
			 			dialog.cancel();
			 		}
			 	});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();
				
			}
		});
	}

}
