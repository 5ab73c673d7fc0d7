/*
 * Keeps one SQLite table, widget_list, with one row per widget holding its target app, icon
 * images, text and colour settings. The SQLiteOpenHelper base opens TileIcon.db and calls onCreate
 * on first use, or onUpgrade when the stored version is below DB_VERSION. After that, the insert,
 * select and delete methods each fetch the database again and store it in the shared db field.
 * Inserts and deletes run in their own transaction, while the select methods return an open Cursor
 * over all columns and leave closing it to the caller.
 */
package com.talvolin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class DB extends SQLiteOpenHelper {

	// データベースの名前
	private static final String DB_NAME = "TileIcon.db";

	// データベースのバージョン
	private static final int DB_VERSION = 8;

	/**
	 * Reassigned by every public method; it only holds the most recently fetched handle and
	 * carries no state between calls.
	 */
	private SQLiteDatabase db;

	public DB(Context context) {
		// Passing DB_VERSION makes the helper compare it with the version stored in the file and
		// run onCreate or onUpgrade before the first getReadableDatabase or getWritableDatabase
		// returns. A schema change needs DB_VERSION raised and matching steps in onUpgrade, or
		// existing installs keep the old columns.
		super(context, DB_NAME, null, DB_VERSION);
	}

	// DBを新規作成
	@Override
	public void onCreate(SQLiteDatabase db) {

		// タイルアイコンテーブルの作成
		db.execSQL("create table widget_list ("

		// レコードＩＤ
				+ "_id integer primary key autoincrement,"
				// ウィジェットコード(1:1x1/2:2x1/3:4x1/4:4x2/5:4x3/6:4x4）
				+ "widget_code\t\tinteger,"
				// ウィジェットＩＤ
				+ "widget_id\t\tinteger,"
				// 呼び出しアプリメイン
				+ "act\t\t\t\ttext,"
				// アイコン
				+ "icon\t\t\t\tblob,"
				// タイトル
				+ "name\t\t\t\ttext,"
				// タイトルカラー
				+ "name_color\t\tinteger,"
				// タイトル透過率
				+ "name_trans\t\tinteger,"
				// 背景透過率
				+ "back_trans\t\tinteger,"
				// アイコン透過率
				+ "icon_tarns\t\tinteger,"
				// アイコンサイズ
				+ "icon_size\t\tinteger,"
				// 背景指定(1:カラー/2:画像)
				+ "back_flg\t\t\tinteger,"
				// 背景画像
				+ "back_img\t\t\tblob,"
				// 背景色
				+ "back_color\t\tinteger,"
				// テキストサイズ
				+ "name_size\t\tinteger,"
				// テキストポジション
				+ "name_position\tinteger,"
				// 変更アイコン画像
				+ "change_icon\t\tblob,"
				// アイコンカラー
				+ "icon_color\t\tinteger,"
				// 画像URI
				+ "image_uri\t\ttext,"
				// フォント番号
				+ "font_no\t\t\tinteger,"
				// アプリ呼び出しクラス名(※AppWidgetProviderなど)
				+ "class_name\t\ttext,"
				// アイコン表示位置
				+ "icon_position\tinteger,"
				// タイトル行数
				+ "text_lines\t\tinteger" + ");"

		);

	}

	/*****************************************/
	/*                                       */
	/* 新規データの挿入                       */
	/*                                       */
	/*****************************************/
	public void insert_widget_list(Integer widget_code, Integer widget_id, String act, byte[] icon, String name,
			Integer name_color, Integer name_trans, Integer back_trans, Integer icon_tarns, Integer icon_size,
			Integer back_flg, byte[] back_img, Integer back_color, 
			Integer name_size, Integer name_position, byte[] change_icon, Integer icon_color, String image_uri,
			Integer font_no, String class_name, Integer icon_position, Integer text_lines) {

		// DBを更新可能で読み込み
		db = this.getWritableDatabase();

		// トランザクション開始（フラグをtrue）
		db.beginTransaction();

		// Every Integer parameter is unboxed for bindLong, so passing null for any of them throws
		// NullPointerException. act and icon have no null branch and must be non-null, while name,
		// back_img, change_icon, image_uri and class_name may be null and are stored as SQL NULL.
		try {

			// プリペアドステートメントの作成
			String sql = "INSERT INTO widget_list (widget_code, widget_id, act, icon, name, name_color, name_trans, back_trans, icon_tarns, icon_size, back_flg, back_img, back_color, name_size, name_position, change_icon, icon_color, image_uri, font_no, class_name, icon_position, text_lines) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			// Placeholders are numbered from 1 in the column order of the INSERT list, so adding a
			// column means changing the SQL, the bind indexes and onCreate together.
			SQLiteStatement stmt = db.compileStatement(sql);

			// プレースホルダに値をセット
			stmt.bindLong(1, widget_code);
			stmt.bindLong(2, widget_id);
			stmt.bindString(3, act);
			stmt.bindBlob(4, icon);

			if (name == null) {
				stmt.bindNull(5);
			} else {
				stmt.bindString(5, name);
			}

			stmt.bindLong(6, name_color);
			stmt.bindLong(7, name_trans);

			stmt.bindLong(8, back_trans);
			stmt.bindLong(9, icon_tarns);
			stmt.bindLong(10, icon_size);
			stmt.bindLong(11, back_flg);

			if (back_img == null) {
				stmt.bindNull(12);
			} else {
				stmt.bindBlob(12, back_img);
			}

			stmt.bindLong(13, back_color);

			stmt.bindLong(14, name_size);
			stmt.bindLong(15, name_position);

			if (change_icon == null) {
				stmt.bindNull(16);
			} else {
				stmt.bindBlob(16, change_icon);
			}

			stmt.bindLong(17, icon_color);

			if (image_uri == null) {
				stmt.bindNull(18);
			} else {
				stmt.bindString(18, image_uri);
			}

			stmt.bindLong(19, font_no);

			if (class_name == null) {
				stmt.bindNull(20);
			} else {
				stmt.bindString(20, class_name);
			}

			stmt.bindLong(21, icon_position);
			stmt.bindLong(22, text_lines);

			// executeInsert returns the new _id, which is dropped here, so a row is found again by
			// widget_id or widget_code.
			stmt.executeInsert();
			stmt.close();

			// Without this flag, endTransaction rolls the insert back; an exception from any bind
			// or from the insert skips it, so nothing is written.
			db.setTransactionSuccessful();
		} finally {
			// トランザクション終了
			db.endTransaction();
		}

	}

	/*****************************************/
	/*                                       */
	/* 全データの取得                         */
	/*                                       */
	/*****************************************/
	public Cursor select_widget_list_all() {

		db = this.getReadableDatabase();
		// Each call returns a new Cursor positioned before the first row; an empty table gives a
		// Cursor with a count of 0, not null.
		return db.rawQuery("select * from widget_list ", null);
	}
	/*****************************************/
	/*                                       */
	/* 指定データの取得（ウィジェットコード）  */
	/*                                       */
	/*****************************************/
	public Cursor select_widget_list_by_code(Integer widget_code) {

		db = this.getReadableDatabase();
		// The Integer is turned into text by string concatenation. A null argument becomes the
		// literal null, and widget_code = null matches no rows, so the Cursor is empty.
		return db.rawQuery("select * from widget_list where widget_code = " + widget_code, null);
	}

	/*****************************************/
	/*                                       */
	/* 指定データの取得（ウィジェットＩＤ）    */
	/*                                       */
	/*****************************************/
	public Cursor select_widget_list_by_widget_id(Integer widget_id) {

		db = this.getReadableDatabase();
		// Returns every row for the widget id; insert does not check for an existing row, so the
		// same widget_id can appear more than once.
		return db.rawQuery("select * from widget_list where widget_id = " + widget_id, null);
	}

	/*****************************************/
	/*                                       */
	/* 指定データの取得（レコードＩＤ）        */
	/*                                       */
	/*****************************************/
	public Cursor select_widget_list_by_id(Integer _id) {

		db = this.getReadableDatabase();
		// _id is the autoincrement key, so this gives at most one row.
		return db.rawQuery("select * from widget_list where _id = " + _id, null);
	}

	/*****************************************/
	/*                                       */
	/* 指定データの削除                       */
	/*                                       */
	/*****************************************/
	public void delete_widget_list_by_widget_id(Integer widget_id) {

		// DBを更新可能で読み込み
		db = this.getWritableDatabase();

		// トランザクション開始（フラグをtrue）
		db.beginTransaction();

		// 削除SQLの作成
		String sql = "DELETE FROM widget_list WHERE ( widget_id = " + widget_id + ");";

		try {

			// Removes every row with that widget_id; an id with no rows deletes nothing and raises
			// no error.
			db.execSQL(sql);

			// トランザクション成功
			db.setTransactionSuccessful();
		} finally {
			// トランザクション終了
			db.endTransaction();
		}

	}

	// DBを更新
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Each branch matches one stored version exactly and adds every column introduced after
		// it, so a single call brings any version from 1 to 7 up to 8. For example, a file at
		// version 5 gets class_name, icon_position and text_lines. newVersion is not read, so a
		// later version needs a new branch and its column appended to every earlier branch.
		if (oldVersion == 1) {
			// The DEFAULT values here and on icon_position fill existing rows during the upgrade.
			// onCreate declares no defaults, so a fresh database stores only what insert binds.
			db.execSQL("alter table widget_list add column name_size integer DEFAULT 6;");
			db.execSQL("alter table widget_list add column name_position integer DEFAULT 2;");
			db.execSQL("alter table widget_list add column change_icon blob;");
			db.execSQL("alter table widget_list add column icon_color integer;");

			db.execSQL("alter table widget_list add column image_uri text;");
			db.execSQL("alter table widget_list add column font_no integer;");
			db.execSQL("alter table widget_list add column class_name text;");
			db.execSQL("alter table widget_list add column icon_position integer DEFAULT 4;");
			db.execSQL("alter table widget_list add column text_lines integer;");

		}

		if (oldVersion == 2) {
			db.execSQL("alter table widget_list add column change_icon blob;");
			db.execSQL("alter table widget_list add column icon_color integer;");

			db.execSQL("alter table widget_list add column image_uri text;");
			db.execSQL("alter table widget_list add column font_no integer;");
			db.execSQL("alter table widget_list add column class_name text;");
			db.execSQL("alter table widget_list add column icon_position integer DEFAULT 4;");
			db.execSQL("alter table widget_list add column text_lines integer;");
		}

		if (oldVersion == 3) {
			db.execSQL("alter table widget_list add column image_uri text;");
			db.execSQL("alter table widget_list add column font_no integer;");
			db.execSQL("alter table widget_list add column class_name text;");
			db.execSQL("alter table widget_list add column icon_position integer DEFAULT 4;");
			db.execSQL("alter table widget_list add column text_lines integer;");
		}

		if (oldVersion == 4) {
			db.execSQL("alter table widget_list add column font_no integer;");
			db.execSQL("alter table widget_list add column class_name text;");
			db.execSQL("alter table widget_list add column icon_position integer DEFAULT 4;");
			db.execSQL("alter table widget_list add column text_lines integer;");
		}

		if (oldVersion == 5) {
			db.execSQL("alter table widget_list add column class_name text;");
			db.execSQL("alter table widget_list add column icon_position integer DEFAULT 4;");
			db.execSQL("alter table widget_list add column text_lines integer;");
		}

		if (oldVersion == 6) {
			db.execSQL("alter table widget_list add column icon_position integer DEFAULT 4;");
			db.execSQL("alter table widget_list add column text_lines integer;");
		}

		if (oldVersion == 7) {
			db.execSQL("alter table widget_list add column text_lines integer;");
		}

	}

}
