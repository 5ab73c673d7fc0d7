/*
 * Helpers for an activity's views. They scale sizes and margins from a 640-pixel-wide reference
 * layout to the real display width and read the display size. They also convert between pixels and
 * dp, look up resource ids by name, and drop drawables and WebView state from views. The sizing
 * and positioning methods go through getImageSize, which multiplies by the ratio of the current
 * display width to SUPPORTSIZEX.
 */
package com.telmeVio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Util {

	/**
	 * Reference width that scaled sizes are designed against; changing it rescales every value
	 * passed through getImageSize and getScaleSize.
	 */
	public static int SUPPORTSIZEX = 640;
	public static int SUPPORTSIZEY = 960;

	public static void cleanView(View v) {
		v.setBackgroundDrawable(null);
	}

	public static void cleanImageView(ImageView v) {
		v.setImageDrawable(null);
		cleanView(v);
	}

	public static void cleanWebView(WebView v) {
		v.stopLoading();
		v.setWebChromeClient(null);
		v.setWebViewClient(null);
		v.clearCache(true);
		v.destroy();
		cleanView(v);
	}

	/**
	 * Only direct children are visited; a nested ViewGroup just loses its own background, and its
	 * children are left as they are.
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

	public static int getImageSize(Context context, int size) {

		// Uses the default display's width in pixels. For example, a 1080-wide display and a size
		// of 90 give 90 * 1.6875 = 151.875, truncated to 151.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		//参照解像度と実解像度の比率を算出する
		float scale = ((float) disp.getWidth()) / SUPPORTSIZEX;
		//参照解像度における画像サイズn実解像度に
		return (int) (((float) size) * scale);

	}

	public static float getScaleSize(Context context) {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		//参照解像度と実解像度の比率を算出する
		return ((float) disp.getWidth()) / SUPPORTSIZEX;

	}

	public static int getDispalayWidth(Context context) {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return disp.getWidth();
	}

	public static int getDispalayHeight(Context context) {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return disp.getHeight();

	}

	public static void setImageSize(Activity act, int resId, int width, int height) {
		View v = act.findViewById(resId);
		setImageSize(act, v, width, height);
	}
	public static void setImageSize(Activity act, View v, int width, int height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// -1 leaves that dimension as it was, so one side can be scaled alone. The view must
		// already have layout params, or the assignment throws NullPointerException.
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
	public static void setPosition(Activity act, View v, int x, int y) {
		// The cast requires the view's layout params to be RelativeLayout ones, or a
		// ClassCastException is thrown. x and y are in reference pixels and are scaled like sizes.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.leftMargin = getImageSize(act, x);
		params.topMargin = getImageSize(act, y);
		v.setLayoutParams(params);
	}

	public static void setPositionB(Activity act, View v, int x, int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.leftMargin = getImageSize(act, x);
		params.bottomMargin = getImageSize(act, y);
		v.setLayoutParams(params);
	}
	public static int pixelToDp(Context context, int px) {
		float d = context.getResources().getDisplayMetrics().density;
		// Both conversions truncate, so a round trip can lose a pixel: at density 1.5, 5 px gives
		// 3 dp, and 3 dp gives back 4 px.
		return (int) (px / d);
	}

	public static int dpToPixel(Context context, int dp) {
		float d = context.getResources().getDisplayMetrics().density;
		return (int) (dp * d);
	}

	public static int getId(Context ctx, String name, String type) {
		Resources res = ctx.getResources();
		// Resources.getIdentifier returns 0 when no resource of that name and type exists in this
		// app's package, so 0 means not found.
		return res.getIdentifier(name, type, ctx.getPackageName());
	}

	public static int getDrawableId(Context ctx, String name) {
		return getId(ctx, name, "drawable");
	}
	public static int getRawId(Context ctx, String name) {
		return getId(ctx, name, "raw");
	}
}
