/*
 * Builds a sorted grid of every activity that answers the launcher intent and hands the tapped one
 * back to the calling activity. On each start, onStart refills mItems with one map per launcher
 * activity and sorts it by label. It then gives that same list to a new GridAdapter, whose
 * constructor also fixes the cell width that getView applies to each newly inflated cell. A tap
 * puts the map at that position into the static mSelectedItem and finishes with RESULT_OK; the
 * btn02 button finishes without setting a result.
 */
package com.talvolin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Lists launchable apps in a grid. A tap leaves the chosen entry in mSelectedItem and finishes with
 * RESULT_OK.
 */
public class AppListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Read by the caller after a RESULT_OK return and holds the keys icon (a Drawable), app_name,
	 * pkg_name and class_name. Being static, it keeps the last pick across instances and is not
	 * cleared when the list is closed with btn02.
	 */
	public static HashMap<String, Object> mSelectedItem = null;

	private ArrayList<HashMap<String, Object>> mItems = null;
	private HashMap<String, Object> mItem = null;
	private GridAdapter mGridAdapter = null;
	/**
	 * Cell width in pixels, written by the GridAdapter constructor and read when getView sizes a
	 * new cell; it stays 0 until an adapter has been built.
	 */
	private int mGridColumnWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);

		// Created once here so that onStart, which runs after onCreate, can clear and refill the
		// same list on every start.
		mItems = new ArrayList<HashMap<String, Object>>();
	}

	// --------------------
	// アプリ一覧の読み込み
	// --------------------
	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs again each time the activity comes back to the foreground, so the old
		// entries are dropped first; otherwise every app would be listed twice.
		mItems.clear();

		PackageManager mManager = getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only activities declaring MAIN with the LAUNCHER category are returned, so an app with
		// two launcher activities gives two entries with the same pkg_name and different
		// class_name.
		List<ResolveInfo> mApps = mManager.queryIntentActivities(mainIntent, 0);

		for (int i = 0; i < mApps.size(); i++) {
			ResolveInfo mInfo = mApps.get(i);

			mItem = new HashMap<String, Object>();

			mItem.put("icon", mInfo.loadIcon(mManager));
			mItem.put("app_name", mInfo.loadLabel(mManager).toString());
			mItem.put("pkg_name", mInfo.activityInfo.applicationInfo.packageName);
			mItem.put("class_name", mInfo.activityInfo.name);

			mItems.add(mItem);
		}

		// アプリをソート
		Collections.sort(mItems, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> obj1, HashMap<String, Object> obj2) {
				// Labels are compared with String.compareTo, which is case-sensitive and goes by
				// character code, so a label starting with Z sorts before one starting with a.
				// Equal labels keep the order the query returned, since Collections.sort is
				// stable.
				String val1 = obj1.get("app_name").toString();
				String val2 = obj2.get("app_name").toString();
				return val1.compareTo(val2);
			}
		});

		// ***********************
		// グリッドビュー
		// ***********************
		GridView gridview = (GridView) findViewById(R.id.gridview);
		// アダプターをセット
		mGridAdapter = new GridAdapter(mItems, this);
		// A new adapter is built on each start, which also recomputes mGridColumnWidth for the
		// current display.
		gridview.setAdapter(mGridAdapter);
		gridview.setOnItemClickListener(this);

		Button btn = (Button) findViewById(R.id.btn02);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no setResult call here, so the caller gets RESULT_CANCELED and
				// mSelectedItem keeps whatever it held before.
				finish();
			}
		});
	}

	// --------------------
	// アイコンクリック
	// --------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes mItems directly because the adapter holds this same list, not a
		// copy.
		mSelectedItem = mItems.get(position);

		setResult(Activity.RESULT_OK);
		finish();
	}

	// --------------------
	// グリッドビューのアダプター
	// --------------------
	public class GridAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> mData;
		private LayoutInflater mInflater = null;

		public GridAdapter(ArrayList<HashMap<String, Object>> data, Context context) {
			this.mData = data;
			this.mInflater = LayoutInflater.from(context);

			// The width is a quarter of the display width less a margin scaled by getScaleSize.
			// For example, a width of 1080 and a scale of 1.5 give 270 - 15 = 255 pixels.
			AppListActivity.this.mGridColumnWidth = (int) (Util.getDispalayWidth(context) / 4 - 10 * Util
					.getScaleSize(context));
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {

				// ここで各パーツのレイアウトをセット
				convertView = mInflater.inflate(R.layout.grid_item, null);
				holder = new ViewHolder();
				holder.lay = (LinearLayout) convertView.findViewById(R.id.lay);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				// The icon's size is set from a requested 90 by 90 once per inflated cell, and
				// recycled cells keep it.
				Util.setImageSize(AppListActivity.this, holder.icon, 90, 90);

				holder.label = (TextView) convertView.findViewById(R.id.label);

				// Cells are 10 percent taller than they are wide: a width of 255 gives 280.5,
				// which the int cast truncates to 280.
				holder.lay.setLayoutParams(new AbsListView.LayoutParams(AppListActivity.this.mGridColumnWidth,
						(int) (AppListActivity.this.mGridColumnWidth * 1.1f)));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Full opacity is restored on every bind, because a recycled view keeps whatever alpha
			// it was last given.
			holder.icon.setAlpha(255);

			holder.icon.setImageDrawable((Drawable) mData.get(position).get("icon"));
			holder.label.setText((String) mData.get(position).get("app_name"));

			return convertView;
		}

	}// グリッドビューのアダプター

	/**
	 * Caches the child views in the cell's tag so a recycled cell skips findViewById; lay is only
	 * used when the cell is first built.
	 */
	static class ViewHolder {
		LinearLayout lay;
		ImageView icon;
		TextView label;
	}
}
