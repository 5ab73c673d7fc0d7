/*
 * Configuration screen for one home-screen widget of type 3. It lays out a grid of option tiles
 * beside a live preview, keeps the user's choices in fields, and on OK writes them as one database
 * row for the widget id. When it is launched with a nonzero "id" extra, it first reloads that
 * stored row and redraws the preview; otherwise it takes the id from the app-widget extra. Each
 * tile opens a dialog or a sub-activity, and the sub-activity's answer comes back through
 * onActivityResult. Preview refreshes run through setNamePsitions, setAppIcons, setIconIcons and
 * changeIcon. The icon size exists only as the text of icon_size_value, which several methods
 * parse back.
 */
package com.talvolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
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
import android.os.Parcelable;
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
import android.widget.SeekBar.OnSeekBarChangeListener;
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
 * Implements OnTouchListener only so that every tile shows the same pressed highlight; clicks are
 * handled by separate listeners attached at the end of onCreate.
 */
public class ConfigActivity3 extends Activity implements OnTouchListener {

	// ウィジェットID
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Type code of this widget; it is written into every saved row and returned in the result
	 * extra "code".
	 */
	private int WIDGET_CODE = 3;

	// 画面遷移時の引数と画面部品のサイズ
	private final int // onActivityResult request code
	APP_LIST = 0, BACK_PHOTO = 1, BACK_PHOTO2 = 2, BACK_COLOR = 3, TEXT_COLOR = 4, SHORTCUT_PICK = 5, SHORTCUT_CRE = 6, TILE_SIZE = 148, FRAME_SIZE = 158, TILE_SIZE_H = 162, FRAME_SIZE_H = 172, MARGIN_SIZE = 4;
	/**
	 * Extra key that hands the current color string to ColorPickerActivity; the picker's answer
	 * comes back under the key "color".
	 */
	private final String COLOR_NAME = "color_name";
	private final String WIDGET_ID = "id";

	// アプリ情報
	private String mAct = null;
	/**
	 * 0 means the background is a flat color (mBackColor) and 1 means a cropped photo
	 * (mPhotoBitmap); changeBackTrans and the save both follow this flag.
	 */
	private int mBackFlg = 0;
	/**
	 * Transparency percentages from 0 to 100, set by the seek bar dialogs; each becomes an alpha
	 * of 255 - (int)(p * 2.55f), so 0% is fully opaque and 50% gives about 128.
	 */
	private int mIconTrans = 0, mTextTrans = 0, mBackTrans = 0;
	/**
	 * Background photo already scaled to the crop size; it stays null until a crop succeeds or a
	 * stored row carries one.
	 */
	private Bitmap mPhotoBitmap = null;
	/**
	 * Scratch file that the crop activity writes into. startCrop or startCrop2 creates it when it
	 * is null, and it is deleted and nulled once its image has been read, so the next crop makes a
	 * fresh one.
	 */
	private File mFile = null;
	/**
	 * Density factor from Util.getScaleSize; design sizes are multiplied by it and rounded with +
	 * 0.5f, e.g. 80 at scale 1.5 becomes (int) 120.5 = 120.
	 */
	private float mScale = 0f;
	/**
	 * Colors are kept as strings for Color.parseColor and the picker, and are turned into ints
	 * only when saving.
	 */
	private String mTextColor = "#ffffff", mBackColor = "#b33c00";

	// 選択したアイコン
	private Bitmap mIconBitmap = null;
	/**
	 * Set to 1 once the user picks a new app icon or background photo in this session, which tells
	 * OK to recompress the bitmap; 0 keeps the bytes loaded from the stored row.
	 */
	private int mModPhoto = 0, mModIcon = 0;

	/**
	 * Encoded bytes exactly as read from the stored row; OK reuses them unchanged while the
	 * matching mMod flag is still 0.
	 */
	private byte[] mOriginPhoto = null, mOriginIcon = null;

	// 画面部品の色
	private final String TILE_ICON_COL = "#b33c00", ACTION_COL = "#b33c00",
			LABEL_COL = "#b33c00", BACK_TRAN_COL = "#b33c00",
			LABEL_TRAN_COL = "#b33c00", ICON_TRAN_COL = "#b33c00",
			ICON_SIZE_COL = "#b33c00", OK_COL = "#66361f",
			CANCEL_COL = "#66361f", LABEL_SIZE_COL = "#b33c00",
			LABEL_P_COL = "#b33c00";

	/**
	 * Index into the eight label-size choices; it also selects the label_size_str resource and the
	 * text size through Util.getTextSize.
	 */
	private int mLabelSize = 6;

	/**
	 * Index into the seven label-position choices; in the plain-text preview, 0 and 2 align left,
	 * 1 and 3 align right, and 4 to 6 center.
	 */
	private int mLabelPosition = 2;

	/**
	 * Created only for the Japanese locale, where it hosts the web-view ad; onDestroy releases it
	 * only when it was set.
	 */
	private Util mUtil = null;

	/**
	 * Request codes for the replacement-icon list and the icon tint picker.
	 */
	private final int ICON_LIST = 7, ICON_COLOR = 8;

	/**
	 * Tint for the preview icon as a color string; null means no tint, and OK saves it as 0.
	 */
	private String mIconColor = null;

	/**
	 * Optional replacement icon shown instead of the app's own icon; when it is set, setIconIcons
	 * overrides whatever setAppIcons drew in the preview.
	 */
	private Bitmap mChangeIcon = null;

	private final String ICON_COL = "#b33c00";

	/**
	 * Same meaning as mModIcon, but for mChangeIcon and mOriginChange.
	 */
	private int mModChange = 0;

	private byte[] mOriginChange = null;

	/**
	 * mUri is the source image picked last, kept so that choosing the album again goes straight to
	 * cropping; mUriOrigin is the image whose crop was accepted, and it is saved as image_uri.
	 */
	private Uri mUri = null, mUriOrigin = null;

	private final int LABEL_FONT = 9;
	private final String FONT_COL = "#b33c00";
	/**
	 * 0 keeps the system typeface and the TextView preview; any other value renders the label as a
	 * bitmap with the typeface from Util.getTypface.
	 */
	private int mFontNo = 0;

	/**
	 * Class of the chosen target, taken from the app list or from the shortcut's component; it
	 * stays null when the shortcut intent has no component.
	 */
	private String mClassName = null;

	private final String ICON_P_COL = "#b33c00";

	/**
	 * Index into nine icon-position choices; the value 4 also pads the preview icon through
	 * Util.pad.
	 */
	private int mIconPosition = 4;

	private final String AD1_ICON_COL = "#ffffff";

	/**
	 * ICON_PHOTO equals the literal 10 that is used both when launching the album for an icon and
	 * when matching its result.
	 */
	private final int ICON_PHOTO = 10, ICON_PHOTO2 = 11;

	/**
	 * 0 shows the label on a single line and 1 lets it wrap; the value is also passed to
	 * Util.createLabelBitmap.
	 */
	private int mLines = 0;
	
	/**
	 * String forms of the platform action and extras for picking and creating shortcuts.
	 */
	private final String ACTION_PICK_ACTIVITY = "android.intent.action.PICK_ACTIVITY";
	private final String EXTRA_INTENT = "android.intent.extra.INTENT";
	private final String ACTION_CREATE_SHORTCUT = "android.intent.action.CREATE_SHORTCUT";
	private final String EXTRA_SHORTCUT_INTENT = "android.intent.extra.shortcut.INTENT";
	private final String EXTRA_SHORTCUT_NAME = "android.intent.extra.shortcut.NAME";
	private final String EXTRA_SHORTCUT_ICON = "android.intent.extra.shortcut.ICON";
	private final String EXTRA_SHORTCUT_ICON_RESOURCE = "android.intent.extra.shortcut.ICON_RESOURCE";
	
