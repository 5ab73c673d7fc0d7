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
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
 * Also registered as the touch listener of every tile frame so that the frame is highlighted while
 * it is pressed.
 */
public class ConfigActivity2 extends Activity implements View.OnTouchListener{

	/**
	 * Stays INVALID_APPWIDGET_ID until it is read from the launching intent or from a stored row;
	 * if it is still invalid after that, onCreate finishes the activity.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Written to the DB row and put into the result intent as "code", so the stored row and the
	 * result both carry this widget code.
	 */
	private int WIDGET_CODE = 2;

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them. The *2 codes
	 * belong to the crop step that follows the matching image pick.
	 */
	private final int APP_LIST = 0;
	private final int BACK_PHOTO = 1;
	private final int BACK_PHOTO2 = 2;
	private final int BACK_COLOR = 3;
	private final int TEXT_COLOR = 4;
	private final int SHORTCUT_PICK =5;
	private final int SHORTCUT_CRE =6;

	/**
	 * Layout units passed to Util.setImageSize and Util.setPosition. A frame is FRAME_SIZE wide
	 * and a tile sits inside it, so the tiles form a grid whose columns start at x = 4, 162, 320
	 * and 478 and whose rows start at multiples of FRAME_SIZE_H (0, 172, 344, …).
	 */
	private final int TILE_SIZE = 148;
	private final int FRAME_SIZE = 158;
	private final int TILE_SIZE_H = 162;
	private final int FRAME_SIZE_H = 172;
	private final int MARGIN_SIZE = 4;

	private final String COLOR_NAME = "color_name";
	private final String WIDGET_ID = "id";
	/**
	 * Launch target stored as the string produced by Intent.toUri(0); it stays null until an app
	 * or shortcut is chosen or a row is loaded.
	 */
	private String mAct = null;
	/**
	 * 0 means the background preview uses mBackColor, 1 means it uses mPhotoBitmap;
	 * changeBackTrans chooses between the two redraw paths on this flag.
	 */
	private int mBackFlg = 0;
	/**
	 * Transparency percentages in the range 0 to 100 as set by the seek bars; each is turned into
	 * an alpha of 255 - (int)(percent * 2.55), so 0 gives 255 (opaque) and 40 gives 153.
	 */
	private int mIconTrans = 0;
	private int mTextTrans = 0;
	private int mBackTrans = 0;
	private Bitmap mPhotoBitmap = null;
	private File mFile = null;

	/**
	 * Set in onCreate from Util.getScaleSize; every pixel size in this class is computed as
	 * (int)(base * mScale + 0.5f), which rounds to the nearest pixel.
	 */
	private float mScale = 0;
	private String mTextColor = "#ffffff";
	private String mBackColor = "#d333a3";
	private Bitmap mIconBitmap = null;
	/**
	 * Modified flags: 0 means the bitmap is unchanged since loading, so OK stores the original
	 * bytes in mOrigin*; 1 means OK re-encodes the bitmap.
	 */
	private int mModPhoto = 0;
	private int mModIcon = 0;
	/**
	 * Raw blobs read from the DB row when re-editing; null for a new widget.
	 */
	private byte[] mOriginPhoto = null;
	private byte[] mOriginIcon = null;

	private final String TILE_ICON_COL = "#d333a3";
	private final String ACTION_COL = "#d333a3";
	private final String LABEL_COL = "#d333a3";
	private final String BACK_TRAN_COL = "#d333a3";
	private final String LABEL_TRAN_COL = "#d333a3";
	private final String ICON_TRAN_COL = "#d333a3";
	private final String ICON_SIZE_COL = "#d333a3";
	private final String OK_COL = "#b30077";
	private final String CANCEL_COL = "#b30077";

	private final String LABEL_SIZE_COL = "#d333a3";
	private final String LABEL_P_COL = "#d333a3";
	/**
	 * Index into the label size choices (0 to 7), used to look up label_size_str resources and
	 * Util.getTextSize.
	 */
	private int mLabelSize = 6;
	/**
	 * Index into the label position choices (0 to 6); it selects the string resource, the layout
	 * parameters and the text gravity in setNamePsitions.
	 */
	private int mLabelPosition = 2;

	/**
	 * Created only for the Japanese locale, where a WebView is set up; onDestroy releases it only
	 * if it is non-null.
	 */
	private Util mUtil = null;

	private final int ICON_LIST = 7;
	private final int ICON_COLOR = 8;
	/**
	 * Hex colour string used as a colour filter on the preview icon; null means no filter, and it
	 * is stored as 0 in the DB.
	 */
	private String mIconColor = null;
	/**
	 * Replacement icon chosen from the icon list or cropped from an image; when non-null it takes
	 * precedence over mIconBitmap in the preview.
	 */
	private Bitmap mChangeIcon = null;
	private final String ICON_COL = "#d333a3";
	private int mModChange = 0;
	private byte[] mOriginChange = null;
	/**
	 * mUri is the image currently selected for cropping and lets a second crop start without
	 * reopening the picker; mUriOrigin is copied from it only after a crop succeeds, and it is the
	 * value saved as image_uri.
	 */
	private Uri mUri = null;
	private Uri mUriOrigin = null;

	private final int LABEL_FONT = 9;
	private final String FONT_COL = "#d333a3";
	/**
	 * 0 selects the default typeface and a plain TextView label; any other value renders the label
	 * as a bitmap with Util.getTypface.
	 */
	private int mFontNo = 0;
	private String mClassName = null;

	private final String ICON_P_COL = "#d333a3";
	/**
	 * Index into the icon position choices (0 to 8); position 4 is the only one for which the
	 * preview icon is padded with Util.pad.
	 */
	private int mIconPosition = 4;
	private final String AD1_ICON_COL = "#ffffff";

	private final int ICON_PHOTO = 10;
	private final int ICON_PHOTO2 = 11;

	/**
	 * 0 makes the preview label single-line; 1 allows several lines and is also passed to
	 * Util.createLabelBitmap.
	 */
	private int mLines = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated first because every findViewById below depends on it.
		setContentView(R.layout.config);

		// Reported to the widget host if the activity ends by any route other than the OK button,
		// which replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);

		// Layoutの制御
		mScale = Util.getScaleSize(this);
		RelativeLayout container = (RelativeLayout)findViewById(R.id.container);
		container.setBackgroundResource(R.drawable.back2);
		ImageView prevImg = (ImageView)findViewById(R.id.prev_img);
		Util.setImageSize(this, prevImg, TILE_SIZE, TILE_SIZE);
		Util.setPosition(this, prevImg, 9, 5);
		RelativeLayout prev = (RelativeLayout)findViewById(R.id.prev);
		// The preview frame spans two columns minus the margin and inner padding: 158 * 2 - 4 - 10
		// = 302 units wide, placed in the second column at x = 167.
		Util.setImageSize(this, prev, FRAME_SIZE*2 - MARGIN_SIZE - 10, TILE_SIZE_H);
		Util.setPosition(this, prev, FRAME_SIZE + 9, 5);
		ImageView prevBack = (ImageView)findViewById(R.id.prev_back);
		prevBack.setBackgroundColor(Color.parseColor(mBackColor));

