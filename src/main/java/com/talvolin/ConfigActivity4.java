/*
 * Configuration screen for one home-screen widget, tagged with WIDGET_CODE. It lays out a grid of
 * touchable tiles for the launch target, label, colors, transparencies, font, sizes, positions and
 * images, and mirrors every choice in a live preview. onCreate sizes and places each tile, loads
 * an existing record when started with a non-zero "id" extra, and then installs one click listener
 * per tile. Tiles open dialogs or child activities whose results return through onActivityResult,
 * keyed by the request-code fields; each result updates the m-prefixed fields and calls the
 * change/set helpers that redraw the preview. OK passes every field to insert_widget_list, returns
 * the widget id and sends an update broadcast.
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
import android.provider.MediaStore;
import android.util.TypedValue;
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
 * Also serves as the touch listener for every tile, so a pressed tile is highlighted before its
 * click listener runs.
 */
public class ConfigActivity4 extends Activity implements View.OnTouchListener {

	/**
	 * Stays INVALID_APPWIDGET_ID unless onCreate finds an id in the extras or in a loaded record.
	 * If it is still invalid after that, onCreate finishes the activity.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Passed as the first argument of insert_widget_list and put in the result intent under
	 * "code".
	 */
	private int WIDGET_CODE = 4;
	/**
	 * Request codes for startActivityForResult. Each value must stay distinct because
	 * onActivityResult branches on them. BACK_PHOTO2 and ICON_PHOTO2 are the crop steps that
	 * follow BACK_PHOTO and ICON_PHOTO.
	 */
	private final int APP_LIST = 0;
	private final int BACK_PHOTO = 1;
	private final int BACK_PHOTO2 = 2;
	private final int BACK_COLOR = 3;
	private final int TEXT_COLOR = 4;
	private final int SHORTCUT_PICK = 5;
	private final int SHORTCUT_CRE = 6;
	/**
	 * Dimensions handed to Util.setImageSize and Util.setPosition. Columns start at MARGIN_SIZE
	 * plus a multiple of FRAME_SIZE (4, 162, 320, 478) and rows at multiples of FRAME_SIZE_H (0,
	 * 172, 344, ...). Wide tiles are FRAME_SIZE * 2 across and hold an inner view that is 10
	 * narrower.
	 */
	private final int TILE_SIZE = 148;
	private final int FRAME_SIZE = 158;
	private final int TILE_SIZE_H = 162;
	private final int FRAME_SIZE_H = 172;
	private final int MARGIN_SIZE = 4;
	/**
	 * Extra key under which the current color is sent to ColorPickerActivity. The picked color is
	 * read back from the "color" extra instead.
	 */
	private final String COLOR_NAME = "color_name";
	/**
	 * Extra key for a stored record id. A non-zero value switches onCreate into editing that
	 * record.
	 */
	private final String WIDGET_ID = "id";
	/**
	 * Launch target, kept as the string from Intent.toUri(0) of either the chosen app's launch
	 * intent or a created shortcut's intent.
	 */
	private String mAct = null;
	/**
	 * 0 means the background is mBackColor and 1 means mPhotoBitmap. changeBackTrans follows this
	 * flag, and the flag is saved with the record.
	 */
	private int mBackFlg = 0;

	/**
	 * Transparency percentages from 0 to 100, set by the seek-bar dialogs. Each becomes an alpha
	 * of 255 - (int) (percent * 2.55), so 50 gives 255 - 127 = 128.
	 */
	private int mIconTrans = 0;
	private int mTextTrans = 0;
	private int mBackTrans = 0;
	/**
	 * Cropped background photo. It is non-null only after a successful crop result or a loaded
	 * back_img blob.
	 */
	private Bitmap mPhotoBitmap = null;
	/**
	 * Output file handed to the crop activity. startCrop or startCrop2 create it when it is null;
	 * onActivityResult reads and deletes it and then resets it to null, so the next crop makes a
	 * new one.
	 */
	private File mFile = null;
	/**
	 * Factor from Util.getScaleSize that multiplies the fixed sizes used for bitmaps and crop
	 * outputs.
	 */
	private float mScale = 0;
	/**
	 * Colors are kept as "#rrggbb" strings because Color.parseColor reads them and
	 * ColorPickerActivity is sent them. Colors loaded from a record as ints are turned back into
	 * strings with Util.getColorStr.
	 */
	private String mTextColor = "#ffffff";
	private String mBackColor = "#b37700";
	/**
	 * Icon of the chosen launch target. OK refuses to save while it is null.
	 */
	private Bitmap mIconBitmap = null;
	/**
	 * Modification flags. 0 means the matching bitmap is unchanged since loading, so OK saves the
	 * original blob (mOriginPhoto, mOriginIcon, mOriginChange) instead of re-encoding. 1 means the
	 * bitmap was replaced and must be compressed again.
	 */
	private int mModPhoto = 0;
	private int mModIcon = 0;
	private byte[] mOriginPhoto = null;
	private byte[] mOriginIcon = null;

	/**
	 * Background colors for the tiles' inner views, each parsed with Color.parseColor in onCreate.
	 * OK and Cancel use the darker value.
	 */
	private final String TILE_ICON_COL = "#b37700";
	private final String ACTION_COL = "#b37700";
	private final String LABEL_COL = "#b37700";
	private final String BACK_TRAN_COL = "#b37700";
	private final String LABEL_TRAN_COL = "#b37700";
	private final String ICON_TRAN_COL = "#b37700";
	private final String ICON_SIZE_COL = "#b37700";
	private final String OK_COL = "#664e1f";
	private final String CANCEL_COL = "#664e1f";
	private final String LABEL_SIZE_COL = "#b37700";
	private final String LABEL_P_COL = "#b37700";

	/**
	 * Index into the label_size_str strings and Util.getTextSize. The size dialog offers 0 to 7,
	 * and the default is 6.
	 */
	private int mLabelSize = 6;
	/**
	 * Index into the label_position strings and Util.getLayoutParams. The position dialog offers 0
	 * to 6.
	 */
	private int mLabelPosition = 2;
	/**
	 * Created only for the Japanese locale, where it hosts the web-view ad. onDestroy releases it
	 * only when it is non-null.
	 */
	private Util mUtil = null;
	private final int ICON_LIST = 7;
	private final int ICON_COLOR = 8;
	/**
	 * Tint for the preview icon as "#rrggbb", or null for no tint. A null tint is saved as 0.
	 */
	private String mIconColor = null;
	/**
	 * Replacement icon from the icon list or a cropped photo. While non-null, it is drawn in the
	 * preview instead of mIconBitmap.
	 */
	private Bitmap mChangeIcon = null;
	private final String ICON_COL = "#b37700";
	private int mModChange = 0;
	private byte[] mOriginChange = null;
	/**
	 * Image currently chosen for cropping. While it is set, choosing the album again re-crops this
	 * image instead of opening the picker. The background and icon crops share it.
	 */
	private Uri mUri = null;
	/**
	 * Uri of the last image that was cropped successfully, or the one loaded from image_uri. OK
	 * saves this uri, and picking a background color clears it.
	 */
	private Uri mUriOrigin = null;
	private final int LABEL_FONT = 9;
	private final String FONT_COL = "#b37700";
	/**
	 * 0 selects the default typeface and a plain TextView label. Any other value renders the label
	 * as a bitmap through Util.
	 */
	private int mFontNo = 0;
	/**
	 * Class name of the launch target's component, or null when a shortcut intent has no
	 * component.
	 */
	private String mClassName = null;
	private final String ICON_P_COL = "#b37700";
	/**
	 * Index into the icon_position strings and Util.getIconLayoutParams. Position 4, the default,
	 * also pads the preview icon.
	 */
	private int mIconPosition = 4;
	private final String AD1_ICON_COL = "#ffffff";
	private final int ICON_PHOTO = 10;
	private final int ICON_PHOTO2 = 11;
	/**
	 * 0 keeps the preview label on one line and 1 lets it wrap. The value is also passed to
	 * Util.createLabelBitmap.
	 */
	private int mLines = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
		// Set before anything else so that leaving by back, Cancel or finish() reports a cancelled
		// configuration. Only the OK tile replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		mScale = Util.getScaleSize(this);

		RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
		container.setBackgroundResource(R.drawable.back4);

		// The inner preview image sits at (9, 5). The prev frame spans two columns from FRAME_SIZE
		// + MARGIN_SIZE + 5 = 167 and two rows, each side 10 shorter than two frames.
		ImageView prevImg = (ImageView) findViewById(R.id.prev_img);
		Util.setImageSize(this, prevImg, TILE_SIZE, TILE_SIZE);
		Util.setPosition(this, prevImg, 9, 5);

		RelativeLayout prev = (RelativeLayout) findViewById(R.id.prev);
		Util.setImageSize(this, prev, FRAME_SIZE * 2 - 10,
				FRAME_SIZE_H * 2 - 10);
		Util.setPosition(this, prev, FRAME_SIZE + MARGIN_SIZE + 5, 5);

		ImageView img = (ImageView) findViewById(R.id.prev_back);
		img.setBackgroundColor(Color.parseColor(mBackColor));

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.setOnTouchListener(this);
		Util.setImageSize(this, titleLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, titleLayout, FRAME_SIZE * 3 + MARGIN_SIZE, 0);

		// The header tile uses TILE_ICON_COL's red, green and blue at alpha 128 of 255, so it is
		// about half see-through.
		int alpha = 128;
		int red = Color.red(Color.parseColor(TILE_ICON_COL));
		int green = Color.green(Color.parseColor(TILE_ICON_COL));
		int blue = Color.blue(Color.parseColor(TILE_ICON_COL));
		int argb = Color.argb(alpha, red, green, blue);
		View view = findViewById(R.id.title_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		view.setBackgroundColor(argb);
		ImageView titleImg = (ImageView) findViewById(R.id.title_img);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		titleImg.setImageBitmap(bm);
		Util.setImageSize(this, titleImg, 90, 90);

		RelativeLayout ad1Layout = (RelativeLayout) findViewById(R.id.ad1);
		ad1Layout.setOnTouchListener(this);
		Util.setImageSize(this, ad1Layout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, ad1Layout, FRAME_SIZE * 3 + MARGIN_SIZE,
				FRAME_SIZE_H);
		view = findViewById(R.id.ad1_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		view.setBackgroundColor(Color.parseColor(AD1_ICON_COL));
		ImageView ad1Img = (ImageView) findViewById(R.id.ad1_img);
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.ad1);
		ad1Img.setImageBitmap(bm);
		Util.setImageSize(this, ad1Img, 90, 90);

		RelativeLayout appLayout = (RelativeLayout) findViewById(R.id.app);
		appLayout.setOnTouchListener(this);
		Util.setImageSize(this, appLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, appLayout, MARGIN_SIZE, FRAME_SIZE_H * 4);
		ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
		// Until an app is chosen, the app tile shows the none drawable scaled to 80 * mScale, e.g.
		// 120 for a scale of 1.5. Unlike the later scalings, this one adds no 0.5 rounding term.
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.none);
		bm = Bitmap.createScaledBitmap(bm, (int) (80 * mScale),
				(int) (80 * mScale), true);
		appIcon.setImageBitmap(bm);
		view = findViewById(R.id.app_view);
		view.setBackgroundColor(Color.parseColor(ACTION_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout appNameLayout = (RelativeLayout) findViewById(R.id.app_name);
		appNameLayout.setOnTouchListener(this);
		Util.setImageSize(this, appNameLayout, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, appNameLayout, MARGIN_SIZE, FRAME_SIZE_H * 5);
		view = findViewById(R.id.app_name_view);
		view.setBackgroundColor(Color.parseColor(ACTION_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - 10, TILE_SIZE_H);

		RelativeLayout textTransLayout = (RelativeLayout) findViewById(R.id.text_trans);
		textTransLayout.setOnTouchListener(this);
		Util.setImageSize(this, textTransLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textTransLayout, FRAME_SIZE * 3 + MARGIN_SIZE,
				FRAME_SIZE_H * 4);
		view = findViewById(R.id.text_trans_view);
		view.setBackgroundColor(Color.parseColor(BACK_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout textColorLayout = (RelativeLayout) findViewById(R.id.text_color);
		textColorLayout.setOnTouchListener(this);
		Util.setImageSize(this, textColorLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textColorLayout, FRAME_SIZE * 2 + MARGIN_SIZE,
				FRAME_SIZE_H * 4);
		view = findViewById(R.id.text_color_view);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnTouchListener(this);
		Util.setImageSize(this, backLayout, FRAME_SIZE * 2, FRAME_SIZE_H * 2);
		Util.setPosition(this, backLayout, MARGIN_SIZE, FRAME_SIZE_H * 2);
		ImageView backBack = (ImageView) findViewById(R.id.back_back);
		backBack.setBackgroundColor(Color.parseColor(mBackColor));
		Util.setImageSize(this, backBack, FRAME_SIZE * 2 - 10, FRAME_SIZE_H * 2 - 10);

		RelativeLayout backTransLayout = (RelativeLayout) findViewById(R.id.back_trans);
		backTransLayout.setOnTouchListener(this);
		Util.setImageSize(this, backTransLayout, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, backTransLayout, FRAME_SIZE * 2 + MARGIN_SIZE,
				FRAME_SIZE_H * 3);
		view = findViewById(R.id.back_trans_view);
		view.setBackgroundColor(Color.parseColor(LABEL_TRAN_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - 10, TILE_SIZE_H);

		RelativeLayout nameSizeLayout = (RelativeLayout) findViewById(R.id.name_size);
		nameSizeLayout.setOnTouchListener(this);
		Util.setImageSize(this, nameSizeLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, nameSizeLayout, MARGIN_SIZE, FRAME_SIZE_H * 7);
		view = findViewById(R.id.name_size_view);
		view.setBackgroundColor(Color.parseColor(LABEL_SIZE_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		// Fills the size label and preview text size for the default mLabelSize. It runs again
		// after a record is loaded.
		setNameSizes();

		RelativeLayout namePositionLayout = (RelativeLayout) findViewById(R.id.name_position);
		namePositionLayout.setOnTouchListener(this);
		Util.setImageSize(this, namePositionLayout, FRAME_SIZE * 2,
				FRAME_SIZE_H);
		Util.setPosition(this, namePositionLayout, MARGIN_SIZE, FRAME_SIZE_H
				* 6);
		view = findViewById(R.id.name_position_view);
		view.setBackgroundColor(Color.parseColor(LABEL_P_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - 10, TILE_SIZE_H);

		RelativeLayout cancelLayout = (RelativeLayout) findViewById(R.id.cancel);
		cancelLayout.setOnTouchListener(this);
		Util.setImageSize(this, cancelLayout, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, cancelLayout, FRAME_SIZE * 2 + MARGIN_SIZE,
				FRAME_SIZE_H * 8);
		view = findViewById(R.id.cancel_view);
		view.setBackgroundColor(Color.parseColor(CANCEL_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - 10, TILE_SIZE_H);

		RelativeLayout okLayout = (RelativeLayout) findViewById(R.id.ok);
		okLayout.setOnTouchListener(this);
		Util.setImageSize(this, okLayout, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, okLayout, MARGIN_SIZE, FRAME_SIZE_H * 8);
		view = findViewById(R.id.ok_view);
		view.setBackgroundColor(Color.parseColor(OK_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - 10, TILE_SIZE_H);

		RelativeLayout iconTransLayout = (RelativeLayout) findViewById(R.id.icon_trans);
		iconTransLayout.setOnTouchListener(this);
		Util.setImageSize(this, iconTransLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconTransLayout, FRAME_SIZE * 3 + MARGIN_SIZE,
				FRAME_SIZE_H * 2);
		view = findViewById(R.id.icon_trans_view);
		view.setBackgroundColor(Color.parseColor(ICON_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout iconSizeLayout = (RelativeLayout) findViewById(R.id.icon_size);
		iconSizeLayout.setOnTouchListener(this);
		Util.setImageSize(this, iconSizeLayout, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, iconSizeLayout, FRAME_SIZE * 2 + MARGIN_SIZE,
				FRAME_SIZE_H * 5);
		view = findViewById(R.id.icon_size_view);
		view.setBackgroundColor(Color.parseColor(ICON_SIZE_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - 10, TILE_SIZE_H);
		// The default icon size is 130 * mScale rounded to nearest, e.g. 195.5 truncates to 195
		// for a scale of 1.5. This label text is the only place the size is kept, and every reader
		// strips "px" and parses the rest.
		TextView txt = (TextView) findViewById(R.id.icon_size_value);
		txt.setText(String.valueOf((int) (130 * mScale + 0.5f))
				+ "px");

		RelativeLayout iconLayout = (RelativeLayout) findViewById(R.id.icon);
		iconLayout.setOnTouchListener(this);
		Util.setImageSize(this, iconLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconLayout, FRAME_SIZE + MARGIN_SIZE,
				FRAME_SIZE_H * 4);
		view = findViewById(R.id.icon_view);
		view.setBackgroundColor(Color.parseColor(ICON_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout iconColorLayout = (RelativeLayout) findViewById(R.id.icon_color);
		iconColorLayout.setOnTouchListener(this);
		Util.setImageSize(this, iconColorLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconColorLayout, FRAME_SIZE * 2 + MARGIN_SIZE,
				FRAME_SIZE_H * 2);
		view = findViewById(R.id.icon_color_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout textFontLayout = (RelativeLayout) findViewById(R.id.text_font);
		textFontLayout.setOnTouchListener(this);
		Util.setImageSize(this, textFontLayout, FRAME_SIZE * 2, FRAME_SIZE_H);
		Util.setPosition(this, textFontLayout, FRAME_SIZE * 2 + MARGIN_SIZE,
				FRAME_SIZE_H * 7);
		view = findViewById(R.id.text_font_view);
		view.setBackgroundColor(Color.parseColor(FONT_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - 10, TILE_SIZE_H);

		RelativeLayout iconPositionLayout = (RelativeLayout) findViewById(R.id.icon_position);
		iconPositionLayout.setOnTouchListener(this);
		Util.setImageSize(this, iconPositionLayout, FRAME_SIZE * 2,
				FRAME_SIZE_H);
		Util.setPosition(this, iconPositionLayout, FRAME_SIZE * 2 + MARGIN_SIZE,
				FRAME_SIZE_H * 6);
		view = findViewById(R.id.icon_position_view);
		view.setBackgroundColor(Color.parseColor(ICON_P_COL));
		Util.setImageSize(this, view, FRAME_SIZE * 2 - 10, TILE_SIZE_H);
		// Labels the default icon position. The setAppIcons and setIconIcons calls inside it draw
		// nothing yet, because both icons are still null.
		setIconPsitions();

		RelativeLayout textLineLayout = (RelativeLayout) findViewById(R.id.text_line);
		textLineLayout.setOnTouchListener(this);
		Util.setImageSize(this, textLineLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textLineLayout, FRAME_SIZE + MARGIN_SIZE,
				FRAME_SIZE_H * 7);
		view = findViewById(R.id.text_line_view);
		view.setBackgroundColor(Color.parseColor(LABEL_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		// setNamePsitions runs with mFontNo still 0, so the plain TextView preview shows until a
		// loaded font says otherwise.
		setNamePsitions();
		setNameLines();

		// Find the widget id from the intent.
		Intent intent = getIntent();
		// With no extras, mAppWidgetId stays invalid and the check below finishes the activity.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			int id = extras.getInt(WIDGET_ID);
			// A non-zero "id" means an existing record is edited. Every setting is read from the
			// returned cursor and pushed into the fields and views in turn.
			if (id != 0) {
				DB db = new DB(this);
				Cursor c = db.select_widget_list_by_id(id);
				// Only the first row is read, and each column is looked up by name.
				c.moveToFirst();
				mAppWidgetId = c.getInt(c.getColumnIndex("widget_id"));
				mAct = c.getString(c.getColumnIndex("act"));
				// decodeByteArray is called on the icon blob without a null check. mModIcon stays
				// 0, so OK writes these same bytes back unless a new target is picked.
				mOriginIcon = c.getBlob(c.getColumnIndex("icon"));
				mIconBitmap = BitmapFactory.decodeByteArray(mOriginIcon, 0,
						mOriginIcon.length);
				int name_color = c.getInt(c
						.getColumnIndex("name_color"));
				mTextColor = Util.getColorStr(name_color);
				mTextTrans = c.getInt(c.getColumnIndex("name_trans"));
				mBackTrans = c.getInt(c.getColumnIndex("back_trans"));
				mIconTrans = c.getInt(c.getColumnIndex("icon_tarns"));
				mBackFlg = c.getInt(c.getColumnIndex("back_flg"));
				// The photo blob may be null; mPhotoBitmap is then left null and OK saves no photo
				// bytes.
				mOriginPhoto = c.getBlob(c
						.getColumnIndex("back_img"));
				if (mOriginPhoto != null) {
					mPhotoBitmap = BitmapFactory.decodeByteArray(mOriginPhoto,
							0, mOriginPhoto.length);
				}
				int back_color = c.getInt(c
						.getColumnIndex("back_color"));
				mBackColor = Util.getColorStr(back_color);
				// The stored icon size overwrites the scaled default in the label, because every
				// later reader parses the size from the label.
				TextView txt1 = (TextView) findViewById(R.id.icon_size_value);
				txt1.setText(String.valueOf(c.getInt(c
						.getColumnIndex("icon_size")))
						+ "px");
				mLabelSize = c.getInt(c.getColumnIndex("name_size"));
				mLabelPosition = c.getInt(c
						.getColumnIndex("name_position"));
				// Refreshed now that size and position are loaded. The calls further down refresh
				// again once the font, lines and name are known.
				setNameSizes();
				setNamePsitions();
				mOriginChange = c.getBlob(c
						.getColumnIndex("change_icon"));
				if (mOriginChange != null) {
					mChangeIcon = BitmapFactory.decodeByteArray(mOriginChange,
							0, mOriginChange.length);
				}
		        // 0 is read as no tint, matching what OK saves when mIconColor is null.
		        int icon_color = c.getInt(
		        		c.getColumnIndex("icon_color"));
		        if (icon_color != 0) {
		        	mIconColor = Util.getColorStr(icon_color);
		        	changeIconColor();
		        }
				// The saved image is kept as mUri only if Util.getPath resolves it to a file that
				// exists. Any exception from a missing or unresolvable uri is swallowed and leaves
				// both uris null, so the album choice then opens the picker.
				String uri = c.getString(c
						.getColumnIndex("image_uri"));
				try {
					File file = new File(Util.getPath(this, Uri.parse(uri)));
					if (file.exists()) {
						mUriOrigin = Uri.parse(uri);
						mUri = mUriOrigin;
					}
				} catch(Exception ex) {
				}
				mFontNo = c.getInt(c.getColumnIndex("font_no"));
				// Applies the loaded font to the preview; its setNamePsitions call decides between
				// the TextView and bitmap label.
				changeLabelFont();
				mClassName = c.getString(c
						.getColumnIndex("class_name"));
				mIconPosition = c.getInt(c
						.getColumnIndex("icon_position"));
				setIconPsitions();
				mLines = c.getInt(c
						.getColumnIndex("text_lines"));
				setNameLines();
				// Each change*Trans call writes the percent label and re-applies alpha using the
				// loaded colors and mBackFlg. These calls must therefore come after those fields
				// are set.
				changeIconTrans(mIconTrans);
				changeBackTrans(mBackTrans);
				changeTextTrans(mTextTrans);
				// The name goes in last and is followed by another setNamePsitions, so a
				// font-rendered label bitmap is built from the loaded text rather than an empty
				// one.
				setAppNames(c.getString(c.getColumnIndex("name")));
				setNamePsitions();
				// Cursor and DB instance are closed only on this editing path, after every column
				// has been read.
				c.close();
				db.close();
			} else {
				// New widget: the host's id comes from EXTRA_APPWIDGET_ID.
				mAppWidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}
		// finish() does not return from onCreate, so the rest of the method still runs before the
		// activity closes.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		// The Japanese locale gets a web-view ad through Util. Other locales load the AdView from
		// the layout, but only if the layout contains one.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			mUtil = new Util();
			Util.setImageSize(this, R.id.webview, Util.SUPPORTSIZEX, 100);
			mUtil.setupWebView(this, R.string.ad_home, Util.SUPPORTSIZEX);
		} else {
		    AdView adView = (AdView)this.findViewById(R.id.adView);
		    if (adView != null) {
		      adView.loadAd(new AdRequest());
		    }
		}

	    // Each argument-less set* call installs the click listener for one tile. The listeners
	    // read fields only when clicked, so they always see the loaded values.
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

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mUtil exists only on the Japanese path.
		if (mUtil != null) {
			mUtil.releaseWebView();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Highlights the pressed tile and clears the highlight on release or cancel. Returning
		// false leaves the event unconsumed, so the tile's click listener still fires.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundColor(0xcc9999cc);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundColor(0x00000000);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			view.setBackgroundColor(0x00000000);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every successful result is dispatched by request code. Among non-OK results, only the
		// two crop codes do anything.
		if (resultCode == RESULT_OK) {
			if (requestCode == APP_LIST) {
				// AppListActivity leaves its choice in its static mSelectedItem map. The icon
				// drawable is cast to BitmapDrawable and copied into an immutable ARGB_8888
				// bitmap.
				Drawable d = (Drawable) AppListActivity.mSelectedItem
						.get("icon");
				mIconBitmap = ((BitmapDrawable) d).getBitmap();
				mIconBitmap = mIconBitmap.copy(Bitmap.Config.ARGB_8888, false);
				// The launch intent of the chosen package is stored in mAct as a URI string.
				Intent i = getPackageManager().getLaunchIntentForPackage(
						(String) AppListActivity.mSelectedItem
								.get("pkg_name"));
				mAct = i.toUri(0);
				mClassName = (String) AppListActivity.mSelectedItem
						.get("class_name");
				// Marks the icon as new, so OK compresses it instead of reusing mOriginIcon.
				mModIcon = 1;
				setAppNames((String) AppListActivity.mSelectedItem
						.get("app_name"));
				// setNamePsitions ends by redrawing both icons, which is how the new mIconBitmap
				// reaches the preview.
				setNamePsitions();
			} else if (requestCode == BACK_PHOTO) {
				// First step of the background photo: remember the picked image, then ask for a
				// crop into mFile.
				mUri = data.getData();
				startCrop();
			} else if (requestCode == BACK_PHOTO2) {
				// Crop result: the output file is decoded and rescaled to 331 x 360 times mScale,
				// e.g. 497 x 540 for a scale of 1.5, the same size the crop was asked for.
				try {
					InputStream inputStream = new FileInputStream(mFile);
					Bitmap photo = BitmapFactory.decodeStream(inputStream);
					if (photo != null) {
						mPhotoBitmap = Bitmap.createScaledBitmap(photo,
								(int) (331 * mScale + 0.5f), (int) (360 * mScale + 0.5f), true);
						// Only a successful decode records the uri for saving and switches the
						// background to photo mode.
						mUriOrigin = mUri;
						mModPhoto = 1;
						mBackFlg = 1;
						changeBackPhoto();
					}
					inputStream.close();
					// When the read completes without an exception, the file is deleted and
					// forgotten whether or not it decoded, so the next crop starts fresh.
					mFile.delete();
					mFile = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (requestCode == BACK_COLOR) {
				// Choosing a color switches back to color mode and drops the saved image uri.
				// mPhotoBitmap is left as it is.
				mBackColor = data.getStringExtra("color");
				mBackFlg = 0;
				mUriOrigin = null;
				changeBackColor();
			} else if (requestCode == TEXT_COLOR) {
				mTextColor = data.getStringExtra("color");
				changeTextColor();
			} else if (requestCode == SHORTCUT_PICK) {
				// ACTION_PICK_ACTIVITY returns the intent of the chosen shortcut-creating
				// activity. That intent is launched as-is to get the shortcut itself.
				startActivityForResult(data, SHORTCUT_CRE);
			} else if (requestCode == SHORTCUT_CRE) {
				// The shortcut's intent becomes mAct. When that intent has no component,
				// getComponent().getClassName() throws NullPointerException, which is caught to
				// leave mClassName null.
				Intent intent = (Intent) data
						.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				mAct = intent.toUri(0);
				try {
					mClassName = intent.getComponent().getClassName();
				} catch(NullPointerException e) {
					mClassName = null;
				}
				mModIcon = 1;
				String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
				setAppNames(name);
				Bundle b = data.getExtras();
				// A bitmap icon is preferred. Otherwise the icon resource is looked up inside the
				// shortcut's own package.
				Bitmap bmp = (Bitmap) b.get(Intent.EXTRA_SHORTCUT_ICON);
				if (bmp != null) {
					mIconBitmap = bmp;
					setNamePsitions();
				} else {
					try {
						Parcelable extra = data
								.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
						Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
						PackageManager packageManager = getPackageManager();
						Resources resources = packageManager
								.getResourcesForApplication(iconResource.packageName);
						// getIdentifier with a null type and package expects resourceName to be
						// fully qualified, as package:type/entry.
						int id = resources.getIdentifier(
								iconResource.resourceName, null, null);
						mIconBitmap = ((BitmapDrawable) resources
								.getDrawable(id)).getBitmap();
						setNamePsitions();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if (requestCode == ICON_LIST) {
				// Same pattern as APP_LIST, but reading IconListActivity.mSelectedItem. The copy
				// becomes the replacement icon and is marked for re-encoding.
				Drawable d = (Drawable) IconListActivity.mSelectedItem
						.get("icon");
				mChangeIcon = ((BitmapDrawable) d).getBitmap();
				mChangeIcon = mChangeIcon.copy(Bitmap.Config.ARGB_8888, false);
				mModChange = 1;
				setIconIcons();
			} else if (requestCode == ICON_COLOR) {
				mIconColor = data.getStringExtra("color");
				changeIconColor();
			} else if (requestCode == LABEL_FONT) {
				// A missing extra defaults to font 0, the plain label.
				mFontNo = data.getIntExtra("font", 0);
				changeLabelFont();
			} else if (requestCode == ICON_PHOTO) {
				// First step of the icon photo, which startCrop2 crops to a square.
				mUri = data.getData();
				startCrop2();
			} else if (requestCode == ICON_PHOTO2) {
				try {
					// The crop is rescaled to the size in the icon-size label, e.g. 195px gives a
					// 195 x 195 bitmap. The stored icon therefore matches the size that was set at
					// the time of cropping.
					TextView txt = (TextView) findViewById(R.id.icon_size_value);
					int size = Integer.valueOf(txt.getText().toString().replace(
							"px", ""));
					InputStream inputStream = new FileInputStream(mFile);
					Bitmap icon = BitmapFactory.decodeStream(inputStream);
					if (icon != null) {
						mChangeIcon = Bitmap.createScaledBitmap(icon,
								size, size, true);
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
		} else {
			// A cancelled or failed crop clears mUri and reopens the picker so another image can
			// be chosen. Cancelling the picker itself ends the chain, because BACK_PHOTO and
			// ICON_PHOTO have no non-OK branch.
			if (requestCode == BACK_PHOTO2) {
				mUri = null;
				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(i, BACK_PHOTO);
			} else if (requestCode == ICON_PHOTO2) {
				mUri = null;
				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(i, ICON_PHOTO);
			}
		}
	}

	/**
	 * Writes the label text to both the app-name tile and the preview. app_name_value is later
	 * read back as the name to render and to save.
	 */
	private void setAppNames(String str) {
		TextView appNameValue = (TextView) findViewById(R.id.app_name_value);
		appNameValue.setText(str);
		TextView prevText = (TextView) findViewById(R.id.prev_text);
		prevText.setText(str);
	}

	/**
	 * Looks up the string named label_size_str plus the index. An index with no such string gives
	 * id 0, and getString then throws Resources.NotFoundException.
	 */
	private void setNameSizes() {
		int id = getResources().getIdentifier(
				"label_size_str" + mLabelSize, "string", getPackageName());
		TextView sizeValue = (TextView) findViewById(R.id.name_size_value);
		sizeValue.setText(getString(id));
		TextView prevText = (TextView) findViewById(R.id.prev_text);
		// The preview text size is set in sp, from Util.getTextSize for the same index.
		prevText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.getTextSize(mLabelSize));
	}

	/**
	 * Shows the label as a TextView for font 0, or as a bitmap drawn by Util in the chosen font.
	 * It then redraws both icons, because the padding at icon position 4 takes mLabelPosition.
	 */
	private void setNamePsitions() {
		int id = getResources().getIdentifier(
				"label_position" + mLabelPosition, "string", getPackageName());
		TextView positionValue = (TextView) findViewById(R.id.name_position_value);
		positionValue.setText(getString(id));
		ImageView prevTextImage = (ImageView) findViewById(R.id.prev_text2);
		TextView prevText = (TextView) findViewById(R.id.prev_text);
		if (mFontNo == 0) {
			prevText.setVisibility(View.VISIBLE);
			prevTextImage.setVisibility(View.INVISIBLE);
			prevText.setLayoutParams(Util.getLayoutParams(this,
					mLabelPosition));
			// Positions 0 and 2 align left, 1 and 3 align right, and 4 to 6 center. Any other
			// value keeps the previous gravity.
			switch (mLabelPosition) {
			case 0:
			case 2:
				prevText.setGravity(android.view.Gravity.LEFT);
				break;
			case 1:
			case 3:
				prevText.setGravity(android.view.Gravity.RIGHT);
				break;
			case 4:
			case 5:
			case 6:
				prevText.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
				break;
			}
		} else {
			prevText.setVisibility(View.INVISIBLE);
			prevTextImage.setVisibility(View.VISIBLE);
			// Bitmap mode bakes transparency into the paint color: 50 percent gives alpha 128 with
			// mTextColor's red, green and blue.
			int alpha = 255 - (int) (mTextTrans * 2.55f);
			int red = Color.red(Color.parseColor(mTextColor));
			int green = Color.green(Color.parseColor(mTextColor));
			int blue = Color.blue(Color.parseColor(mTextColor));
			int argb = Color.argb(alpha, red, green, blue);
		    Paint paint = Util.getPaint(argb, Util.convertSptoPix(this, Util.getTextSize(mLabelSize)),
		    		Util.getTypface(this, mFontNo));
		    TextView txt = (TextView) findViewById(R.id.app_name_value);
			// The bitmap is built from the app-name tile's text, so that text must be set before
			// this runs.
			prevTextImage.setImageBitmap(Util.createLabelBitmap(
					txt.getText().toString(), paint, mLines, mLabelPosition));
			prevTextImage.setLayoutParams(
					Util.getLayoutParams(this, mLabelPosition));
		}
		setAppIcons();
		setIconIcons();
	}

	/**
	 * Updates the position label and redraws both icons so the new icon layout params take effect.
	 */
	private void setIconPsitions() {
		int id = getResources().getIdentifier(
				"icon_position" + mIconPosition, "string", getPackageName());
		TextView positionValue = (TextView) findViewById(R.id.icon_position_value);
		positionValue.setText(getString(id));
		setAppIcons();
		setIconIcons();
	}

	/**
	 * Keeps the size only as label text with a px suffix. Callers pass digits the size dialog has
	 * already checked.
	 */
	private void setIconSize(String str) {
		TextView sizeValue = (TextView) findViewById(R.id.icon_size_value);
		sizeValue.setText(str + "px");
	}

	/**
	 * Draws mIconBitmap twice: an 80 * mScale thumbnail on the app tile, and a size x size copy
	 * for the preview. The preview copy is drawn only when no replacement icon exists, because
	 * setIconIcons owns the preview then. Does nothing while mIconBitmap is null.
	 */
	private void setAppIcons() {
		if (mIconBitmap != null) {
			Bitmap bm = Bitmap.createScaledBitmap(mIconBitmap, (int) (80 * mScale + 0.5f),
					(int) (80 * mScale + 0.5f), true);
			ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
			// The tile thumbnail is reset to opaque. Transparency applies only to the preview,
			// through changeIcon.
			appIcon.setAlpha(255);
			appIcon.setImageBitmap(bm);
			TextView txt = (TextView) findViewById(R.id.icon_size_value);
			int size = Integer.valueOf(txt.getText().toString().replace(
					"px", ""));
			bm = Bitmap.createScaledBitmap(mIconBitmap, size, size, true);
			if (mChangeIcon == null) {
				ImageView prevIcon = (ImageView) findViewById(R.id.prev_icon);
				// At icon position 4, the preview icon goes through Util.pad with 0, 10 * mScale
				// (15 for a scale of 1.5) and mLabelPosition.
				if (mIconPosition == 4) {
					prevIcon.setImageBitmap(Util.pad(bm, 0, (int) (10 * mScale),
							mLabelPosition));
				} else {
					prevIcon.setImageBitmap(bm);
				}
				prevIcon.setLayoutParams(Util.getIconLayoutParams(this,
						mIconPosition));
			}
			// Re-applies the icon transparency after the preview bitmap changes.
			changeIcon();
		}
	}

	/**
	 * Shows the photo on both the background tile and the preview and clears their background
	 * colors. Only the preview gets the transparency alpha.
	 */
	private void changeBackPhoto() {
		System.out.println("changeBackPhoto");
		ImageView backBack = (ImageView) findViewById(R.id.back_back);
		backBack.setBackgroundColor(0x00000000);
		backBack.setImageBitmap(mPhotoBitmap);
		ImageView prevBack = (ImageView) findViewById(R.id.prev_back);
		prevBack.setBackgroundColor(0x00000000);
		prevBack.setImageBitmap(mPhotoBitmap);
		prevBack.setAlpha(255 - (int) (mBackTrans * 2.55f));
	}

	/**
	 * Updates the percent label only. changeIcon computes the alpha from mIconTrans, so that field
	 * must already hold progress.
	 */
	private void changeIconTrans(int progress) {
		TextView iconTransValue = (TextView) findViewById(R.id.icon_trans_value);
		iconTransValue.setText(String.valueOf(progress) + "%");
		changeIcon();
	}

	/**
	 * Re-applies whichever background mode mBackFlg selects, so the new alpha takes effect.
	 */
	private void changeBackTrans(int progress) {
		TextView backTransValue = (TextView) findViewById(R.id.back_trans_value);
		backTransValue.setText(String.valueOf(progress) + "%");
		if (mBackFlg == 0) {
			changeBackColor();
		} else {
			changeBackPhoto();
		}
	}

	/**
	 * changeTextColor rebuilds the color with the new alpha and then redraws the label.
	 */
	private void changeTextTrans(int progress) {
		TextView textTransValue = (TextView) findViewById(R.id.text_trans_value);
		textTransValue.setText(String.valueOf(progress) + "%");
		changeTextColor();
	}

	private void changeIcon() {
		ImageView prevIcon = (ImageView) findViewById(R.id.prev_icon);
		// 0 percent keeps the icon opaque (255); 50 percent gives 255 - 127 = 128.
		prevIcon.setAlpha(255 - (int) (mIconTrans * 2.55f));
	}

	/**
	 * The preview text gets the translucent color and the swatch gets the opaque one.
	 * setNamePsitions then rebuilds the bitmap label, which uses the same color in font mode.
	 */
	private void changeTextColor() {
		TextView prevText = (TextView) findViewById(R.id.prev_text);
		int alpha = 255 - (int) (mTextTrans * 2.55f);
		int red = Color.red(Color.parseColor(mTextColor));
		int green = Color.green(Color.parseColor(mTextColor));
		int blue = Color.blue(Color.parseColor(mTextColor));
		int argb = Color.argb(alpha, red, green, blue);
		prevText.setTextColor(argb);
		View textColorView = findViewById(R.id.text_color_view);
		int rgb = Color.rgb(red, green, blue);
		textColorView.setBackgroundColor(rgb);
		setNamePsitions();
	}

	/**
	 * Clears any photo from both views so the color shows. The preview gets mBackTrans as alpha,
	 * and the tile stays opaque.
	 */
	private void changeBackColor() {
		ImageView prevBack = (ImageView) findViewById(R.id.prev_back);
		int alpha = 255 - (int) (mBackTrans * 2.55);
		int red = Color.red(Color.parseColor(mBackColor));
		int green = Color.green(Color.parseColor(mBackColor));
		int blue = Color.blue(Color.parseColor(mBackColor));
		int argb = Color.argb(alpha, red, green, blue);
		prevBack.setImageBitmap(null);
		prevBack.setBackgroundColor(argb);
		ImageView backBack = (ImageView) findViewById(R.id.back_back);
		int rgb = Color.rgb(red, green, blue);
		backBack.setImageBitmap(null);
		backBack.setBackgroundColor(rgb);
	}

	/**
	 * The tint is a color filter on the preview ImageView, not part of the bitmap, so the saved
	 * icon bytes stay untinted and the color is saved in its own column. mIconColor must be
	 * non-null when this is called.
	 */
	private void changeIconColor() {
		ImageView prevIcon = (ImageView) findViewById(R.id.prev_icon);
		int color = Color.parseColor(mIconColor);
		prevIcon.setColorFilter(color);
		View iconColorView = findViewById(R.id.icon_color_view);
		iconColorView.setBackgroundColor(color);
	}

    /**
     * Opens a 0 to 100 seek-bar dialog. The slider writes mIconTrans live, OK applies it to the
     * preview through changeIconTrans, and Cancel restores the value captured in trans. The
     * preview does not change while sliding.
     */
    private void setIconTrans() {
        RelativeLayout iconTransLayout = (RelativeLayout) findViewById(R.id.icon_trans);
        iconTransLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  final int trans = mIconTrans;

        	  View view = LayoutInflater.from(ConfigActivity4.this).inflate(R.layout.seek, null);
              TextView progressText = (TextView) view.findViewById(R.id.progress);
              progressText.setText(String.valueOf(String.valueOf(mIconTrans)) + "%");
              SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
              seekBar.setMax(100);
              seekBar.setProgress(mIconTrans);
              seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                  mIconTrans = progress;
                  progressText.setText(String.valueOf(String.valueOf(progress)) + "%");
                }
              });
              AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity4.this);
              builder.setTitle(getString(R.string.dialog_icon_trans));
              builder.setView(view);
              builder.setPositiveButton("OK",
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      changeIconTrans(mIconTrans);
                    }
                  });
              builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                	  mIconTrans = trans;
                  }
                });
              builder.create();
              builder.show();
          }
        });
      }

    /**
     * Same dialog pattern as setIconTrans, for mBackTrans. OK re-applies the current background
     * through changeBackTrans.
     */
    private void setBackTrans() {
        RelativeLayout backTransLayout = (RelativeLayout) findViewById(R.id.back_trans);
        backTransLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  final int trans = mBackTrans;

        	  View view = LayoutInflater.from(ConfigActivity4.this).inflate(R.layout.seek, null);
              TextView progressText = (TextView) view.findViewById(R.id.progress);
              progressText.setText(String.valueOf(String.valueOf(mBackTrans)) + "%");
              SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
              seekBar.setMax(100);
              seekBar.setProgress(mBackTrans);
              seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
                  progressText.setText(String.valueOf(String.valueOf(progress)) + "%");
                }
              });
              AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity4.this);
              builder.setTitle(getString(R.string.dialog_back_trans));
              builder.setView(view);
              builder.setPositiveButton("OK",
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
     * Same dialog pattern, for mTextTrans. OK recolors the label through changeTextTrans.
     */
    private void setTextTrans() {
        RelativeLayout textTransLayout = (RelativeLayout) findViewById(R.id.text_trans);
        textTransLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        	  final int trans = mTextTrans;
        	  View view = LayoutInflater.from(ConfigActivity4.this).inflate(R.layout.seek, null);
              TextView progressText = (TextView) view.findViewById(R.id.progress);
              progressText.setText(String.valueOf(String.valueOf(mTextTrans)) + "%");
              SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
              seekBar.setMax(100);
              seekBar.setProgress(mTextTrans);
              seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
                  progressText.setText(String.valueOf(String.valueOf(progress)) + "%");
                }
              });
              AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity4.this);
              builder.setTitle(getString(R.string.dialog_label_trans));
              builder.setView(view);
              builder.setPositiveButton("OK",
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      changeTextTrans(mTextTrans);
                    }
                  });
              builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                	  mTextTrans = trans;
                  }
                });
              builder.create();
              builder.show();
          }
        });
      }

