/*
 * Shows a grid of bundled icons with their names and lets the user pick one. onStart builds one
 * map per entry, pairing each drawable named in R.array.icon_pack with the label at the same index
 * in R.array.icon_pack_name. It then sorts the entries by label and hands the list to GridAdapter.
 * A tap stores the chosen map in the static mSelectedItem and finishes with RESULT_OK, since the
 * result carries no intent data. The button finishes without setting a result.
 */
package com.talvolin;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * TalvoLin
 *
 * アイコン表示アクティビティ
 */
public class IconListActivity extends Activity implements OnItemClickListener {

	/**
	 * Holds the last picked entry, with keys "icon" (a BitmapDrawable) and "app_name"; being
	 * static, it outlives this activity.
	 */
	public static HashMap<String, Object> mSelectedItem = null;
	private ArrayList<HashMap<String, Object>> mItems = null;
	private HashMap<String, Object> mItem = null;
	private GridAdapter mGridAdapter = null;
	/**
	 * Cell width in pixels, set by GridAdapter's constructor and read by getView.
	 */
	private int mGridColumnWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.icon_list);
		mItems = new ArrayList<HashMap<String, Object>>();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so the list is cleared first to avoid
		// duplicate entries.
		mItems.clear();
		String[] icons = getResources().getStringArray(R.array.icon_pack);
		String[] names = getResources().getStringArray(R.array.icon_pack_name);

		// The two arrays are read at the same index, so names needs at least as many entries as
		// icons.
		for(int i=0; i < icons.length; i++) {
			int id = getResources().getIdentifier(icons[i], "drawable", getPackageName());
			mItem = new HashMap<String,Object>();
			mItem.put("icon", new BitmapDrawable(BitmapFactory.decodeResource(getResources(), id)));
			mItem.put("app_name", names[i]);
			mItems.add(mItem);
		}
		// Sorts by label with String.compareTo, which compares character codes case-sensitively,
		// so capitalised labels come before lowercase ones.
		Collections.sort(mItems, new Comparator<HashMap<String, Object>>() {
		    @Override
			public int compare(HashMap<String, Object> obj1, HashMap<String, Object> obj2) {
		        String val1 = obj1.get("app_name").toString();
		        String val2 = obj2.get("app_name").toString();
		    	return val1.compareTo(val2);
		    }
		});

		GridView gridview = (GridView)findViewById(R.id.gridview);
		mGridAdapter = new GridAdapter(mItems,this);
		gridview.setAdapter(mGridAdapter);
		gridview.setOnItemClickListener(this);

		Button btn = (Button) findViewById(R.id.btn02);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the sorted list, because the adapter shows the same mItems.
		mSelectedItem = mItems.get(position);
		setResult(RESULT_OK);
        finish();
	}

	static class ViewHolder {
    	LinearLayout lay;
    	ImageView icon;
    	TextView label;
    }

    public class GridAdapter extends BaseAdapter {
    	private LayoutInflater mInflater = null;
    	private ArrayList<HashMap<String, Object>> mData;

    	public GridAdapter(ArrayList<HashMap<String, Object>> data, Context context) {
            super();
    		mData = data;
    		mInflater = LayoutInflater.from(context);
    		// A quarter of the display width less a scaled 10. For example, width 720 at scale 1.5
    		// gives 180 - 15 = 165, and getView makes each cell 1.1 times as tall, or 181.
    		mGridColumnWidth = ((int)(Util.getDispalayWidth(context) /
    								  4 - 10.0f * Util.getScaleSize(context)));
    	}

    	public int getCount() {
    		return mData.size();
    	}

    	public Object getItem(int position) {
    		return mData.get(position);
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		// Only a freshly inflated view is styled and sized; a recycled view reuses the holder
    		// kept in its tag and gets only new content.
    		if (convertView == null) {
    			convertView = mInflater.inflate(R.layout.grid_item, null);
				holder = new ViewHolder();
    			holder.lay = (LinearLayout)convertView.findViewById(R.id.lay);
    			holder.lay.setBackgroundColor(0xFF003CB3);
    			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
    			Util.setImageSize(IconListActivity.this, holder.icon, 90, 90);
				holder.label = (TextView)convertView.findViewById(R.id.label);
				holder.lay.setLayoutParams(new AbsListView.LayoutParams(
					mGridColumnWidth, (int)(mGridColumnWidth * 1.1f)));
				convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder)convertView.getTag();
    		}
       		// Full opacity is set again on every bind, whatever the reused view had before.
       		holder.icon.setAlpha(255);
       		holder.icon.setImageDrawable((Drawable)mData.get(position).get("icon"));
    		holder.label.setText((String)mData.get(position).get("app_name"));
    		return convertView;
    	}
    }
}
