/*
 * Runs a sign-up screen that reads lookup lists from a local SQLite database into spinners, checks
 * the form, and registers the user through HTTP posts to GlobalVars.API_LINK. The province,
 * district and lg spinners cascade: each selection stores its id in a field and refills the next
 * spinner. The ulb and official type spinners and the category radio group also store their
 * choices in fields, which the submit methods read. submit_data checks the username with the
 * server and then checks the fields in a fixed order. It then calls showOTPScreen, which posts a
 * random six-digit code with the mobile number; a matching entry in the dialog calls
 * registerUserOnServer, which posts one '~'-joined string and opens Login when the server answers
 * 1.
 */
package com.elrono.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The Activity holds the whole form state in fields. The HTTP and database calls run on the UI
 * thread.
 */
public class Register extends Activity {
	RadioGroup res_permission;
	RadioButton rdb_accept, rdb_deny;
	/**
	 * Only registerUserOnServer writes this field, and it keeps its value between calls;
	 * submit_data5 uses a local of the same name instead.
	 */
	int rslt_num = 0;
	Commonfunctions cf;
	EditText et_nuser_fname, et_nuser_lname, et_nusername, et_nuser_pass,
			et_nuser_passc, et_nuser_mailid, et_nuser_address, econtact, et62,
			et63, et_aadhar;
	/**
	 * Holds the username text as it was when checkvalidity last ran.
	 */
	String user_name = null;
	boolean isAdmin = false;
	MyDbHelper mydb = null;
	/**
	 * Reassigned by every populate method and by spnDistrict, and closed again before each of them
	 * returns.
	 */
	SQLiteDatabase DB = null;
	Spinner spn_name1, spn_name2, spn_name3, spn_name_type, spn_district;
	/**
	 * accept_record is -1 until a category radio button is checked, 0 for rdb_accept and 1 for
	 * rdb_deny; the submit methods branch on these three cases. is_user_available is 0 when the
	 * last server check passed and 1 when it failed. ulb_id stays 0 while the "Please Select ULB"
	 * placeholder is selected.
	 */
	int accept_record = -1, province_id = 0, district_id = 0, lg_code = 0, agency_type_id = 0, d1 = 0, d2 = 0, d3 = 0,
			is_user_available = 0, ulb_id = 0;
	/**
	 * ulb_name is set by the ulb spinner listener and str_aadhar by submit_data;
	 * registerUserOnServer sends both as its last two fields.
	 */
	String ulb_name = "", str_aadhar = "";
	/**
	 * Both are reassigned each time showOTPScreen inflates a new confirmation dialog.
	 */
	private EditText editTextConfirmOtp;
	private AppCompatButton buttonConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// permitAll lifts the default main-thread network check, so the blocking HttpClient calls
		// below can run inside listeners and click handlers without a
		// NetworkOnMainThreadException.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		Log.e("Register.java", "onCreate called");
		// These flags let the layout extend under the status bar while keeping the inset
		// measurements stable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		cf = new Commonfunctions(this);
		mydb = new MyDbHelper(this);
		rdb_accept = (RadioButton) findViewById(R.id.rdb_accept);
		rdb_deny = (RadioButton) findViewById(R.id.rdb_deny);

		res_permission = (RadioGroup) findViewById(R.id.res_permission);

		et_nuser_pass = (EditText) findViewById(R.id.et_nuser_pass);
		et_nuser_passc = (EditText) findViewById(R.id.et_nuser_passc);

		et_nusername = (EditText) findViewById(R.id.et_nusername);

		et_nuser_fname = (EditText) findViewById(R.id.et_nuser_fname);
		et_nuser_lname = (EditText) findViewById(R.id.et_nuser_lname);
		et_nuser_mailid = (EditText) findViewById(R.id.et_nuser_mailid);

		econtact = (EditText) findViewById(R.id.econtact);
		et_nuser_address = (EditText) findViewById(R.id.et_nuser_address);