	/**
	 * Action and extras understood by a gallery crop activity; the crop output is written to a
	 * file instead of being returned in the result.
	 */
	private final String ACTION_CROP = "com.android.camera.action.CROP";
	private final String EXTRA_OUTPUT_X = "outputX";
	private final String EXTRA_OUTPUT_Y = "outputY";
	private final String EXTRA_ASPECT_X = "aspectX";
	private final String EXTRA_ASPECT_Y = "aspectY";
	private final String EXTRA_SCALE = "scale";
	private final String EXTRA_RETURN_DATA = "return-data";
	private final String EXTRA_OUTPUT = "output";
	private final String EXTRA_OUTPUT_FORMAT = "outputFormat";
	
	/**
	 * Broadcast sent after saving so that the widget side redraws from the new row.
	 */
	private final String ACTION_UPDATE_WIDGET = "com.talvolin.UPDATE_WIDGET3";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Right after this, the result is set to canceled, so leaving by Back or Cancel reports
		// the widget as not configured; only OK sets RESULT_OK.
		setContentView(R.layout.config);

		// 設定結果セット
		setResult(RESULT_CANCELED);

		// スケールを設定
		mScale = Util.getScaleSize(this);

		// 背景
		RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
		container.setBackgroundResource(R.drawable.back3);

		// プレビュー画像
		ImageView prevImg = (ImageView) findViewById(R.id.prev_img);
		// Tiles are placed at offsets built from MARGIN_SIZE plus multiples of FRAME_SIZE for the
		// first coordinate and multiples of FRAME_SIZE_H for the second; e.g. the background tile
		// sits at 158 + 4 = 162 and 172 * 2 = 344.
		Util.setImageSize(this, prevImg, TILE_SIZE, TILE_SIZE);
		Util.setPosition(this, prevImg, 9, 5);

		// プレビューの大枠
		RelativeLayout prev = (RelativeLayout) findViewById(R.id.prev);
		// The preview frame is one tile wide and FRAME_SIZE_H + TILE_SIZE_H = 334 tall, so it
		// reads as a double-height tile.
		Util.setImageSize(this, prev, TILE_SIZE,
				FRAME_SIZE_H + TILE_SIZE_H);
		Util.setPosition(this, prev, 167, 5);
		
		// 背景
		ImageView prevBack = (ImageView) findViewById(R.id.prev_back);
		// The preview starts with the default mBackColor; when a stored row is loaded,
		// changeBackTrans repaints it later.
		prevBack.setBackgroundColor(Color.parseColor(mBackColor));

		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		// Each tile gets the shared touch listener for the pressed highlight; its click action is
		// attached later by the set* calls at the end of onCreate.
		title.setOnTouchListener(this);
		Util.setImageSize(this, title, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, title, FRAME_SIZE * 2 + MARGIN_SIZE, 0);

		View view = findViewById(R.id.title_view);
		Util.setImageSize(this, view, TILE_SIZE + FRAME_SIZE,
				TILE_SIZE_H);
		// The title panel uses the tile color at alpha 128, about half transparent.
		int alpha = 128, r = Color.red(Color.parseColor(TILE_ICON_COL)), g = Color
				.green(Color.parseColor(TILE_ICON_COL)), b = Color
				.blue(Color.parseColor(TILE_ICON_COL));
		int color = Color.argb(alpha, r, g, b);
		view.setBackgroundColor(color);

