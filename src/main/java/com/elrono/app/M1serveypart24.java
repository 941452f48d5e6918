/*
 * Runs one page of a survey form that records a problem: a category chosen from a spinner or from
 * layout tiles, up to three of five sub-category checkboxes whose labels come from
 * subcategory_data, one of four radio options, a description, a date, coordinates with an address,
 * and an optional photo. onCreate binds the views and restores earlier input. That input comes
 * from GlobalVars after a photo round trip, or from the leg_survey_data row via updatefield when
 * coming back or updating; populateProb then fills the spinner. onResume fills the location and
 * attaches the radio listener. Every change re-runs the same readiness test to switch the Next
 * button's image. btnSave and btnNext write the row for GlobalVars.id through update(), and
 * btnNext moves on to ThanksActivity only when that test passes.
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
import android.graphics.Color;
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

/**
 * Instance fields carry the page state between lifecycle callbacks, listeners and the save path.
 * update() reads categoryId, the checkbox states, selectedOption1, selectedOption2,
 * image_to_be_sent and timeTaken from here.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class M1serveypart24 extends Activity implements View.OnClickListener {
	MyDbHelper mydb;
	SQLiteDatabase DB;
	Spinner spn_name1;
	Commonfunctions cf = null;
	Button more_issues;
	RadioButton rd1, rd2, rd3, rd4;
	RadioGroup rb;
	TextView mtv1, mtv2, mtv3, mtv4, mtv5, tvCity, tvModule;
	TextView heading, img_ltlg;
	/**
	 * Only ch[0] to ch[4] are bound to views and read anywhere in this class; the remaining slots
	 * stay null.
	 */
	CheckBox ch[] = new CheckBox[10];
	EditText et, img_address;
	/**
	 * The two request codes let onActivityResult tell a camera capture from a gallery pick.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337,CAMERA_PIC_REQUEST1=1338;
	/**
	 * Category to preselect when the spinner is filled. It is set from GlobalVars after a photo
	 * round trip or from column m31 in updatefield, and stays 0 otherwise.
	 */
	int savedCategoryId = 0;
	TextView tv_date;
	/**
	 * Checkbox states in the "@"-joined form that update() writes to m32.
	 */
	String  savedCheckedOptions = "";
	/**
	 * selectedOption1 is 0 until a radio option is picked or restored. selectedOption2 keeps its
	 * initial 0 in this class, so m35 is written as 0.
	 */
	int categoryId = 0, unusedCode12 = 0, unusedCode14 = 0,unusedCode15=0,
			 selectedOption1 = 0,selectedOption2 = 0;
	RadioButton rd[] = new RadioButton[6];
			String chk_value = "";
	/**
	 * Sum of the five 0/1 flags below, recomputed by each checkbox listener.
	 */
	int checkedTotal = 0;
	int checkValue1=0,checkValue2=0,checkValue3=0,checkValue4=0,checkValue0=0;
	Button btn_date, btn_photo;
	/**
	 * Passed to showDialog by the date button and matched again in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 999;
	DatePicker dp=null;
	/**
	 * Calendar fields: month is 0-based here and shown as month + 1.
	 */
	int year = 0;
	int month = 0;
	int day = 0;
	/**
	 * Milliseconds spent on this record, loaded by getTimeTaken and advanced by update().
	 */
	long timeTaken;
	// Set once the page holds its place: a stored one, or the device fix of the first resume.
	boolean located = false;
	Button safe;
	Uri camerauri;
	String query_desc = "", yes, no;
	Uri selectedImageUri;
	Bitmap loaded_image;
	/**
	 * Set only on the photo-return path of onCreate.
	 */
	public boolean is_photo_captured;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Relaxing the thread policy to permitAll lets the blocking Geocoder call in onResume and
		// the database reads run on the UI thread without StrictMode penalties.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) 
		{
		    StrictMode.ThreadPolicy policy = 
		        new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		// The helper must exist before getCityd runs a few lines below.
		mydb = new MyDbHelper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1serveypart2);
		Log.e("M1serveypart24.java","onCreate called");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		cf = new Commonfunctions(this);
		tvCity = (TextView) findViewById(R.id.tvCity);
		// Shows the district name for GlobalVars.citycode, or an empty string when no row matches.
		tvCity.setText(getCityd(GlobalVars.citycode));
		tvModule = (TextView) findViewById(R.id.tvModule);
		tvModule.setText(GlobalVars.module_id);
		tv_date = (TextView) findViewById(R.id.tv_date);
		dp=(DatePicker) findViewById(R.id.datePicker1);
		btn_date=(Button) findViewById(R.id.btn_date);
		btn_date.setOnClickListener(this);
		// Replaces the listener set on the line above, so tapping the date button opens the dialog
		// built in onCreateDialog.
		btn_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			} 
			});
			// Starts the date at today; updatefield may later overwrite tv_date with the stored
			// text.
			setCurrentDateOnView();
		img_ltlg = (TextView) findViewById(R.id.img_ltlg);
		// Device coordinates shown at first; onResume may replace them with a map pick or leave a
		// restored value.
		img_ltlg.setText(GlobalVars.LATTITUDE + ","+ GlobalVars.LONGITUDE); 
		img_address = (EditText) findViewById(R.id.img_addresss);
		et = (EditText) findViewById(R.id.etxt_problem_reason);
		et.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			
			}

			// Only turns the Next image on when text is present. Clearing the field leaves it as
			// it is until a spinner, tile or radio handler re-runs the full test.
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s.length() != 0)
				{
					Button btn = (Button) findViewById(R.id.btnClose);
					btn.setBackgroundResource(R.drawable.next_f);
				}
			}
		});
		// The group holding rd1 to rd4; its child order gives the stored option number 1 to 4.
		rb = (RadioGroup) findViewById(R.id.res_water_hour6x);
		rd1 = (RadioButton) findViewById(R.id.rdb_Always6w);
		rd2 = (RadioButton) findViewById(R.id.rdb_Rarely6w);
		rd3 = (RadioButton) findViewById(R.id.rdb_Rarely6k);
		rd4 = (RadioButton) findViewById(R.id.rdb_Rarely6p);
		// Five sub-category boxes; populate_box shows, hides and labels them by category.
		ch[0] = (CheckBox) findViewById(R.id.checkBox1);
		ch[1] = (CheckBox) findViewById(R.id.checkBox2);
		ch[2] = (CheckBox) findViewById(R.id.checkBox3);
		ch[3] = (CheckBox) findViewById(R.id.checkBox4);
		ch[4] = (CheckBox) findViewById(R.id.checkBox5);
		// Each checkbox keeps a 0/1 flag in checkValue0..checkValue4, and their sum must not go over three. When
		// a fourth box is ticked, it is unticked again. setChecked(false) fires this listener
		// again, which sets the flag back to 0, so the total returns to 3.
		ch[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if(ch[0].isChecked())	 
	                	checkValue0=1;
	                else
	                	checkValue0=0;
	                // The total comes from the flags rather than from the views, so each listener
	                // must update its own flag before summing.
	                checkedTotal=checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;
			 		  if(checkedTotal>3)
				  		{
				  			if(checkedTotal>3)
				  			{
				  				cf.showMsg("You can choose only three");
					  			checkValue0=0;
					  			ch[0].setChecked(false);
				  			}
				  		}	
	            }
	        });
		ch[1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if(ch[1].isChecked())	 
	                	checkValue1=1;
	                else
	                	checkValue1=0;
	                checkedTotal=checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;
			 		  if(checkedTotal>3)
				  		{
				  				cf.showMsg("You can choose only three");
					  			checkValue1=0;
					  			ch[1].setChecked(false);
				  		}	
	            }
	        });
		ch[2].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if(ch[2].isChecked())	 
	                	checkValue2=1;
	                else
	                	checkValue2=0;
	                checkedTotal=checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;
			 		  if(checkedTotal>3)
				  		{
				  			if(checkedTotal>3)
				  			{
				  				cf.showMsg("You can choose only three");
					  			checkValue2=0;
					  			ch[2].setChecked(false);
				  			}
				  		}	
	            }
	        });
		ch[3].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if(ch[3].isChecked())	 
	                	checkValue3=1;
	                else
	                	checkValue3=0;
	                checkedTotal=checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;
			 		  if(checkedTotal>3)
				  		{
				  				cf.showMsg("You can choose only three");
					  			checkValue3=0;
					  			ch[3].setChecked(false);
				  		}	
	            }
	        });
		ch[4].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	            {
	                if(ch[4].isChecked())	 
	                	checkValue4=1;
	                else
	                	checkValue4=0;
	                checkedTotal=checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;
			 	 if(checkedTotal>3)
			  	 {
			  		cf.showMsg("You can choose only three");
				  	checkValue4=0;
				  	ch[4].setChecked(false);
			  	 }	
	            }
	        });
		// safe is the same btnClose view that the other handlers look up by id to set the Next
		// image.
		safe = (Button) this.findViewById(R.id.btnClose);
		more_issues = (Button) this.findViewById(R.id.more_issues);
		spn_name1 = (Spinner) this.findViewById(R.id.spn_name);
		// Start stamp for the elapsed time that update() adds to timeTaken.
		GlobalVars.time = System.currentTimeMillis();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		 // A taken value of 1 means the page is being rebuilt after a photo. The category and
		 // checkbox states come from what takePhoto stored in GlobalVars, and the photo URI comes
		 // from the intent's data.
		 if (GlobalVars.taken == 1)
		{
				savedCategoryId = GlobalVars.saved_category_id;
				savedCheckedOptions =GlobalVars.saved_checked_boxes;
				  // savedCheckedOptions holds five booleans joined by "@", in checkbox order, e.g.
				  // "true@false@true@false@false". Entry k restores ch[k].
				  String[] checkedStates = savedCheckedOptions.split("@");
				    for(int k=0;k<checkedStates.length;k++)
				   {
				    	ch[k].setChecked(Boolean.parseBoolean(checkedStates[k]));
				    }
			// If loading the bitmap fails, the exception is only printed and thumbnail1 stays
			// null.
			camerauri=getIntent().getData();
			Log.i("camerw",""+camerauri);
			ImageView image1 = (ImageView) this.findViewById(R.id.img_photo);
			thumbnail1 = null;
			try {
			thumbnail1 = MediaStore.Images.Media.getBitmap(
								  this.getContentResolver(), camerauri);
			} catch (FileNotFoundException e1) {
					e1.printStackTrace();
						} catch (IOException e1) {
					e1.printStackTrace();
			}
			// A null bitmap here means update() leaves the stored m33 as it is.
			image_to_be_sent = thumbnail1;
			image1.setImageURI(camerauri);
			// The rotation changes only the view; image_to_be_sent keeps the unrotated bitmap.
			image1.setRotation(90);

				is_photo_captured = true;
				

	}
		  	
		  	// Reloads a saved record when returning with Back or in update mode. This runs before
		  	// populateProb so that savedCategoryId holds the saved category when the spinner is filled. The
		  	// time already spent on the record (on the earlier pages too) is always loaded.
		  	if (GlobalVars.back  || GlobalVars.update) {
		  		updatefield();
		 }	
		  	// Runs on every creation, so the stored total survives for both new and reloaded
		  	// records.
		  	getTimeTaken();
	
			// The spinner's selection listener, attached inside populateProb, sets categoryId and
			// labels the checkboxes for the chosen category.
			populateProb(spn_name1);
			more_issues = (Button) this.findViewById(R.id.more_issues);
			// Hidden at start; show_subcategory may show it again depending on GlobalVars.Page.
			more_issues.setVisibility(View.GONE);
			
	}
	public void onResume()
	{
		super.onResume();
		
		  // A set EXIT_APP flag sends the user to SplashScreen and closes this page; the flag is
		  // cleared first so the next resume does not repeat it.
		  if(GlobalVars.EXIT_APP)
          {
          	GlobalVars.EXIT_APP = false;
          	Intent openhome = new Intent(this, SplashScreen.class);
          	startActivity(openhome);
          	finish();
          }
		 
		 // When a point was picked on the map, MAPSLT selects those coordinates instead of the
		 // device ones. The device branch fills only a page that has no place yet, so a stored
		 // place, a map pick or a typed address is not overwritten unless a point was just picked
		 // on the map.
		 if(GlobalVars.MAPSLT)
        {
        	
        	// Map-picked coordinates are shown as "lat,lng". The address is looked up only when
        	// online; otherwise a message is shown and the address field keeps its text.
        	img_ltlg.setText(GlobalVars.LAT + "," + GlobalVars.LNG);
        	if(cf.isOnline())
        	{
        	 img_address.setText(getAddressFromLocation(GlobalVars.LAT, GlobalVars.LNG, getApplicationContext()));
        	}
        	else
        	{
        		cf.showMsg("No Connection !");
        	}
        } else if(!GlobalVars.MAPSLT && !GlobalVars.back && !located)
        {
        	// Device coordinates, used only on the first resume of a fresh page that did not
        	// arrive through Back.
        	img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
        	if(cf.isOnline())
        	{
        		img_address.setText(getAddressFromLocation(GlobalVars.LATTITUDE,GlobalVars.LONGITUDE, getApplicationContext()));
        	}
        	else
        	{
        		cf.showMsg("No Connection !");
        	}
        }
        // Cleared so a later resume without a new map pick keeps the place shown.
        GlobalVars.MAPSLT = false;
        located = true;
        
        
        // A new listener is attached on each resume and replaces the previous one.
        rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	   public void onCheckedChanged(RadioGroup group, int checkedId) {

        	        RadioButton checkedRadioButton = (RadioButton)findViewById(checkedId);
        	        // The checked button's position among the group's children, which becomes the
        	        // 1-based option number below.
        	        int radioButtonID = group.getCheckedRadioButtonId();
        	        View radioButton = group.findViewById(radioButtonID);
        	        // selectedOption1 is 1-based: the first button in the group gives 1. updatefield maps the
        	        // stored values 1..4 back to rd1..rd4.
        	        selectedOption1 = group.indexOfChild(radioButton);
        	        selectedOption1 = selectedOption1 + 1;
        	        // The Next-ready test used across the page: at least one checkbox, a category
        	        // accepted by cf.checkSpinner, one of the four options, and a non-empty
        	        // description. btnNext applies the same test.
        	        if (checkbok() && cf.checkSpinner(categoryId) && (rd1.isChecked() || rd2.isChecked()
        	        		|| rd3.isChecked() || rd4.isChecked()) && !et.getText().toString().equals(""))
        	        {
        	        	Button btn = (Button) findViewById(R.id.btnClose);
        				btn.setBackgroundResource(R.drawable.next_f);
					}else{
					safe.setBackgroundResource(R.drawable.btn_next1);
				}

        	        
        	   };});
  

        
	}
	
	public static String getAddressFromLocation(
            final Double lati, final Double longi, final Context context) {

        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String result = null;

        try 
        {
            // Asks for at most one result.
            final List<Address> list = geocoder.getFromLocation(lati,longi, 1);
            if (list != null && list.size() > 0)
            {
                final Address address = list.get(0);
                result = address.getAddressLine(0) + ", "+ address.getLocality();     
                Log.i("Address",""+result);
            }
        } 
        catch (IOException e) 
        {     
        	Toast.makeText(context, "Internet slow or not connected", Toast.LENGTH_LONG).show(); 
            Log.e("TAG", "Impossible to connect to Geocoder", e);
        }
        catch (final Throwable throwable)
        {
            
        	
        }

        return result;
    }
	public void radiobuttoninit() {
		rd[0] = (RadioButton) findViewById(R.id.rdb_Always6w);
		rd[1] = (RadioButton) findViewById(R.id.rdb_Rarely6w);
		rd[2] = (RadioButton) findViewById(R.id.rdb_Always6w2);
		rd[3] = (RadioButton) findViewById(R.id.rdb_Rarely6w2);
		rd[4] = (RadioButton) findViewById(R.id.rdb_Rarely6k2);
	}
	/**
	 * Shows or hides the five boxes by category id: 1 and 10 show five, 2 to 6 show four, and 7,
	 * 8, 9 and 11 show three. Any other id leaves visibility as it was. It then labels the boxes
	 * from the query rows. The counts match the sub_id lists built by the callers; for example,
	 * category 7 lists '23','24','25', and those three rows label ch[0] to ch[2].
	 */
	public void populate_box(int mvalue,String query_final) {
		// The table is made visible for every call, even when no branch below matches.
		TableLayout ch_table = (TableLayout) findViewById(R.id.ch_table);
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
			ch[4].setVisibility(View.GONE);

		} else if (mvalue == 3) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.GONE);
		} else if (mvalue == 4) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.GONE);
		} else if (mvalue == 5) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.GONE);
		} else if (mvalue == 6) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.GONE);
		} else if (mvalue == 7 || mvalue == 11) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.GONE);
			ch[4].setVisibility(View.GONE);
		} else if (mvalue == 8) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.GONE);
			ch[4].setVisibility(View.GONE);
		} else if (mvalue == 9) {
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.GONE);
			ch[4].setVisibility(View.GONE);
		} else if (mvalue == 10) 
		{
			ch[0].setVisibility(View.VISIBLE);
			ch[1].setVisibility(View.VISIBLE);
			ch[2].setVisibility(View.VISIBLE);
			ch[3].setVisibility(View.VISIBLE);
			ch[4].setVisibility(View.VISIBLE);

		}

	
		// A box the category hides is none of its choices, so it does not stay ticked.
		for (int k = 0; k < 5; k++) {
			// Unticking a hidden box fires its checked listener, which sets its flag to 0, so
			// checkedTotal stays in step with the views.
			if (ch[k].getVisibility() == View.GONE) {
				ch[k].setChecked(false);
			}
		}
		
		// Category 0 means nothing is chosen, and categories 12 and 13 have no sub-category list
		// here (no query), so the labels are left as they are.
		if (mvalue != 0 && query != null) {
			mydb.openDataBase();
			DB = mydb.getDb();
			if ((DB != null) && (DB.isOpen()) && (!DB.isReadOnly())) {
				// Rows are read in query order; column 1 is the sub-category text and becomes the
				// label of the next box.
				Cursor cur = DB.rawQuery(query, null);
				if (cur != null) {
					int cnt = 0;
					cur.move(0);

					while (cur.moveToNext()) {
						ch[cnt].setText(cur.getString(1));
						Log.i("",cnt+"@"+cur.getString(1));
						cnt = cnt + 1;
					}
				}

				DB.close();
				
			}
		}
	}

	public void updatefield() {
		// Reads ten columns in a fixed order: index 0 is the category, 1 the checkbox string, 2
		// the Base64 photo, 5 to 7 the coordinates, date and address, 8 the option number and 9
		// the description. Indexes 3 and 4 are not read.
		String query = "select m31,m32,m33,m34,m35,m66,m67,m68,m69,m70 from leg_survey_data where leg_survey_id="
				+ GlobalVars.id;
		mydb.openDataBase();
		DB = mydb.getDb();
		if ((DB != null) && (DB.isOpen()) && (!DB.isReadOnly())) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					// Each row overwrites the previous one, so with several matching rows the last
					// one decides.
					savedCategoryId = cur.getInt(0);
					savedCheckedOptions =cur.getString(1);
					 String[] checkedStates = savedCheckedOptions.split("@");
					    for(int k=0;k<checkedStates.length;k++)
					   {
					    	// Restoring a box fires its limit listener, so the 0/1 flags match the
					    	// restored states.
					    	ch[k].setChecked(Boolean.parseBoolean(checkedStates[k]));
					    }
					// An empty photo column leaves the placeholder image and image_to_be_sent
					// unchanged.
					if (!cur.getString(2).equals("")) 
					{
							Log.i("image",""+cur.getString(2));
							loaded_image = cf.ConvertEncodedBase64ToBitmap(cur.getString(2));
							ImageView image1 = (ImageView) this.findViewById(R.id.img_photo);
							image1.setImageBitmap(loaded_image);
							image_to_be_sent=loaded_image;
					}
					img_ltlg.setText(cur.getString(5), null);
					// -1 is what a new record's row holds until this page is saved.
					located = !"-1".equals(cur.getString(5));
					tv_date.setText(cur.getString(6), null);
					img_address.setText(cur.getString(7), null);
					// The loop ends on its first pass whenever the stored value is 1 to 4. Any
					// other value checks no option, and the loop simply runs four times doing
					// nothing.
					for (int i = 0,j=1; i < 4; i++,j++) 
					{
						if((cur.getInt(8)) ==1)
						{
						   
								rd1.setChecked(true);
								break;
						}
						else if((cur.getInt(8))==2)
						{
							
								rd2.setChecked(true);
								break;
						}
						else if((cur.getInt(8))==3)
						{
							
								rd3.setChecked(true);
								break;
						}
						else if((cur.getInt(8))==4)
						{
							
								rd4.setChecked(true);
								break;
						}
							
					}
					
					// Set directly because the group's listener is attached only later in
					// onResume, so checking rd1 to rd4 here does not update selectedOption1.
					selectedOption1 = cur.getInt(8);
					et.setText(cur.getString(9), null);
					}
		
			}
		}
		// A page reached through Back starts with the Next image on.
		if (GlobalVars.back) {
			Button btn = (Button) findViewById(R.id.btnClose);
			btn.setBackgroundResource(R.drawable.next_f);
		}
	}

		
	/**
	 * Fills the category spinner from problem_categ for the current preference_id. It passes savedCategoryId
	 * to fillSpinner, together with the category list.
	 */
	public void populateProb(Spinner spinner) {
		spinner.setPrompt(" ");
		// Categories are limited to the current preference_id; prob_id becomes the spinner item's
		// id.
		String query ="select prob_id,problem from problem_categ where preference_id="+GlobalVars.preference_id;
		Log.i("divisionqery",""+query);
		ArrayList<IDName> ward = new ArrayList<IDName>();
		mydb.openDataBase();
		DB = mydb.getDb();
		if ((DB != null) && (DB.isOpen()) && (!DB.isReadOnly())) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					// prob_id is stored as text and parsed; a non-numeric value would throw
					// NumberFormatException.
					IDName idname = new IDName(Integer.parseInt(cur.getString(0)), cur.getString(1));
					ward.add(idname);
				}
			}
			DB.close();
			
		}
		cf.fillSpinner(spinner, ward, savedCategoryId);
		/** Defining Listener for Spinner Item Selection */
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			
				// Runs on each spinner selection and is the only place the spinner sets
				// categoryId.
				IDName idname = (IDName) spinner.getSelectedItem();
				// categoryId holds the current category id. update() saves it as m31, and the Next checks
				// read it.
				categoryId = idname._id;
				String query_n = null;
				// Id 0 skips populate_box, so box visibility and labels stay as they were.
				if (categoryId != 0) {
					if(categoryId==1)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('1','2','3','4','5') and preference_id="+GlobalVars.preference_id;	
					}
					else if(categoryId==2)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('6','7','8','9') and preference_id="+GlobalVars.preference_id;	
					}
					else if(categoryId==3)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('11','12','13','14') and preference_id="+GlobalVars.preference_id;	
					}
					else if(categoryId==4)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('15','16','17','18') and preference_id="+GlobalVars.preference_id;	
					}
					else if(categoryId==5)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('19','20','21','22') and preference_id="+GlobalVars.preference_id;	
					}
					else if(categoryId==6)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('40','41','42','43') and preference_id="+GlobalVars.preference_id;	
					}
					else if(categoryId==7)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('23','24','25') and preference_id="+GlobalVars.preference_id;
					}
					else if(categoryId==8)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('26','27','28') and preference_id="+GlobalVars.preference_id;
					}
					else if(categoryId==9)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('29','30','31') and preference_id="+GlobalVars.preference_id;
					}
					else if(categoryId==10)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('32','33','34','35','36') and preference_id="+GlobalVars.preference_id;
					}
					
					else if(categoryId==11)
					{
				        query_n = "select sub_id,subcategory from subcategory_data where sub_id in('37','38','39') and preference_id="+GlobalVars.preference_id;
					}
					
						populate_box(categoryId,query_n);
						
				} 
				
				// Re-runs the Next-ready test, since a category change can hide and untick boxes.
				if (checkbok() && cf.checkSpinner(categoryId) && (rd1.isChecked() || rd2.isChecked()
						|| rd3.isChecked() || rd4.isChecked()) && !et.getText().toString().equals(""))
					 {
						safe.setBackgroundResource(R.drawable.next_f);
					 }else{
						 safe.setBackgroundResource(R.drawable.btn_next1);
					}
			}

			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
	}
	public void populatesub(Spinner spinner,String query_final) {
		spinner.setPrompt("Problem Sub-Categories");
		String query = query_final;
		ArrayList<IDName> ward = new ArrayList<IDName>();
		mydb.openDataBase();
		DB = mydb.getDb();
		if ((DB != null) && (DB.isOpen()) && (!DB.isReadOnly())) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					IDName idname = new IDName(Integer.parseInt(cur.getString(0)), cur.getString(1));
					ward.add(idname);
				}
			}
			DB.close();
		}
	}
	
	/**
	 * The layout's category tiles set categoryId directly, each to a fixed id, and then show its
	 * sub-categories.
	 */
	public void onClick_ll_solid_waste(View v) {
			categoryId = 2;
			// Tiles change categoryId without moving the spinner, so the two can show different
			// categories until the spinner is touched.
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
	 * Same id-to-sub_id mapping as the spinner listener (id 6 uses '40'..'43').
	 */
	public void show_subcategory(int categoryId)
	{
		// Id 0 hides the extra-issues button and runs only the readiness test.
		if (categoryId!=0) {
			String query = null;
			if(categoryId == 1)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('1','2','3','4','5') and preference_id="+GlobalVars.preference_id;	
			}
			else if(categoryId == 2)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('6','7','8','9') and preference_id="+GlobalVars.preference_id;	
			}
			else if(categoryId == 3)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('11','12','13','14') and preference_id="+GlobalVars.preference_id;	
			}
			else if(categoryId == 4)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('15','16','17','18') and preference_id="+GlobalVars.preference_id;	
			}
			else if(categoryId == 5)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('19','20','21','22') and preference_id="+GlobalVars.preference_id;	
			}
			else if(categoryId == 6)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('40','41','42','43') and preference_id="+GlobalVars.preference_id;	
			}
			else if(categoryId == 7)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('23','24','25') and preference_id="+GlobalVars.preference_id;
			}
			else if(categoryId == 8)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('26','27','28') and preference_id="+GlobalVars.preference_id;
			}
			else if(categoryId == 9)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('29','30','31') and preference_id="+GlobalVars.preference_id;
			}
			else if(categoryId == 10)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('32','33','34','35','36') and preference_id="+GlobalVars.preference_id;
			}
			
			else if(categoryId == 11)
			{
		        query = "select sub_id,subcategory from subcategory_data where sub_id in('37','38','39') and preference_id="+GlobalVars.preference_id;
			}
			
			// The button is shown unless GlobalVars.Page is 4 to 7; update() sets Page to 7, so
			// after a save it stays hidden.
			if ((GlobalVars.Page !=4) && (GlobalVars.Page !=5) && (GlobalVars.Page !=6) && (GlobalVars.Page !=7) ){
				more_issues.setVisibility(View.VISIBLE);
			}else{
				more_issues.setVisibility(View.GONE);
			}
				// Ids above 11 reach populate_box with a null query, so only visibility and
				// unticking apply.
				populate_box(categoryId,query);
			
		}
		else
		{	
			more_issues.setVisibility(View.GONE);
			
		}
		
		// Same readiness test as the spinner and radio handlers.
		if (checkbok() && cf.checkSpinner(categoryId) && (rd1.isChecked() || rd2.isChecked()
				|| rd3.isChecked() || rd4.isChecked()) && !et.getText().toString().equals("")) 
		{
			safe.setBackgroundResource(R.drawable.next_f);
		}else{
			 safe.setBackgroundResource(R.drawable.btn_next1);
		}
	}
	int image_type=0;
	/**
	 * Saves the page name, the category and the checkbox states in GlobalVars before leaving for
	 * the photo source. onCreate restores from them when GlobalVars.taken is 1.
	 */
	public void takePhoto(View vw)
	{
		GlobalVars.saved_page = "M1serveypart24";
		GlobalVars.saved_category_id=categoryId;
		// Same "@"-joined format as m32, e.g. "true@false@true@false@false".
		GlobalVars.saved_checked_boxes=ch[0].isChecked()+"@"+ch[1].isChecked()+"@"+ch[2].isChecked()+"@"+ch[3].isChecked()+"@"+ch[4].isChecked();
		// image_type 5 routes results to GlobalVars.bitmap_img_five throughout the photo code.
		image_type=5;
		upload_photo_popup();
	}
	
	/**
	 * Builds the three-choice photo dialog: camera, gallery, or remove. Each choice starts its
	 * action and then dismisses the dialog.
	 */
	void upload_photo_popup() {
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Dialog);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.upload_photo_popup);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setTitle("Upload Photo");
		TextView RR_Camera =(TextView)dialog.findViewById(R.id.RR_Camera);
		TextView RR_Gallery = (TextView) dialog.findViewById(R.id.RR_Gallery);
		TextView RR_RemovePhoto =(TextView)dialog.findViewById(R.id.RR_RemovePhoto);
		// Remove is offered only when a photo is held in bitmap_img_five.
		RR_RemovePhoto.setVisibility(View.GONE);
		if(image_type==5)
        {
			
			if(GlobalVars.bitmap_img_five!=null)
			{
				RR_RemovePhoto.setVisibility(View.VISIBLE);
			}
	    } 
		RR_Gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// This pick intent is the one launched; the result comes back with
				// CAMERA_PIC_REQUEST1.
				Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		        // onActivityResult handles this request in the non-camera branch.
		        startActivityForResult(i, CAMERA_PIC_REQUEST1);
		        dialog.dismiss();
			}
		});
		
		 RR_Camera.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) 
		        {
	            	 // No output URI is given, so the camera returns a small bitmap in the "data"
	            	 // extra, which onActivityResult reads.
	            	 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        	 startActivityForResult(intent, CAMERA_PIC_REQUEST);
		        	 dialog.dismiss();
		        }
		    });
		 RR_RemovePhoto.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) 
		        {
		        	if(image_type==5)
		        	{
		        		// Clears both the shared bitmap and the page's own copy, and shows the
		        		// placeholder icon.
		        		GlobalVars.bitmap_img_five=null;
		        		image_to_be_sent = null;
		        		img = (ImageView) findViewById(R.id.img_photo);
		        		img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
		        	}
		        		
		     	    dialog.dismiss();
		     	   cf.showMsg("Photo Removed!!");
		        }
		    });
		dialog.show();
	}
	ImageView img;
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	
		// Only a successful camera result takes this branch; every other result, including a
		// cancelled capture, falls to the else branch, where a null intent does nothing.
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK)  
		{  
			 Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
			 // Scaled to exactly 150 by 150, so the aspect ratio is not kept.
			 Bitmap thumbnail1 = Bitmap.createScaledBitmap(thumbnail, 150, 150, true);
			if(image_type==5)
	      	{
	      		GlobalVars.bitmap_img_five=thumbnail1;
	      		image_to_be_sent = thumbnail1;
	      		img = (ImageView) findViewById(R.id.img_photo);
	      		img.setImageBitmap(thumbnail1);
	      	}
		} 
		else
		{
			// Gallery branch: the picked URI is resolved to a file path through MediaStore and
			// then decoded from disk.
			if (data != null) 
			{
				 if(data.getData()!=null)
				    {
						if (null != data)  
						{
							selectedImageUri = data.getData();
							if (null != selectedImageUri)
							{
								// The DATA column holds the image's file path on the device.
								String[] filePathColumn = { MediaStore.Images.Media.DATA };
								Cursor cursor = getContentResolver().query(
										selectedImageUri, filePathColumn, null,
										null, null);
								cursor.moveToFirst();
								int columnIndex = cursor
										.getColumnIndex(filePathColumn[0]);
								String imageFilePath = cursor
										.getString(columnIndex);
								cursor.close();
								// Without a file path, or a file that can't be decoded, there is
								// no photo to take.
								if (imageFilePath == null) {
									return;
								}
								File photos = new File(imageFilePath);
								// decodeFile subsamples large images before the final scaling.
								Bitmap b = decodeFile(photos);
								if (b == null) {
									return;
								}
								// Scaled to 150 by 150, the same as camera photos, so both sources
								// store thumbnails of one size.
								Bitmap b1 = Bitmap.createScaledBitmap(b, 150,
										150, true);
								if (image_type == 5) 
								{
									GlobalVars.bitmap_img_five = b1;
									image_to_be_sent = b1;
									Log.d("order_bitmap_img_one",
											"" + GlobalVars.bitmap_img_five);
									img = (ImageView) findViewById(R.id.img_photo);
									img.setImageBitmap(b1);
								}

								cursor.close();
							}
						}
				    }
			}
			super.onActivityResult(requestCode, resultCode, data);
		
		}
	}

	/**
	 * Reads the image size first, picks a sample size, then decodes again with it. Returns null
	 * when the file is missing.
	 */
	private Bitmap decodeFile(File f) 
	{
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
			// decoded.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				// Halves both sizes while each half stays at least 70, adding 1 to scale each
				// time. For a 1000x800 image this gives 500x400, 250x200 and 125x100, then stops
				// because 62 is below 70, so scale is 4.
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The computed scale becomes the decoder's inSampleSize for the second pass.
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return null;
	}
	
	/**
	 * Returns the file path in the DATA column of the first row for the URI. managedQuery ties the
	 * cursor to the activity's lifecycle.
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
	 * Compresses to JPEG at quality 75 and encodes the bytes with the iharder Base64 library.
	 */
	public String ConvertBitmapToBase64String(Bitmap bitmap) {
		String encodedImage = "";
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bao);
		byte[] imgData = bao.toByteArray();
		encodedImage = Base64.encodeBytes(imgData);
		return encodedImage;
	}

	/**
	 * Reads the time already spent on this record into timeTaken. If there are several rows, the last
	 * one wins. Errors are shown as a message and leave timeTaken unchanged.
	 */
	public void getTimeTaken() {
		try{
		String query = "select time_taken from leg_survey_data where leg_survey_id="
				+ GlobalVars.id;
		mydb.openDataBase();
		DB = mydb.getDb();
		if ((DB != null) && (DB.isOpen()) && (!DB.isReadOnly())) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					timeTaken = cur.getLong(0);
				}
			}
		}
		// This close sits outside the open check; a null DB throws here, and the catch below shows
		// that as a message.
		DB.close();
		}
		catch (SQLException ex1) {
			cf.showMsg(ex1.getMessage().toString());
			
		} catch (Exception ex) {
			cf.showMsg(ex.getMessage().toString());
			
		}
	}
	
	/**
	 * Looks up the district name by id, returning an empty string when the query fails or finds no
	 * row.
	 */
	public String getCityd(int cityID) {
		mydb.openDataBase();
		DB = mydb.getDb();
		String cityName = "";
		// The id is compared as a quoted string value.
		String query = "select district_name from district where district_id='"+ cityID + "'";
		Cursor cur = null;
		try {
			cur = DB.rawQuery(query, null);
		} catch (SQLException ex) {
			cf.showMsg(ex.getMessage());
		}
		if ((cur != null) && (cur.getCount() > 0)) {
			try {
				cur.moveToFirst();
				cityName = cur.getString(0);
			} catch (Exception e) {
			}
		}
		return cityName;
	}
		
	/**
	 * Builds the date dialog from the year, month and day fields. Activity.showDialog keeps the
	 * created dialog, so later openings reuse it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, datePickerListener, year, month,day);
		} 
		return null;
	}
	/**
	 * Allows typing the address by hand; takeltlg disables it again.
	 */
	public void takemanltlg(View v)
	{
		img_address.setEnabled(true);
	
	}
	/**
	 * True when at least one of the five boxes is ticked; the nested checks amount to an OR over
	 * ch[0] to ch[4].
	 */
	public boolean checkbok() {

		boolean valid = true;
		if (!ch[0].isChecked()) {
			if (!ch[1].isChecked()) {
				if (!ch[2].isChecked()) {
					if (!ch[3].isChecked()) {
						if (!ch[4].isChecked()) {
							valid = false;
						}
					}
				}
			}
		}
		return valid;

	}
	/**
	 * Opens MapsActivity for a map pick. On return, onResume reads GlobalVars.MAPSLT with LAT and
	 * LNG.
	 */
	public void takeltlg(View v)
	{
		img_address.setEnabled(false);
		Intent ltlg = new Intent(this,MapsActivity.class); 
		startActivity(ltlg);
		
	}
	/**
	 * Stores the chosen date and shows it as day-month-year with a 1-based month, then moves the
	 * inline picker to the same date.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			tv_date.setText(day + "-" + (month + 1) + "-" + year + " ");
			dp.init(year, month, day, null);
		}
	};
	/**
	 * Left empty; the date button gets its own listener in onCreate.
	 */
	@Override
	public void onClick(View v) {
		
		}
	/**
	 * Sets the fields, the inline picker and tv_date to today's date in the same day-month-year
	 * format as the dialog.
	 */
	public void setCurrentDateOnView() {
		dp = (DatePicker) findViewById(R.id.datePicker1);
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// set current date into datepicker
		dp.init(year, month, day, null);
		tv_date.setText(day + "-" + (month + 1) + "-" + year + " ");
	}

	

		
