/*
 * Serves files from the app's private files directory through content uris under one fixed
 * authority, so that another app can write a cropped image straight into them. grant builds the
 * uri from the file's name alone and gives write permission on it to every package whose activity
 * answers the crop intent. The caller then hands that uri to the crop activity. openFile maps any
 * incoming uri back to files/ by its last name. The other provider operations do nothing and
 * report no rows.
 */
package com.talvolin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Opens the private crop file (files/TalvoLin.jpg or TalvoLin.png) to the crop app through a
 * content uri, which each app that can answer the crop intent is granted to write.
 */
public class CropFileProvider extends ContentProvider {

	/**
	 * Uris built by grant carry this authority, and the system routes them here only if it matches
	 * the authority this provider is declared with.
	 */
	private static final String AUTHORITY = "com.talvolin.crop";

	/**
	 * The file's directory is dropped and only getName() goes into the uri, matching openFile,
	 * which always resolves names against files/. MATCH_DEFAULT_ONLY limits the grants to
	 * activities that accept the intent as an implicit start, so if two crop apps are installed,
	 * both get write access before either opens the uri.
	 */
	public static Uri grant(Context c, Intent crop, File file) {
		Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(file.getName()).build();
		for (ResolveInfo info : c.getPackageManager().queryIntentActivities(crop, PackageManager.MATCH_DEFAULT_ONLY)) {
			c.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		return uri;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only the file's name counts, so the uri reaches no file outside files/.
		File file = new File(getContext().getFilesDir(), new File(uri.getPath()).getName());
		// Any mode containing "w" ("w", "rw", "wt") opens read-write, creating and truncating the
		// file, so a shorter image leaves no old bytes behind. Any other mode is read-only and
		// throws FileNotFoundException when the file is missing.
		return ParcelFileDescriptor.open(file, mode.contains("w")
				? ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
				: ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		// There is nothing to set up, because the files directory is looked up on each openFile.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * query, insert, delete and update are unsupported: they return null or 0 and change nothing.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
