/*
 * Lets the user choose a province, a district and one of three UI languages, then moves on to the
 * first survey screen; it also offers an exit prompt and a self-update. Screens share state
 * through static GlobalVars fields: preference_id picks the language (1 English, 2 or 3 the
 * others), provincecode 0 means no province is chosen, and citycode -1 means no district is
 * chosen. Each database method opens the database through MyDbHelper, takes its handle into DB,
 * queries and closes it. The update path runs btnUpdate, then updateavail2, a confirm dialog,
 * btnUpdate1 and DownloadFileFromURL; a signature check runs before the package installer opens,
 * and the app exits afterwards.
 */
package com.elrono.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

public class Screen1 extends Activity  {
	private final int MY_NOTIFICATION_ID1 = 2;
	Notification myNotification1;
	NotificationManager notificationManager1;
	/**
	 * 1-based language index set by the language spinner as position + 1; it starts at 1, so
	 * confirming before any selection event maps to English.
	 */
	int selectedLanguage = 1;
	MyDbHelper mydb = null;
	/**
	 * Shared handle reassigned from mydb.getDb() by every database method and closed by most of
	 * them, so it must not be assumed open between calls.
	 */
	SQLiteDatabase DB = null;
	Button nextButton, languageButton, backButton, provinceButton, districtButton;
	Button btnShowProgress;
	/**
	 * Static next-version string computed in onCreate; it is separate from GlobalVars.ext, which
	 * the update and download code use to build the file name.
	 */
	static String ext;
	Commonfunctions cf;
	/**
	 * Set by btnUpdate1; updateavail2 declares its own local of the same name, so it never touches
	 * this field.
	 */
	String version_code = null;
	TextView tvCity;
	TextView tvModule;
	/**
	 * The last* ids remember the last confirmed choice so a reopened dialog preselects it;
	 * provinceId and districtId follow the spinner while a dialog is open.
	 */
	int lastProvinceId = 0, provinceId = 0, lastDistrictId = 0, districtId = 0;
	int cityc;
	int pro_id;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lifts StrictMode's thread checks on API levels above Froyo; the update check calls
		// cf.downloadVcode straight from click handlers on the UI thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen1);
		cf = new Commonfunctions(Screen1.this);
		Log.e("Screen1.java", "onCreate called");
		mydb = new MyDbHelper(this);
		// Runs on every creation, so the shortcut broadcast is sent each time this screen is
		// built, including restarts from the language and district dialogs.
		addShortcut();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		tvModule = (TextView) findViewById(R.id.tvModule);
		tvModule.setText(GlobalVars.module_id);
		tvCity = (TextView) findViewById(R.id.tvCity);

		// -1 is the "no district yet" sentinel; any other code is resolved to its district name
		// through a database lookup.
		if (GlobalVars.citycode == -1) {
			tvCity.setText("");
		} else {
			tvCity.setText(getCityd(GlobalVars.citycode));
		}
		nextButton = (Button) findViewById(R.id.btnext);
		languageButton = (Button) findViewById(R.id.btnprefance);
		backButton = (Button) findViewById(R.id.btnBack);

		provinceButton = (Button) findViewById(R.id.btnCity);
		districtButton = (Button) findViewById(R.id.btnDist);

		// preference_id 1 keeps the layout's default labels; 2 and 3 swap in their own string
		// resources, and any other value also keeps the defaults.
		if (GlobalVars.preference_id == 2) {
			languageButton.setText(R.string.prefsin);
			backButton.setText(R.string.bksin);
			provinceButton.setText(R.string.selprov_s);
			districtButton.setText(R.string.seldist_s);
		} else if (GlobalVars.preference_id == 3) {
			languageButton.setText(R.string.preftam);
			backButton.setText(R.string.bktam);
			provinceButton.setText(R.string.selprov_t);
			districtButton.setText(R.string.seldist_t);
		}

