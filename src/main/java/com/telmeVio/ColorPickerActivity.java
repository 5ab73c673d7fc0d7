/*
 * Lets the user pick one colour from a grid palette and returns it to the caller as a "#rrggbb"
 * string. The incoming colour is looked up to preselect a swatch. The current selection lives in
 * the adapter's static mSelect, while the chosen string is kept in mColor. A tap updates both and
 * redraws the grid so the highlight follows it.
 */
package com.telmeVio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

/**
 * カラーピッカー
 *
 * Shows the palette with the incoming "color_name" highlighted. A tap selects a swatch, btn01
 * returns the selected "#rrggbb" in "color" and btn02 closes without a result.
 */
public class ColorPickerActivity extends Activity implements AdapterView.OnItemClickListener {

	private ColorPickerAdapter mAdapter = null;
	/**
	 * Starts as the incoming colour, so OK without any tap returns the colour the picker was
	 * opened with; it is null if the intent carried none.
	 */
	private String mColor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_picker);

		mAdapter = new ColorPickerAdapter(this);
		mColor = getIntent().getStringExtra("color_name");
		// mSelect is static and outlives any one picker, so it is reset from the incoming colour
		// on every start; "#ffffff" gives 7.
		ColorPickerAdapter.mSelect = mAdapter.searchColorNo(mColor);

		GridView grid = (GridView) findViewById(R.id.gridViewColors);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);

		// 決定ボタン
		Button ok = (Button) findViewById(R.id.btn01);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("color", mColor);
				// Returns mColor as last set by onCreate or by a tap.
				setResult(RESULT_OK, i);
				finish();
			}
		});

		// キャンセルボタン
		Button cancel = (Button) findViewById(R.id.btn02);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaves without setting a result, so the caller receives RESULT_CANCELED with no
				// data.
				finish();
			}
		});
	}

	/**
	 * The adapter gives each swatch's ImageView its position as id and its "#rrggbb" as tag.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mColor = (String) view.findViewById(position).getTag();
		// mSelect changes together with mColor, and notifyDataSetChanged redraws every cell so the
		// highlight moves to the tapped swatch.
		ColorPickerAdapter.mSelect = position;
		mAdapter.notifyDataSetChanged();
	}
}