		spn_name2 = (Spinner) findViewById(R.id.spn_name2);
		spn_name1 = (Spinner) findViewById(R.id.spn_name1);
		spn_district = (Spinner) findViewById(R.id.spn_district);
		spn_name3 = (Spinner) findViewById(R.id.spn_name3);
		spn_name_type = (Spinner) findViewById(R.id.spn_name_type);

		et62 = (EditText) findViewById(R.id.et62);
		et63 = (EditText) findViewById(R.id.et63);

		et_aadhar = (EditText) findViewById(R.id.et_aadhar);

		// A Spinner reports its first selection once it is laid out, so this one call also fills
		// spn_name2 and spn_name3 through the chained listeners.
		populateProvince(spn_name1);

		populateType(spn_name_type);

		// The confirmation is compared with the password after every edit, and an error is set
		// whenever the two strings differ.
		et_nuser_passc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!et_nuser_pass.getText().toString()
						.equals(et_nuser_passc.getText().toString())) {
					et_nuser_passc.setError("Password does not match");
				}
			}
		});
		et_nuser_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// This runs before every edit to the password field. When the username is not
				// empty and the device is online, it makes a blocking server request on each
				// keystroke.
				checkvalidity();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A length of 5 or less means fewer than the 6 characters that submit_data also
				// requires. This check uses the untrimmed text.
				if (et_nuser_pass.getText().toString().length() <= 5) {
					et_nuser_pass
							.setError("You must have minimum 6 characters in your password.");
				}
			}
		});

		// Fills spn_district with rows from the ulb table, not with districts.
		spnDistrict(spn_district);

	}

	/**
	 * Reads every province row in id order, fills the spinner, and installs a listener whose
	 * selection refills the district spinner.
	 */
	public void populateProvince(Spinner spinner) {
		spinner.setPrompt(" ");
		String query = "";

		query = "select province_id,provice_name from province order by province_id";

		Log.i("lg query", "" + query);
		ArrayList<IDName> items = new ArrayList<IDName>();

		mydb.openDataBase();
		DB = mydb.getDb();
		// Rows are read only when the database is open and writable; otherwise the spinner is
		// filled with an empty list.
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				// move(0) leaves the cursor before the first row, so the first moveToNext lands on
				// row one.
				cur.move(0);
				while (cur.moveToNext()) {
					// The id column is read as text and parsed, so a non-numeric id throws a
					// NumberFormatException here.
					IDName idname1 = new IDName(Integer.parseInt(cur
							.getString(0)), cur.getString(1));
					items.add(idname1);

				}
			}

			DB.close();
		}
		cf.fillSpinner(spinner, items, d1);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Each selection overwrites province_id and rebuilds the district list, which in
				// turn rebuilds the lg list.
				IDName idname = (IDName) spinner.getSelectedItem();
				province_id = idname._id;
				populateDistrict(spn_name2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mydb.close();
	}

	public void populateDistrict(Spinner spinner) {
		spinner.setPrompt(" ");
		String query = "";

		// The district query is built by string concatenation with the current province_id, which
		// is placed inside quotes.
		query = "select district_id,district_name from district where province_id='"
				+ province_id + "'";

		Log.i("lg query", "" + query);
		ArrayList<IDName> items = new ArrayList<IDName>();

		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					IDName idname1 = new IDName(Integer.parseInt(cur
							.getString(0)), cur.getString(1));
					items.add(idname1);

				}
			}

			DB.close();
		}
		// Refilling replaces the adapter and listener each time the province changes.
		cf.fillSpinner(spinner, items, d2);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				IDName idname = (IDName) spinner.getSelectedItem();
				district_id = idname._id;
				populateLg(spn_name3);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mydb.close();
	}

	public void populateLg(Spinner spinner) {
		spinner.setPrompt(" ");
		String query = "";
		// The lg list is filtered by both district_id and GlobalVars.preference_id, so the same
		// district can list different rows for different preference values.
		query = "select lg_code,lg_name from lg_table where district_id="
				+ district_id + " and preference_id=" + GlobalVars.preference_id;
		Log.i("lg query", "" + query);
		ArrayList<IDName> items = new ArrayList<IDName>();
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					IDName idname1 = new IDName(Integer.parseInt(cur
							.getString(0)), cur.getString(1));
					items.add(idname1);

				}
			}

			DB.close();
		}
		cf.fillSpinner(spinner, items, d3);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				IDName idname = (IDName) spinner.getSelectedItem();
				// This is the last link of the cascade; lg_code is only stored and is not used to
				// refill anything else.
				lg_code = idname._id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mydb.close();
	}

	/**
	 * Fills the official type spinner; the query has no ORDER BY, so rows appear in whatever order
	 * SQLite returns them.
	 */
	public void populateType(Spinner spinner) {
		spinner.setPrompt(" ");
		String query = "";

		query = "select id,agency_type from official_type";

		Log.i("agency query", "" + query);
		ArrayList<IDName> items = new ArrayList<IDName>();

		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					IDName idname1 = new IDName(Integer.parseInt(cur
							.getString(0)), cur.getString(1));
					items.add(idname1);

				}
			}

			DB.close();
		}
		cf.fillSpinner(spinner, items, d3);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				IDName idname = (IDName) spinner.getSelectedItem();
				// submit_data and submit_data5 later check agency_type_id through cf.checkSpinner
				// when accept_record is 0.
				agency_type_id = idname._id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mydb.close();
	}

	/**
	 * An empty username gets an error text chosen by GlobalVars.preference_id: 1, 2, or any other
	 * value. A non-empty name is checked with the server only when online; offline,
	 * is_user_available keeps its previous value.
	 */
	public void checkvalidity() {
		user_name = et_nusername.getText().toString();
		if (user_name.equals("")) {
			if (GlobalVars.preference_id == 1) {
				et_nusername.setError("User name can't be left blank;");
			} else if (GlobalVars.preference_id == 2) {
				et_nusername
						.setError("\u0db7\u0dcf\u0dc0\u0dd2\u0dad \u0d9a\u0dbb\u0db1\u0dca\u0db1\u0dcf\u0d9c\u0dda \u0db1\u0db8 \u0dc4\u0dd2\u0dc3\u0dca\u0dc0 \u0dad\u0dd0\u0db6\u0dd2\u0dba \u0db1\u0ddc\u0dc4\u0dd0\u0d9a;");
			} else {
				et_nusername
						.setError("\u0baa\u0baf\u0ba9\u0bcd\u0baa\u0b9f\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1\u0baa\u0bb5\u0bb0\u0bbf\u0ba9\u0bcd \u0baa\u0bc6\u0baf\u0bb0\u0bcd \u0bb5\u0bc6\u0bb1\u0bcd\u0bb1\u0bbf\u0b9f\u0bae\u0bbe\u0b95 \u0b87\u0bb0\u0bc1\u0b95\u0bcd\u0b95 \u0bae\u0bc1\u0b9f\u0bbf\u0baf\u0bbe\u0ba4\u0bc1;");
			}
		} else {
			if (cf.isOnline()) {

				// Example: the server answers "0", the name is available, and the flag is 0. Any
				// other answer, including an empty one, sets the error and makes the flag 1.
				if (isUserNameAvailable(user_name)) {
					is_user_available = 0;

				} else {
					et_nusername.setError("User name is unavailable");
					is_user_available = 1;

				}
			}
		}
	}

	/**
	 * The name is trimmed before the request. Getuser returns "" when offline or when the request
	 * fails, and "" is not "0", so both cases count as unavailable.
	 */
	public boolean isUserNameAvailable(String UserName) {
		final String User_Name = UserName.trim();
		final String result = Getuser(User_Name);
		if (result.equals("0")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The (View) signature matches what a layout onClick attribute requires; it simply closes this
	 * screen.
	 */
	public void btnBack(View v) {

		finish();

	}

	/**
	 * Returns the server's reply with its lines joined without separators, or "" when offline or
	 * when an exception is caught. On an exception, its text is shown to the user.
	 */
	public String Getuser(String User_Name) {
		String result = "";
		if (cf.isOnline()) {
			try {
				final ArrayList<NameValuePair> wsp_data = new ArrayList<NameValuePair>();
				wsp_data.add(new BasicNameValuePair("username", User_Name));
				HttpClient client = new DefaultHttpClient();
				// The username goes URL-encoded in the query string of the POST. No request body
				// is set.
				HttpPost post = new HttpPost(GlobalVars.API_LINK
						+ "api/m_checkuser.php?username="
						+ URLEncoder.encode(User_Name, "UTF-8"));
				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				InputStream istream = entity.getContent();
				// The reply is decoded as ISO-8859-1, which is enough for the short numeric codes
				// that callers compare against.
				BufferedReader br = new BufferedReader(
						new InputStreamReader(istream, "iso-8859-1"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
				Log.i("result", "" + result);
			} catch (Exception e) {
				cf.showMsg(" " + e.toString() + " \n");
			}
		}
		return result;
	}

	/**
	 * Runs only when online. The server availability check comes first. The remaining checks run
	 * in the order written, and the first one that fails shows its own message and stops. Only a
	 * form that passes every check reaches showOTPScreen.
	 */
	public void submit_data(View v) {
		if (cf.isOnline()) {
			final String user_pass = et_nuser_pass.getText().toString()
					.trim();
			str_aadhar = et_aadhar.getText().toString().trim();
			// The raw text is passed here, but isUserNameAvailable trims it, so "  bob " is
			// checked as "bob".
			if (isUserNameAvailable(et_nusername.getText().toString())) {
				if (!et_nuser_fname.getText().toString().equals("")) {
					if (!et_nusername.getText().toString().equals("")) {
						if (!et_nuser_pass.getText().toString().equals("")) {
							// Length is measured after trimming. Example: "  abc12 " becomes
							// "abc12", which has length 5 and is rejected, even though the text
							// watcher saw 8 characters.
							if (user_pass.length() >= 6) {
								if (!et_nuser_passc.getText().toString()
										.equals("")) {
									if (!econtact.getText().toString()
											.equals("")) {
										if (et_nuser_pass
												.getText()
												.toString()
												.equals(et_nuser_passc.getText()
														.toString())) {
											if (!et_nuser_mailid.getText()
													.toString().trim()
													.equals("")) {
												if (checkEmailAddress(et_nuser_mailid
														.getText().toString()
														.trim())) {
													if (!et_nuser_address
															.getText()
															.toString().trim()
															.equals("")) {
														if (!str_aadhar
																.equals("")) {
															// A ulb_id of 0 means the placeholder row is still
															// selected in spn_district, which is why the message
															// here asks for a district.
															if (ulb_id != 0) {
																// Category 0 also needs an agency type, an agency
																// name in et62 and a designation in et63. Category 1
																// goes straight to the OTP step, and -1 means no
																// radio button was checked yet.
																if (accept_record == 0) {
																	if (cf.checkSpinner(agency_type_id)) {
																		if (!et62
																				.getText()
																				.toString()
																				.equals("")) {
																			if (!et63
																					.getText()
																					.toString()
																					.equals("")) {

																				showOTPScreen();

																			} else {
																				cf.showMsg("Please type designation");
																			}
																		} else {
																			cf.showMsg("Please type agency name");
																		}
																	} else {
																		cf.showMsg("Please Select Agency type !");
																	}
																} else if (accept_record == 1) {

																	showOTPScreen();

																} else {
																	cf.showMsg("Select User Category !");
																}

															} else {
																cf.showMsg("Please Select District");
															}

														} else {
															cf.showMsg("Please Enter Your Aadhar Number");
														}
													} else {
														cf.showMsg("Please Enter Your Address");
													}

												} else {
													cf.showMsg("Please Enter Valid Email Id");
												}

											} else {
												cf.showMsg("Please Enter Email Id");
											}
										} else {
											cf.showMsg("Password and Confirm Password Does Not Match");
										}
									} else {
										cf.showMsg("Please Enter Contact Number");
									}
								} else {
									cf.showMsg("Please Enter Confirm Password");
								}
							} else {
								cf.showMsg("You must have minimum 6 characters in your password");
							}
						} else {
							cf.showMsg("Please Enter Password");
						}
					} else {
						cf.showMsg("Please Enter User Name");
					}
				} else {
					cf.showMsg("Please Enter Name");
				}
			} else {
				cf.showMsg("user name is already register");
			}
		}
	}

	/**
	 * An alternative submit path with no server check and no OTP step. It trusts is_user_available
	 * from the last checkvalidity call, checks fewer fields, and posts a 13-field string directly.
	 */
	public void submit_data5(View v) {
		if (is_user_available != 1) {

			if (!et_nuser_fname.getText().toString().equals("")) {
				if (!et_nusername.getText().toString().equals("")) {
					if (!et_nuser_pass.getText().toString().equals("")) {
						if (!et_nuser_passc.getText().toString().equals("")) {
							if (!econtact.getText().toString().equals("")) {
								if (et_nuser_pass
										.getText()
										.toString()
										.equals(et_nuser_passc.getText()
												.toString())) {
									if (accept_record == 0) {

										if (cf.checkSpinner(agency_type_id)) {

											if (!et62.getText().toString()
													.equals("")) {
												if (!et63.getText().toString()
														.equals("")) {
													// Fields 1 to 13 are appended in the order given by
													// the trailing numbers, each followed by '~'.
													// Example: first name "Ann", last name "Lee",
													// username "ann1" starts the string as
													// "Ann~Lee~ann1~", and the string ends with "0~" for
													// category 0.
													StringBuilder sb = new StringBuilder();
													sb.append(et_nuser_fname
															.getText()
															.toString()
															+ "~");// 1
													sb.append(et_nuser_lname
															.getText()
															.toString()
															+ "~");// 2
													sb.append(et_nusername
															.getText()
															.toString()
															+ "~");// 3
													sb.append(et_nuser_pass
															.getText()
															.toString()
															+ "~");// 4
													sb.append(et_nuser_mailid
															.getText()
															.toString()
															+ "~");// 5
													sb.append(econtact.getText()
															.toString()
															+ "~");// 6
													sb.append(et_nuser_address
															.getText()
															.toString()
															+ "~");// 7
													sb.append(province_id + "~");// 8
													sb.append(district_id + "~");// 9
													sb.append(lg_code + "~");// 10

													sb.append(et62.getText()
															.toString() + "~");// 11
													sb.append(et63.getText()
															.toString() + "~");// 12
													sb.append(accept_record
															+ "~");// 13
													// The assembled string is shown before it is sent.
													cf.showMsg("" + sb);
													final String user_data = sb
															.toString();
													// cf.sendregistrData receives the same string. Only
													// this category 0 branch makes that call before
													// posting.
													cf.sendregistrData(user_data);
													try {
														ArrayList<NameValuePair> pimpri_data = new ArrayList<NameValuePair>();
														pimpri_data
																.add(new BasicNameValuePair(
																		"leg_str_data",
																		user_data));
														HttpClient client = new DefaultHttpClient();
														String url = GlobalVars.API_LINK
																+ "api/m_send_citizen_user_registration.php";
														HttpPost post = new HttpPost(
																url);
														post.setEntity(new UrlEncodedFormEntity(
																pimpri_data));
														Log.v("Register",
																"111111 a");
														HttpResponse response = client
																.execute(post);
														Log.v("Register",
																"111111 b");
														HttpEntity entity = response
																.getEntity();
														Log.v("Register",
																"111111 c");
														InputStream istream = entity
																.getContent();
														Log.v("Register",
																"111111 d");
														InputStreamReader reader = new InputStreamReader(
																istream,
																"iso-8859-1");
														BufferedReader br = new BufferedReader(
																reader);
														Log.v("Register",
																"111111 e");
														StringBuilder sb1 = new StringBuilder();
														String line = null;
														Log.v("Register",
																"111111 f");
														while ((line = br
																.readLine()) != null) {
															Log.v("Register",
																	"111111 g");
															sb1.append(line);
														}
														Log.v("Register",
																"111111 h");

														String result = sb1
																.toString();
														Log.v("Register",
																"111111 i");
														Log.e("CommomFunction",
																"Result register"
																		+ result);
														// A non-numeric reply leaves this local at 0.
														// Example: "7" counts as success and opens Login;
														// "0" or "error" shows the "could not send" message;
														// "-2" shows nothing.
														int rslt_num = 0;
														try {
															rslt_num = Integer
																	.parseInt(result);
														} catch (NumberFormatException nef) {
														}
														if (rslt_num > 0) {
															cf.showMsg("User name successfully created !");
															Intent i = new Intent();
															i.setClass(Register.this,
																	Login.class);
															startActivity(i);
															finish();
														} else {
															if (rslt_num >= 0)
																cf.showMsg(" could not send. you can send it later. ");
														}
													} catch (Exception e) {
													}
												} else {
													cf.showMsg("Please type designation");
												}
											} else {
												cf.showMsg("Please type agency name");
											}
										}

										else {
											cf.showMsg("Please Select Agency type !");
										}

									} else if (accept_record == 1) {

										// The category 1 branch builds the same 13 fields as
										// above. et62 and et63 are sent even though they are not
										// checked here.
										StringBuilder sb = new StringBuilder();
										sb.append(et_nuser_fname.getText()
												.toString() + "~");// 1
										sb.append(et_nuser_lname.getText()
												.toString() + "~");// 2
										sb.append(et_nusername.getText()
												.toString() + "~");// 3
										sb.append(et_nuser_pass.getText()
												.toString() + "~");// 4
										sb.append(et_nuser_mailid.getText()
												.toString() + "~");// 5
										sb.append(econtact.getText().toString()
												+ "~");// 6
										sb.append(et_nuser_address.getText()
												.toString() + "~");// 7
										sb.append(province_id + "~");// 8
										sb.append(district_id + "~");// 9
										sb.append(lg_code + "~");// 10

										sb.append(et62.getText().toString()
												+ "~");// 11
										sb.append(et63.getText().toString()
												+ "~");// 12
										sb.append(accept_record + "~");// 13
										cf.showMsg("" + sb);
										final String user_data = sb.toString();
										try {
											ArrayList<NameValuePair> pimpri_data = new ArrayList<NameValuePair>();
											pimpri_data
													.add(new BasicNameValuePair(
															"leg_str_data",
															user_data));
											HttpClient client = new DefaultHttpClient();
											String url = GlobalVars.API_LINK
													+ "api/m_send_citizen_user_registration.php";
											HttpPost post = new HttpPost(url);
											post.setEntity(new UrlEncodedFormEntity(
													pimpri_data));
											HttpResponse response = client
													.execute(post);
											HttpEntity entity = response
													.getEntity();
											InputStream istream = entity
													.getContent();
											InputStreamReader reader = new InputStreamReader(
													istream, "iso-8859-1");
											BufferedReader br = new BufferedReader(
													reader);
											StringBuilder sb1 = new StringBuilder();
											String line = null;
											while ((line = br.readLine()) != null) {
												sb1.append(line);
											}
											String result = sb1.toString();
											Log.e("CommomFunction", "" + result);
											int rslt_num = 0;
											try {
												rslt_num = Integer
														.parseInt(result);
											} catch (NumberFormatException nef) {
											}
											// Unlike registerUserOnServer, this path treats any
											// positive reply as success, not only 1.
											if (rslt_num > 0) {
												cf.showMsg("User name successfully created !");
												Intent i = new Intent();
												i.setClass(Register.this,
														Login.class);
												startActivity(i);
												finish();
											} else {
												if (rslt_num >= 0)
													cf.showMsg(" could not send. you can send it later. ");
											}
										} catch (Exception e) {
										}
									} else {
										cf.showMsg("Select User Category !");
									}
								} else {
									cf.showMsg("Password and Confirm Password Does Not Match");
								}
							} else {
								cf.showMsg("Please Enter Contact Number");
							}
						} else {
							cf.showMsg("Please Enter Confirm Password");
						}
					} else {
						cf.showMsg("Please Enter Password");
					}

				} else {
					cf.showMsg("Please Enter User Name");
				}
			} else {
				cf.showMsg("Please Enter Name");
			}
		} else {
			cf.showMsg("Kindly fill all the  detail");

		}
	}

	/**
	 * The listener is installed on every resume, and each install replaces the previous one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		res_permission
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioButton = (RadioButton) Register.this
								.findViewById(checkedId);
						TableLayout official = (TableLayout) findViewById(R.id.official);
						// Radio buttons are matched by identity against the fields found in
						// onCreate.
						if (radioButton == rdb_accept) {

							accept_record = 0;
							official.setVisibility(View.VISIBLE);

							// Copies the current spinner selections into the id fields when the
							// official category is chosen, so the ids match what is shown.
							province_id = ((IDName) spn_name1.getSelectedItem())._id;
							district_id = ((IDName) spn_name2.getSelectedItem())._id;
							lg_code = ((IDName) spn_name3.getSelectedItem())._id;

						} else if (radioButton == rdb_deny) {

							accept_record = 1;
							official.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * The list always holds exactly the one address passed in, so the loop runs once and the
	 * result is that single match.
	 */
	public boolean checkEmailAddress(String em) {
		boolean valid = false;

		List<String> emails = new ArrayList<String>();
		emails.add(em);

		String regex = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";
		Pattern pattern = Pattern.compile(regex);
		for (String email : emails) {
			Matcher matcher = pattern.matcher(email);
			valid = matcher.matches();

		}
		emails.clear();
		return valid;
	}

	/**
	 * Lists ulb rows that are not marked deleted, after a placeholder with id 0. The placeholder
	 * is added only when the query returns a cursor.
	 */
	public void spnDistrict(Spinner spn_ulb) {
		spn_ulb.setPrompt("");
		ArrayList<IDName> items = new ArrayList<IDName>();

		String query = "select ulb_id,ulb_name from ulb where is_deleted=0";

		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);

				IDName idname0 = new IDName(0, "Please Select ULB");
				items.add(idname0);

				while (cur.moveToNext()) {
					// The id is read with getInt here, whereas the other loaders parse the
					// column's string.
					IDName idname1 = new IDName(cur.getInt(0), cur.getString(1));
					items.add(idname1);

				}
			}

			DB.close();
		}
		cf.fillSpinner(spn_ulb, items, d3);

		spn_ulb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				IDName idname = (IDName) spn_ulb.getSelectedItem();
				// Keeps both the id and the display name: submit_data tests the id and
				// registerUserOnServer sends the name.
				ulb_id = idname._id;
				ulb_name = idname._name;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Sends 15 '~'-terminated fields: the 13 used by submit_data5 followed by the ulb name and
	 * str_aadhar. It is reached only after the OTP entered in the dialog matches.
	 */
	public void registerUserOnServer() {
		String fname = et_nuser_fname.getText().toString() + "~";
		String lname = et_nuser_lname.getText().toString() + "~";
		String uname = et_nusername.getText().toString() + "~";
		String password = et_nuser_pass.getText().toString() + "~";
		String email = et_nuser_mailid.getText().toString() + "~";
		String mobile = econtact.getText().toString() + "~";
		String address = et_nuser_address.getText().toString() + "~";
		String province = province_id + "~";
		String district = district_id + "~";
		String lg = lg_code + "~";

		String agency_name = et62.getText().toString() + "~";
		String designation = et63.getText().toString() + "~";
		String category = accept_record + "~";

		// The ulb is sent by its display name, not by ulb_id.
		String ulb = ulb_name + "~";
		String aadhar = str_aadhar + "~";
		final String user_data = fname + lname + uname + password + email + mobile + address
				+ province + district + lg + agency_name + designation + category + ulb + aadhar;
		try {
			final ArrayList<NameValuePair> pimpri_data = new ArrayList<NameValuePair>();
			pimpri_data.add(new BasicNameValuePair("leg_str_data", user_data));
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(GlobalVars.API_LINK
					+ "api/m_send_citizen_user_registration.php");
			post.setEntity(new UrlEncodedFormEntity(pimpri_data));

			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			InputStream istream = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					istream, "iso-8859-1"));
			StringBuilder sb1 = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb1.append(line);
			}
			String result = sb1.toString();
			Log.e("CommomFunction", "" + result);
			// If the reply is not a number, rslt_num keeps the value from the previous call, which
			// starts at 0.
			try {
				rslt_num = Integer.parseInt(result);
			} catch (NumberFormatException nef) {
			}
			// Only 1 means success. Example: "3" shows the email message, "2" or "0" shows "could
			// not send", and a negative value shows nothing.
			if (rslt_num == 1) {
				cf.showMsg("User name successfully created !");
				Intent i = new Intent();
				i.setClass(Register.this, Login.class);
				startActivity(i);
				finish();
			} else {
				if (rslt_num >= 0)
					if (rslt_num == 3)
						cf.showMsg("Email-Id already registered ");
					else
						cf.showMsg(" could not send. you can send it later. ");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates a code, posts it with the trimmed mobile number, and opens the confirmation dialog
	 * only if the server's joined reply is exactly "1". The check happens when the Confirm button
	 * in that dialog is tapped.
	 */
	public void showOTPScreen() {
		Random random = new SecureRandom();
		// nextInt(900000) yields 0 to 899999, so adding 100000 gives a six-digit code: 0 becomes
		// 100000 and 899999 becomes 999999.
		GlobalVars.OTP = random.nextInt(900000) + 100000;
		try {
			final ArrayList<NameValuePair>
					pimpri_data = new ArrayList<NameValuePair>();
			pimpri_data.add(new BasicNameValuePair("mobile_no",
					econtact.getText().toString()
							.trim()));
			pimpri_data.add(new BasicNameValuePair("otp",
					String.valueOf(GlobalVars.OTP)));
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(GlobalVars.API_LINK +
					"api/otp_verification.php");
			post.setEntity(new UrlEncodedFormEntity(pimpri_data));
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			InputStream istream = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader
					(istream, "iso-8859-1"));

			StringBuilder sb1 = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb1.append(line);
			}
			String result = sb1.toString();

			if (result.equals("1")) {

				// The layout is inflated without a parent because AlertDialog.Builder.setView
				// attaches it.
				View confirmDialog = LayoutInflater.from(this).
						inflate(R.layout.dialog_confirm, null);
				// if button is clicked, submit profile

				buttonConfirm = (AppCompatButton) confirmDialog.findViewById(R.id.buttonConfirm);
				editTextConfirmOtp = (EditText) confirmDialog.findViewById(R.id.editTextOtp);

				final AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setView(confirmDialog);

				final AlertDialog alertDialog = alert.create();
				alertDialog.show();
				buttonConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The entry is parsed as a number before comparing, so "0123456" compares
						// as 123456.
						String enterdOTP = editTextConfirmOtp.getText().toString().trim();
						if (!enterdOTP.equals("")) {
							long otp = Long.parseLong(enterdOTP);
							if (GlobalVars.OTP == otp) {
								registerUserOnServer();

							} else {

								cf.showMsg("You have Entered Wrong OPT !");

							}
						} else {
							cf.showMsg("Please Enter Received OPT");

						}
					}
				});
			}
		} catch (Exception optexp) {
			// A failed request or parse only prints the stack trace, so no dialog appears and the
			// user sees no message.
			optexp.printStackTrace();
		}
	}
}
