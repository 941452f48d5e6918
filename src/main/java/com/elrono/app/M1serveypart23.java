/*
 * Runs one page of a survey record: the user picks a problem category (from the spinner or from
 * image tiles), ticks at most three sub-category boxes whose labels come from subcategory_data,
 * chooses one of four radio options, types a description, and attaches a date, a place and a
 * photo. The record is the leg_survey_data row whose leg_survey_id is GlobalVars.id. onCreate
 * wires the views and reloads saved answers through updatefield, or through GlobalVars after a
 * camera restart, and only then fills the spinner. The same four-part readiness check switches the
 * next button's background and gates btnNext and Moreissues. update() writes the answers and the
 * accumulated time into the row, and GlobalVars carries state between this page and the others.
 */
package com.elrono.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import net.iharder.Base64;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class M1serveypart23 extends Activity implements View.OnClickListener {
	/**
	 * et holds the description that update() saves to m60. img_address holds the address saved to
	 * m58; takeltlg disables it and takemanltlg enables it for typing.
	 */
	EditText et,img_address;
	/**
	 * Each query method reassigns DB from mydb.getDb(), so a method must not rely on a DB handle
	 * another method opened, because most of them close it when done.
	 */
	SQLiteDatabase DB;
	Button safe, more_issues,btn_date,btn_photo;
	Commonfunctions cf = null;
	Spinner spn_name1;
	RadioGroup rb;
	RadioButton rd1, rd2,rd3,rd4;
	MyDbHelper mydb;
	/**
	 * Holds the category to preselect: m26 from updatefield, or GlobalVars.saved_category_id after
	 * a camera restart. populateProb passes it to cf.fillSpinner, and 0 selects nothing saved.
	 */
	int savedCategoryId = 0;
	/**
	 * Five booleans joined by "@", for example "true@false@false@true@false", in the same format
	 * as column m27.
	 */
	String savedCheckedOptions = "", query_desc="";
	/**
	 * categoryId is the category now chosen, set by the spinner listener or by an image tile. 0
	 * means none, and update() writes it to m26.
	 */
	int categoryId = 0, unusedCode12 = 0, unusedCode14 = 0, unusedCode15 = 0;
	int selectedOption1 = 0, selectedOption2 = 0;
	/**
	 * radiobuttoninit fills rd[0] to rd[4]. rd[0] and rd[1] are the same views as rd1 and rd2.
	 */
	RadioButton[] rd = new RadioButton[6];
	/**
	 * update() Base64-encodes this bitmap into m28. While it is null, the stored photo column is
	 * left untouched.
	 */
	Bitmap image_to_be_sent=null;
	Bitmap loaded_image;
	/**
	 * showDialog passes this id to onCreateDialog, which builds the date dialog for it.
	 */
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Camera results come back with 1337, which onActivityResult checks explicitly. Gallery picks
	 * come back with 1338, which that method handles in its general else branch.
	 */
	private static final int CAMERA_PIC_REQUEST1 = 1338, CAMERA_PIC_REQUEST = 1337;
	private ImageView img;
	Bitmap thumbnail1 = null;
	Uri selectedImageUri;
	public boolean is_photo_captured;
	Uri camerauri;
	String no,yes;
	/**
	 * Only ch[0] to ch[4] are assigned, in onCreate. The other slots stay null, so any index into
	 * ch must stay below 5.
	 */
	CheckBox[] ch = new CheckBox[10];
	String chk_value = "";
	/**
	 * Sum of the five checkValue flags. The checkbox listeners recompute it to enforce the limit
	 * of three.
	 */
	int checkedTotal = 0;
	int checkValue1 = 0;
	int checkValue2 = 0;
	int checkValue3 = 0;
	int checkValue4 = 0;
	int checkValue0 = 0;
	/**
	 * year, month and day hold the date shown. month is zero-based as in Calendar, so 0 is
	 * January.
	 */
	DatePicker dp=null;
	int year=0;
	int month=0;
	int day=0;
	int image_type = 0;
	TextView tvCity, tvModule,heading,img_ltlg,tv_date,mtv1,mtv2,mtv3,mtv4,mtv5;
	/**
	 * Milliseconds spent on the record across pages. getTimeTaken loads it from time_taken, and
	 * each update() adds to it and writes it back.
	 */
	long timeTaken;
	// Set once the page holds its place: a stored one, or the device fix of the first resume.
	boolean located = false;
	
	/**
	 * Called when the dialog's date is accepted. It stores the date and writes it to tv_date as
	 * day-month-year plus a trailing space, the text update() saves to m57. For example, day 7
	 * with month index 2 produces text starting "7-3-", because the zero-based month gets 1 added.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			tv_date.setText(new StringBuilder().append(day)
					.append("-").append(month + 1).append("-").append(year)
					.append(" "));
			// Keeps the inline DatePicker in step with the dialog. The null argument registers no
			// change listener.
			dp.init(year,month,day, null);
		}
	};
	
	/**
	 * mydb is created before anything else because getCityd, updatefield, getTimeTaken and
	 * populateProb all query through it. The order of the later steps matters: saved answers are
	 * loaded before the spinner is filled so the saved category can be preselected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// permitAll lifts StrictMode's thread checks, so the database reads and the Geocoder
		// network lookups this class runs on the main thread are not flagged.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	                .permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	   }
		mydb = new MyDbHelper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1serveypart2);
		Log.e("M1serveypart23.java","onCreate called");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		cf = new Commonfunctions(this);
		tvCity = (TextView) findViewById(R.id.tvCity);
		// getCityd returns an empty string when the district id has no row, so the label is then
		// blank.
		tvCity.setText(getCityd(GlobalVars.citycode));
		tvModule = (TextView) findViewById(R.id.tvModule);
		tvModule.setText(GlobalVars.module_id);
		tv_date=(TextView) findViewById(R.id.tv_date);
		dp = (DatePicker) findViewById(R.id.datePicker1);
		btn_date=(Button) findViewById(R.id.btn_date);
		btn_date.setOnClickListener(this);
		// A View holds only one click listener, so this anonymous listener replaces the one set on
		// the previous line, and the activity's own empty onClick is never reached from this
		// button.
		btn_date.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
 
			}
 
		});
 
		// set current date into textview
		setCurrentDateOnView();
		img_ltlg=(TextView) findViewById(R.id.img_ltlg);
		// Starts with the device fix. onResume may replace it with a map pick or leave a stored
		// place in place.
		img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
		img_address=(EditText) findViewById(R.id.img_addresss);
		et = (EditText) this.findViewById(R.id.etxt_problem_reason);
		// Refreshes the next button as the description changes. Clearing the text to empty skips
		// the whole block, so the background stays as it was.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s.length() != 0) {
					// The readiness check: at least one box ticked, a category that
					// cf.checkSpinner accepts, one of rd1 to rd4 checked, and a non-empty
					// description. The same four conditions recur in the radio and spinner
					// listeners, show_subcategory, btnNext and Moreissues, and must be changed
					// together.
					if (checkbok()
							&& cf.checkSpinner(categoryId)
							&& (rd1.isChecked() || rd2.isChecked()
									|| rd3.isChecked() || rd4
											.isChecked())
							&& !et.getText().toString()
									.equals("")) {
						// R.id.btnClose is the same view that safe refers to, so this and
						// safe.setBackgroundResource change one button.
						Button btnClose = (Button) findViewById(R.id.btnClose);
						btnClose.setBackgroundResource(R.drawable.next1);
					} else {
						safe.setBackgroundResource(R.drawable.btn_next1);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// rd1 to rd4 are the four options of this group. Their 1-based position becomes
		// selectedOption1.
		rb = (RadioGroup) findViewById(R.id.res_water_hour6x);
		rd1 = (RadioButton) findViewById(R.id.rdb_Always6w);
		rd2 = (RadioButton) findViewById(R.id.rdb_Rarely6w);
		rd3 = (RadioButton) findViewById(R.id.rdb_Rarely6k);
		rd4 = (RadioButton) findViewById(R.id.rdb_Rarely6p);
		
		ch[0] = (CheckBox) findViewById(R.id.checkBox1);
		ch[1] = (CheckBox) findViewById(R.id.checkBox2);
		ch[2] = (CheckBox) findViewById(R.id.checkBox3);
		ch[3] = (CheckBox) findViewById(R.id.checkBox4);
		ch[4] = (CheckBox) findViewById(R.id.checkBox5);
		
		ch[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The checkValue0 to checkValue4 flags mirror the boxes so the total can be computed without
				// reading every box. Any new checkbox needs its own flag and must be added to
				// every total sum.
				if(ch[0].isChecked()){checkValue0 = 1;
				} else{checkValue0 = 0;}
				checkedTotal =checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;
				if(checkedTotal==1 || checkedTotal==2 || checkedTotal==3){}else{
				if(checkedTotal > 3)
				{
					cf.showMsg("You can choose only three");
					checkValue0 = 0;
					// Unchecking here fires this listener again; the flag stays 0 and the total
					// drops back under the limit. For example, with boxes 1, 2 and 3 ticked,
					// ticking box 0 makes the total 4, so the message shows and box 0 is cleared
					// again.
					ch[0].setChecked(false);
				}}
			}
		});
		// Same flag-and-limit logic as ch[0], but any total up to 3 passes without a separate
		// check.
		ch[1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(ch[1].isChecked()){checkValue1 = 1;
				} else{checkValue1 = 0;}
				checkedTotal =checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;
				if(checkedTotal > 3)
				{
					cf.showMsg("You can choose only three");
					checkValue1 = 0;
					ch[1].setChecked(false);
				}
			}
		});
		// The check for totals 1 and 2 does nothing, and a total of 3 also falls through without
		// action, so only totals above 3 are undone.
		ch[2].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(ch[2].isChecked()){checkValue2 = 1;
				} else{checkValue2 = 0;}
				checkedTotal =checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;
				if(checkedTotal == 1 || checkedTotal == 2){}else{
				if(checkedTotal > 3)
				{
					cf.showMsg("You can choose only three");
					checkValue2 = 0;
					ch[2].setChecked(false);
				}}
			}
		});
		ch[3].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(ch[3].isChecked()){checkValue3 = 1;
				} else{checkValue3 = 0;}
				checkedTotal =checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;
				if(checkedTotal > 3){
					cf.showMsg("You can choose only three");
					checkValue3 = 0;
					ch[3].setChecked(false);
				}
			}
		});
		ch[4].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(ch[4].isChecked()){checkValue4 = 1;
				} else{checkValue4 = 0;}
				checkedTotal =checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;
				if(checkedTotal > 3)
				{
					cf.showMsg("You can choose only three");
					checkValue4 = 0;
					ch[4].setChecked(false);
				}
			}
		});
		
		
		
		// safe is the button the readiness check recolours: next1 when ready, btn_next1 otherwise.
		safe = (Button) this.findViewById(R.id.btnClose);
		more_issues = (Button) this.findViewById(R.id.more_issues);
		// Hidden first. The last step of onCreate shows it on every page but 7, and the spinner
		// listener hides it again while no category is chosen.
		more_issues.setVisibility(View.GONE);
		spn_name1 = (Spinner) findViewById(R.id.spn_name);
		// This is the start mark for this visit. update() adds the milliseconds elapsed since this
		// point, or since the last save, to time_taken.
		GlobalVars.time = System.currentTimeMillis();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Saved answers are loaded when returning with "previous" or when editing. getTimeTaken
		// always seeds the time already spent on the record (on the earlier pages too), so
		// update() adds to it instead of restarting it.
		if (GlobalVars.back == true || (GlobalVars.update == true)) {
			updatefield();
		}
		getTimeTaken();
		// taken == 1 means the page is starting again after takePhoto. Category and box states
		// come back from GlobalVars, and the photo is read from the Uri this activity was started
		// with.
		if (GlobalVars.taken == 1) {
			savedCategoryId = GlobalVars.saved_category_id;
			savedCheckedOptions = GlobalVars.saved_checked_boxes;
			// The split yields one string per box. Boolean.parseBoolean treats anything other than
			// "true" (ignoring case) as false, so a malformed entry leaves that box unticked.
			String[] checkedStates = savedCheckedOptions.split("@");
			for (int k = 0; k < checkedStates.length; k++) {

				ch[k].setChecked(Boolean
						.parseBoolean(checkedStates[k]));
			}
			camerauri = getIntent().getData();

			Log.i("camerw", "" + camerauri);
			ImageView image1 = (ImageView) findViewById(R.id.img_photo);
			thumbnail1 = null;
			try {
				// On a read failure the stack trace is printed and thumbnail1 stays null, so
				// image_to_be_sent is null and the next save leaves m28 as stored.
				thumbnail1 = MediaStore.Images.Media.getBitmap(
						getContentResolver(), camerauri);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			image_to_be_sent = thumbnail1;
			image1.setImageURI(camerauri);
			// The preview is shown rotated by 90 degrees. Only the view is rotated; the bitmap
			// kept for saving is not.
			image1.setRotation(90);
			is_photo_captured = true;
		}
		// The spinner is filled after updatefield so savedCategoryId, read from column m26, can preselect the
		// saved category.
		populateProb(spn_name1);
		// More issues are not offered on page 7.
		if(GlobalVars.Page == 7){
			more_issues.setVisibility(View.GONE);
		}else{
			more_issues.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// EXIT_APP set elsewhere restarts the flow at SplashScreen. The flag is cleared first so
		// that restart does not loop, and the rest of this method still runs before finish takes
		// effect.
		if (GlobalVars.EXIT_APP) {
			GlobalVars.EXIT_APP = false;
			Intent login = new Intent(M1serveypart23.this,
					SplashScreen.class);
			startActivity(login);
			finish();
		}
		// MAPSLT set means a point was picked in MapsActivity, and it takes priority over the
		// device fix. The device fix (LATTITUDE and LONGITUDE) fills only a page that has no place
		// yet, so a stored place, a map pick or a typed address is kept when the page resumes.
		if (GlobalVars.MAPSLT == true) {
			img_ltlg.setText(GlobalVars.LAT + "," + GlobalVars.LNG);
			// Reverse geocoding needs the network. Offline, only the coordinates change and the
			// address box keeps its text.
			if (cf.isOnline()) {
				// getAddressFromLocation can return null. setText(null) shows an empty box, and
				// update() then keeps the stored m58.
				img_address.setText(getAddressFromLocation(Double.valueOf(GlobalVars.LAT),
						                                   Double.valueOf(GlobalVars.LNG),
						                                   getApplicationContext()));
					
				} else {
					cf.showMsg("No Connection !");
				}
		} else if (GlobalVars.MAPSLT == false && GlobalVars.back == false && !located) {
			img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
			if (cf.isOnline()) {
				img_address.setText(getAddressFromLocation(Double.valueOf(GlobalVars.LATTITUDE),
						                                   Double.valueOf(GlobalVars.LONGITUDE),
						                                   getApplicationContext()));
					
				} else {
					cf.showMsg("No Connection !");
				}
		}
		// Cleared so that a later resume does not apply the same map pick a second time.
		GlobalVars.MAPSLT = false;
		// Set after the first resume, so returning from the camera, the gallery or the date dialog
		// does not overwrite the place shown.
		located = true;
		// This listener is registered in onResume rather than onCreate, so the radio states
		// restored by updatefield do not fire it; updatefield sets selectedOption1 for them itself.
		rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				int radioButtonID = group.getCheckedRadioButtonId();
				View radioButton = group.findViewById(radioButtonID);
				// selectedOption1 is the 1-based position of the checked button among the group's children.
				// It is stored in both m29 and m59, and updatefield maps m59 values 1 to 4 back to
				// rd1 to rd4.
				selectedOption1 = group.indexOfChild(radioButton) + 1;
				// The same four-part readiness check, run each time the radio choice changes.
				if (checkbok() && cf.checkSpinner(categoryId)
						&& (rd1.isChecked() || rd2.isChecked()
								|| rd3.isChecked() || rd4.isChecked())
						&& !et.getText().toString().equals("")) {
					Button btnClose = (Button) findViewById(R.id.btnClose);
					btnClose.setBackgroundResource(R.drawable.next1);
				} else {
					safe.setBackgroundResource(R.drawable.btn_next1);
				}

			}
		});
	}
	/**
	 * Reverse-geocodes one result and returns "addressLine0, locality". String concatenation turns
	 * a missing locality into the text "null". The result is null when there is no match or on an
	 * IOException, which also shows a toast. Because the return sits in finally, any other
	 * exception thrown in the try is discarded and null is returned. The lookup blocks the calling
	 * thread.
	 */
	public static String getAddressFromLocation(final Double lati, final Double longi, final Context context){
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		String result = null;
		try {
			List<Address> list = geocoder.getFromLocation(lati, longi, 1);
			if (list != null && list.size() > 0) {
			Address address = list.get(0);
			// sending back first address line and locality
			result = address.getAddressLine(0) + ", " + address.getLocality();
			Log.i("Address",""+result);
			}
		} catch (IOException e) {
			Toast.makeText(context, "Internet slow or not connected", Toast.LENGTH_LONG).show();
			Log.e("TAG", "Impossible to connect to Geocoder", e);
		} finally {
			return result;
		}
	}
	
	/**
	 * Fills rd[0] to rd[4]. Three of these ids belong to radio buttons that rd1 to rd4 do not
	 * cover.
	 */
	public void radiobuttoninit() {
		rd[0] = (RadioButton) findViewById(R.id.rdb_Always6w);
		rd[1] = (RadioButton) findViewById(R.id.rdb_Rarely6w);
		rd[2] = (RadioButton) findViewById(R.id.rdb_Always6w2);
		rd[3] = (RadioButton) findViewById(R.id.rdb_Rarely6w2);
		rd[4] = (RadioButton) findViewById(R.id.rdb_Rarely6k2);
	}

	/**
	 * Reads the saved answers by column position: 0 is m26 (category), 1 is m27 (boxes), 2 is m28
	 * (photo), 5 is m56 (coordinates), 6 is m57 (date), 7 is m58 (address), 8 is m59 (radio) and 9
	 * is m60 (description). m29 and m30 are selected but not read. If several rows share the id,
	 * the last row read wins.
	 */
	public void updatefield() {
		String query = "select m26,m27,m28,m29,m30,m56,m57,m58,m59,m60 from leg_survey_data where leg_survey_id="
				+ GlobalVars.id;
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				int i, j;
				// move(0) leaves the cursor before the first row, so moveToNext visits every row,
				// starting from the first.
				cur.move(0);
				while (cur.moveToNext()) {
					i = 0;
					j = 1;
					savedCategoryId = cur.getInt(0);
					savedCheckedOptions = cur.getString(1);
					// Parses the "@"-joined format that update() writes to m27 and takePhoto
					// writes to GlobalVars.
					String[] checkedStates = savedCheckedOptions.split("@");
					for (int k = 0; k < checkedStates.length; k++) {

						ch[k].setChecked(Boolean
								.parseBoolean(checkedStates[k]));
					}
					// An empty m28 means no stored photo. Otherwise the decoded bitmap also
					// becomes image_to_be_sent, so saving again writes it back unchanged.
					if (!cur.getString(2).equals("")) {
						Log.i("image", "" + cur.getString(2));
						this.loaded_image = cf
								.ConvertEncodedBase64ToBitmap(cur
										.getString(2));
						ImageView image1 = (ImageView) findViewById(R.id.img_photo);
						image1.setImageBitmap(this.loaded_image);
						this.image_to_be_sent = this.loaded_image;
					}
					img_ltlg.setText(cur.getString(5), null);
					// -1 is what a new record's row holds until this page is saved.
					located = !"-1".equals(cur.getString(5));
					tv_date.setText(cur.getString(6), null);
					img_address.setText(cur.getString(7), null);
					// Only the value of m59 is tested, and each match breaks out, so at most one
					// of rd1 to rd4 is checked. Any other value, including 0 from a page never
					// saved, leaves all four unchecked after four passes.
					for (i = 0; i < 4; i++) {
						if (cur.getInt(8) == 1) {
							rd1.setChecked(true);
							break;
						}

						else if (cur.getInt(8) == 2) {
							rd2.setChecked(true);
							break;
						} else if (cur.getInt(8) == 3) {
							rd3.setChecked(true);
							break;
						} else if (cur.getInt(8) == 4) {
							rd4.setChecked(true);
							break;
						}
						j++;
					}
					selectedOption1 = cur.getInt(8);
					et.setText(cur.getString(9), null);
				}
			}
		}
		// A "previous" return starts with the next button shown as ready, whatever the readiness
		// check would say.
		if (GlobalVars.back == true) {
			Button btnClose = (Button) findViewById(R.id.btnClose);
			btnClose.setBackgroundResource(R.drawable.next1);
		}

	}

	/**
	 * Loads prob_id and problem rows for the current preference_id as IDName entries, closes the
	 * database, and hands the list to cf.fillSpinner with savedCategoryId. The selection listener
	 * is attached only after filling.
	 */
	public void populateProb(final Spinner spinner) {
		spinner.setPrompt(" ");
		String query = "select prob_id,problem from problem_categ where preference_id="+GlobalVars.preference_id;
		Log.i("divisionqery", "" + query);
		ArrayList<IDName> ward = new ArrayList<IDName>();
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					// prob_id is read as text and parsed, so a value that is not numeric throws
					// NumberFormatException.
					IDName idname1 = new IDName(
							Integer.parseInt(cur.getString(0)),
							cur.getString(1));
					ward.add(idname1);
				}
			}
			DB.close();
		}
		// savedCategoryId selects the saved category. It is 0 on a fresh record.
		cf.fillSpinner(spinner, ward, savedCategoryId);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Each selection, including the one made when the spinner is first laid out,
				// resets categoryId, more_issues, the box labels and the button state.
				IDName idname = (IDName) spinner.getSelectedItem();
				categoryId = idname._id;
				
				if(categoryId !=0){
					if(GlobalVars.Page == 7){
						more_issues.setVisibility(View.GONE);
					}else{
						more_issues.setVisibility(View.VISIBLE);
					}
				}else{
					more_issues.setVisibility(View.GONE);
				}
				if (categoryId != 0) {
					String query_final = null;
					// Maps each category id to its sub_id set. Category 3, for example, gets
					// sub_ids 11 to 14, four rows to match the four boxes populate_box shows for
					// 3. Ids outside 1 to 11 leave query_final null, so populate_box reads no
					// labels. This table is repeated in show_subcategory.
					if (categoryId == 1) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('1','2','3','4','5') and preference_id="+GlobalVars.preference_id;
					}else if (categoryId == 2) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('6','7','8','9') and preference_id="+GlobalVars.preference_id;
					}else if (categoryId == 3) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('11','12','13','14') and preference_id="+GlobalVars.preference_id;
					}else if (categoryId == 4) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('15','16','17','18') and preference_id="+GlobalVars.preference_id;
					}else if (categoryId == 5) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('19','20','21','22') and preference_id="+GlobalVars.preference_id;
					} else if (categoryId == 6) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('40','41','42','43') and preference_id="+GlobalVars.preference_id;
					}else if (categoryId == 7) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('23','24','25') and preference_id="+GlobalVars.preference_id;
					}else if (categoryId == 8) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('26','27','28') and preference_id="+GlobalVars.preference_id;
					}else if (categoryId == 9) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('29','30','31') and preference_id="+GlobalVars.preference_id;
					}else if (categoryId == 10) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('32','33','34','35','36') and preference_id="+GlobalVars.preference_id;
					}else if (categoryId == 11) {
						query_final = "select sub_id,subcategory from subcategory_data where sub_id in('37','38','39') and preference_id="+GlobalVars.preference_id;
					}
					populate_box(categoryId,query_final);
				}
				// The readiness check again, since a category change can make the page complete or
				// incomplete.
				if (checkbok() && cf.checkSpinner(categoryId)
						&& (rd1.isChecked() || rd2.isChecked()
								|| rd3.isChecked() || rd4.isChecked())
						&& !et.getText().toString().equals("")) {
					safe.setBackgroundResource(R.drawable.next1);
				} else {
					safe.setBackgroundResource(R.drawable.btn_next1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	/*...........Image view category flow...... */
	public void onClick_ll_solid_waste(View v){
		// Image tiles set categoryId without moving the spinner, so a later spinner selection
		// replaces this value.
		categoryId = 2;
		show_subcategory(categoryId);
	}
	public void onClick_ll_cat_road(View v){
		categoryId = 3;
		show_subcategory(categoryId);
	}
	public void on_click_cat_water(View v){
		categoryId = 7;
		show_subcategory(categoryId);
	}
	public void on_click_environmental_issue(View v){
		categoryId = 10;
		show_subcategory(categoryId);
	}
	public void onClick_ll_public_health(View v){
		categoryId = 11;
		show_subcategory(categoryId);
	}
	/**
	 * This entry point serves the image-tile category flow, which sets categoryId directly instead of
	 * using the spinner.
	 */
	public void show_subcategory(int categoryId){
		if (categoryId != 0) {
			String query_final = null;
			// Same category-to-sub_id table as the spinner listener in populateProb. Both must
			// change together so that the tiles and the spinner offer the same choices.
			if (categoryId == 1) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('1','2','3','4','5') and preference_id="+GlobalVars.preference_id;
			}else if (categoryId == 2) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('6','7','8','9') and preference_id="+GlobalVars.preference_id;
			}else if (categoryId == 3) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('11','12','13','14') and preference_id="+GlobalVars.preference_id;
			}else if (categoryId == 4) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('15','16','17','18') and preference_id="+GlobalVars.preference_id;
			}else if (categoryId == 5) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('19','20','21','22') and preference_id="+GlobalVars.preference_id;
			} else if (categoryId == 6) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('40','41','42','43') and preference_id="+GlobalVars.preference_id;
			}else if (categoryId == 7) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('23','24','25') and preference_id="+GlobalVars.preference_id;
			}else if (categoryId == 8) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('26','27','28') and preference_id="+GlobalVars.preference_id;
			}else if (categoryId == 9) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('29','30','31') and preference_id="+GlobalVars.preference_id;
			}else if (categoryId == 10) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('32','33','34','35','36') and preference_id="+GlobalVars.preference_id;
			}else if (categoryId == 11) {
				query_final = "select sub_id,subcategory from subcategory_data where sub_id in('37','38','39') and preference_id="+GlobalVars.preference_id;
			}
			// On page 7, "more issues" stays hidden in this flow.
			if(GlobalVars.Page == 7){
				more_issues.setVisibility(View.GONE);
			}else{
				more_issues.setVisibility(View.VISIBLE);
			}
			populate_box(categoryId,query_final);
	
		}else{
			more_issues.setVisibility(View.GONE);
		}
		// cf.checkSpinner here receives the parameter, which every tile handler first copies into
		// the field.
		if (checkbok() && cf.checkSpinner(categoryId)
				&& (rd1.isChecked() || rd2.isChecked()
						|| rd3.isChecked() || rd4.isChecked())
				&& !et.getText().toString().equals("")) {
			safe.setBackgroundResource(R.drawable.next1);
		} else {
			safe.setBackgroundResource(R.drawable.btn_next1);
		}
	}
	
	public void takePhoto(View vw) {
		// Stores the page, the category and the box states in GlobalVars. After a restart with
		// taken == 1, onCreate reads the category and boxes back.
		GlobalVars.saved_page = "M1serveypart23";
		
		GlobalVars.saved_category_id = categoryId;
		// Written in the same "@"-joined format as m27.
		GlobalVars.saved_checked_boxes = ch[0].isChecked() + "@"
				+ ch[1].isChecked() + "@" + ch[2].isChecked() + "@"
				+ ch[3].isChecked() + "@" + ch[4].isChecked();
		
		// Slot 4 ties this page's photo to GlobalVars.bitmap_img_four in the popup and in
		// onActivityResult.
		image_type = 4;
		upload_photo_popup();
	}
	
	/**
	 * Builds the photo chooser. The remove option is visible only when slot 4 already holds a
	 * bitmap, and each option dismisses the dialog.
	 */
	void upload_photo_popup(){
		
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Dialog);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.upload_photo_popup);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setTitle("Upload Photo");
		TextView RR_Camera = (TextView) dialog.findViewById(R.id.RR_Camera);
		TextView RR_Gallery = (TextView) dialog.findViewById(R.id.RR_Gallery);
		TextView RR_RemovePhoto = (TextView) dialog.findViewById(R.id.RR_RemovePhoto);
		
		RR_RemovePhoto.setVisibility(View.GONE);
		if(image_type == 4){
			if(GlobalVars.bitmap_img_four != null){
				RR_RemovePhoto.setVisibility(View.VISIBLE);
			}
		}
		RR_Gallery.setOnClickListener(new View.OnClickListener() {
	
		@Override
		public void onClick(View arg0) {
		
	            Intent intent = new Intent();
	            intent.setType("image/*");
	            intent.setAction(Intent.ACTION_GET_CONTENT);
	            // ACTION_PICK on external images returns the chosen image's Uri under request code
	            // 1338, which onActivityResult handles in its else branch.
	            Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

	            startActivityForResult(i, CAMERA_PIC_REQUEST1);
	            
		        dialog.dismiss();
		        
			}

		
		});
		
		
		RR_Camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 // Without EXTRA_OUTPUT the camera app returns a small bitmap in the "data" extra,
				 // which onActivityResult reads.
				 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				 
				 startActivityForResult(intent, CAMERA_PIC_REQUEST);
				 dialog.dismiss();
			}
		});
		
		
		RR_RemovePhoto.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Clears the global slot and the bitmap to save, and shows the placeholder icon.
			if(image_type == 4){
				GlobalVars.bitmap_img_four = null; 
				image_to_be_sent = null;
			img = (ImageView)findViewById(R.id.img_photo);
			img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
			}
			dialog.dismiss();
			cf.showMsg("Photo Removed!!");
		}
	   });
		
		dialog.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful camera capture takes this branch. Every other result, including a
		// cancelled capture, goes to the else branch, which acts only when a data Uri is present.
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
			Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
			// Scales to 150 by 150 pixels without keeping the aspect ratio. The gallery path does
			// the same, so both produce the same size.
			Bitmap thumbnail1 = Bitmap.createScaledBitmap(thumbnail, 150, 150, true);
			
			if(image_type == 4)
			{
				
				GlobalVars.bitmap_img_four = thumbnail1;
				image_to_be_sent = thumbnail1;
				img = (ImageView)findViewById(R.id.img_photo);
	            img.setImageBitmap(thumbnail1);
			}
            
            }
         else {
           // Resolves the picked Uri to a file path through the MediaStore DATA column, then
           // decodes the file at a reduced size.
           if (data != null && data.getData() != null ) {
			 
               selectedImageUri = data.getData();
               if (null != selectedImageUri) {
                       String[] filePathColumn = { MediaStore.Images.Media.DATA };
                       Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null,null);
                       cursor.moveToFirst();
                       int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                       String imageFilePath = cursor.getString(columnIndex);
                       cursor.close();
                       // Without a file path, or a file that can't be decoded, there is no photo
                       // to take.
                       if (imageFilePath == null) {
                           return;
                       }
                       File photos = new File(imageFilePath);
                       Bitmap b = decodeFile(photos);
                       if (b == null) {
                           return;
                       }
                       // Same fixed 150 by 150 size as the camera path.
                       Bitmap b1 = Bitmap.createScaledBitmap(b, 150, 150, true);
                      
                    		   if(image_type == 4)
     						{
    		            			GlobalVars.bitmap_img_four = b1;
    		            			image_to_be_sent = b1;
    		            			Log.d("order_bitmap_img_one", ""+GlobalVars.bitmap_img_four); 
    		            			img = (ImageView)findViewById(R.id.img_photo);
    		            			img.setImageBitmap(b1);
     						}
                    
                    	 
                        cursor.close();
              }
           }
           super.onActivityResult(requestCode, resultCode, data);
       }
}
	
	/**
	 * Reads only the image bounds first, then decodes with a sample size. For a 1000 by 800 image,
	 * the halvings give 500 by 400, 250 by 200 and 125 by 100; the next halving would drop below
	 * 70, so the scale is 4. If the bounds cannot be read, outWidth is -1, the loop stops at once
	 * and the scale stays 1. A missing file returns null.
	 */
	private Bitmap decodeFile(File f)
    {
         try {
         // decode image size
         BitmapFactory.Options o = new BitmapFactory.Options();
         o.inJustDecodeBounds = true;
         BitmapFactory.decodeStream(new FileInputStream(f),null,o);
         // Raise the sample size once for every halving that keeps both sides at or above REQUIRED_SIZE.
         final int REQUIRED_SIZE=70;
         int width_tmp=o.outWidth,height_tmp=o.outHeight;
         int scale=1;
         while(true){
                   if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                            break;
                   width_tmp/=2;
                   height_tmp/=2;
                   scale++;
                   }
              // decode with the inSampleSize
              BitmapFactory.Options o2 = new BitmapFactory.Options();
              o2.inSampleSize=scale;
              return BitmapFactory.decodeStream(new FileInputStream(f),null,o2);
         }
         catch(FileNotFoundException e){}
         return null;
    }
	
	
	/**
	 * Returns the MediaStore DATA path from the first row of the query for the given Uri.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Compresses to JPEG at quality 75 and returns the bytes as Base64 text, the form in which m28
	 * holds photos.
	 */
	public String ConvertBitmapToBase64String(Bitmap bitmap) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bao);
		byte[] imgData = bao.toByteArray();
		return Base64.encodeBytes(imgData);
	}
	

	/**
	 * Runs the given sub-category query and collects its rows as IDName entries, parsing sub_id as
	 * an integer. The spinner's prompt is set here.
	 */
	public void populatesub(Spinner spinner, String query_final) {
		spinner.setPrompt("Problem Sub-Categories");
		String query = query_final;
		ArrayList<IDName> ward = new ArrayList<IDName>();
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					IDName idname1 = new IDName(
							Integer.parseInt(cur.getString(0)),
							cur.getString(1));
					ward.add(idname1);
				}
			}
			DB.close();
		}
	}
	
	/**
	 * mvalue selects how many checkboxes are shown. Rows from the query fill their labels in order
	 * from ch[0], so a query must return no more rows than there are checkboxes. Ids 1 and 10 show
	 * five, and the others three or four.
	 */
	public void populate_box(int mvalue,String query_final){
		
		// The table of boxes becomes visible once any category is chosen.
		TableLayout ch_table = (TableLayout) findViewById(R.id.ch_table);
		ch_table.setVisibility(View.VISIBLE);
		String query =query_final;
		if(mvalue == 1){
			ch[0].setVisibility(View.VISIBLE);ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.VISIBLE);
		}else if(mvalue == 2){
			ch[0].setVisibility(View.VISIBLE);ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.GONE);
		}else if(mvalue == 3){
			ch[0].setVisibility(View.VISIBLE);ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.GONE);
		}else if(mvalue == 4){
			ch[0].setVisibility(View.VISIBLE);ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.GONE);
		}else if(mvalue == 5){
			ch[0].setVisibility(View.VISIBLE);ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.GONE);
		}else if(mvalue == 6){
			ch[0].setVisibility(View.VISIBLE);ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.GONE);
		}else if(mvalue == 7 || mvalue == 11){
			ch[0].setVisibility(View.VISIBLE);ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);ch[3].setVisibility(View.GONE);
			ch[4].setVisibility(View.GONE);
		}else if(mvalue == 8){
			ch[0].setVisibility(View.VISIBLE);ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);ch[3].setVisibility(View.GONE);
			ch[4].setVisibility(View.GONE);
		}else if(mvalue == 9){
			ch[0].setVisibility(View.VISIBLE);ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);ch[3].setVisibility(View.GONE);
			ch[4].setVisibility(View.GONE);
		}else if(mvalue == 10){
			ch[0].setVisibility(View.VISIBLE);ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.VISIBLE);
		}
		// A box the category hides is none of its choices, so it does not stay ticked.
		for (int k = 0; k < 5; k++) {
			if (ch[k].getVisibility() == View.GONE) {
				// Unticking fires that box's listener, which clears its checkValue flag, so
				// checkedTotal stays in step with the visible boxes.
				ch[k].setChecked(false);
			}
		}
		// Categories 12 and 13 have no sub-category list here (no query), so no labels are read.
		if (mvalue != 0 && query != null) {
			mydb.openDataBase();
			DB = mydb.getDb();
			if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
				Cursor cur = DB.rawQuery(query, null);
				if (cur != null) {
					// Labels go to ch[0], ch[1] and so on in the order the rows come back. The
					// query has no ORDER BY, so that order depends on the database.
					int i = 0;
					cur.move(0);
					while (cur.moveToNext()) {
						ch[i].setText(cur.getString(1));
						Log.i("", i+"@"+cur.getString(1));
						i++;
					}
				}
				DB.close();
			}
		}
	}
	/**
	 * Reads the views, not the checkValue flags. Returns true when at least one of the five boxes
	 * is ticked.
	 */
	public boolean checkbok(){
	    boolean valid = true;
	    if (!ch[0].isChecked() && !ch[1].isChecked() && !ch[2].isChecked() && !ch[3].isChecked()&& !ch[4].isChecked()){
	        valid = false;
	    }else {
	    	valid = true;
	    }
	    return valid;
	}

	
	/**
	 * time_taken holds milliseconds. The last row read wins.
	 */
	public void getTimeTaken() {
		try {
			String query = "select time_taken from leg_survey_data where leg_survey_id="+GlobalVars.id;
			mydb.openDataBase();
			DB = mydb.getDb();
			if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
				Cursor cur = DB.rawQuery(query, null);
				if (cur != null) {
					cur.move(0);
					while (cur.moveToNext()) {
						// A NULL time_taken reads as 0 through the cursor, so a new record starts
						// counting from zero.
						timeTaken = cur.getLong(0);
					}
				}
			}
			DB.close();
		} 
		catch (SQLException ex1) {
			this.cf.showMsg(ex1.getMessage().toString());
		}
		catch (Exception ex) {
			this.cf.showMsg(ex.getMessage().toString());
		}
	}
	/**
	 * Looks up district_name by district_id, passed as a quoted string. Returns an empty string
	 * when the query fails or finds no row.
	 */
	public String getCityd(int cityID){
		mydb.openDataBase();
		DB = mydb.getDb();
		String cityName="";
		String query= "select district_name from district where district_id='"+cityID+"'";
		Cursor cur = null;
		try {
			cur = DB.rawQuery(query, null);
		} catch (SQLException ex) {
			this.cf.showMsg(ex.getMessage());
		}
		if(cur !=null && cur.getCount()>0){
			try{
				cur.moveToFirst();
				cityName=cur.getString(0);
			}catch(Exception e){}
		}
		
		return cityName;
	}
	/**
	 * showDialog caches the dialog it creates for an id, so this runs only on the first open. The
	 * dialog starts at the year, month and day held then, and keeps its own date on later opens.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		}
		return null;
	}
	/**
	 * Lets the user type an address by hand. update() saves the box to m58 whenever it is not
	 * empty.
	 */
	public void takemanltlg(View v){
		img_address.setEnabled(true);
	}
	/**
	 * Locks the address box and opens the map. The pick comes back through GlobalVars.MAPSLT, LAT
	 * and LNG, which onResume applies.
	 */
	public void takeltlg(View v){
		img_address.setEnabled(false);
		 Intent ltlg = new Intent(M1serveypart23.this, MapsActivity.class);
	     startActivity(ltlg);
	}
	public void setCurrentDateOnView() {
 
		dp = (DatePicker) findViewById(R.id.datePicker1);
 
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
 
		 //set current date into datepicker
		dp.init(year, month, day, null);
		tv_date.setText(new StringBuilder().append(day).append("-")
				.append(month + 1).append("-").append(year).append(" "));
 
	}
	/**
	 * Back does not go to the previous page. It asks whether to exit the app, with message and
	 * button texts chosen by preference_id: 1, 2, or any other value. Only the positive button
	 * calls cf.exitApplication, and the dialog cannot be dismissed without choosing.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(GlobalVars.preference_id==1)
		{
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
		}
		else if(GlobalVars.preference_id==2)
		{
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
		}
		else
		{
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
	 * Saves the page, then clears taken (the restart-after-camera marker).
	 */
	public void btnSave(View vw) {
		update();
		GlobalVars.taken = 0;
	}

	/**
	 * Asks whether to close the enumeration, with the message chosen by preference_id. Yes shows
	 * the save message and goes home. No sets GlobalVars.update, so pages opened afterwards load
	 * saved answers.
	 */
	public void CloseEnumeraton() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(GlobalVars.preference_id==1)
			{
				GlobalVars.home_message="Close enumeration?";
				yes="Yes";
				no="No";
				builder.setMessage(GlobalVars.home_message);
			}
			else if(GlobalVars.preference_id==2)
			{
				yes="Yes";
				no="No";
				builder.setMessage(R.string.enumsin);
			}
			else
			{
				yes="Yes";
				no="No";
				builder.setMessage(R.string.enumtam);
			}
		builder.setCancelable(false);
		builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				cf.showMsg(GlobalVars.save_message);
				cf.goToHome();
			}
		});
		builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				GlobalVars.update = true;
				cf.showMsg(GlobalVars.save_message);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Writes this page's answers into the current record. Page is set to 6 unless it is already 7,
	 * since several handlers branch on Page == 7.
	 */
	public void update() {
		if(GlobalVars.Page != 7){
			GlobalVars.Page = 6;
		}
		
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			ContentValues values = new ContentValues();
			values.put("m26", categoryId);
			// Uses the same "@"-joined format that updatefield and the camera restart parse.
			values.put("m27", ch[0].isChecked() + "@" + ch[1].isChecked() + "@"
					+ ch[2].isChecked() + "@" + ch[3].isChecked() + "@"
					+ ch[4].isChecked()) ;
			
			// The photo column is written when this page holds a photo (taken, picked or loaded).
			// Otherwise the stored image is left as it was.
			if (image_to_be_sent != null) {
				values.put("m28", cf
						.ConvertBitmapToBase64String(image_to_be_sent));
			}
			values.put("m29", selectedOption1);
			values.put("m30", selectedOption2);

			// Example: with 120000 ms loaded and GlobalVars.time set 45000 ms before this save,
			// timeTaken becomes 165000.
			timeTaken = timeTaken + (System.currentTimeMillis() - GlobalVars.time);
			// The next save of this visit counts only the time after this one.
			GlobalVars.time = System.currentTimeMillis();
			values.put("time_taken", timeTaken);
			// Marks the record as saved up to this page.
			values.put("page_status", 6);

			values.put("m56", img_ltlg.getText().toString());
			values.put("m57", tv_date.getText().toString());
			// An empty address is not written, so the stored m58 survives when geocoding failed or
			// nothing was typed.
			if (!img_address.getText().toString().equals("")) {
				values.put("m58",img_address.getText().toString());
			}
			
			// m59 gets the same value as m29. updatefield restores the radio choice from m59.
			values.put("m59", selectedOption1);
			query_desc=et.getText().toString();
			values.put("m60", query_desc);
			
			Log.i("m1Serveypart1 ", "time taken in minute" + timeTaken);
			System.out.println("m1Serveypart1=" + timeTaken);
			try {
				String strFilter = "leg_survey_id=" + GlobalVars.id;
				// If the database could not be opened, nothing is saved and no message is shown.
				DB.update("leg_survey_data", values, strFilter, null);
				DB.close();
			} catch (SQLException e) {
				cf.showMsg(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * On page 7 the page is saved without the readiness check and the flow moves to
	 * M1serveypart24. Otherwise, saving and moving to ThanksActivity require the check to pass,
	 * and failing it only shows spinner_message.
	 */
	public void btnNext(View vw) {
		if(GlobalVars.Page == 7){
			update();
			GlobalVars.taken = 0;
			Intent login = new Intent(M1serveypart23.this, M1serveypart24.class);
			startActivity(login);
			finish();
		}else{
			if (checkbok() && cf.checkSpinner(categoryId)
					&& (rd1.isChecked() || rd2.isChecked()
							|| rd3.isChecked() || rd4.isChecked())
					&& !et.getText().toString().equals("")) {
				update();
				GlobalVars.taken = 0;
				Intent login = new Intent(M1serveypart23.this, ThanksActivity.class);
				startActivity(login);
				finish();
			} else {
				cf.showMsg(""+GlobalVars.spinner_message);
			}
		}
		
	}
	
	/**
	 * Requires the same readiness check but shows no message when it fails. Clearing back first
	 * keeps a "previous" return from carrying over into the next page.
	 */
	public void Moreissues(View vw) {
		if (checkbok() && cf.checkSpinner(categoryId)
				&& (rd1.isChecked() || rd2.isChecked()
						|| rd3.isChecked() || rd4.isChecked())
				&& !et.getText().toString().equals("")) {
			GlobalVars.back = false;
			update();
			GlobalVars.taken = 0;
			Intent login = new Intent(M1serveypart23.this, M1serveypart24.class);
			startActivity(login);
			finish();
		}
	}

	/**
	 * Sets back so the earlier page loads its saved answers. This page is not saved first, so
	 * unsaved edits here are lost.
	 */
	public void btnPrev(View vw) {
		GlobalVars.back = true;
		Intent login = new Intent(M1serveypart23.this, M1serveypart22.class);
		startActivity(login);
		finish();
	}

	/**
	 * Leaves for the home screen without saving this page.
	 */
	public void btnHome(View vw) {
		Intent login = new Intent(M1serveypart23.this, Home1.class);
		startActivity(login);
		finish();
	}

	public void btnClose(View vw) {
		cf.exitApplication();
	}

	/**
	 * Required by View.OnClickListener. btn_date's listener is replaced in onCreate, so this is
	 * not reached from that button.
	 */
	@Override
	public void onClick(View v) {
	}
	

	/**
	 * A description watcher that also marks an empty field with an error. Any exception thrown
	 * while updating the button is caught and ignored.
	 */
	private class inputvalidater implements TextWatcher {
		EditText et;

		private inputvalidater(EditText ed) {
			et = ed;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// An empty field gets the error and the not-ready background, and the readiness
				// check below then also gives the not-ready background.
				if (s.length() == 0) {
					et.setError("Problem description can not be blank!");
					safe.setBackgroundResource(R.drawable.btn_next1);
				}
				if (checkbok() && cf.checkSpinner(categoryId)
						&& (rd1.isChecked() || rd2.isChecked()
								|| rd3.isChecked() || rd4.isChecked())
						&& !et.getText().toString().equals("")) {
							safe.setBackgroundResource(R.drawable.next1);
						} else {
							safe.setBackgroundResource(R.drawable.btn_next1);
						}
			} catch (Exception e) {

			}
		}
	}

}
