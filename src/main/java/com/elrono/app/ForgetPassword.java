/*
 * Lets a user ask for a password reset by entering a user name and an email address. btnSubmit
 * trims both inputs and checks that neither is empty, that the email has at least 8 characters and
 * that it matches the platform email pattern. If the network is reachable, it then starts
 * DownloadFileAsyncForForgetPassword. That task calls cf.forgetPasswordStatus off the UI thread
 * and stores the reply in the forgetPasswordStatus field, and onPostExecute turns the reply into a
 * message, going back to Login on "1". On create, the stored password for GlobalVars.User_ID is
 * read from the local users table into DB_OLD_PASSWORD.
 */
package com.elrono.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPassword extends Activity implements Animation.AnimationListener {
	String TAG = "ChangePassword";
	Commonfunctions cf = null;

	long minTime = 0;
	boolean status_for_login = false;
	float minDistance = 0;
	TextView latitude, longitude;
	double lat, logni;
	RelativeLayout lat_long;
	TextView txt_lat;
	TextView txt_long;
	String old_password;
	String user_new_password = null, user_new_password1 = null;
	Point p;

	/**
	 * USER_NAME and EMAIL_ID hold the trimmed input from the last btnSubmit, and the background
	 * task reads them from these fields instead of taking parameters.
	 */
	String USER_NAME = "", MUSER_NAMEORD = "", EMAIL_ID = "",
			MD5_NEW_PASSWORD = "";

	String DB_OLD_PASSWORD = "";
	String add = "";
	TextView txt_textTextView = null;
	EditText et_user_name, et_email_id;
	Animation animSideDown;
	String md5_user_password = null;
	MyDbHelper mydb = null;
	SQLiteDatabase DB = null;

	private ProgressDialog mProgressDialog, mProgressDialogUpdate;
	public static final int progress_bar_type = 1;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	public static final int DIALOG_DOWNLOAD_PROGRESS_FOR_TOUR = 9;
	/**
	 * DIALOG_SYNC_PARTIALLY has the same value, 1, as progress_bar_type, so showDialog cannot tell
	 * the two ids apart.
	 */
	public static final int DIALOG_SEND_DATA_TO_SERVER = 10, DIALOG_Updating_PROGRESS = 11,
			DIALOG_SYNC_PARTIALLY = 1;
	String version_code = "", fr_id = "0", v_code = "";
	String result = "";
	/**
	 * Written by the background task and read in onPostExecute; the initial "" matches none of the
	 * known codes and so gives the generic failure message.
	 */
	String forgetPasswordStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Permits network and disk work on the main thread, because checkUserOnServer calls the server
		// synchronously from the UI thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		Log.v(TAG, "onCreate Called...");
		cf = new Commonfunctions(this);
		mydb = new MyDbHelper(this);
		latitude = (TextView) this.findViewById(R.id.latitude);
		longitude = (TextView) this.findViewById(R.id.longitude);
		et_user_name = (EditText)this.findViewById(R.id.et_user_name);
		et_email_id = (EditText)this.findViewById(R.id.et_email_id);

		lat_long = (RelativeLayout) this.findViewById(R.id.lat_long);
		// The coordinate panel is hidden as soon as the layout is set.
		lat_long.setVisibility(View.INVISIBLE);

		// Runs after the views and mydb exist, because it opens the database through mydb.
		getCurrentPasswordDetails();
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the local tables are missing, this clears EXIT_APP, restarts at SplashScreen and
		// finishes this screen so it is not left on the back stack.
		if (!cf.checktable_exist() && !cf.checktable_exist()) {
			GlobalVars.EXIT_APP = false;
			Intent splash = new Intent(this, SplashScreen.class);
			startActivity(splash);
			finish();
		}
	}

	protected void onPause() {
		super.onPause();
		Log.e("Dashboard 1", "onPause" + cf.checklogin_status()
				+ " GlobalVars.User_ID " + GlobalVars.User_ID);
	}

	/**
	 * Compares the class name of serviceClass with each running service the system reports; on
	 * newer Android versions getRunningServices lists only the caller's own services.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == animSideDown) {
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Both arguments must be non-null, since trim is called on them. A reply of "0" shows an
	 * invalid-credentials message, "3" only prints to standard output, any other reply goes to
	 * writeuser_data, and the raw reply is returned in every case.
	 */
	public String checkUserOnServer(String UserName, String PIN_NO) {

		String PIN = PIN_NO.trim();
		String User_Name = UserName.trim();
		// This local result hides the field of the same name, so the field is not updated here.
		String result = cf.GetUserFromServer(User_Name, PIN);

		Log.i(TAG, " isAdmin " + result);
		if (result.equals("0")) {
			Log.i("Result2", "" + result);
			// The message is posted through runOnUiThread, so this branch can show it even when
			// checkUserOnServer runs off the UI thread.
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
			System.out.print("No Internet Connection !");
		}else{
			Log.i("Result3", "" + result);
			writeuser_data(result);
		}

		return result;

	}

	public void writeuser_data(String s) {
	}

	@Override
	public void onBackPressed() {
		Intent go_to_login = new Intent(this, Login.class);
		startActivity(go_to_login);
		finish();
	}

	/**
	 * Returns null for null input or when MD5 is unavailable; otherwise 32 lowercase hex digits.
	 */
	public static String md5(String in) {
		MessageDigest digest;
		if (in == null) {
			return null;
		}
		try {
			digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed as that
			// charset encodes it.
			digest.update(in.getBytes());
			byte[] bytes = digest.digest();
			int len = bytes.length;
			StringBuilder sb = new StringBuilder(len << 1);
			// BigInteger(1, bytes) reads the 16 digest bytes as a positive number, and %032x pads
			// with leading zeros, so a digest that starts with byte 0x00 still gives 32 digits and
			// not 30.
			sb.append(String.format("%032x", new BigInteger(1, bytes)));

			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		}
		return null;
	}


	/**
	 * The user id is bound as a query argument rather than joined into the SQL. A stored "0" or
	 * empty password becomes "", and any exception is printed and leaves DB_OLD_PASSWORD
	 * unchanged.
	 */
	public void getCurrentPasswordDetails() {

		String query = "SELECT user_password FROM users WHERE user_id=?";
		Log.v(TAG, "btnSubmit getCurrentPasswordDetails query =" + query);
		try {
			mydb.openDataBase();
			DB = mydb.getDb();
			if (DB != null && DB.isOpen() && !DB.isReadOnly()) {

				Cursor cur = DB.rawQuery(query, new String[] { String.valueOf(GlobalVars.User_ID) });
				if (cur != null) {
					// move(0) leaves the cursor before the first row, so moveToNext visits every
					// row; if several rows match, the last one sets DB_OLD_PASSWORD.
					cur.move(0);
					while (cur.moveToNext()) {
						if (cur.getString(0).equals("0") || cur.getString(0).equals("")) {
							DB_OLD_PASSWORD = "";
						} else {
							DB_OLD_PASSWORD = cur.getString(0);
						}

					}
					cur.close();
				}
				// Closes the connection after the read, so later database work has to go through
				// openDataBase again.
				DB.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void btnSubmit(View v) {

		int ChkDBpassMatch = 0, ChkDBpassMatchLength = 0, minLengthChk = 0, CHkPassowdPattern = 0, ChkValidPass = 0;

		// Both inputs are trimmed, so a field holding only spaces counts as empty and fails the
		// first check.
		USER_NAME = et_user_name.getText().toString().trim();
		EMAIL_ID = et_email_id.getText().toString().trim();
		MD5_NEW_PASSWORD = EMAIL_ID;
		Log.v(TAG, "btnSubmit USER_NAME =" + USER_NAME);
		Log.v(TAG, "btnSubmit EMAIL_ID =" + EMAIL_ID);
		Log.v(TAG, "btnSubmit MD5_NEW_PASSWORD =" + MD5_NEW_PASSWORD);

		if (USER_NAME.length() != 0 && EMAIL_ID.length() != 0) {

			if (EMAIL_ID.length() < 8) {
				Commonfunctions.showAlert(ForgetPassword.this,
						"Enter Invalid Email...",
						getResources().getString(R.string.warning));
				// setFocusable only lets the field take focus; it does not move focus to it.
				et_email_id.setFocusable(true);
			} else {

					if (isValidEmail(EMAIL_ID)) {
						System.out.println("CHkPassowdPattern>>"+CHkPassowdPattern);
						System.out.println("ChkValidPass>>"+ChkValidPass);
						System.out.println("minLengthChk>>"+minLengthChk);
						System.out.println("ChkDBpassMatch>>"+ChkDBpassMatch);
						System.out.println("ChkDBpassMatchLength>>"+ChkDBpassMatchLength);
						if (CHkPassowdPattern == 0 && ChkValidPass == 0
								&& minLengthChk == 0
								&& ChkDBpassMatch == 0
								&& ChkDBpassMatchLength == 0) {
							// The reset request is sent only when cf reports connectivity;
							// otherwise an error alert is shown and nothing is sent.
							if (cf.CheckNetConnectivity(this)) {
								new DownloadFileAsyncForForgetPassword().execute();
							} else {
								Commonfunctions.showAlert(ForgetPassword.this, getString(R.string.no_connectivity), getString(R.string.error));
							}
						} else {
							cf.showMsg("Somthing missing" );
						}
					} else {
						Commonfunctions.showAlert(ForgetPassword.this,
								getResources().getString(R.string.EmailPattern),
								getString(R.string.warning));
						et_email_id.setFocusable(true);
					}
		}
		}else{

			Commonfunctions.showAlert(ForgetPassword.this,
					getResources().getString(R.string.All_fields), getString(R.string.warning));
			et_user_name.setFocusable(true);

		}

	}

	/**
	 * Requires a digit, a lowercase letter, an uppercase letter, one of @#$%^&+=, no whitespace,
	 * and a length of at least 4; "Ab1@" matches, while "ab1@" fails for lack of an uppercase
	 * letter. The pattern is compiled again on each call.
	 */
	public boolean isValidPassword(final String password) {

		Pattern pattern;
		Matcher matcher;

		final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{4,}$";
		pattern = Pattern.compile(PASSWORD_PATTERN);
		matcher = pattern.matcher(password);

		return matcher.matches();

	}

	/**
	 * Null input returns false instead of throwing; otherwise the platform email pattern must
	 * match the whole text.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	/**
	 * Builds a non-cancelable spinner for each known id and keeps it in a field, so code elsewhere
	 * can dismiss it; an unknown id, including 1, returns null. The activity caches dialogs
	 * created this way, so later showDialog calls with the same id reuse the same instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_SEND_DATA_TO_SERVER:
				tourDialog = new ProgressDialog(ForgetPassword.this);
				tourDialog.setMessage("Uploading data. Please wait..");
				tourDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				tourDialog.setCancelable(false);
				tourDialog.show();
				return tourDialog;
			case DIALOG_DOWNLOAD_PROGRESS_FOR_TOUR:
				progressDialogForSync = new ProgressDialog(ForgetPassword.this);
				progressDialogForSync.setMessage("Please wait....");
				progressDialogForSync.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialogForSync.setCancelable(false);
				progressDialogForSync.show();
				return progressDialogForSync;
			case DIALOG_DOWNLOAD_PROGRESS:
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Downloading file. Please wait...");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				return mProgressDialog;
			case DIALOG_Updating_PROGRESS:
				mProgressDialogUpdate = new ProgressDialog(this);
				mProgressDialogUpdate.setMessage("Updating password...");
				mProgressDialogUpdate.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialogUpdate.setCancelable(false);
				mProgressDialogUpdate.show();
				return mProgressDialogUpdate;
			default:
				return null;
		}
	}

	/**
	 * Declared after their use, which Java allows for fields; each stays null until its dialog id
	 * is first shown.
	 */
	private ProgressDialog progressDialogForSync, tourDialog;

	/**
	 * onPreExecute shows the updating dialog on the UI thread, doInBackground makes the server
	 * call on a worker thread, and onPostExecute dismisses that dialog and acts on the reply.
	 */
	class DownloadFileAsyncForForgetPassword extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_Updating_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {

				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String created_on = dateFormat.format(date);

				System.out.println("GlobalVars.User_ID>>>"+GlobalVars.User_ID);
				System.out.println("EMAIL_ID>>>"+EMAIL_ID);
				System.out.println("created_on>>>"+created_on);
				// The reply is stored in the outer field for onPostExecute to read; if this
				// throws, the field keeps its earlier value, "" on a first attempt, which leads to
				// the generic message.
				forgetPasswordStatus = cf.forgetPasswordStatus(USER_NAME, EMAIL_ID);

				System.out.println("forgetPasswordStatus>>>>>"+forgetPasswordStatus);
				Log.v(TAG,
						"btnSubmit forgetPasswordStatus ="
								+ forgetPasswordStatus);


			} catch (Exception e) {

			}

			// onPostExecute ignores this return value and reads forgetPasswordStatus instead.
			return null;

		}

		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			mProgressDialogUpdate.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {

			mProgressDialogUpdate.dismiss();
			// "0" means a field was missing, "3" means the user name and email did not match, and
			// "1" means success, which returns to Login and finishes this screen.
			if (forgetPasswordStatus.equals("0")) {
				cf.showMsg("Enter both field");
			} else if (forgetPasswordStatus.equals("3")) {
				cf.showMsg("Invalid User/ E-mail ID");
			} else if (forgetPasswordStatus.equals("1")) {
				cf.showMsg("Link has been send to your email id");
				Intent in = new Intent(ForgetPassword.this, Login.class);
				startActivity(in);
				finish();
			} else {
				cf.showMsg("Oops somthing missing!!");
			}
		}

	}


}