		RelativeLayout title = (RelativeLayout)findViewById(R.id.title);
		title.setOnTouchListener(this);
		Util.setImageSize(this, title, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, title, MARGIN_SIZE + FRAME_SIZE * 3, 0);
		View view = findViewById(R.id.title_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		// Builds the tile colour at alpha 128 of 255, about half transparent, by taking its RGB
		// parts and recombining them with Color.argb.
		int r = Color.red(Color.parseColor(ICON_TRAN_COL));
		int g = Color.green(Color.parseColor(ICON_TRAN_COL));
		int b = Color.blue(Color.parseColor(ICON_TRAN_COL));
		int col = Color.argb(128, r, g, b);
		view.setBackgroundColor(col);
		ImageView titleImg = (ImageView)findViewById(R.id.title_img);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		titleImg.setImageBitmap(bitmap);
		Util.setImageSize(this, titleImg, 90, 90);
		// The title tile is sized but hidden; it sits in the same slot (x = 478, y = 0) as the ad1
		// tile configured next, so only ad1 is visible there.
		title.setVisibility(View.GONE);

		RelativeLayout ad1 = (RelativeLayout)findViewById(R.id.ad1);
		ad1.setOnTouchListener(this);
		Util.setImageSize(this, ad1, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, ad1, MARGIN_SIZE + FRAME_SIZE * 3, 0);
		view = findViewById(R.id.ad1_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		view.setBackgroundColor(Color.parseColor(AD1_ICON_COL));
		ImageView ad1Img = (ImageView)findViewById(R.id.ad1_img);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ad1);
		ad1Img.setImageBitmap(bitmap);
		Util.setImageSize(this, ad1Img, 90, 90);

		RelativeLayout app = (RelativeLayout)findViewById(R.id.app);
		app.setOnTouchListener(this);
		Util.setImageSize(this, app, FRAME_SIZE, FRAME_SIZE_H);
		// Each tile is laid out the same way: the frame is sized and positioned in the grid, and
		// its inner view is coloured and sized to the tile. The launch target tile sits at column
		// 0, row 1.
		Util.setPosition(this, app, MARGIN_SIZE, FRAME_SIZE_H);
		ImageView appIcon = (ImageView)findViewById(R.id.app_icon);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.none);
		// Placeholder icon shown until a target is chosen, scaled to 80 units; for example an
		// mScale of 1.5 gives (int)(120.5) = 120 pixels square.
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)(80.0f * mScale + 0.5f), (int)(80.0f * mScale + 0.5f), true);
		appIcon.setImageBitmap(bitmap);
		view = findViewById(R.id.app_view);
		view.setBackgroundColor(Color.parseColor(ACTION_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout appName = (RelativeLayout)findViewById(R.id.app_name);
		appName.setOnTouchListener(this);
		Util.setImageSize(this, appName, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, appName, MARGIN_SIZE, FRAME_SIZE_H * 3);
		view = findViewById(R.id.app_name_view);
		view.setBackgroundColor(Color.parseColor(ACTION_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - MARGIN_SIZE -10, FRAME_SIZE_H -10);

		RelativeLayout textTrans = (RelativeLayout)findViewById(R.id.text_trans);
		textTrans.setOnTouchListener(this);
		Util.setImageSize(this, textTrans, FRAME_SIZE, FRAME_SIZE_H);
		// Third column: MARGIN_SIZE * 2 + FRAME_SIZE * 2 - MARGIN_SIZE = 8 + 316 - 4 = 320, at row
		// 3 (y = 516).
		Util.setPosition(this, textTrans, MARGIN_SIZE * 2 + FRAME_SIZE * 2 - MARGIN_SIZE, FRAME_SIZE_H * 3);
		view = findViewById(R.id.text_trans_view);
		view.setBackgroundColor(Color.parseColor(LABEL_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout textColor = (RelativeLayout)findViewById(R.id.text_color);
		textColor.setOnTouchListener(this);
		Util.setImageSize(this, textColor, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textColor, MARGIN_SIZE, FRAME_SIZE_H * 2);
		view = findViewById(R.id.text_color_view);
		view.setBackgroundColor(Color.parseColor(mTextColor));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout back = (RelativeLayout)findViewById(R.id.back);
		back.setOnTouchListener(this);
		Util.setImageSize(this, back, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, back, MARGIN_SIZE * 2 + FRAME_SIZE * 2 - MARGIN_SIZE, FRAME_SIZE_H);
		ImageView backBack = (ImageView)findViewById(R.id.back_back);
		backBack.setBackgroundColor(Color.parseColor(mBackColor));
		Util.setImageSize(this, backBack, FRAME_SIZE * 2 - MARGIN_SIZE - 10, FRAME_SIZE_H - 10);

		RelativeLayout backTrans = (RelativeLayout)findViewById(R.id.back_trans);
		backTrans.setOnTouchListener(this);
		Util.setImageSize(this, backTrans, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, backTrans, MARGIN_SIZE + FRAME_SIZE * 3, FRAME_SIZE_H * 3);
		view = findViewById(R.id.back_trans_view);
		view.setBackgroundColor(Color.parseColor(BACK_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout nameSize = (RelativeLayout)findViewById(R.id.name_size);
		nameSize.setOnTouchListener(this);
		Util.setImageSize(this, nameSize, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, nameSize, MARGIN_SIZE, FRAME_SIZE_H * 5);
		view = findViewById(R.id.name_size_view);
		view.setBackgroundColor(Color.parseColor(LABEL_SIZE_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		// Fills the size label and the preview text size from the default mLabelSize, and is
		// called again after the row values are loaded.
		setNameSizes();

		RelativeLayout namePosition = (RelativeLayout)findViewById(R.id.name_position);
		namePosition.setOnTouchListener(this);
		Util.setImageSize(this, namePosition, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, namePosition, MARGIN_SIZE, FRAME_SIZE_H * 4);
		view = findViewById(R.id.name_position_view);
		view.setBackgroundColor(Color.parseColor(LABEL_P_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - MARGIN_SIZE - 10, FRAME_SIZE_H - 10);

		RelativeLayout cancel = (RelativeLayout)findViewById(R.id.cancel);
		cancel.setOnTouchListener(this);
		Util.setImageSize(this, cancel, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, cancel, MARGIN_SIZE * 2 + FRAME_SIZE * 2 - MARGIN_SIZE, FRAME_SIZE_H * 6);
		view = findViewById(R.id.cancel_view);
		view.setBackgroundColor(Color.parseColor(CANCEL_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - MARGIN_SIZE -10, FRAME_SIZE_H -10);

		RelativeLayout ok = (RelativeLayout)findViewById(R.id.ok);
		ok.setOnTouchListener(this);
		Util.setImageSize(this, ok, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, ok, MARGIN_SIZE, FRAME_SIZE_H * 6);
		view = findViewById(R.id.ok_view);
		view.setBackgroundColor(Color.parseColor(OK_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - MARGIN_SIZE -10, FRAME_SIZE_H -10);

		RelativeLayout iconTrans = (RelativeLayout)findViewById(R.id.icon_trans);
		iconTrans.setOnTouchListener(this);
		Util.setImageSize(this, iconTrans, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconTrans, MARGIN_SIZE + FRAME_SIZE * 3, FRAME_SIZE_H * 2);
		view = findViewById(R.id.icon_trans_view);
		view.setBackgroundColor(Color.parseColor(ICON_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout iconSize = (RelativeLayout)findViewById(R.id.icon_size);
		iconSize.setOnTouchListener(this);
		Util.setImageSize(this, iconSize, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, iconSize, MARGIN_SIZE * 2 + FRAME_SIZE * 2 - MARGIN_SIZE, FRAME_SIZE_H * 5);
		view = findViewById(R.id.icon_size_view);
		view.setBackgroundColor(Color.parseColor(ICON_SIZE_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - MARGIN_SIZE -10, FRAME_SIZE_H -10);
		TextView txt = (TextView)findViewById(R.id.icon_size_value);
		// The text of icon_size_value is the only place the icon size is kept; later code reads it
		// back by removing "px" and parsing. The default is the scaled 80, e.g. 160px when mScale
		// is 2.0.
		txt.setText(String.valueOf((int)(80.0f * mScale + 0.5f))+"px");

		RelativeLayout icon = (RelativeLayout)findViewById(R.id.icon);
		icon.setOnTouchListener(this);
		Util.setImageSize(this, icon, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, icon, FRAME_SIZE + MARGIN_SIZE, FRAME_SIZE_H);
		view = findViewById(R.id.icon_view);
		view.setBackgroundColor(Color.parseColor(ICON_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout iconColor = (RelativeLayout)findViewById(R.id.icon_color);
		iconColor.setOnTouchListener(this);
		Util.setImageSize(this, iconColor, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconColor, MARGIN_SIZE * 2 + FRAME_SIZE * 2 - MARGIN_SIZE, FRAME_SIZE_H * 2);
		view = findViewById(R.id.icon_color_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout textFont = (RelativeLayout)findViewById(R.id.text_font);
		textFont.setOnTouchListener(this);
		Util.setImageSize(this, textFont, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textFont, FRAME_SIZE + MARGIN_SIZE, FRAME_SIZE_H * 5);
		view = findViewById(R.id.text_font_view);
		view.setBackgroundColor(Color.parseColor(FONT_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout iconPosition = (RelativeLayout)findViewById(R.id.icon_position);
		iconPosition.setOnTouchListener(this);
		Util.setImageSize(this, iconPosition, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, iconPosition, MARGIN_SIZE * 2 + FRAME_SIZE * 2 - MARGIN_SIZE, FRAME_SIZE_H * 4);
		view = findViewById(R.id.icon_position_view);
		view.setBackgroundColor(Color.parseColor(ICON_P_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - MARGIN_SIZE - 10, FRAME_SIZE_H - 10);
		// These set* calls also redraw the preview icon and label, which does nothing visible
		// until a bitmap or name is present.
		setIconPsitions();

		RelativeLayout textLine = (RelativeLayout)findViewById(R.id.text_line);
		textLine.setOnTouchListener(this);
		Util.setImageSize(this, textLine, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textLine, FRAME_SIZE + MARGIN_SIZE, FRAME_SIZE_H * 2);
		view = findViewById(R.id.text_line_view);
		view.setBackgroundColor(Color.parseColor(LABEL_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		setNamePsitions();
		setNameLines();

		// 再編集の場合データをセットする
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// A non-zero "id" extra means an existing row is being re-edited; otherwise the widget id
		// comes from the host through EXTRA_APPWIDGET_ID.
		if (extras != null)
		{
			int id = extras.getInt(WIDGET_ID);
			if(id != 0)
			{
				DB db = new DB(this);
				Cursor c = db.select_widget_list_by_id(id);
				// Assumes the row exists; the column reads below use the first row of the cursor.
				c.moveToFirst();

				mAppWidgetId = c.getInt(c.getColumnIndex("widget_id"));
				mAct = c.getString(c.getColumnIndex("act"));
				mOriginIcon = c.getBlob(c.getColumnIndex("icon"));
				// The icon blob is decoded without a null check, so a re-edited row needs a stored
				// icon; the bytes are kept in mOriginIcon so OK can store them again unchanged.
				mIconBitmap = BitmapFactory.decodeByteArray(mOriginIcon, 0, mOriginIcon.length);
				int name_color = c.getInt(c.getColumnIndex("name_color"));
				mTextColor = Util.getColorStr(name_color);
				mTextTrans = c.getInt(c.getColumnIndex("name_trans"));
				mBackTrans = c.getInt(c.getColumnIndex("back_trans"));
				// Column names are used as they appear in the DB, including "icon_tarns".
				mIconTrans = c.getInt(c.getColumnIndex("icon_tarns"));
				mBackFlg = c.getInt(c.getColumnIndex("back_flg"));
				mOriginPhoto = c.getBlob(c.getColumnIndex("back_img"));
				if(mOriginPhoto!=null)mPhotoBitmap = BitmapFactory.decodeByteArray(mOriginPhoto, 0, mOriginPhoto.length);
				int back_color = c.getInt(c.getColumnIndex("back_color"));
				mBackColor = Util.getColorStr(back_color);
				TextView sizeTxt = (TextView)findViewById(R.id.icon_size_value);
				// The stored icon size is written straight into the size text, which then drives
				// every later preview scaling.
				sizeTxt.setText(String.valueOf(c.getInt(c.getColumnIndex("icon_size")))+"px");
				mLabelSize = c.getInt(c.getColumnIndex("name_size"));
				mLabelPosition = c.getInt(c.getColumnIndex("name_position"));
				// Label size and position are applied before the font, colour and transparency are
				// loaded, so they are applied again further down once all fields are set.
				setNameSizes();
				setNamePsitions();
				mOriginChange = c.getBlob(c.getColumnIndex("change_icon"));
				if(mOriginChange!=null)mChangeIcon = BitmapFactory.decodeByteArray(mOriginChange, 0, mOriginChange.length);
				int icon_color = c.getInt(c.getColumnIndex("icon_color"));
				// A stored 0 means no icon colour, matching the OK handler, which stores 0 when
				// mIconColor is null.
				if(icon_color != 0){
					mIconColor = Util.getColorStr(icon_color);
					changeIconColor();
				}
				String uri = c.getString(c.getColumnIndex("image_uri"));
				// Any failure in parsing or resolving the stored URI is swallowed, leaving mUri
				// null so that the next album choice opens the picker instead of cropping.
				try{
				    File file = new File(Util.getPath(this, Uri.parse(uri))); // 画像がまだあるか
				    // The URI is kept only if the resolved file still exists; otherwise the image
				    // must be picked again before cropping.
				    if(file.exists()){
				    	mUriOrigin = Uri.parse(uri);
				    	mUri = mUriOrigin;
				    }
				}catch(Exception e){
				}
				mFontNo = c.getInt(c.getColumnIndex("font_no"));
				// changeLabelFont ends in setNamePsitions, so the label is redrawn with the loaded
				// font.
				changeLabelFont();
				mClassName = c.getString(c.getColumnIndex("class_name"));
				mIconPosition = c.getInt(c.getColumnIndex("icon_position"));
				setIconPsitions();
	            mLines = c.getInt(c.getColumnIndex("text_lines"));
	            setNameLines();
				// The transparencies are applied after the colours and the background flag are
				// loaded, because each change*Trans call redraws using those fields;
				// changeTextTrans also re-renders the label through changeTextColor.
				changeIconTrans(mIconTrans);
				changeBackTrans(mBackTrans);
				changeTextTrans(mTextTrans);
				// The name is set last and the positions are redrawn once more so that the bitmap
				// label used for a non-default font contains the loaded name rather than an empty
				// one.
				setAppNames(c.getString(c.getColumnIndex("name")));
				setNamePsitions();

				c.close();
				db.close();
			}else{
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}

		// もし ID が無い場合は終了する
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Ends the configuration when the host supplied no usable widget id.
			finish();
		}

		// 日本語の場合は ADSENS を使う
		Locale locale = Locale.getDefault();
		// Only a default locale equal to Locale.JAPAN takes the WebView branch; every other
		// locale, including other Japanese variants, loads the AdView if the layout has one.
		if (Locale.JAPAN.equals(locale)) {
			mUtil = new Util();
		    Util.setImageSize(this, R.id.webview, Util.SUPPORTSIZEX, 100);
			mUtil.setupWebView(this, R.string.ad_home, Util.SUPPORTSIZEX);
		}
		else {
			AdView adView = (AdView)findViewById(R.id.adView);
			if (adView != null){
				adView.loadAd(new AdRequest());
			}
		}

		// 各項目のクリック処理を設定する
		setAppList();
		setAppName();
		setIconSize();
		setBackground();
		setIconTrans();
		setBackTrans();
		setTextTrans();
		setTextColor();
		setOKButton();
		setCancelButton();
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

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// WebView 開放
		if (mUtil != null) {
			// Frees the WebView that was created only in the Japanese branch of onCreate.
			mUtil.releaseWebView();
		}
	}

	// 押している間だけフレームの背景色を変える
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Highlights the frame on press and clears it on release or cancel; returning false
			// lets the click listener still receive the tap.
			v.setBackgroundColor(0xCC9999CC);
		}
		else if (e.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(0);
		}
		else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(0);
		}
		// true を返すとクリックイベントが発生しない
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, except for the two crop requests, whose
		// failure reopens the image picker.
		if(resultCode == RESULT_OK){
			if(requestCode == APP_LIST){
				// The chosen app is read from the static mSelectedItem map of AppListActivity
				// rather than from the result intent.
				Drawable d = (Drawable)AppListActivity.mSelectedItem.get("icon");
				mIconBitmap = ((BitmapDrawable)d).getBitmap();
				// The copy gives this activity its own ARGB_8888 bitmap instead of the one held by
				// the drawable.
				mIconBitmap=mIconBitmap.copy(Bitmap.Config.ARGB_8888,false);
				// まずは Intent を作成する
				Intent i = getPackageManager().getLaunchIntentForPackage((String)AppListActivity.mSelectedItem.get("pkg_name"));
				// The launch intent of the package is stored as a URI string so it can be saved in
				// the DB and rebuilt later.
				mAct = i.toUri(0);
				mClassName = (String)AppListActivity.mSelectedItem.get("class_name");
				mModIcon = 1;
				setAppNames((String)AppListActivity.mSelectedItem.get("app_name"));
				// Redraws the label and, through setAppIcons, the new icon; mModIcon = 1 makes OK
				// encode this bitmap instead of the stored bytes.
				setNamePsitions();
			}else if (requestCode == BACK_PHOTO){
				mUri = data.getData();
				// The picked image goes straight into the crop step, which reports back as
				// BACK_PHOTO2.
				startCrop();
			}else if (requestCode == BACK_PHOTO2){
				try {
					// The crop activity writes its output into mFile; it is decoded and scaled to
					// 331 x 176 units (e.g. 497 x 264 pixels at mScale 1.5).
					InputStream inputStream = new FileInputStream(mFile);
					Bitmap photo = BitmapFactory.decodeStream(inputStream);
					if (photo != null) {
						mPhotoBitmap = Bitmap.createScaledBitmap(photo, (int)(331.0f * mScale + 0.5f), (int)(176.0f * mScale + 0.5f), true);
						// Only a successful decode records the URI as the saved one and switches
						// the background to photo mode.
						mUriOrigin = mUri;
						mModPhoto = 1;
						mBackFlg = 1;
						changeBackPhoto();
					}
					inputStream.close();
					// The temporary file is removed and mFile is cleared so the next crop creates
					// a new one.
					mFile.delete();
					mFile = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if (requestCode == BACK_COLOR){
				// Choosing a colour switches back to colour mode and clears the saved image URI,
				// so OK stores a null image_uri.
				mBackColor = data.getStringExtra("color");
				mBackFlg = 0;
				mUriOrigin = null;
				changeBackColor();
			}else if (requestCode == TEXT_COLOR){
				mTextColor = data.getStringExtra("color");
				changeTextColor();
			}else if (requestCode == SHORTCUT_PICK){
		        // Shortcuts take two steps: the activity picked through ACTION_PICK_ACTIVITY is
		        // started itself, and its result returns as SHORTCUT_CRE.
		        startActivityForResult(data, SHORTCUT_CRE);
			}else if (requestCode == SHORTCUT_CRE){
				Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				mAct = intent.toUri(0);
				try{
					// A shortcut intent can lack a component; the resulting NullPointerException
					// is caught and the class name becomes null.
					mClassName = intent.getComponent().getClassName();
				}catch(NullPointerException e){
					mClassName = null;
				}
				mModIcon = 1;
				String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
				setAppNames(name);
				Bundle b = data.getExtras();
				// The shortcut icon comes either as a bitmap extra or, failing that, as a package
				// and resource name that is resolved through that package's Resources.
				Bitmap bmp = (Bitmap) b.get(Intent.EXTRA_SHORTCUT_ICON);
				if (bmp != null){
					mIconBitmap = bmp;
					setNamePsitions();
				}else {
					try{
						Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
						Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
						PackageManager packageManager = getPackageManager();
						Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
						// getIdentifier with a fully qualified resourceName and null type and
						// package resolves the id inside the other application's resources.
						final int id = 	resources.getIdentifier(iconResource.resourceName, null, null);
						mIconBitmap = ((BitmapDrawable)(resources.getDrawable(id))).getBitmap();
						setNamePsitions();
					}catch(PackageManager.NameNotFoundException e){
						e.printStackTrace();
					}
				}
			}else if(requestCode == ICON_LIST){
				Drawable d = (Drawable)IconListActivity.mSelectedItem.get("icon");
				mChangeIcon = ((BitmapDrawable)d).getBitmap();
				// As with the app icon, a private ARGB_8888 copy is kept; mModChange = 1 makes OK
				// encode it.
				mChangeIcon = mChangeIcon.copy(Bitmap.Config.ARGB_8888,false);
				mModChange = 1;
				setIconIcons();
			}else if(requestCode == ICON_COLOR){
				mIconColor = data.getStringExtra("color");
				changeIconColor();
			}else if(requestCode == LABEL_FONT){
				// 0 is the default if the picker returns no "font" extra, which selects the
				// default typeface.
				mFontNo = data.getIntExtra("font", 0);
				changeLabelFont();
			}else if(requestCode == ICON_PHOTO){
				mUri = data.getData();
				startCrop2();
			}else if (requestCode == ICON_PHOTO2){
				try {
					TextView txt = (TextView)findViewById(R.id.icon_size_value);
					// The cropped icon is scaled to the icon size currently shown in the size
					// tile, e.g. "120px" gives 120 x 120.
					int size = Integer.valueOf(txt.getText().toString().replace("px", ""));
					InputStream inputStream = new FileInputStream(mFile);
					Bitmap icon = BitmapFactory.decodeStream(inputStream);
					if (icon != null) {
						mChangeIcon = Bitmap.createScaledBitmap(icon, size, size, true);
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
		}else if(requestCode == BACK_PHOTO2){
			// A failed or cancelled crop clears mUri and opens the image picker again so a
			// different image can be chosen.
			mUri = null;
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(i, BACK_PHOTO);
		}else if(requestCode == ICON_PHOTO2){
			mUri = null;
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(i, ICON_PHOTO);
		}
	}

	/**
	 * Writes the name both to the name tile and to the plain preview text; the bitmap label reads
	 * it back from app_name_value.
	 */
	private void setAppNames(String str){
		TextView txt = (TextView)findViewById(R.id.app_name_value);
		txt.setText(str);

		TextView prevText = (TextView)findViewById(R.id.prev_text);
		prevText.setText(str);
	}

	private void setNameSizes(){
		// The resource name is built from the index, so label_size_str0 … label_size_str7 must
		// exist for every index in the size dialog.
		int id = getResources().getIdentifier("label_size_str"+mLabelSize, "string", getPackageName());
		TextView txt = (TextView)findViewById(R.id.name_size_value);
		txt.setText(getString(id));

		TextView prevText = (TextView)findViewById(R.id.prev_text);
		// Util.getTextSize maps the index to a size in sp for the preview text.
		prevText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.getTextSize(mLabelSize));
	}

	/**
	 * Redraws the label preview for the current position, font, colour, transparency and line
	 * mode, and then redraws both icons, because the padding for icon position 4 depends on
	 * mLabelPosition.
	 */
	private void setNamePsitions(){
		int id = getResources().getIdentifier("label_position"+mLabelPosition, "string", getPackageName());
		TextView txt = (TextView)findViewById(R.id.name_position_value);
		txt.setText(getString(id));

		ImageView prevText2 = (ImageView)findViewById(R.id.prev_text2);
		TextView prevText = (TextView)findViewById(R.id.prev_text);

		// With the default font the label is a TextView positioned by Util.getLayoutParams and
		// aligned by gravity: positions 0 and 2 left, 1 and 3 right, 4 to 6 centred.
		if(mFontNo == 0){
			prevText.setVisibility(TextView.VISIBLE);
			prevText2.setVisibility(TextView.INVISIBLE);

			prevText.setLayoutParams(Util.getLayoutParams(this, mLabelPosition));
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
			// With any other font the TextView is hidden and a bitmap drawn by
			// Util.createLabelBitmap is shown instead, so colour, transparency and size must be
			// baked into the Paint here.
			prevText.setVisibility(TextView.INVISIBLE);
			prevText2.setVisibility(TextView.VISIBLE);

	    	int alpha = 255 - (int)((float)mTextTrans * 2.55f);
			int r = Color.red(Color.parseColor(mTextColor));
			int g = Color.green(Color.parseColor(mTextColor));
			int b = Color.blue(Color.parseColor(mTextColor));
	    	int col = Color.argb(alpha, r, g, b);
	    	// The sp size from Util.getTextSize is turned into pixels because the Paint draws in
	    	// pixels.
	    	Paint paint = Util.getPaint(col, Util.convertSptoPix(this, Util.getTextSize(mLabelSize)), Util.getTypface(this, mFontNo));

	    	TextView txt2 = (TextView)findViewById(R.id.app_name_value);
	    	prevText2.setImageBitmap(Util.createLabelBitmap(txt2.getText().toString(), paint, mLines, mLabelPosition));
	    	prevText2.setLayoutParams(Util.getLayoutParams(this, mLabelPosition));
		}

    	// setIconIcons runs after setAppIcons, so a replacement icon overwrites the app icon in
    	// the preview.
    	setAppIcons();
    	setIconIcons();
	}

	private void setIconPsitions(){
		int id = getResources().getIdentifier("icon_position"+mIconPosition, "string", getPackageName());
		TextView txt = (TextView)findViewById(R.id.icon_position_value);
		txt.setText(getString(id));

    	// Only the label text of the position tile changes here; the icon redraws apply the new
    	// position through Util.getIconLayoutParams.
    	setAppIcons();
    	setIconIcons();
	}

	/**
	 * Stores the size as text with a "px" suffix; callers pass only strings that passed the digit
	 * check, so later parsing succeeds.
	 */
	private void setIconSize(String str){
		TextView txt = (TextView)findViewById(R.id.icon_size_value);
		txt.setText(str+"px");
	}

	private void setAppIcons(){
		// Nothing is drawn until an app or shortcut icon exists.
		if(mIconBitmap != null){
			// The tile always shows the icon at 80 units, while the preview uses the configured
			// pixel size read back from the size text.
			Bitmap bitmap = Bitmap.createScaledBitmap(mIconBitmap, (int)(80.0f * mScale + 0.5f), (int)(80.0f * mScale + 0.5f), true);
			ImageView appIcon = (ImageView)findViewById(R.id.app_icon);
			appIcon.setAlpha(255);
			appIcon.setImageBitmap(bitmap);

			TextView txt = (TextView)findViewById(R.id.icon_size_value);
			int size = Integer.valueOf(txt.getText().toString().replace("px", ""));

			bitmap = Bitmap.createScaledBitmap(mIconBitmap, size, size, true);
			// The preview is left alone when a replacement icon exists, because setIconIcons draws
			// that one instead.
			if(mChangeIcon == null){
				ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
				if(mIconPosition == 4){
					// Position 4 pads the bitmap by 10 units using the label position, so the icon
					// and label do not overlap; e.g. mScale 2.0 gives a padding of 20.
					prevIcon.setImageBitmap(Util.pad(bitmap, 0, (int)(10.0f*mScale), mLabelPosition));
				}else{
					prevIcon.setImageBitmap(bitmap);
				}
				prevIcon.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));

			}
			// Applies the icon transparency after the bitmap is replaced.
			changeIcon();
		}
	}

	private void changeBackPhoto(){
		ImageView backBack = (ImageView)findViewById(R.id.back_back);
		// The background colour is cleared so only the photo shows; the tile shows it opaque,
		// while the preview uses the background transparency.
		backBack.setBackgroundColor(0);
		backBack.setImageBitmap(mPhotoBitmap);

		ImageView prevBack = (ImageView)findViewById(R.id.prev_back);
		prevBack.setBackgroundColor(0);
		prevBack.setImageBitmap(mPhotoBitmap);
		prevBack.setAlpha(255 - (int)((float)mBackTrans * 2.55f));

	}

	private void changeIconTrans(int progress){
		TextView txt = (TextView)findViewById(R.id.icon_trans_value);
		// Shows the percentage and reapplies the alpha from mIconTrans; the argument is used only
		// for the text.
		txt.setText(String.valueOf(String.valueOf(progress)+"%"));

    	changeIcon();
	}

	private void changeBackTrans(int progress){
		TextView txt = (TextView)findViewById(R.id.back_trans_value);
		txt.setText(String.valueOf(String.valueOf(progress)+"%"));
    	// Redraws whichever background is active, since only that one carries the new alpha.
    	if(mBackFlg == 0){
    		changeBackColor();
    	}else{
    		changeBackPhoto();
    	}
	}

	private void changeTextTrans(int progress){
		TextView txt = (TextView)findViewById(R.id.text_trans_value);
		txt.setText(String.valueOf(String.valueOf(progress)+"%"));

    	// Updates only the displayed value; the alpha itself is taken from mTextTrans inside
    	// changeTextColor.
    	changeTextColor();
	}

	private void changeIcon(){
    	ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
    	// For example an mIconTrans of 100 gives 255 - 255 = 0, so the preview icon becomes
    	// invisible.
    	prevIcon.setAlpha(255 - (int)((float)mIconTrans * 2.55f));
	}

	private void changeTextColor(){
    	TextView prevText = (TextView)findViewById(R.id.prev_text);
    	// The preview text gets the colour with the transparency as alpha, while the swatch tile
    	// shows the same colour fully opaque.
    	int alpha = 255 - (int)((float)mTextTrans * 2.55f);
		int r = Color.red(Color.parseColor(mTextColor));
		int g = Color.green(Color.parseColor(mTextColor));
		int b = Color.blue(Color.parseColor(mTextColor));
    	int col = Color.argb(alpha, r, g, b);
    	prevText.setTextColor(col);
    	View textColorView = findViewById(R.id.text_color_view);
    	col = Color.rgb(r, g, b);
    	textColorView.setBackgroundColor(col);

    	// Re-renders the bitmap label as well, which copies the colour and alpha into its Paint
    	// when a custom font is active.
    	setNamePsitions();
	}

	private void changeBackColor(){
		// 背景色に変更された場合には画像をクリアにする
    	ImageView prevBack = (ImageView)findViewById(R.id.prev_back);
    	int alpha = 255 - (int)((double)mBackTrans * 2.55);
		int r = Color.red(Color.parseColor(mBackColor));
		int g = Color.green(Color.parseColor(mBackColor));
		int b = Color.blue(Color.parseColor(mBackColor));
    	int col = Color.argb(alpha, r, g, b);
    	// Any photo is removed from both views so the colour behind it is visible.
    	prevBack.setImageBitmap(null);
    	prevBack.setBackgroundColor(col);

    	ImageView backBack = (ImageView)findViewById(R.id.back_back);
    	col = Color.rgb(r, g, b);
    	backBack.setImageBitmap(null);
    	backBack.setBackgroundColor(col);
	}

	private void setOKButton(){
		RelativeLayout ok = (RelativeLayout)findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Saving needs a launch target icon; without one only a toast is shown and the
				// activity stays open.
				if(mIconBitmap !=null){
					byte[] iconBytes = null;
					byte[] photoBytes = null;
					byte[] changeBytes = null;
					try {
						// Unmodified bitmaps reuse the bytes read from the DB so they are stored
						// without re-encoding; icons are encoded as PNG, the background photo as
						// JPEG at quality 100.
						if(mModIcon == 0){
							iconBytes = mOriginIcon;
						}else{
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							mIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							iconBytes = stream.toByteArray();
							stream.close();
						}

						// The photo and replacement icon bytes are written whenever the bitmap
						// exists, independently of mBackFlg, which is stored alongside.
						if(mPhotoBitmap != null){
							if(mModPhoto == 0){
								photoBytes = mOriginPhoto;
							}else{
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								mPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
								photoBytes = stream.toByteArray();
								stream.close();
							}
						}

						if(mChangeIcon != null){
							if(mModChange == 0){
								changeBytes = mOriginChange;
							}else{
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								mChangeIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
								changeBytes = stream.toByteArray();
								stream.close();
							}
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					String uri = null;
					if(mUriOrigin != null)uri = mUriOrigin.toString();

					TextView app_name_value = (TextView)findViewById(R.id.app_name_value);
					TextView txt = (TextView)findViewById(R.id.icon_size_value);
					// The saved icon size is parsed from the size tile text, e.g. "0150px" becomes
					// 150.
					int size = Integer.valueOf(txt.getText().toString().replace("px", ""));
					int textColor = Color.parseColor(mTextColor);
					int backColor = Color.parseColor(mBackColor);
					int icon_color = 0;
					// Stays 0 when no icon colour is set, which onCreate reads back as "no
					// colour".
					if(mIconColor != null)icon_color = Color.parseColor(mIconColor);

					DB db = new DB(ConfigActivity2.this);
					// Deleting any existing row for this widget id before inserting means
					// re-editing replaces the row instead of adding a second one.
					db.delete_widget_list_by_widget_id(mAppWidgetId);
					db.insert_widget_list(WIDGET_CODE,
							              mAppWidgetId,
							              mAct,
							              iconBytes,
							              app_name_value.getText().toString(),
							              textColor,
							              mTextTrans,
							              mBackTrans,
							              mIconTrans,
							              size,
							              mBackFlg,
							              photoBytes,
							              backColor,
							              mLabelSize,
							              mLabelPosition,
							              changeBytes,
							              icon_color,
							              uri,
							              mFontNo,
							              mClassName,
							              mIconPosition,
							              mLines);
					db.close();

					Intent resultValue = new Intent();
					// The host receives the widget id in EXTRA_APPWIDGET_ID together with
					// RESULT_OK; the broadcast then asks the widget side to redraw from the new
					// row.
					resultValue.putExtra("code", WIDGET_CODE);
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
					setResult(RESULT_OK, resultValue);

					// アップデート
		        	Intent widgetUpdate = new Intent("com.talvolin.UPDATE_WIDGET2");
		            sendBroadcast(widgetUpdate);
		            finish();

				}else{
					Toast.makeText( ConfigActivity2.this , getString(R.string.toast_act) , Toast.LENGTH_SHORT ).show();
				}
			}
		});
	}

	private void setCancelButton(){
		RelativeLayout cancel = (RelativeLayout)findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Leaves the RESULT_CANCELED set in onCreate, so nothing is saved.
				finish();
			}
		});
	}

	private void setAppList(){
		RelativeLayout app = (RelativeLayout)findViewById(R.id.app);
		app.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = { getString(R.string.item_apps) , getString(R.string.item_shortcuts) };
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.item_title_act) );
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The choice is recognised by comparing the item text with the resource
						// string, not by its index.
						if(items[item].equals( getString(R.string.item_apps) ) ){
							Intent i = new Intent(ConfigActivity2.this , AppListActivity.class);
							startActivityForResult(i, APP_LIST);
						}else{
							// ACTION_PICK_ACTIVITY lists the activities that answer
							// ACTION_CREATE_SHORTCUT; the one picked is started in
							// onActivityResult.
							Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY );
					        intent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
					        intent.putExtra(Intent.EXTRA_TITLE,  getString(R.string.item_shortcuts));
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

	private void setAppName(){
		RelativeLayout appName = (RelativeLayout)findViewById(R.id.app_name);
		appName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final View view = (LayoutInflater.from(ConfigActivity2.this)).inflate(R.layout.name_edit, null);
				final EditText editText = (EditText)view.findViewById(R.id.edit);
				TextView txt = (TextView)findViewById(R.id.app_name_value);
				editText.setText(txt.getText());

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.dialog_label));
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog, int which) {
						// The name is applied only on OK; redrawing the positions refreshes the
						// bitmap label that contains the text.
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

	private void setIconSize(){
		RelativeLayout iconSize = (RelativeLayout)findViewById(R.id.icon_size);
		iconSize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final View view = (LayoutInflater.from(ConfigActivity2.this)).inflate(R.layout.size_edit, null);
				final EditText editText = (EditText)view.findViewById(R.id.edit);
				TextView txt = (TextView)findViewById(R.id.icon_size_value);
				// The dialog is filled with the number alone, without the "px" suffix.
				editText.setText(txt.getText().toString().replace("px", ""));

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.dialog_size));
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog, int which) {
						// Accepts only a positive whole number with at most nine significant
						// digits after optional leading zeros, so Integer.valueOf cannot overflow
						// later; "0", an empty string or "1234567890" close the dialog without a
						// change.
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

	private void setBackground(){
		RelativeLayout back = (RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.item_back_color) , getString(R.string.item_album) };
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.item_title_choice) );
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if(items[item].equals( getString(R.string.item_back_color) ) ){
							Intent i = new Intent(ConfigActivity2.this , com.telmeVio.ColorPickerActivity.class);
					        i.putExtra(COLOR_NAME, mBackColor);
							startActivityForResult(i, BACK_COLOR);
						}else{
							// If an image was already picked, it is cropped again directly instead
							// of reopening the picker.
							if(mUri==null){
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

	private void setIconTrans(){
		RelativeLayout iconTrans = (RelativeLayout)findViewById(R.id.icon_trans);
		iconTrans.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The value before opening is kept so Cancel can restore it, because the seek bar
				// writes mIconTrans live while it moves.
				final int trans = mIconTrans;

				View view = (LayoutInflater.from(ConfigActivity2.this)).inflate(R.layout.seek, null);
				final TextView progressText = (TextView)view.findViewById(R.id.progress);
				progressText.setText(String.valueOf(String.valueOf(mIconTrans)+"%"));

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				// The bar runs from 0 to 100 and matches the percentage range used in the alpha
				// formula.
				seekBar.setProgress(mIconTrans);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStartTrackingTouch(SeekBar seekBar) {}
					public void onStopTrackingTouch(SeekBar seekBar) {}
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
						mIconTrans = progress;
						progressText.setText(String.valueOf(String.valueOf(progress)+"%"));
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.dialog_icon_trans));
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog, int which) {
						// The preview is updated only on OK; while dragging only the field and the
						// percentage text change.
						changeIconTrans(mIconTrans);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog, int which) {
						mIconTrans = trans;
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	private void setBackTrans(){
		RelativeLayout backTrans = (RelativeLayout)findViewById(R.id.back_trans);
		backTrans.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same pattern as the icon transparency dialog: live writes to mBackTrans,
				// restored from this copy on Cancel.
				final int trans = mBackTrans;

				View view = (LayoutInflater.from(ConfigActivity2.this)).inflate(R.layout.seek, null);
				final TextView progressText = (TextView)view.findViewById(R.id.progress);
				progressText.setText(String.valueOf(String.valueOf(mBackTrans)+"%"));

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mBackTrans);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStartTrackingTouch(SeekBar seekBar) {}
					public void onStopTrackingTouch(SeekBar seekBar) {}
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
						mBackTrans = progress;
						progressText.setText(String.valueOf(String.valueOf(progress)+"%"));
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.dialog_back_trans));
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog, int which) {
						// changeBackTrans redraws the colour or the photo, depending on mBackFlg.
						changeBackTrans(mBackTrans);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog, int which) {
						mBackTrans = trans;
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	private void setTextTrans(){
		RelativeLayout textTrans = (RelativeLayout)findViewById(R.id.text_trans);
		textTrans.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same pattern again for the label transparency; OK ends in changeTextColor and
				// the label redraw.
				final int trans = mTextTrans;

				View view = (LayoutInflater.from(ConfigActivity2.this)).inflate(R.layout.seek, null);
				final TextView progressText = (TextView)view.findViewById(R.id.progress);
				progressText.setText(String.valueOf(String.valueOf(mTextTrans)+"%"));

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mTextTrans);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStartTrackingTouch(SeekBar seekBar) {}
					public void onStopTrackingTouch(SeekBar seekBar) {}
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
						mTextTrans = progress;
						progressText.setText(String.valueOf(String.valueOf(progress)+"%"));
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.dialog_label_trans));
				builder.setView(view);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog, int which) {
						changeTextTrans(mTextTrans);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog, int which) {
						mTextTrans = trans;
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	private void setTextColor(){
		RelativeLayout textColor = (RelativeLayout)findViewById(R.id.text_color);
		textColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ConfigActivity2.this , com.telmeVio.ColorPickerActivity.class);
		        // The colour picker is opened with the current colour; it returns a "color" extra
		        // that TEXT_COLOR handling applies.
		        i.putExtra(COLOR_NAME, mTextColor);
				startActivityForResult(i, TEXT_COLOR);
			}
		});
	}

	private void setAdIcon(){
		RelativeLayout title = (RelativeLayout)findViewById(R.id.title);
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the URL from the app_url string resource in whatever activity handles
				// ACTION_VIEW.
				Uri uri = Uri.parse(getString(R.string.app_url));
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent);
			}
		});
	}

	private void setAd1Icon(){
		RelativeLayout ad1 = (RelativeLayout)findViewById(R.id.ad1);
		ad1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.ad1_url));
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent);
			}
		});
	}

	private void setNameSize(){
		RelativeLayout nameSize = (RelativeLayout)findViewById(R.id.name_size);
		nameSize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.label_size0) ,
						getString(R.string.label_size1) ,
						getString(R.string.label_size2) ,
						getString(R.string.label_size3) ,
						getString(R.string.label_size4) ,
						getString(R.string.label_size5) ,
						getString(R.string.label_size6) ,
						getString(R.string.label_size7)};
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.view_label_size) );
				// The item index becomes mLabelSize directly, so the order of these eight strings
				// must match label_size_str0 … 7 and Util.getTextSize.
				builder.setSingleChoiceItems(items, mLabelSize, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						mLabelSize = item;
						setNameSizes();
						// The position redraw is needed because a bitmap label must be rendered
						// again at the new size.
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

	private void setNamePosition(){
		RelativeLayout namePosition = (RelativeLayout)findViewById(R.id.name_position);
		namePosition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.label_position0) ,
						getString(R.string.label_position1) ,
						getString(R.string.label_position2) ,
						getString(R.string.label_position3) ,
						getString(R.string.label_position4) ,
						getString(R.string.label_position5) ,
						getString(R.string.label_position6) };
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.view_label_position) );
				// The index is stored as mLabelPosition and drives both gravity and layout; seven
				// items match positions 0 to 6.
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

	private void setIconPosition(){
		RelativeLayout iconPosition = (RelativeLayout)findViewById(R.id.icon_position);
		iconPosition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.icon_position0) ,
						getString(R.string.icon_position1) ,
						getString(R.string.icon_position2) ,
						getString(R.string.icon_position3) ,
						getString(R.string.icon_position4) ,
						getString(R.string.icon_position5) ,
						getString(R.string.icon_position6) ,
						getString(R.string.icon_position7) ,
						getString(R.string.icon_position8) };
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.view_icon_position) );
				// Nine items give positions 0 to 8; the index is stored unchanged, and
				// setIconPsitions applies it to the preview.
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

	private void setIconIcons(){
		// Draws only when a replacement icon exists; otherwise the app icon drawn by setAppIcons
		// stays.
		if(mChangeIcon != null){
			Bitmap bitmap = Bitmap.createScaledBitmap(mChangeIcon, (int)(80.0f * mScale + 0.5f), (int)(80.0f * mScale + 0.5f), true);
			ImageView iconIcon = (ImageView)findViewById(R.id.icon_icon);
			iconIcon.setAlpha(255);
			iconIcon.setImageBitmap(bitmap);

			TextView txt = (TextView)findViewById(R.id.icon_size_value);
			int size = Integer.valueOf(txt.getText().toString().replace("px", ""));
			bitmap = Bitmap.createScaledBitmap(mChangeIcon, size, size, true);
			ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
			if(mIconPosition == 4){
				// Uses the same padding rule for position 4 as setAppIcons, so both icon sources
				// are placed alike.
				prevIcon.setImageBitmap(Util.pad(bitmap, 0, (int)(10.0f*mScale), mLabelPosition));
			}else{
				prevIcon.setImageBitmap(bitmap);
			}
			prevIcon.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));
			changeIcon();
		}
	}

	private void setIconList(){
		RelativeLayout icon = (RelativeLayout)findViewById(R.id.icon);
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.item_default) ,
						               getString(R.string.item_simple),
						               getString(R.string.item_album) };
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.item_title_icon) );
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Default removes the replacement icon from the preview and the tile and
						// clears mChangeIcon, then redraws the app icon, which is no longer
						// skipped.
						if(items[item].equals( getString(R.string.item_default) ) ){
							ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
							prevIcon.setImageBitmap(null);
							ImageView iconIcon = (ImageView)findViewById(R.id.icon_icon);
							iconIcon.setImageBitmap(null);
							mChangeIcon = null;
					    	setAppIcons();
						}else if(items[item].equals( getString(R.string.item_simple) ) ){
							Intent i = new Intent(ConfigActivity2.this , IconListActivity.class);
							startActivityForResult(i, ICON_LIST);
						}else if(items[item].equals( getString(R.string.item_album) ) ){
							// As for the background, an already picked image is cropped again
							// instead of reopening the picker.
							if(mUri==null){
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

	private void setIconColor(){
		RelativeLayout iconColor = (RelativeLayout)findViewById(R.id.icon_color);
		iconColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.item_col_default) ,
						               getString(R.string.item_col_custom) };
				// The dialog marks "custom" as selected whenever a colour is set.
				int checked = 0;
				if(mIconColor!=null)checked = 1;
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.item_title_icon_col) );
				builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if(items[item].equals( getString(R.string.item_col_default) ) ){
							// Default clears the swatch and the colour filter and sets mIconColor
							// to null, which OK then stores as 0.
							findViewById(R.id.icon_color_view).setBackgroundColor(0);
							ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
							prevIcon.setColorFilter(null);
							mIconColor = null;
						}else{
							Intent i = new Intent(ConfigActivity2.this , com.telmeVio.ColorPickerActivity.class);
							// The picker starts from white when no icon colour is set yet.
							String color = "#ffffff";
							if(mIconColor != null)color = mIconColor;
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

	private void changeIconColor(){
    	ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
    	int col = Color.parseColor(mIconColor);
    	// A colour filter tints the preview icon; it persists across later bitmap changes on the
    	// same view until Default clears it.
    	prevIcon.setColorFilter(col);
    	View view = findViewById(R.id.icon_color_view);
    	view.setBackgroundColor(col);
	}

	private void setLabelFont(){
		RelativeLayout textFont = (RelativeLayout)findViewById(R.id.text_font);
		textFont.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The font picker activity is started only when Util.showFontDialog returns 0.
				if(Util.showFontDialog(ConfigActivity2.this, mFontNo, LABEL_FONT) == 0){
					Intent i = new Intent(ConfigActivity2.this, FontPickerActivity.class);
					i.putExtra("font", mFontNo);
					startActivityForResult(i, LABEL_FONT);
				}
			}
		});
	}

	private void changeLabelFont(){
		TextView prevText = (TextView)findViewById(R.id.prev_text);
		TextView txt = (TextView)findViewById(R.id.text_font_value);
		// Font 0 restores the default typeface; otherwise the preview text and the font tile both
		// use the chosen one.
		if(mFontNo == 0){
			prevText.setTypeface(null);
			txt.setTypeface(null);
		}else{
			prevText.setTypeface(Util.getTypface(this, mFontNo));
			txt.setTypeface(Util.getTypface(this, mFontNo));
		}
		setNamePsitions();
	}

	// 選択した画像をトリミングしてアプリ内のファイルに保存する
	private void startCrop(){

		// A file in private storage is created once and then reused; opening and closing it
		// creates an empty file at that path before the crop activity writes its output there.
		if(mFile == null){
			File dir = getFilesDir();
			String fname = "TalvoLin.jpg";
			mFile = new File(dir, fname);
			try {
				OutputStream out = openFileOutput(fname, MODE_PRIVATE);
				out.close();
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The crop activity writes to the URI from CropFileProvider.grant instead of returning
		// data; its size is 331 x 176 units with a 207:110 aspect ratio, and the result returns as
		// BACK_PHOTO2.
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setData(mUri);
		i.putExtra("crop", true);
		i.putExtra("outputX", (int)(331.0f * mScale + 0.5f));
		i.putExtra("outputY", (int)(176.0f * mScale + 0.5f));
		i.putExtra("aspectX", 207);
		i.putExtra("aspectY", 110);
		i.putExtra("scale", true);
		i.putExtra("return-data",false);
		i.putExtra(MediaStore.EXTRA_OUTPUT,CropFileProvider.grant(this, i, mFile));
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(i, BACK_PHOTO2);
	}

	/**
	 * Same as startCrop but for the replacement icon: a square crop of 80 units saved as PNG,
	 * returning as ICON_PHOTO2, where it is rescaled to the icon size.
	 */
	private void startCrop2(){

		if(mFile == null){
			File dir = getFilesDir();
			String fname = "TalvoLin.png";
			mFile = new File(dir, fname);
			try {
				OutputStream out = openFileOutput(fname, MODE_PRIVATE);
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
		i.putExtra("outputX", (int)(80.f * mScale + 0.5f));
		i.putExtra("outputY", (int)(80.f  * mScale + 0.5f));
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("scale", true);
		i.putExtra("return-data",false);
		i.putExtra(MediaStore.EXTRA_OUTPUT,CropFileProvider.grant(this, i, mFile));
		i.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(i, ICON_PHOTO2);
	}

	private void setNameLines(){
		// Looks up label_line0 or label_line1 by index for the tile text.
		int id = getResources().getIdentifier("label_line" + mLines, "string", getPackageName());
		TextView txt = (TextView)findViewById(R.id.text_line_value);
		txt.setText(getString(id));

		TextView prevText = (TextView)findViewById(R.id.prev_text);
		// Only the plain TextView preview is switched here; the bitmap label gets mLines through
		// createLabelBitmap in setNamePsitions.
		if(mLines == 0){
			prevText.setSingleLine(true);
		}else{
			prevText.setSingleLine(false);
		}
	}

	private void setNameLine(){
		RelativeLayout textLine = (RelativeLayout)findViewById(R.id.text_line);
		textLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final CharSequence[] items = { getString(R.string.label_line_str0) ,
						getString(R.string.label_line_str1) };
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity2.this);
				builder.setTitle( getString(R.string.view_line) );
				builder.setSingleChoiceItems(items, mLines, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The index (0 or 1) becomes mLines; the redraws update the tile text and
						// the bitmap label.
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
