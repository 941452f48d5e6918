/*
 * Signs a user in, either against a local users table or, when no local row matches and the device
 * is online, against a server whose JSON reply replaces that table. A successful server login
 * starts a chain of background tasks: DownloadFileAsync, then DownloadData, then
 * DownloadupdatedApplication, which either offers an APK update or calls pendingdata. pendingdata
 * then resumes an unfinished survey record or opens MainDrawerActivity. Alongside this, the
 * activity tracks location through LocationManager (GPS first, network after a five-second
 * timeout) and through a fused location client, writing coordinates into GlobalVars. On creation
 * it prepares storage folders, copies the bundled database if it is missing, and migrates the
 * schema in the background. Most database methods reassign the shared DB field, and the async
 * tasks hand results to one another through the result and status_for_login fields.
 */
package com.elrono.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import captain.service.ServiceClass;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import facebook.FB_MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Helper for messages, table creation, network downloads and the saved login state; it is
	 * built in onCreate with this activity as its context.
	 */
	Commonfunctions cf = null;
	/**
	 * Set by MyLocationListener when a GPS fix arrives with a positive latitude; Counter.onFinish
	 * reads it to decide whether to add the network provider.
	 */
	public boolean foundGPSLocation = false;
	static TextView geoAddress;
	EditText etuser, etpass;
	LocationManager locationManager = null;
	/**
	 * Zero time and zero distance, passed to requestLocationUpdates, mean the listener gets every
	 * update the provider delivers, with no throttling.
	 */
	long minTime = 0;
	float minDistance = 0;
	MyDbHelper mydb = null;
	/**
	 * Shared database handle that many methods reassign from mydb.getDb(). checkUserOnServer
	 * deletes through whatever handle was assigned last, so it depends on checklogin having opened
	 * it just before.
	 */
	SQLiteDatabase DB = null;
	Button signInButton;

	TelephonyManager tele;
	GPSTracker gps;

	TextView geoLat, geoLong;

	/**
	 * Filled as strings by the fused-location callbacks; onResume declares local doubles with the
	 * same names that shadow these.
	 */
	String latitude, longitude, altitude;
	double lat;
	MyLocationListener mylistener;
	private ProgressDialog pDialog;
	private ProgressDialog mProgressUploadDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Captured from the input fields by checklogin and read later on DownloadFileAsync's
	 * background thread.
	 */
	String user_name = null, user_password = null;
	boolean isAdmin = false;

	private ProgressDialog mProgressDialog;
	private ProgressDialog mProgressDialog1;
	private static int progress = 0;
	private ProgressBar progressBar;

	private int progressStatus = 0;
	public static final int DIALOG_UPLOAD_PROGRESS = 1;
	public static final int DIALOG_DOWNLOAD_PROGRESS1 = 2;

	// MD5 String Variable
	String md5_user_password = null;
	Location mCurrentLocation;
	/**
	 * Longitude paired with lat, both written by MyLocationListener on each update.
	 */
	double logni = 0;
	/**
	 * Becomes true only inside writeuser_data after a user row is inserted, and nothing in this
	 * class sets it back to false. DownloadData and DownloadFileAsync.onPostExecute use it as the
	 * sign that the server login succeeded.
	 */
	boolean status_for_login = false;

	/**
	 * Built in onCreate and rebuilt on connection failure; connected in onStart and disconnected
	 * in onDestroy.
	 */
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private LocationManager locationManager1;
	Location mLastLocation;
	/**
	 * Last server reply stored by DownloadFileAsync. DownloadData treats "0" and "3" as failure
	 * codes and anything else as user data.
	 */
	String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A permit-all thread policy lets the database and file work that runs directly in UI
		// callbacks proceed without StrictMode flagging it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Log.e("Login.java", "onCreate called");
		// On API 21 and later these flags let the layout extend behind the status bar while
		// keeping a stable content area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		geoLat = (TextView) findViewById(R.id.geoLat);
		mydb = new MyDbHelper(this);
		// Reset on every creation of this screen; the Discard choice in alert sets it to -1.
		GlobalVars.taken = 0;
		// The client must exist before onStart runs, because onStart calls connect on it.
		buildGoogleApiClient();
		geoLong = (TextView) findViewById(R.id.geoLong);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		cf = new Commonfunctions(Login.this);

		mylistener = new MyLocationListener();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mydb = new MyDbHelper(this);
		// Cleared to -1 here; pendingdata overwrites it from the m45 column when a partial record
		// exists.
		GlobalVars.citycode = -1;

		etuser = (EditText) findViewById(R.id.etxtuser);
		etpass = (EditText) findViewById(R.id.etxtPIN);
		signInButton = (Button) findViewById(R.id.btnSubmit);

		// A value of 2 or 3 selects a localized string resource for the button, and every other
		// value keeps the English caption.
		if (GlobalVars.preference_id == 2) {
			signInButton.setText(R.string.signinsin);
		} else if (GlobalVars.preference_id == 3) {
			signInButton.setText(R.string.signintam);
		} else {
			signInButton.setText("Sign in");
		}
		/**
		 * Checks mandatory requirements for application installed or not
		 */
		isSoftwareRequirementsOK();

		geoAddress = (TextView) findViewById(R.id.geoAddress);
		// The device identifier is kept globally for use elsewhere in the app.
		GlobalVars.imei = tele.getDeviceId();

		// On a first run isSoftwareRequirementsOK has only just created this folder without
		// copying anything, so this check finds the folder present and the file absent and
		// performs the copy.
		File db_dir = new File(FinalVars.SRI_DB_DIR);
		if (db_dir.exists()) {
			File f_db = new File(FinalVars.DATABASE_FILE_PATH);
			if (!f_db.exists()) {
				copyFromAssetsToMemoryCard(FinalVars.DATABASE_FILE_PATH);
			}
		}
		/* database changes */

		new UpdateTableStructure().execute();

		// Chooses GPS when that provider is enabled and the network provider otherwise; the fused
		// client is handled separately through onStart.
		startGPS();
	}

	/**
	 * Opens the bundled database asset and streams it to targe_path through cf.copyFile. An
	 * IOException from opening or copying ends the method without any message.
	 */
	private void copyFromAssetsToMemoryCard(String targe_path) {
		AssetManager asm = getAssets();
		InputStream is = null;
		FileOutputStream fs = null;
		try {
			is = asm.open(FinalVars.DATABASE_FILE_ON_PHONE_ASSETS);
			fs = new FileOutputStream(targe_path);
			cf.copyFile(is, fs);
		} catch (IOException e) {

		}
	}

	/**
	 * Only constructs the client; it connects on the next onStart. onConnectionFailed calls this
	 * again, which replaces mGoogleApiClient with a new, unconnected instance.
	 */
	synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
	}

	// checks mandatory requirements for application installed or not

	public boolean isSoftwareRequirementsOK() {
		// Becomes true in only three cases: the database was copied, the image folder exists but
		// the database file does not, or the video folder was newly created. onCreate calls this
		// method without reading the result.
		boolean requirement_ok = false;
		// Without external storage the only way out is a one-button dialog that exits the app, and
		// its wording follows preference_id.
		if (!Commonfunctions.isSdPresent()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(Login.this);
			if (GlobalVars.preference_id == 1) {
				alert.setTitle("No Memory Card");
				alert.setMessage("Please insert memory card to run this application ");
				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								cf.exitApplication();
							}
						});

			} else if (GlobalVars.preference_id == 2) {
				alert.setTitle(R.string.NoCardsin);
				alert.setMessage(R.string.inCardsin);
				alert.setPositiveButton("අනුමතයි",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								cf.exitApplication();
							}
						});

			} else {
				alert.setTitle(R.string.NoCardtam);
				alert.setMessage(R.string.inCardtam);
				alert.setPositiveButton("சரி",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								cf.exitApplication();
							}
						});

			}
			alert.show();
		} else {
			try {
				// check db folder is present in memory card if not present then create it
				File db_dir = new File(FinalVars.SRI_DB_DIR);
				// When the folder is missing it is only created here; the database copy happens on
				// a later check that sees the folder present.
				if (!db_dir.exists()) {
					db_dir.mkdirs();
				} else {
					// copy database file from assets folder to memory card if not present
					File f_db = new File(FinalVars.DATABASE_FILE_PATH);
					if (!f_db.exists()) {
						copyFromAssetsToMemoryCard(FinalVars.DATABASE_FILE_PATH);
						requirement_ok = true;
					}
				}
				// check image download folder is present in memory card if not present then create it
				File image_dir = new File(FinalVars.SRI_IMAGE_DIR);
				if (!image_dir.exists()) {
					image_dir.mkdirs();
				} else {
					File f_img = new File(FinalVars.DATABASE_FILE_PATH);
					if (!f_img.exists()) {
						requirement_ok = true;
					}
				}
				// A newly created video folder also marks the requirements as met.
				File video_dir = new File(FinalVars.SRI_VIDEO_DIR);
				if (!video_dir.exists()) {
					video_dir.mkdirs();
					requirement_ok = true;
				}
			} catch (Exception ex) {
				// Any failure while creating folders or copying is reported to the user as the
				// exception message.
				cf.showMsg(ex.getMessage());
			}
		}

		return requirement_ok;
	}

	// Connect the Google API client
	@Override
	public void onStart() {
		super.onStart();
		// Connecting is asynchronous; location requests start only when onConnected is called
		// back.
		mGoogleApiClient.connect();

	}

	// Disconnect the Google API client and stop the location updates
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops both location sources this screen started: the fused client and the
		// LocationManager listener.
		mGoogleApiClient.disconnect();
		locationManager.removeUpdates(mylistener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new tracker is created on each resume and its last known coordinates are copied into
		// GlobalVars.
		gps = new GPSTracker(Login.this);
		Log.e("canGetLocation()", " canGetLocation " + gps.canGetLocation());
		if (gps.canGetLocation()) {
			Log.e("canGetLocation()", " canGetLocation  111 "
					+ gps.canGetLocation());
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();

			// set global values
			GlobalVars.LATTITUDE = gps.getLatitude();
			GlobalVars.LONGITUDE = gps.getLongitude();
			System.out.println("hi sam 1234 lat>>>" + gps.getLatitude());

			// Geocoding runs only when both values are positive. For example, 30.9 and 75.8 pass,
			// while 0,0 or any southern or western coordinate is skipped.
			if (latitude > 0 && longitude > 0)
				getCompleteAddressString(GlobalVars.LATTITUDE, GlobalVars.LONGITUDE);
		} else {

			gps.showSettingsAlert();
		}
		// When another screen has set EXIT_APP, the flag is cleared and the app restarts from
		// SplashScreen, ending this screen.
		if (GlobalVars.EXIT_APP) {
			GlobalVars.EXIT_APP=false;
			Intent splash = new Intent(Login.this, SplashScreen.class);
			startActivity(splash);
			finish();
		}
		Log.e("Login", "On resume start service ");
		// The background service is started on every resume; starting a service that is already
		// running only sends it another start command.
		Intent start_service = new Intent(getApplicationContext(), ServiceClass.class);
		startService(start_service);

		// A login state already saved by cf skips this screen and goes straight to
		// MainDrawerActivity.
		if (cf.checklogin_status()) {

			Intent login = new Intent(Login.this, MainDrawerActivity.class);
			startActivity(login);
			finish();
		}

	}

	/**
	 * Opens the database into the shared DB field and walks the count query for
	 * GlobalVars.user_id. The aggregate always returns one row, so cur_val goes from 1 to 2.
	 */
	public void updateCaption() {
		String queary;
		int cur_val = 1;
		queary = "select count(*),user_name,user_password" + " from "
				+ "users where user_id='" + GlobalVars.user_id + "'";
		Log.i("queary d2 sec", "" + queary);
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null) {
			if (DB.isOpen() && !DB.isReadOnly()) {
				final Cursor cur = DB.rawQuery(queary, null);
				if (cur != null) {
					for (cur.move(0); cur.moveToNext();) {
						Log.i("queryia", "" + queary);
						cur_val = cur_val + 1;
					}

				}
			}
		}
	}

	/**
	 * Runs on DownloadFileAsync's background thread. A reply of "0" means rejected credentials,
	 * "3" means no connection, and any other reply is treated as a JSON array of users that
	 * replaces five local tables.
	 */
	public String checkUserOnServer(String UserName, String PIN_NO) {
		String PIN = PIN_NO.trim();
		String User_Name = UserName.trim();
		Log.e("bbbbbbbbbbb", "bbbbbbbbbbb");
		String result = cf.GetUserFromServer(User_Name, PIN);
		Log.i("GetUserFromServer", "" + result);

		if (result.equals("0")) {
			Log.i("Result2", "" + result);
			// showMsg touches the UI, so the message is posted to the main thread with
			// runOnUiThread rather than shown from this background thread.
			new Thread(new Runnable() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							cf.showMsg("Enter Valid Username/Password");
						}
					});
				}
			}).start();
		} else if (result.equals("3")) {
			// Nothing is shown here; because status_for_login stays false,
			// DownloadFileAsync.onPostExecute then reports an invalid user.
			System.out.print("No Internet Connection !");
		} else {
			Log.i("Result3", "" + result);
			// These deletes use the DB handle that checklogin left open, and they run before
			// writeuser_data parses the reply.
			DB.delete("users", null, null);
			DB.delete("property_comment_download", null, null);
			DB.delete("property_applicant_data", null, null);
			DB.delete("property_approve", null, null);
			DB.delete("property_comment_edit_data", null, null);
	
			writeuser_data(result);
		}
		return result;
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {

		// Asks the fused provider for high-accuracy fixes about once a second.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // locationAccuracy
		mLocationRequest.setInterval(1000); // Milliseconds

		// Without either location permission the method returns without requesting updates, and no
		// permission prompt is raised here.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			return;
		}
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
		// Seeds the string fields from the last known fix, if there is one, before the first
		// update arrives.
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
		// Initialize the location fields
		if (mLastLocation != null) {
			latitude = String.valueOf(mLastLocation.getLatitude());
			longitude = String.valueOf(mLastLocation.getLongitude());
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// Only rebuilds the client; a new connection is attempted on the next onStart.
		buildGoogleApiClient();
	}

	/**
	 * Fused updates write the same GlobalVars coordinates as MyLocationListener, so whichever
	 * source reported last wins.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Assign the new location
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());

		// set global values
		GlobalVars.LATTITUDE = location.getLatitude();
		GlobalVars.LONGITUDE = location.getLongitude();

		System.out.println("Latitude>>>>>" + latitude);
	}

	/**
	 * Asks the Geocoder for one address and joins its lines with a newline after each; two lines
	 * give "line0\nline1\n". An empty list makes get(0) throw, and the catch turns that into the
	 * empty-string result.
	 */
	private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
		String strAdd = "";
		Geocoder geocoder = new Geocoder(Login.this, Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(LATITUDE,
					LONGITUDE, 1);
			if (addresses != null) {
				Address returnedAddress = addresses.get(0);
				StringBuilder strReturnedAddress = new StringBuilder("");
				// The bound is inclusive. getMaxAddressLineIndex returns -1 when there are no
				// lines, which gives zero iterations.
				for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
					strReturnedAddress.append(
							returnedAddress.getAddressLine(i)).append("\n");
				}
				strAdd = strReturnedAddress.toString();
				Log.w("My Current add", "" + strReturnedAddress.toString());
			} else {
				Log.w("My Current dd", "No Address returned!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("My Current add", "Cannot get Address!");
		}
		return strAdd;
	}

	/**
	 * Parses the server's JSON array and inserts each object as a users row. The GlobalVars user
	 * fields are overwritten on each pass, so the last object wins. An empty string is skipped
	 * without touching the table.
	 */
	public void writeuser_data(String users_json) {
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null) {
			if (DB.isOpen() && !DB.isReadOnly()) {
				if (!users_json.equals("")) {
					try {
						Log.e("values ", "received " + users_json.length() + " chars");

						JSONArray jArray = new JSONArray(users_json);
						// Clearing the table again right before the inserts means only the rows
						// from this reply remain.
						DB.delete("users", null, null);
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject json_data = jArray.getJSONObject(i);

							String user_id = json_data.getString("user_id");
							// A user_id that is not numeric throws here; the generic catch shows
							// the error, and rows inserted before that point stay in the table.
							GlobalVars.user_id = Integer.parseInt(user_id);
							GlobalVars.User_ID = user_id;
							String user_name = json_data
									.getString("user_name");
							GlobalVars.user_name = user_name;
							String user_password = json_data
									.getString("user_password");
							String user_first_name = json_data
									.getString("user_first_name");
							String email = json_data.getString("email");

							String user_mobile_number = json_data.getString("user_mobile_number");
							String user_type_id = json_data.getString("user_type_id");
							GlobalVars.user_type_id = user_type_id;
							Log.v("user_type_id", " user_type_id :::: "
									+ user_type_id);

							String user_address = json_data.getString("user_address");
							ContentValues c = new ContentValues();

							c.put("user_id", user_id);
							c.put("user_name", user_name);
							// Stored exactly as received. checklogin later compares this column
							// with md5 of the typed password, so offline login matches only if the
							// server sends the lowercase 32-digit hex form.
							c.put("user_password", user_password);
							c.put("user_first_name", user_first_name);
							c.put("user_email_id", email);
							c.put("user_mobile_number", user_mobile_number);
							c.put("role_id", user_type_id);

							// Every downloaded user gets language_id 1 and is_deleted 1.
							c.put("language_id", "1");
							c.put("is_deleted", "1");
							c.put("user_address", user_address);
							// insertOrThrow raises on a constraint failure; the catch below shows
							// it and the finally block closes the helper.
							DB.insertOrThrow("users", "user_id", c);
							status_for_login = true;

						}

					} catch (JSONException e) {
						cf.showMsg(e.toString());
					}

					catch (Exception e) {
						cf.showMsg(e.toString());
					} finally {
						mydb.close();
					}

				}
			}
		}
	}

	public void updatefield() {
		String queary = "select user_name,user_password,language_id"
				+ " from " + "users";
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null) {
			if (DB.isOpen() && !DB.isReadOnly()) {
				final Cursor cur = DB.rawQuery(queary, null);
				if (cur != null) {
					for (cur.move(0); cur.moveToNext();) {
					}
				}
			}
		}

	}

	/**
	 * Reads both fields, rejects an empty user name first and then an empty password, with a field
	 * error in the language chosen by preference_id. Only then does it query the local users
	 * table.
	 */
	public void checklogin() {
		String curuser = "", curpass = "";
		user_name = etuser.getText().toString();
		user_password = etpass.getText().toString();
		// Hashing happens before the emptiness checks; md5 returns null only for null, so an empty
		// password still yields a hash.
		md5_user_password = md5(user_password);
		if (user_name.equals("")) {
			if (GlobalVars.preference_id == 1) {
				etuser.setError("User name can't be left blank;");
			} else if (GlobalVars.preference_id == 2) {
				etuser.setError("\u0db7\u0dcf\u0dc0\u0dd2\u0dad \u0d9a\u0dbb\u0db1\u0dca\u0db1\u0dcf\u0d9c\u0dda \u0db1\u0db8 \u0dc4\u0dd2\u0dc3\u0dca\u0dc0 \u0dad\u0dd0\u0db6\u0dd2\u0dba \u0db1\u0ddc\u0dc4\u0dd0\u0d9a;");
			} else {
				etuser.setError("\u0baa\u0baf\u0ba9\u0bcd\u0baa\u0b9f\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1\u0baa\u0bb5\u0bb0\u0bbf\u0ba9\u0bcd \u0baa\u0bc6\u0baf\u0bb0\u0bcd \u0bb5\u0bc6\u0bb1\u0bcd\u0bb1\u0bbf\u0b9f\u0bae\u0bbe\u0b95 \u0b87\u0bb0\u0bc1\u0b95\u0bcd\u0b95 \u0bae\u0bc1\u0b9f\u0bbf\u0baf\u0bbe\u0ba4\u0bc1;");
			}
		} else if (user_password.equals("")) {
			if (GlobalVars.preference_id == 1) {
				etpass.setError("User password can't be left blank;");
			} else if (GlobalVars.preference_id == 2) {
				etpass.setError("\u0db8\u0dd4\u0dbb \u0db4\u0daf\u0dba \u0dc4\u0dd2\u0dc3\u0dca\u0dc0 \u0dad\u0dd0\u0db6\u0dd2\u0dba \u0db1\u0ddc\u0dc4\u0dd0\u0d9a;");
			} else {
				etpass.setError("\u0b95\u0b9f\u0bb5\u0bc1\u0b9a\u0bcd\u0b9a\u0bca\u0bb2\u0bcd  \u0bb5\u0bc6\u0bb1\u0bcd\u0bb1\u0bbf\u0b9f\u0bae\u0bbe\u0b95 \u0b87\u0bb0\u0bc1\u0b95\u0bcd\u0b95 \u0bae\u0bc1\u0b9f\u0bbf\u0baf\u0bbe\u0ba4\u0bc1;");
			}
		} else {

			// In SQLite an aggregate without GROUP BY always returns exactly one row. The other
			// columns come from a matching row, or are null when the count is zero, so moveToFirst
			// below always has a row.
			String login_query = "select count(*),user_name,user_password,language_id,user_id,user_mobile_number,role_id"
					+ " from "
					+ "users where user_name=? and user_password=?";

			mydb.openDataBase();
			DB = mydb.getDb();

			if (DB != null) {
				if (DB.isOpen() && !DB.isReadOnly()) {
					Cursor cur1;

					cur1 = DB.rawQuery(login_query, new String[] {
							user_name, md5_user_password });

					if (cur1 != null) {
						cur1.moveToFirst();

						// A count of zero sends the check to the server when online; without a
						// connection only a message is shown.
						int user_count = cur1.getInt(0);

						if (user_count == 0) {
							if (cf.isOnline()) {

								new DownloadFileAsync().execute();

							} else {
								if (GlobalVars.preference_id == 1) {
									cf.showMsg("GPRS is not Connected");
								} else if (GlobalVars.preference_id == 2) {
									cf.showMsg("GPRS \u0dc3\u0db8\u0dca\u0db6\u0db1\u0dca\u0db0 \u0dc0\u0dd3 \u0db1\u0dd0\u0dad");
								} else {
									cf.showMsg("GPRS \u0b87\u0ba3\u0bc8\u0b95\u0bcd\u0b95\u0baa\u0bcd\u0baa\u0b9f\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bc8");
								}
							}
						} else {

							curuser = cur1.getString(1);
							curpass = cur1.getString(2);
							// Both values are compared again in Java, and only an exact match
							// stores the session fields and marks the login status as "1".
							if (user_name.equals(curuser)
									&& (md5_user_password).equals(curpass)) {
								Log.i("pass database", "password matched");
								GlobalVars.user_id = cur1.getInt(4);
								GlobalVars.user_name = cur1.getString(1);
								GlobalVars.User_ID = cur1.getString(4);
								GlobalVars.mobilenum = cur1.getString(5);
								GlobalVars.user_type_id = cur1.getString(6);
								cf.update_status("1");
								GlobalVars.EXIT_APP = false;
								// pendingdata decides the next screen: a resumed partial survey or
								// the main drawer.
								pendingdata();

							} else if (GlobalVars.preference_id == 1) {
								cf.showMsg("Invalid user name and/or password");
							} else if (GlobalVars.preference_id == 2) {
								cf.showMsg("\u0db7\u0dcf\u0dc0\u0dd2\u0dad \u0d9a\u0dbb\u0db1\u0dca\u0db1\u0dcf\u0d9c\u0dda \u0db1\u0db8 \u0dc4\u0ddd \u0db8\u0dd4\u0dbb \u0db4\u0daf\u0dba \u0dc0\u0dbd\u0d82\u0d9c\u0dd4 \u0db1\u0ddc\u0dc0\u0dda");
							} else {
								cf.showMsg("\u0baa\u0baf\u0ba9\u0bcd\u0baa\u0b9f\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1\u0baa\u0bb5\u0bb0\u0bbf\u0ba9\u0bcd \u0baa\u0bc6\u0baf\u0bb0\u0bcd \u0b85\u0bb2\u0bcd\u0bb2\u0ba4\u0bc1 \u0b95\u0b9f\u0bb5\u0bc1\u0b9a\u0bcd\u0b9a\u0bca\u0bb2\u0bcd \u0ba4\u0bb5\u0bb1\u0bbe\u0ba9\u0ba4\u0bc1");
							}

						}

					}

				}
			}
		}
	}

	/**
	 * Returns the city name for city_id, or an empty string when there is no row, the query
	 * throws, or reading the row fails.
	 */
	public String getCityd(int city_id) {
		String cityname = "";
		mydb.openDataBase();
		DB = mydb.getDb();

		String query = "select city_name from " + "city_list where city_id='"
				+ city_id + "'";
		Cursor cur1 = null;
		try {
			cur1 = DB.rawQuery(query, null);
		} catch (SQLException sq) {
			cf.showMsg(sq.getMessage());

		}

		if (cur1 != null && cur1.getCount() > 0) {
			try {
				cur1.moveToFirst();
				cityname = cur1.getString(0);
			} catch (Exception e) {
			}

		}
		return cityname;
	}

	/**
	 * Rows with is_deleted equal to 1 are unfinished surveys. With none, the main drawer opens
	 * with update false and Page 0. With two rows, two dialogs stack up and the GlobalVars fields
	 * hold the second row's values.
	 */
	public void pendingdata() {
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null) {
			if (DB.isOpen() && !DB.isReadOnly()) {

				// Column order matters: m44 fills provincecode and m45 fills citycode below.
				String query = "select submission_id,leg_survey_id,page_status,m44,m45 from leg_survey_data where is_deleted=1";
				final Cursor cur = DB.rawQuery(query, null);
				int cur_val = cur.getCount();
				Log.i("query", "" + query);
				Log.i("curval", "" + cur_val);

				if (cur_val == 0) {
					Intent home = new Intent(Login.this, MainDrawerActivity.class);
					GlobalVars.update = false;
					GlobalVars.Page = 0;
					startActivity(home);
					finish();
				} else {
					if (cur != null) {
						for (cur.move(0); cur.moveToNext();) {

							GlobalVars.submission_id = cur.getString(0);
							GlobalVars.id = cur.getInt(1);
							int completed_page = cur.getInt(2);
							GlobalVars.provincecode = cur.getInt(3);
							GlobalVars.citycode = cur.getInt(4);

							Log.i("downloaded", GlobalVars.id + ","
									+ cur.getInt(2) + ","
									+ cur.getInt(3) + ","
									+ cur.getInt(4));
							alert(completed_page);
						}
					}
				}
			}
		}
		// The helper and the handle are closed after a dialog is shown; the dialog's buttons
		// reopen the database through update if needed.
		mydb.close();
		DB.close();
	}

	/**
	 * Maps the saved page number to its screen: 1 opens M1serveypart1, and 4 through 7 open
	 * M1serveypart21 to M1serveypart24. Any other value, such as 2 or 3, keeps MainDrawerActivity.
	 * update is set to true in every case.
	 */
	public void start(int pageno) {
		Intent next = new Intent(Login.this, MainDrawerActivity.class);// default is
		// homepage

		GlobalVars.update = true;

		switch (pageno) {

			case 1:
				next = new Intent(Login.this, M1serveypart1.class);
				break;
			case 4:
				next = new Intent(Login.this, M1serveypart21.class);
				break;
			case 5:
				next = new Intent(Login.this, M1serveypart22.class);
				break;
			case 6:
				next = new Intent(Login.this, M1serveypart23.class);
				break;
			case 7:
				next = new Intent(Login.this, M1serveypart24.class);
				break;
		}
		startActivity(next);
		finish();

	}

	/**
	 * Marks the row for GlobalVars.id with page_status -1 and is_deleted 3, and stores the current
	 * coordinates. pendingdata's is_deleted=1 query then no longer returns it. Afterwards the main
	 * drawer opens.
	 */
	public void update() {
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null) {
			if (DB.isOpen() && !DB.isReadOnly()) {

				ContentValues value = new ContentValues();
				value.put("page_status", -1);
				value.put("is_deleted", 3);
				value.put("latitude", GlobalVars.LATTITUDE);
				value.put("longitude", GlobalVars.LONGITUDE);
				try {
					// The filter is built from the integer id, so it holds only digits.
					String strFilter = "leg_survey_id=" + GlobalVars.id;
					DB.update("leg_survey_data", value, strFilter, null);

				} catch (SQLException mSQLException) {
					cf.showMsg(mSQLException.getMessage());
					mSQLException.printStackTrace();

				}
				Intent i = new Intent(Login.this, MainDrawerActivity.class);
				startActivity(i);
				finish();
			}

		}
		DB.close();
		mydb.close();
	}

	/**
	 * Shows a dialog that cannot be dismissed by touch or back. Yes resumes at pageno through
	 * start, and Discard marks the record through update; the text follows preference_id.
	 */
	public void alert(final int pageno) {

		final AlertDialog.Builder alt_bld = new AlertDialog.Builder(Login.this);
		if (GlobalVars.preference_id == 1) {
			alt_bld.setMessage("There is a partial record.Would you like to complete");
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					start(pageno);
				}
			});
			alt_bld.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					GlobalVars.Page = -1;
					GlobalVars.taken = -1;
					update();
				}
			});
		} else if (GlobalVars.preference_id == 2) {
			alt_bld.setMessage("\u0db8\u0dd9\u0dba \u0d85\u0dbb\u0dca\u0db0 \u0dc0\ufffd?\u0dba\u0dd9\u0db1\u0dca \u0dc3\u0db8\u0dca\u0db4\u0dd6\u0dbb\u0dca\u0dab \u0d9a\u0dbb\u0db1 \u0dbd\u0daf \u0dc0\ufffd?\u0dbb\u0dca\u0dad\ufffd?\u0dc0\u0d9a\u0dd2. \u0d85\u0dc0\u0dc3\u0db1\u0dca \u0d9a\u0dd2\u0dbb\u0dd3\u0db8\u0da7 \u0d94\u0db7 \u0d9a\ufffd?\u0db8\u0dad\u0dd2\u0daf ?");
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					start(pageno);
				}
			});
			alt_bld.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					update();
				}
			});
		} else {
			alt_bld.setMessage("\u0b87\u0ba4\ufffd? \u0baa\u0b95\ufffd?\u0ba4\u0bbf\u0baf\u0bb3\u0bb5\u0bbf\u0bb2\ufffd? \u0baa\u0bc2\u0bb0\ufffd?\u0ba4\ufffd?\u0ba4\u0bbf \u0b9a\u0bc6\u0baf\ufffd?\u0baf\u0baa\ufffd?\u0baa\u0b9f\ufffd?\u0b9f \u0b85\u0bb1\u0bbf\u0b95\ufffd?\u0b95\u0bc8\u0baf\u0bbe\u0b95\ufffd?\u0bae\ufffd?. \u0bae\ufffd?\u0bb4\ufffd?\u0bae\u0bc8\u0baf\u0bbe\u0b95\u0baa\ufffd? \u0baa\u0bc2\u0bb0\ufffd?\u0ba4\ufffd?\u0ba4\u0bbf \u0b9a\u0bc6\u0baf\ufffd?\u0baf \u0ba8\u0bc0\u0b99\ufffd?\u0b95\u0bb3\ufffd? \u0bb5\u0bbf\u0bb0\ufffd?\u0bae\ufffd?\u0baa\ufffd?\u0b95\u0bbf\u0bb1\u0bc0\u0bb0\ufffd?\u0b95\u0bb3\u0bbe?");
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					start(pageno);
				}
			});
			alt_bld.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					GlobalVars.Page = -1;
					GlobalVars.taken = -1;
					update();
				}
			});
		}
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/**
	 * The method used to change plain text to md5 format
	 **/
	public static String md5(final String s) {
		// Returns null for null input. Otherwise it hashes the platform-default bytes of s. The
		// %032x format zero-pads, so a digest that begins with byte 0x0f still gives 32 characters
		// starting with "0f". BigInteger's signum 1 keeps the value non-negative.
		String md5 = null;
		{
			if (s == null) {
				return null;
			}

			// Create MD5 Hash
			try {
				MessageDigest digest = java.security.MessageDigest
						.getInstance("MD5");
				digest.update(s.getBytes());
				md5 = String.format("%032x", new BigInteger(1, digest.digest()));

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

		}
		return md5;
	}

	/**
	 * Opens ForgetPassword and finishes this screen, so Back from there does not return here.
	 */
	public void onClick_tv_forget_pass(View v) {
		Intent go_to_forget_pass = new Intent(Login.this,
				ForgetPassword.class);
		startActivity(go_to_forget_pass);
		finish();

	}

	/**
	 * Opens FB_MainActivity and finishes this screen.
	 */
	public void onClick_tv_facebook(View v) {
		Intent go_to_facebook = new Intent(Login.this,
				FB_MainActivity.class);
		startActivity(go_to_facebook);
		finish();

	}

	/**
	 * Click handler for the sign-in button; all validation and branching happens in checklogin.
	 */
	public void btnSubmit(View vw) {
		checklogin();
	}

	/**
	 * Opens Register without finishing, so Back returns to this screen.
	 */
	public void register(View vw) {
		Intent register = new Intent();
		register.setClass(Login.this, Register.class);
		startActivity(register);
	}

	//   For location

	public void startGettingLocationUsingGPS() {
		// Requests GPS updates, then starts a five-second Counter that adds the network provider
		// if no usable GPS fix has arrived by then.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				minTime, minDistance, mylistener);
		// 5000 ms in total with 1000 ms ticks; only onFinish does anything.
		new Counter(5000, 1000).start();
	}

	/**
	 * Both location permissions are checked first; without either, no request is made.
	 */
	public void startGettingLocationUsingNetworkProvider() {
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, minTime, minDistance,
				mylistener);
	}

	/**
	 * Runs as a one-shot timeout for the GPS attempt; its ticks are ignored.
	 */
	class Counter extends CountDownTimer {
		public Counter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Skips the fallback when a GPS fix was found or the activity is already finishing.
			// The GPS request stays registered, so both providers then feed mylistener.
			if (!foundGPSLocation && !isFinishing()) {
				startGettingLocationUsingNetworkProvider();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Receives LocationManager updates from both providers and writes them to GlobalVars and to
	 * lat and logni.
	 */
	class MyLocationListener implements android.location.LocationListener {
		String provider_tag = "";

		public void onLocationChanged(Location location) {
			// Obtain location information
			if (location.getProvider().equalsIgnoreCase(
					LocationManager.GPS_PROVIDER)) {
				GlobalVars.GPS_TYPE = "GPS";
				// Only a GPS fix with a positive latitude counts as found; a latitude of 0 or a
				// southern latitude leaves the flag false.
				if (location.getLatitude() > 0)
					foundGPSLocation = true;
				else
					foundGPSLocation = false;
			} else {
				GlobalVars.GPS_TYPE = "A-GPS";
			}
			// GPS_TYPE is "GPS" for the GPS provider and "A-GPS" for any other.
			provider_tag = GlobalVars.GPS_TYPE;
			GlobalVars.LATTITUDE = location.getLatitude();
			GlobalVars.LONGITUDE = location.getLongitude();
			lat = location.getLatitude();
			logni = location.getLongitude();

			System.out.println("provider tag latitude>>>>>>" + lat);
			System.out.println("provider tag longitude>>>>>>" + logni);
			// "0" means no address yet. Once getAddress stores a result, even an empty one, later
			// updates stop starting lookups; while offline the value stays "0" and each update
			// tries again.
			if (GlobalVars.LOCATION_ADDRESS.equals("0"))
				new getAddress().execute();
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * isProviderEnabled reflects the device's location settings at the moment this is called.
	 */
	private void startGPS() {
		boolean isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGPSEnabled) {
			startGettingLocationUsingGPS();
		} else {
			startGettingLocationUsingNetworkProvider();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it asks for confirmation in the chosen
		// language, and Yes exits through cf.exitApplication.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(Login.this);
		if (GlobalVars.preference_id == 1) {
			alt_bld.setMessage(GlobalVars.exit_message);
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton(R.string.rd_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							cf.exitApplication();
						}
					});
			alt_bld.setNegativeButton(R.string.rd_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});
		} else if (GlobalVars.preference_id == 2) {
			alt_bld.setMessage(R.string.exitsin);
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton(R.string.rd_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							cf.exitApplication();
						}
					});
			alt_bld.setNegativeButton(R.string.rd_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});
		} else {
			alt_bld.setMessage(R.string.exittam);
			alt_bld.setCancelable(false);
			alt_bld.setPositiveButton(R.string.rd_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							cf.exitApplication();
						}
					});
			alt_bld.setNegativeButton(R.string.rd_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});
		}
		AlertDialog alert = alt_bld.create();
		alert.show();

	}

	/**
	 * Managed dialogs are created once per id and reused by showDialog, so these fields keep the
	 * same instances on later logins. Any id other than the two cases returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
			case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Checking user credentials");
				mProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				return mProgressDialog;
			case DIALOG_DOWNLOAD_PROGRESS1:
				mProgressDialog1 = new ProgressDialog(this);
				mProgressDialog1.setMessage("Updating System Data...");
				mProgressDialog1
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog1.setCancelable(false);
				mProgressDialog1.show();
				return mProgressDialog1;
			default:
				return null;
		}

	}

	// alertmessage for sync

	public void AlertMsgForSync(String title, String msg, final int mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.MyAlertDialogStyle);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (cf.isOnline()) {
					Log.i("url=", GlobalVars.API_LINK + "apk/"
							+ GlobalVars.apkname+".apk");
					new DownloadFileFromURL().execute(GlobalVars.API_LINK
							+ "apk/" + GlobalVars.apkname+".apk");
				} else {
					cf.showMsg("Internet connection not available");
				}
			}
		});
		builder.show();
	}

	// creates missing tables and columns and fills the district list
	public void ChangesOnDatabse() {
		try {
			cf.create_table(GlobalVars.CREATE_TABLE_NEWS, "news");
			cf.create_table(GlobalVars.CREATE_TABLE_FEEDBACK, "feedback");
			cf.create_table(GlobalVars.CREATE_TABLE_APP_STATUS, "application_status");
			cf.create_table(GlobalVars.CREATE_TABLE_ROAD, "road");
			cf.create_table(GlobalVars.CREATE_TABLE_TABLE_UPDATES, "table_updates");
			cf.create_table(GlobalVars.CREATE_TABLE_DISTRICT, "district");
			cf.create_table(GlobalVars.CREATE_TABLE_BUILDING_TYPE, "building_type");
			cf.create_table(GlobalVars.CREATE_TABLE_BUILDING_CATEGORY, "building_category");
			cf.create_table(GlobalVars.CREATE_TABLE_type_of_proposed_site, "type_of_proposed_site");
			cf.create_table(GlobalVars.CREATE_TABLE_LOCATION, "location");
			cf.create_table(GlobalVars.CREATE_TABLE_save_application, "application");
			cf.create_table(GlobalVars.CREATE_TABLE_APproval_time, "approve_time");
			cf.insert_app_status(1, "false");
			cf.create_table(GlobalVars.CREATE_TABLE_property_approval, "property_approve");
			cf.create_table(GlobalVars.CREATE_TABLE_applicant_prop_data, "property_applicant_data");
			cf.create_table(GlobalVars.CREATE_TABLE_comment_insert_data, "property_comment_edit_data");
			cf.create_table(GlobalVars.CREATE_TABLE_comment_download_data, "property_comment_download");
			cf.create_table(GlobalVars.CREATE_TABLE_ZONE, "zone");
			cf.create_table(GlobalVars.CREATE_TABLE_CAP_DISTRICT, "cap_district");
			cf.create_table(GlobalVars.CREATE_TABLE_ULB, "ulb");
			String[] district_name = { "Amritsar", "Barnala", "Bathinda",
					"Faridkot", "Fatehgarh Sahib", "Firozpur", "Fazilka[3]",
					"Gurdaspur", "Hoshiarpur", "Jalandhar", "Kapurthala",
					"Ludhiana", "Mansa", "Moga", "Sri Muktsar Sahib",
					"Pathankot", "Patiala", "Rupnagar",
					"Sahibzada Ajit Singh Nagar", "Sangrur",
					"Shahid Bhagat Singh Nagar", "Tarn Taran" };
			// only the districts not yet stored are inserted
			for (int i = checkDataInDistrictTable(); i < district_name.length; i++) {
				// The start index is the count returned by checkDataInDistrictTable. With 22
				// names, a count of 0 inserts all of them, 5 inserts the last 17, and 22 or more
				// inserts none.
				cf.insert_district_data(district_name[i]);
			}
			cf.add_column("property_applicant_data", "je_status", "TEXT");
			cf.add_column("application", "zone_name", "TEXT");
			cf.add_column("property_approve", "user_id", "TEXT");
			cf.add_column("property_approve", "photo_visit_img4", "TEXT");
			cf.add_column("property_approve", "photo_visit_img5", "TEXT");
			cf.add_column("property_approve", "lat_img5", "TEXT");
			cf.add_column("property_approve", "long_img5", "TEXT");
			cf.add_column("property_approve", "lat_img4", "TEXT");
			cf.add_column("property_approve", "long_img4", "TEXT");
			cf.add_column("property_applicant_data", "status_of_applicant", "TEXT");
			cf.add_column("property_applicant_data", "architect_mobile", "TEXT");
			cf.add_column("property_applicant_data", "architect_name", "TEXT");
			cf.add_column("approve_time", "sub_id", "TEXT");
			cf.add_column("district", "district_code", "TEXT");
			cf.download_ULb_dta(getApplicationContext());
			cf.addingColumsnInTable();
		} catch (Exception e) {
		}
	}

	/**
	 * Counts cap_district rows with is_deleted equal to 1, and returns 0 when the database is
	 * missing, closed or read-only.
	 */
	public int checkDataInDistrictTable() {
		int status = 0;
		String query = "select name from cap_district where is_deleted=1";
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null) {
			if (DB.isOpen() && !DB.isReadOnly()) {
				Cursor cur = DB.rawQuery(query, null);
				if (cur != null) {
					cur.move(0);
					if (cur.getCount() > 0) {
						status = cur.getCount();
					}
				}
			}
		}
		return status;
	}

	/**
	 * Moves the schema work off the main thread; it reports nothing back when done.
	 */
	class UpdateTableStructure extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... f_url) {

			try {
				ChangesOnDatabse();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

		}

	}

	/**
	 * Downloads the update APK into the download folder on external storage, shows percentage
	 * progress, then launches the installer and clears cached tables.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Login.this);
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setTitle("Downloading apk. Please wait...");
			Log.e("GlobalVars.ext ", "" + GlobalVars.ext);
			pDialog.setMessage(GlobalVars.apkname + ".apk");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				URL url = new URL(f_url[0]);
				// This first connection is used only to read the content length; the bytes come
				// from a second stream opened with openStream.
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				Log.e("File INput Path",
						Environment.getExternalStorageDirectory()
								+ "/download/" + GlobalVars.apkname + ".apk");
				File f_apk = new File(Environment.getExternalStorageDirectory()
						+ "/download/" + GlobalVars.apkname + ".apk");
				boolean del = false;
				// An older copy is deleted first so the new file is written from scratch.
				if (f_apk.exists()) {
					del = f_apk.delete();
					Log.e("File Upload Path", "" + del);
				}

				OutputStream output = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ "/download/" + GlobalVars.apkname + ".apk");
				Log.e("File OUtput Path",
						Environment.getExternalStorageDirectory()
								+ "/download/" + GlobalVars.apkname + ".apk");

				byte data[] = new byte[1024];
				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// updating progress bar
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				Log.e("File OUtput Path 2",
						Environment.getExternalStorageDirectory()
								+ "/download/" + GlobalVars.apkname + ".apk");
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
				return e.toString(); // nothing usable was downloaded
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// The value arrives as a string from publishProgress and is parsed back to an int for
			// the bar.
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String error) {
			pDialog.dismiss();
			Log.e("onPostExecute ", "true");
			if (error != null) { // doInBackground's error text: the update stays pending
				cf.showMsg(error);
				return;
			}

			File file = new File(Environment.getExternalStorageDirectory(),
					"/download/" + GlobalVars.apkname + ".apk");
			System.out.println("file>>>>>" + file);
			Uri uri = Uri.fromFile(file);

			// From Android 7, passing a file URI to another app throws, so a FileProvider content
			// URI is used. The read grant added below lets the installer open it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(getApplicationContext(),
						"com.elrono.app.fileprovider", file);
				System.out.println("File URI>>>>>" + uri);
			}

			Intent install = new Intent(Intent.ACTION_VIEW, uri);
			install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
			install.setDataAndType(uri,
					"application/vnd.android.package-archive");
			// The installer starts in a new task that clears the existing one.
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(install);
			// After the installer is launched, the update flag is cleared and eight cached tables
			// are emptied.
			GlobalVars.version_update = false;

			mydb.openDataBase();
			DB = mydb.getDb();
			DB.delete("users", null, null);
			DB.delete("news", null, null);
			DB.delete("property_applicant_data", null, null);
			DB.delete("property_comment_download", null, null);
			DB.delete("zone", null, null);
			DB.delete("road", null, null);
			DB.delete("ulb", null, null);
			DB.delete("approve_time", null, null);

		}
	}

	/**
	 * Asks cf for a newer version when online. onPostExecute shows the update prompt if
	 * GlobalVars.version_update is true, and otherwise continues to pendingdata.
	 */
	class DownloadupdatedApplication extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cf.checklogin_status();

		}

		@Override
		protected String doInBackground(String... f_url) {

			try {
				if (cf.isOnline()) {
					cf.find_updated_version();
				}
			} catch (Exception e) {
				// Any failure is only logged, and onPostExecute still runs with whatever value
				// version_update already had.
				Log.e("Error: ", e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			if (GlobalVars.version_update) {
				AlertMsgForSync(
						"New Update Available",
						"New Update is available. Please click on Ok to update the application!",
						1);

			} else {
				pendingdata();
			}

		}

	}

	/**
	 * Runs after a successful server login and fills local tables with news, applicant property
	 * data, comments, zones and roads. The spinner with id DIALOG_DOWNLOAD_PROGRESS1 is shown
	 * until onPostExecute.
	 */
	class DownloadData extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS1);

		}

		@Override
		protected String doInBackground(String... aurl) {

			System.out.println("isAdmin Result=" + result);

			Log.v("result1111111111111111", "result=" + result
					+ "  -- status_for_login =" + status_for_login);

			int row_count = 0;
			// All downloads are skipped unless the user rows were written and the stored reply is
			// neither failure code.
			if (status_for_login && !result.equals("0") && !result.equals("3")) {

				String download_news_data = cf.download_news();

				// A reply of "3" means the news was not downloaded; the other downloads are
				// inserted without this check.
				if (download_news_data.equals("3")) {
					System.out.println("download_news_data>>not downloaded");
				} else {
					row_count = cf.insert_news_data(download_news_data);

					Log.v("row_count", "row_count =" + row_count
							+ " of news");
				}

				String download_property = cf.download_property_applicant();

				System.out.println("download_property>>" + download_property);

				row_count = cf
						.insert_applicant_property_data(download_property);
				cf.getScruitnyDate();
				Log.v("row_count",
						"row_count download_property_applicant =" + row_count
								+ " of applicant_property_data");
				String prop_comment = cf.download_prop_comment();
				System.out
						.println("download_prop_comment// insert_comment_data>>"
								+ prop_comment);
				cf.insert_comment_data(prop_comment);
				cf.getCommentDate();
				cf.download_zone(getApplicationContext());
				cf.download_road(getApplicationContext());

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog1.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			// When online the chain continues with the version check; offline it goes straight to
			// pendingdata. The spinner is dismissed in both cases.
			try {
				if (cf.isOnline()) {
					new DownloadupdatedApplication().execute();
				} else {
					pendingdata();
				}
				mProgressDialog1.dismiss();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * First step of the server login: it shows the credential spinner, calls checkUserOnServer in
	 * the background, then either starts DownloadData or reports an invalid user.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Dialog Box with specified
		 * message
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		/**
		 * Checking the user credentials with the server in background thread
		 * */
		@Override
		protected String doInBackground(String... aurl) {
			try {

				Log.e("aaaaaaaaaaa", "aaaaaaaaaaa");

				// An exception here leaves result holding its previous value and status_for_login
				// unchanged.
				result = checkUserOnServer(user_name, user_password);

				Log.v("result1111111111111111", "result=" + result);

			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		protected void onProgressUpdate(String... progress) {
			// Set progress percentage
			Log.d("ANDRO_ASYNC", progress[0]);
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task Dismiss the progress dialog and
		 * start downloading the user's data
		 * **/
		@Override
		protected void onPostExecute(String unused) {

			mProgressDialog.dismiss();

			// Only a successful writeuser_data makes this true, so every failure code ends in the
			// "Invalid User!!!" message.
			if (status_for_login) {
				try {
					mProgressDialog.dismiss();
					new DownloadData().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cf.showMsg("Invalid User!!!");
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Reverse-geocodes the GlobalVars coordinates when online and stores the text in
	 * GlobalVars.LOCATION_ADDRESS. When offline nothing is stored, so the "0" marker remains.
	 */
	class getAddress extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... aurl) {

			try {
				if (cf.isOnline()) {

					Log.i(" GlobalVars.LATTITUDE ", " GlobalVars.LATTITUDE "
							+ GlobalVars.LATTITUDE + " GlobalVars.LATTITUDE "
							+ GlobalVars.LATTITUDE);
					GlobalVars.LOCATION_ADDRESS = getCompleteAddressString(
							GlobalVars.LATTITUDE, GlobalVars.LONGITUDE);

				}

				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String unused) {

		}

	}
}