	/**
	 * Builds the record from the fields and labels and ends the activity. Without a launch icon it
	 * only shows a toast and stays open.
	 */
	private void setOKButton() {
		RelativeLayout okLayout = (RelativeLayout) findViewById(R.id.ok);
		okLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mIconBitmap != null) {
					byte[] iconBytes = null;
					byte[] photoBytes = null;
					byte[] changeBytes = null;
					try {
						// Unchanged bitmaps keep their original blobs byte for byte. Changed ones
						// are encoded at quality 100: PNG for icons, JPEG for the photo.
						if (mModIcon == 0) {
							iconBytes = mOriginIcon;
						} else {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							mIconBitmap.compress(Bitmap.CompressFormat.PNG,
									100, os);
							iconBytes = os.toByteArray();
							os.close();
						}
						// photoBytes and changeBytes stay null when their bitmap is null. A photo
						// is written whenever one exists, even when mBackFlg is 0.
						if (mPhotoBitmap != null) {
							if (mModPhoto == 0) {
								photoBytes = mOriginPhoto;
							} else {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								mPhotoBitmap.compress(Bitmap.CompressFormat.JPEG,
										100, os);
								photoBytes = os.toByteArray();
								os.close();
							}
						}
						if (mChangeIcon != null) {
							if (mModChange == 0) {
								changeBytes = mOriginChange;
							} else {
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								mChangeIcon.compress(Bitmap.CompressFormat.PNG,
										100, os);
								changeBytes = os.toByteArray();
								os.close();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The saved image uri is the source of the last successful crop, or null after
					// a background color was chosen.
					String uri = null;
					if (mUriOrigin != null) {
						uri = mUriOrigin.toString();
					}
					TextView appNameValue = (TextView) findViewById(R.id.app_name_value);
					TextView sizeValue = (TextView) findViewById(R.id.icon_size_value);
					// The size column comes from the icon-size label, e.g. "195px" gives 195.
					int size = Integer.valueOf(sizeValue.getText().toString().replace(
							"px", ""));
					int textColor = Color.parseColor(mTextColor);
					int backColor = Color.parseColor(mBackColor);
			        // 0 stands for no tint, and onCreate reads it back as null.
			        int iconColor = 0;
			        if (mIconColor != null) {
			        	iconColor = Color.parseColor(mIconColor);
			        }
					DB db = new DB(ConfigActivity4.this);
					// delete_widget_list_by_widget_id and insert_widget_list are both called with
					// mAppWidgetId, in this order. The insert arguments must follow the parameter
					// order of insert_widget_list.
					db.delete_widget_list_by_widget_id(mAppWidgetId);
					db.insert_widget_list(WIDGET_CODE, mAppWidgetId, mAct,
							iconBytes, appNameValue.getText().toString(), textColor,
							mTextTrans, mBackTrans, mIconTrans, size,
							mBackFlg, photoBytes, backColor, mLabelSize,
							mLabelPosition, changeBytes, iconColor, uri, mFontNo, mClassName,
							mIconPosition, mLines);
					db.close();
					// The result carries the widget id, as the app widget configuration flow
					// expects, plus WIDGET_CODE under "code". The com.talvolin.UPDATE_WIDGET4
					// broadcast is sent only after the insert and close.
					Intent resultValue = new Intent();
					resultValue.putExtra("code", WIDGET_CODE);
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							mAppWidgetId);
					setResult(RESULT_OK, resultValue);
					Intent i = new Intent("com.talvolin.UPDATE_WIDGET4");
					sendBroadcast(i);
					finish();
				} else {
					Toast.makeText(ConfigActivity4.this,
							getString(R.string.toast_act), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * finish() alone keeps the RESULT_CANCELED set in onCreate, and nothing is written.
	 */
	private void setCancelButton() {
		RelativeLayout cancelLayout = (RelativeLayout) findViewById(R.id.cancel);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Offers apps or shortcuts. The choice is matched by comparing the item text with the string
	 * resource, so the two labels must differ.
	 */
	private void setAppList() {
		RelativeLayout appLayout = (RelativeLayout) findViewById(R.id.app);
		appLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CharSequence[] items = { getString(R.string.item_apps),
						getString(R.string.item_shortcuts) };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity4.this);
				builder.setTitle(getString(R.string.item_title_act));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (items[item].equals(getString(R.string.item_apps))) {
							Intent i = new Intent(ConfigActivity4.this,
									AppListActivity.class);
							startActivityForResult(i, APP_LIST);
						} else {
							// Shortcuts go through the system activity picker, filtered on
							// ACTION_CREATE_SHORTCUT. The choice comes back as SHORTCUT_PICK.
							Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY);
							intent.putExtra(Intent.EXTRA_INTENT,
									new Intent(Intent.ACTION_CREATE_SHORTCUT));
							intent.putExtra(Intent.EXTRA_TITLE,
									getString(R.string.item_shortcuts));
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

	/**
	 * Edits the label text in a dialog prefilled with the current name. OK writes the text to both
	 * views and rebuilds the label and icons.
	 */
	private void setAppName() {
		RelativeLayout appNameLayout = (RelativeLayout) findViewById(R.id.app_name);
		appNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View dialogView = LayoutInflater.from(ConfigActivity4.this).inflate(
						R.layout.name_edit, null);
				final EditText editText = (EditText) dialogView.findViewById(R.id.edit);
				TextView appNameValue = (TextView) findViewById(R.id.app_name_value);
				editText.setText(appNameValue.getText());
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity4.this);
				builder.setTitle(getString(R.string.dialog_label));
				builder.setView(dialogView);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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

	/**
	 * Edits the icon size in a dialog prefilled with the number from the label, without its px
	 * suffix.
	 */
	private void setIconSize() {
		RelativeLayout sizeLayout = (RelativeLayout) findViewById(R.id.icon_size);
		sizeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View dialogView = LayoutInflater.from(ConfigActivity4.this).inflate(
						R.layout.size_edit, null);
				final EditText editText = (EditText) dialogView.findViewById(R.id.edit);
				TextView sizeValue = (TextView) findViewById(R.id.icon_size_value);
				editText.setText(sizeValue.getText().toString().replace(
						"px", ""));
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity4.this);
				builder.setTitle(getString(R.string.dialog_size));
				builder.setView(dialogView);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Accepts optional leading zeros followed by a positive number of
								// one to nine digits, so at most 999999999 fits in an int. "0", ""
								// and "12a" are ignored silently; "007" is stored as "007px" and
								// parsed as 7.
								if (!editText.getText().toString().matches("0*[1-9][0-9]{0,8}")) return;
								setIconSize(editText.getText().toString());
								// Both icons are rescaled to the new size. For a cropped photo,
								// setIconIcons rescales mChangeIcon, which already holds the size
								// from crop time.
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
	 * Offers a color or an album photo. When mUri is already set, the same image is cropped again
	 * without reopening the picker.
	 */
	private void setBackground() {
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CharSequence[] items = {
						getString(R.string.item_back_color),
						getString(R.string.item_album) };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity4.this);
				builder.setTitle(getString(R.string.item_title_choice));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (items[item].equals(getString(R.string.item_back_color))) {
							Intent i = new Intent(ConfigActivity4.this,
									ColorPickerActivity.class);
							i.putExtra(COLOR_NAME, mBackColor);
							startActivityForResult(i, BACK_COLOR);
						} else {
							if (mUri == null) {
								Intent i = new Intent();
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
	 * Opens the color picker seeded with mTextColor; the answer arrives as TEXT_COLOR.
	 */
	private void setTextColor() {
		RelativeLayout textColorLayout = (RelativeLayout) findViewById(R.id.text_color);
		textColorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(ConfigActivity4.this,
						ColorPickerActivity.class);
				i.putExtra(COLOR_NAME, mTextColor);
				startActivityForResult(i, TEXT_COLOR);
			}
		});
	}

    /**
     * The header tile opens the app_url string with ACTION_VIEW.
     */
    private void setAdIcon() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
        titleLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Uri uri = Uri.parse(getString(R.string.app_url));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
          }
        });
      }

