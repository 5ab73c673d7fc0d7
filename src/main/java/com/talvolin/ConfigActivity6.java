/*
 * Configures one home-screen widget tile. onCreate lays out a grid of setting tiles around a live
 * preview, loads an existing row from DB when the intent carries a nonzero "id" extra, and then
 * attaches a click listener to each tile. A tile either edits a field through a dialog or starts
 * another activity, whose answer comes back through onActivityResult and is matched against the
 * request-code constants. Every choice is kept in the activity's fields and pushed to the preview
 * by the refresh methods, which call one another, so setNamePsitions ends up redrawing both the
 * label and the icon. The OK tile writes the whole state as the DB row for mAppWidgetId, returns
 * RESULT_OK and sends an update broadcast.
 */
package com.talvolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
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
 * 設定画面
 */
public class ConfigActivity6 extends Activity implements OnTouchListener{

	// ウィジットのID
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	// タイルのタイプ
	private int WIDGET_CODE = 6;

	// アプリ一覧画面からのコード
	private final int APP_LIST = 0;

	// 背景画像一覧選択からのコード
	private final int BACK_PHOTO = 1;

	// 背景画像からのコード
	private final int BACK_PHOTO2 = 2;

	// 背景カラーからのコード
	private final int BACK_COLOR = 3;

	// テキストカラーからのコード
	private final int TEXT_COLOR = 4;

	// ショートカット一覧からのコード
	private final int SHORTCUT_PICK = 5;

	// ショートカットからのコード
	private final int SHORTCUT_CRE = 6;

	// タイルサイズ
	private final int TILE_SIZE = 148;

	// 枠サイズ
	private final int FRAME_SIZE = 158;

	// タイルサイズ(高さ)
	private final int TILE_SIZE_H = 162;

	// 枠サイズ(高さ)
	private final int FRAME_SIZE_H = 172;

	// 枠マージン
	private final int MARGIN_SIZE = 4;

	// 色名
	private final String COLOR_NAME = "color_name";

	// ウィジットのDBID
	private final String WIDGET_ID = "id";

	// Intentの文字列
	private String mAct = null;

	// 背景に画像が選択された際の保持変数
	private int mBackFlg = 0;

	// アイコンの透明度
	private int mIconTrans = 0;

	// 文字の透明度
	private int mTextTrans = 0;

	// 背景の透明度
	private int mBackTrans = 0;

	// 選択された背景画像のBitmap(背景)
	private Bitmap mPhotoBitmap = null;

	// Crop画像の保存用ファイル
	private File mFile = null;

	// 画面倍率
	private float mScale = 0;

	// 文字の色文字列
	private String mTextColor = "#ffffff";

	// 背景の色文字列
	private String mBackColor = "#00b2b8";

	// アプリのBitmap
	private Bitmap mIconBitmap = null;

	// 背景画像の修正フラグ
	private int mModPhoto = 0;

	// アプリアイコンの修正フラグ
	private int mModIcon = 0;

	// 保存済みの背景画像データ
	private byte[] mOriginPhoto = null;

	// 保存済みのアプリアイコンデータ
	private byte[] mOriginIcon = null;

	// 枠色
	private final String TILE_ICON_COL = "#00b2b8";

	// 枠色
	private final String ACTION_COL = "#00b2b8";

	// 枠色
	private final String LABEL_COL = "#00b2b8";

	// 枠色
	private final String BACK_TRAN_COL = "#00b2b8";

	// 枠色
	private final String LABEL_TRAN_COL = "#00b2b8";

	// 枠色
	private final String ICON_TRAN_COL = "#00b2b8";

	// 枠色
	private final String ICON_SIZE_COL = "#00b2b8";

	// 枠色
	private final String OK_COL = "#1f6666";

	// 枠色
	private final String CANCEL_COL = "#1f6666";

	// 枠色
	private final String LABEL_SIZE_COL = "#00b2b8";

	// 枠色
	private final String LABEL_P_COL = "#00b2b8";

	// ラベルサイズ
	private int mLabelSize = 6;

	// ラベルポジション
	private int mLabelPosition = 2;

	// 広告表示用
	private Util mUtil = null;

	// アイコンリスト選択の戻り値
	private final int ICON_LIST = 7;

	// アイコンカラー選択の戻り値
	private final int ICON_COLOR = 8;

	// アイコンカラー文字列
	private String mIconColor = null;

	// 変更アイコンのBitmap
	private Bitmap mChangeIcon = null;

	// 枠色
	private final String ICON_COL = "#00b2b8";

	// アイコン修正フラグ
	private int mModChange = 0;

	// アイコンオリジナル
	private byte[] mOriginChange = null;

	// 選択画像のUri
	private Uri mUri = null;

	// 保存する画像のUri
	private Uri mUriOrigin = null;

	// ラベル文字の戻り値
	private final int LABEL_FONT = 9;

	// 枠色
	private final String FONT_COL = "#00b2b8";

	// フォント
	private int mFontNo = 0;

	// クラス名
	private String mClassName = null;

	// 枠色
	private final String ICON_P_COL = "#00b2b8";

	// アイコンポジション
	private int mIconPosition = 4;

	// 広告色
	private final String AD1_ICON_COL = "#ffffff";

	// アイコン写真選択の戻り値
	private final int ICON_PHOTO = 10;

	// アイコン写真選択の戻り値
	private final int ICON_PHOTO2 = 11;

	// ラベル行数
	private int mLines = 0;


