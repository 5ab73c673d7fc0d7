/*
 * Drives the colour picker from a configuration screen under Robolectric. Tapping the label colour
 * tile records a started intent, which is then used to launch the picker directly. pickRed checks
 * the colour passed in, the palette size and the highlighted swatch, taps a red swatch and returns
 * the picker. Each test then presses OK or cancel, and handBack delivers the picker's result to
 * the screen before the label swatch and the preview text colour are checked. The static
 * ColorPickerAdapter.mSelect is read directly to see which swatch is selected.
 */
package com.talvolin;

import static com.talvolin.Support.idle;
import static com.talvolin.Support.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.telmeVio.ColorPickerActivity;
import com.telmeVio.ColorPickerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour picker as the configuration screens use it for the label colour. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

	/**
	 * Position in the 152-swatch palette; the screen's starting white sits at 7.
	 */
	private static final int RED = 9; // "#b30000", row 2, column 2

	private int backgroundOf(GridView grid, int position) {
		// The selected cell has a white background and the others are transparent, which is how
		// pickRed sees the highlight move.
		return ((ColorDrawable) grid.getChildAt(position).getBackground()).getColor();
	}

	/**
	 * Opens the picker from the label colour tile, with the screen's white highlighted, and taps
	 * the red swatch.
	 */
	private ColorPickerActivity pickRed(Activity config, Intent[] started) {
		tap(config, R.id.text_color, -1);
		started[0] = shadowOf(config).getNextStartedActivityForResult().intent;
		assertEquals("#ffffff", started[0].getStringExtra("color_name"));
		ColorPickerActivity picker = Support.start(ColorPickerActivity.class, started[0]);
		GridView grid = (GridView) picker.findViewById(com.telmeVio.R.id.gridViewColors);
		assertEquals(152, grid.getAdapter().getCount());
		assertEquals(7, ColorPickerAdapter.mSelect);
		assertEquals(Color.WHITE, backgroundOf(grid, 7));
		// The child view itself is passed because onItemClick looks the swatch up inside it by
		// position to read its colour tag.
		grid.performItemClick(grid.getChildAt(RED), RED, 0);
		idle();
		assertEquals(Color.WHITE, backgroundOf(grid, RED));
		assertEquals(Color.TRANSPARENT, backgroundOf(grid, 7));
		return picker;
	}

	private void handBack(Activity config, Intent started, Activity picker) {
		// Feeds the picker's own result code and intent to the screen's onActivityResult, as the
		// system would do when the picker finishes.
		shadowOf(config).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	@Test
	public void pickedColourBecomesTheLabelColour() {
		Activity config = Support.configure(ConfigActivity.class, 7);
		Intent[] started = new Intent[1];
		ColorPickerActivity picker = pickRed(config, started);
		picker.findViewById(com.telmeVio.R.id.btn01).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The returned string is the tapped swatch's tag, not the "#ffffff" the picker was opened
		// with.
		assertEquals("#b30000", shadowOf(picker).getResultIntent().getStringExtra("color"));
		handBack(config, started[0], picker);

		int red = Color.parseColor("#b30000");
		assertEquals(red, ((ColorDrawable) config.findViewById(R.id.text_color_view).getBackground()).getColor());
		assertEquals(red, ((TextView) config.findViewById(R.id.prev_text)).getCurrentTextColor());

		// The next start highlights the colour the screen has now.
		tap(config, R.id.text_color, -1);
		Support.start(ColorPickerActivity.class, shadowOf(config).getNextStartedActivityForResult().intent);
		// 9 shows that the screen now passes "#b30000" as color_name.
		assertEquals(RED, ColorPickerAdapter.mSelect);
	}

	@Test
	public void cancelChangesNothing() {
		Activity config = Support.configure(ConfigActivity.class, 7);
		Intent[] started = new Intent[1];
		ColorPickerActivity picker = pickRed(config, started);
		picker.findViewById(com.telmeVio.R.id.btn02).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertNull(shadowOf(picker).getResultIntent());
		handBack(config, started[0], picker);

		// Cancel returns no intent, so both the swatch and the preview text stay white.
		assertEquals(Color.WHITE, ((ColorDrawable) config.findViewById(R.id.text_color_view).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) config.findViewById(R.id.prev_text)).getCurrentTextColor());
	}
}
