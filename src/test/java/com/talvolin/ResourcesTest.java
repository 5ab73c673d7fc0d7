/*
 * Checks under Robolectric that every field of the two committed R classes names a packaged
 * resource with the same id and type. It also checks that both Util classes convert between dp and
 * pixels at low density.
 */
package com.talvolin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;


import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The committed R classes must match the packaged resources id for id; dp and px follow the screen. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyCommittedFieldResolvesToItsId() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Resources res = c.getResources();
		int count = 0;
		for (Class<?> r : new Class<?>[] { com.talvolin.R.class, com.telmeVio.R.class }) {
			for (Class<?> type : r.getDeclaredClasses()) {
				for (Field f : type.getDeclaredFields()) {
					// getInt(null) reads the static value of each field of each nested type, such
					// as R.id or R.layout.
					int id = f.getInt(null);
					assertEquals(type.getSimpleName() + "/" + f.getName(), id,
							res.getIdentifier(f.getName(), type.getSimpleName(), c.getPackageName()));
					// The id must resolve back to the nested class's own name, so a field filed
					// under the wrong type fails even when its id exists.
					assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
					count++;
				}
			}
		}
		// 311 fields across both R classes, so a nested type that drops out or gains fields also
		// fails.
		assertEquals(300 + 11, count);
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void dpAndPixelsAtDensityThreeQuarters() {
		Context c = RuntimeEnvironment.getApplication();
		// At ldpi the density is 0.75, so 30 px is 30 / 0.75 = 40 dp, and 40 dp is 40 * 0.75 = 30
		// px.
		assertEquals(40, Util.pixelToDp(c, 30));
		assertEquals(30, Util.dpToPixel(c, 40));
		assertEquals(40, com.telmeVio.Util.pixelToDp(c, 30));
		assertEquals(30, com.telmeVio.Util.dpToPixel(c, 40));
	}
}
