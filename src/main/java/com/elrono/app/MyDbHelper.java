package com.elrono.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

/**
 * Opens the app database at FinalVars.DATABASE_FILE_PATH, the file Login copies from the asset
 * cap_data/data/captain.db. It never creates that file: while it is missing, getDb() returns
 * null. Callers often close the handle themselves, so openDataBase() reopens a closed handle and
 * close() may be called on a handle that is already closed.
 */
public class MyDbHelper {

	private final Context context;
	private SQLiteDatabase db = null;

	public MyDbHelper(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the open handle, or opens the file read-write (without the create flag) when there
	 * is no open handle. On failure getDb() returns null.
	 */
	public synchronized void openDataBase() {
		// Callers close the handle from getDb() themselves, so a handle that is held but closed
		// must be reopened, not kept.
		if (db != null && db.isOpen()) {
			return;
		}
		// This is cleared first so that getDb() returns null whenever the reopen below does not
		// succeed.
		db = null;
		// Without OPEN_CREATE a missing file would make the open fail. This returns early instead.
		if (!new File(FinalVars.DATABASE_FILE_PATH).exists()) {
			return;
		}
		try {
			db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			Log.e("MyDbHelper", "openDataBase :: " + e.getMessage());
			db = null;
		}
	}

	public synchronized SQLiteDatabase getDb() {
		return db;
	}

	public synchronized void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
