/*
 * Supplies the square cells of a colour grid from a fixed palette of 19 rows of 8 hex colours, 152
 * in all. The constructor parses each entry into colorList and keeps its "#rrggbb" text at the
 * same index in colorNameList. getView paints a cell from colorList and tags its image with the
 * name, and searchColorNo maps a stored name back to that index. The static mSelect marks the
 * position drawn on a white background.
 */
package com.telmeVio;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static, so it is shared by every instance. -1 matches no position, so no cell is highlighted
	 * until it is set, and a new value shows only once the cells are bound again.
	 */
	public static int mSelect = -1;
	private int colorGridColumnWidth;

	private List<Integer> colorList = new ArrayList<Integer>();
	private List<String> colorNameList = new ArrayList<String>();

	public ColorPickerAdapter(Context context) {
		this.context = context;
		// 64 reference pixels scaled by the display width over 640; a 1080-wide display gives 64 *
		// 1.6875 = 108 pixels.
		this.colorGridColumnWidth = (int) (64 * Util.getScaleSize(context));
		// 色リスト格納
		String color[][] = { { "000000", "222222", "444444", "666666", "888888", "aaaaaa", "cccccc", "ffffff" }, // 1
				{ "661f1f", "b30000", "f20000", "ff6666", "b35959", "cc7a7a", "ffb3b3", "ffdddd" }, // 2
				{ "66361f", "b33c00", "fa5300", "ff9966", "b37759", "cc967a", "ffccb3", "ffe8dd" }, // 3
				{ "664e1f", "b37700", "ff9900", "ffcc66", "b39559", "ccb17a", "ffe6b3", "fdf2db" }, // 4
				{ "66661f", "b2b300", "fcca00", "ffff66", "b2b359", "cccc7a", "ffffb3", "ffffdd" }, // 5
				{ "4e661f", "77b300", "f9f900", "ccff66", "95b359", "b1cc7a", "e6ffb3", "f3fedc" }, // 6
				{ "36661f", "3cb300", "99ff33", "99ff66", "77b359", "96cc7a", "ccffb3", "e8ffdd" }, // 7
				{ "1f661f", "00b300", "55cc18", "66ff66", "59b359", "7acc7a", "b3ffb3", "dcfedc" }, // 8
				{ "1f6636", "00b33c", "02b300", "66ff99", "59b377", "7acc96", "b3ffcc", "dfffea" }, // 9
				{ "1f664e", "00b377", "00b368", "66ffcc", "59b395", "7accb1", "b3ffe6", "dcfef3" }, // 10
				{ "1f6666", "00b3b3", "00b2b8", "66ffff", "59b3b3", "7acccc", "b3ffff", "dbfefe" }, // 11
				{ "1f4e66", "0077b3", "00a0ff", "66ccff", "5995b3", "7ab1cc", "b3e6ff", "ddf4ff" }, // 12
				{ "1f3666", "003cb3", "1066de", "6699ff", "5977b3", "7a96cc", "b3ccff", "dce7fe" }, // 13
				{ "1f1f66", "0000b3", "0000c2", "6666ff", "5959b3", "7a7acc", "b3b3ff", "ddddff" }, // 14
				{ "361f66", "3c00b3", "4a00b3", "9966ff", "7759b3", "967acc", "ccb3ff", "e7dcfe" }, // 15
				{ "4e1f66", "7700b3", "9933a3", "cc66ff", "9559b3", "b17acc", "e6b3ff", "f4ddff" }, // 16
				{ "661f66", "b200b3", "d333a3", "ff66ff", "b259b3", "cc7acc", "ffb3ff", "fedcfe" }, // 17
				{ "661f4e", "b30077", "ff2899", "ff66cc", "b35995", "cc7ab1", "ffb3e6", "fedcf3" }, // 18
				{ "661f36", "b3003c", "ff3366", "ff6699", "b35977", "cc7a96", "ffb3cc", "ffdde8" } // 19
		};

		this.colorList = new ArrayList<Integer>();

		for (int i = 0; i < color.length; i++) {
			for (int j = 0; j < color[i].length; j++) {
				// Row i, column j lands at index i * 8 + j, so the second row's first colour,
				// 661f1f, is index 8. Color.parseColor needs the leading #.
				colorList.add(Color.parseColor("#" + color[i][j]));
				colorNameList.add("#" + color[i][j]);
			}
		}

	}

	public int searchColorNo(String color_name) {

		// The loop runs to the end, so the last match wins, and a name not found returns 0, the
		// index of #000000. Names are lowercase with a leading #, and equals is case-sensitive, so
		// #FFFFFF is not found and also gives 0.
		int color_no = 0;

		for (int i = 0; i < colorNameList.size(); i++) {

			if (colorNameList.get(i).equals(color_name)) {
				color_no = i;
			}
		}

		return color_no;
	}

	@Override
	public int getCount() {
		return this.colorList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and 0 from getItemId for every position, so callers work from the
		// position or the view's id and tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.color_item, null);
			holder = new ViewHolder();
			holder.lay = (RelativeLayout) convertView.findViewById(R.id.lay);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);

			// 画像ビューのサイズ指定
			holder.lay.setLayoutParams(new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnWidth));

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 選択時の背景色
		if (ColorPickerAdapter.mSelect == position) {
			// Set on every bind, because a recycled cell may still carry the highlight from the
			// position it showed before.
			holder.lay.setBackgroundColor(Color.WHITE);
		} else {
			holder.lay.setBackgroundColor(Color.TRANSPARENT);
		}

		holder.img.setBackgroundColor(colorList.get(position));
		// The view id is set to the position and the tag to the colour name, so a click handler
		// can read either one from the image view.
		holder.img.setId(position);
		holder.img.setTag(colorNameList.get(position));

		return convertView;
	}

	static class ViewHolder {
		RelativeLayout lay;
		ImageView img;
	}

}
