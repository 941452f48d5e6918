/*
 * Runs one page of a multi-page survey. On it the user picks a problem category from a spinner and
 * ticks up to three of that category's sub-category boxes. They also choose one of four radio
 * options, write a description, and attach a photo, a place and a date. onCreate binds the views,
 * reloads this page's answers from row GlobalVars.id of leg_survey_data when coming back or
 * editing, restores the state that takePhoto kept when GlobalVars.taken is 1, and then fills the
 * category spinner. Static GlobalVars fields (id, Page, back, update, taken, time, map
 * coordinates) carry state between this page and the others. update writes every answer into that
 * row, and the navigation handlers call it before moving on.
 */
package com.elrono.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * The Next button's background is a readiness signal. It shows next1 only when a box is ticked,
 * cf.checkSpinner(categoryId) passes, one of rd1 to rd4 is checked and the description is not
 * empty; otherwise it shows next.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class M1serveypart21 extends Activity implements OnClickListener {
	Commonfunctions cf = null;
	/**
	 * Category id to preselect when the spinner is filled. updatefield or the photo-return branch
	 * in onCreate sets it before populateProb runs.
	 */
	int savedCategoryId = 0;
	/**
	 * Box states joined with "@", one "true" or "false" per box in order, for example
	 * "true@false@false@true@false".
	 */
	String savedCheckedOptions = "";
	/**
	 * Id of the chosen category. It is set by the spinner or the category handlers and written to
	 * m16.
	 */
	int categoryId = 0;
	int unusedCode12 = 0;
	int unusedCode14 = 0;
	int unusedCode15 = 0;
	/**
	 * 1-based position of the checked radio button within rb, so a button at child index 2 gives
	 * 3. It is written to both m19 and m39.
	 */
	int selectedOption1 = 0;
	/**
	 * Nothing in this class assigns it, so m20 is written as 0.
	 */
	int selectedOption2 = 0;
	TextView tvCity, tvModule, heading, mtv1, mtv2, mtv3, mtv4, mtv5,img_ltlg;
	RadioGroup rb;
	RadioButton rd1, rd2, rd3, rd4;
	Button btn_photo, safe, more_issues,btn_date;
	/**
	 * Filled by radiobuttoninit. Only the first five slots are bound there.
	 */
	RadioButton rd[] = new RadioButton[6];
	Uri selectedImageUri,camerauri;
	/**
	 * Bitmap that update encodes into m18. While it is null, update leaves the stored image
	 * untouched.
	 */
	Bitmap image_to_be_sent = null,thumbnail1=null;
	Bitmap loaded_image;
	/**
	 * Ten slots, but onCreate binds only ch[0] to ch[4], and every later loop and index stays
	 * within those five.
	 */
	CheckBox ch[] = new CheckBox[10];
	MyDbHelper mydb;
	SQLiteDatabase DB;
	String chk_value = "";
	/**
	 * checkValue0 to checkValue4 mirror boxes 0 to 4 as 0 or 1, and checkedTotal is their sum. The
	 * box listeners use it to enforce the limit of three.
	 */
	int checkedTotal = 0;
	int checkValue1 = 0;
	int checkValue2 = 0;
	int checkValue3 = 0;
	int checkValue4 = 0;
	int checkValue0 = 0;
	Spinner spn_name1;
	EditText et,img_address;
	DatePicker dp = null;
	TextView  tv_date;
	LinearLayout linearout;
	/**
	 * Milliseconds spent on the survey so far, loaded by getTimeTaken and increased by update.
	 */
	long timeTaken;
	String query_desc = "";
	// Set once a place is on screen (the device fix on the first resume, or a stored place that
	// updatefield restored), so later resumes (after the camera, for example) keep it.
	boolean located = false;

	/**
	 * Passed to showDialog by the date button and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 999;

	public boolean is_photo_captured;
	/**
	 * Date shown in tv_date. month is the zero-based Calendar month and is displayed plus one.
	 */
	int year = 0, month = 0, day = 0;
    String yes, no;
	/**
	 * Request code for camera capture. Any other request code is handled by the gallery branch of
	 * onActivityResult.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337 ;
	private static final int CAMERA_PIC_REQUEST1 = 1338 ;
	private ImageView img;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Permits every operation on the main thread, where this activity runs its database
		// queries and Geocoder lookups.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// mydb must exist before getCityd runs a few lines below.
		mydb = new MyDbHelper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1serveypart2);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		cf = new Commonfunctions(this);
		Log.e("M1serveypart21.java","onCreate called");
		tvCity = (TextView) this.findViewById(R.id.tvCity);
		tvCity.setText(getCityd(GlobalVars.citycode));
		tvModule = (TextView) this.findViewById(R.id.tvModule);
		tvModule.setText(GlobalVars.module_id);

		tv_date=(TextView)this.findViewById(R.id.tv_date);
		dp = (DatePicker) findViewById(R.id.datePicker1);
		btn_date= (Button) this.findViewById(R.id.btn_date);
		btn_date.setOnClickListener(this);
		// A view keeps one click listener, so this listener replaces the activity set on the line
		// above and the button opens the date dialog.
		btn_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		// Shows today's date. updatefield may later overwrite tv_date with the stored date.
		setCurrentDateOnView();

		img_ltlg= (TextView) this.findViewById(R.id.img_ltlg);
		// Starting coordinates. onResume may replace them with a map pick.
		img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
		img_address= (EditText) this.findViewById(R.id.img_addresss);
		et = (EditText) this.findViewById(R.id.etxt_problem_reason);
		et.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// An empty description always shows next. Any other text runs the full readiness
				// test.
				if (s.length() != 0){
					if (checkbok() && cf.checkSpinner(categoryId)
							&& (rd1.isChecked() || rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
						safe.setBackgroundResource(R.drawable.next1);
					}else{
						safe.setBackgroundResource(R.drawable.next);
					}
				}else{
					safe.setBackgroundResource(R.drawable.next);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		rb = (RadioGroup) this.findViewById(R.id.res_water_hour6x);
		rd1 = (RadioButton) this.findViewById(R.id.rdb_Always6w);
		rd2 = (RadioButton) this.findViewById(R.id.rdb_Rarely6w);
		rd3 = (RadioButton) this.findViewById(R.id.rdb_Rarely6k);
		rd4 = (RadioButton) this.findViewById(R.id.rdb_Rarely6p);
		ch[0] = (CheckBox) findViewById(R.id.checkBox1);
		ch[1] = (CheckBox) findViewById(R.id.checkBox2);
		ch[2] = (CheckBox) findViewById(R.id.checkBox3);
		ch[3] = (CheckBox) findViewById(R.id.checkBox4);
		ch[4] = (CheckBox) findViewById(R.id.checkBox5);

		// Each box listener works the same way. For example, with three boxes ticked, a fourth
		// tick makes the total 4, so the message is shown and the box is unticked. That
		// setChecked(false) fires the listener again, which sets the box's value to 0 and brings
		// the total back to 3.
		ch[0]
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (ch[0].isChecked()) {

							checkValue0 = 1;
						} else {
							checkValue0 = 0;
						}
						// Get the Total of checked Values
						checkedTotal = checkValue0 + checkValue1 + checkValue2
								+ checkValue3 + checkValue4;
						if (checkedTotal > 3) {
							if (checkedTotal > 3) {
								cf.showMsg("You can choose only three");
								checkValue0 = 0;
								ch[0].setChecked(false);
							}
						}
					}
				});

		ch[1]
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (ch[1].isChecked()) {
							checkValue1 = 1;
						} else {
							checkValue1 = 0;
						}
						// Get the Total of checked Values
						checkedTotal = checkValue0 + checkValue1
								+ checkValue2 + checkValue3 + checkValue4;
						if (checkedTotal > 3) {
							cf.showMsg("You can choose only three");
							checkValue1 = 0;
							ch[1].setChecked(false);
						}

					}
				});
		ch[2]
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (ch[2].isChecked()) {
							checkValue2 = 1;
						} else {
							checkValue2 = 0;
						}
						// Get the Total of checked Values
						checkedTotal = checkValue0 + checkValue1
								+ checkValue2 + checkValue3 + checkValue4;
						if (checkedTotal > 3) {
							if (checkedTotal > 3) {
								cf.showMsg("You can choose only three");
								checkValue2 = 0;
								ch[2].setChecked(false);
							}
						}
					}
				});
		ch[3]
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (ch[3].isChecked()) {
							checkValue3 = 1;
						} else {
							checkValue3 = 0;
						}
						// Get the Total of checked Values
						checkedTotal = checkValue0 + checkValue1
								+ checkValue2 + checkValue3 + checkValue4;
						if (checkedTotal > 3) {
							cf.showMsg("You can choose only three");
							checkValue3 = 0;
							ch[3].setChecked(false);
						}

					}
				});
		ch[4]
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (ch[4].isChecked()) {
							checkValue4 = 1;
						} else {
							checkValue4 = 0;
						}
						// Get the Total of checked Values
						checkedTotal = checkValue0 + checkValue1
								+ checkValue2 + checkValue3 + checkValue4;
						if (checkedTotal > 3) {
							cf.showMsg("You can choose only three");
							checkValue4 = 0;
							ch[4].setChecked(false);
						}

					}
				});

		// Despite its id, this is the button whose background shows readiness.
		safe = (Button) findViewById(R.id.btnClose);

		more_issues= (Button) findViewById(R.id.more_issues);
		// Hidden until the end of onCreate decides from GlobalVars.Page.
		more_issues.setVisibility(View.INVISIBLE);
		spn_name1 = (Spinner) this.findViewById(R.id.spn_name);
		// Marks when this page was entered. update adds the time since this mark to timeTaken.
		GlobalVars.time = System.currentTimeMillis();
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// When returning via back or editing a record, the saved answers are loaded from
		// leg_survey_data before the spinner is filled. This lets savedCategoryId preselect the
		// category. The time already spent (on the earlier pages too) is always loaded.
		if (GlobalVars.back == true || GlobalVars.update == true) {
			updatefield();
		}
		getTimeTaken();
		Log.i("GlobalVars.taken", "" + GlobalVars.taken);
		// A value of 1 restores the category and box states that takePhoto stored in GlobalVars.
		// The photo is then read from this intent's data URI. The saved string must split into at
		// most five parts, and any part other than "true" unticks its box.
		if (GlobalVars.taken == 1) {
			savedCategoryId = GlobalVars.saved_category_id;
			savedCheckedOptions = GlobalVars.saved_checked_boxes;
			String[] checkedStates = savedCheckedOptions.split("@");
			for (int k=0;k<checkedStates.length;k++){
				ch[k].setChecked(Boolean.parseBoolean(checkedStates[k]));
			}
			camerauri = getIntent().getData();
			Log.i("camerw",""+camerauri);
			ImageView image1 = (ImageView)findViewById(R.id.img_photo);
			thumbnail1 = null;
			try {
				// If reading fails, thumbnail1 stays null, so image_to_be_sent is null and update
				// keeps the stored image. The view still shows the URI, rotated by 90 degrees.
				thumbnail1 = MediaStore.Images.Media.getBitmap(getContentResolver(), camerauri);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			image_to_be_sent=thumbnail1;
			image1.setImageURI(camerauri);
			image1.setRotation(90);
			is_photo_captured=true;
		}
		// Runs after the restore steps, so savedCategoryId is already set when the spinner is
		// filled.
		populateProb(spn_name1);
		// More issues is offered unless Page is 5, 6 or 7.
		if(GlobalVars.Page==5 || GlobalVars.Page==6 || GlobalVars.Page==7)
		{
			more_issues.setVisibility(View.INVISIBLE);
		}
		else
		{
			more_issues.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// finish() does not return from onResume, so the steps below still run once before the
		// activity closes.
		if (GlobalVars.EXIT_APP == true) {
			GlobalVars.EXIT_APP = false;
			Intent login = new Intent(this, SplashScreen.class);
			startActivity(login);
			finish();
		}
		/**
		 *********** For Text Setting Latitude and Longitude **********
		 */

		if (GlobalVars.MAPSLT){
			// A map pick takes precedence. MAPSLT is cleared below, so the pick is applied on one
			// resume only.
			img_ltlg.setText(GlobalVars.LAT + "," + GlobalVars.LNG);
			if (cf.isOnline()) {
				img_address.setText(getAddressFromLocation(Double.valueOf(GlobalVars.LAT), Double.valueOf(GlobalVars.LNG),getApplicationContext()));
			} else {
				cf.showMsg("No Connection !");
			}
		}
		else if ((!GlobalVars.MAPSLT)&&(!GlobalVars.back)&&(!located)){
			located = true;
			img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
			if (cf.isOnline()) {
				img_address.setText(getAddressFromLocation(Double.valueOf(GlobalVars.LATTITUDE), Double.valueOf(GlobalVars.LONGITUDE),getApplicationContext()));
			} else {
				cf.showMsg("No Connection !");
			}
		}
		GlobalVars.MAPSLT=false;

		// The group listener is registered here, after updatefield has run in onCreate. This is
		// why updatefield sets selectedOption1 itself. Registering again on each resume replaces
		// the previous listener.
		rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);

				int radioButtonID = group.getCheckedRadioButtonId();
				View radioButton1 = group.findViewById(radioButtonID);
				selectedOption1 = group.indexOfChild(radioButton1) + 1;
				if (checkbok() && cf.checkSpinner(categoryId)
						&& (rd1.isChecked() || rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
					safe.setBackgroundResource(R.drawable.next1);
				}else{
					safe.setBackgroundResource(R.drawable.next);
				}
			}

		});
	}

	/**
	 * Returns "first address line, locality" for the first Geocoder match, or null when there is
	 * no match or the lookup fails. Because the finally block returns, any exception raised inside
	 * is dropped and result is returned as it stands.
	 */
	public static String getAddressFromLocation(final Double lati, final Double longi, final Context context) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		String result = null;
		try {
			try {
				List<Address> list = geocoder.getFromLocation(lati, longi, 1);
				if (list != null && list.size() > 0) {
					Address address = list.get(0);
					// A null locality appears as the text "null" after the comma.
					result = address.getAddressLine(0) + ", " + address.getLocality();
					Log.i("Address",""+result);
				}
			} catch (IOException e) {
				// The toast needs the caller's main thread, since Toast.makeText is called here
				// directly.
				Toast.makeText(context, "Internet slow or not connected", Toast.LENGTH_LONG).show();
				Log.e("TAG", "Impossible to connect to Geocoder", e);
			}
		} finally {
			return result;
		}

	}




	/**
	 * Binds rd[0] to rd[4]. rd[5] stays null.
	 */
	public void radiobuttoninit() {
		rd[0] = (RadioButton) this.findViewById(R.id.rdb_Always6w);
		rd[1] = (RadioButton) findViewById(R.id.rdb_Rarely6w);
		rd[2] = (RadioButton) findViewById(R.id.rdb_Always6w2);
		rd[3] = (RadioButton) findViewById(R.id.rdb_Rarely6w2);
		rd[4] = (RadioButton) findViewById(R.id.rdb_Rarely6k2);
	}

	@SuppressWarnings("deprecation")
	public void updatefield() {
		String query = "select m16,m17,m18,m19,m20,m36,m37,m38,m39,m40 from leg_survey_data where leg_survey_id="
				+ GlobalVars.id;
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				// move(0) leaves the cursor before the first row, so moveToNext visits every row
				// and the last one read sets the fields.
				cur.move(0);

				while (cur.moveToNext()) {
					savedCategoryId = cur.getInt(0);
					// m17 must be non-null text, because it is split directly. Each "@" part sets
					// one box, and a part other than "true" unticks it.
					savedCheckedOptions = cur.getString(1);
					String[] checkedStates = savedCheckedOptions.split("@");
					for (int k=0;k<checkedStates.length;k++){
						ch[k].setChecked(Boolean.parseBoolean(checkedStates[k]));
					}
					// load the stored image if one was saved
					if (!cur.getString(2).equals("")) {
						Log.i("image",""+cur.getString(2));
						loaded_image = cf.ConvertEncodedBase64ToBitmap(cur.getString(2));
						ImageView image1 = (ImageView)findViewById(R.id.img_photo);
						image1.setImageBitmap(loaded_image);
						image_to_be_sent = loaded_image;
					}
					img_ltlg.setText(cur.getString(5), null);
					tv_date.setText(cur.getString(6), null);
					img_address.setText(cur.getString(7), null);
					// "-1" is the value savedata leaves when this page was never saved.
					located = !"-1".equals(cur.getString(5));
					int i = 1;
					// The same value is tested on every pass. Values 1 to 4 check rd1 to rd4 on
					// the first pass and break out of the loop. Any other value, such as 0, runs
					// four passes and checks nothing.
					for (int j=0;j<4;j++)
					{
						if (cur.getInt(8) == 1) {
							rd1.setChecked(true);
							break;
						} else if (cur.getInt(8) == 2) {
							rd2.setChecked(true);
							break;
						} else if (cur.getInt(8) == 3) {
							rd3.setChecked(true);
							break;
						} else if (cur.getInt(8) == 4) {
							rd4.setChecked(true);
							break;
						}
						i += 1;
					}
					// Set directly, because the rb listener that normally sets it is registered
					// later, in onResume.
					selectedOption1 = cur.getInt(8);
					et.setText(cur.getString(9),null);
				}
			}
		}
		// Arriving by back shows the ready background straight away, without running the readiness
		// test.
		if (GlobalVars.back) {
			Button btnClose = (Button) this.findViewById(R.id.btnClose);
			btnClose.setBackgroundResource(R.drawable.next1);
		}

	}

	/**
	 * True when any of the five boxes is ticked, visible or not. populate_box unticks the boxes it
	 * hides.
	 */
	public boolean checkbok() {
		boolean valid = false;
		if (ch[0].isChecked() || ch[1].isChecked() || ch[2].isChecked()
				|| ch[3].isChecked() || ch[4].isChecked()) {
			valid =true;
		}
		else{
			valid = false;
		}
		return valid;
	}

	/**
	 * Loads (prob_id, problem) rows for the current preference_id into IDName items, then passes
	 * them and savedCategoryId to cf.fillSpinner. prob_id must parse as an integer.
	 */
	public void populateProb(final Spinner spn_ward) {
		spn_ward.setPrompt(" ");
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
					IDName idname1 = new IDName(Integer.parseInt(cur.getString(0)),cur.getString(1));
					ward.add(idname1);
				}
			}
			DB.close();
		}
		cf.fillSpinner(spn_ward, ward, savedCategoryId);
		// Selecting an item stores its id in categoryId. Ids 1 to 11 each map to a fixed sub_id
		// list; for example, 7 gives sub_ids 23, 24 and 25, which become the labels of three
		// boxes. Any other non-zero id passes a null query, and an id of 0 leaves the boxes as
		// they are.
		spn_ward.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				IDName ward = (IDName) spn_ward.getSelectedItem();
				categoryId = ward._id;

				if (categoryId != 0) {
					String query_n = null;
					if (categoryId == 1) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('1','2','3','4','5') and preference_id="+GlobalVars.preference_id;
					} else if (categoryId == 2) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('6','7','8','9') and preference_id="+GlobalVars.preference_id;
					} else if (categoryId == 3) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('11','12','13','14') and preference_id="+GlobalVars.preference_id;
					} else if (categoryId == 4) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('15','16','17','18') and preference_id="+GlobalVars.preference_id;
					} else if (categoryId == 5) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('19','20','21','22') and preference_id="+GlobalVars.preference_id;
					} else if (categoryId == 6) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('40','41','42','43') and preference_id="+GlobalVars.preference_id;

					} else if (categoryId == 7) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('23','24','25') and preference_id="+GlobalVars.preference_id;
					} else if (categoryId == 8) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('26','27','28') and preference_id="+GlobalVars.preference_id;
					} else if (categoryId == 9) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('29','30','31') and preference_id="+GlobalVars.preference_id;
					} else if (categoryId == 10) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('32','33','34','35','36') and preference_id="+GlobalVars.preference_id;
					} else if (categoryId == 11) {
						query_n = "select sub_id,subcategory from subcategory_data where sub_id in('37','38','39') and preference_id="+GlobalVars.preference_id;
					}
					populate_box(categoryId, query_n);
				}
				// The readiness background is refreshed after each selection, since a new category
				// can untick boxes.
				if (checkbok() && cf.checkSpinner(categoryId)
						&& (rd1.isChecked() || rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
					safe.setBackgroundResource(R.drawable.next1);
				}else{
					safe.setBackgroundResource(R.drawable.next);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Shows as many boxes as the category's sub_id list holds: five for categories 1 and 10, four
	 * for 2 to 6, and three for 7, 8, 9 and 11. Hidden boxes are INVISIBLE, so they keep their
	 * space in the table. Other values leave visibility as it was.
	 */
	public void populate_box(int mvalue, final String query_final) {
		TableLayout ch_table=(TableLayout) findViewById(R.id.ch_table);
		ch_table.setVisibility(View.VISIBLE);
		String query = query_final;
		if (mvalue == 1) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.VISIBLE);
		} else if (mvalue == 2) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.INVISIBLE);
		} else if (mvalue == 3) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.INVISIBLE);
		} else if (mvalue == 4) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.INVISIBLE);
		} else if (mvalue == 5) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.INVISIBLE);
		} else if (mvalue == 6) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.INVISIBLE);
		} else if (mvalue == 7 || mvalue == 11) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.INVISIBLE);
			ch[4].setVisibility(View.INVISIBLE);
		} else if (mvalue == 8) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.INVISIBLE);
			ch[4].setVisibility(View.INVISIBLE);
		} else if (mvalue == 9) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.INVISIBLE);
			ch[4].setVisibility(View.INVISIBLE);
		} else if (mvalue == 10) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.VISIBLE);
		}
		// A box the category hides is none of its choices, so it does not stay ticked.
		for (int k = 0; k < 5; k++) {
			if (ch[k].getVisibility() == View.INVISIBLE) {
				// Unticking fires that box's listener, which resets its checkValue so the
				// three-box count stays correct.
				ch[k].setChecked(false);
			}
		}
		// Categories 12 and 13 have no sub-category list here (no query), so no labels are read.
		if (mvalue != 0 && query != null) {

			mydb.openDataBase();
			DB = mydb.getDb();
			if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
				// Labels go to ch[0], ch[1] and so on in the order SQLite returns the rows, so the
				// query must return at most five rows.
				Cursor cur = DB.rawQuery(query, null);
				if (cur != null) {
					cur.move(0);
					int i=0;
					while (cur.moveToNext()) {
						ch[i].setText(cur.getString(1));
						Log.i("",i+"@"+cur.getString(1));
						i++;
					}
				}
				DB.close();
			}
		}
	}

	/**
	 * Does nothing. The date button's own listener replaced this activity as its click listener.
	 */
	@Override
	public void onClick(View v) {

	}

	public void onClick_ll_storm_water(View v) {
		cf.showMsg("1");
	}

	/**
	 * Each of these handlers sets categoryId directly, without moving the spinner, and shows that
	 * category's boxes.
	 */
	public void onClick_ll_solid_waste(View v) {
		categoryId = 2;
		show_subcategory(categoryId);
	}

	public void onClick_ll_cat_road(View v) {
		categoryId = 3;
		show_subcategory(categoryId);
	}

	public void on_click_cat_water(View v) {
		categoryId = 7;
		show_subcategory(categoryId);
	}

	public void on_click_environmental_issue(View v) {
		categoryId = 10;
		show_subcategory(categoryId);
	}

	public void onClick_ll_public_health(View v) {
		categoryId = 11;
		show_subcategory(categoryId);
	}

	/**
	 * Uses the same category-to-sub_id mapping as the spinner listener. In addition, it offers
	 * More issues only when Page is not 4, 5, 6 or 7, and hides it for category 0.
	 */
	public void show_subcategory(int mvalue) {
		String query = null;
		if (mvalue != 0) {

			if (mvalue == 1) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('1','2','3','4','5') and preference_id="+GlobalVars.preference_id;
			} else if (mvalue == 2) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('6','7','8','9') and preference_id="+GlobalVars.preference_id;
			} else if (mvalue == 3) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('11','12','13','14') and preference_id="+GlobalVars.preference_id;
			} else if (mvalue == 4) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('15','16','17','18') and preference_id="+GlobalVars.preference_id;
			} else if (mvalue == 5) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('19','20','21','22') and preference_id="+GlobalVars.preference_id;
			} else if (mvalue == 6) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('40','41','42','43') and preference_id="+GlobalVars.preference_id;

			} else if (mvalue == 7) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('23','24','25') and preference_id="+GlobalVars.preference_id;
			} else if (mvalue == 8) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('26','27','28') and preference_id="+GlobalVars.preference_id;
			} else if (mvalue == 9) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('29','30','31') and preference_id="+GlobalVars.preference_id;
			} else if (mvalue == 10) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('32','33','34','35','36') and preference_id="+GlobalVars.preference_id;
			} else if (mvalue == 11) {
				query = "select sub_id,subcategory from subcategory_data where sub_id in('37','38','39') and preference_id="+GlobalVars.preference_id;
			}
			if (GlobalVars.Page!=4 && GlobalVars.Page!=5 && GlobalVars.Page!=6 && GlobalVars.Page!=7) {
				more_issues.setVisibility(View.VISIBLE);
			} else {
				more_issues.setVisibility(View.GONE);
			}
			populate_box(mvalue, query);
		}
		else
		{
			more_issues.setVisibility(View.GONE);
		}
		// The readiness test here uses mvalue, which the handlers above have just copied into
		// categoryId.
		if (checkbok() && cf.checkSpinner(mvalue)
				&& (rd1.isChecked() || rd2.isChecked() || rd3.isChecked() || rd4.isChecked() ) && !et.getText().toString().equals("")) {
			safe.setBackgroundResource(R.drawable.next1);
		}else{
			safe.setBackgroundResource(R.drawable.next);
		}
	}

	/**
	 * Stores the category and box states in GlobalVars before the camera or gallery takes over, in
	 * the same "@" form that update writes to m17. onCreate restores them when taken is 1.
	 */
	public void takePhoto(View vw) {
		GlobalVars.saved_page = "M1serveypart21";
		GlobalVars.saved_category_id = categoryId;
		GlobalVars.saved_checked_boxes = ch[0].isChecked()
				+ "@" + ch[1].isChecked()
				+ "@" + ch[2].isChecked()
				+ "@" + ch[3].isChecked()
				+ "@" + ch[4].isChecked();
		// Type 2 is the only photo slot that the popup and onActivityResult act on.
		image_type=2;
		upload_photo_popup();
	}

	int image_type=0;


	/**
	 * Shows a borderless dialog with Camera, Gallery and Remove choices. Remove is offered only
	 * for slot 2, and only when GlobalVars.bitmap_img_two already holds a bitmap.
	 */
	void upload_photo_popup() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.upload_photo_popup);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setTitle("Upload Photo");
		TextView RR_Camera = (TextView) dialog.findViewById(R.id.RR_Camera);
		TextView RR_Gallery = (TextView) dialog.findViewById(R.id.RR_Gallery);
		TextView RR_RemovePhoto = (TextView) dialog.findViewById(R.id.RR_RemovePhoto);
		RR_RemovePhoto.setVisibility(View.GONE);
		if (image_type == 2) {
			if (GlobalVars.bitmap_img_two != null) {
				RR_RemovePhoto.setVisibility(View.VISIBLE);
			}
		}

		RR_Gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The pick runs over the external image store. Its result arrives with
				// CAMERA_PIC_REQUEST1 and is handled by the gallery branch of onActivityResult.
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, CAMERA_PIC_REQUEST1);
				dialog.dismiss();
			}
		});
		RR_Camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, CAMERA_PIC_REQUEST);
				dialog.dismiss();
			}
		});
		RR_RemovePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both the global and the page bitmap, and puts the placeholder icon back
				// in the image view.
				if (image_type == 2) {
					GlobalVars.bitmap_img_two = null;
					image_to_be_sent = null;
					if (img == null) {
						img = (ImageView) findViewById(R.id.img_photo);
					}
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
		// The camera returns a small bitmap in the "data" extra. It is scaled to 150 by 150 pixels
		// before it is shown and kept.
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
			Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
			Bitmap thumbnail1= Bitmap.createScaledBitmap(thumbnail, 150, 150, true);
			if (image_type == 2) {
				GlobalVars.bitmap_img_two = thumbnail1;
				image_to_be_sent = thumbnail1;
				img = (ImageView) findViewById(R.id.img_photo);
				img.setImageBitmap(thumbnail1);
			}
		} else {
			// This branch handles any other result, including a cancelled camera. With no data
			// URI, nothing happens.
			if (data != null && data.getData() != null) {
				selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// The DATA column gives the file path of the picked image. moveToFirst assumes
					// the query returned a row.
					Cursor cursor = getContentResolver().query(selectedImageUri,filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String imageFilePath = cursor.getString(columnIndex);
					cursor.close();
					// Without a file path, or a file that can't be decoded, there is no photo to
					// take.
					if (imageFilePath == null) {
						return;
					}
					File photos = new File(imageFilePath);
					Bitmap b = decodeFile(photos);
					if (b == null) {
						return;
					}
					// A picked image is scaled to the same 150 by 150 pixels as a camera shot.
					Bitmap b1 = Bitmap.createScaledBitmap(b, 150, 150, true);
					if (image_type == 2) {
						GlobalVars.bitmap_img_two = b1;
						image_to_be_sent = b1;
						Log.d("order_bitmap_img_one", "" + GlobalVars.bitmap_img_two);
						img = (ImageView) findViewById(R.id.img_photo);
						img.setImageBitmap(b1);
					}
					cursor.close();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Finds the sample size by halving both sides until either half would drop below 70 pixels,
	 * adding one to scale for each halving. For example, 1000x800 halves to 500x400 (scale 2),
	 * 250x200 (scale 3) and 125x100 (scale 4); the next half, 62, is below 70, so the result is 4.
	 * It returns null if the file is missing.
	 */
	private Bitmap decodeFile(File f) {
		try {
			final int IMAGE_MAX_SIZE = 70;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call reads only the width and height, not the
			// pixels.
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			int scale = 1;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			while (true) {
				if (width_tmp / 2 < IMAGE_MAX_SIZE
						|| height_tmp / 2 < IMAGE_MAX_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Encodes the bitmap as JPEG at quality 75 and returns the bytes as Base64 text.
	 */
	public String ConvertBitmapToBase64String(Bitmap bitmap) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bao);
		byte[] imgData = bao.toByteArray();
		return Base64.encodeBytes(imgData);
	}

	/**
	 * Sets the spinner prompt and reads the query's (id, name) rows into a local list of IDName.
	 * The first column must parse as an integer.
	 */
	public void populatesub(final Spinner spn_ward, String query_final) {
		spn_ward.setPrompt("Problem Sub-Categories");
		String query = query_final;
		ArrayList<IDName> ward = new ArrayList<IDName>();
		mydb.openDataBase();
		DB = mydb.getDb();
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					IDName idname1 = new IDName(Integer.parseInt(cur.getString(0)),cur.getString(1));
					ward.add(idname1);
				}
			}
			DB.close();
		}
	}

	/**
	 * Reads time_taken for row GlobalVars.id into timeTaken. Any exception is reported through
	 * cf.showMsg with its message.
	 */
	public void getTimeTaken() {
		try {
			String query = "select time_taken from leg_survey_data where leg_survey_id=" + GlobalVars.id;
			mydb.openDataBase();
			DB = mydb.getDb();
			if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
				Cursor cur = DB.rawQuery(query, null);
				if (cur != null) {
					// If several rows match, the last one wins. If none match, timeTaken keeps its
					// earlier value.
					cur.move(0);
					while (cur.moveToNext()) {
						timeTaken = cur.getLong(0);
					}
				}
			}
			DB.close();
		} catch (SQLException ex1) {
			cf.showMsg(ex1.getMessage().toString());
		} catch (Exception ex) {
			cf.showMsg(ex.getMessage().toString());
		}
	}

	/**
	 * Returns district_name for the given id, or an empty string when the query fails or finds no
	 * row. The id is compared as quoted text.
	 */
	public String getCityd(int cityID) {
		mydb.openDataBase();
		DB = mydb.getDb();
		String cityName = "";
		String query = "select district_name from district where district_id='"
				+ cityID	+ "'";
		Cursor cur = null;
		try {
			cur = DB.rawQuery(query, null);
		} catch (SQLException ex) {
			cf.showMsg(ex.getMessage());
		}
		if (cur != null) {
			if (cur.getCount() > 0) {
				try {
					cur.moveToFirst();
					cityName = cur.getString(0);

				} catch (Exception ae) {
				}
			}

		}
		return cityName;
	}

	@SuppressWarnings("deprecation")
	public void setCurrentDateOnView() {

		dp = (DatePicker) findViewById(R.id.datePicker1);

		// Get current date by calender
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		dp.init(year, month, day, null);
		tv_date.setText(new StringBuilder()
				.append(day).append("-").append(month + 1)
				.append("-").append(year).append(" "));
	}

	/**
	 * Stores the picked date in the fields and keeps the inline picker dp in step with the dialog.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

				@SuppressWarnings("deprecation")
				public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
					year = selectedYear;
					month = selectedMonth;
					day = selectedDay;
					tv_date.setText(new StringBuilder()
							.append(day).append("-").append(month + 1)
							.append("-").append(year).append(" "));
					dp.init(year, month, day, null);

				}
			};

	/**
	 * The managed-dialog API calls this once per id and reuses the dialog afterwards, so year,
	 * month and day seed it only the first time. Ids other than DATE_DIALOG_ID get null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, datePickerListener, year, month,
						day);
		}
		return null;
	}

	/**
	 * Allows the address to be typed by hand.
	 */
	public void takemanltlg(View v) {

		img_address.setEnabled(true);

	}
	/**
	 * Locks the address field and opens the map. When the map sets GlobalVars.MAPSLT, onResume
	 * reads the picked LAT and LNG and looks up their address.
	 */
	public void takeltlg(View v) {
		img_address.setEnabled(false);
		Intent ltlg= new Intent(M1serveypart21.this,MapsActivity.class);
		startActivity(ltlg);
	}


	/**
	 * super is not called, so back never closes the page directly. It asks for confirmation, with
	 * the message and button labels chosen by preference_id (1, 2, or any other value). Yes calls
	 * cf.exitApplication and No only closes the dialog.
	 */
	public void onBackPressed() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(M1serveypart21.this);
		if (GlobalVars.preference_id == 1) {
			builder.setMessage(GlobalVars.exit_message);
			builder.setCancelable(false);
			builder.setPositiveButton(
					R.string.rd_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							cf.exitApplication();
						}
					}
			);
			builder.setNegativeButton(R.string.rd_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
		} else if (GlobalVars.preference_id == 2) {
			builder.setMessage(R.string.exitsin);
			builder.setCancelable(false);
			builder.setPositiveButton(
					R.string.rd_yess,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int id) {
							cf.exitApplication();

						}
					}
			);
			builder.setNegativeButton(
					R.string.rd_nos,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int id) {
							dialog.cancel();
						}
					});
		} else {
			builder.setMessage(R.string.exittam);
			builder.setCancelable(false);
			builder.setPositiveButton(
					R.string.rd_yest,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int id) {
							cf.exitApplication();
						}
					}
			);
			builder.setNegativeButton(
					R.string.rd_not,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int id) {
							dialog.cancel();

						}
					});
		}
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Saves without the readiness test. Resetting taken stops a later onCreate from running the
	 * photo-return restore.
	 */
	public void btnSave(View vw) {
		update();
		GlobalVars.taken=0;
	}

	@SuppressWarnings("deprecation")
	public void CloseEnumeraton() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(M1serveypart21.this);
		if (GlobalVars.preference_id == 1) {
			GlobalVars.home_message="Close enumeration?";
			yes = "Yes";
			no = "No";
			builder.setMessage(GlobalVars.home_message);
		} else if (GlobalVars.preference_id == 2) {
			yes = "Yes";
			no = "No";
			builder.setMessage(R.string.enumsin);
		} else {
			yes = "Yes";
			no = "No";
			builder.setMessage(R.string.enumtam);
		}
		builder.setCancelable(false);
		builder.setPositiveButton(
				yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						cf.showMsg(GlobalVars.save_message);
						cf.goToHome();

					}
				}
		);
		builder.setNegativeButton(no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						GlobalVars.update = true;
						cf.showMsg(GlobalVars.save_message);

					}
				});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	@SuppressWarnings("null")
	public void update() {
		// Page is set to 4 unless it is already 5, 6 or 7, which keeps those values for the Next
		// and More issues checks.
		if(GlobalVars.Page==5 || GlobalVars.Page==6 || GlobalVars.Page==7)
		{}
		else
		{
			GlobalVars.Page= 4;
		}
		mydb.openDataBase();
		DB = mydb.getDb();
		// Nothing is written unless the database is open and writable.
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {

			ContentValues values = new ContentValues();
			values.put("m16", categoryId);
			values.put("m17", ch[0].isChecked()
					+ "@" + ch[1].isChecked()
					+ "@" + ch[2].isChecked()
					+ "@" + ch[3].isChecked()
					+ "@" + ch[4].isChecked());
			// The image column is written when this page holds a photo (taken, picked or loaded).
			// Otherwise the image already stored is kept.
			if (image_to_be_sent != null) {
				values.put("m18", cf.ConvertBitmapToBase64String(image_to_be_sent));
			}
			// m19 and m39 both receive selectedOption1.
			values.put("m19", selectedOption1);
			values.put("m20", selectedOption2);
			// The time on this page is added to the stored total. GlobalVars.time is set in
			// onCreate, and the value is in milliseconds. For example, a
			// stored 60000 plus 30000 ms spent here saves 90000. The mark then restarts, so a
			// second save adds only the time since the first.
			timeTaken = timeTaken + (System.currentTimeMillis() - GlobalVars.time);
			GlobalVars.time = System.currentTimeMillis();
			values.put("time_taken", timeTaken);
			// page_status 4 is written on every save from this page.
			values.put("page_status", 4);
			values.put("m36", img_ltlg.getText().toString());
			values.put("m37", tv_date.getText().toString());
			// A blank address is not written, so the stored m38 survives.
			if (!img_address.getText().toString().equals(""))
				values.put("m38", img_address.getText().toString());
			values.put("m39", selectedOption1);
			query_desc =  et.getText().toString();
			values.put("m40",query_desc);

			Log.v("M1serveypart1","m1Serveypart1 ... time taken in minute=" + timeTaken);
			System.out.println("m1Serveypart1="+timeTaken);
			try {
				// Only the row with leg_survey_id equal to GlobalVars.id changes. If no row
				// matches, nothing is written.
				String strFilter = "leg_survey_id=" + GlobalVars.id;
				DB.update("leg_survey_data", values, strFilter, null);
				DB.close();
			} catch (SQLException e) {
				cf.showMsg(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * When Page is 5, 6 or 7, the page saves and goes on to M1serveypart22 without the readiness
	 * test. Otherwise it must pass the test to save and open ThanksActivity, and a failure shows
	 * GlobalVars.spinner_message instead.
	 */
	public void btnNext(View vw){
		if(GlobalVars.Page==5 || GlobalVars.Page==6 || GlobalVars.Page==7)
		{
			update();
			GlobalVars.taken=0;
			Intent login = new Intent(this, M1serveypart22.class);
			startActivity(login);
			finish();
		}
		else
		{
			if (checkbok() && cf.checkSpinner(categoryId)
					&& (rd1.isChecked() || rd2.isChecked()|| rd3.isChecked()|| rd4.isChecked() )&& !et.getText().toString().equals("")) {
				update();
				GlobalVars.taken=0;
				Intent login = new Intent(this, ThanksActivity.class);
				startActivity(login);
				finish();
			}
			else{
				cf.showMsg("" + GlobalVars.spinner_message);
			}
		}
	}

	/**
	 * Needs the full readiness test and does nothing otherwise. back is set to false so the next
	 * page is not treated as a return, and then the page saves and opens M1serveypart22.
	 */
	public void Moreissues(View vw){
		if (checkbok() && cf.checkSpinner(categoryId)
				&& (rd1.isChecked() || rd2.isChecked()|| rd3.isChecked()|| rd4.isChecked() )&& !et.getText().toString().equals("")) {
			GlobalVars.back=false;
			update();
			GlobalVars.taken=0;
			Intent login = new Intent(this, M1serveypart22.class);
			startActivity(login);
			finish();
		}
	}

	/**
	 * Leaves without saving. back is the flag this page's onCreate also reads to decide whether to
	 * reload saved answers.
	 */
	public void btnPrev(View vw){
		GlobalVars.taken=0;
		GlobalVars.back=true;
		Intent login = new Intent(this, M1serveypart1.class);
		startActivity(login);
		finish();
	}

	/**
	 * Leaves for Home1 without saving.
	 */
	public void btnHome(View vw){
		Intent login = new Intent(this,Home1.class);
		startActivity(login);
		finish();
	}

	public void btnClose(View vw) {
		cf.exitApplication();
	}


	/**
	 * TextWatcher bound to the EditText passed in.
	 */
	private class inputvalidater implements TextWatcher {
		EditText et;

		private inputvalidater(EditText e) {
			et = e;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
									  int count) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				// An empty field gets an error and the btn_next1 background. The readiness test
				// below then fails on the empty text, so the background ends as next. Any
				// exception in the handler is swallowed.
				if (s.length() == 0) {
					et.setError("Problem description can not be blank!");
					safe.setBackgroundResource(R.drawable.btn_next1);
				}
				if (checkbok() && cf.checkSpinner(categoryId)
						&& (rd1.isChecked() || rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
					safe.setBackgroundResource(R.drawable.next1);
				}else{
					safe.setBackgroundResource(R.drawable.next);
				}
			} catch (Exception ae) {

			}

		}
	}

}