/**
 * Back asks before leaving instead of returning to the previous page. The message and button texts
 * depend on preference_id 1, 2 or any other value, and yes calls cf.exitApplication.
 */
public void onBackPressed() {
        
		
		AlertDialog.Builder builder = new AlertDialog.Builder(M1serveypart24.this);
		
		if (GlobalVars.preference_id == 1)
		{
			builder.setMessage(GlobalVars.exit_message);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.rd_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					cf.exitApplication();
				}
			});
			builder.setNegativeButton(R.string.rd_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		} else if (GlobalVars.preference_id == 2)
		{
			builder.setMessage(R.string.exitsin);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.rd_yess, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					cf.exitApplication();
				}
			});
			builder.setNegativeButton(R.string.rd_nos, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}else 
		{
			builder.setMessage(R.string.exittam);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.rd_yest, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					cf.exitApplication();
				}
			});
			builder.setNegativeButton(R.string.rd_not, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}
		AlertDialog alert = builder.create();
		alert.show();
}

	public void btnSave(View vw)
	{
		// taken is reset before update(); the photo column m33 is written from image_to_be_sent
		// either way.
		GlobalVars.taken = 0;
		update();
	}

	/**
	 * preference_id picks the message; only preference 1 also sets GlobalVars.home_message. Yes
	 * goes home, and no keeps the user here with GlobalVars.update set.
	 */
	public void CloseEnumeraton() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				M1serveypart24.this);
		if (GlobalVars.preference_id == 1) {
			GlobalVars.home_message = "Close enumeration?";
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
		builder.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						cf.showMsg(GlobalVars.save_message);
						cf.goToHome();
					}
				});
		builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.cancel();
				// With update set, a later creation of this page reloads the saved row through
				// updatefield.
				GlobalVars.update = true;
				cf.showMsg(GlobalVars.save_message);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	Bitmap image_to_be_sent = null;
	Bitmap thumbnail1 = null;
	/**
	 * Writes the form into the row for GlobalVars.id and marks page_status 7. m33 is only written
	 * when the page holds a photo, and m68 only when the address is not empty, so otherwise the
	 * stored values are kept.
	 */
	public void update() {
		// Page 7 also keeps the extra-issues button hidden in show_subcategory.
		GlobalVars.Page = 7;
		mydb.openDataBase();
		DB = mydb.getDb();
		// When the database cannot be opened for writing, nothing is written and timeTaken is not
		// advanced.
		if ((DB != null) && (DB.isOpen()) && (!DB.isReadOnly())) {
			ContentValues values = new ContentValues();
			values.put("m31", categoryId);
			// Same "@"-joined format that onCreate and updatefield split back into the boxes.
			values.put("m32", ch[0].isChecked()+"@"+ch[1].isChecked()+"@"+ch[2].isChecked()+"@"
			+ch[3].isChecked()+"@"+ch[4].isChecked());
			if(image_to_be_sent != null)
	    	   {
			values.put("m33", cf.ConvertBitmapToBase64String(image_to_be_sent));
	    	   }
			// m34 and m69 both receive selectedOption1. selectedOption2 is written as m35.
			values.put("m34", selectedOption1);
			values.put("m35", selectedOption2);
			// Adds the milliseconds spent since onCreate or the last save. For example, a stored
			// 60000 plus 30000 on this page gives 90000.
			timeTaken = timeTaken + (System.currentTimeMillis() - GlobalVars.time);
			// The next save of this visit counts only the time after this one.
			GlobalVars.time = System.currentTimeMillis();
			values.put("time_taken", timeTaken);
			values.put("page_status", 7);
			// The coordinates are saved as the displayed "lat,lng" text, which updatefield puts
			// back unchanged.
			values.put("m66", img_ltlg.getText().toString());
			values.put("m67", tv_date.getText().toString());
			if (!img_address.getText().toString().equals("")) {
				values.put("m68", img_address.getText().toString());
			} 
			values.put("m69", selectedOption1);
			query_desc = et.getText().toString();
			values.put("m70", query_desc);
			Log.i("M1Serveypart24","time taken in minute="+timeTaken);
			System.out.println("m1Serveypart1=" + timeTaken);
			
			try {

				String strFilter = "leg_survey_id=" + GlobalVars.id;
				// Only rows whose leg_survey_id equals GlobalVars.id change; the returned row
				// count is not checked.
				DB.update("leg_survey_data", values, strFilter, null);
				DB.close();
			} catch (SQLException e) {
				cf.showMsg(e.getMessage());
				e.printStackTrace();
			}
		}
	}
		
	
    /**
     * Saves and moves on only when the readiness test passes; otherwise GlobalVars.spinner_message
     * is shown and nothing is saved.
     */
    public void btnNext(View vw)
	{
		if(checkbok() && cf.checkSpinner(categoryId) && (rd1.isChecked() || rd2.isChecked()
		 		|| rd3.isChecked() || rd4.isChecked()) && !et.getText().toString().equals(""))
		{
			update();
			// Cleared so the next page build does not take the photo-return path.
			GlobalVars.taken = 0;
			Intent login = new Intent(this, ThanksActivity.class);
			startActivity(login);
			finish();
		}
		else
		{
			cf.showMsg(""+GlobalVars.spinner_message);	
			
		}	
		
	}
	public void Moreissues(View vw)
	{
		
	}
	/**
	 * If this page is opened again while back is still set, onCreate reloads the row and onResume
	 * skips the device-location fill.
	 */
	public void btnPrev(View vw)
	{
		GlobalVars.back = true;
		Intent login = new Intent(this, M1serveypart23.class);
		startActivity(login);
		finish();
		
	}
	/**
	 * Leaves for Home1 without saving.
	 */
	public void btnHome(View vw)
	{
		Intent login = new Intent(this, Home1.class);
		startActivity(login);
		finish();
		
	}
	/**
	 * Exits through the same call as the exit dialog's yes button.
	 */
	public void btnClose(View vw)
	{
		cf.exitApplication();
	}

			
	/**
	 * A TextWatcher for the EditText passed in. On each change it marks an empty field with an
	 * error and re-runs the readiness test to set the Next image. Any exception is swallowed.
	 */
	private class inputvalidater implements TextWatcher {
		EditText  et;
		private inputvalidater(
				EditText ed) {
			et = ed;
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			try {
				if (s.length() == 0) {
					et.setError("Problem description can not be blank!");
					safe.setBackgroundResource(R.drawable.btn_next1);
				}
		
		// The readiness test reads the activity's own description field et rather than the
		// watcher's field.
		if (checkbok() && cf.checkSpinner(categoryId) && (rd1.isChecked() || rd2.isChecked()
		 		|| rd3.isChecked() || rd4.isChecked()) && !et.getText().toString().equals(""))
		{
			safe.setBackgroundResource(R.drawable.next_f);
		}
		else{
			safe.setBackgroundResource(R.drawable.btn_next1);
		}
			
			
		}
		
			catch (Exception e) {
		}
		
	}
	}
}