		// The Next background signals whether a district has been chosen; btnNext applies the same
		// -1 test before it lets the user proceed.
		if (GlobalVars.citycode == -1) {
			nextButton.setBackgroundResource(R.drawable.btn_next1);
		} else {
			nextButton.setBackgroundResource(R.drawable.next_f);
		}
		/********** delete data from table ****************/
		delrows();

		// Parses versionName as a double and adds 0.1, so "1.0" gives 1.1 and ext becomes "1.1";
		// if the package is not found, ext keeps its previous value.
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			Double nextVersion = Double.parseDouble(pi.versionName);
			nextVersion = nextVersion + .1;
			ext = String.valueOf(nextVersion);
		} catch (NameNotFoundException e1) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the flag before starting SplashScreen so the next resume of a new instance does
		// not bounce again; finish() removes this screen from the back stack.
		if (GlobalVars.EXIT_APP) {
			GlobalVars.EXIT_APP = false;
			Intent splash = new Intent(Screen1.this, SplashScreen.class);
			startActivity(splash);
			finish();
		}
	}

	public void btnNext(View v) {
		// Without a district, shows a prompt in the current language and stays here; otherwise it
		// opens M1serveypart1 and finishes, so Back from the survey does not return to this
		// screen.
		if (GlobalVars.citycode == -1) {
			if (GlobalVars.preference_id == 1)
				cf.showMsg("Please select a province and district");
			else if (GlobalVars.preference_id == 2) {
				cf.showMsg("\u0d9a\u0dbb\u0dd4\u0dab\u0dcf\u0d9a\u0dbb \u0db4\u0dc5\u0dcf\u0dad \u0dc3\u0dc4 \u0daf\u0dd2\u0dc3\u0dca\u0dad\u0dca\u0dbb\u0dd2\u0db4\u0d9a\u0dca\u0d9a\u0dba \u0dad\u0ddd\u0dbb\u0db1\u0dca\u0db1");
			} else {
				cf.showMsg("\u0ba4\u0baf\u0bb5\u0bc1\u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0bae\u0bbe\u0b95\u0bbe\u0ba3\u0ba4\u0bcd\u0ba4\u0bc8\u0baf\u0bc1\u0bae\u0bcd,  \u0bae\u0bbe\u0bb5\u0b9f\u0bcd\u0b9f\u0ba4\u0bcd\u0ba4\u0bc8\u0baf\u0bc1\u0bae\u0bcd \u0ba4\u0bc6\u0bb0\u0bbf\u0bb5\u0bc1\u0b9a\u0bc6\u0baf\u0bcd\u0b95");
			}

		} else {
			Intent gotoM1servey1 = new Intent(Screen1.this, M1serveypart1.class);
			startActivity(gotoM1servey1);
			finish();
		}
	}

	/**
	 * Builds a launcher broadcast that carries a MAIN intent for SplashScreen plus a label and an
	 * icon resource; only a launcher listening for that action acts on it.
	 */
	private void addShortcut() {
		// Adding a home screen shortcut that opens SplashScreen
		Intent shortcutIntent = new Intent(getApplicationContext(),
				SplashScreen.class);

		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "CitizenModule");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(
						getApplicationContext(),
						R.drawable.launcher_logo));

		addIntent
				.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}

	/**
	 * Empties every row of leg_survey_data each time this screen is created, so a new survey
	 * starts from an empty table; if the database is not open or is read-only, nothing is deleted
	 * or closed.
	 */
	public void delrows() {
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			DB.delete("leg_survey_data", null, null);
			DB.close();
		}

	}

	public void btnUpdate(View v) {
		// Checks connectivity first, then versions, and only then asks for confirmation; the
		// English branch takes its text from GlobalVars.update_message, while the other two use
		// resources.
		if (cf.isOnline()) {
			if (updateavail2()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Screen1.this);
				if (GlobalVars.preference_id == 1) {
					builder.setMessage(GlobalVars.update_message);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.rd_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// This branch cancels explicitly; in the other two, the
									// AlertDialog button dismisses the dialog by itself before
									// btnUpdate1 runs.
									dialog.cancel();
									btnUpdate1();
								}
							});
					builder.setNegativeButton(R.string.rd_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
				} else if (GlobalVars.preference_id == 2) {
					builder.setMessage(R.string.update_messages);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.rd_yess,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									btnUpdate1();
								}
							});
					builder.setNegativeButton(R.string.rd_nos,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
				} else {
					builder.setMessage(R.string.update_messaget);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.rd_yest,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									btnUpdate1();
								}
							});
					builder.setNegativeButton(R.string.rd_not,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
				}
				AlertDialog alert = builder.create();
				alert.show();

			} else {
				cf.showMsg("Your software is up to date." );
			}
		} else {
			cf.showMsg( "Internet is not available");
		}
	}

	/**
	 * Compares versions as doubles, so installed "1.2" against downloaded "1.3" returns true. It
	 * also stores the downloaded string in GlobalVars.ext, which btnUpdate1 and the download task
	 * need for the file name, so it must run first.
	 */
	public boolean updateavail2() {

		String version_code = Commonfunctions.getVersionCode(this);
		Double app_version = Double.parseDouble(version_code);
		GlobalVars.ext = cf.downloadVcode();
		Double latest_version = Double.parseDouble(GlobalVars.ext);
		boolean val;
		if (latest_version > app_version) {
			val = true;
		} else {
			val = false;
		}
		return val;
	}

	public void btnUpdate1() {
		// Fetches and compares the versions again at confirm time, so a server version that is no
		// longer newer stops the download.
		version_code = Commonfunctions.getVersionCode(this);
		Double app_version = Double.parseDouble(version_code);
		Double latest_version = Double.parseDouble(cf.downloadVcode());

		if (latest_version > app_version) {
			// Recursively deletes FinalVars.SRI_DIR before downloading. The URL is UPDATE_LINK +
			// "apk/" + apkname + ext + ".apk"; for example, apkname "app" and ext "1.3" give
			// ".../apk/app1.3.apk".
			File file = new File(FinalVars.SRI_DIR);
			cf.DeleteRecursive(file);
			String url = GlobalVars.UPDATE_LINK + "apk/" + GlobalVars.apkname
					+ GlobalVars.ext + ".apk";
			Log.i("url=", url);
			new DownloadFileFromURL().execute(url);
		} else {
			cf.showMsg( "Your software is up to date." );
		}
	}

	public void btnCity(View v) {
		String ok = "", cancel = "";
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		if (GlobalVars.preference_id == 1) {
			alert.setMessage("Please select Province");
			ok = "ok";
			cancel = "cancel";
		} else if (GlobalVars.preference_id == 2) {
			alert.setMessage("කරුණාකර පළාත තෝරන්න");
			ok = "අනුමතයි";
			cancel = "අවලංගු කරනවා";
		} else {
			alert.setMessage("தயவுசெய்து மாகாணத்தை தெரிவுசெய்க");
			ok = "சரி";
			cancel = "நீக்கு";
		}

		final Spinner spnProvince = new Spinner(this);
		spnProvince.setPrompt(" ");
		// Loads every province ordered by id into IDName pairs for the spinner; move(0) leaves the
		// cursor before the first row, so moveToNext starts at row one.
		String query = "select province_id,provice_name from province order by province_id";
		Cursor cur;
		ArrayList<IDName> ward = new ArrayList<IDName>();
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					IDName idname1 = new IDName(Integer.parseInt(cur
							.getString(0)), cur.getString(1));
					ward.add(idname1);
				}
			}

			DB.close();
			// lastProvinceId holds the last confirmed province id and is passed as the spinner's initial
			// selection.
			cf.fillpop(spnProvince, ward, this.lastProvinceId);
			spnProvince
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						// Only tracks the spinner's current choice; nothing global changes until
						// OK is pressed.
						public void onItemSelected(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							IDName idname = (IDName) spnProvince.getSelectedItem();
							provinceId = idname._id;

						}

						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
			mydb.close();

			alert.setView(spnProvince);

			alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Confirming a province resets citycode to -1 and clears the label, so a
					// district must be chosen again. The check below therefore always takes the -1
					// branch.
					GlobalVars.provincecode = provinceId;
					pro_id = provinceId;
					GlobalVars.citycode = -1;
					tvCity.setText("");
					if (GlobalVars.citycode == -1) {
						nextButton.setBackgroundResource(R.drawable.next1);
					} else {
						nextButton.setBackgroundResource(R.drawable.next_f);
					}
					lastProvinceId = provinceId;
				}
			});
			alert.setNegativeButton(cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			alert.show();
		}

		// The dialog does not block, so this runs before the user answers and shows the district
		// that was current when the dialog opened.
		tvCity.setText(getCityd(GlobalVars.citycode));
	}

	public void btnDist(View v) {
		// provincecode 0 means no province has been confirmed; otherwise a dialog lists only that
		// province's districts.
		if (GlobalVars.provincecode == 0) {
			cf.showMsg( "Please select province first" );
		} else {
			final Intent home = new Intent(Screen1.this, Screen1.class);
			String ok = "", cancel = "";

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			if (GlobalVars.preference_id == 1) {
				alert.setMessage("Please select district");
				ok = "ok";
				cancel = "cancel";
			} else if (GlobalVars.preference_id == 2) {
				alert.setMessage("\u0d9a\u0dbb\u0dd4\u0dab\u0dcf\u0d9a\u0dbb \u0daf\u0dd2\u0dc3\u0dca\u0dad\u0dca\u0dbb\u0dd2 \u0d9a\u0dca\u0d9a\u0dba \u0dad\u0ddd\u0dbb\u0db1\u0dca\u0db1");
				ok = "අනුමතයි";
				cancel = "අවලංගු කරනවා";
			} else {
				alert.setMessage("\u0ba4\u0baf\u0bb5\u0bc1\u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0bae\u0bbe\u0bb5\u0b9f\u0bcd\u0b9f\u0ba4\u0bcd\u0ba4\u0bc8 \u0ba4\u0bc6\u0bb0\u0bbf\u0bb5\u0bc1\u0b9a\u0bc6\u0baf\u0bcd\u0b95");
				ok = "சரி";
				cancel = "நீக்கு";
			}

			final Spinner spnDistrict = new Spinner(this);
			spnDistrict.setPrompt(" ");
			String query = "select district_id,district_name from district where province_id="
					+ "'" + GlobalVars.provincecode + "'";
			Log.i("city", "" + query);
			Cursor cur;
			ArrayList<IDName> ward = new ArrayList<IDName>();
			mydb.openDataBase();
			DB = mydb.getDb();
			if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
				cur = DB.rawQuery(query, null);
				if (cur != null) {
					cur.move(0);
					while (cur.moveToNext()) {
						IDName idname1 = new IDName(Integer.parseInt(cur
								.getString(0)), cur.getString(1));
						ward.add(idname1);
					}
				}

				DB.close();
				cf.fillpop(spnDistrict, ward, this.lastDistrictId);
				spnDistrict
						.setOnItemSelectedListener(new OnItemSelectedListener() {
							// Unlike the province dialog, each selection writes
							// GlobalVars.citycode at once, including the initial selection the
							// spinner reports after layout. Cancel therefore leaves the last
							// spinner choice in place.
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								IDName idname = (IDName) spnDistrict
										.getSelectedItem();
								districtId = idname._id;

								GlobalVars.citycode = districtId;
								lastDistrictId = districtId;
								if (GlobalVars.citycode == -1) {
									nextButton.setBackgroundResource(R.drawable.next1);
								} else {
									nextButton.setBackgroundResource(R.drawable.next_f);
								}

							}

							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});

				mydb.close();

				alert.setView(spnDistrict);

				alert.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Starts a fresh Screen1, whose onCreate reads citycode again to
								// fill the label and set the Next background.
								startActivity(home);
							}
						});
				alert.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Canceled.
								dialog.cancel();
							}
						});
				alert.show();

				// Runs right after show(), before any choice is confirmed, so it displays the name
				// for the citycode value at that moment.
				tvCity.setText(getCityd(GlobalVars.citycode));
			}
		}
	}

	/**
	 * Returns the district_name for the id, or "" when no row matches (for example -1) or the
	 * query throws; on an SQLException the message is also shown to the user.
	 */
	public String getCityd(int cityID)
	{
		mydb.openDataBase();
		DB=mydb.getDb();
		String cityName = "";
		String query = "select district_name from district where district_id="
				+ "'" + cityID + "'";
		Cursor cur = null;
		try {
			cur = DB.rawQuery(query, null);
		} catch (SQLException ex) {
			cf.showMsg( ex.getMessage());
		}

		if (cur != null && cur.getCount() > 0) {
			try {
				cur.moveToFirst();
				cityName = cur.getString(0);
			} catch (Exception ex) {
			}
		}
		return cityName;
	}

	public void btnBack(View v) {
		// Routes the on-screen Back button through the same exit confirmation as the hardware key.
		onBackPressed();
	}

	public void btnPrefrence(View vw) { 
		final Intent home = new Intent(Screen1.this, Screen1.class);
		String ok = "", cancel = "";
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		if (GlobalVars.preference_id == 1) {
			alert.setMessage("Please select language.");
			ok = "ok";
			cancel = "cancel";
		} else if (GlobalVars.preference_id == 2) {
			alert.setMessage(R.string.selLangsin);
			ok = "අනුමතයි";
			cancel = "අවලංගු කරනවා";
		} else {
			alert.setMessage(R.string.selLangtam);
			ok = "சரி";
			cancel = "நீக்கு";
		}

		final Spinner spnLanguage = new Spinner(this);
		String[] values = { "English", "\u0dc3\u0dd2\u0d82\u0dc4\u0dbd", "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLanguage.setAdapter(adapter);

		int position;
		// Maps preference_id to a spinner position, 1→0, 2→1 and anything else→2, matching the
		// order of the values array.
		if (GlobalVars.preference_id == 1) {
			position = 0;
		} else if (GlobalVars.preference_id == 2) {
			position = 1;
		} else {
			position = 2;
		}

		spnLanguage.setSelection(position);

		spnLanguage.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				selectedLanguage = spnLanguage.getSelectedItemPosition() + 1;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				if (GlobalVars.preference_id == 1) {
					cf.showMsg(" Please select language");
				} else if (GlobalVars.preference_id == 2) {
					cf.showMsg( "2131558572" );
				} else {
					cf.showMsg("2131558573");
				}

			}
		});
		alert.setView(spnLanguage);
		// Maps the 1-based choice back to preference_id, so position 1 gives 2. The screen then
		// restarts so onCreate applies the new labels; the choice is kept only in GlobalVars here.
		alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (selectedLanguage == 2) {
					GlobalVars.preference_id = 2;
				} else if (selectedLanguage == 3) {
					GlobalVars.preference_id = 3;
				} else {
					GlobalVars.preference_id = 1;
				}
				startActivity(home);
			}
		});
		alert.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						dialog.cancel();
					}
				});
		alert.show();
	}

	/**
	 * Writes language_id into the users row whose user_id equals GlobalVars.user_id; it does
	 * nothing unless the database is open and writable.
	 */
	public void updateprefrence(int prefrence_id) {
		mydb.openDataBase();
		DB=mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			ContentValues values = new ContentValues();
			values.put("language_id", prefrence_id);
			try {
				String strFilter = "user_id=" + GlobalVars.user_id;
				DB.update("users", values, strFilter, null);
				DB.close();
			} catch (SQLException e) {
				cf.showMsg( e.getMessage());
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Replaces the default Back behaviour with a non-cancelable yes/no prompt in the current
		// language; Yes hands off to cf.exitApplication.
		AlertDialog.Builder builder = new AlertDialog.Builder(Screen1.this);
		if (GlobalVars.preference_id == 1) {
			builder.setMessage(GlobalVars.exit_message);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.rd_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							cf.exitApplication();
						}
					});
			builder.setNegativeButton(R.string.rd_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		} else if (GlobalVars.preference_id == 2) {
			builder.setMessage(R.string.exitsin);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.rd_yess,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							cf.exitApplication();
						}
					});
			builder.setNegativeButton(R.string.rd_nos,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		} else {
			builder.setMessage(R.string.exittam);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.rd_yest,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							cf.exitApplication();
						}
					});
			builder.setNegativeButton(R.string.rd_not,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Created in onCreateDialog and updated from onProgressUpdate; progress_bar_type is the dialog
	 * id passed to showDialog and dismissDialog.
	 */
	private ProgressDialog pDialog;
	public static final int progress_bar_type = 0;
	static String file_url;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 builds a dialog, a horizontal bar from 0 to 100 that cannot be cancelled; any
		// other id yields null.
		switch (id) {
		case progress_bar_type: // we set this to 0
			pDialog = new ProgressDialog(this);
			pDialog.setTitle("Downloading file. Please wait...");
			pDialog.setMessage(GlobalVars.apkname + "_v" + GlobalVars.ext
					+ ".apk");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.show();
			return pDialog;
		default:
			return null;
		}
	}

	/**
	 * Download task: onPreExecute shows the progress dialog on the UI thread, doInBackground
	 * streams the file on a worker, and onPostExecute receives null on success or an error text.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(progress_bar_type);
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(f_url[0]);
				// The connection is opened only to read the content length; the bytes themselves
				// come from a second stream opened by url.openStream().
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();
				input = new BufferedInputStream(url.openStream(),
						8192);
				// Any earlier file with the same name under the external download folder is
				// deleted before the new one is written.
				File f_apk = new File(Environment.getExternalStorageDirectory()
						+ "/download/" + GlobalVars.apkname + GlobalVars.ext
						+ ".apk");
				if (f_apk.exists()) {
					f_apk.delete();
				}
				output = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ "/download/" + GlobalVars.apkname
								+ GlobalVars.ext + ".apk");
				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Reports a whole-number percentage of the bytes read so far; for example,
					// 4096 of 8192 bytes gives "50".
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e("Error: ", "" + e);
				// Returns the exception text as the error result; the finally block still closes
				// whichever streams were opened.
				return "Download failed: " + e;
			} finally {
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (Exception e) {
					Log.e("Error: ", "" + e);
				}
			}
			return null;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// Converts the published percentage string back to an int for the bar.
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String error) {
			dismissDialog(progress_bar_type);
			// The finally block calls cf.exitApplication on every path, including a failed
			// download or a rejected file.
			try {
				if (error != null) { // doInBackground's error text: no whole file was downloaded
					cf.showMsg(error);
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/download/" + GlobalVars.apkname + GlobalVars.ext
						+ ".apk");
				// Deletes the file and refuses to launch the installer unless its package name and
				// signatures match this installed app.
				if (!hasSameSignature(file)) {
					file.delete();
					cf.showMsg("The downloaded update is not valid.");
					return;
				}
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
			} catch (Exception ex) {
				cf.showMsg( "" + ex);
			} finally {
				cf.exitApplication();
			}
		}
	}

	/**
	 * Reads the archive's signatures and rejects it when they cannot be read, are empty, or the
	 * package name differs. Otherwise Arrays.equals compares the installed and archive signature
	 * arrays element by element in order, and a missing installed package also gives false.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	public void logError(Exception e) {
		e.printStackTrace();
	}
}