	/**
	 * The ad1 tile opens the ad1_url string with ACTION_VIEW.
	 */
	private void setAd1Icon() {
		RelativeLayout ad1Layout = (RelativeLayout) findViewById(R.id.ad1);
		ad1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse(getString(R.string.ad1_url));
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
	}


	/**
	 * Single-choice list of eight sizes. The tapped index becomes mLabelSize at once and the
	 * dialog closes, so there is no separate OK.
	 */
	private void setNameSize() {
		RelativeLayout nameSizeLayout = (RelativeLayout) findViewById(R.id.name_size);
		nameSizeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CharSequence[] items = { getString(R.string.label_size0),
						getString(R.string.label_size1),
						getString(R.string.label_size2),
						getString(R.string.label_size3),
						getString(R.string.label_size4),
						getString(R.string.label_size5),
						getString(R.string.label_size6),
						getString(R.string.label_size7) };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity4.this);
				builder.setTitle(getString(R.string.view_label_size));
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
	 * Seven positions, each index stored directly in mLabelPosition. setNamePsitions then relabels
	 * the tile and redraws the label and icons.
	 */
	private void setNamePosition() {
		RelativeLayout namePositionLayout = (RelativeLayout) findViewById(R.id.name_position);
		namePositionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CharSequence[] items = { getString(R.string.label_position0),
						getString(R.string.label_position1),
						getString(R.string.label_position2),
						getString(R.string.label_position3),
						getString(R.string.label_position4),
						getString(R.string.label_position5),
						getString(R.string.label_position6) };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity4.this);
				builder.setTitle(getString(R.string.view_label_position));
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
	 * Nine positions, 0 to 8, each index stored directly in mIconPosition, which then redraws both
	 * icons.
	 */
	private void setIconPosition() {
		RelativeLayout iconPositionLayout = (RelativeLayout) findViewById(R.id.icon_position);
		iconPositionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CharSequence[] items = { getString(R.string.icon_position0),
						getString(R.string.icon_position1),
						getString(R.string.icon_position2),
						getString(R.string.icon_position3),
						getString(R.string.icon_position4),
						getString(R.string.icon_position5),
						getString(R.string.icon_position6),
						getString(R.string.icon_position7),
						getString(R.string.icon_position8)};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity4.this);
				builder.setTitle(getString(R.string.view_icon_position));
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