	//-----------------------------------------------------------------------------
	// Method Name： onActivityResult
	// 機能： アクティビティ終了
	//-----------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// アプリの選択が行われた
    	if(resultCode == Activity.RESULT_OK){
        	// アプリ選択の場合
        	if(requestCode == APP_LIST){

        		// アプリのアイコンを取得
        		Drawable d = (Drawable)AppListActivity.mSelectedItem.get("icon");
        		// AppListActivity exposes its chosen row through the static mSelectedItem map; the
        		// "icon" entry is cast straight to BitmapDrawable to reach its Bitmap.
        		mIconBitmap = ((BitmapDrawable)d).getBitmap();
        		// copy gives this activity its own immutable ARGB_8888 bitmap, so later scaling
        		// and the PNG encoding in the OK handler do not work on the drawable's bitmap.
        		mIconBitmap = mIconBitmap.copy(Config.ARGB_8888, false);

        		// 起動Intentを取得
        		Intent i = getPackageManager().getLaunchIntentForPackage(
        				(String)AppListActivity.mSelectedItem.get("pkg_name"));
	        	// toUri(0) flattens the launch intent to a string; mAct is what the OK handler
	        	// stores in the row, so the widget keeps only this string form.
	        	mAct = i.toUri(0);
	        	// The class name is kept separately from mAct and saved as class_name. The next
	        	// step sets mModIcon to 1, which tells the OK handler to encode mIconBitmap as PNG
	        	// instead of reusing the mOriginIcon bytes loaded from the DB.
	        	mClassName = (String)AppListActivity.mSelectedItem.get("class_name");

	        	// 変更されたことを示す
	        	mModIcon = 1;

	        	// アプリ選択の場合、アプリの名前を取得
	        	setAppNames((String)AppListActivity.mSelectedItem.get("app_name"));
	        	// Called after setAppNames because, with a custom font, setNamePsitions rebuilds
	        	// the label bitmap from app_name_value; it also redraws the preview icon from the
	        	// new mIconBitmap.
	        	setNamePsitions();
            // イメージ一覧から選択された場合
        	} else if(requestCode == BACK_PHOTO){
        		// 選択されたイメージのURIを取得し、画像加工画面を表示
        		mUri = data.getData();
        		// mUri is shared by the background and icon-photo flows, so once an image is
        		// picked here, later background or icon choices crop that same image without
        		// opening the picker again.
        		startCrop();
            // 背景画像の編集が完了した場合
        	} else if(requestCode == BACK_PHOTO2){
        		// By this point the crop activity started by startCrop has written its output into
        		// mFile, because startCrop asks for the file rather than returned data.
        		try{
        			// 編集された背景画像を読み込み、生成
            		InputStream inputStream = new FileInputStream(mFile);
					// decodeStream returns null when the file holds no decodable image; the null
					// branch then leaves every field as it was, but the file is still closed and
					// deleted below.
					Bitmap photo = BitmapFactory.decodeStream(inputStream);
					if (photo != null) {
						// Scales to the same size startCrop requested. With mScale 1.5:
						// 673*1.5+0.5 = 1010.0 gives 1010 and 176*1.5+0.5 = 264.5 truncates to
						// 264, so the bitmap is 1010×264.
						mPhotoBitmap = Bitmap.createScaledBitmap(photo, 
								(int)(673.0F*mScale+0.5F), (int)(176.0F*mScale+0.5F), true);
						// mUriOrigin is what the OK handler saves as image_uri, letting onCreate
						// restore mUri for a later edit.
						mUriOrigin = mUri;

                    	// mModPhoto 1 makes the OK handler encode mPhotoBitmap as JPEG; mBackFlg 1
                    	// makes changeBackTrans take the photo path rather than the color path.
                    	mModPhoto = 1;
                		mBackFlg = 1;

                		// 編集された背景画像を表示
                		changeBackPhoto();
					}

					// The stream is closed before the delete so the file is no longer held open.
					inputStream.close();

					// 書き込んだファイルを破棄
					mFile.delete();
					// Clearing mFile makes the next startCrop or startCrop2 create a fresh, empty
					// target file.
					mFile = null;
				} catch (FileNotFoundException e) {
					// A missing or unreadable crop file is only logged; no field is rolled back
					// and the preview keeps whatever it showed.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
            // カラーピッカーから選択された場合
        	} else if(requestCode == BACK_COLOR){
        		// 選択されたカラーを保持し反映
        		mBackColor = data.getStringExtra("color");

        		// mBackFlg 0 switches changeBackTrans to the color path; clearing mUriOrigin means
        		// the OK handler saves no image_uri for this widget.
        		mBackFlg = 0;
        		mUriOrigin = null;

        		// 背景色を反映
        		changeBackColor();
            // テキストカラーから選択された場合
        	} else if(requestCode == TEXT_COLOR){
        		// 選択されたカラーを保持し、反映
        		mTextColor = data.getStringExtra("color");
        		// changeTextColor combines the new color with the current mTextTrans as alpha and
        		// then redraws the label through setNamePsitions.
        		changeTextColor();
            // ショートカット一覧から選択された場合
        	} else if(requestCode == SHORTCUT_PICK){
        		// 次のアクティビティ起動
        		startActivityForResult(data,SHORTCUT_CRE);
        	// ショートカットが作成された場合
        	} else if(requestCode == SHORTCUT_CRE){

        		// 起動Intentを取得
            	Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	        	// EXTRA_SHORTCUT_INTENT is the intent the shortcut fires; like the app case it is
	        	// stored only as its toUri(0) string.
	        	mAct = intent.toUri(0);
	        	try{
	        		// getComponent returns null for an intent with no explicit component, so the
	        		// catch turns that case into a null class name.
	        		mClassName = intent.getComponent().getClassName();
	        	} catch(NullPointerException e1){
	        		mClassName = null;
	        	}

            	// 取得したアプリ情報を保持
            	mModIcon = 1;

            	// The shortcut's name goes to both the label tile and the preview text through
            	// setAppNames.
            	String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            	setAppNames(name);

            	// A shortcut can hand back its icon either as a Bitmap extra or as a resource
            	// reference; the bitmap form is tried first.
            	Bundle b = data.getExtras();
            	Bitmap bmp = (Bitmap)b.get(Intent.EXTRA_SHORTCUT_ICON);
                // With a bitmap, it is taken as is, without the ARGB_8888 copy done for app icons.
                if(bmp != null){
                	mIconBitmap = bmp;
                	setNamePsitions();
            	} else{
            		// Fallback for shortcuts that only name an icon resource inside their own
            		// package.
            		try {
						// アイコンリソースからアイコンを取得
						Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
						Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;

						PackageManager packageManager = getPackageManager();
						// The resources of the shortcut's package are loaded so its icon can be
						// looked up there instead of in this app.
						Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
						// With null type and package, getIdentifier expects resourceName to be a
						// full "package:type/name" reference, which is the form
						// ShortcutIconResource carries.
						int id = resources.getIdentifier(iconResource.resourceName, null, null);
						mIconBitmap = ((BitmapDrawable)resources.getDrawable(id)).getBitmap();

						setNamePsitions();

					} catch (NameNotFoundException e) {
						// If the package is gone, mIconBitmap keeps its earlier value while mAct,
						// mClassName and the label have already been replaced above.
						e.printStackTrace();
					}
                }
        	// アイコン一覧画面からの場合
        	} else if(requestCode == ICON_LIST){
        		// 選択されたアイコンを保持
        		Drawable d = (Drawable)IconListActivity.mSelectedItem.get("icon");
        		// Same extraction as the app case, but from IconListActivity's static
        		// mSelectedItem map and into mChangeIcon, the icon that replaces the app icon in
        		// the preview.
        		mChangeIcon = ((BitmapDrawable)d).getBitmap();
        		// The ARGB_8888 copy is what the OK handler later encodes as PNG.
        		mChangeIcon = mChangeIcon.copy(Config.ARGB_8888, false);

        		// mModChange 1 tells the OK handler to encode mChangeIcon rather than reuse the
        		// mOriginChange bytes from the DB.
        		mModChange = 1;

        		// アイコン情報を再表示
        		setIconIcons();
        		// カラーフィルタ選択画面からの場合
        	} else if(requestCode == ICON_COLOR){
        		// The picker returns a color string under "color"; changeIconColor parses it and
        		// tints prev_icon and the swatch.
        		mIconColor = data.getStringExtra("color");
        		changeIconColor();
            // ラベルの文字選択画面からの場合
        	} else if(requestCode == LABEL_FONT){
        		// A missing "font" extra gives 0, which is the plain TextView label path in
        		// setNamePsitions.
        		mFontNo = data.getIntExtra("font", 0);
        		// ラベルの文字を変更
        		changeLabelFont();
            // アイコン写真選択
        	} else if(requestCode == ICON_PHOTO){
        		// 選択されたイメージのURIを取得し、画像加工画面を表示
        		mUri = data.getData();
        		// startCrop2 shares mFile and mUri with the background flow but asks for a square
        		// PNG.
        		startCrop2();
        	} else if(requestCode == ICON_PHOTO2){
        		try{
        			// The icon size lives only as the text of icon_size_value, e.g. "120px", which
        			// is stripped of "px" and parsed to 120.
        			TextView txt = (TextView)findViewById(R.id.icon_size_value);
        			int size  = Integer.valueOf(txt.getText().toString().replace("px", ""));

        			// 編集されたアイコン画像を読み込み、生成
            		InputStream inputStream = new FileInputStream(mFile);
            		Bitmap icon = BitmapFactory.decodeStream(inputStream);
            		if (icon != null) {
                		// The crop came back as an 80*mScale square; it is rescaled to the size
                		// chosen in the icon size tile.
                		mChangeIcon = Bitmap.createScaledBitmap(icon, size, size, true);

                		// Setting mUriOrigin here means the icon photo's source, not the
                		// background's, is what image_uri saves.
                		mUriOrigin = mUri;
                    	mModChange = 1;

                    	// 編集されたアイコン画像を表示
                		setIconIcons();
            		}

					// Close and delete follow the same order as the background branch so the next
					// crop starts from a new empty file.
					inputStream.close();
					// 書き込んだファイルを破棄
					mFile.delete();
					mFile = null;
				} catch (FileNotFoundException e) {
					// Failures are only logged, and mChangeIcon keeps its earlier value.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
    	// アプリの選択が行われなかった
    	} else{
        	// 背景画像の編集がキャンセルされた場合
        	if(requestCode == BACK_PHOTO2){
        		// 一度URIの情報を破棄
        		mUri = null;
        		// A cancelled crop reopens the image picker with mUri cleared; cancelling the
        		// picker as well returns BACK_PHOTO without RESULT_OK, which this branch ignores,
        		// so the loop ends there.
        		Intent i = new Intent();
        		i.setType("image/*");
        		i.setAction(Intent.ACTION_GET_CONTENT);
        		startActivityForResult(i, BACK_PHOTO);
        	// アイコン画像の編集がキャンセルされた場合
        	} else if(requestCode == ICON_PHOTO2){
        		// 一度URIの情報を破棄
        		mUri = null;
        		// Same reopen-on-cancel for the icon crop, routed to ICON_PHOTO so the fresh pick
        		// leads back into startCrop2.
        		Intent i = new Intent();
        		i.setType("image/*");
        		i.setAction(Intent.ACTION_GET_CONTENT);
        		startActivityForResult(i, ICON_PHOTO);
        	}
    	}
    }

	//-----------------------------------------------------------------------------
	// Method Name： onCreate
	// 機能： アクティビティ作成
	//-----------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must precede every findViewById below. The result is preset to
        // RESULT_CANCELED so any exit before OK, including the early finish() for a missing widget
        // id, reports the configuration as cancelled to the widget host.
        setContentView(R.layout.config);

        // 設定のデフォルトをCANCELにする
        setResult(RESULT_CANCELED);

        // 倍率を取得
    	mScale = Util.getScaleSize(this);

        // 各種Viewのサイズの設定
    	// コンテナ
    	RelativeLayout v = (RelativeLayout)findViewById(R.id.container);
        v.setBackgroundResource(R.drawable.back5);

        // プレビュー
        ImageView prevImg = (ImageView)findViewById(R.id.prev_img);
        prevImg.setImageResource(R.drawable.preview2);
        // The preview tile is TILE_SIZE square, 148×148, placed at (9, 19) through Util.
        Util.setImageSize(this,prevImg,TILE_SIZE,TILE_SIZE);
        Util.setPosition(this, prevImg, 9, 19);

        // プレビュー
        RelativeLayout prevLayout = (RelativeLayout)findViewById(R.id.prev);
        // The preview strip is FRAME_SIZE*3+TILE_SIZE = 474+148 = 622 wide and TILE_SIZE_H = 162
        // high.
        Util.setImageSize(this,prevLayout,FRAME_SIZE*3+TILE_SIZE,TILE_SIZE_H);
        Util.setPosition(this, prevLayout, 9, 177);

        // プレビュー背景
        ImageView img = (ImageView)findViewById(R.id.prev_back);
        // The preview starts from the default mBackColor; a loaded row later replaces it through
        // changeBackColor or changeBackPhoto.
        img.setBackgroundColor(Color.parseColor(mBackColor));

        // タイトル
        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.title);
        // Every tile gets this activity as touch listener for the pressed highlight; the click
        // listeners are attached only at the end of onCreate.
        titleLayout.setOnTouchListener(this);
        Util.setImageSize(this,titleLayout,FRAME_SIZE,FRAME_SIZE_H);
        // Tiles sit on a grid of FRAME_SIZE by FRAME_SIZE_H cells; this one is at x = 478, the
        // same as FRAME_SIZE*3+MARGIN_SIZE.
        Util.setPosition(this, titleLayout, 478, 0);

        int a = 128;
        int r = Color.red(Color.parseColor(TILE_ICON_COL));
        int g = Color.green(Color.parseColor(TILE_ICON_COL));
        int b = Color.blue(Color.parseColor(TILE_ICON_COL));
        // Alpha 128 with the RGB of TILE_ICON_COL gives this tile a background at about half
        // opacity; the other tiles use opaque colors.
        int argb = Color.argb(a, r, g, b);
        View view = findViewById(R.id.title_view);
        Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
        view.setBackgroundColor(argb);

        ImageView titleImg = (ImageView)findViewById(R.id.title_img);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        titleImg.setImageBitmap(bm);
        Util.setImageSize(this, titleImg, 90, 90);

        // 広告
        RelativeLayout ad1Layout = (RelativeLayout)findViewById(R.id.ad1);
        ad1Layout.setOnTouchListener(this);
        // The ad tile spans two cells, 316 wide, and starts one cell plus margin in, at x = 162.
        Util.setImageSize(this,ad1Layout,FRAME_SIZE*2,FRAME_SIZE_H);
        Util.setPosition(this, ad1Layout, FRAME_SIZE+MARGIN_SIZE, 0);

        view = findViewById(R.id.ad1_view);
        Util.setImageSize(this, view, FRAME_SIZE+TILE_SIZE, TILE_SIZE_H);
        view.setBackgroundColor(Color.parseColor(AD1_ICON_COL));

        ImageView ad1Img = (ImageView)findViewById(R.id.ad1_img);
        bm = BitmapFactory.decodeResource(getResources(), R.drawable.ad1);
        ad1Img.setImageBitmap(bm);
        Util.setImageSize(this, ad1Img, 90, 90);

        // アプリ選択、ショートカット選択
        RelativeLayout appLayout = (RelativeLayout)findViewById(R.id.app);
        appLayout.setOnTouchListener(this);
        Util.setImageSize(this,appLayout,FRAME_SIZE,FRAME_SIZE_H);
        // Rows are multiples of FRAME_SIZE_H: this tile is at y = 172*3 = 516, the row below the
        // background tile.
        Util.setPosition(this, appLayout, MARGIN_SIZE, FRAME_SIZE_H*3);

        ImageView appIcon = (ImageView)findViewById(R.id.app_icon);
        bm = BitmapFactory.decodeResource(getResources(), R.drawable.none);
        // Placeholder icon until an app is chosen; with mScale 2.0 the side is (int)(160.5) = 160
        // px, the same size setAppIcons uses for the tile thumbnail.
        bm = Bitmap.createScaledBitmap(bm, (int)(80.0F*mScale+0.5F), (int)(80.0F*mScale+0.5F), true);
        appIcon.setImageBitmap(bm);

        view = findViewById(R.id.app_view);
        view.setBackgroundColor(Color.parseColor(TILE_ICON_COL));
        Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

        // ラベル
        RelativeLayout appNameLayout = (RelativeLayout)findViewById(R.id.app_name);
        appNameLayout.setOnTouchListener(this);
        Util.setImageSize(this,appNameLayout,FRAME_SIZE*2,FRAME_SIZE_H);
        Util.setPosition(this, appNameLayout, MARGIN_SIZE, FRAME_SIZE_H*5);

        view = findViewById(R.id.app_name_view);
        view.setBackgroundColor(Color.parseColor(LABEL_COL));
        Util.setImageSize(this, view, FRAME_SIZE+TILE_SIZE, TILE_SIZE_H);

        // 文字の透明度
        RelativeLayout textTransLayout = (RelativeLayout)findViewById(R.id.text_trans);
        textTransLayout.setOnTouchListener(this);
        Util.setImageSize(this,textTransLayout,FRAME_SIZE,FRAME_SIZE_H);
        // Placed at x = 158*2+4 = 320, y = 172*4 = 688, to the right of the two-cell text color
        // tile in the same row.
        Util.setPosition(this, textTransLayout, FRAME_SIZE*2+MARGIN_SIZE, FRAME_SIZE_H*4);

        view = findViewById(R.id.text_trans_view);
        view.setBackgroundColor(Color.parseColor(LABEL_TRAN_COL));
        Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

        // 文字色
        RelativeLayout textColorLayout = (RelativeLayout)findViewById(R.id.text_color);
        textColorLayout.setOnTouchListener(this);
        Util.setImageSize(this,textColorLayout,FRAME_SIZE*2,FRAME_SIZE_H);
        Util.setPosition(this, textColorLayout, MARGIN_SIZE, FRAME_SIZE_H*4);

        view = findViewById(R.id.text_color_view);
        // White matches the default mTextColor; changeTextColor repaints this swatch whenever the
        // text color changes.
        view.setBackgroundColor(Color.parseColor("#ffffff"));
        Util.setImageSize(this, view, FRAME_SIZE+TILE_SIZE, TILE_SIZE_H);

        // 背景
        RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.back);
        backLayout.setOnTouchListener(this);
        Util.setImageSize(this,backLayout,FRAME_SIZE*4,FRAME_SIZE_H);
        // The background tile spans four cells (632 wide); back_back inside it shows the opaque
        // color or the photo.
        Util.setPosition(this, backLayout, MARGIN_SIZE, FRAME_SIZE_H*2);

