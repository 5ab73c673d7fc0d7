package com.talvolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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
 * Implements OnTouchListener only to tint each grid tile while it is pressed; clicks are handled
 * by separate OnClickListeners attached in the set* methods called at the end of onCreate.
 */
public class ConfigActivity extends Activity implements OnTouchListener{

	/**
	 * Stays INVALID_APPWIDGET_ID until it is read from the loaded DB row or from the standard
	 * extra; onCreate finishes the activity if it is still invalid.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Stored with every saved row and returned under the "code" extra of the result intent.
	 */
	private int WIDGET_CODE = 1;

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so they must
	 * stay distinct from each other and from ICON_LIST, ICON_COLOR, LABEL_FONT, ICON_PHOTO and
	 * ICON_PHOTO2 declared below.
	 */
	private final int APP_LIST = 0;
	private final int BACK_PHOTO = 1;
	private final int BACK_PHOTO2 = 2;
	private final int BACK_COLOR = 3;
	private final int TEXT_COLOR = 4;
	private final int SHORTCUT_PICK = 5;
	private final int SHORTCUT_CRE = 6;

	/**
	 * Sizes handed to Util.setImageSize and Util.setPosition. Each frame is 10 larger than its
	 * tile, and columns sit at MARGIN_SIZE plus multiples of FRAME_SIZE; for example, the third
	 * column is at x = 4 + 158*2 = 320.
	 */
	private final int TILE_SIZE = 148;
	private final int FRAME_SIZE = 158;
	private final int TILE_SIZE_H = 162;
	private final int FRAME_SIZE_H = 172;
	private final int MARGIN_SIZE = 4;

	/**
	 * Extra key that passes the current color to ColorPickerActivity.
	 */
	private final String COLOR_NAME = "color_name";

	/**
	 * Extra key for a DB row id; a non-zero value means an existing row is being edited rather
	 * than a new widget created.
	 */
	private final String WIDGET_ID = "id";

	/**
	 * Launch intent serialized with Intent.toUri(0) and saved as the row's action.
	 */
	private String mAct = null;
	/**
	 * 0 shows the solid background color and 1 shows mPhotoBitmap; changeBackTrans uses it to
	 * choose between changeBackColor and changeBackPhoto.
	 */
	private int mBackFlg = 0;
	/**
	 * The three transparencies are percentages 0..100 taken from the seek bars and turned into
	 * alpha as 255 - (int)(p*2.55); for example, 40% gives 255 - 102 = 153.
	 */
	private int mIconTrans = 0;
	private int mTextTrans = 0;
	private int mBackTrans = 0;
	private Bitmap mPhotoBitmap = null;
	/**
	 * Private file that receives crop output. It is created lazily by startCrop/startCrop2, then
	 * deleted and set back to null once the result has been read.
	 */
	private File mFile = null;
	/**
	 * Density factor from Util.getScaleSize; base sizes such as 80, 160 and 176 are multiplied by
	 * it and rounded with +0.5f, so 80 at scale 1.5 gives 120 px.
	 */
	private float mScale = 0;
	/**
	 * Colors are kept as "#rrggbb" strings so they can go both to Color.parseColor and to
	 * ColorPickerActivity.
	 */
	private String mTextColor = "#ffffff";
	private String mBackColor = "#0077b3";
	/**
	 * Icon of the chosen launch target; the OK button refuses to save while it is null.
	 */
	private Bitmap mIconBitmap = null;
	/**
	 * The mMod* flags record whether a bitmap was replaced in this session: 0 saves the blob read
	 * from the DB unchanged, and 1 re-encodes the bitmap.
	 */
	private int mModPhoto = 0;
	private int mModIcon = 0;
	/**
	 * Blobs as read from the edited row; they are reused on save when the matching mMod* flag is
	 * 0.
	 */
	private byte[] mOriginPhoto = null;
	private byte[] mOriginIcon = null;

	/**
	 * Background colors for the grid tiles; they are only drawn, never saved.
	 */
	private final String TILE_ICON_COL = "#0077b3";
	private final String ACTION_COL = "#0077b3";
	private final String LABEL_COL = "#0077b3";
	private final String BACK_TRAN_COL = "#0077b3";
	private final String LABEL_TRAN_COL = "#0077b3";
	private final String ICON_TRAN_COL = "#0077b3";
	private final String ICON_SIZE_COL = "#0077b3";
	private final String OK_COL = "#1f3666";
	private final String CANCEL_COL = "#1f3666";

	private final String LABEL_SIZE_COL = "#0077b3";
	private final String LABEL_P_COL = "#0077b3";

	private int mLabelSize = 6;
	private int mLabelPosition = 2;

	/**
	 * Only created in the Japanese locale, where it hosts a web view; onDestroy releases it when
	 * present.
	 */
	private Util mUtil = null;

	private final int ICON_LIST = 7;
	private final int ICON_COLOR = 8;

	/**
	 * Null means no tint; it is saved as 0, and a stored 0 is read back as null.
	 */
	private String mIconColor = null;
	/**
	 * Optional replacement icon. When it is set, setIconIcons draws it in the preview instead of
	 * mIconBitmap.
	 */
	private Bitmap mChangeIcon = null;
	private final String ICON_COL = "#0077b3";
	private int mModChange = 0;
	private byte[] mOriginChange = null;

	/**
	 * mUri is the last picked image and lets the next photo choice skip straight to cropping.
	 * mUriOrigin is the image actually applied, and it is saved as image_uri.
	 */
	private Uri mUri = null;
	private Uri mUriOrigin = null;

	private final int LABEL_FONT = 9;
	private final String FONT_COL = "#0077b3";
	/**
	 * 0 draws the label as a plain TextView; any other value renders it as a bitmap with the
	 * typeface from Util.getTypface.
	 */
	private int mFontNo = 0;

	private String mClassName = null;

	private final String ICON_P_COL = "#0077b3";
	/**
	 * Icon position index; value 4 additionally pads the preview icon through Util.pad.
	 */
	private int mIconPosition = 4;

	private final String AD1_ICON_COL = "#ffffff";

	private final int ICON_PHOTO = 10;
	private final int ICON_PHOTO2 = 11;

