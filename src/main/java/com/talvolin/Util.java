/*
 * Static helpers that turn text into bitmap labels and map small integer codes to fonts, text
 * sizes, layout rules and RemoteViews layouts. They also scale pixel values from a 640-pixel
 * reference width to the current display, and strip drawables and web content from views being
 * torn down. getTypface and getPaint produce the Paint that createLabelBitmap draws with, and pad
 * can then add transparent space around that bitmap. The only instance state is the WebView kept
 * between setupWebView and releaseWebView, so one Util instance must be used for both calls.
 */
package com.talvolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import java.util.Locale;

public class Util {

    /**
     * Reference screen width in pixels; getImageSize, getScaleSize and setupWebView divide by it
     * to turn design-time pixel values into device pixels.
     */
    public static int SUPPORTSIZEX = 640;
    public static int SUPPORTSIZEY = 960;
    /**
     * Set once by setupWebView and cleared by releaseWebView; while it is non-null, later
     * setupWebView calls do nothing.
     */
    private WebView mWebView = null;

    /**
     * Shows the notice only when the default locale equals Locale.JAPAN and the "boot" preference
     * is still 0. Only the OK button sets the flag to 1 and opens FontPickerActivity with the
     * "font" extra and the given request code, so a dialog dismissed any other way appears again
     * next time. The context must be an Activity for the cast in the click handler. Returns 1 when
     * the dialog was shown and 0 otherwise, so the caller can open the picker itself in the 0
     * case.
     */
    public static int showFontDialog(final Context context, final int no, final int code) {
        int shown = 0;
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            final SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            if (settings.getInt("boot", 0) == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("確認");
                // The message says the font change applies only to alphanumeric text and that
                // Japanese text keeps the normal font.
                builder.setMessage("フォント変更は英数字のみに対応しています。日本語を使用した場合、通常のフォントが適用されます。");
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int item) {
                                settings.edit().putInt("boot", 1).commit();
                                Intent i = new Intent(context,
                                        FontPickerActivity.class);
                                i.putExtra("font", no);
                                ((Activity) context).startActivityForResult(i,
                                        code);
                            }
                        });
                builder.create();
                builder.show();
                shown = 1;
            }
        }
        return shown;
    }

    /**
     * Converts scaled pixels to device pixels with the display metrics, truncating toward zero.
     */
    public static int convertSptoPix(Context c, float sp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, c.getResources()
                        .getDisplayMetrics());
    }

    /**
     * Text alignment is CENTER, which the single-line path of createLabelBitmap relies on because
     * it draws at the bitmap's horizontal midpoint.
     */
    public static Paint getPaint(int color, int size, Typeface font) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(font);
        paint.setStyle(Style.FILL);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(Align.CENTER);
        return paint;
    }

    /**
     * When line is 0, the whole string is drawn as one centered line. Otherwise it is split on
     * newlines and laid out with an alignment chosen by scalepos: 0 and 2 left, 1 and 3 right, 4
     * to 6 centered. The multi-line path changes the text alignment of the Paint passed in, and
     * the caller's Paint keeps that change.
     */
    public static Bitmap createLabelBitmap(String name, Paint p, int line,
            int scalepos) {
        FontMetrics fm = p.getFontMetrics();
        // ascent is negative and descent positive, so this gives the full glyph height.
        int height = (int) (fm.descent - fm.ascent);
        // Baseline shift that centers glyphs vertically. With ascent -30 and descent 8, height is
        // 38 and center is 11, so the baseline lands at 19 + 11 = 30 and the ascent line sits at y
        // 0.
        float center = (-1) * (fm.ascent + fm.descent) / 2;
        float[] widths = new float[name.length()];
        int charNum = p.getTextWidths(name, widths);
        int width = 0;
        for (int i = 0; i < charNum; i++) {
            // The compound assignment truncates the running total to int after each addition, so
            // the width can come out slightly below the true float sum.
            width += widths[i];
        }
        Bitmap b;
        if (line != 0) {
            String line_ary[] = name.split("\n");
            Rect bounds = new Rect();
            int size = 0;
            int sub = 0;
            int offset = 0;
            float adjust = 0;
            for (int i = 0; i < line_ary.length; i++) {
                p.getTextBounds(line_ary[i], 0, line_ary[i].length(), bounds);
                // Total height is the sum of each line's tight text bounds, and the width is the
                // widest line's bounds.
                size += bounds.height();
                int subTmp = bounds.width();
                if (subTmp > sub) {
                    sub = subTmp;
                }
            }
            switch (scalepos) {
            case 0:
            case 2:
                offset = 0;
                adjust = 1.1f;
                p.setTextAlign(Align.LEFT);
                break;
            case 1:
            case 3:
                // Right-aligned text is drawn at x equal to the widest line's width, so every line
                // ends at the same right edge.
                offset = sub;
                adjust = 1.1f;
                p.setTextAlign(Align.RIGHT);
                break;
            case 4:
            case 5:
            case 6:
                offset = sub / 2;
                adjust = 1.0f;
                p.setTextAlign(Align.CENTER);
                break;
            default:
                break;
            }
            // Width gets 10% extra for left or right alignment and none for centered text. Height
            // gets 20% extra to make room for the 1.1 line spacing used below.
            b = Bitmap.createBitmap((int) (sub * adjust),
                    (int) (size * 1.2f), Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(b);
            // CLEAR mode wipes every pixel to fully transparent rather than blending over it.
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int lineHeight = 0;
            for (int i = 0; i < line_ary.length; i++) {
                p.getTextBounds(line_ary[i], 0, line_ary[i].length(), bounds);
                // Each line's baseline is placed at the running offset plus that line's own bounds
                // height, so lines of different heights stack without overlap.
                c.drawText(line_ary[i], offset, lineHeight + bounds.height(),
                        p);
                lineHeight += 1.1f * bounds.height();
            }
        } else {
            b = Bitmap
                    .createBitmap((int) (width * 1.1f), height, Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(b);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            c.drawText(name, b.getWidth() / 2, b.getHeight() / 2 + center, p);
        }
        return b;
    }

    /**
     * Maps codes 1 to 11 to font files in the assets folder. Any other code returns null, which
     * Paint.setTypeface treats as the default typeface.
     */
    public static Typeface getTypface(Context c, int no) {
        Typeface tf = null;
        switch (no) {
        case 1:
            tf = Typeface.createFromAsset(c.getAssets(), "ARDECODE.ttf");
            break;
        case 2:
            tf = Typeface.createFromAsset(c.getAssets(), "ARBONNIE.ttf");
            break;
        case 3:
            tf = Typeface.createFromAsset(c.getAssets(), "GIGI.TTF");
            break;
        case 4:
            tf = Typeface.createFromAsset(c.getAssets(), "ARHERMANN.ttf");
            break;
        case 5:
            tf = Typeface.createFromAsset(c.getAssets(), "impact.ttf");
            break;
        case 6:
            tf = Typeface.createFromAsset(c.getAssets(), "ARDELANEY.ttf");
            break;
        case 7:
            tf = Typeface.createFromAsset(c.getAssets(), "ARDESTINE.ttf");
            break;
        case 8:
            tf = Typeface.createFromAsset(c.getAssets(), "CENTURY.TTF");
            break;
        case 9:
            tf = Typeface.createFromAsset(c.getAssets(), "GOTHIC.TTF");
            break;
        case 10:
            tf = Typeface.createFromAsset(c.getAssets(), "GiddyupStd.otf");
            break;
        case 11:
            tf = Typeface.createFromAsset(c.getAssets(), "BRADHITC.TTF");
            break;
        }
        return tf;
    }

    public static String getPath(Context c, Uri uri) {
        ContentResolver cr = c.getContentResolver();
        String[] columns = { MediaStore.Images.Media.DATA };
        // Asks the content provider for the MediaStore DATA column of the URI and returns its
        // first row. The finally block closes the cursor even when reading throws.
        Cursor cursor = cr.query(uri, columns, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Formats the RGB part of a packed color as a lowercase #rrggbb string and drops alpha. Each
     * channel below 16 gets a leading zero, so red 10, green 200, blue 5 gives "#0ac805".
     */
    public static String getColorStr(int color_no) {
        String r_str, g_str, b_str;
        int r = Color.red(color_no);
        int g = Color.green(color_no);
        int b = Color.blue(color_no);
        if (Integer.toHexString(r).length() == 1) {
            r_str = "0" + Integer.toHexString(r);
        } else {
            r_str = Integer.toHexString(r);
        }
        if (Integer.toHexString(g).length() == 1) {
            g_str = "0" + Integer.toHexString(g);
        } else {
            g_str = Integer.toHexString(g);
        }
        if (Integer.toHexString(b).length() == 1) {
            b_str = "0" + Integer.toHexString(b);
        } else {
            b_str = Integer.toHexString(b);
        }
        return "#" + r_str + g_str + b_str;
    }

    /**
     * Margins are 8 scaled pixels left and right and 4 top and bottom, rounded by adding 0.5
     * before truncation. On a 1080x1920 display the scale is 1080 / 640 = 1.6875, so the margins
     * are 14 and 7.
     */
    public static RelativeLayout.LayoutParams getLayoutParams(Context c, int position) {
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        listParams.setMargins((int) (getScaleSize(c)* 8 + 0.5f),
                (int) (getScaleSize(c)* 4 + 0.5f), (int) (getScaleSize(c) * 8 + 0.5f), (int) (getScaleSize(c)
                        * 4 + 0.5f));
        // Position 0 and unknown codes add no rule, which leaves the view at the parent's
        // top-left. Codes 4 and 5 center horizontally at the top and bottom, and 6 centers in both
        // directions.
        switch (position) {
        case 1:
            listParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        case 2:
            listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        case 3:
            listParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        case 4:
            listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            break;
        case 5:
            listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            break;
        case 6:
            listParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            break;

        }
        return listParams;
    }

    /**
     * Uses a different code table from getLayoutParams. Here 4 centers in the parent, 5 and 6 are
     * top and bottom center, and 7 and 8 are vertically centered on the left and right.
     */
    public static RelativeLayout.LayoutParams getIconLayoutParams(Context c, int position) {
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        // The centered icon gets no margin, so it sits exactly in the middle. Every other position
        // gets an 8 scaled pixel margin on all sides.
        if (position != 4) {
            listParams.setMargins((int) (getScaleSize(c) * 8 + 0.5f),
                    (int) (getScaleSize(c)* 8 + 0.5f), (int) (getScaleSize(c) * 8 + 0.5f), (int) (getScaleSize(c)
                            * 8 + 0.5f));
        }
        switch (position) {
        case 1:
            listParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        case 2:
            listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        case 3:
            listParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            break;
        case 4:
            listParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            break;
        case 5:
            listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            break;
        case 6:
            listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            break;
        case 7:
            listParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            listParams.addRule(RelativeLayout.CENTER_VERTICAL);
            break;
        case 8:
            listParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            listParams.addRule(RelativeLayout.CENTER_VERTICAL);
            break;
        }
        return listParams;
    }

    /**
     * Codes 0 to 7 step down by 4 from 36 to 8. Any other code returns 0.
     */
    public static int getTextSize(int size_id) {
        int size_int = 0;
        switch (size_id) {
        case 0:
            size_int = 36;
            break;
        case 1:
            size_int = 32;
            break;
        case 2:
            size_int = 28;
            break;
        case 3:
            size_int = 24;
            break;
        case 4:
            size_int = 20;
            break;
        case 5:
            size_int = 16;
            break;
        case 6:
            size_int = 12;
            break;
        case 7:
            size_int = 8;
            break;
        }
        return size_int;
    }

    /**
     * Adds transparent space by making a larger ARGB_8888 bitmap and copying the source into it.
     * Padding on x is always on the right because the source is drawn at x 0. Codes 0, 1 and 4 add
     * vertical space above the image, codes 2, 3 and 5 add it below, code 6 makes a same-size
     * copy, and any other code returns null.
     */
    public static Bitmap pad(Bitmap Src, int padding_x, int padding_y,
            int position) {
        Bitmap outputimage = null;
        Canvas c;
        switch (position) {
        case 0:
        case 1:
        case 4:
            outputimage = Bitmap.createBitmap(Src.getWidth() + padding_x,
                    Src.getHeight() + padding_y, Bitmap.Config.ARGB_8888);
            c = new Canvas(outputimage);
            c.drawBitmap(Src, 0f, padding_y, null);
            break;
        case 2:
        case 3:
        case 5:
            outputimage = Bitmap.createBitmap(Src.getWidth() + padding_x,
                    Src.getHeight() + padding_y, Bitmap.Config.ARGB_8888);
            c = new Canvas(outputimage);
            c.drawBitmap(Src, 0f, 0f, null);
            break;
        case 6:
            outputimage = Bitmap.createBitmap(Src.getWidth(), Src.getHeight(),
                    Bitmap.Config.ARGB_8888);
            c = new Canvas(outputimage);
            c.drawBitmap(Src, 0f, 0f, null);
            break;
        }
        return outputimage;
    }

    /**
     * Codes 0 to 6 pick one of the widget0 to widget6 layouts in this app's package. Other codes
     * return null.
     */
    public static RemoteViews getRemoteView(Context c, int position) {
        RemoteViews mRemoteViews = null;
        switch (position) {
        case 0:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.widget0);
            break;
        case 1:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.widget1);
            break;
        case 2:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.widget2);
            break;
        case 3:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.widget3);
            break;
        case 4:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.widget4);
            break;
        case 5:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.widget5);
            break;
        case 6:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.widget6);
            break;
        }
        return mRemoteViews;
    }

    /**
     * Codes 0 to 8 pick the icon layout for the matching corner, edge center or center, in the
     * same order as getIconLayoutParams. Other codes return null.
     */
    public static RemoteViews getIconRemoteView(Context c, int kind) {
        RemoteViews mRemoteViews = null;
        switch (kind) {
        case 0:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.icon_left_top);
            break;
        case 1:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.icon_right_top);
            break;
        case 2:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.icon_left_bottom);
            break;
        case 3:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.icon_right_bottom);
            break;
        case 4:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.icon_center);
            break;
        case 5:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.icon_top_center);
            break;
        case 6:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.icon_bottom_center);
            break;
        case 7:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.icon_left_center);
            break;
        case 8:
            mRemoteViews = new RemoteViews(c.getPackageName(),
                    R.layout.icon_right_center);
            break;
        }
        return mRemoteViews;
    }

    public static void cleanView(View v) {
        // Dropping the background reference lets the view release its drawable.
        v.setBackgroundDrawable(null);
    }

    public static void cleanImageView(ImageView v) {
        v.setImageDrawable(null);
        cleanView(v);
    }

    /**
     * Stops loading, detaches both clients and clears the disk cache before destroying the
     * WebView, so no callback runs on a destroyed instance.
     */
    public static void cleanWebView(WebView v) {
        v.stopLoading();
        v.setWebChromeClient(null);
        v.setWebViewClient(null);
        v.clearCache(true);
        v.destroy();
        cleanView(v);
    }

    /**
     * Clears only direct children. A nested ViewGroup child just has its background removed, and
     * its own children are left as they are.
     */
    public static void cleanViewGroup(ViewGroup v) {
        int length = v.getChildCount();
        for (int i = 0; i < length; i++) {
            View child = v.getChildAt(i);
            if (child instanceof ImageView) {
                cleanImageView((ImageView) child);
            } else if (child instanceof WebView) {
                cleanWebView((WebView) child);
            } else {
                cleanView(child);
            }
        }
        cleanView(v);
    }

    /**
     * Scales a design value from the 640-pixel reference width to the display's current width,
     * truncating. On a display 1080 pixels wide, 100 becomes 168.
     */
    public static int getImageSize(Context context, int size) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        return (int) (size * ((float) disp.getWidth() / Util.SUPPORTSIZEX));
    }

    /**
     * Unlike getImageSize, this uses the shorter display side, so the factor stays the same when
     * the device rotates. On a 1080x1920 display in either orientation it is 1.6875.
     */
    public static float getScaleSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        float width;
        if (disp.getWidth() < disp.getHeight()) {
            width = disp.getWidth();
        } else {
            width = disp.getHeight();
        }
        return width / (float) Util.SUPPORTSIZEX;
    }

    public static int getDispalayWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        return disp.getWidth();
    }

    public static int getDispalayHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        return disp.getHeight();
    }

    public static void setImageSize(Activity act, int resId, int width,
            int height) {
        View v = act.findViewById(resId);
        setImageSize(act, v, width, height);
    }

    /**
     * Passing -1 for width or height keeps that dimension. Any other value is scaled by
     * getImageSize. The view must already have layout params.
     */
    public static void setImageSize(Activity act, View v, int width, int height) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (width != -1) {
            params.width = getImageSize(act, width);
        }
        if (height != -1) {
            params.height = getImageSize(act, height);
        }
        v.setLayoutParams(params);
    }

    public static void setPosition(Activity act, int resId, int x, int y) {
        View v = act.findViewById(resId);
        setPosition(act, v, x, y);
    }

    /**
     * Scaled x and y become the left and top margins. The view's params must be
     * RelativeLayout.LayoutParams, or the cast throws ClassCastException.
     */
    public static void setPosition(Activity act, View v, int x, int y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        params.leftMargin = getImageSize(act, x);
        params.topMargin = getImageSize(act, y);
        v.setLayoutParams(params);
    }

    /**
     * Same as setPosition, but y becomes the bottom margin, so the offset is measured up from the
     * parent's bottom edge.
     */
    public static void setPositionB(Activity act, View v, int x, int y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        params.leftMargin = getImageSize(act, x);
        params.bottomMargin = getImageSize(act, y);
        v.setLayoutParams(params);
    }

    /**
     * Divides by display density and truncates, so 100 pixels at density 1.5 gives 66.
     */
    public static int pixelToDp(Context c, int px) {
        float d = c.getResources().getDisplayMetrics().density;
        return (int) (px / d);
    }

    public static int dpToPixel(Context c, int dp) {
        float d = c.getResources().getDisplayMetrics().density;
        return (int) (dp * d);
    }

    /**
     * Looks up a resource ID by name and type in this app's package. Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    public static int getId(Context ctx, String name, String type) {
        Resources res = ctx.getResources();
        return res.getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getDrawableId(Context ctx, String name) {
        return getId(ctx, name, "drawable");
    }

    public static int getRawId(Context ctx, String name) {
        return getId(ctx, name, "raw");
    }

    public void setupWebView(final Activity activity, int stringId, int width) {
        final Activity _act = activity;
        int _width = getImageSize(activity, width);
        // The initial zoom is a percentage of a 320-pixel-wide page. A width of 320 on a
        // 1080-pixel display scales to 540, which gives 540 / 320 * 100 = 168.75, so 168 percent.
        Double scale = ((Double.valueOf(_width) / Double.valueOf(320))) * 100;

        if (mWebView == null) {
            mWebView = (WebView) activity.findViewById(R.id.webview);
            mWebView.setInitialScale(scale.intValue());
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Intercepts every link tap and opens it in an external app instead of the embedded
            // view. Returning true stops the WebView from loading the URL itself.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                        String url) {
                    Uri uri = Uri.parse(url);
                    Intent intent;
                    try {
                    // Android標準のブラウザアプリでURLを開く場合
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Pinning the explicit browser component throws when that package is missing.
                    // The catch below then retries with a plain ACTION_VIEW intent so the system
                    // can pick any handler.
                    intent.setClassName("com.android.browser",
                                    "com.android.browser.BrowserActivity");
                    _act.startActivity(intent);

                    } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                    _act.startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                    // No installed app opens this link, so the tap does nothing.
                    }
                    }
                    return true;
                    }
                    });
            // The page URL is read from the string resource with the given ID.
            mWebView.loadUrl(activity.getString(stringId));
        }
    }

    /**
     * Resets mWebView to null so a later setupWebView can bind and load again. Does nothing if no
     * WebView has been set up.
     */
    public void releaseWebView() {
        if(mWebView != null) {
        mWebView.stopLoading();
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.clearView();
        mWebView.freeMemory();
        mWebView.destroy();
        mWebView = null;

        // ガーベージコレクタ起動
        Runtime r = Runtime.getRuntime();
        r.gc();
        }
    }
}
