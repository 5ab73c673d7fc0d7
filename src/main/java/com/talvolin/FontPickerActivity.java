/*
 * Shows one radio button for the default font and one for each of the 11 font numbers that
 * Util.getTypface loads, with each button drawn in its own typeface. The font number passed in the
 * "font" extra starts checked. Picking another button returns its number in a "font" extra with
 * RESULT_OK and closes the screen, while the button closes it without setting a result.
 */
package com.talvolin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * フォントピッカー
 */
public class FontPickerActivity extends Activity {

	private static Typeface[] mTF = new Typeface[11];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font);
		setTitle(getString(R.string.title01));
		Button b = (Button) findViewById(R.id.btn01);

		// 設定ボタン
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// フォントデータを取得
		for(int i=0; i<mTF.length; i++) {
			mTF[i] = Util.getTypface(FontPickerActivity.this, i+1);
		}
		// フォントNoを取得(0はデフォルトフォント)
		int fontNo = getIntent().getIntExtra("font", 0);

		// Radio buttons radio1 to radio12 are looked up by name, and each one's id is replaced by
		// its index, so checkedId equals the font number. For example, radio5 gets id 4 and
		// typeface mTF[3], which was loaded for font 4.
		for(int i=0; i<mTF.length+1;i++) {
			int id = getResources().getIdentifier("radio"+(i+1), "id", getPackageName());
			RadioButton r = (RadioButton)findViewById(id);
			if(i > 0) {
				r.setTypeface(mTF[i-1]);
			}
			r.setId(i);

			if(i == fontNo) {
				r.setChecked(true);
			}
		}
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radiogroup);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton)findViewById(checkedId);
				Intent i = new Intent();
				i.putExtra("font", radioButton.getId());
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}