	/**
	 * Draws the replacement icon the way setAppIcons draws the launch icon: an 80 * mScale
	 * thumbnail on the icon tile and a size x size preview, padded at position 4. Does nothing
	 * while mChangeIcon is null.
	 */
	private void setIconIcons() {
		if (mChangeIcon != null) {
			Bitmap bm = Bitmap.createScaledBitmap(mChangeIcon, (int) (80 * mScale + 0.5f),
					(int) (80 * mScale + 0.5f), true);
			ImageView iconIconView = (ImageView) findViewById(R.id.icon_icon);
			iconIconView.setAlpha(255);
			iconIconView.setImageBitmap(bm);
			TextView txt = (TextView) findViewById(R.id.icon_size_value);
			int size = Integer.valueOf(txt.getText().toString().replace(
					"px", ""));
			bm = Bitmap.createScaledBitmap(mChangeIcon, size, size, true);
			ImageView prevIcon = (ImageView) findViewById(R.id.prev_icon);
			if (mIconPosition == 4) {
				prevIcon.setImageBitmap(Util.pad(
						bm, 0, (int) (10 * mScale), mLabelPosition));
			} else {
				prevIcon.setImageBitmap(bm);
			}
			// Layout params are set here as well, so a position change reaches the replacement
			// icon.
			prevIcon.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));
			changeIcon();
		}
	}

	/**
	 * Offers the default icon, a simple icon from IconListActivity, or an album photo. Each branch
	 * closes the dialog afterwards.
	 */
	private void setIconList() {
		RelativeLayout iconLayout = (RelativeLayout) findViewById(R.id.icon);
		iconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CharSequence[] items = { getString(R.string.item_default),
						getString(R.string.item_simple),
						getString(R.string.item_album)
						};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity4.this);
				builder.setTitle(getString(R.string.item_title_icon));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Default drops the replacement icon and redraws the preview from
						// mIconBitmap. mModChange is not reset, but OK writes change bytes only
						// while mChangeIcon is non-null.
						if (items[item].equals(getString(R.string.item_default))) {
							ImageView prevIcon = (ImageView) findViewById(R.id.prev_icon);
							prevIcon.setImageBitmap(null);
							ImageView iconIconView = (ImageView) findViewById(R.id.icon_icon);
							iconIconView.setImageBitmap(null);
							mChangeIcon = null;
							setAppIcons();
						} else if (items[item].equals(getString(R.string.item_simple))) {
							Intent i = new Intent(ConfigActivity4.this,
									IconListActivity.class);
							startActivityForResult(i, ICON_LIST);
						} else if (items[item].equals(getString(R.string.item_album))) {
							// The album choice shares mUri with the background choice, so an image
							// picked for the background is cropped again here, as a square.
							if (mUri == null) {
								Intent i = new Intent();
								i.setType("image/*");
								i.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(i, ICON_PHOTO);
							} else {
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

	private void setIconColor() {
		RelativeLayout iconColorLayout = (RelativeLayout) findViewById(R.id.icon_color);
		iconColorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CharSequence[] items = {
						getString(R.string.item_col_default),
						getString(R.string.item_col_custom) };
				// Preselects the custom entry when a tint exists.
				int checked = 0;
				if (mIconColor != null) {
					checked = 1;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity4.this);
				builder.setTitle(getString(R.string.item_title_icon_col));
				builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Default removes the filter and clears the swatch to a transparent color.
						// A null mIconColor is later saved as 0.
						if (items[item].equals(getString(R.string.item_col_default))) {
							findViewById(R.id.icon_color_view).setBackgroundColor(
									0x00000000);
							ImageView prevIcon = (ImageView) findViewById(R.id.prev_icon);
							prevIcon.setColorFilter(null);
							mIconColor = null;
						} else {
							Intent i = new Intent(ConfigActivity4.this,
									ColorPickerActivity.class);
							// The picker starts from the current tint, or from "#ffffff" when
							// there is none.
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

	/**
	 * Util.showFontDialog is asked first. Only a 0 return opens FontPickerActivity with the
	 * current font, whose result arrives as LABEL_FONT.
	 */
	private void setLabelFont() {
		RelativeLayout textFontLayout = (RelativeLayout) findViewById(R.id.text_font);
		textFontLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Util.showFontDialog(
						ConfigActivity4.this, mFontNo, LABEL_FONT) == 0) {
					Intent i = new Intent(ConfigActivity4.this, FontPickerActivity.class);
					i.putExtra("font", mFontNo);
					startActivityForResult(i, LABEL_FONT);
				}
			}
		});
	}

	/**
	 * A null typeface means the default. The value label also shows the font. setNamePsitions then
	 * switches between the TextView and the bitmap label.
	 */
	private void changeLabelFont() {
		TextView prevText = (TextView) findViewById(R.id.prev_text);
		TextView textFontValue = (TextView) findViewById(R.id.text_font_value);
		if (mFontNo == 0) {
			prevText.setTypeface(null);
			textFontValue.setTypeface(null);
		} else {
			prevText.setTypeface(Util.getTypface(this, mFontNo));
			textFontValue.setTypeface(Util.getTypface(this, mFontNo));
		}
		setNamePsitions();
	}

	/**
	 * Creates an empty private file in getFilesDir when mFile is null, so the crop activity has an
	 * existing target. A non-null mFile left from an unfinished crop is reused as it is.
	 */
	private void startCrop() {
		if (mFile == null) {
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
		// Requests a JPEG crop of 331 x 360 times mScale, written to mFile through the uri from
		// CropFileProvider.grant. With return-data false, the image comes back only in the file,
		// which is read under BACK_PHOTO2. The aspect pair 207:225 (0.92) matches 331:360 (about
		// 0.919).
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setData(mUri);
		i.putExtra("crop", true);
		i.putExtra("outputX", (int) (331 * mScale + 0.5f));
		i.putExtra("outputY", (int) (360 * mScale + 0.5f));
		i.putExtra("aspectX", 207);
		i.putExtra("aspectY", 225);
		i.putExtra("scale", true);
		i.putExtra("return-data", false);
		i.putExtra(MediaStore.EXTRA_OUTPUT, CropFileProvider.grant(this, i, mFile));
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(i, BACK_PHOTO2);
	}

	/**
	 * Square variant for icons, following the same steps as startCrop.
	 */
	private void startCrop2() {
		if (mFile == null) {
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
		// PNG, aspect 1:1, 80 * mScale per side (120 for a scale of 1.5). The result is read under
		// ICON_PHOTO2 and then rescaled to the icon size.
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setData(mUri);
		i.putExtra("crop", true);
		i.putExtra("outputX", (int) (80 * mScale + 0.5f));
		i.putExtra("outputY", (int) (80 * mScale + 0.5f));
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("scale", true);
		i.putExtra("return-data", false);
		i.putExtra(MediaStore.EXTRA_OUTPUT, CropFileProvider.grant(this, i, mFile));
		i.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(i, ICON_PHOTO2);
	}

	/**
	 * Labels the line setting from the label_line strings, and makes the TextView preview
	 * single-line only for 0. The bitmap label gets mLines through setNamePsitions.
	 */
	private void setNameLines() {
		int id = getResources().getIdentifier(
				"label_line" + mLines, "string", getPackageName());
		TextView linesValue = (TextView) findViewById(R.id.text_line_value);
		linesValue.setText(getString(id));
		TextView prevText = (TextView) findViewById(R.id.prev_text);
		if (mLines == 0) {
			prevText.setSingleLine(true);
		} else {
			prevText.setSingleLine(false);
		}
	}

	/**
	 * Two choices map to mLines 0 and 1. Tapping one refreshes the line label and the rendered
	 * label and closes the dialog.
	 */
	private void setNameLine() {
		RelativeLayout textLineLayout = (RelativeLayout) findViewById(R.id.text_line);
		textLineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CharSequence[] items = { getString(R.string.label_line_str0),
						getString(R.string.label_line_str1)};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ConfigActivity4.this);
				builder.setTitle(getString(R.string.view_line));
				builder.setSingleChoiceItems(items, mLines, new DialogInterface.OnClickListener() {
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