        // プレビュー背景
        ImageView backBack = (ImageView)findViewById(R.id.back_back);
        backBack.setBackgroundColor(Color.parseColor(mBackColor));
        Util.setImageSize(this,backBack,FRAME_SIZE*3+TILE_SIZE,TILE_SIZE_H);

        // 背景の透明度
        RelativeLayout backTransLayout = (RelativeLayout)findViewById(R.id.back_trans);
        backTransLayout.setOnTouchListener(this);
        Util.setImageSize(this,backTransLayout,FRAME_SIZE,FRAME_SIZE_H);
        Util.setPosition(this, backTransLayout, FRAME_SIZE*3+MARGIN_SIZE, FRAME_SIZE_H*4);

        view = findViewById(R.id.back_trans_view);
        view.setBackgroundColor(Color.parseColor(BACK_TRAN_COL));
        Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

        // ラベルサイズ
        RelativeLayout nameSizeLayout = (RelativeLayout)findViewById(R.id.name_size);
        nameSizeLayout.setOnTouchListener(this);
        Util.setImageSize(this,nameSizeLayout,FRAME_SIZE,FRAME_SIZE_H);
        Util.setPosition(this, nameSizeLayout, MARGIN_SIZE, FRAME_SIZE_H*7);

        view = findViewById(R.id.name_size_view);
        view.setBackgroundColor(Color.parseColor(LABEL_SIZE_COL));
        Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);
        // Called now so the size tile shows the default mLabelSize even for a new widget; a loaded
        // row calls it again with the stored size.
        setNameSizes();

        // ラベルポジション
        RelativeLayout namePositionLayout = (RelativeLayout)findViewById(R.id.name_position);
        namePositionLayout.setOnTouchListener(this);
        Util.setImageSize(this,namePositionLayout,FRAME_SIZE*2,FRAME_SIZE_H);
        Util.setPosition(this, namePositionLayout, MARGIN_SIZE, FRAME_SIZE_H*6);

        view = findViewById(R.id.name_position_view);
        view.setBackgroundColor(Color.parseColor(LABEL_P_COL));
        Util.setImageSize(this, view, FRAME_SIZE+TILE_SIZE, TILE_SIZE_H);

        // キャンセルボタン
        RelativeLayout cancelLayout = (RelativeLayout)findViewById(R.id.cancel);
        cancelLayout.setOnTouchListener(this);
        Util.setImageSize(this,cancelLayout,FRAME_SIZE*2,FRAME_SIZE_H);
        Util.setPosition(this, cancelLayout, FRAME_SIZE*2+MARGIN_SIZE, FRAME_SIZE_H*8);

        view = findViewById(R.id.cancel_view);
        view.setBackgroundColor(Color.parseColor(CANCEL_COL));
        Util.setImageSize(this, view, FRAME_SIZE+TILE_SIZE, TILE_SIZE_H);

        // OKボタン
        RelativeLayout okLayout = (RelativeLayout)findViewById(R.id.ok);
        okLayout.setOnTouchListener(this);
        Util.setImageSize(this,okLayout,FRAME_SIZE*2,FRAME_SIZE_H);
        Util.setPosition(this, okLayout, MARGIN_SIZE, FRAME_SIZE_H*8);

        view = findViewById(R.id.ok_view);
        view.setBackgroundColor(Color.parseColor(OK_COL));
        Util.setImageSize(this, view, FRAME_SIZE+TILE_SIZE, TILE_SIZE_H);

        // アイコンの透明度
        RelativeLayout iconTransLayout = (RelativeLayout)findViewById(R.id.icon_trans);
        iconTransLayout.setOnTouchListener(this);
        Util.setImageSize(this,iconTransLayout,FRAME_SIZE,FRAME_SIZE_H);
        Util.setPosition(this, iconTransLayout, FRAME_SIZE*3+MARGIN_SIZE, FRAME_SIZE_H*3);

        view = findViewById(R.id.icon_trans_view);
        view.setBackgroundColor(Color.parseColor(ICON_TRAN_COL));
        Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

        // アイコンサイズ
        RelativeLayout iconSizeLayout = (RelativeLayout)findViewById(R.id.icon_size);
        iconSizeLayout.setOnTouchListener(this);
        Util.setImageSize(this,iconSizeLayout,FRAME_SIZE*2,FRAME_SIZE_H);
        Util.setPosition(this, iconSizeLayout, FRAME_SIZE*2+MARGIN_SIZE, FRAME_SIZE_H*5);

        view = findViewById(R.id.icon_size_view);
        view.setBackgroundColor(Color.parseColor(ICON_SIZE_COL));
        Util.setImageSize(this, view, FRAME_SIZE+TILE_SIZE, TILE_SIZE_H);

        TextView txt = (TextView)findViewById(R.id.icon_size_value);
        // Default icon size, e.g. mScale 1.5 gives (int)(120.5) = 120 and the text "120px". This
        // TextView is the only place the size is kept: setAppIcons, setIconIcons, the ICON_PHOTO2
        // result and the OK handler all parse it back.
        txt.setText(String.valueOf((int)(80.0F*mScale+0.5F))+"px");

        // アイコン選択
        RelativeLayout iconLayout = (RelativeLayout)findViewById(R.id.icon);
        iconLayout.setOnTouchListener(this);
        Util.setImageSize(this,iconLayout,FRAME_SIZE,FRAME_SIZE_H);
        Util.setPosition(this, iconLayout, FRAME_SIZE+MARGIN_SIZE, FRAME_SIZE_H*3);

        view = findViewById(R.id.icon_view);
        view.setBackgroundColor(Color.parseColor(ICON_COL));
        Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

        // アイコンカラー
        RelativeLayout iconColorLayout = (RelativeLayout)findViewById(R.id.icon_color);
        iconColorLayout.setOnTouchListener(this);
        Util.setImageSize(this,iconColorLayout,FRAME_SIZE,FRAME_SIZE_H);
        Util.setPosition(this, iconColorLayout, FRAME_SIZE*2+MARGIN_SIZE, FRAME_SIZE_H*3);

        view = findViewById(R.id.icon_color_view);
        // No background is set here; the swatch gets a color only when changeIconColor runs.
        Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

        // フォント選択
        RelativeLayout textFontLayout = (RelativeLayout)findViewById(R.id.text_font);
        textFontLayout.setOnTouchListener(this);
        Util.setImageSize(this,textFontLayout,FRAME_SIZE*2,FRAME_SIZE_H);
        Util.setPosition(this, textFontLayout, FRAME_SIZE*2+MARGIN_SIZE, FRAME_SIZE_H*7);

        view = findViewById(R.id.text_font_view);
        view.setBackgroundColor(Color.parseColor(FONT_COL));
        Util.setImageSize(this, view, FRAME_SIZE+TILE_SIZE, TILE_SIZE_H);

        // アイコン位置
        RelativeLayout iconPositionLayout = (RelativeLayout)findViewById(R.id.icon_position);
        iconPositionLayout.setOnTouchListener(this);
        Util.setImageSize(this,iconPositionLayout,FRAME_SIZE*2,FRAME_SIZE_H);
        Util.setPosition(this, iconPositionLayout, FRAME_SIZE*2+MARGIN_SIZE, FRAME_SIZE_H*6);

        view = findViewById(R.id.icon_position_view);
        view.setBackgroundColor(Color.parseColor(ICON_P_COL));
        Util.setImageSize(this, view, FRAME_SIZE+TILE_SIZE, TILE_SIZE_H);

        // Shows the default mIconPosition 4 in the position tile and draws the preview icon.
        setIconPsitions();

        // ラベルライン
        RelativeLayout textLineLayout = (RelativeLayout)findViewById(R.id.text_line);
        textLineLayout.setOnTouchListener(this);
        Util.setImageSize(this,textLineLayout,FRAME_SIZE,FRAME_SIZE_H);
        Util.setPosition(this, textLineLayout, FRAME_SIZE+MARGIN_SIZE, FRAME_SIZE_H*7);

        view = findViewById(R.id.text_line_view);
        view.setBackgroundColor(Color.parseColor(LABEL_COL));
        Util.setImageSize(this, view, TILE_SIZE, TILE_SIZE_H);

        // With the defaults these draw the preview label and its single-line mode before any
        // stored row is applied.
        setNamePsitions();
		setNameLines();

        // Widgetの追加から呼び出された場合とリスト選択から呼び出された場合の条件分岐
        Intent intent = getIntent();
        // With no extras at all, mAppWidgetId stays invalid and the check after this block
        // finishes the activity.
        Bundle extras = intent.getExtras();
        if (extras != null) {

        	String name = null;

        	// リスト選択から呼び出された場合
        	int id = extras.getInt(WIDGET_ID);
        	if(id != 0){
        		// The row is looked up by its DB id; moveToFirst assumes the query returned that
        		// row.
        		DB db = new DB(this);
        		Cursor c = db.select_widget_list_by_id(id);
        		c.moveToFirst();

        		// The widget id comes from the row, so OK later deletes and rewrites the row of
        		// the same widget.
        		mAppWidgetId = c.getInt(c.getColumnIndex("widget_id"));

        		// アプリの情報を取得
        		mAct = c.getString(c.getColumnIndex("act"));

	        	// The stored PNG bytes are kept so OK can save them unchanged while mModIcon stays
	        	// 0.
	        	mOriginIcon = c.getBlob(c.getColumnIndex("icon"));
        		mIconBitmap = BitmapFactory.decodeByteArray(mOriginIcon, 0, mOriginIcon.length);

        		// 文字色を決定
        		int name_color = c.getInt(c.getColumnIndex("name_color"));
        		// Colors are stored as ints and turned back into the string form the rest of the
        		// class parses with Color.parseColor.
        		mTextColor = Util.getColorStr(name_color);

        		// 文字の透明度を決定
        		mTextTrans = c.getInt(c.getColumnIndex("name_trans"));

        		mBackTrans = c.getInt(c.getColumnIndex("back_trans"));
        		// The column name "icon_tarns" is read as it stands; it has to match the column
        		// the DB layer writes.
        		mIconTrans= c.getInt(c.getColumnIndex("icon_tarns"));

        		// アプリ名
	        	name = c.getString(c.getColumnIndex("name"));

	        	// 背景画像が保存されていた場合にはBitmapに変換
            	mBackFlg = c.getInt(c.getColumnIndex("back_flg"));
            	// back_img is null when the widget never had a photo background, in which case
            	// mPhotoBitmap stays null.
            	mOriginPhoto = c.getBlob(c.getColumnIndex("back_img"));
            	if(mOriginPhoto != null){
            		mPhotoBitmap = BitmapFactory.decodeByteArray(mOriginPhoto, 0, mOriginPhoto.length);
            	}

            	// 背景色を取得
            	int back_color = c.getInt(c.getColumnIndex("back_color"));
            	mBackColor = Util.getColorStr(back_color);

            	// アイコンサイズ
            	TextView txt1 = (TextView)findViewById(R.id.icon_size_value);
        		// The stored icon size is written straight into icon_size_value, because that text
        		// is where the size is held.
        		txt1.setText(String.valueOf(c.getInt(c.getColumnIndex("icon_size")))+"px");

        		// ラベルサイズ
        		mLabelSize = c.getInt(c.getColumnIndex("name_size"));

        		// ラベル位置
        		mLabelPosition = c.getInt(c.getColumnIndex("name_position"));

        		// These refresh with the stored size and position; change_icon is not loaded yet,
        		// so this pass draws the app icon.
        		setNameSizes();
        		setNamePsitions();

        		mOriginChange = c.getBlob(c.getColumnIndex("change_icon"));
            	if(mOriginChange != null){
            		// When a replacement icon was stored, later refreshes draw it instead of the
            		// app icon.
            		mChangeIcon = BitmapFactory.decodeByteArray(mOriginChange, 0, mOriginChange.length);
            	}

            	// アイコンの色を決定
            	int icon_color = c.getInt(c.getColumnIndex("icon_color"));
        		// 0 means no tint, which is what the OK handler writes when mIconColor is null.
        		if(icon_color != 0){
        			mIconColor = Util.getColorStr(icon_color);

        			// 変更されたカラーを反映
        			changeIconColor();
        		}

        		// uriの取得
        		String uri = c.getString(c.getColumnIndex("image_uri"));
        		try{
        			// The stored URI is restored only when Util.getPath resolves it to a file that
        			// still exists; any exception while resolving, for example from a missing
        			// string, leaves mUri and mUriOrigin null.
        			File file = new File(Util.getPath(this, Uri.parse(uri)));
        			if(file.exists()){
        				mUriOrigin = Uri.parse(uri);
        				mUri = mUriOrigin;
        			}
        		} catch(Exception e){}

        		// 文字フォント
        		mFontNo = c.getInt(c.getColumnIndex("font_no"));

        		// 変更されたフォントを反映
        		changeLabelFont();

        		// アプリのクラス名
        		mClassName = c.getString(c.getColumnIndex("class_name"));

        		// アイコン位置
          		mIconPosition = c.getInt(c.getColumnIndex("icon_position"));
        		// Refreshes the icon position tile and redraws the preview icon with the stored
        		// position.
        		setIconPsitions();

        		// ラベル行
          		mLines = c.getInt(c.getColumnIndex("text_lines"));
          		// Applies the stored line mode to the preview text before the label is redrawn
          		// below.
          		setNameLines();

        		// アイコンの透明度
        		changeIconTrans(mIconTrans);

        		// 背景の透明度
        		changeBackTrans(mBackTrans);

        		// 文字の透明度を反映
        		changeTextTrans(mTextTrans);

        		// ラベル再表示
        		setAppNames(name);
        		// The last redraw, after the stored name has been set, so a custom-font label
        		// bitmap shows the stored text with every other loaded setting.
        		setNamePsitions();

        		// カーソルを破棄
        		c.close();
        		// Cursor and DB are closed only on this edit path; the new-widget path never opens
        		// them.
        		db.close();
        	} else{
        		// Widgetの追加から呼び出された場合
        		mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        	}
        }

    	// finish() does not return from onCreate, so the ad setup and listener wiring below still
    	// run before the activity closes.
    	if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

    	// With a Japanese default locale the ads come from the web view set up by Util; otherwise
    	// the layout's AdView, if present, loads a request.
    	if(Locale.JAPAN.equals(Locale.getDefault())){
	    	// Utilクラスの生成とwebViewの初期化
	    	mUtil = new Util();
	    	Util.setImageSize(this, R.id.webview, Util.SUPPORTSIZEX, 100);
	    	// mUtil is only created on this path, which is why onDestroy checks it for null.
	    	mUtil.setupWebView(this, R.string.ad_home, Util.SUPPORTSIZEX);
    	} else{
    		AdView adView = (AdView)findViewById(R.id.adView);
    		if(adView != null){
    			// The AdView is looked up and null-checked because the layout may not contain one.
    			adView.loadAd(new AdRequest());
    		}
    	}

    	// ButtonにListenerを設定
    	setAppList();
    	// Listeners are attached after all state is restored, so no dialog can open before the
    	// fields hold their loaded values.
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

	//-----------------------------------------------------------------------------
	// Method Name： onStart
	// 機能： スタート
	//-----------------------------------------------------------------------------
    @Override
    protected void onStart() {
        // Only passes through to the framework.
        super.onStart();
    }

	//-----------------------------------------------------------------------------
	// Method Name： onDestroy
	// 機能： アクティビティ終了
	//-----------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
    	if (mUtil!=null) {
            // Releases the web view that onCreate set up for the Japanese-locale ads.
            mUtil.releaseWebView();
        }
    }

	//-----------------------------------------------------------------------------
	// Method Name： onTouch
	// 機能： onTouchイベントの処理
	//-----------------------------------------------------------------------------
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Pressed tiles get a translucent highlight; release and cancel both clear it to fully
			// transparent.
			v.setBackgroundColor(0xcc9999cc);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        	v.setBackgroundColor(0x00000000);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        	v.setBackgroundColor(0x00000000);
        }
		// Returning false leaves the event unconsumed, so the tile's click listener still fires
		// after the highlight.
		return false;
	}

	//-----------------------------------------------------------------------------
	// Method Name： setAppNames
	// 機能： アプリの文字列の再設定
	//-----------------------------------------------------------------------------
	private void setAppNames(String str){

		TextView t = (TextView)findViewById(R.id.app_name_value);
	    // app_name_value is the source of the label text: setNamePsitions draws the custom-font
	    // bitmap from it and the OK handler saves it as the name.
	    t.setText(str);

	    t = (TextView)findViewById(R.id.prev_text);
	    // prev_text shows the label when no custom font is chosen.
	    t.setText(str);
	}

	//-----------------------------------------------------------------------------
	// Method Name： setNameSizes
	// 機能： テキストサイズの設定
	//-----------------------------------------------------------------------------
	private void setNameSizes(){
		// The string resource is found by name; mLabelSize 3 looks up "label_size_str3". The value
		// must be one the dialog offers, 0 to 7, so that a matching string exists.
		int id = getResources().getIdentifier("label_size_str" + mLabelSize, "string", getPackageName());

		TextView t = (TextView)findViewById(R.id.name_size_value);
    	t.setText(getString(id));

    	t = (TextView)findViewById(R.id.prev_text);
    	// Util.getTextSize maps the size index to sp; setNamePsitions turns the same value into
    	// pixels for the bitmap label.
    	t.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.getTextSize(mLabelSize));
	}

	//-----------------------------------------------------------------------------
	// Method Name： setNamePsitions
	// 機能： テキストの配置の再設定
	//-----------------------------------------------------------------------------
	private void setNamePsitions(){
		// Same lookup by name, "label_position" plus mLabelPosition, which the position dialog
		// keeps within 0 to 6.
		int id = getResources().getIdentifier("label_position" + mLabelPosition, "string", getPackageName());

		TextView t = (TextView)findViewById(R.id.name_position_value);
    	t.setText(getString(id));

    	ImageView v = (ImageView)findViewById(R.id.prev_text2);
    	t = (TextView)findViewById(R.id.prev_text);

    	// Font 0 shows the TextView and hides the bitmap view; any other font hides the TextView
    	// and draws the label into prev_text2, so only one of the two is ever visible.
    	if(mFontNo == 0){
    		t.setVisibility(View.VISIBLE);
	    	v.setVisibility(View.INVISIBLE);

	    	// テキストの位置を変更
	    	t.setLayoutParams(Util.getLayoutParams(this, mLabelPosition));
	    	// Positions 0 and 2 align left, 1 and 3 right, 4 to 6 centre; any other value leaves
	    	// the gravity as it was.
	    	switch(mLabelPosition){
	    	case 0:
	    	case 2:
	    		t.setGravity(Gravity.LEFT);
	    		break;
	    	case 1:
	    	case 3:
	    		t.setGravity(Gravity.RIGHT);
	    		break;
	    	case 4:
	    	case 5:
	    	case 6:
	    		t.setGravity(Gravity.CENTER_HORIZONTAL);
	    		break;
	    	}
    	} else{
	    	t.setVisibility(View.INVISIBLE);
	    	v.setVisibility(View.VISIBLE);

	    	// Transparency is a percent: mTextTrans 0 gives alpha 255, and 50 gives 50*2.55F =
	    	// 127.49…, truncated to 127, so alpha 128.
	    	int a = 255 - (int)(mTextTrans*2.55F);
            int r = Color.red(Color.parseColor(mTextColor));
            int g = Color.green(Color.parseColor(mTextColor));
            int b = Color.blue(Color.parseColor(mTextColor));
            int argb = Color.argb(a, r, g, b);

            // The paint carries the color with alpha, the label size converted from sp to pixels,
            // and the typeface for mFontNo.
            Paint paint = Util.getPaint(argb, Util.convertSptoPix(this,Util.getTextSize(mLabelSize)),
	    			Util.getTypface(this, mFontNo));

	    	TextView txt = (TextView)findViewById(R.id.app_name_value);
	    	// The bitmap is rebuilt from the current label text, so setAppNames must run before
	    	// this method whenever the name changes.
	    	v.setImageBitmap(Util.createLabelBitmap(
					txt.getText().toString(), paint, mLines, mLabelPosition));

	    	// レイアウトポジションの設定
	    	v.setLayoutParams(Util.getLayoutParams(this, mLabelPosition));
    	}
    	// setAppIcons draws the app icon into the preview only when there is no replacement icon,
    	// and setIconIcons then draws the replacement when there is one, so each refresh ends with
    	// the right icon.
    	setAppIcons();
    	setIconIcons();
	}

	//-----------------------------------------------------------------------------
	// Method Name： setIconPsitions
	// 機能： アイコンの配置の再設定
	//-----------------------------------------------------------------------------
	private void setIconPsitions(){
		// "icon_position" plus mIconPosition names the string shown in the tile; the dialog keeps
		// the index within 0 to 8.
		int id = getResources().getIdentifier("icon_position" + mIconPosition, "string", getPackageName());

		TextView t = (TextView)findViewById(R.id.icon_position_value);
    	t.setText(getString(id));

    	// アイコンの設定とレイアウトの変更
    	setAppIcons();
    	setIconIcons();
	}

	//-----------------------------------------------------------------------------
	// Method Name： setIconSize
	// 機能： アイコンの文字列を再設定
	//-----------------------------------------------------------------------------
	private void setIconSize(String str){
		TextView t = (TextView)findViewById(R.id.icon_size_value);
    	// Setting the text is how the icon size is stored; every reader strips the "px" suffix
    	// again before parsing.
    	t.setText(str+"px");
	}

	//-----------------------------------------------------------------------------
	// Method Name： setAppIcons
	// 機能： アイコンの設定変更
	//-----------------------------------------------------------------------------
	private void setAppIcons(){
		// With no app icon yet, nothing changes and the placeholder from onCreate stays.
		if(mIconBitmap != null){
            // 右上に表示するアイコンを作成
        	Bitmap bm = Bitmap.createScaledBitmap(mIconBitmap, (int)(mScale*80.0F+0.5F), (int)(mScale*80.0F+0.5F), true);
        	ImageView v1 = (ImageView)findViewById(R.id.app_icon);
        	// The tile thumbnail is kept fully opaque; icon transparency applies only to prev_icon
        	// through changeIcon.
        	v1.setAlpha(255);
        	v1.setImageBitmap(bm);

        	// プレビュー用のアイコンを作成
    		TextView txt = (TextView)findViewById(R.id.icon_size_value);
			// The preview icon size comes from the icon size tile's text, e.g. "120px" becomes
			// 120.
			int size  = Integer.valueOf(txt.getText().toString().replace("px", ""));

    		bm = Bitmap.createScaledBitmap(mIconBitmap, size, size, true);

    		// When a replacement icon exists, the preview is left for setIconIcons, and only the
    		// alpha is applied below.
    		if(mChangeIcon == null){
    			ImageView v = (ImageView)findViewById(R.id.prev_icon);

    			if(mIconPosition==4){
	    			// Position 4 pads the icon through Util.pad, with 10*mScale as the offset (15
	    			// at mScale 1.5) and the label position as a further argument; other positions
	    			// use the scaled bitmap as is.
	    			v.setImageBitmap(Util.pad(bm, 0, (int)(10.0F*mScale), mLabelPosition));
    			} else{
        			v.setImageBitmap(bm);
    			}

    			// Layout params come from Util for the chosen icon position, so moving the icon
    			// needs only mIconPosition.
    			v.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));
    		}

			// アイコンの透明度を変更
			changeIcon();
		}
	}

	//-----------------------------------------------------------------------------
	// Method Name： changeBackPhoto
	// 機能： 背景の画像を変更
	//-----------------------------------------------------------------------------
	private void changeBackPhoto(){

		// 右上に表示する背景を作成
		ImageView v = (ImageView)findViewById(R.id.back_back);
		// A zero background color is fully transparent, so only the photo shows in the thumbnail.
		v.setBackgroundColor(0x0000000);
		v.setImageBitmap(mPhotoBitmap);

		// プレビュー用の背景を作成
		ImageView v1 = (ImageView)findViewById(R.id.prev_back);
		v1.setBackgroundColor(0x0000000);
    	v1.setImageBitmap(mPhotoBitmap);
    	// Only the preview gets the background transparency; the thumbnail inside the background
    	// tile stays opaque.
    	v1.setAlpha(255 - (int)(mBackTrans*2.55F));
	}

	//-----------------------------------------------------------------------------
	// Method Name： changeIconTrans
	// 機能： アイコンの透明度を変更
	//-----------------------------------------------------------------------------
	private void changeIconTrans(int progress){
		TextView v = (TextView)findViewById(R.id.icon_trans_value);
		// The tile shows the transparency as a percent, e.g. "40%".
		v.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());

		// アイコンにアルファ値を設定
		changeIcon();
	}

	//-----------------------------------------------------------------------------
	// Method Name： changeBackTrans
	// 機能： 背景の透明度を変更
	//-----------------------------------------------------------------------------
	private void changeBackTrans(int progress){
		TextView v = (TextView)findViewById(R.id.back_trans_value);
		v.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());

    	// 背景にアルファ値を設定
		if(mBackFlg==0){
			// mBackFlg decides which background the new transparency is applied to: 0 redraws the
			// color, 1 redraws the photo.
			changeBackColor();
		} else{
			changeBackPhoto();
		}
	}

	//-----------------------------------------------------------------------------
	// Method Name： changeTextTrans
	// 機能： 文字の透明度を変更
	//-----------------------------------------------------------------------------
	private void changeTextTrans(int progress){
		TextView v = (TextView)findViewById(R.id.text_trans_value);
		// After the percent text, changeTextColor recomputes the text alpha from mTextTrans.
		v.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());

		// 文字のアルファ値とRGB値を変更
		changeTextColor();
	}

	//-----------------------------------------------------------------------------
	// Method Name： changeIcon
	// 機能： アイコンの透明度を変更
	//-----------------------------------------------------------------------------
	private void changeIcon(){
		ImageView v = (ImageView)findViewById(R.id.prev_icon);
		// Same percent mapping as the label: 0 gives alpha 255, 50 gives 128.
		v.setAlpha(255 - (int)(mIconTrans*2.55F));
	}

	//-----------------------------------------------------------------------------
	// Method Name： changeTextColor
	// 機能： 文字色の反映
	//-----------------------------------------------------------------------------
	private void changeTextColor(){

		// 文字色の設定(フレーム部分)
		TextView t = (TextView)findViewById(R.id.prev_text);

		// Alpha comes from mTextTrans; the color string is parsed once per channel.
		int a = 255 - (int)(mTextTrans*2.55F);
		int r = Color.red(Color.parseColor(mTextColor));
		int g = Color.green(Color.parseColor(mTextColor));
		int b = Color.blue(Color.parseColor(mTextColor));
		int argb = Color.argb(a, r, g, b);

		// This sets the TextView label; the bitmap label for custom fonts is redrawn by
		// setNamePsitions at the end.
		t.setTextColor(argb);

		// 文字色のプレビュー変更
		View v = findViewById(R.id.text_color_view);
		int rgb = Color.rgb(r, g, b);
		// The swatch uses the color without the transparency, so a very transparent label still
		// shows its hue in the tile.
		v.setBackgroundColor(rgb);

		// 文字色の反映
		setNamePsitions();
	}

	//-----------------------------------------------------------------------------
	// Method Name： changeBackColor
	// 機能： 背景色の反映
	//-----------------------------------------------------------------------------
	private void changeBackColor(){

		// プレビュー用の背景
		ImageView v = (ImageView)findViewById(R.id.prev_back);

		// The double constant gives the same result as the float form elsewhere: 50*2.55 =
		// 127.49…, truncated to 127, alpha 128.
		int a = 255 - (int)(mBackTrans*2.55);
		int r =Color.red(Color.parseColor(mBackColor));
		int g =Color.green(Color.parseColor(mBackColor));
		int b =Color.blue(Color.parseColor(mBackColor));
		int argb = Color.argb(a, r, g, b);

    	v.setImageBitmap(null);
    	// The image is cleared first because an image set by changeBackPhoto would otherwise cover
    	// the color.
    	v.setBackgroundColor(argb);

		// 右上に表示する背景
		ImageView v1 = (ImageView)findViewById(R.id.back_back);

		int rgb = Color.rgb(r, g, b);
    	v1.setImageBitmap(null);
    	// The thumbnail inside the background tile shows the color without the transparency.
    	v1.setBackgroundColor(rgb);
	}

	//-----------------------------------------------------------------------------
	// Method Name： setOKButton
	// 機能： OKボタン選択処理
	//-----------------------------------------------------------------------------
	private void setOKButton(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.ok);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// An app or shortcut icon is required; editing a stored widget always has one from
				// the DB, so only a new widget with nothing chosen reaches the toast.
				if(mIconBitmap != null){
					byte[] iconBytes = null;
					byte[] photoBytes = null;
					byte[] changeBytes = null;
					try {
						// Unchanged icons reuse the stored bytes instead of encoding mIconBitmap
						// again.
						if(mModIcon==0){
							iconBytes = mOriginIcon;
						} else{
							ByteArrayOutputStream output = new ByteArrayOutputStream();
							// PNG is lossless, so the quality argument has no effect on it.
							mIconBitmap.compress(CompressFormat.PNG, 100, output);
							iconBytes = output.toByteArray();
							output.close();
						}
						// Without a photo, photoBytes stays null and the row gets no back_img.
						if(mPhotoBitmap!=null){
							if(mModPhoto==0){
								photoBytes = mOriginPhoto;
							} else{
								ByteArrayOutputStream output = new ByteArrayOutputStream();
								// Background photos are stored as JPEG at quality 100, the same
								// format startCrop asked the crop activity for.
								mPhotoBitmap.compress(CompressFormat.JPEG, 100, output);
								photoBytes = output.toByteArray();
								output.close();
							}
						}
						// The replacement icon follows the same rule: stored bytes unless
						// mModChange is 1, PNG otherwise.
						if(mChangeIcon!=null){
							if(mModChange==0){
								changeBytes = mOriginChange;
							} else{
								ByteArrayOutputStream output = new ByteArrayOutputStream();
								mChangeIcon.compress(CompressFormat.PNG, 100, output);
								changeBytes = output.toByteArray();
								output.close();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					String uri = null;
					// Only an image that was cropped or restored in onCreate gives an image_uri;
					// otherwise the column is saved as null.
					if(mUriOrigin!=null){
						uri = mUriOrigin.toString();
					}

					TextView t = (TextView)findViewById(R.id.app_name_value);
		            TextView sizeView = (TextView)findViewById(R.id.icon_size_value);
					// The saved icon size is parsed from the tile text, the same way the preview
					// reads it.
					int size  = Integer.valueOf(sizeView.getText().toString().replace("px", ""));
					int textColor = Color.parseColor(mTextColor);
		            int backColor = Color.parseColor(mBackColor);
		            // Without a tint, 0 is stored, which is the value onCreate treats as "no icon
		            // color".
		            int iconColor = 0;
		            if(mIconColor!=null){
		            	iconColor = Color.parseColor(mIconColor);
		            }

		            DB db = new DB(ConfigActivity6.this);
		            // The old row for this widget id is deleted before the insert, so saving
		            // always leaves one row per widget, tagged with WIDGET_CODE.
		            db.delete_widget_list_by_widget_id(mAppWidgetId);
		            db.insert_widget_list(WIDGET_CODE, mAppWidgetId,
	                		mAct, iconBytes, t.getText().toString(),
	                        textColor, mTextTrans, mBackTrans, mIconTrans, size, mBackFlg, photoBytes, backColor,
	                        mLabelSize, mLabelPosition, changeBytes, iconColor, uri, mFontNo, mClassName,
	                        mIconPosition, mLines);
		            db.close();

	            	// 作成を正常終了
	            	Intent resultValue = new Intent();
	            	// The result carries WIDGET_CODE and the widget id that the row was saved
	            	// under.
	            	resultValue.putExtra("code", WIDGET_CODE);
	            	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	            	setResult(RESULT_OK, resultValue);

	            	// Widgetの更新ブロードキャストの発行
	            	Intent widgetUpdate = new Intent("com.talvolin.UPDATE_WIDGET6");
	            	// The update broadcast goes out only after db.close, once the row is written.
	            	sendBroadcast(widgetUpdate);

	            	finish();
				} else{
					// The activity stays open so the user can still pick an app or shortcut.
					Toast.makeText(ConfigActivity6.this, getString(R.string.toast_act), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setCancelButton
	// 機能： キャンセルボタン選択処理
	//-----------------------------------------------------------------------------
	private void setCancelButton(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.cancel);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
            	// The result is still the RESULT_CANCELED preset in onCreate, so nothing is saved.
            	finish();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setAppList
	// 機能： アプリ選択処理
	//-----------------------------------------------------------------------------
	private void setAppList(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.app);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

            	// アプリかショートカットを選択するダイアログの作成
                CharSequence[] items = { getString(R.string.item_apps),  getString(R.string.item_shortcuts)};

                AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
	    		builder.setTitle(getString(R.string.item_title_act));
	        	builder.setItems(items, new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, int item) {
	    	            // The choice is matched by its label text; a label change in
	    	            // R.string.item_apps would still match because both sides use the same
	    	            // resource.
	    	            if(items[item].equals(getString(R.string.item_apps))){
	    	            	Intent i = new Intent(ConfigActivity6.this, AppListActivity.class);
	    	            	startActivityForResult(i, APP_LIST);
	    	            } else{
	    	            	// The system activity picker lists handlers of ACTION_CREATE_SHORTCUT;
	    	            	// its answer comes back as SHORTCUT_PICK and is launched again for
	    	            	// SHORTCUT_CRE.
	    	            	Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY);
					        intent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
					        intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.item_shortcuts));
					        startActivityForResult(intent, SHORTCUT_PICK);
	    	            }
	    	        }
	    	    });
	        	builder.setNegativeButton("Cancel",null);
	        	builder.create();
	        	builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setAppName
	// 機能： アプリ名の変更処理
	//-----------------------------------------------------------------------------
	private void setAppName(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.app_name);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				View view = LayoutInflater.from(ConfigActivity6.this).
					inflate(R.layout.name_edit, null, false);
		        // The edit field is filled with the current label text before the dialog opens.
		        final EditText editText = (EditText)view.findViewById(R.id.edit);

		        TextView t = (TextView)findViewById(R.id.app_name_value);
		        editText.setText(t.getText());

		        AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
		        builder.setTitle(getString(R.string.dialog_label));
		        builder.setView(view);

		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The new name goes to both label views first, and setNamePsitions then
						// rebuilds the custom-font bitmap from it.
						setAppNames(editText.getText().toString());
						setNamePsitions();
					}
				});
		        builder.setNegativeButton("Cancel",null);
		        builder.create();
		        builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setIconSize
	// 機能： アイコンのサイズ変更処理
	//-----------------------------------------------------------------------------
	private void setIconSize(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.icon_size);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				View view = LayoutInflater.from(ConfigActivity6.this).
					inflate(R.layout.size_edit, null, false);
		        final EditText editText = (EditText)view.findViewById(R.id.edit);

		        TextView t = (TextView)findViewById(R.id.icon_size_value);
		        // The field shows the bare number; the "px" suffix is added again by
		        // setIconSize(String).
		        editText.setText(t.getText().toString().replace("px", ""));

		        AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
		        builder.setTitle(getString(R.string.dialog_size));
		        builder.setView(view);

		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Accepts one to nine significant digits after any leading zeros, so "007"
						// becomes 7 and any accepted value fits an int; "0", an empty field or a
						// sign are ignored and the dialog just closes.
						if (!editText.getText().toString().matches("0*[1-9][0-9]{0,8}")) return;
						setIconSize(editText.getText().toString());
						setAppIcons();
						// Both preview paths are redrawn because either the app icon or the
						// replacement icon may be the one showing.
						setIconIcons();
					}
				});
		        builder.setNegativeButton("Cancel",null);
		        builder.create();
		        builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setBackground
	// 機能： 背景選択処理
	//-----------------------------------------------------------------------------
	private void setBackground(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.back);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

            	// カラーピッカーか背景画像いづれかを選択
                CharSequence[] items = {getString(R.string.item_back_color),getString(R.string.item_album)};

                AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
	    		builder.setTitle(getString(R.string.item_title_choice));
	        	builder.setItems(items, new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, int item) {
	    	            // Color opens the picker; anything else is the photo choice.
	    	            if(items[item].equals(getString(R.string.item_back_color))){
	    	            	Intent i = new Intent(ConfigActivity6.this, ColorPickerActivity.class);
			        		// The current background color is passed under COLOR_NAME so the
			        		// picker can start from it.
			        		i.putExtra(COLOR_NAME, mBackColor);
			        		startActivityForResult(i, BACK_COLOR);
	    	            } else{
	    	            	// 最初もしくは画像からの選択の場合
	    	        		if(mUri==null){

	    	        			// The picker is opened only when no image is known yet; with mUri
	    	        			// set, the earlier image goes straight back into startCrop.
	    	        			Intent i = new Intent();
	    	        			i.setType("image/*");
	    	        			i.setAction(Intent.ACTION_GET_CONTENT);
	    	        			startActivityForResult(i, BACK_PHOTO);
	    	        		} else{
	    	            	// 一度写真を選択した場合
	    	        			startCrop();
	    	        		}
	    	            }
	    	        }
	    	    });
	        	builder.setNegativeButton("Cancel",null);
	        	builder.create();
	        	builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setIconTrans
	// 機能： アイコンの透明度変更処理
	//-----------------------------------------------------------------------------
	private void setIconTrans(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.icon_trans);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The current value is kept so Cancel can restore it, because the seek bar changes
				// mIconTrans while it moves.
				final int trans = mIconTrans;

				View view = LayoutInflater.from(ConfigActivity6.this).inflate(R.layout.seek, null);
		        TextView t = (TextView)view.findViewById(R.id.progress);
		        t.setText(new StringBuilder(String.valueOf(String.valueOf(mIconTrans))).append("%").toString());

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
		        seekBar.setMax(100);
		        // The seek bar runs 0 to 100, the same percent scale the alpha formulas expect.
		        seekBar.setProgress(mIconTrans);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

		            public void onStopTrackingTouch(SeekBar seekBar){
		            }
		            public void onStartTrackingTouch(SeekBar seekBar) {
		            }
		            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		            	// The field is updated live, but the preview changes only when OK calls
		            	// changeIconTrans.
		            	mIconTrans = progress;
		            	t.setText(new StringBuilder(String.valueOf(String.valueOf(progress))).append("%").toString());
		            }
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
		        builder.setTitle(getString(R.string.dialog_icon_trans));
		        builder.setView(view);

		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Applies the value the seek bar left in mIconTrans to the tile text and
						// the preview icon.
						changeIconTrans(mIconTrans);
					}
				});
		        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Restores the value from before the dialog; the preview was never
						// changed, so nothing needs redrawing.
						mIconTrans = trans;
					}
				});
		        builder.create();
		        builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setBackTrans
	// 機能： 背景の透明度変更処理
	//-----------------------------------------------------------------------------
	private void setBackTrans(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.back_trans);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Snapshot for Cancel, as in the icon transparency dialog.
				final int trans = mBackTrans;

				View view = LayoutInflater.from(ConfigActivity6.this).inflate(R.layout.seek, null);
		        TextView t = (TextView)view.findViewById(R.id.progress);
		        t.setText(new StringBuilder(String.valueOf(String.valueOf(mBackTrans))).append("%").toString());

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
		        seekBar.setMax(100);
		        seekBar.setProgress(mBackTrans);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

		            public void onStopTrackingTouch(SeekBar seekBar){
		            }
		            public void onStartTrackingTouch(SeekBar seekBar) {
		            }
		            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		            	// Changed live; applied on OK through changeBackTrans, which picks the
		            	// color or photo path from mBackFlg.
		            	mBackTrans = progress;
		            	t.setText(new StringBuilder(String.valueOf(String.valueOf(progress))).append("%").toString());
		            }
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
		        builder.setTitle(getString(R.string.dialog_back_trans));
		        builder.setView(view);

		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						changeBackTrans(mBackTrans);
					}
				});
		        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Restores mBackTrans from the snapshot.
						mBackTrans = trans;
					}
				});
		        builder.create();
		        builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setTextTrans
	// 機能： 文字の透明度変更処理
	//-----------------------------------------------------------------------------
	private void setTextTrans(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.text_trans);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Snapshot for Cancel, as in the other transparency dialogs.
				final int trans = mTextTrans;

				View view = LayoutInflater.from(ConfigActivity6.this).inflate(R.layout.seek, null);
		        TextView t = (TextView)view.findViewById(R.id.progress);
		        t.setText(new StringBuilder(String.valueOf(String.valueOf(mTextTrans))).append("%").toString());

				SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekbar);
		        seekBar.setMax(100);
		        seekBar.setProgress(mTextTrans);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

		            public void onStopTrackingTouch(SeekBar seekBar){
		            }
		            public void onStartTrackingTouch(SeekBar seekBar) {
		            }
		            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		            	// Changed live; on OK, changeTextTrans recomputes the text alpha and
		            	// redraws the label.
		            	mTextTrans = progress;
		            	t.setText(new StringBuilder(String.valueOf(String.valueOf(progress))).append("%").toString());
		            }
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
		        builder.setTitle(getString(R.string.dialog_label_trans));
		        builder.setView(view);

		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						changeTextTrans(mTextTrans);
					}
				});
		        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Restores mTextTrans from the snapshot.
						mTextTrans = trans;
					}
				});
		        builder.create();
		        builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setTextColor
	// 機能： 文字色変更処理
	//-----------------------------------------------------------------------------
	private void setTextColor(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.text_color);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(ConfigActivity6.this, ColorPickerActivity.class);
				// The picker starts from the current text color; the chosen one returns as
				// TEXT_COLOR.
				i.putExtra(COLOR_NAME, mTextColor);
        		startActivityForResult(i, TEXT_COLOR);
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setAdIcon
	// 機能： アプリへのリンク
	//-----------------------------------------------------------------------------
	private void setAdIcon(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.title);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Opens the app_url string with ACTION_VIEW.
				Uri uri = Uri.parse(getString(R.string.app_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setAd1Icon
	// 機能： 広告アプリへのリンク
	//-----------------------------------------------------------------------------
	private void setAd1Icon(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.ad1);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Opens the ad1_url string with ACTION_VIEW.
				Uri uri = Uri.parse(getString(R.string.ad1_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setNameSize
	// 機能： ラベルサイズ変更
	//-----------------------------------------------------------------------------
	private void setNameSize(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.name_size);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Item index equals the label size index, 0 to 7, which setNameSizes turns into
				// "label_size_str" resources.
				CharSequence[] items = { getString(R.string.label_size0),getString(R.string.label_size1),
						getString(R.string.label_size2),getString(R.string.label_size3),
						getString(R.string.label_size4),getString(R.string.label_size5),getString(R.string.label_size6),
						getString(R.string.label_size7)};

	    		AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
	    		builder.setTitle(getString(R.string.view_label_size));
	    		// The current size is preselected; picking an item applies it at once and closes
	    		// the dialog, so Cancel only dismisses.
	    		builder.setSingleChoiceItems(items, mLabelSize, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	                	// 選択されたタグを保持
	                	mLabelSize = item;

	                	// ラベルの設定
	                	setNameSizes();
	                	// setNamePsitions follows so a custom-font bitmap is redrawn at the new
	                	// size.
	                	setNamePsitions();

	                	// ダイアログを閉じる
	                	dialog.cancel();
	                }
	    		});
	            builder.setNegativeButton("Cancel", null);
	            builder.create();
				builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setNamePosition
	// 機能： ラベルポジション変更
	//-----------------------------------------------------------------------------
	private void setNamePosition(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.name_position);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Seven items for indexes 0 to 6, the range the gravity switch in setNamePsitions
				// handles.
				CharSequence[] items = { getString(R.string.label_position0),getString(R.string.label_position1),
						getString(R.string.label_position2),getString(R.string.label_position3),
						getString(R.string.label_position4),getString(R.string.label_position5),
						getString(R.string.label_position6)};

	    		AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
	    		builder.setTitle(getString(R.string.view_label_position));
	    		// Selecting applies the position at once and closes the dialog.
	    		builder.setSingleChoiceItems(items, mLabelPosition, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	                	// 選択されたタグを保持
	                	mLabelPosition = item;

	                	// ラベル位置の変更
	                	setNamePsitions();

	                	// ダイアログを閉じる
	                	dialog.cancel();
	                }
	    		});
	            builder.setNegativeButton("Cancel", null);
	            builder.create();
				builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setIconPosition
	// 機能： アイコンポジション変更
	//-----------------------------------------------------------------------------
	private void setIconPosition(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.icon_position);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Nine icon positions, 0 to 8; index 4 is the one that gets the Util.pad treatment
				// in the preview.
				CharSequence[] items = {
						getString(R.string.icon_position0),
						getString(R.string.icon_position1),
						getString(R.string.icon_position2),
						getString(R.string.icon_position3),
						getString(R.string.icon_position4),
						getString(R.string.icon_position5),
						getString(R.string.icon_position6),
						getString(R.string.icon_position7),
						getString(R.string.icon_position8)};

	    		AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
	    		builder.setTitle(getString(R.string.view_icon_position));
	    		// Selecting applies at once through setIconPsitions and closes the dialog.
	    		builder.setSingleChoiceItems(items, mIconPosition, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	                	// 選択されたタグを保持
	                	mIconPosition = item;

	                	// アイコン位置の変更
	                	setIconPsitions();

	                	// ダイアログを閉じる
	                	dialog.cancel();
	                }
	    		});
	            builder.setNegativeButton("Cancel", null);
	            builder.create();
				builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setIconIcons
	// 機能： アイコンの設定変更
	//-----------------------------------------------------------------------------
	private void setIconIcons(){
		// Without a replacement icon this does nothing; setAppIcons is then responsible for the
		// preview.
		if(mChangeIcon != null){
            // 右上に表示するアイコンを作成
        	Bitmap bm = Bitmap.createScaledBitmap(mChangeIcon, (int)(mScale*80.0F+0.5F), (int)(mScale*80.0F+0.5F), true);
        	ImageView v1 = (ImageView)findViewById(R.id.icon_icon);
        	// Thumbnail kept opaque, as for the app icon.
        	v1.setAlpha(255);
        	v1.setImageBitmap(bm);

        	// プレビュー用のアイコンを作成
    		TextView txt = (TextView)findViewById(R.id.icon_size_value);
			// Same size source as setAppIcons, so both icons preview at the size in the icon size
			// tile.
			int size  = Integer.valueOf(txt.getText().toString().replace("px", ""));

    		bm = Bitmap.createScaledBitmap(mChangeIcon, size, size, true);
			ImageView v = (ImageView)findViewById(R.id.prev_icon);
			// Position 4 pads the same way as in setAppIcons, so swapping icons keeps the layout.
			if(mIconPosition==4){
    			v.setImageBitmap(Util.pad(bm, 0, (int)(10.0F*mScale), mLabelPosition));
			} else{
        		v.setImageBitmap(bm);
			}
			v.setLayoutParams(Util.getIconLayoutParams(this, mIconPosition));

			// アイコンの透明度を変更
			changeIcon();
		}
	}

	//-----------------------------------------------------------------------------
	// Method Name： setIconList
	// 機能： アイコンリスト表示
	//-----------------------------------------------------------------------------
	private void setIconList(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.icon);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

                CharSequence[] items = { getString(R.string.item_default),getString(R.string.item_simple),
                		getString(R.string.item_album) };

                AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
	    		builder.setTitle(getString(R.string.item_title_icon));
	        	builder.setItems(items, new DialogInterface.OnClickListener() {

	        	    public void onClick(DialogInterface dialog, int item) {
	    	            // "Default" removes the replacement: both image views are emptied,
	    	            // mChangeIcon is cleared, and setAppIcons then redraws the preview from
	    	            // the app icon.
	    	            if(items[item].equals(getString(R.string.item_default))){
	    	            	ImageView v = (ImageView)findViewById(R.id.prev_icon);
	    		    		v.setImageBitmap(null);
	    		    		v = (ImageView)findViewById(R.id.icon_icon);
	    		    		v.setImageBitmap(null);
	    		    		mChangeIcon = null;
	    		    		// The order matters: with mChangeIcon still set, setAppIcons would
	    		    		// skip the preview.
	    		    		setAppIcons();
	    	            } else if(items[item].equals(getString(R.string.item_simple))){
	    	            	// アイコン一覧画面の呼び出し
	    	            	Intent i = new Intent(ConfigActivity6.this, IconListActivity.class);
	    	            	// The chosen icon comes back as ICON_LIST through IconListActivity's
	    	            	// static selection.
	    	            	startActivityForResult(i, ICON_LIST);
	    	            } else if(items[item].equals(getString(R.string.item_album))){
	    	            	// アルバムの呼び出し
	    	            	if(mUri==null){
	    	        			// No image known yet: the picker result comes back as ICON_PHOTO
	    	        			// and leads into startCrop2.
	    	        			Intent i = new Intent();
	    	        			i.setType("image/*");
	    	        			i.setAction(Intent.ACTION_GET_CONTENT);
	    	        			startActivityForResult(i, ICON_PHOTO);
	    	            	} else{
	    	        			// crop画面を表示
	    	        			startCrop2();
	    	            	}
	    	            }

	                	// ダイアログを閉じる
	                	dialog.cancel();
	    	        }
	    	    });
	        	builder.setNegativeButton("Cancel", null);
	        	builder.create();
	        	builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： setIconColor
	// 機能： アイコンカラー設定
	//-----------------------------------------------------------------------------
	private void setIconColor(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.icon_color);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

                CharSequence[] items = { getString(R.string.item_col_default),getString(R.string.item_col_custom) };

                // The dialog preselects "custom" when a tint is set and "default" otherwise.
                int checked = 0;
                if(mIconColor!=null){
                	checked = 1;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
	    		builder.setTitle(getString(R.string.item_title_icon_col));
	    		builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {

	        	    public void onClick(DialogInterface dialog, int item) {
	    	            if(items[item].equals(getString(R.string.item_col_default))){
	    	            	View view = findViewById(R.id.icon_color_view);
		    		        // Default clears the swatch, the preview tint and mIconColor, so OK
		    		        // saves 0 as the icon color.
		    		        view.setBackgroundColor(Color.TRANSPARENT);
		    		        ImageView img = (ImageView)findViewById(R.id.prev_icon);
		    		        img.setColorFilter(null);
		    		        mIconColor = null;
	    	            } else{
	    	            	// カラーピッカーの呼び出し
	    	            	Intent i = new Intent(ConfigActivity6.this, ColorPickerActivity.class);
	    	            	// The picker starts from white unless a tint already exists.
	    	            	String color = "#ffffff";
	    	            	if(mIconColor!=null){
	    	            		color = mIconColor;
	    	            	}
	    	            	i.putExtra(COLOR_NAME, color);
	    	            	startActivityForResult(i, ICON_COLOR);
	    	            }

	                	// ダイアログを閉じる
	                	dialog.cancel();
	    	        }
	    	    });
	        	builder.setNegativeButton("Cancel", null);
	        	builder.create();
	        	builder.show();
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： changeIconColor
	// 機能： アイコン色変更
	//-----------------------------------------------------------------------------
	private void changeIconColor(){
        // アイコン色のプレビュー変更
		ImageView v = (ImageView)findViewById(R.id.prev_icon);
		// mIconColor must be non-null here; its callers call this only after setting it from the
		// picker or from a nonzero stored value.
		int color = Color.parseColor(mIconColor);
		v.setColorFilter(color);

		View view = findViewById(R.id.icon_color_view);
		view.setBackgroundColor(color);
	}

	//-----------------------------------------------------------------------------
	// Method Name： setLabelFont
	// 機能： ラベル文字の表示
	//-----------------------------------------------------------------------------
	private void setLabelFont(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.text_font);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The font picker activity is launched only when Util.showFontDialog returns 0;
				// other return values leave this handler without starting it.
				if(Util.showFontDialog(ConfigActivity6.this, mFontNo, LABEL_FONT)==0){
					// ラベル文字選択画面
    	            Intent i = new Intent(ConfigActivity6.this, FontPickerActivity.class);
    	            // The current font number is passed so the picker can show it; the choice
    	            // returns as LABEL_FONT.
    	            i.putExtra("font", mFontNo);
    	            startActivityForResult(i, LABEL_FONT);
				}
			}
		});
	}

	//-----------------------------------------------------------------------------
	// Method Name： changeLabelFont
	// 機能： ラベル文字の変更
	//-----------------------------------------------------------------------------
	private void changeLabelFont(){
		TextView prevText = (TextView)findViewById(R.id.prev_text);
		TextView fontValue = (TextView)findViewById(R.id.text_font_value);

		if(mFontNo==0){
			// Font 0 passes null to both views; other numbers get their typeface from Util.
			prevText.setTypeface(null);
			fontValue.setTypeface(null);
		} else{
			prevText.setTypeface(Util.getTypface(this, mFontNo));
			fontValue.setTypeface(Util.getTypface(this, mFontNo));
		}

		// setNamePsitions switches between the TextView label and the bitmap label according to
		// mFontNo.
		setNamePsitions();
	}

	//-----------------------------------------------------------------------------
	// Method Name： startCrop
	// 機能： 画像の編集開始
	//-----------------------------------------------------------------------------
	private void startCrop(){

		// An existing mFile is reused, so its name is whichever crop created it first; it is
		// cleared only after a successful crop result is read.
		if(mFile==null){
			File dir = getFilesDir();
			String fname = "TalvoLin.jpg";
			mFile = new File(dir, fname);
			try {
				// 編集アプリから書き込めるファイルを作成
				OutputStream out = openFileOutput(fname, Context.MODE_PRIVATE);

				// Opening the stream with MODE_PRIVATE creates the empty file under getFilesDir,
				// the same path mFile points to.
				out.close();
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The crop request names mUri as input and asks for a fixed-size output written to a file
		// instead of returned in the result intent.
		Intent i = new Intent("com.android.camera.action.CROP");
        i.setData(mUri);  // 編集元の画像
        i.putExtra("crop", true);       // Enable Crop function
        // The requested size matches the rescale in the BACK_PHOTO2 branch, e.g. 1010×264 at
        // mScale 1.5.
        i.putExtra("outputX", (int)(673.0F*mScale+0.5F));   // 出力サイズ
        i.putExtra("outputY", (int)(176.0F*mScale+0.5F));
        i.putExtra("aspectX", 421);
        i.putExtra("aspectY", 110);
        i.putExtra("scale", true);
        // With return-data false the result arrives only in the EXTRA_OUTPUT file, which is why
        // the result branch reads mFile and ignores the returned data.
        i.putExtra("return-data", false);
        // Whatever CropFileProvider.grant returns for mFile is given as the output target.
        i.putExtra(MediaStore.EXTRA_OUTPUT, CropFileProvider.grant(this, i, mFile));
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // The answer comes back as BACK_PHOTO2, or as a cancel that reopens the picker.
        startActivityForResult(i, BACK_PHOTO2);
	}

	//-----------------------------------------------------------------------------
	// Method Name： startCrop2
	// 機能： 画像の編集開始
	//-----------------------------------------------------------------------------
	private void startCrop2(){

		if(mFile==null){
			File dir = getFilesDir();
			String fname = "TalvoLin.png";
			mFile = new File(dir, fname);
			try {
				// 編集アプリから書き込めるファイルを作成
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
        i.setData(mUri);  // 編集元の画像
        i.putExtra("crop", true);       // Enable Crop function
        // A square of 80*mScale: at mScale 2.0 that is (int)(160.5) = 160 on each side, with a 1:1
        // aspect to match.
        i.putExtra("outputX", (int)(mScale*80.0F+0.5F));   // 出力サイズ
        i.putExtra("outputY", (int)(mScale*80.0F+0.5F));
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("scale", true);
        i.putExtra("return-data", false);
        i.putExtra(MediaStore.EXTRA_OUTPUT, CropFileProvider.grant(this, i, mFile));
        // PNG output, so the replacement icon keeps transparency, matching the PNG encoding the OK
        // handler uses for it.
        i.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        // The answer comes back as ICON_PHOTO2, or as a cancel that reopens the picker with
        // ICON_PHOTO.
        startActivityForResult(i, ICON_PHOTO2);
	}

	//-----------------------------------------------------------------------------
	// Method Name： setNameLines
	// 機能： ラベル行の再設定
	//-----------------------------------------------------------------------------
	private void setNameLines(){
		// "label_line" plus mLines names the string shown in the line tile.
		int id = getResources().getIdentifier("label_line" + mLines, "string", getPackageName());

		TextView t = (TextView)findViewById(R.id.text_line_value);
    	t.setText(getString(id));

	   	TextView t1 = (TextView)findViewById(R.id.prev_text);

    	// Mode 0 keeps the preview text on one line; mode 1 lets it wrap. The bitmap label gets
    	// mLines separately in setNamePsitions.
    	if(mLines==0){
    		t1.setSingleLine(true);
    	} else{
    		t1.setSingleLine(false);
    	}
	}

	//-----------------------------------------------------------------------------
	// Method Name： setNameLine
	// 機能： ラベルライン
	//-----------------------------------------------------------------------------
	private void setNameLine(){
		RelativeLayout v = (RelativeLayout)findViewById(R.id.text_line);
		v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Two items, so mLines is 0 or 1.
				CharSequence[] items = { getString(R.string.label_line_str0),getString(R.string.label_line_str1)};

	    		AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity6.this);
	    		builder.setTitle(getString(R.string.view_line));
	    		builder.setSingleChoiceItems(items, mLines, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	                	// 選択されたタグを保持
	                	mLines = item;

	                	// ラベルの設定
	                	setNameLines();
	                	// setNameLines updates the TextView and setNamePsitions rebuilds the
	                	// bitmap label with the new line count before the dialog closes.
	                	setNamePsitions();

	                	// ダイアログを閉じる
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