		ImageView titleImg = (ImageView) findViewById(R.id.title_img);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher); // アプリのアイコン
		titleImg.setImageBitmap(bm);
		Util.setImageSize(this, titleImg, 90, 90);

		RelativeLayout ad1 = (RelativeLayout) findViewById(R.id.ad1);
		ad1.setOnTouchListener(this);
		Util.setImageSize(this, ad1, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, ad1, FRAME_SIZE * 2 + MARGIN_SIZE,
				FRAME_SIZE_H);
		
		view = findViewById(R.id.ad1_view);
		Util.setImageSize(this, view, TILE_SIZE + FRAME_SIZE,
				TILE_SIZE_H);
		view.setBackgroundColor(Color.parseColor(AD1_ICON_COL));

		ImageView ad1Img = (ImageView) findViewById(R.id.ad1_img);
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.ad1); // 広告のアイコン
		ad1Img.setImageBitmap(bm);
		Util.setImageSize(this, ad1Img, 90, 90);

		RelativeLayout app = (RelativeLayout) findViewById(R.id.app);
		app.setOnTouchListener(this);
		Util.setImageSize(this, app, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, app, MARGIN_SIZE,
				FRAME_SIZE_H * 2);

		ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
		// Placeholder icon, scaled to the 80-unit icon size, shown until an app or shortcut is
		// chosen.
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.none);
		// default サイズセット
		bm = Bitmap.createScaledBitmap(bm, (int) (80 * mScale + 0.5f),
				(int) (80 * mScale + 0.5f), true);
		appIcon.setImageBitmap(bm);
		
		view = findViewById(R.id.app_view);
		view.setBackgroundColor(Color.parseColor(ACTION_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout appName = (RelativeLayout) findViewById(R.id.app_name);
		appName.setOnTouchListener(this);
		Util.setImageSize(this, appName, FRAME_SIZE * 2,
				FRAME_SIZE_H);
		Util.setPosition(this, appName, MARGIN_SIZE, FRAME_SIZE_H * 4);
		
		view = findViewById(R.id.app_name_view);
		view.setBackgroundColor(Color.parseColor(LABEL_COL));
		Util.setImageSize(this, view, TILE_SIZE + FRAME_SIZE,
				TILE_SIZE_H);

		RelativeLayout textTrans = (RelativeLayout) findViewById(R.id.text_trans);
		textTrans.setOnTouchListener(this);
		Util.setImageSize(this, textTrans, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textTrans, FRAME_SIZE * 2 + MARGIN_SIZE,
				FRAME_SIZE_H * 3);
		
		view = findViewById(R.id.text_trans_view);
		view.setBackgroundColor(Color.parseColor(ACTION_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout textColor = (RelativeLayout) findViewById(R.id.text_color);
		textColor.setOnTouchListener(this);
		Util.setImageSize(this, textColor, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textColor, MARGIN_SIZE, FRAME_SIZE_H * 3);
		
		view = findViewById(R.id.text_color_view);
		// The text color swatch starts white to match the default mTextColor.
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnTouchListener(this);
		// The background tile spans two rows (FRAME_SIZE_H * 2) to mirror the tall preview.
		Util.setImageSize(this, back, FRAME_SIZE, FRAME_SIZE_H * 2);
		Util.setPosition(this, back, FRAME_SIZE + MARGIN_SIZE, FRAME_SIZE_H * 2);
		
		ImageView backBack = (ImageView) findViewById(R.id.back_back);
		backBack.setBackgroundColor(Color.parseColor(mBackColor));
		Util.setImageSize(this, backBack, TILE_SIZE,
				FRAME_SIZE_H + TILE_SIZE_H);

		RelativeLayout backTrans = (RelativeLayout) findViewById(R.id.back_trans);
		backTrans.setOnTouchListener(this);
		Util.setImageSize(this, backTrans, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, backTrans, MARGIN_SIZE + FRAME_SIZE * 3,
				FRAME_SIZE_H * 3);
		
		view = findViewById(R.id.back_trans_view);
		view.setBackgroundColor(Color.parseColor(ACTION_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		
		RelativeLayout nameSize = (RelativeLayout) findViewById(R.id.name_size);
		nameSize.setOnTouchListener(this);
		Util.setImageSize(this, nameSize, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, nameSize, MARGIN_SIZE, FRAME_SIZE_H * 5);
		
		view = findViewById(R.id.name_size_view);
		view.setBackgroundColor(Color.parseColor(LABEL_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		
		// ラベルサイズ初期表示
		setNameSizes();
		
		RelativeLayout namePosition = (RelativeLayout) findViewById(R.id.name_position);
		namePosition.setOnTouchListener(this);
		Util.setImageSize(this, namePosition, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, namePosition, MARGIN_SIZE, FRAME_SIZE_H * 6);
		
		view = findViewById(R.id.name_position_view);
		view.setBackgroundColor(Color.parseColor(LABEL_COL));
		Util.setImageSize(this, view, TILE_SIZE + FRAME_SIZE, TILE_SIZE_H);
		
		RelativeLayout cancel = (RelativeLayout) findViewById(R.id.cancel);
		cancel.setOnTouchListener(this);
		Util.setImageSize(this, cancel, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, cancel, FRAME_SIZE * 2 + MARGIN_SIZE,
				FRAME_SIZE_H * 7);
		
		view = findViewById(R.id.cancel_view);
		view.setBackgroundColor(Color.parseColor(CANCEL_COL));
		Util.setImageSize(this, view, TILE_SIZE + FRAME_SIZE, TILE_SIZE_H);
		
		RelativeLayout ok = (RelativeLayout) findViewById(R.id.ok);
		ok.setOnTouchListener(this);
		Util.setImageSize(this, ok, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, ok, MARGIN_SIZE, FRAME_SIZE_H * 7);
		
		view = findViewById(R.id.ok_view);
		view.setBackgroundColor(Color.parseColor(OK_COL));
		Util.setImageSize(this, view, TILE_SIZE + FRAME_SIZE, TILE_SIZE_H);
		
		RelativeLayout iconTrans = (RelativeLayout) findViewById(R.id.icon_trans);
		iconTrans.setOnTouchListener(this);
		Util.setImageSize(this, iconTrans, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconTrans, MARGIN_SIZE + FRAME_SIZE * 3, FRAME_SIZE_H * 2);
		
		view = findViewById(R.id.icon_trans_view);
		view.setBackgroundColor(Color.parseColor(ICON_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		
		RelativeLayout iconSize = (RelativeLayout) findViewById(R.id.icon_size);
		iconSize.setOnTouchListener(this);
		Util.setImageSize(this, iconSize, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, iconSize, FRAME_SIZE * 2 + MARGIN_SIZE, FRAME_SIZE_H * 4);
		
		view = findViewById(R.id.icon_size_view);
		view.setBackgroundColor(Color.parseColor(ICON_SIZE_COL));
		Util.setImageSize(this, view, TILE_SIZE + FRAME_SIZE, TILE_SIZE_H);

		// 大きさサイズ表示
		TextView txt = (TextView) findViewById(R.id.icon_size_value);
		// The icon size is kept only as this text, e.g. "120px" at scale 1.5. setAppIcons,
		// setIconIcons, the icon crop result and OK all strip "px" and parse the number back.
		txt.setText((int) (80 * mScale + 0.5f) + "px");

		RelativeLayout icon = (RelativeLayout) findViewById(R.id.icon);
		icon.setOnTouchListener(this);
		Util.setImageSize(this, icon, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, icon, FRAME_SIZE * 2 + MARGIN_SIZE, FRAME_SIZE_H * 2);
		
		view = findViewById(R.id.icon_view);
		view.setBackgroundColor(Color.parseColor(ICON_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		
		RelativeLayout iconColor = (RelativeLayout) findViewById(R.id.icon_color);
		iconColor.setOnTouchListener(this);
		Util.setImageSize(this, iconColor, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconColor, FRAME_SIZE + MARGIN_SIZE, FRAME_SIZE_H * 5);
		
		view = findViewById(R.id.icon_color_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		
		RelativeLayout textFont = (RelativeLayout) findViewById(R.id.text_font);
		textFont.setOnTouchListener(this);
		Util.setImageSize(this, textFont, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textFont, MARGIN_SIZE + FRAME_SIZE * 3, FRAME_SIZE_H * 6);
		
		view = findViewById(R.id.text_font_view);
		view.setBackgroundColor(Color.parseColor(FONT_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		
		RelativeLayout iconPosition = (RelativeLayout) findViewById(R.id.icon_position);
		iconPosition.setOnTouchListener(this);
		Util.setImageSize(this, iconPosition, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, iconPosition, FRAME_SIZE * 2 + MARGIN_SIZE, FRAME_SIZE_H * 5);
		
		view = findViewById(R.id.icon_position_view);
		view.setBackgroundColor(Color.parseColor(ICON_P_COL));
		Util.setImageSize(this, view, TILE_SIZE + FRAME_SIZE, TILE_SIZE_H);
		
		// アイコン位置初期表示
		setIconPsitions();
		
		RelativeLayout textLine = (RelativeLayout) findViewById(R.id.text_line);
		textLine.setOnTouchListener(this);
		Util.setImageSize(this, textLine, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textLine, MARGIN_SIZE + FRAME_SIZE * 2, FRAME_SIZE_H * 6);
		
		view = findViewById(R.id.text_line_view);
		view.setBackgroundColor(Color.parseColor(LABEL_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		
		// wrap 初期表示
		setNamePsitions();
		// Runs after the preview text exists, so the label's single-line mode matches the default
		// mLines.
		setNameLines();

		/**
		 * 既存ウィジェットの設定があればセット
		 */
		Intent intent = getIntent();
		// A nonzero "id" extra names a stored row to edit; otherwise this is a fresh placement,
		// and the widget id comes from the standard app-widget extra.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			int id = extras.getInt("id");
			if (id != 0) {
				DB db = new DB(this);
				// Fields are copied from the row one by one, with preview refreshes in between.
				Cursor c = db.select_widget_list_by_id(id);
				c.moveToFirst();
				// The stored widget id replaces mAppWidgetId, so saving later overwrites that same
				// widget's row.
				mAppWidgetId = c.getInt(c.getColumnIndex("widget_id"));
				mAct = c.getString(c.getColumnIndex("act"));
				mOriginIcon = c.getBlob(c.getColumnIndex("icon"));
				// The icon blob is decoded without a null check; the background and
				// replacement-icon blobs below may be null and are checked first.
				mIconBitmap = BitmapFactory.decodeByteArray(
						mOriginIcon, 0,
						mOriginIcon.length);
				int name_color = c.getInt(c.getColumnIndex("name_color"));
				mTextColor = Util.getColorStr(name_color);
				mTextTrans = c.getInt(c.getColumnIndex("name_trans"));
				mBackTrans = c.getInt(c.getColumnIndex("back_trans"));
				// Column names are used exactly as they appear in the table.
				mIconTrans = c.getInt(c.getColumnIndex("icon_tarns"));
				mBackFlg = c.getInt(c.getColumnIndex("back_flg"));
				mOriginPhoto = c.getBlob(c.getColumnIndex("back_img"));
				if (mOriginPhoto != null) {
					mPhotoBitmap = BitmapFactory.decodeByteArray(
							mOriginPhoto,
							0, mOriginPhoto.length);
				}
				int back_color = c.getInt(c.getColumnIndex("back_color"));
				mBackColor = Util.getColorStr(back_color);
				// The stored icon size goes straight into the size label, because that text is
				// where the size lives.
				TextView txt1 = (TextView) findViewById(R.id.icon_size_value);
				txt1.setText(c.getInt(c.getColumnIndex("icon_size"))
						+ "px");
				
				mLabelSize = c.getInt(c.getColumnIndex("name_size"));
				mLabelPosition = c.getInt(c.getColumnIndex("name_position"));
				// These run here and again at the end, once the name, font, lines and icons are
				// loaded, because setNamePsitions reads all of them.
				setNameSizes();
				setNamePsitions();
				
				mOriginChange = c.getBlob(c.getColumnIndex("change_icon"));
				if (mOriginChange != null) {
					mChangeIcon = BitmapFactory.decodeByteArray(
							mOriginChange,
							0, mOriginChange.length);
				}
				int icon_color = c.getInt(c.getColumnIndex("icon_color"));
				// 0 stands for no tint, matching how OK writes a null mIconColor.
				if (icon_color != 0) {
					mIconColor = Util.getColorStr(icon_color);
					// The color filter sits on the preview view itself, so it stays applied when
					// later calls replace that view's bitmap.
					changeIconColor();
				}
				
				String uri = c.getString(c.getColumnIndex("image_uri"));
				
				// The stored image is remembered only if Util.getPath resolves it to an existing
				// file; any failure is swallowed and leaves mUri null, so the album picker opens
				// the next time.
				try {
					File file = new File(Util.getPath(this, Uri.parse(uri)));
					if (file.exists()) {
						mUriOrigin = Uri.parse(uri);
						mUri = mUriOrigin;
					}
				} catch (Exception e) {
				}
				
				mFontNo = c.getInt(c.getColumnIndex("font_no"));
				// The font is applied before the icon position and line mode are loaded; the later
				// calls redraw the preview again with the full state.
				changeLabelFont();
				
				mClassName = c.getString(c.getColumnIndex("class_name"));
				
				mIconPosition = c.getInt(c.getColumnIndex("icon_position"));
				setIconPsitions();
				
				mLines = c.getInt(c.getColumnIndex("text_lines"));
				setNameLines();
				
				// These apply the loaded percentages to both the value labels and the preview;
				// changeTextTrans also reruns setNamePsitions through changeTextColor.
				changeIconTrans(mIconTrans);
				changeBackTrans(mBackTrans);
				changeTextTrans(mTextTrans);
				
				// The name is set last and followed by setNamePsitions, because the bitmap label
				// path reads its text from app_name_value.
				setAppNames(c.getString(c.getColumnIndex("name")));
				setNamePsitions();
				
				
				
				c.close();
				db.close();
			} else {
				// ウィジェットIDを取得する
				mAppWidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}

		// ウィジェットIDがなければ終了
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// finish() does not return from onCreate, so the ad and listener setup below still
			// runs before the activity closes.
			finish();
		}

		// 広告表示
		// 国判定取得
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			// Locale.JAPAN matches only ja_JP; that locale gets the web-view ad, and every other
			// locale gets the AdView when the layout contains one.
			mUtil = new Util();
			Util.setImageSize(this, R.id.webview, Util.SUPPORTSIZEX, 100);
			mUtil.setupWebView(this, R.string.ad_home, Util.SUPPORTSIZEX);
		} else {
			// Look up the AdView as a resource and load a request.
			AdView adView = (AdView) this.findViewById(R.id.adView);
			if (adView != null) {
				adView.loadAd(new AdRequest());
			}
		}

		// ボタンスタート
		setAppList();
		// These calls attach the click listeners; setIconSize() with no arguments is the listener
		// setup, not setIconSize(String).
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

	/**
	 * アクティビティ開始
	 */
	protected void onStart() {
		super.onStart();
	}

	protected void onDestroy() {
		super.onDestroy();

		if (mUtil != null)
			mUtil.releaseWebView();
	}

	/**
	 * Highlights a tile while it is pressed and clears the highlight on release or cancel;
	 * returning false leaves the event unconsumed, so the click listener still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(0xcc9999cc);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(0x00000000);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(0x00000000);
		}
		return false;
	}

	/**
	 * Handles every sub-activity answer. A successful result updates fields and the preview
	 * according to the request code. A non-OK result matters only for the two crop requests: it
	 * clears mUri and reopens the album so the user can pick another image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
		if (requestCode == APP_LIST) {
			// AppListActivity hands back its choice through a static map with the keys icon,
			// pkg_name, class_name and app_name, not through data.
			Drawable drawable = (Drawable) AppListActivity.mSelectedItem
					.get("icon"); // アイコン
			mIconBitmap = ((BitmapDrawable) drawable).getBitmap();
			// Copied to ARGB_8888 so that later scaling and PNG compression work on a bitmap of
			// known format instead of the drawable's own bitmap.
			mIconBitmap = mIconBitmap
					.copy(Bitmap.Config.ARGB_8888, false);
			
			Intent launchIntent = getPackageManager()
					.getLaunchIntentForPackage(
							(String) AppListActivity.mSelectedItem
									.get("pkg_name"));
			// The launch intent is stored as its URI string, which is what the row keeps in act.
			mAct = launchIntent.toUri(0);
			mClassName = (String) AppListActivity.mSelectedItem
					.get("class_name");

			// Marks the icon as changed, so OK compresses it instead of reusing mOriginIcon.
			mModIcon = 1;
			setAppNames((String) AppListActivity.mSelectedItem
					.get("app_name"));
			setNamePsitions();
		} else if (requestCode == BACK_PHOTO) {
			// First step of the background photo: keep the picked image and crop it; the crop's
			// answer arrives as BACK_PHOTO2.
			mUri = data.getData();
			startCrop();
		} else if (requestCode == BACK_PHOTO2) {
			try {
				// The crop activity wrote into mFile. Its image is decoded and rescaled to 160 by
				// 360 design units, e.g. 240 by 540 at scale 1.5.
				InputStream inputStream = new FileInputStream(mFile);
				Bitmap photo = BitmapFactory
						.decodeStream(inputStream);
				if (photo != null) {
					// 背景用にリサイズ
					mPhotoBitmap = Bitmap.createScaledBitmap(
							photo,
							(int) (160 * mScale + 0.5f),
							(int) (360 * mScale + 0.5f), true);
					// Only an accepted crop promotes mUri to the saved mUriOrigin.
					mUriOrigin = mUri;

					mModPhoto = 1;
					mBackFlg = 1;
					changeBackPhoto();
				}

				inputStream.close();
				// Deleting and nulling mFile makes the next crop create a fresh empty file; if
				// opening the file throws, these lines are skipped and mFile stays set, so the
				// next crop reuses it.
				mFile.delete();
				mFile = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == BACK_COLOR) {
			mBackColor = data.getStringExtra("color");
			// Choosing a color switches the background back to color mode and drops the saved
			// image URI, while mUri is kept for a later album choice.
			mBackFlg = 0;
			mUriOrigin = null;
			changeBackColor();
		} else if (requestCode == TEXT_COLOR) {
			mTextColor = data.getStringExtra("color");
			changeTextColor();
		} else if (requestCode == SHORTCUT_PICK) {
			// The picker returns the intent of the chosen shortcut-creating activity, which is
			// launched in turn to get the actual shortcut.
			startActivityForResult(data, SHORTCUT_CRE);
		} else if (requestCode == SHORTCUT_CRE) {
			Intent intent = (Intent) data
					.getParcelableExtra(EXTRA_SHORTCUT_INTENT);
			mAct = intent.toUri(0);
			try {
				// getComponent may return null for a shortcut intent; the resulting
				// NullPointerException is caught and leaves mClassName null.
				mClassName = intent.getComponent().getClassName();
			} catch (NullPointerException e) {
				mClassName = null;
			}
			mModIcon = 1;
			String name = data.getStringExtra(EXTRA_SHORTCUT_NAME);
			setAppNames(name);
			Bundle b = data.getExtras();
			// A shortcut delivers either a bitmap or an icon resource; the resource case is
			// resolved against the owning package's resources.
			Bitmap bmp = (Bitmap) b.get(EXTRA_SHORTCUT_ICON);
			if (bmp != null) { // ICON_BITMAPの場合
				mIconBitmap = bmp;
				setNamePsitions();
			} else { // ICON_RESOURCEの場合

				try {
					Parcelable extra = data
							.getParcelableExtra(EXTRA_SHORTCUT_ICON_RESOURCE);
					Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
					PackageManager packageManager = getPackageManager();
					Resources resources = packageManager
							.getResourcesForApplication(iconResource.packageName);
					// getIdentifier with null type and package expects a fully qualified name
					// (package:type/entry), which is the form ShortcutIconResource carries.
					int id = resources.getIdentifier(
							iconResource.resourceName, null, null);

					// If the package is not found, the previous mIconBitmap stays in place, even
					// though the name and action have already been updated.
					mIconBitmap = ((BitmapDrawable) resources
							.getDrawable(id)).getBitmap();
					setNamePsitions();

				} catch (PackageManager.NameNotFoundException e) {
					// パッケージが見つからない場合
					e.printStackTrace();
				}
			}
		} else if (requestCode == ICON_LIST) {
			
			// Same static-map handoff as the app list, this time from IconListActivity.
			Drawable drawable = (Drawable) IconListActivity.mSelectedItem.get("icon"); // アイコン
			mChangeIcon = ((BitmapDrawable) drawable).getBitmap();
			mChangeIcon = mChangeIcon.copy(Bitmap.Config.ARGB_8888, false);
			
			mModChange = 1;
			
			setIconIcons();
			
		} else if (requestCode == ICON_COLOR) {
			mIconColor = data.getStringExtra("color");
			changeIconColor();
		} else if (requestCode == LABEL_FONT) {
			// Font index chosen in FontPickerActivity, or 0 when the extra is missing.
			mFontNo = data.getIntExtra("font", 0);
			changeLabelFont();
		} else if (requestCode == 10) {
			mUri = data.getData();
			startCrop2();
		} else if (requestCode == ICON_PHOTO2) {
			try {
				TextView txt = (TextView) findViewById(R.id.icon_size_value);
				// The crop output, 80 design units square, is rescaled to the current icon size;
				// e.g. a label of "64px" gives a 64 by 64 bitmap.
				int size = Integer.valueOf(txt.getText().toString().replace("px", ""));
				InputStream inputStream = new FileInputStream(mFile);
				Bitmap icon = BitmapFactory
						.decodeStream(inputStream);
				if (icon != null) {
					// アイコン用にリサイズ
					mChangeIcon = Bitmap.createScaledBitmap(
							icon,
							size,
							size, true);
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
		} else if (requestCode == BACK_PHOTO2) {
			// Non-OK crop result: forget the source image and reopen the album, whose answer
			// restarts the photo flow as BACK_PHOTO.
			mUri = null;
			Intent i = new Intent(); // アルバム起動
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(i, BACK_PHOTO);
		} else if (requestCode == ICON_PHOTO2) {
			mUri = null;
			Intent i = new Intent(); // アルバム起動
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(i, ICON_PHOTO);
		}
	}

	/**
	 * アプリケーション名セット
	 * 
	 * @param text
	 */
	private void setAppNames(String text) {
		// Writes the name to both the settings tile and the preview TextView; the bitmap label
		// path reads it back from app_name_value, so callers follow this with setNamePsitions.
		TextView t = (TextView) findViewById(R.id.app_name_value);
		t.setText(text);

		TextView prevText = (TextView) findViewById(R.id.prev_text);
		prevText.setText(text);

	}

	private void setNameSizes() {
		// Looks up the string resource label_size_str<n> by name, e.g. label_size_str6 for the
		// default size; every index from 0 to 7 needs such a resource.
		int id = getResources().getIdentifier("label_size_str" + mLabelSize, "string", getPackageName());
		TextView t = (TextView) findViewById(R.id.name_size_value);
		t.setText(getString(id));

		TextView prevText = (TextView) findViewById(R.id.prev_text);
		// The text size comes from Util.getTextSize and is applied in sp.
		prevText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.getTextSize(mLabelSize));
	}

	private void setNamePsitions() {
		// Same name-based lookup, using label_position<n> for indices 0 to 6.
		int id = getResources().getIdentifier("label_position" + mLabelPosition,
				"string", getPackageName());
		TextView t = (TextView) findViewById(R.id.name_position_value);
		t.setText(getString(id));

		ImageView prevText2 = (ImageView) findViewById(R.id.prev_text2);
		TextView prevText = (TextView) findViewById(R.id.prev_text);
		// With font 0 the TextView preview is shown and the bitmap is hidden; any other font swaps
		// their visibility and draws the label into an image.
		if (mFontNo == 0) {
			prevText.setVisibility(View.VISIBLE);
			prevText2.setVisibility(View.INVISIBLE);
			// Util.getLayoutParams places the label block by position index; gravity then aligns
			// the text inside that block.
			prevText.setLayoutParams(Util.getLayoutParams(this, mLabelPosition));
			switch (mLabelPosition) {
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
		} else {
			prevText.setVisibility(View.INVISIBLE);
			prevText2.setVisibility(View.VISIBLE);

			// Alpha is derived from mTextTrans the same way changeTextColor does it, e.g. 0% gives
			// 255; the color is baked into the bitmap because an ImageView has no text color.
			int alpha = 255 - (int) (mTextTrans * 2.55f);
			int r = Color.red(Color.parseColor(mTextColor));
			int g = Color.green(Color.parseColor(mTextColor));
			int b = Color.blue(Color.parseColor(mTextColor));
			int color = Color.argb(alpha, r, g, b);

			Paint paint = Util.getPaint(color, Util.convertSptoPix(this, Util.getTextSize(mLabelSize)), Util.getTypface(this, mFontNo));

			TextView txt = (TextView) findViewById(R.id.app_name_value);

			// Rendered from the name shown on the settings tile, wrapped according to mLines and
			// aligned by mLabelPosition.
			prevText2.setImageBitmap(Util.createLabelBitmap(txt.getText().toString(), paint, mLines, mLabelPosition));
			prevText2.setLayoutParams(Util.getLayoutParams(this, mLabelPosition));
		}
		
		// The icons are redrawn as well, because the padding at icon position 4 depends on
		// mLabelPosition.
		setAppIcons();
		setIconIcons();
	}

	private void setIconPsitions() {
		// Shows icon_position<n> and redraws both icons, which read mIconPosition for their layout
		// and padding.
		int id = getResources().getIdentifier("icon_position" + mIconPosition, "string", getPackageName());
		TextView t = (TextView) findViewById(R.id.icon_position_value);
		t.setText(getString(id));

		setAppIcons();
		setIconIcons();
	}

	/**
	 * アイコンサイズセット
	 * 
	 * @param text
	 */
	private void setIconSize(String text) {
		// Stores an already validated size as "<n>px"; this text is the only copy of the icon
		// size.
		TextView t = (TextView) findViewById(R.id.icon_size_value);
		t.setText(text + "px");
	}

	/**
	 * アイコンのセット
	 */
	private void setAppIcons() {
		// アプリアイコンセット
		if (mIconBitmap != null) {
			// アイコンサイズセットして
			Bitmap bm = Bitmap.createScaledBitmap(mIconBitmap,
					(int) (80 * mScale + 0.5f), (int) (80 * mScale + 0.5f),
					true);
			// Runs only once an app or shortcut icon exists; the settings tile gets an 80-unit
			// copy at full opacity.
			ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
			appIcon.setAlpha(255);
			appIcon.setImageBitmap(bm);

			// アイコンサイズセットして
			TextView txt = (TextView) findViewById(R.id.icon_size_value);
			// The preview copy uses the user's size parsed from the label, e.g. "96px" gives 96 by
			// 96.
			int size = Integer.valueOf(txt.getText().toString().replace("px", ""));
			bm = Bitmap.createScaledBitmap(mIconBitmap,
					size, size, true);

			// When a replacement icon is set, the preview icon is left to setIconIcons, so the
			// replacement wins.
			if (mChangeIcon == null) {
				ImageView prevIcon = (ImageView) findViewById(R.id.prev_icon);
				if (mIconPosition == 4) {
				// Position 4 pads the icon by 10 design units through Util.pad, passing
				// mLabelPosition along.
				prevIcon.setImageBitmap(Util.pad(bm, 0, (int) (10 * mScale), mLabelPosition));
				} else {
					prevIcon.setImageBitmap(bm);
				}
				
				prevIcon.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));
			}

			// Reapplies the icon alpha after the bitmap change.
			changeIcon();
		}
	}

	/**
	 * 背景に写真をセット
	 */
	private void changeBackPhoto() {
		ImageView backBack = (ImageView) findViewById(R.id.back_back);
		// The color is cleared so only the photo shows; the mBackTrans alpha is applied only to
		// the preview, while the tile shows the photo opaque.
		backBack.setBackgroundColor(Color.TRANSPARENT);
		backBack.setImageBitmap(mPhotoBitmap);

		ImageView prevBack = (ImageView) findViewById(R.id.prev_back);
		prevBack.setBackgroundColor(Color.TRANSPARENT);
		prevBack.setImageBitmap(mPhotoBitmap);
		prevBack.setAlpha(255 - (int) (mBackTrans * 2.55f));
	}

	/**
	 * アイコンの透明度を変える
	 */
	private void changeIconTrans(int p) {
		TextView txt = (TextView) findViewById(R.id.icon_trans_value);
		// The label shows the percentage passed in, but changeIcon reads mIconTrans itself, so
		// callers pass that same field.
		txt.setText(String.valueOf(p) + "%");

		changeIcon();
	}

	/**
	 * 背景の透明度を変える
	 */
	private void changeBackTrans(int p) {
		TextView txt = (TextView) findViewById(R.id.back_trans_value);
		txt.setText(String.valueOf(p) + "%");

		// Dispatches on mBackFlg, so the transparency applies to whichever background is active.
		if (mBackFlg == 0) {
			changeBackColor();
		} else {
			changeBackPhoto();
		}
	}

	/**
	 * ラベルの透明度を変える
	 */
	private void changeTextTrans(int p) {
		TextView txt = (TextView) findViewById(R.id.text_trans_value);
		txt.setText(String.valueOf(p) + "%");

		// The color is recomputed because the alpha is part of the text color.
		changeTextColor();
	}

	/**
	 * アイコン変更
	 */
	private void changeIcon() {
		ImageView prevIcon = (ImageView) findViewById(R.id.prev_icon);
		// Alpha is 255 - (int)(mIconTrans * 2.55f), so 0% leaves the icon fully opaque.
		prevIcon.setAlpha(255 - (int) (mIconTrans * 2.55f));
	}

	/**
	 * 文字色変更
	 */
	private void changeTextColor() {
		TextView prevText = (TextView) findViewById(R.id.prev_text);

		int alpha = 255 - (int) (mTextTrans * 2.55f);
		int r = Color.red(Color.parseColor(mTextColor));
		int g = Color.green(Color.parseColor(mTextColor));
		int b = Color.blue(Color.parseColor(mTextColor));
		int color = Color.argb(alpha, r, g, b);

		prevText.setTextColor(color);

		View view = findViewById(R.id.text_color_view);
		// The swatch shows the chosen color without the transparency.
		color = Color.rgb(r, g, b);
		view.setBackgroundColor(color);
		
		// Re-renders the bitmap label, which bakes in both color and alpha.
		setNamePsitions();
	}

	/**
	 * 背景色変更
	 */
	private void changeBackColor() {
		ImageView prevBack = (ImageView) findViewById(R.id.prev_back);

		int alpha = 255 - (int) (mBackTrans * 2.55);
		int r = Color.red(Color.parseColor(mBackColor));
		int g = Color.green(Color.parseColor(mBackColor));
		int b = Color.blue(Color.parseColor(mBackColor));
		int color = Color.argb(alpha, r, g, b);

		// Images are cleared so the color is not hidden behind an earlier photo; the preview gets
		// the transparent color and the tile gets the opaque one.
		prevBack.setImageBitmap(null);
		prevBack.setBackgroundColor(color);

		ImageView backBack = (ImageView) findViewById(R.id.back_back);

		color = Color.rgb(r, g, b);
		backBack.setImageBitmap(null);
		backBack.setBackgroundColor(color);
	}

	/**
	 * OKボタンクリック処理
	 */
	private void setOKButton() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.ok);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Saving needs a target icon; without one, OK only shows a toast and the activity
				// stays open.
				if (mIconBitmap != null) {
					byte[] iconBytes = null, photoBytes = null, changeBytes = null;

					// アイコンの画像を用意
					try {
						// An unchanged icon reuses the stored bytes; a new one is encoded as PNG,
						// which keeps its transparency.
						if (mModIcon == 0) {
							iconBytes = mOriginIcon;
						} else {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							mIconBitmap.compress(
									Bitmap.CompressFormat.PNG,
									100, baos);
							iconBytes = baos.toByteArray();
							baos.close();
						}
						
						// 背景の画像を用意
						if (mPhotoBitmap != null) {
							// The background photo is JPEG-encoded at quality 100; with no photo,
							// photoBytes stays null.
							if (mModPhoto == 0) {
								photoBytes = mOriginPhoto;
							} else {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								mPhotoBitmap.compress(
										Bitmap.CompressFormat.JPEG,
										100, baos);
								photoBytes = baos.toByteArray();
								baos.close();
							}
						}

						// アイコンを用意
						if (mChangeIcon != null) {
							// The replacement icon follows the same reuse-or-encode rule; after
							// the default icon is chosen, mChangeIcon is null and nothing is saved
							// for it.
							if (mModChange == 0) {
							changeBytes = mOriginChange;
							} else {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								mChangeIcon.compress(
										Bitmap.CompressFormat.PNG,
										100, baos);
								changeBytes = baos.toByteArray();
								baos.close();
							}
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					String uri = null;
					if (mUriOrigin != null) {
						uri = mUriOrigin.toString();
					}
					
					TextView t = (TextView) findViewById(R.id.app_name_value);
					TextView sizeView = (TextView) findViewById(R.id.icon_size_value);
					// The size is parsed from the label; the size dialog only accepts values
					// matching the positive-number pattern, so the text is always a number
					// followed by "px".
					int size = Integer.valueOf(sizeView.getText().toString().replace("px", ""));
					int textColor = Color.parseColor(mTextColor);
					int backColor = Color.parseColor(mBackColor);
					// 0 is written when no tint is set, and onCreate treats 0 as no tint.
					int iconColor = 0;
					if (mIconColor != null) {
					iconColor = Color.parseColor(mIconColor);
					}
					
					DB db = new DB(ConfigActivity3.this);
					// Deleting and then inserting replaces any earlier row for this widget id.
					db.delete_widget_list_by_widget_id(mAppWidgetId);
					db.insert_widget_list(WIDGET_CODE,
							mAppWidgetId, mAct, iconBytes, t.getText().toString(),
							textColor, mTextTrans, mBackTrans, mIconTrans, size,
							mBackFlg, photoBytes, backColor, mLabelSize, mLabelPosition, changeBytes, iconColor, uri, mFontNo, mClassName, mIconPosition, mLines);
					db.close();

					Intent resultValue = new Intent();
					// The result carries the widget id, as the app-widget host expects, plus this
					// widget's code.
					resultValue.putExtra("code", WIDGET_CODE);
					resultValue.putExtra(
							AppWidgetManager.EXTRA_APPWIDGET_ID,
							mAppWidgetId);
					setResult(RESULT_OK, resultValue);

					// ウィジェットの更新を指示
					Intent i = new Intent(ACTION_UPDATE_WIDGET);
					// The broadcast asks the widget side to redraw now.
					sendBroadcast(i);

					finish();
				} else {
					Toast.makeText(ConfigActivity3.this, getString(R.string.toast_act), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Cancelボタンクリック処理
	 */
	private void setCancelButton() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.cancel);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaves without saving; the result stays RESULT_CANCELED from onCreate.
				finish();
			}
		});

	}

	/**
	 * アプリボタンクリック
	 */
	private void setAppList() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.app);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = { getString(R.string.item_apps),
						getString(R.string.item_shortcuts) };

				// ダイアログ
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.item_title_act));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The choices are told apart by comparing label text, so the two strings
						// must differ.
						if (items[item].equals(getString(R.string.item_apps))) {
							Intent i = new Intent(ConfigActivity3.this, AppListActivity.class);
							startActivityForResult(i, APP_LIST);
						} else {
							// Asks the system activity picker to list the activities that handle
							// CREATE_SHORTCUT; the choice comes back as SHORTCUT_PICK.
							Intent pickShortcutIntent = new Intent(
									ACTION_PICK_ACTIVITY);
							pickShortcutIntent.putExtra(EXTRA_INTENT,
									new Intent(ACTION_CREATE_SHORTCUT));
							pickShortcutIntent.putExtra(
									Intent.EXTRA_TITLE,
									getString(R.string.item_shortcuts));
							startActivityForResult(pickShortcutIntent,
									SHORTCUT_PICK);
						}
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();
			}
		});

	}

	/**
	 * アプリ名クリック
	 */
	private void setAppName() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.app_name);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Viewを読み込む
				LayoutInflater activity = LayoutInflater.from(ConfigActivity3.this);
				View view = activity.inflate(R.layout.name_edit, null);
				// Viewを読み込む
				final EditText editText = (EditText) view
						.findViewById(R.id.edit);
				TextView t = (TextView) findViewById(R.id.app_name_value);
				// The dialog starts with the current name; OK writes the new name to the tile and
				// the preview.
				editText.setText(t.getText());

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.dialog_label));
				builder.setView(view);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								setAppNames(editText.getText().toString());
								
								// Needed because a bitmap label does not follow the TextView text
								// and must be rendered again.
								setNamePsitions();
							}
						});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();
			}
		});

	}

	/**
	 * アイコンの大きさクリック
	 */
	private void setIconSize() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.icon_size);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Viewを読み込む
				LayoutInflater activity = LayoutInflater.from(ConfigActivity3.this);
				View view = activity.inflate(R.layout.size_edit, null);
				// Viewを読み込む
				final EditText editText = (EditText) view
						.findViewById(R.id.edit);
				TextView t = (TextView) findViewById(R.id.icon_size_value);
				// The editor shows the number without the "px" suffix.
				editText.setText(t.getText().toString().replace("px", ""));

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.dialog_size));
				builder.setView(view);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Accepts optional leading zeros and then 1 to 9 significant
								// digits, so zero, empty input and non-numbers are ignored and the
								// value always fits an int; e.g. "007" is kept as "007px", which
								// later parses as 7.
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

	/**
	 * 背景クリック
	 */
	private void setBackground() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.back);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = { getString(R.string.item_back_color),
						getString(R.string.item_album) };

				// ダイアログ
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.item_title_choice));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (items[item]
								.equals(getString(R.string.item_back_color))) {
							Intent i = new Intent(ConfigActivity3.this, ColorPickerActivity.class);
							i.putExtra(COLOR_NAME, mBackColor);
							startActivityForResult(i, BACK_COLOR);
						} else {
							// If an image was already picked, the album step is skipped and that
							// same image is cropped again.
							if (mUri == null) {
								Intent i = new Intent(); // アルバム起動
								i.setType("image/*");
								i.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(i, BACK_PHOTO);
							} else {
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

	/**
	 * 透明度クリック
	 */
	private void setIconTrans() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.icon_trans);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Value to restore on Cancel, because the seek bar writes mIconTrans live while it
				// moves.
				final int trans = mIconTrans;

				// Viewを読み込む
				LayoutInflater activity = LayoutInflater.from(ConfigActivity3.this);
				View view = activity.inflate(R.layout.seek, null);

				// 先にViewを読み込む
				final TextView t = (TextView) view.findViewById(R.id.progress);
				t.setText(String.valueOf(mIconTrans) + "%");
				
				SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mIconTrans);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Only the field and the dialog label change while dragging; the preview
						// updates on OK.
						mIconTrans = progress;
						t.setText(String.valueOf(mIconTrans) + "%");

					}

				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.dialog_icon_trans));
				builder.setView(view);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								changeIconTrans(mIconTrans);
							}
						});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Undoes the live changes the seek bar made.
						mIconTrans = trans;
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	/**
	 * 背景透明度クリック
	 */
	private void setBackTrans() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.back_trans);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same live-edit and restore pattern as the icon transparency dialog, applied to
				// mBackTrans.
				final int trans = mBackTrans;

				// Viewを読み込む
				LayoutInflater activity = LayoutInflater.from(ConfigActivity3.this);
				View view = activity.inflate(R.layout.seek, null);

				// 先にViewを読み込む
				final TextView t = (TextView) view.findViewById(R.id.progress);
				t.setText(String.valueOf(mBackTrans) + "%");
				
				
				SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mBackTrans);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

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
						t.setText(String.valueOf(mBackTrans) + "%");

					}

				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.dialog_back_trans));
				builder.setView(view);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								changeBackTrans(mBackTrans);
							}
						});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBackTrans = trans;
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	/**
	 * 文字透明度クリック
	 */
	private void setTextTrans() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.text_trans);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// キャンセル時に戻す値
				final int trans = mTextTrans;

				LayoutInflater activity = LayoutInflater.from(ConfigActivity3.this);
				View view = activity.inflate(R.layout.seek, null);

				// 先にViewを読み込む
				final TextView t = (TextView) view.findViewById(R.id.progress);
				t.setText(String.valueOf(mTextTrans) + "%");
				
				SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mTextTrans);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Written live while dragging; Cancel restores the saved trans value.
						mTextTrans = progress;
						t.setText(String.valueOf(mTextTrans) + "%");

					}

				});
				

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.dialog_label_trans));
				builder.setView(view);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								changeTextTrans(mTextTrans);
							}
						});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTextTrans = trans;
					}})
					.create();
				builder.show();
			}
		});
	}

	/**
	 * 文字色クリック
	 */
	private void setTextColor() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.text_color);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ConfigActivity3.this, ColorPickerActivity.class);
				// The picker starts at the current color, and its answer arrives as TEXT_COLOR.
				i.putExtra(COLOR_NAME, mTextColor);
				startActivityForResult(i, TEXT_COLOR);
			}
		});
	}

	/**
	 * 広告アイコンクリック
	 */
	private void setAdIcon() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.title);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the app_url string with ACTION_VIEW, so the title tile acts as a link.
				Uri uri = Uri
						.parse(getString(R.string.app_url));
				Intent gpIntent = new Intent(
						Intent.ACTION_VIEW,
						uri);
				startActivity(gpIntent);
			}
		});
	}
	
	private void setNameLine() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.text_line);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.label_line_str0),
						getString(R.string.label_line_str1) };

				// ダイアログ
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.view_line));
				// The checked index doubles as mLines, so the list order must stay 0 for single
				// line and 1 for wrapped.
				builder.setSingleChoiceItems(items, mLines, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						mLines = item;
						setNameLines();
						// The line setting affects both the TextView and the bitmap label, so both
						// are refreshed before the dialog closes.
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

	private void setNameSize() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.name_size);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.label_size0),
						getString(R.string.label_size1) ,
						getString(R.string.label_size2) ,
						getString(R.string.label_size3) ,
						getString(R.string.label_size4) ,
						getString(R.string.label_size5) ,
						getString(R.string.label_size6) ,
						getString(R.string.label_size7)};

				// ダイアログ
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.view_label_size));
				// The checked item is mLabelSize, so the order of the list must match the stored
				// index and the label_size_str resources.
				builder.setSingleChoiceItems(items, mLabelSize, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						mLabelSize = item;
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
	
	/**
	 * ラベル表示位置
	 */
	private void setNamePosition() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.name_position);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.label_position0),
						getString(R.string.label_position1) ,
						getString(R.string.label_position2) ,
						getString(R.string.label_position3) ,
						getString(R.string.label_position4) ,
						getString(R.string.label_position5) ,
						getString(R.string.label_position6)};

				// ダイアログ
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.view_label_position));
				// The chosen index becomes mLabelPosition directly; setNamePsitions updates the
				// label, the alignment and the icons.
				builder.setSingleChoiceItems(items, mLabelPosition, new DialogInterface.OnClickListener() {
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
	
	/**
	 * アイコン表示位置
	 */
	private void setIconPosition() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.icon_position);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.icon_position0),
						getString(R.string.icon_position1) ,
						getString(R.string.icon_position2) ,
						getString(R.string.icon_position3) ,
						getString(R.string.icon_position4) ,
						getString(R.string.icon_position5) ,
						getString(R.string.icon_position6),
						getString(R.string.icon_position7),
						getString(R.string.icon_position8)
						};

				// ダイアログ
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.view_icon_position));
				// The nine choices map directly to mIconPosition values 0 to 8.
				builder.setSingleChoiceItems(items, mIconPosition, new DialogInterface.OnClickListener() {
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
	
	private void setIconIcons() {
		// アプリアイコンセット
		if (mChangeIcon != null) {
			// アイコンサイズセットして
			Bitmap bm = Bitmap.createScaledBitmap(mChangeIcon,
					(int) (80 * mScale + 0.5f), (int) (80 * mScale + 0.5f),
					true);
			// Runs only when a replacement icon exists; it mirrors setAppIcons but always takes
			// over the preview icon.
			ImageView iconIcon = (ImageView) findViewById(R.id.icon_icon);
			iconIcon.setAlpha(255);
			iconIcon.setImageBitmap(bm);

			// アイコンサイズセットして
			TextView txt = (TextView) findViewById(R.id.icon_size_value);
			// The same parsed icon size as in setAppIcons, so both icons are drawn at the size
			// shown.
			int size = Integer.valueOf(txt.getText().toString().replace("px", ""));
			bm = Bitmap.createScaledBitmap(mChangeIcon,
					size, size, true);

			ImageView prevIcon = (ImageView) findViewById(R.id.prev_icon);
			if (mIconPosition == 4) {
				prevIcon.setImageBitmap(Util.pad(bm, 0, (int) (10 * mScale), mLabelPosition));
			} else {
				prevIcon.setImageBitmap(bm);
			}
			
			prevIcon.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));

			changeIcon();
		}
	}
	
	/**
	 * 広告アイコンクリック
	 */
	private void setAd1Icon() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.ad1);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the ad1_url string with ACTION_VIEW.
				Uri uri = Uri
						.parse(getString(R.string.ad1_url));
				Intent gpIntent = new Intent(
						Intent.ACTION_VIEW,
						uri);
				startActivity(gpIntent);
			}
		});
	}
	
	private void setIconList() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.icon);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.item_default),
						getString(R.string.item_simple),
						getString(R.string.item_album)
						};

				// ダイアログ
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.item_title_icon));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Default icon: clears both image views and mChangeIcon, then setAppIcons
						// redraws from the app icon if one exists.
						if (items[item].equals(getString(R.string.item_default))) {
							ImageView prevIcon = (ImageView) findViewById(R.id.prev_icon);
							prevIcon.setImageBitmap(null);
							
							ImageView iconIcon = (ImageView) findViewById(R.id.icon_icon);
							iconIcon.setImageBitmap(null);
							
							mChangeIcon = null;

							setAppIcons();
							
						} else if (items[item].equals(getString(R.string.item_simple))) {
							Intent i = new Intent(ConfigActivity3.this, IconListActivity.class);
							startActivityForResult(i, ICON_LIST);
						} else if (items[item].equals(getString(R.string.item_album))) {
							// The album request uses 10 (ICON_PHOTO); an image that was already
							// picked goes straight to the square crop.
							if (mUri == null) {
								Intent i = new Intent(); // アルバム起動
								i.setType("image/*");
								i.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(i, 10);
							} else {
								startCrop2();
							}
						}
						// The list dialog is closed in every case, including when a sub-activity
						// has been started.
						dialog.cancel();
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.create();
				builder.show();
			}
		});
	}
	
	private void setIconColor() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.icon_color);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.item_col_default),
						getString(R.string.item_col_custom),
						};
				// Preselects the custom choice when a tint is already set.
				int checked = 0;
				if (mIconColor != null) {
					checked = 1;
				}

				// ダイアログ
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity3.this);
				builder.setTitle(getString(R.string.item_title_icon_col));
				builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (items[item].equals(getString(R.string.item_col_default))) {
							View v = findViewById(R.id.icon_color_view);
							// The default choice removes the tint from the preview and the swatch;
							// nothing else needs redrawing, because the filter lives on the view.
							v.setBackgroundColor(Color.TRANSPARENT);
							ImageView img = (ImageView) findViewById(R.id.prev_icon);
							img.setColorFilter(null);
							mIconColor = null;
						} else {
							Intent i = new Intent(ConfigActivity3.this, ColorPickerActivity.class);
							// The picker starts at white when no tint has been set yet.
							String color = "#ffffff";
							if (mIconColor != null) {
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
	
	private void changeIconColor() {
		ImageView img = (ImageView) findViewById(R.id.prev_icon);
		// Needs mIconColor to be set; both callers assign it first.
		int color = Color.parseColor(mIconColor);
		img.setColorFilter(color);
		
		View v = findViewById(R.id.icon_color_view);
		v.setBackgroundColor(color);
	}
	
	private void setLabelFont() {
		RelativeLayout button = (RelativeLayout) findViewById(R.id.text_font);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Util.showFontDialog decides whether the font picker is needed; only a return
				// value of 0 opens FontPickerActivity under LABEL_FONT.
				int ret = Util.showFontDialog(ConfigActivity3.this, mFontNo, LABEL_FONT);
				
				if (ret == 0) {
				Intent i = new Intent(ConfigActivity3.this, FontPickerActivity.class);
				i.putExtra("font", mFontNo);
				startActivityForResult(i, LABEL_FONT);
				}
			}
		});
	}
	
	private void changeLabelFont() {
		TextView prevText = (TextView) findViewById(R.id.prev_text);
		TextView t = (TextView) findViewById(R.id.text_font_value);
		// Font 0 resets both views to the default typeface; any other font is loaded through
		// Util.getTypface.
		if (mFontNo == 0) {
			prevText.setTypeface(null);
			t.setTypeface(null);
		} else {
			prevText.setTypeface(Util.getTypface(this, mFontNo));
			t.setTypeface(Util.getTypface(this, mFontNo));
		}
		
		// Reruns the label layout, because the font number decides between the TextView and the
		// bitmap label.
		setNamePsitions();
	}
	
	private void startCrop() {
		// The output file is created once in the private files directory and kept until a crop
		// result reads and deletes it.
		if (mFile == null) {
			File dir = getFilesDir();
			String fname = "TalvoLin.jpg";
			mFile = new File(dir, fname);
			try {
				// 切り抜きアプリから書き込めるようにファイルを用意
				OutputStream out = openFileOutput(fname,
						MODE_PRIVATE);
				out.close();
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Intent i = new Intent(ACTION_CROP);

		i.setData(mUri);
		i.putExtra("crop", true);
		// Output of 160 by 360 design units with a 4:9 aspect, matching the tall preview; at scale
		// 2 the crop is 320 by 720.
		i.putExtra(EXTRA_OUTPUT_X, (int) (160 * mScale + 0.5f));
		i.putExtra(EXTRA_OUTPUT_Y, (int) (360 * mScale + 0.5f));
		i.putExtra(EXTRA_ASPECT_X, 4);
		i.putExtra(EXTRA_ASPECT_Y, 9);
		i.putExtra(EXTRA_SCALE, true);
		// The image is not returned in the result; it goes to the output target and is read from
		// mFile on BACK_PHOTO2.
		i.putExtra(EXTRA_RETURN_DATA, false);
		// The value CropFileProvider.grant returns for this intent and mFile is passed as the
		// crop's output target.
		i.putExtra(EXTRA_OUTPUT, CropFileProvider.grant(this, i, mFile)); // fileへ保存
		i.putExtra(EXTRA_OUTPUT_FORMAT, Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(i, BACK_PHOTO2);
	}
	
	private void startCrop2() {
		// Shares mFile with startCrop; the .png name is used only when no file is already pending.
		if (mFile == null) {
			File dir = getFilesDir();
			String fname = "TalvoLin.png";
			mFile = new File(dir, fname);
			try {
				// 切り抜きアプリから書き込めるようにファイルを用意
				OutputStream out = openFileOutput(fname,
						MODE_PRIVATE);
				out.close();
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Intent i = new Intent(ACTION_CROP);

		i.setData(mUri);
		i.putExtra("crop", true);
		// Square crop of 80 design units per side, e.g. 120 at scale 1.5; the ICON_PHOTO2 result
		// is then rescaled to the icon size.
		i.putExtra(EXTRA_OUTPUT_X, (int) (80 * mScale + 0.5f));
		i.putExtra(EXTRA_OUTPUT_Y, (int) (80 * mScale + 0.5f));
		i.putExtra(EXTRA_ASPECT_X, 1);
		i.putExtra(EXTRA_ASPECT_Y, 1);
		i.putExtra(EXTRA_SCALE, true);
		i.putExtra(EXTRA_RETURN_DATA, false);
		i.putExtra(EXTRA_OUTPUT, CropFileProvider.grant(this, i, mFile)); // fileへ保存
		i.putExtra(EXTRA_OUTPUT_FORMAT, Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(i, ICON_PHOTO2);
	}
	
	private void setNameLines() {
		// Looks up label_line<n> by name, so both values of mLines need such a string resource.
		int id = getResources().getIdentifier("label_line" + mLines, "string", getPackageName());
		TextView t = (TextView) findViewById(R.id.text_line_value);
		t.setText(getString(id));

		TextView prevText = (TextView) findViewById(R.id.prev_text);
		// Only the TextView preview uses this; the bitmap label receives mLines directly.
		if (mLines == 0) {
			prevText.setSingleLine(true);
		} else {
			prevText.setSingleLine(false);
		}
	}
	
}
