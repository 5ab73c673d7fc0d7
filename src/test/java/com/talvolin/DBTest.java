/*
 * Checks the upgrade path of the tile database. Each test writes TileIcon.db by hand with the
 * widget_list table of an older schema and one row, stamps it with that version, and then opens it
 * through DB. Opening must upgrade it to version 8, keep the row and its values, and add the later
 * columns with their defaults. VERSION5 extends VERSION1's column list, so each values string must
 * follow those columns in order.
 */
package com.talvolin;

import static com.talvolin.Support.context;
import static com.talvolin.Support.integer;
import static com.talvolin.Support.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Databases written by older versions open as version 8 with their rows. */
@RunWith(RobolectricTestRunner.class)
public class DBTest {

	/**
	 * icon_tarns is spelled as the table has it.
	 */
	private static final String VERSION1 = "_id integer primary key autoincrement, widget_code integer, widget_id integer,"
			+ " act text, icon blob, name text, name_color integer, name_trans integer, back_trans integer,"
			+ " icon_tarns integer, icon_size integer, back_flg integer, back_img blob, back_color integer";
	private static final String VERSION5 = VERSION1 + ", name_size integer, name_position integer,"
			+ " change_icon blob, icon_color integer, image_uri text, font_no integer";

	/** Writes the table of an older version with one row, as that version left it. */
	private static void old(int version, String columns, String values) {
		// The file is opened directly rather than through a helper, so its directory has to be
		// created first.
		context().getDatabasePath("TileIcon.db").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("TileIcon.db"), null);
		db.execSQL("create table widget_list (" + columns + ")");
		db.execSQL("insert into widget_list values (" + values + ")");
		// setVersion writes the database's user_version, the number an open helper compares with
		// its own version to decide whether to upgrade.
		db.setVersion(version);
		db.close();
	}

	private static Cursor open() {
		DB db = new DB(context());
		Cursor c = db.select_widget_list_all();
		c.moveToFirst();
		// The version is read after the select, which already opened the database and so ran any
		// upgrade.
		assertEquals(8, db.getReadableDatabase().getVersion());
		assertEquals(1, c.getCount());
		return c;
	}

	@Test
	public void version1GetsTheLaterColumnsWithTheirDefaults() {
		old(1, VERSION1, "1, 2, 77, 'act', x'00', 'Old', -1, 0, 10, 0, 40, 0, null, -16777216");
		Cursor c = open();
		assertEquals(77, integer(c, "widget_id"));
		assertEquals("Old", string(c, "name"));
		// name_size, name_position and icon_position did not exist in version 1, so 6, 2 and 4 are
		// the defaults the upgrade fills in; text_lines becomes 0.
		assertEquals(6, integer(c, "name_size"));
		assertEquals(2, integer(c, "name_position"));
		assertEquals(4, integer(c, "icon_position"));
		assertNull(string(c, "class_name"));
		assertEquals(0, integer(c, "text_lines"));
	}

	@Test
	public void version5KeepsItsColumnsAndGetsTheRest() {
		old(5, VERSION5, "1, 3, 55, 'act', x'00', 'Five', -1, 0, 10, 0, 40, 0, null, -16777216, 1, 6, null, 0, null, 3");
		Cursor c = open();
		// Version 5's own values (name_size 1, name_position 6, font_no 3) must survive, while
		// icon_position and class_name are added with defaults.
		assertEquals(1, integer(c, "name_size"));
		assertEquals(6, integer(c, "name_position"));
		assertEquals(3, integer(c, "font_no"));
		assertEquals(4, integer(c, "icon_position"));
		assertNull(string(c, "class_name"));
	}
}
