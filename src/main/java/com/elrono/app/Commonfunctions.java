package com.elrono.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import captain.service.ServiceClass;

/**
 * Helpers shared by the screens, the service and the boot receiver: the local database work
 * (schema upkeep, login state, the update flag), the portal calls, and small UI helpers.
 *
 * Portal calls are form-encoded POSTs to GlobalVars.API_LINK + path. They return the reply body,
 * or "3" when the portal cannot be reached or answers with an error. The download, insert and
 * send members run on worker threads and make no UI calls.
 *
 * Login state: users.is_deleted is 1 for the user who is logged in (Login.writeuser_data writes
 * "1"), 0 once that user logged out.
 */
public class Commonfunctions {

	private static final String TAG = "Commonfunctions";

	Context context;
	MyDbHelper mydb;

	public Commonfunctions(Context context) {
		this.context = context;
		this.mydb = new MyDbHelper(context);
	}

	// ------------------------------------------------------------------ local database

	/** The writable database, or null while the file is missing. Kept open for the next call. */
	private SQLiteDatabase db() {
		// openDataBase runs on every call. A database that is closed or read-only counts as
		// missing, so callers return 0, null or false instead of writing.
		mydb.openDataBase();
		SQLiteDatabase DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			return DB;
		}
		return null;
	}

	private boolean tableExists(SQLiteDatabase DB, String tableName) {
		Cursor cur = DB.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[]{tableName});
		try {
			// count(*) always yields one row; moveToFirst only guards the read.
			return cur.moveToFirst() && cur.getInt(0) > 0;
		} finally {
			cur.close();
		}
	}

	private boolean columnExists(SQLiteDatabase DB, String table, String column) {
		// table_info returns one row per column, with the column's name in its "name" field. A
		// missing table gives no rows, so the answer is false.
		Cursor cur = DB.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (cur.moveToNext()) {
				// SQLite column names are case-insensitive, so "Status" and "status" are the same
				// column.
				if (column.equalsIgnoreCase(cur.getString(cur.getColumnIndex("name")))) {
					return true;
				}
			}
			return false;
		} finally {
			cur.close();
		}
	}

	/** First column of the first row, or null. */
	private String queryString(String sql, String[] args) {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return null;
		}
		Cursor cur = null;
		try {
			cur = DB.rawQuery(sql, args);
			if (cur.moveToFirst()) {
				return cur.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "query :: " + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	private int update(String table, ContentValues values, String where, String[] args) {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return 0;
		}
		try {
			return DB.update(table, values, where, args);
		} catch (Exception e) {
			Log.e(TAG, "update " + table + " :: " + e.getMessage());
			return 0;
		}
	}

	/**
	 * Runs the CREATE statement when no table of that name exists. The name given may differ from
	 * the table the statement makes (Login passes "news_screen" for news): a table that already
	 * exists is left as it is.
	 */
	public void create_table(String createSql, String tableName) {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return;
		}
		try {
			// The check is by name, so running the same CREATE at every start leaves an existing
			// table and its rows alone.
			if (!tableExists(DB, tableName)) {
				DB.execSQL(createSql);
			}
		} catch (Exception e) {
			Log.i(TAG, "create_table " + tableName + " :: " + e.getMessage());
		}
	}

	/** Adds the column to the table when it is not there yet (ALTER TABLE ... ADD COLUMN). */
	public void add_column(String table, String column, String columnType) {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return;
		}
		try {
			// ALTER TABLE throws on a missing table or a duplicate column. Checking both first
			// lets the same list be applied again on every start.
			if (tableExists(DB, table) && !columnExists(DB, table, column)) {
				DB.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + columnType);
			}
		} catch (Exception e) {
			Log.e(TAG, "add_column " + table + "." + column + " :: " + e.getMessage());
		}
	}

	/** Adds the application_status row with this id once; an existing row keeps its flag. */
	public void insert_app_status(int id, String status) {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("application_status_type", status);
			values.put("is_deleted", 0);
			// With CONFLICT_IGNORE, a row whose id is already there is skipped rather than raising
			// an error. That is what keeps the stored flag.
			DB.insertWithOnConflict("application_status", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			Log.e(TAG, "insert_app_status :: " + e.getMessage());
		}
	}

	/** One cap_district row (is_deleted takes its default 1, which Login counts). */
	public void insert_district_data(String name) {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("name", name);
			DB.insert("cap_district", null, values);
		} catch (Exception e) {
			Log.e(TAG, "insert_district_data :: " + e.getMessage());
		}
	}

	/** Adds every column listed in table_updates (table_name, column_name, column_type). */
	public void addingColumsnInTable() {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return;
		}
		// The list is read in full and the cursor closed before any ALTER TABLE runs.
		ArrayList<String[]> columns = new ArrayList<String[]>();
		Cursor cur = null;
		try {
			cur = DB.rawQuery("select table_name,column_name,column_type from table_updates"
					+ " where is_deleted is null or is_deleted=0", null);
			while (cur.moveToNext()) {
				columns.add(new String[]{cur.getString(0), cur.getString(1), cur.getString(2)});
			}
		} catch (Exception e) {
			Log.e(TAG, "addingColumsnInTable :: " + e.getMessage());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		for (String[] c : columns) {
			if (c[0] != null && c[1] != null) {
				// A column with no type in table_updates is added as TEXT.
				add_column(c[0], c[1], c[2] == null ? "TEXT" : c[2]);
			}
		}
	}

	/** True when the local database is there with its users table. */
	public boolean checktable_exist() {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return false;
		}
		try {
			return tableExists(DB, "users");
		} catch (Exception e) {
			return false;
		}
	}

	/** Marks GlobalVars.User_ID logged in ("1") or out ("0"); returns the rows changed. */
	public int update_status(String status) {
		ContentValues values = new ContentValues();
		values.put("is_deleted", status);
		// The match uses the text User_ID, not the int user_id.
		return update("users", values, "user_id=?", new String[]{String.valueOf(GlobalVars.User_ID)});
	}

	/** True when a users row is marked logged in; GlobalVars then hold that user, as after a sign-in. */
	public boolean checklogin_status() {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return false;
		}
		Cursor cur = null;
		try {
			cur = DB.rawQuery("select user_id,user_name,user_mobile_number,role_id from users"
					+ " where is_deleted=1", null);
			// When several rows are marked 1, the first one returned becomes the current user.
			if (!cur.moveToFirst()) {
				return false;
			}
			GlobalVars.user_id = cur.getInt(0);
			GlobalVars.User_ID = cur.getString(0);
			GlobalVars.user_name = cur.getString(1);
			GlobalVars.mobilenum = cur.getString(2);
			GlobalVars.user_type_id = cur.getString(3);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "checklogin_status :: " + e.getMessage());
			return false;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/** The logged-in user's id (else the cached user's), or GlobalVars.User_ID when none. */
	public String getUserId() {
		// (is_deleted=1) is 1 for the logged-in row and 0 otherwise, so sorting desc puts that row
		// first. With no such row, some other cached row comes back. A null is_deleted gives null,
		// which SQLite sorts last in desc.
		String id = queryString("select user_id from users order by (is_deleted=1) desc limit 1", null);
		return id != null ? id : GlobalVars.User_ID;
	}

	/**
	 * After a password change: ends the remembered login and drops the cached password hash, so
	 * the next sign-in goes to the portal.
	 */
	public void updateUserStatus() {
		ContentValues values = new ContentValues();
		values.put("is_deleted", 0);
		values.put("user_password", "");
		// A null where clause changes every users row, not only the current user's.
		update("users", values, null, null);
	}

	/** approve_time.auto_approval_datetime of the submission, or "0" when there is none. */
	public String getautoaprovaldate(String subId) {
		String date = queryString("select auto_approval_datetime from approve_time where sub_id=?"
				+ " order by id desc limit 1", new String[]{subId});
		// A blank date is treated the same as a missing row.
		if (date == null || date.trim().equals("")) {
			return "0";
		}
		return date;
	}

	/**
	 * Fills approve_time from property_applicant_data: per sub_id with a scrutiny_on date,
	 * create_datetime = scrutiny_on and auto_approval_datetime = scrutiny_on + 72 hours
	 * (yyyy-MM-dd HH:mm:ss).
	 */
	public void getScruitnyDate() {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return;
		}
		// One pattern both parses and writes. A scrutiny_on in any other layout throws
		// ParseException, and that row is skipped below.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ArrayList<String[]> rows = new ArrayList<String[]>();
		Cursor cur = null;
		try {
			// Every row is read and the cursor closed before the deletes and inserts on
			// approve_time.
			cur = DB.rawQuery("select sub_id,scrutiny_on from property_applicant_data", null);
			while (cur.moveToNext()) {
				rows.add(new String[]{cur.getString(0), cur.getString(1)});
			}
		} catch (Exception e) {
			Log.e(TAG, "getScruitnyDate :: " + e.getMessage());
			return;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		for (String[] row : rows) {
			// Rows with no sub_id or no scrutiny date get no approve_time row.
			if (row[0] == null || row[1] == null) {
				continue;
			}
			try {
				// Only surrounding blanks are removed before parsing. The "" default that
				// insert_applicant_property_data writes fails here.
				Date scrutiny = format.parse(row[1].trim());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(scrutiny);
				// For example, a scrutiny at 09:30:00 gives an auto-approval time three calendar
				// days later at 09:30:00, unless the clock changes in between.
				calendar.add(Calendar.HOUR, 72);
				ContentValues values = new ContentValues();
				values.put("sub_id", row[0]);
				// Written back through the same pattern, so both columns share one layout.
				values.put("create_datetime", format.format(scrutiny));
				values.put("auto_approval_datetime", format.format(calendar.getTime()));
				values.put("is_deleted", 0);
				// Delete then insert keeps at most one row per sub_id, so a repeat run replaces
				// the row rather than adding one.
				DB.delete("approve_time", "sub_id=?", new String[]{row[0]});
				DB.insert("approve_time", null, values);
			} catch (Exception e) {
				// no scrutiny date yet (e.g. a local application): no auto-approval time
			}
		}
	}

	/** Comment dates need no further processing: the downloaded rows carry created_on. */
	public void getCommentDate() {
	}

	/** Marks the sent property_approve rows of the submission so that Sync stops sending them. */
	public void update_JE_is_deleted(String subId) {
		ContentValues values = new ContentValues();
		values.put("is_deleted", 1);
		update("property_approve", values, "sub_id=?", new String[]{subId});
	}

	/** The submission's decision reached the portal: je_status "1". */
	public void updateServerStatus(String subId) {
		ContentValues values = new ContentValues();
		// Stored as the text "1".
		values.put("je_status", "1");
		update("property_applicant_data", values, "sub_id=?", new String[]{subId});
	}

	/** The stored "update pending" flag: "true" or "false" (the literals). */
	public String getUpdateApplicationVersion() {
		String flag = queryString("select application_status_type from application_status"
				+ " order by id limit 1", null);
		// Anything other than exactly "true" reads as "false": no row, null, "TRUE", "1".
		if ("true".equals(flag)) {
			return "true";
		}
		return "false";
	}

	/** Stores the "update pending" flag in application_status. */
	public void updateapplicationversion(String flag) {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("application_status_type", flag);
			// When no row has id 1, the update changes nothing and the row is inserted with that
			// id.
			if (DB.update("application_status", values, "id=?", new String[]{"1"}) == 0) {
				values.put("id", 1);
				values.put("is_deleted", 0);
				DB.insert("application_status", null, values);
			}
		} catch (Exception e) {
			Log.e(TAG, "updateapplicationversion :: " + e.getMessage());
		}
	}

	// ------------------------------------------------------------------ portal

	/** SSLContext that trusts the portal's own certificate, shipped as res/raw/portal_cert.crt. */
	public SSLContext getSSLCertificate() throws Exception {
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		InputStream in = context.getResources().openRawResource(R.raw.portal_cert);
		Certificate certificate;
		try {
			certificate = certificateFactory.generateCertificate(in);
		} finally {
			in.close();
		}
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) makes an empty key store, so the shipped certificate is the only one
		// trusted.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("portal", certificate);
		TrustManagerFactory trustManagerFactory =
				TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// No key managers are given, so no client certificate is offered.
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
		return sslContext;
	}

	/** POSTs the form to GlobalVars.API_LINK + path; the reply body, or "3" on any failure. */
	private String postToPortal(String path, Map<String, String> params) {
		String reply = request(path, params);
		// Callers cannot tell a portal that replied "3" from one that could not be reached.
		return reply == null ? "3" : reply;
	}

	/** The reply body (trimmed), or null when the portal can't be reached or answers an error. */
	private String request(String path, Map<String, String> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// The LinkedHashMap from params keeps the fields in the order they were given.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			URL url = new URL(GlobalVars.API_LINK + path);
			connection = (HttpURLConnection) url.openConnection();
			// A plain http link gets the platform's default handling. Only https uses the pinned
			// certificate.
			if (connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection).setSSLSocketFactory(getSSLCertificate().getSocketFactory());
			}
			// 15 s to connect and 30 s per read. A timeout ends in the catch below and returns
			// null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			byte[] bytes = body.toString().getBytes("UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();
			// Any status other than 200 counts as a failure, whatever the body says.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, path + " :: HTTP " + connection.getResponseCode());
				return null;
			}
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined again with '\n'. The trim drops the last newline, so a one-line
				// reply "1" comes back as "1".
				reply.append(line).append('\n');
			}
			reader.close();
			return reply.toString().trim();
		} catch (Exception e) {
			Log.e(TAG, path + " :: " + e.toString());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private Map<String, String> params(String... keysAndValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Pairs are taken two at a time. With an odd count, the last key has no value and is
		// dropped.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Replaces the rows of the table with the objects of the JSON array (keys = column names).
	 * A value missing from an object takes the default given, or stays unset when that is null.
	 * Anything that is not a JSON array ("3", "", an error text) changes nothing. Returns the
	 * rows written.
	 */
	private int replaceRows(String table, String json, String[] columns, String[] defaults) {
		if (json == null) {
			return 0;
		}
		JSONArray array;
		try {
			// JSONArray throws for anything that is not an array, including "3" and a JSON object.
			array = new JSONArray(json.trim());
		} catch (Exception e) {
			Log.e(TAG, table + " :: not a JSON array");
			return 0;
		}
		SQLiteDatabase DB = db();
		if (DB == null) {
			return 0;
		}
		int count = 0;
		try {
			// The delete and the inserts commit together. If anything throws, the old rows stay. A
			// reply of "[]" empties the table.
			DB.beginTransaction();
			try {
				DB.delete(table, null, null);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					if (object == null) {
						continue;
					}
					ContentValues values = new ContentValues();
					for (int c = 0; c < columns.length; c++) {
						// A JSON null counts as missing. optString turns numbers and booleans into
						// text.
						if (object.has(columns[c]) && !object.isNull(columns[c])) {
							values.put(columns[c], object.optString(columns[c]));
						} else if (defaults != null && defaults[c] != null) {
							values.put(columns[c], defaults[c]);
						}
					}
					// A row the insert refuses (-1) is left out and not counted. The others are
					// still kept.
					if (DB.insert(table, null, values) != -1) {
						count++;
					}
				}
				DB.setTransactionSuccessful();
			} finally {
				DB.endTransaction();
			}
		} catch (Exception e) {
			Log.e(TAG, table + " :: " + e.getMessage());
			return 0;
		}
		return count;
	}

	/** Portal sign-in: "0" wrong, "3" unreachable, else the JSON array of the user. */
	public String GetUserFromServer(String userName, String password) {
		// The password is sent as a form field over the pinned connection.
		return postToPortal("api/m_login.php", params("user_name", userName, "user_password", password));
	}

	public String download_news() {
		return postToPortal("api/m_news.php", params());
	}

	public int insert_news_data(String json) {
		return replaceRows("news", json, new String[]{"image_name", "image_path", "image_heading",
				"image_caption", "created_on", "status", "modified_on", "is_deleted"},
				new String[]{null, null, null, null, null, null, null, "0"});
	}

	public String download_property_applicant() {
		// The user comes from the local users table first, so this works after a restart with no
		// fresh sign-in.
		return postToPortal("api/m_property_applicant.php", params("user_id", getUserId()));
	}

	public int insert_applicant_property_data(String json) {
		return replaceRows("property_applicant_data", json, new String[]{"name", "zone",
				"type_of_proposed_site", "unique_id_architect", "scrutiny_on", "status", "modified_on",
				"sub_id", "je_status", "status_of_applicant", "architect_mobile", "architect_name"},
				new String[]{null, null, null, null, "", null, null, null, "0", null, null, null});
	}

	public String download_prop_comment() {
		return postToPortal("api/m_prop_comment.php", params("user_id", getUserId()));
	}

	public int insert_comment_data(String json) {
		return replaceRows("property_comment_download", json, new String[]{"comments", "sub_id",
				"user_id", "created_on", "approval", "created_by"}, null);
	}

	/** Refills zone from the portal. */
	public int download_zone(Context ctx) {
		// On failure the "3" reply is not JSON, so the current zone rows stay.
		return replaceRows("zone", postToPortal("api/m_zone.php", params()),
				new String[]{"zone_name"}, null);
	}

	/** Refills road from the portal. */
	public int download_road(Context ctx) {
		return replaceRows("road", postToPortal("api/m_road.php", params()),
				new String[]{"road_name"}, null);
	}

	/** Refills ulb (ulb_id, ulb_name; is_deleted 0) from the portal. */
	public int download_ULb_dta(Context ctx) {
		return replaceRows("ulb", postToPortal("api/m_ulb.php", params()),
				new String[]{"ulb_id", "ulb_name", "is_deleted"}, new String[]{null, null, "0"});
	}

	/** The portal's latest version, or "0" when it can't be had. Always parses as a double. */
	public String downloadVcode() {
		String version = request("api/m_app_version.php", params());
		try {
			// A null reply throws here as well and gives "0".
			Double.parseDouble(version);
			return version;
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Sets GlobalVars.version_update when the portal has a newer version than the installed one,
	 * and then stores the "update pending" flag.
	 */
	public void find_updated_version() {
		// downloadVcode only returns text that parses, so this line does not throw.
		double latest = Double.parseDouble(downloadVcode());
		double installed;
		try {
			// A versionName that is not a number counts as 0. For example, "1.10" parses as 1.1,
			// which is lower than "1.9".
			installed = Double.parseDouble(getApplicationVersion());
		} catch (Exception e) {
			installed = 0;
		}
		// An unreachable portal gives 0, which is never above the installed version, so being
		// offline never asks for an update.
		GlobalVars.version_update = latest > installed;
		if (GlobalVars.version_update) {
			// The flag is only ever set to "true" here. A version that is not newer leaves the
			// stored flag as it was.
			updateapplicationversion("true");
		}
	}

	/** "1" reset recorded, "3" no such user/e-mail pair, "0" an empty field. */
	public String forgetPasswordStatus(String userName, String email) {
		return postToPortal("api/m_forget_password.php", params("user_name", userName, "email", email));
	}

	/** "1" changed, "0" wrong old password or unknown user. */
	public String ChangePasswordStatus(String userId, String oldPassword, String newPassword) {
		return postToPortal("api/m_change_password.php", params("user_id", userId,
				"old_password", oldPassword, "new_password", newPassword));
	}

	/** Sends the ~ separated registration string. */
	public String sendregistrData(String data) {
		return postToPortal("api/m_registration_data.php", params("data", data));
	}

	/**
	 * Sends the submission's feedback rows not sent yet (status 1, as FeedBack saves them) and
	 * sets status 0 on each row the portal kept.
	 */
	public void sendFeedBackToServer(String submissionId) {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return;
		}
		ArrayList<String[]> rows = new ArrayList<String[]>();
		Cursor cur = null;
		try {
			cur = DB.rawQuery("select id,submission_id,feedback,version,user_id,created_on from feedback"
					+ " where submission_id=? and status=1", new String[]{submissionId});
			while (cur.moveToNext()) {
				rows.add(new String[]{cur.getString(0), cur.getString(1), cur.getString(2),
						cur.getString(3), cur.getString(4), cur.getString(5)});
			}
		} catch (Exception e) {
			Log.e(TAG, "sendFeedBackToServer :: " + e.getMessage());
			return;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		for (String[] row : rows) {
			String reply = postToPortal("api/m_feedback.php", params("submission_id", row[1],
					"feedback", row[2], "version", row[3], "user_id", row[4], "created_on", row[5]));
			// Only the exact reply "1" counts as kept. "3" or any other text leaves the row at
			// status 1 for the next run.
			if (reply.equals("1")) {
				ContentValues values = new ContentValues();
				values.put("status", 0);
				update("feedback", values, "id=?", new String[]{row[0]});
			}
		}
	}

	/**
	 * Sends each leg_survey_data row of the submission (one form field per column) and marks a
	 * row the portal kept as sent: is_deleted 2, which is neither an unsent record (1: Login's
	 * partial record, Home1's pending one) nor a discarded one (3). Rows already sent are not sent again.
	 */
	public void sendLEGProjectToServer(String submissionId) {
		SQLiteDatabase DB = db();
		if (DB == null) {
			return;
		}
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Cursor cur = null;
		try {
			cur = DB.rawQuery("select * from leg_survey_data where submission_id=?"
					+ " and (is_deleted is null or is_deleted<>2)", new String[]{submissionId});
			// The form keys are the table's own column names, so a column added through
			// table_updates is sent too.
			String[] names = cur.getColumnNames();
			while (cur.moveToNext()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					// A NULL column is sent as an empty field.
					row.put(names[i], cur.isNull(i) ? "" : cur.getString(i));
				}
				rows.add(row);
			}
		} catch (Exception e) {
			Log.e(TAG, "sendLEGProjectToServer :: " + e.getMessage());
			return;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		for (Map<String, String> row : rows) {
			String reply = postToPortal("api/m_leg_survey.php", row);
			if (reply.equals("1")) {
				ContentValues values = new ContentValues();
				values.put("is_deleted", 2);
				// Matched on leg_survey_id, so the table must have that column.
				update("leg_survey_data", values, "leg_survey_id=?", new String[]{row.get("leg_survey_id")});
			}
		}
	}

	// ------------------------------------------------------------------ device and UI

	/** A short Toast; null shows as empty text. Posted to the main thread when called off it. */
	public void showMsg(final String msg) {
		final String text = msg == null ? "" : msg;
		// A Toast needs a thread with a Looper. Off the main thread, it is posted there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public boolean isOnline() {
		return CheckNetConnectivity(context);
	}

	/** True when the active network is connected. */
	public static boolean CheckNetConnectivity(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active.
		return info != null && info.isConnected();
	}

	public static void showAlert(Context ctx, String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener makes OK only dismiss the dialog.
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	/** True when external storage is mounted. */
	public static boolean isSdPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Copies in to out, then closes both. */
	public void copyFile(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			// The nested finally closes out even when closing in throws.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Leaves the app: sets GlobalVars.EXIT_APP (a screen resumed with it set goes back through
	 * SplashScreen), shows the home screen and finishes the current activity.
	 */
	public void exitApplication() {
		GlobalVars.EXIT_APP = true;
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_NEW_TASK lets this work from a non-Activity context too.
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(home);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/** Opens the main screen and finishes the current activity. */
	public void goToHome() {
		Intent home = new Intent(context, MainDrawerActivity.class);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(home);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/** Shows the items (their names) and selects the one whose _id equals selectedId. */
	public void fillSpinner(Spinner spinner, ArrayList<IDName> items, int selectedId) {
		ArrayAdapter<IDName> adapter = new ArrayAdapter<IDName>(spinner.getContext(),
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		for (int i = 0; i < items.size(); i++) {
			// Without a match, the spinner keeps its first item. An empty list just shows nothing.
			if (items.get(i)._id == selectedId) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	/** fillSpinner for the spinners built in code inside a dialog. */
	public void fillpop(Spinner spinner, ArrayList<IDName> items, int selectedId) {
		fillSpinner(spinner, items, selectedId);
	}

	/** True for a real choice: ids 0 ("Please Select") and below are none. */
	public boolean checkSpinner(int id) {
		return id > 0;
	}

	/** JPEG quality 75, Base64 encoded; "" for no bitmap. */
	public String ConvertBitmapToBase64String(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// Quality 75 on the 0 to 100 scale.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bao);
		return net.iharder.Base64.encodeBytes(bao.toByteArray());
	}

	/** The bitmap in the Base64 text, or null for anything else ("-1", "No Image", ""). */
	public Bitmap ConvertEncodedBase64ToBitmap(String encoded) {
		if (encoded == null) {
			return null;
		}
		String text = encoded.trim();
		// what ConvertBitmapToBase64String writes: Base64 letters in groups of four
		if (text.length() == 0 || text.length() % 4 != 0 || !text.matches("[A-Za-z0-9+/]+={0,2}")) {
			return null;
		}
		try {
			byte[] bytes = net.iharder.Base64.decode(text);
			// decodeByteArray returns null when the bytes are not an image, so valid Base64 that
			// is not a picture still gives null.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** The installed versionName, e.g. "1.0" ("0" when unknown). */
	public static String getVersionCode(Context ctx) {
		try {
			String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return name == null ? "0" : name;
		} catch (Exception e) {
			return "0";
		}
	}

	public String getApplicationVersion() {
		return getVersionCode(context);
	}

	/** Deletes the file, or the folder with everything in it. */
	public void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			// listFiles returns null on an I/O error. That folder's contents are then left, and so
			// is the folder.
			if (children != null) {
				for (File child : children) {
					DeleteRecursive(child);
				}
			}
		}
		// The result of delete is ignored, so a failure goes unnoticed.
		fileOrDirectory.delete();
	}

	/** Schedules ServiceClass (the background sync) every hour. */
	public void setAlarm(Context ctx) {
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}
		// FLAG_IMMUTABLE exists from Android M. Apps targeting Android 12 or later must state a
		// mutability flag.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Same request code and same intent each time, so calling again reuses this PendingIntent.
		// setRepeating then replaces the earlier alarm rather than adding one.
		PendingIntent pendingIntent = PendingIntent.getService(ctx, 0,
				new Intent(ctx, ServiceClass.class), flags);
		// The first run is one hour from now, then hourly, waking the device. Repeating alarms may
		// be delivered inexactly.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, pendingIntent);
	}
}