	/**
	 * 0 keeps the preview label on a single line; any other value allows several lines.
	 */
	private int mLines = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);

		// Reported as cancelled unless the OK handler later overrides it, so leaving by Back,
		// Cancel or an invalid id tells the host nothing was configured.
		setResult(RESULT_CANCELED);

		mScale = Util.getScaleSize(this);

		ImageView prevImg = (ImageView)findViewById(R.id.prev_img);
		Util.setImageSize(this, prevImg, TILE_SIZE, TILE_SIZE);
		Util.setPosition(this, prevImg, 9, 5);

		RelativeLayout prevLayout = (RelativeLayout)findViewById(R.id.prev);
		Util.setImageSize(this, prevLayout, TILE_SIZE, TILE_SIZE_H);
		Util.setPosition(this, prevLayout, 167, 5);

		ImageView prevBack = (ImageView)findViewById(R.id.prev_back);
		prevBack.setBackgroundColor(Color.parseColor(mBackColor));

		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.title);
		titleLayout.setOnTouchListener(this);
		Util.setImageSize(this, titleLayout, FRAME_SIZE, FRAME_SIZE_H);
		// Title tile in the fourth column of the first row: x = 4 + 158*3 = 478, y = 0.
		Util.setPosition(this, titleLayout, MARGIN_SIZE+FRAME_SIZE*3, 0);

		// Builds the title tile's background by giving the tile color's RGB a fixed alpha of 128,
		// about half opacity.
		int t = 128;
		int r = Color.red(Color.parseColor(TILE_ICON_COL));
		int g = Color.green(Color.parseColor(TILE_ICON_COL));
		int b = Color.blue(Color.parseColor(TILE_ICON_COL));
		int a = Color.argb(t, r, g, b);

		View view = findViewById(R.id.title_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		view.setBackgroundColor(a);

		ImageView image = (ImageView)findViewById(R.id.title_img);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		image.setImageBitmap(bitmap);
		Util.setImageSize(this, image, 90, 90);

		RelativeLayout ad1Layout = (RelativeLayout)findViewById(R.id.ad1);
		ad1Layout.setOnTouchListener(this);
		Util.setImageSize(this, ad1Layout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, ad1Layout, MARGIN_SIZE+FRAME_SIZE*2, 0);

		view = findViewById(R.id.ad1_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
		view.setBackgroundColor(Color.parseColor(AD1_ICON_COL));

		image = (ImageView)findViewById(R.id.ad1_img);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ad1);
		image.setImageBitmap(bitmap);
		Util.setImageSize(this, image, 90, 90);

		RelativeLayout appLayout = (RelativeLayout)findViewById(R.id.app);
		appLayout.setOnTouchListener(this);
		Util.setImageSize(this, appLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, appLayout, MARGIN_SIZE, FRAME_SIZE_H);

		ImageView icon = (ImageView)findViewById(R.id.app_icon);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.none);
		// Placeholder icon scaled to 80*scale pixels square, the same size setAppIcons later uses
		// for the chosen icon.
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)(80*mScale+0.5f), (int)(80*mScale+0.5f), true);
		icon.setImageBitmap(bitmap);

		view = findViewById(R.id.app_view);
		view.setBackgroundColor(Color.parseColor(ACTION_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout appNameLayout = (RelativeLayout)findViewById(R.id.app_name);
		appNameLayout.setOnTouchListener(this);
		Util.setImageSize(this, appNameLayout, FRAME_SIZE*2, FRAME_SIZE_H);
		Util.setPosition(this, appNameLayout, MARGIN_SIZE, FRAME_SIZE_H*3);

		view = findViewById(R.id.app_name_view);
		view.setBackgroundColor(Color.parseColor(LABEL_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		RelativeLayout textTransLayout = (RelativeLayout)findViewById(R.id.text_trans);
		textTransLayout.setOnTouchListener(this);
		Util.setImageSize(this, textTransLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textTransLayout, MARGIN_SIZE+FRAME_SIZE*2, FRAME_SIZE_H*2);

		view = findViewById(R.id.text_trans_view);
		view.setBackgroundColor(Color.parseColor(LABEL_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout textColorLayout = (RelativeLayout)findViewById(R.id.text_color);
		textColorLayout.setOnTouchListener(this);
		Util.setImageSize(this, textColorLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textColorLayout, MARGIN_SIZE, FRAME_SIZE_H*2);

		view = findViewById(R.id.text_color_view);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.back);
		backLayout.setOnTouchListener(this);
		Util.setImageSize(this, backLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, backLayout, MARGIN_SIZE+FRAME_SIZE, FRAME_SIZE_H*2);

		ImageView backback = (ImageView)findViewById(R.id.back_back);
		backback.setBackgroundColor(Color.parseColor(mBackColor));
		Util.setImageSize(this, backback, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout backTransLayout= (RelativeLayout)findViewById(R.id.back_trans);
		backTransLayout.setOnTouchListener(this);
		Util.setImageSize(this, backTransLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, backTransLayout, MARGIN_SIZE+FRAME_SIZE*3, FRAME_SIZE_H*2);

		view = findViewById(R.id.back_trans_view);
		view.setBackgroundColor(Color.parseColor(BACK_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout nameSizeLayout = (RelativeLayout)findViewById(R.id.name_size);
		nameSizeLayout.setOnTouchListener(this);
		Util.setImageSize(this, nameSizeLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, nameSizeLayout, MARGIN_SIZE, FRAME_SIZE_H*5);

		view = findViewById(R.id.name_size_view);
		view.setBackgroundColor(Color.parseColor(LABEL_SIZE_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		// Draws the defaults first, so a new widget shows a complete preview; the edit branch
		// below calls it again with the loaded values.
		setNameSizes();

		RelativeLayout namePositionLayout = (RelativeLayout)findViewById(R.id.name_position);
		namePositionLayout.setOnTouchListener(this);
		Util.setImageSize(this, namePositionLayout, FRAME_SIZE*2, FRAME_SIZE_H);
		Util.setPosition(this, namePositionLayout, MARGIN_SIZE, FRAME_SIZE_H*4);

		view = findViewById(R.id.name_position_view);
		view.setBackgroundColor(Color.parseColor(LABEL_P_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		RelativeLayout cancelLayout = (RelativeLayout)findViewById(R.id.cancel);
		cancelLayout.setOnTouchListener(this);
		Util.setImageSize(this, cancelLayout, FRAME_SIZE*2, FRAME_SIZE_H);
		Util.setPosition(this, cancelLayout, MARGIN_SIZE+FRAME_SIZE*2, FRAME_SIZE_H*6);

		view = findViewById(R.id.cancel_view);
		view.setBackgroundColor(Color.parseColor(CANCEL_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		RelativeLayout okLayout = (RelativeLayout)findViewById(R.id.ok);
		okLayout.setOnTouchListener(this);
		Util.setImageSize(this, okLayout, FRAME_SIZE*2, FRAME_SIZE_H);
		Util.setPosition(this, okLayout, MARGIN_SIZE, FRAME_SIZE_H*6);

		view = findViewById(R.id.ok_view);
		view.setBackgroundColor(Color.parseColor(OK_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		RelativeLayout iconTransLayout = (RelativeLayout)findViewById(R.id.icon_trans);
		iconTransLayout.setOnTouchListener(this);
		Util.setImageSize(this, iconTransLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconTransLayout, MARGIN_SIZE+FRAME_SIZE*3, FRAME_SIZE_H);

		view = findViewById(R.id.icon_trans_view);
		view.setBackgroundColor(Color.parseColor(ICON_TRAN_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout iconSizeLayout = (RelativeLayout)findViewById(R.id.icon_size);
		iconSizeLayout.setOnTouchListener(this);
		Util.setImageSize(this, iconSizeLayout, FRAME_SIZE*2, FRAME_SIZE_H);
		Util.setPosition(this, iconSizeLayout, MARGIN_SIZE+FRAME_SIZE*2, FRAME_SIZE_H*3);

		view = findViewById(R.id.icon_size_view);
		view.setBackgroundColor(Color.parseColor(ICON_SIZE_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		TextView text = (TextView)findViewById(R.id.icon_size_value);
		text.setText(String.valueOf((int)(80*mScale+0.5f))+"px");

		RelativeLayout iconLayout = (RelativeLayout)findViewById(R.id.icon);
		iconLayout.setOnTouchListener(this);
		Util.setImageSize(this, iconLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconLayout, MARGIN_SIZE+FRAME_SIZE, FRAME_SIZE_H);

		view = findViewById(R.id.icon_view);
		view.setBackgroundColor(Color.parseColor(ICON_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout iconColorLayout = (RelativeLayout)findViewById(R.id.icon_color);
		iconColorLayout.setOnTouchListener(this);
		Util.setImageSize(this, iconColorLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, iconColorLayout, MARGIN_SIZE+FRAME_SIZE*2, FRAME_SIZE_H);

		view = findViewById(R.id.icon_color_view);
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		RelativeLayout textFontLayout = (RelativeLayout)findViewById(R.id.text_font);
		textFontLayout.setOnTouchListener(this);
		Util.setImageSize(this, textFontLayout, FRAME_SIZE*2, FRAME_SIZE_H);
		Util.setPosition(this, textFontLayout, MARGIN_SIZE+FRAME_SIZE*2, FRAME_SIZE_H*5);

		view = findViewById(R.id.text_font_view);
		view.setBackgroundColor(Color.parseColor(FONT_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		RelativeLayout iconPositionLayout = (RelativeLayout)findViewById(R.id.icon_position);
		iconPositionLayout.setOnTouchListener(this);
		Util.setImageSize(this, iconPositionLayout, FRAME_SIZE*2, FRAME_SIZE_H);
		// Integer math gives 172*3 + 172/2*2 = 516 + 172 = 688, the same y as FRAME_SIZE_H*4, in
		// the third column.
		Util.setPosition(this, iconPositionLayout, MARGIN_SIZE+FRAME_SIZE*2, FRAME_SIZE_H*3+FRAME_SIZE_H/2*2);

		view = findViewById(R.id.icon_position_view);
		view.setBackgroundColor(Color.parseColor(ICON_P_COL));
		Util.setImageSize(this, view, 306, TILE_SIZE_H);

		setIconPsitions();

		RelativeLayout textLineLayout = (RelativeLayout)findViewById(R.id.text_line);
		textLineLayout.setOnTouchListener(this);
		Util.setImageSize(this, textLineLayout, FRAME_SIZE, FRAME_SIZE_H);
		Util.setPosition(this, textLineLayout, MARGIN_SIZE+FRAME_SIZE, FRAME_SIZE_H*5);

		view = findViewById(R.id.text_line_view);
		view.setBackgroundColor(Color.parseColor(LABEL_COL));
		Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

		// Initial preview with default position and line mode; the edit branch repeats both after
		// loading the row.
		setNamePsitions();
		setNameLines();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent, which selects the new-widget branch.
			int rowid = extras.getInt(WIDGET_ID);

			if (rowid != 0) {
				DB db = new DB(this);
				Cursor cursor = db.select_widget_list_by_id(rowid);

				// Reads only the first row that matches the id.
				cursor.moveToFirst();
				mAppWidgetId = cursor.getInt(cursor.getColumnIndex("widget_id"));

				mAct = cursor.getString(cursor.getColumnIndex("act"));

				mOriginIcon = cursor.getBlob(cursor.getColumnIndex("icon"));
				// Decodes the saved launch icon; the blob is kept in mOriginIcon so an unchanged
				// icon is saved back byte for byte.
				mIconBitmap = BitmapFactory.decodeByteArray(mOriginIcon, 0, mOriginIcon.length);

				int col = cursor.getInt(cursor.getColumnIndex("name_color"));
				// Colors are stored as ints and turned back into strings through Util.getColorStr,
				// so the rest of the class can keep using Color.parseColor.
				mTextColor = Util.getColorStr(col);

				mTextTrans = cursor.getInt(cursor.getColumnIndex("name_trans"));

				mBackTrans = cursor.getInt(cursor.getColumnIndex("back_trans"));

				mIconTrans = cursor.getInt(cursor.getColumnIndex("icon_tarns"));

				mBackFlg = cursor.getInt(cursor.getColumnIndex("back_flg"));

				mOriginPhoto = cursor.getBlob(cursor.getColumnIndex("back_img"));

				if (mOriginPhoto != null) {
					mPhotoBitmap = BitmapFactory.decodeByteArray(mOriginPhoto, 0, mOriginPhoto.length);
				}

				col = cursor.getInt(cursor.getColumnIndex("back_color"));
				mBackColor = Util.getColorStr(col);

				text = (TextView)findViewById(R.id.icon_size_value);
				// The icon size lives only in this label's text, as "<n>px"; every later use
				// parses the number back out of it.
				text.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("icon_size")))+"px");

				mLabelSize = cursor.getInt(cursor.getColumnIndex("name_size"));

				mLabelPosition = cursor.getInt(cursor.getColumnIndex("name_position"));

				setNameSizes();

				mOriginChange = cursor.getBlob(cursor.getColumnIndex("change_icon"));

				if (mOriginChange != null) {
					mChangeIcon = BitmapFactory.decodeByteArray(mOriginChange, 0, mOriginChange.length);
				}

				col = cursor.getInt(cursor.getColumnIndex("icon_color"));
				// 0 means no tint was saved, which matches the OK handler writing 0 when
				// mIconColor is null.
				if (col != 0) {
					mIconColor = Util.getColorStr(col);
					changeIconColor();
				}

				// The image URI is kept only if Util.getPath resolves it to an existing file. Any
				// exception, such as a null or unresolvable URI, leaves mUri null, so the next
				// photo choice opens the gallery again.
				String uri = cursor.getString(cursor.getColumnIndex("image_uri"));
				try {
					File file = new File(Util.getPath(this, Uri.parse(uri)));
					if (file.exists()) {
						mUriOrigin = Uri.parse(uri);
						mUri = mUriOrigin;
					}
				} catch (Exception e) {
				}

				mFontNo = cursor.getInt(cursor.getColumnIndex("font_no"));
				// changeLabelFont also calls setNamePsitions, so the font has to be set before the
				// label is rendered.
				changeLabelFont();

				mClassName = cursor.getString(cursor.getColumnIndex("class_name"));

				mIconPosition = cursor.getInt(cursor.getColumnIndex("icon_position"));
				setIconPsitions();

				mLines = cursor.getInt(cursor.getColumnIndex("text_lines"));
				setNameLines();

				// Run after colors, photo and flags are loaded, because each one redraws the
				// preview from those fields.
				changeIconTrans(mIconTrans);
				changeBackTrans(mBackTrans);
				changeTextTrans(mTextTrans);

				// The name is set before setNamePsitions because the bitmap-font path reads the
				// label from app_name_value.
				setAppNames(cursor.getString(cursor.getColumnIndex("name")));
				setNamePsitions();

				cursor.close();
				db.close();
			}
			else {
				// New widget: the id comes from the standard app-widget extra, with INVALID as the
				// fallback.
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}

		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// finish() only schedules closing, so the rest of onCreate still runs.
			finish();
		}

		// In the Japanese locale Util's web view is shown; in any other locale an AdView is loaded
		// if the layout has one.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			mUtil = new Util();
			Util.setImageSize(this, R.id.webview, Util.SUPPORTSIZEX, 100);
			mUtil.setupWebView(this, R.string.ad_home, Util.SUPPORTSIZEX);
		}
		else {
			AdView adView = (AdView)this.findViewById(R.id.adView);
			if (adView != null) {
				AdRequest adRequest = new AdRequest();
				adView.loadAd(adRequest);
			}
		}

		// Attaches the click handlers; they only read fields when clicked, so they see the values
		// loaded above.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results change settings. A failed or cancelled crop is handled in the
		// else branch, and other cancellations are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == APP_LIST) {
				// AppListActivity exposes the chosen entry through its static mSelectedItem map,
				// read here for "icon", "pkg_name", "class_name" and "app_name".
				Drawable drawable = (Drawable)(AppListActivity.mSelectedItem.get("icon"));
				mIconBitmap = ((BitmapDrawable)drawable).getBitmap();
				// Bitmap.copy produces a separate ARGB_8888 bitmap, so the icon no longer depends
				// on the list's drawable.
				mIconBitmap = mIconBitmap.copy(Bitmap.Config.ARGB_8888, false);
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage((String)AppListActivity.mSelectedItem.get("pkg_name"));
				mAct = launchIntent.toUri(0);
				mClassName = (String)AppListActivity.mSelectedItem.get("class_name");
				// Marks the icon as changed, so OK encodes mIconBitmap as PNG instead of reusing
				// mOriginIcon.
				mModIcon = 1;
				setAppNames((String)AppListActivity.mSelectedItem.get("app_name"));
				setNamePsitions();
			}
			else if (requestCode == BACK_PHOTO) {
				mUri = data.getData();
				// Gallery pick done; the picked URI is cropped next, and that result comes back as
				// BACK_PHOTO2.
				startCrop();
			}
			else if (requestCode == BACK_PHOTO2) {
				try {
					InputStream in = new FileInputStream(mFile);
					// Reads the crop output file written by the crop activity; startCrop asked for
					// return-data false, so no bitmap comes back in the intent.
					Bitmap photo = BitmapFactory.decodeStream(in);
					if (photo != null) {
						// Scaled to 160x176 times scale, the 10:11 ratio also requested from the
						// crop.
						mPhotoBitmap = Bitmap.createScaledBitmap(photo, (int)(160*mScale+0.5f), (int)(176*mScale+0.5f), true);
						mUriOrigin = mUri;
						mModPhoto = 1;
						mBackFlg = 1;
						changeBackPhoto();
					}
					in.close();
					// The temp file is deleted and mFile cleared even when decoding failed, so the
					// next crop starts with a fresh file.
					mFile.delete();
					mFile = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (requestCode == BACK_COLOR) {
				mBackColor = data.getStringExtra("color");
				// Choosing a color switches the background to color mode and clears the applied
				// image URI, so no image_uri is saved.
				mBackFlg = 0;
				mUriOrigin = null;
				changeBackColor();
			}
			else if (requestCode == TEXT_COLOR) {
				mTextColor = data.getStringExtra("color");
				changeTextColor();
			}
			else if (requestCode == SHORTCUT_PICK) {
				// The result of SHORTCUT_PICK is the chosen shortcut-creating activity's intent;
				// launching it yields the actual shortcut as SHORTCUT_CRE.
				startActivityForResult(data, SHORTCUT_CRE);
			}
			else if (requestCode == SHORTCUT_CRE) {
				Intent launchIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				mAct = launchIntent.toUri(0);

				try {
					// getComponent() can be null for shortcut intents; the resulting
					// NullPointerException is caught and the class name is stored as null.
					mClassName = launchIntent.getComponent().getClassName();
				} catch (NullPointerException e) {
					mClassName = null;
				}

				mModIcon = 1;

				String title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

				setAppNames(title);

				Bundle extras = data.getExtras();
				// A shortcut supplies either a bitmap icon or an icon resource; the resource path
				// below is tried only when no bitmap was given.
				Bitmap bmp = (Bitmap)extras.get(Intent.EXTRA_SHORTCUT_ICON);

				if (bmp != null) {
					mIconBitmap = bmp;
					setNamePsitions();
				}
				else {
					try {
						Parcelable mParcelable = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
						Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource)mParcelable;
						PackageManager mgr = getPackageManager();
						Resources resources = mgr.getResourcesForApplication(iconResource.packageName);
						// ShortcutIconResource.resourceName is a fully qualified resource name, so
						// getIdentifier needs no type or package arguments.
						int id = resources.getIdentifier(iconResource.resourceName, null, null);
						mIconBitmap = ((BitmapDrawable)resources.getDrawable(id)).getBitmap();
						setNamePsitions();
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			else if (requestCode == ICON_LIST) {
				Drawable drawable = (Drawable)(IconListActivity.mSelectedItem.get("icon"));
				mChangeIcon = ((BitmapDrawable)drawable).getBitmap();
				// Same copy as for the app list, taken from IconListActivity's static selection.
				mChangeIcon = mChangeIcon.copy(Bitmap.Config.ARGB_8888, false);
				mModChange = 1;
				setIconIcons();
			}
			else if (requestCode == ICON_COLOR) {
				mIconColor = data.getStringExtra("color");
				changeIconColor();
			}
			else if (requestCode == LABEL_FONT) {
				// Falls back to 0, the default font, when the picker returns no value.
				mFontNo = data.getIntExtra("font", 0);
				changeLabelFont();
			}
			else if (requestCode == ICON_PHOTO) {
				mUri = data.getData();
				startCrop2();
			}
			else if (requestCode == ICON_PHOTO2) {
				try {
					TextView text = (TextView)findViewById(R.id.icon_size_value);
					// Target size parsed from the label, for example "96px" becomes 96; the crop
					// output is scaled to that square.
					int size = Integer.valueOf(text.getText().toString().replace("px", ""));
					InputStream in = new FileInputStream(mFile);
					Bitmap icon = BitmapFactory.decodeStream(in);
					if (icon != null) {
						mChangeIcon = Bitmap.createScaledBitmap(icon, size, size, true);
						// The icon crop also sets mUriOrigin, so the saved image_uri follows the
						// most recent successful crop, whether for the icon or the background.
						mUriOrigin = mUri;
						mModChange = 1;
						setIconIcons();
					}
					in.close();
					mFile.delete();
					mFile = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else {
			// When cropping fails or is cancelled, the URI is dropped and the gallery reopens, so
			// the user can pick another image.
			if (requestCode == BACK_PHOTO2) {
				mUri = null;

				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(i, BACK_PHOTO);
			}
			else if (requestCode == ICON_PHOTO2) {
				mUri = null;

				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(i, ICON_PHOTO);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUtil != null) {
			mUtil.releaseWebView();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A semi-transparent highlight shows while the tile is pressed and is cleared on
			// release or cancel; returning false lets the click listener still receive the event.
			v.setBackgroundColor(0xcc9999cc);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(0x0);
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(0x0);
		}
		return false;
	}

	/**
	 * Writes the label to both the grid tile and the preview; app_name_value is also what the OK
	 * handler saves and what the bitmap label draws.
	 */
	private void setAppNames(String title) {
		TextView text = (TextView)findViewById(R.id.app_name_value);
		text.setText(title);

		text = (TextView)findViewById(R.id.prev_text);
		text.setText(title);
	}

	private void setNameSizes() {
		// Looks up the string resource named "label_size_str" plus the index, for example
		// label_size_str6 for the default 6; the index must have a matching resource.
		int id = getResources().getIdentifier("label_size_str"+mLabelSize, "string", getPackageName());

		TextView text = (TextView)findViewById(R.id.name_size_value);
		text.setText(getString(id));

		text = (TextView)findViewById(R.id.prev_text);
		// Text size in sp comes from Util.getTextSize for the index.
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.getTextSize(mLabelSize));
	}

	/**
	 * Lays out the preview label for mLabelPosition. It uses a TextView with gravity when mFontNo
	 * is 0, and otherwise a bitmap drawn with the custom typeface. It then redraws both icons,
	 * because the padding for icon position 4 depends on the label position.
	 */
	private void setNamePsitions() {
		int id = getResources().getIdentifier("label_position"+mLabelPosition, "string", getPackageName());

		TextView text = (TextView)findViewById(R.id.name_position_value);
		text.setText(getString(id));

		ImageView image = (ImageView)findViewById(R.id.prev_text2);
		TextView prevText = (TextView)findViewById(R.id.prev_text);

		if (mFontNo == 0) {
			prevText.setVisibility(View.VISIBLE);
			image.setVisibility(View.INVISIBLE);

			prevText.setLayoutParams(Util.getLayoutParams(this, mLabelPosition));

			// Positions 0 and 2 align left, 1 and 3 align right, and 4 to 6 center; any other
			// value keeps the current gravity.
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
			default:
				break;
			}
		}
		else {
			prevText.setVisibility(View.INVISIBLE);
			image.setVisibility(View.VISIBLE);

			// Custom fonts cannot use the TextView's color, so alpha is folded into the paint; for
			// example, 20% gives 255 - 51 = 204.
			int t = 255 - (int)(mTextTrans*2.55f);
			int r = Color.red(Color.parseColor(mTextColor));
			int g = Color.green(Color.parseColor(mTextColor));
			int b = Color.blue(Color.parseColor(mTextColor));
			int a = Color.argb(t, r, g, b);

			Paint paint = Util.getPaint(a, Util.convertSptoPix(this, Util.getTextSize(mLabelSize)), Util.getTypface(this, mFontNo));

			text = (TextView)findViewById(R.id.app_name_value);

			// The label bitmap is rebuilt from the current text, paint, line mode and position
			// every time, so any change to these must be followed by a call here.
			image.setImageBitmap(Util.createLabelBitmap(text.getText().toString(), paint, mLines, mLabelPosition));
			image.setLayoutParams(Util.getLayoutParams(this, mLabelPosition));
		}

		setAppIcons();
		setIconIcons();
	}

	private void setIconPsitions() {
		// Same resource-by-name lookup as the label settings, using the icon_position<n> strings.
		int id = getResources().getIdentifier("icon_position"+mIconPosition, "string", getPackageName());

		TextView text = (TextView)findViewById(R.id.icon_position_value);
		text.setText(getString(id));

		setAppIcons();
		setIconIcons();
	}

	/**
	 * Only updates the label; that text is where the size is kept and read from.
	 */
	private void setIconSize(String str) {
		TextView text = (TextView)findViewById(R.id.icon_size_value);
		text.setText(str+"px");
	}

	/**
	 * Redraws the launch icon: the grid tile at 80*scale, and the preview at the size from the
	 * label. The preview is only drawn when no replacement icon is set; setIconIcons draws that
	 * case.
	 */
	private void setAppIcons() {

		if (mIconBitmap != null) {
			Bitmap iconBitmap = Bitmap.createScaledBitmap(mIconBitmap, (int)(80*mScale+0.5f), (int)(80*mScale+0.5f), true);

			ImageView iconImage = (ImageView)findViewById(R.id.app_icon);
			// Resets alpha on the grid tile, because transparency is applied only to the preview
			// icon.
			iconImage.setAlpha(255);
			iconImage.setImageBitmap(iconBitmap);

			TextView text = (TextView)findViewById(R.id.icon_size_value);
			int size = Integer.valueOf(text.getText().toString().replace("px", ""));
			iconBitmap = Bitmap.createScaledBitmap(mIconBitmap, size, size, true);

			if (mChangeIcon == null) {
				ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);

				if (mIconPosition == 4) {
					// Position 4 pads the icon by 10*scale via Util.pad, taking the label position
					// into account.
					prevIcon.setImageBitmap(Util.pad(iconBitmap, 0, (int)(10*mScale), mLabelPosition));
				}
				else {
					prevIcon.setImageBitmap(iconBitmap);
				}

				prevIcon.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));
			}
			// Re-applies icon transparency after the preview bitmap has been replaced.
			changeIcon();
		}
	}

	private void changeBackPhoto() {
		ImageView image = (ImageView)findViewById(R.id.back_back);
		// Clears the background color so the photo is not drawn over a solid color; the preview
		// alone gets transparency.
		image.setBackgroundColor(0x0);
		image.setImageBitmap(mPhotoBitmap);

		ImageView prevBack = (ImageView)findViewById(R.id.prev_back);
		prevBack.setBackgroundColor(0x0);
		prevBack.setImageBitmap(mPhotoBitmap);
		prevBack.setAlpha(255-(int)(mBackTrans*2.55f));
	}

	private void changeIconTrans(int progress) {
		TextView text = (TextView)findViewById(R.id.icon_trans_value);
		text.setText(String.valueOf(progress)+"%");

		changeIcon();
	}

	/**
	 * Shows the percentage and then redraws whichever background mode mBackFlg selects, using the
	 * current mBackTrans.
	 */
	private void changeBackTrans(int progress) {
		TextView text = (TextView)findViewById(R.id.back_trans_value);
		text.setText(String.valueOf(progress)+"%");

		if (mBackFlg == 0) {
			changeBackColor();
		}
		else {
			changeBackPhoto();
		}
	}

	private void changeTextTrans(int progress) {
		TextView text = (TextView)findViewById(R.id.text_trans_value);
		text.setText(String.valueOf(progress)+"%");

		// changeTextColor applies mTextTrans, which the seek bar already set, and re-renders the
		// label.
		changeTextColor();
	}

	private void changeIcon() {
		ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
		// The preview icon's alpha follows mIconTrans; for example, 50% gives 255 - 127 = 128.
		prevIcon.setAlpha(255-(int)(mIconTrans*2.55f));
	}

	private void changeTextColor() {
		TextView prevText = (TextView)findViewById(R.id.prev_text);

		int t = 255-(int)(mTextTrans*2.55f);
		int r = Color.red(Color.parseColor(mTextColor));
		int g = Color.green(Color.parseColor(mTextColor));
		int b = Color.blue(Color.parseColor(mTextColor));
		int a = Color.argb(t, r, g, b);

		// The preview text gets the color with alpha, while the swatch below shows it fully
		// opaque.
		prevText.setTextColor(a);

		View view = findViewById(R.id.text_color_view);
		int rgb = Color.rgb(r, g, b);
		view.setBackgroundColor(rgb);

		// Re-renders the label so bitmap-font labels pick up the new color and alpha as well.
		setNamePsitions();
	}

	private void changeBackColor() {
		ImageView prevBack = (ImageView)findViewById(R.id.prev_back);

		// Same alpha formula as elsewhere, computed in double here; for whole percentages 0..100
		// it gives the same values.
		int t = 255-(int)(mBackTrans*2.55);
		int r = Color.red(Color.parseColor(mBackColor));
		int g = Color.green(Color.parseColor(mBackColor));
		int b = Color.blue(Color.parseColor(mBackColor));
		int a = Color.argb(t, r, g, b);

		// Removes any photo so the color is visible; the grid tile shows the color without
		// transparency.
		prevBack.setImageBitmap(null);
		prevBack.setBackgroundColor(a);

		ImageView backBack = (ImageView)findViewById(R.id.back_back);
		int val = Color.rgb(r, g, b);

		backBack.setImageBitmap(null);
		backBack.setBackgroundColor(val);
	}

	private void setOKButton() {
		RelativeLayout ok = (RelativeLayout)findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A launch target must have been chosen, because its icon is required; otherwise
				// only a toast is shown.
				if (mIconBitmap != null) {

					byte[] iconBytes = null;
					byte[] photoBytes = null;
					byte[] changeBytes = null;

					try {
						// Unchanged images reuse the blob read from the DB; changed ones are
						// encoded again, as PNG for icons and as JPEG at quality 100 for the
						// photo.
						if (mModIcon == 0) {
							iconBytes = mOriginIcon;
						}
						else {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							mIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
							iconBytes = baos.toByteArray();
							baos.close();
						}

						if (mPhotoBitmap != null) {
							if (mModPhoto == 0) {
								photoBytes = mOriginPhoto;
							}
							else {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								mPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								photoBytes = baos.toByteArray();
								baos.close();
							}
						}

						if (mChangeIcon != null) {
							if (mModChange == 0) {
								changeBytes = mOriginChange;
							}
							else {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								mChangeIcon.compress(Bitmap.CompressFormat.PNG, 100, baos);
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

					TextView labelView = (TextView)findViewById(R.id.app_name_value);
					TextView sizeView = (TextView)findViewById(R.id.icon_size_value);

					// Icon size parsed from the label text, for example "120px" becomes 120.
					int size = Integer.valueOf(sizeView.getText().toString().replace("px", ""));

					int textColor = Color.parseColor(mTextColor);
					int backColor = Color.parseColor(mBackColor);
					// 0 stands for no tint, which onCreate reads back as null.
					int iconColor = 0;
					if (mIconColor != null) {
						iconColor = Color.parseColor(mIconColor);
					}

					DB db = new DB(ConfigActivity.this);
					// Deleting by widget id before inserting keeps one row per widget, both when
					// editing and when reconfiguring.
					db.delete_widget_list_by_widget_id(mAppWidgetId);
					db.insert_widget_list(WIDGET_CODE, mAppWidgetId, mAct, iconBytes, labelView.getText().toString(), textColor, mTextTrans, mBackTrans,
							mIconTrans, size, mBackFlg, photoBytes, backColor, mLabelSize, mLabelPosition, changeBytes, iconColor, uri, mFontNo, mClassName, mIconPosition, mLines);
					db.close();

					Intent resultValue = new Intent();
					resultValue.putExtra("code", WIDGET_CODE);
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
					// The result carries the widget id, which the host needs to accept the
					// configured widget.
					setResult(RESULT_OK, resultValue);

					// Asks the widget code to redraw from the new row.
					Intent intent = new Intent("com.talvolin.UPDATE_WIDGET1");
					sendBroadcast(intent);

					finish();
				}
				else {
					Toast.makeText(ConfigActivity.this, getString(R.string.toast_act), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setCancelButton() {
		RelativeLayout cancel = (RelativeLayout)findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves with the RESULT_CANCELED set in onCreate, and nothing is saved.
				finish();
			}
		});
	}

	private void setAppList() {
		RelativeLayout app = (RelativeLayout)findViewById(R.id.app);
		app.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.item_apps),
						getString(R.string.item_shortcuts)};

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.item_title_act));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The choice is matched by comparing the item's text with the same string
						// resource.
						if (items[item].equals(getString(R.string.item_apps))) {
							Intent intent = new Intent(ConfigActivity.this, AppListActivity.class);
							startActivityForResult(intent, APP_LIST);
						}
						else {
							// ACTION_PICK_ACTIVITY with an ACTION_CREATE_SHORTCUT template lists
							// the shortcut providers; the chosen one comes back as SHORTCUT_PICK.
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

	private void setAppName() {
		RelativeLayout appName = (RelativeLayout)findViewById(R.id.app_name);
		appName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final LayoutInflater factory = LayoutInflater.from(ConfigActivity.this);
				final View dialogView = factory.inflate(R.layout.name_edit, null);
				final EditText editText = (EditText)dialogView.findViewById(R.id.edit);
				TextView text = (TextView)findViewById(R.id.app_name_value);
				// The edit box starts with the current label; OK replaces it and re-renders the
				// preview.
				editText.setText(text.getText());

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.dialog_label));
				builder.setView(dialogView);
				builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int b) {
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

	private void setIconSize() {
		RelativeLayout appName = (RelativeLayout)findViewById(R.id.icon_size);
		appName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final LayoutInflater factory = LayoutInflater.from(ConfigActivity.this);
				final View dialogView = factory.inflate(R.layout.size_edit, null);
				final EditText editText = (EditText)dialogView.findViewById(R.id.edit);
				TextView text = (TextView)findViewById(R.id.icon_size_value);
				// The "px" suffix is stripped for editing and added back by setIconSize(String).
				editText.setText(text.getText().toString().replace("px", ""));

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.dialog_size));
				builder.setView(dialogView);
				builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int b) {
						// Accepts only 1 to 9 significant digits with optional leading zeros, so
						// the value is positive and fits in an int; "0096" is kept and later
						// parses to 96. Empty text, "0" or non-digits close the dialog with no
						// change.
						if (!editText.getText().toString().matches("0*[1-9][0-9]{0,8}")) return;
						setIconSize(editText.getText().toString());
						// Both icons are redrawn because each reads the new size from the label.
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

	private void setBackground() {
		RelativeLayout back = (RelativeLayout)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.item_back_color),
						getString(R.string.item_album)};

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.item_title_choice));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (items[item].equals(getString(R.string.item_back_color))) {
							Intent intent = new Intent(ConfigActivity.this, ColorPickerActivity.class);
							intent.putExtra(COLOR_NAME, mBackColor);
							startActivityForResult(intent, BACK_COLOR);
						}
						else {
							// When an image was already picked, it is cropped again directly
							// instead of reopening the gallery.
							if (mUri == null) {
								Intent i = new Intent();
								i.setType("image/*");
								i.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(i, BACK_PHOTO);
							}
							else {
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

	private void setIconTrans() {
		RelativeLayout iconTrans= (RelativeLayout)findViewById(R.id.icon_trans);
		iconTrans.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old value is kept so the Cancel button can restore it, because the seek bar
				// writes mIconTrans live while moving.
				final int temp = mIconTrans;

				LayoutInflater factory = LayoutInflater.from(ConfigActivity.this);
				View view = factory.inflate(R.layout.seek, null);
				final TextView text = (TextView)view.findViewById(R.id.progress);

				text.setText(String.valueOf(mIconTrans)+"%");

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mIconTrans);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						mIconTrans = progress;
						text.setText(String.valueOf(progress)+"%");
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.dialog_icon_trans));
				builder.setView(view);
				builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int b) {
						// Only OK pushes the value into the preview; during dragging only the
						// percentage text changes.
						changeIconTrans(mIconTrans);
					}
				});
				builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mIconTrans = temp;
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	private void setBackTrans() {
		RelativeLayout backTrans= (RelativeLayout)findViewById(R.id.back_trans);
		backTrans.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same live-update and restore pattern as icon transparency, applied to
				// mBackTrans.
				final int temp = mBackTrans;

				LayoutInflater factory = LayoutInflater.from(ConfigActivity.this);
				View view = factory.inflate(R.layout.seek, null);
				final TextView text = (TextView)view.findViewById(R.id.progress);

				text.setText(String.valueOf(mBackTrans)+"%");

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mBackTrans);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						mBackTrans = progress;
						text.setText(String.valueOf(progress)+"%");
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.dialog_back_trans));
				builder.setView(view);
				builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int b) {
						changeBackTrans(mBackTrans);
					}
				});
				builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mBackTrans = temp;
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	private void setTextTrans() {
		RelativeLayout textTrans = (RelativeLayout)findViewById(R.id.text_trans);
		textTrans.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same live-update and restore pattern, applied to mTextTrans.
				final int temp = mTextTrans;

				LayoutInflater factory = LayoutInflater.from(ConfigActivity.this);
				View view = factory.inflate(R.layout.seek, null);
				final TextView textView = (TextView)view.findViewById(R.id.progress);

				textView.setText(String.valueOf(mTextTrans)+"%");

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
				seekBar.setMax(100);
				seekBar.setProgress(mTextTrans);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						mTextTrans = progress;
						textView.setText(String.valueOf(progress)+"%");
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.dialog_label_trans));
				builder.setView(view);

				builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int b) {
						changeTextTrans(mTextTrans);
					}
				});
				builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mTextTrans = temp;
					}
				});

				builder.create();
				builder.show();
			}
		});
	}

	private void setTextColor() {
		RelativeLayout textColor = (RelativeLayout)findViewById(R.id.text_color);
		textColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigActivity.this, ColorPickerActivity.class);
				// The picker opens on the current text color, and its result arrives as
				// TEXT_COLOR.
				intent.putExtra(COLOR_NAME, mTextColor);
				startActivityForResult(intent, TEXT_COLOR);
			}
		});
	}

	private void setAdIcon() {
		RelativeLayout title = (RelativeLayout)findViewById(R.id.title);
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the URL from the app_url string resource in whatever app handles
				// ACTION_VIEW.
				Uri uri = Uri.parse(getString(R.string.app_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	private void setAd1Icon() {
		RelativeLayout ad1 = (RelativeLayout)findViewById(R.id.ad1);
		ad1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.ad1_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	private void setNameSize() {
		RelativeLayout nameSize = (RelativeLayout)findViewById(R.id.name_size);
		nameSize.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The eight entries map by index to mLabelSize, so the list order must match the
				// label_size_str* resources.
				final CharSequence[] items = {
						getString(R.string.label_size0),
						getString(R.string.label_size1),
						getString(R.string.label_size2),
						getString(R.string.label_size3),
						getString(R.string.label_size4),
						getString(R.string.label_size5),
						getString(R.string.label_size6),
						getString(R.string.label_size7),
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.view_label_size));
				// The current size is pre-checked; tapping a size applies it at once and closes
				// the dialog.
				builder.setSingleChoiceItems(items, mLabelSize, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						mLabelSize = item;
						// Size then position: setNameSizes updates the TextView size, and
						// setNamePsitions re-renders any bitmap label at the new size.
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

	private void setNamePosition() {
		RelativeLayout namePosition = (RelativeLayout)findViewById(R.id.name_position);
		namePosition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seven entries, indices 0..6, matching the gravity cases in setNamePsitions.
				final CharSequence[] items = {
						getString(R.string.label_position0),
						getString(R.string.label_position1),
						getString(R.string.label_position2),
						getString(R.string.label_position3),
						getString(R.string.label_position4),
						getString(R.string.label_position5),
						getString(R.string.label_position6),
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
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

	private void setIconPosition() {
		RelativeLayout iconPosition = (RelativeLayout)findViewById(R.id.icon_position);
		iconPosition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nine entries, indices 0..8, passed to Util.getIconLayoutParams; index 4 is the
				// padded case.
				final CharSequence[] items = {
						getString(R.string.icon_position0),
						getString(R.string.icon_position1),
						getString(R.string.icon_position2),
						getString(R.string.icon_position3),
						getString(R.string.icon_position4),
						getString(R.string.icon_position5),
						getString(R.string.icon_position6),
						getString(R.string.icon_position7),
						getString(R.string.icon_position8),
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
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
	 * Mirrors setAppIcons for the replacement icon: a grid tile at 80*scale and a preview at the
	 * label size, padded for position 4. It does nothing when no replacement is set.
	 */
	private void setIconIcons() {
		if (mChangeIcon != null) {
			Bitmap changeBitmap = Bitmap.createScaledBitmap(mChangeIcon, (int)(80*mScale+0.5f), (int)(80*mScale+0.5f), true);

			ImageView changeImage = (ImageView)findViewById(R.id.icon_icon);
			changeImage.setAlpha(255);
			changeImage.setImageBitmap(changeBitmap);

			TextView text = (TextView)findViewById(R.id.icon_size_value);
			int size = Integer.valueOf(text.getText().toString().replace("px", ""));
			changeBitmap = Bitmap.createScaledBitmap(mChangeIcon, size, size, true);

			ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);

			if (mIconPosition == 4) {
				prevIcon.setImageBitmap(Util.pad(changeBitmap, 0, (int)(10*mScale), mLabelPosition));
			}
			else {
				prevIcon.setImageBitmap(changeBitmap);
			}

			prevIcon.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));
			changeIcon();
		}
	}

	private void setIconList() {
		RelativeLayout icon = (RelativeLayout)findViewById(R.id.icon);
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.item_default),
						getString(R.string.item_simple),
						getString(R.string.item_album)};

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.item_title_icon));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (items[item].equals(getString(R.string.item_default))) {
							ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
							prevIcon.setImageBitmap(null);

							ImageView changeImage = (ImageView)findViewById(R.id.icon_icon);
							changeImage.setImageBitmap(null);

							// Choosing default drops the replacement, then setAppIcons redraws the
							// launch icon, which it only draws while mChangeIcon is null.
							mChangeIcon = null;
							setAppIcons();
						}
						else if (items[item].equals(getString(R.string.item_simple))) {
							Intent intent = new Intent(ConfigActivity.this, IconListActivity.class);
							startActivityForResult(intent, ICON_LIST);
						}
						else if (items[item].equals(getString(R.string.item_album))) {
							// Shares mUri with the background photo, so an image picked for one is
							// offered for cropping in the other.
							if (mUri == null) {
								Intent i = new Intent();
								i.setType("image/*");
								i.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(i, ICON_PHOTO);
							}
							else {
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
		RelativeLayout iconColor = (RelativeLayout)findViewById(R.id.icon_color);
		iconColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.item_col_default),
						getString(R.string.item_col_custom)};

				// Pre-checks "custom" when a tint is set and "default" otherwise.
				int flg = 0;
				if (mIconColor != null) {
					flg = 1;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.item_title_icon_col));
				builder.setSingleChoiceItems(items, flg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (items[item].equals(getString(R.string.item_col_default))) {
							View v = findViewById(R.id.icon_color_view);
							v.setBackgroundColor(0);

							ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
							// Removing the filter restores the icon's own colors; the swatch
							// becomes transparent.
							prevIcon.setColorFilter(null);

							mIconColor = null;
						}
						else {
							Intent intent = new Intent(ConfigActivity.this, ColorPickerActivity.class);
							// The picker opens on white when no tint has been chosen yet.
							String color = "#ffffff";
							if (mIconColor != null) {
								color = mIconColor;
							}
							intent.putExtra(COLOR_NAME, color);
							startActivityForResult(intent, ICON_COLOR);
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
	 * Requires mIconColor to be non-null; both callers set it first.
	 */
	private void changeIconColor() {
		ImageView prevIcon = (ImageView)findViewById(R.id.prev_icon);
		int color = Color.parseColor(mIconColor);
		prevIcon.setColorFilter(color);

		View v = findViewById(R.id.icon_color_view);
		v.setBackgroundColor(color);
	}

	private void setLabelFont() {
		RelativeLayout font = (RelativeLayout)findViewById(R.id.text_font);

		font.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// FontPickerActivity is opened only when Util.showFontDialog returns 0, and its
				// result comes back as LABEL_FONT.
				if (Util.showFontDialog(ConfigActivity.this, mFontNo, LABEL_FONT) == 0) {
					Intent intent = new Intent(ConfigActivity.this, FontPickerActivity.class);
					intent.putExtra("font", mFontNo);
					startActivityForResult(intent, LABEL_FONT);
				}
			}
		});
	}

	private void changeLabelFont() {
		TextView text = (TextView)findViewById(R.id.prev_text);
		TextView textView = (TextView)findViewById(R.id.text_font_value);

		// A null typeface restores the default font on both the preview and the grid label.
		if (mFontNo == 0) {
			text.setTypeface(null);
			textView.setTypeface(null);
		}
		else {
			text.setTypeface(Util.getTypface(this, mFontNo));
			textView.setTypeface(Util.getTypface(this, mFontNo));
		}
		setNamePsitions();
	}

	private void startCrop() {

		// Creates an empty file in the app's private files directory once, so the crop activity
		// has a target to write to; an existing mFile is reused.
		if (mFile == null) {
			File dir = getFilesDir();
			String fname = "TalvoLin.jpg";
			mFile = new File(dir, fname);
			try {
				OutputStream out = ConfigActivity.this.openFileOutput(fname, MODE_PRIVATE);
				out.close();
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Asks a crop activity for a 160x176 times scale JPEG in a 10:11 frame, matching the size
		// that BACK_PHOTO2 scales to. With return-data false, the output goes only to the file
		// shared through CropFileProvider.grant.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setData(mUri);
		intent.putExtra("crop", true);
		intent.putExtra("outputX", (int)(160F*mScale+0.5f));
		intent.putExtra("outputY", (int)(176F*mScale+0.5f));
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 11);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, CropFileProvider.grant(this, intent, mFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, BACK_PHOTO2);
	}

	/**
	 * Square variant for the icon: 80*scale px at a 1:1 aspect, in PNG format, with the result
	 * returned as ICON_PHOTO2. The temp file is created the same way as in startCrop.
	 */
	private void startCrop2() {
		if (mFile == null) {
			File dir = getFilesDir();
			String fname = "TalvoLin.png";
			mFile = new File(dir, fname);
			try {
				OutputStream out = ConfigActivity.this.openFileOutput(fname, MODE_PRIVATE);
				out.close();
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setData(mUri);
		intent.putExtra("crop", true);
		intent.putExtra("outputX", (int)(80F*mScale+0.5f));
		intent.putExtra("outputY", (int)(80F*mScale+0.5f));
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, CropFileProvider.grant(this, intent, mFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, ICON_PHOTO2);
	}

	private void setNameLines() {
		// Label text from the label_line<n> resource; for example, 0 shows label_line0.
		int id = getResources().getIdentifier("label_line"+mLines, "string", getPackageName());

		TextView text = (TextView)findViewById(R.id.text_line_value);
		text.setText(getString(id));

		text = (TextView)findViewById(R.id.prev_text);
		// Only 0 forces a single line; any other value lets the preview text wrap.
		if (mLines == 0) {
			text.setSingleLine(true);
		}
		else {
			text.setSingleLine(false);
		}
	}

	private void setNameLine() {
		RelativeLayout textLine = (RelativeLayout)findViewById(R.id.text_line);
		textLine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = {
						getString(R.string.label_line_str0),
						getString(R.string.label_line_str1),
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
				builder.setTitle(getString(R.string.view_line));
				// Two entries map to mLines 0 and 1. The choice is applied, the preview
				// re-rendered and the dialog closed.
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
