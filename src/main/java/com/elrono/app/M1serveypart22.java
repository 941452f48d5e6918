/*
 * Runs one page of a multi-page survey form. The user picks a problem category from a spinner or
 * from category buttons, ticks up to three of its sub-category checkboxes, and chooses one of four
 * radio answers. The user also writes a description, sets a date and a place, and can attach a
 * photo. The answers live in widgets and a few fields, and update() writes them all to the
 * leg_survey_data row whose leg_survey_id is GlobalVars.id. GlobalVars carries the state shared
 * across pages: the record id, page number, back/update/taken flags and visit start time. Several
 * handlers repeat one readiness test that colors the next button green or grey.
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
import android.view.View.OnClickListener;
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
 * HONEYCOMB is the lowest API level this class targets; setRotation in onCreate needs API 11 or
 * later.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class M1serveypart22 extends Activity implements OnClickListener{
	 /**
	  * Request code for the camera capture intent. onActivityResult pairs it with RESULT_OK to
	  * tell a camera result from a gallery pick.
	  */
	 private static final int CAMERA_PIC_REQUEST = 1337;
	  /**
	   * Assigned in onCreate before any listener can fire. Messages, spinner filling, spinner
	   * checks and Base64 conversion go through it.
	   */
	  Commonfunctions cf = null;
	  /**
	   * Category id and box string restored from the saved row or from GlobalVars. populateProb
	   * preselects savedCategoryId in the spinner.
	   */
	  int savedCategoryId = 0;String savedCheckedOptions="";
	  /**
	   * categoryId is the current category, set by the spinner listener or the category click
	   * handlers. A value of 0 means none is chosen, which hides "more issues" and loads no boxes.
	   */
	  int categoryId = 0; int unusedCode12=0;int unusedCode14=0;
	  /**
	   * selectedOption1 stays 0 until the radio listener or updatefield sets it.
	   */
	  int unusedCode15=0;int selectedOption1=0;int selectedOption2=0;
	  Spinner spn_name1;RadioButton rd1, rd2, rd3, rd4;
	  /**
	   * The rd array is filled only by radiobuttoninit. The live radio answers are read through
	   * rd1..rd4.
	   */
	  RadioGroup rb;TextView mtv1,mtv2,mtv3,mtv4,mtv5;Uri camerauri;RadioButton[] rd = new RadioButton[6];
	  private ImageView img;EditText et;
	  /**
	   * Set when onCreate loads a photo from the intent's URI.
	   */
	  public boolean is_photo_captured = false;
	  Button btn_date,btn_photo,safe,more_issues;TextView tv_date, tvCity,tvModule,img_ltlg,heading;EditText img_address;	 
	  /**
	   * image_to_be_sent is the bitmap update() encodes into m23, and null leaves the stored photo
	   * as it is. Only ch[0]..ch[4] are bound to views.
	   */
	  Bitmap image_to_be_sent = null,thumbnail1 = null,loaded_image;CheckBox ch[]=new CheckBox[10];
	  /**
	   * checkValue0..checkValue4 mirror the five boxes as 0/1, kept by their listeners.
	   * checkedTotal is their last computed sum, and dp is the on-page picker kept in step with
	   * tv_date.
	   */
	  String chk_value="";int  checkedTotal=0,checkValue1=0,checkValue2=0,checkValue3=0,checkValue4=0,checkValue0=0;DatePicker dp = null;
	  /**
	   * year/month/day hold the page's date with a 0-based month, as Calendar gives it. timeTaken
	   * is milliseconds, loaded from time_taken by getTimeTaken.
	   */
	  int year = 0, month = 0, day = 0;long timeTaken;
	  // Set once the page holds its place: a stored one, or the device fix of the first resume.
	  boolean located = false;
	  /**
	   * query_desc is the description saved as m50, and yes/no are the button labels of
	   * CloseEnumeraton. DB is re-taken from mydb each time a method opens the database.
	   */
	  String query_desc = "",no,yes;MyDbHelper mydb;SQLiteDatabase DB; 
	  /**
	   * Request code for the gallery pick. image_type 3 selects the photo slot
	   * GlobalVars.bitmap_img_three, and the popup and result handler act on that slot only when
	   * it is 3.
	   */
	  Uri selectedImageUri;private static final int CAMERA_PIC_REQUEST1 = 1338;int image_type=0;
	  /**
	   * Passed to showDialog; onCreateDialog answers this id with the date picker dialog.
	   */
	  static final int DATE_DIALOG_ID = 999;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		   // A thread policy that permits everything keeps StrictMode from stopping the database
		   // reads and the Geocoder network lookups that run on the main thread.
		   if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		    {
		    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();StrictMode.setThreadPolicy(policy);
		    }
		   // Created before any view work because getCityd, called a few steps later, already
		   // queries the district table.
		   mydb = new MyDbHelper(this);
           super.onCreate(savedInstanceState);
	       setContentView(R.layout.m1serveypart2);
		   Log.e("M1serveypart22.java", "onCreate called");
		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		   cf= new Commonfunctions(this);
		   tvCity=(TextView)findViewById(R.id.tvCity);
		   // Shows the district name for GlobalVars.citycode; an unknown id leaves the view empty.
		   tvCity.setText(getCityd(GlobalVars.citycode));
		   tvModule=(TextView)findViewById(R.id.tvModule);
		   tvModule.setText(GlobalVars.module_id);
		   tv_date=(TextView)findViewById(R.id.tv_date);
		   dp = (DatePicker) findViewById(R.id.datePicker1);
		   btn_date=(Button) findViewById(R.id.btn_date);
		   btn_date.setOnClickListener(this);
		   // This listener replaces the activity set just before it, so a tap opens the date
		   // dialog and the activity's own empty onClick is not reached from this button.
		   btn_date.setOnClickListener(new View.OnClickListener() {
				 @SuppressWarnings("deprecation")
				public void onClick(View arg0) {
				     showDialog(DATE_DIALOG_ID);
			   }
			  });  
		    // Puts today's date into the picker, tv_date and year/month/day. updatefield may later
		    // overwrite tv_date with the saved date.
		    setCurrentDateOnView(); 
		   img_ltlg =(TextView)findViewById(R.id.img_ltlg);
		   // The device fix is shown first; onResume may replace it with a map pick, or
		   // updatefield with the stored place.
		   img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
		   img_address=(EditText)findViewById(R.id.img_addresss);
		   et = (EditText) findViewById(R.id.etxt_problem_reason);
		   // Acts only on non-empty text, so erasing the description does not grey the button
		   // here. Green needs a ticked box, a category passing checkSpinner, a radio answer and a
		   // description. safe is assigned further down, before updatefield writes the saved
		   // description and fires this watcher.
		   et.addTextChangedListener(new TextWatcher() {
					 public void onTextChanged(CharSequence s, int start, int before, int count) {
						 if (s.length() != 0) {
				     		if (checkbok() && cf. checkSpinner(categoryId) && (rd1.isChecked()||rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
				     		((Button) M1serveypart22.this.findViewById(R.id.btnClose)).setBackgroundResource(R.drawable.next1);	
				     		} else {
				     			safe.setBackgroundResource(R.drawable.btn_next1);//grey color btn
				     		}
				     	}
						}
						public void afterTextChanged(Editable s) {
						}
						public void beforeTextChanged(CharSequence s, int start,int count, int after) {
						}
					});		
		   // The four answers of one group. updatefield maps stored values 1..4 onto rd1..rd4 in
		   // this order.
		   rb = (RadioGroup) findViewById(R.id.res_water_hour6x);
		   rd1 = (RadioButton) findViewById(R.id.rdb_Always6w);
		   rd2 = (RadioButton) findViewById(R.id.rdb_Rarely6w);
		   rd3 = (RadioButton) findViewById(R.id.rdb_Rarely6k);
		   rd4 = (RadioButton) findViewById(R.id.rdb_Rarely6p);
		   ch[0] = (CheckBox)findViewById(R.id.checkBox1);
		   ch[1] = (CheckBox)findViewById(R.id.checkBox2);
		   ch[2] = (CheckBox)findViewById(R.id.checkBox3);
		   ch[3] = (CheckBox)findViewById(R.id.checkBox4);
		   ch[4] = (CheckBox)findViewById(R.id.checkBox5);		   
		   // The box listeners are registered before updatefield and the GlobalVars restore tick
		   // boxes, so restored ticks pass through them and the flags and three-box cap stay
		   // right.
		   ch[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {				
					   // Each checkbox has a 0/1 flag (checkValue0..checkValue4), and their sum is the number of
					   // ticked boxes. A fourth tick pushes the sum to 4, shows the message and
					   // unticks the box again. Unticking fires this listener once more with the
					   // box unchecked, which sets the flag back to 0 and leaves the sum at 3, so
					   // it does not loop.
					   if(ch[0].isChecked()){
						  checkValue0=1;
					   }
					   else {
						  checkValue0=0;
					   }
					   checkedTotal=checkValue0+checkValue1+checkValue2+checkValue3+checkValue4; 
					   if(checkedTotal>3){
							if(checkedTotal > 3){
								cf.showMsg("You can choose only three");
								checkValue0=0;	
								ch[0].setChecked(false);
							}
					   }
				}
		   });		   
			// Same three-box cap as the first listener, using its own flag checkValue1; ch[2],
			// ch[3] and ch[4] follow the same pattern.
			ch[1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {					
					   if(ch[1].isChecked()){
						  checkValue1=1;
						  
					   }
					   else {
						  checkValue1=0;
					   }
					   checkedTotal=checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;   
					   if(checkedTotal>3){							 
							if(checkedTotal > 3){
								cf.showMsg("You can choose only three");
								checkValue1=0;	
								ch[1].setChecked(false);
							}
					   }
				}
		   });		   
		   ch[2].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {			  
				   if(ch[2].isChecked()){
					  checkValue2=1;						
				   }
				   else {							 
					  checkValue2=0;
				   }
				   checkedTotal=checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;   
				   if(checkedTotal>3){						  
						if(checkedTotal > 3){
							cf.showMsg("You can choose only three");
							checkValue2=0;	
							ch[2].setChecked(false);
						}
				   }
							}
			});	   
		  ch[3].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {				  
				   if(ch[3].isChecked()){
					  checkValue3=1;							
				   }
				   else {							  
					  checkValue3=0;
				   }
				   checkedTotal=checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;  
				   if(checkedTotal>3){						 
						if(checkedTotal > 3){
							cf.showMsg("You can choose only three");
							checkValue3=0;	
							ch[3].setChecked(false);
						}	
				   }
			}
		  });
		   ch[4].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {			
				   if(ch[4].isChecked()){
					  checkValue4=1;							
				   }
				   else {
							  checkValue4=0;	  
				   }
				   checkedTotal=checkValue0+checkValue1+checkValue2+checkValue3+checkValue4;  
				   if(checkedTotal>3){
						if(checkedTotal > 3){
							cf.showMsg("You can choose only three");
							checkValue4=0;	
							ch[4].setChecked(false);
						}		
				   }
			}
			});
		  // safe and the next button share R.id.btnClose, so safe is the button whose background
		  // shows green or grey.
		  safe = (Button)findViewById(R.id.btnClose);
		  more_issues=(Button) findViewById(R.id.more_issues);
		  // The "more issues" button stays hidden until a category is chosen.
		  more_issues.setVisibility(View.GONE);
		  // Filled at the end of onCreate by populateProb.
		  spn_name1=(Spinner) findViewById(R.id.spn_name);
		  // This is the start of this visit's timing. update() adds the milliseconds elapsed since
		  // this moment, or since the last save, to the stored time_taken.
		  GlobalVars.time= System.currentTimeMillis();		  	 
		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		  // When returning to the form or editing an existing one, the saved answers are read
		  // before the spinner is filled. That lets populateProb preselect savedCategoryId.
		  // The earlier time_taken (the earlier pages' too) is always read.
		  if(GlobalVars.back || GlobalVars.update){
			  updatefield();
		  }
		  // Loads the stored time_taken so update() adds this visit to it instead of starting from
		  // zero.
		  getTimeTaken();
		  // When GlobalVars.taken is 1, category and box states come from GlobalVars, where
		  // takePhoto stores them, and the photo from the URI in this activity's intent.
		  if(GlobalVars.taken==1){
				savedCategoryId=GlobalVars.saved_category_id;
				savedCheckedOptions=GlobalVars.saved_checked_boxes ;
				// savedCheckedOptions holds five booleans joined by "@", in ch[0]..ch[4] order, for example
				// "true@false@false@true@false". parseBoolean turns anything other than "true"
				// into false.
				String checkedStates[] = savedCheckedOptions.split("@");
				// Expects at most five parts, one per bound box. takePhoto and update() always
				// build exactly five.
				for(int k=0;k<checkedStates.length;k++){
					ch[k].setChecked(Boolean.parseBoolean(checkedStates[k]));
				}
				 camerauri=getIntent().getData();
				  Log.i("camerw", ""+camerauri);
				  ImageView image1 =(ImageView)findViewById(R.id.img_photo);	
				  thumbnail1 = null;
					   try {
						// getBitmap reads the full image behind the URI. On a read error
						// thumbnail1 stays null, so image_to_be_sent is null and update() keeps
						// the stored photo.
						thumbnail1 = MediaStore.Images.Media.getBitmap(getContentResolver(), camerauri);
					   } catch (FileNotFoundException e1) {
						e1.printStackTrace();
					   } catch (IOException e1) {
						e1.printStackTrace();
					   }
					   image_to_be_sent=thumbnail1;
					   // Only the view is turned 90 degrees; the bitmap that update() encodes
					   // keeps its orientation.
					   image1.setImageURI(camerauri);image1.setRotation(90);
					   is_photo_captured = true;		  
				  
			  }
		  // Runs after both restores so the preselection uses savedCategoryId from updatefield or
		  // GlobalVars.
		  populateProb(spn_name1);
		  // Pages 6 and 7 never show "more issues"; on those pages btnNext saves and goes straight
		  // on to M1serveypart23.
		  if(GlobalVars.Page==6 || GlobalVars.Page==7) {
			  more_issues.setVisibility(View.GONE);
		  }
		  else {
			  more_issues.setVisibility(View.VISIBLE);
		  }
		  Log.e("M1surveypart22 ", " GlobalVars.Page = "+GlobalVars.Page );
		  
	 }
	 public void onResume(){
		   super.onResume();
		   // A pending exit request opens SplashScreen and finishes this activity. The flag is
		   // cleared first, and the rest of onResume still runs after finish().
		   if(GlobalVars.EXIT_APP)
			{
				GlobalVars.EXIT_APP= false;
				Intent login = new Intent(this,SplashScreen.class);
		     	startActivity(login);
		     	finish();
				
			}
		   // MAPSLT marks coordinates picked on the map (LAT/LNG). Otherwise the device fix
		   // (LATTITUDE/LONGITUDE) fills a page that has no place yet, so a stored place, a map
		   // pick or a typed address is kept unless a point was just picked on the map.
		   if(GlobalVars.MAPSLT){
			  
			  img_ltlg.setText(GlobalVars.LAT + "," + GlobalVars.LNG);		
			  // The address is looked up only when cf reports a connection. A null result from
			  // getAddressFromLocation shows as empty text.
			  if(cf.isOnline()) {	
					  img_address.setText(getAddressFromLocation(Double.valueOf(GlobalVars.LAT), Double.valueOf(GlobalVars.LNG),getApplicationContext()));
				
			  }
			  else {
				  
				  cf.showMsg("No Connection !"); 
			  }
			  
			  
		  }else if(!GlobalVars.MAPSLT && !GlobalVars.back && !located){
			  // GlobalVars.back also keeps the shown place, because updatefield loaded it from the
			  // row.
			  img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);	
			  if(cf.isOnline()) {	
				  img_address.setText(getAddressFromLocation(Double.valueOf(GlobalVars.LATTITUDE), Double.valueOf(GlobalVars.LONGITUDE),getApplicationContext()));	 
			  }
			  else {
				  cf.showMsg("No Connection !");
			  }
		  }
		  // The map selection is used only once; the next resume keeps the place shown unless the
		  // map sets the flag again.
		  GlobalVars.MAPSLT=false;
		  // From here on the place is settled for this activity. Returning from the camera, the
		  // gallery or a dialog no longer overwrites it with the device fix.
		  located = true;
		  // Attached here, after updatefield has ticked the saved radio, so that restore does not
		  // fire it and updatefield sets selectedOption1 itself. Each resume attaches a fresh
		  // listener that replaces the old one.
		  rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			  public void onCheckedChanged(RadioGroup group, int checkedId) {
			   RadioButton rb = (RadioButton)findViewById(checkedId);		  
				int radioButtonID = group.getCheckedRadioButtonId();
				View radioButton = group.findViewById(radioButtonID);
				// selectedOption1 is the 1-based position of the checked child inside the group, so the third
				// child gives 3. It is saved to both m24 and m49, and updatefield maps m49 values
				// 1..4 back to rd1..rd4. indexOfChild counts every child view of the group, not
				// only radio buttons.
				selectedOption1 = group.indexOfChild(radioButton);
				selectedOption1 += 1;	
				// The same readiness test as the description watcher, recomputed on every radio
				// change.
				if (checkbok() && cf.checkSpinner(categoryId)&& (rd1.isChecked()||rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
					safe.setBackgroundResource(R.drawable.next1);//green color btn
				} else {
					
					safe.setBackgroundResource(R.drawable.btn_next1);//grey color btn
				}
			  }
			 });		
		  	 
	 }
	 /**
	  * Reverse-geocodes one result and joins its first address line and locality as "<line>,
	  * <locality>". A missing locality prints as "null" through string concatenation. Returns null
	  * when there is no result or a lookup error occurs; an IOException also shows a toast, and
	  * any other Throwable is swallowed.
	  */
	 public static String getAddressFromLocation(Double lati, Double longi,Context context) {
		  String result = null;
		  Geocoder gcd = new Geocoder(context, Locale.getDefault());
		  try {
		   try {
		    List<Address> list = gcd.getFromLocation(lati, longi, 1);
		    if (list != null && list.size() > 0) {
		     Address address = list.get(0);
		     result = address.getAddressLine(0) + ", " + address.getLocality();
		     
		    
		     Log.i("Address", ""+result);
		    }
		   } catch (IOException e) {
		    // The toast uses the passed context; onResume passes the application context.
		    Toast.makeText(context, "Internet slow or not connected", Toast.LENGTH_LONG).show();
		    Log.e("TAG", "Impossible to connect to Geocoder", e);
		   }
		  } catch (Throwable e) {
		  }
		  return result;
		 }
	    //radio button initlization
	 public void radiobuttoninit(){	  
		   // Fills rd[0]..rd[4] from the layout; rd[5] is left null.
		   rd[0] = (RadioButton)findViewById(R.id.rdb_Always6w);
		   rd[1] = (RadioButton)findViewById(R.id.rdb_Rarely6w);
		   rd[2] = (RadioButton)findViewById(R.id.rdb_Always6w2);
		   rd[3] = (RadioButton)findViewById(R.id.rdb_Rarely6w2);
		   rd[4] = (RadioButton)findViewById(R.id.rdb_Rarely6k2);
	 }
	 public void updatefield(){
		 // i only counts the passes of the radio loop below.
		 int i=1;
		 // Columns are read by index: 0 category, 1 box string, 2 Base64 photo, 3 m24, 4 m25, 5
		 // lat/long text, 6 date, 7 address, 8 radio answer, 9 description.
		 String selectQuery = "select m21,m22,m23,m24,m25,m46,m47,m48,m49,m50 from leg_survey_data where leg_survey_id="+GlobalVars.id;
		 mydb.openDataBase();
		 DB=mydb.getDb();
		 // Reads only when the database opened writable; otherwise nothing is restored and the
		 // page keeps its defaults.
		 if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
		 Cursor cur = DB.rawQuery(selectQuery, null);
		 if (cur != null) {
			 cur.move(0);
				// leg_survey_id should match one row; if several match, the last row's values win.
				while (cur.moveToNext()) {
					savedCategoryId=cur.getInt(0);
					savedCheckedOptions=cur.getString(1);
					// These ticks pass through the box listeners, keeping the checkValue flags and
					// the count in step.
					String checkedStates[] = savedCheckedOptions.split("@");
					for(int k=0;k<checkedStates.length;k++){
						ch[k].setChecked(Boolean.parseBoolean(checkedStates[k]));
					}
					// An empty m23 keeps the placeholder image and a null image_to_be_sent. A
					// stored photo becomes image_to_be_sent, so a later save writes it back even
					// without a new photo.
					if (!cur.getString(2).equals("")) {

						Log.i("image", "" + cur.getString(2));
						loaded_image = cf
								.ConvertEncodedBase64ToBitmap(cur.getString(2));
						ImageView image = (ImageView) findViewById(R.id.img_photo);
						image.setImageBitmap(loaded_image);
						image_to_be_sent = loaded_image;
					}
				img_ltlg.setText(cur.getString(5),null);
				// -1 is what a new record's row holds until this page is saved.
				located = !"-1".equals(cur.getString(5));
				tv_date.setText(cur.getString(6),null);
				img_address.setText(cur.getString(7),null);
				// Each pass tests the same m49 value and stops at the first match. For example, 3
				// ticks rd3 on the first pass; a value outside 1..4 ticks nothing after four
				// passes.
				for(i=1;i<=4;i++){
					if( cur.getInt(8)==1)
					{
						rd1.setChecked(true);
						break;
					}
					else if( cur.getInt(8)==2){
						rd2.setChecked(true);	
						break;
						
					}
					else if( cur.getInt(8)==3){
						rd3.setChecked(true);	
						break;
					}
					else if( cur.getInt(8)==4){
						rd4.setChecked(true);	
						break;
					}
					
				}
				// Set here because the radio listener is attached later, in onResume, and never
				// sees this restored tick.
				selectedOption1 = cur.getInt(8);
				// Setting the description fires the text watcher, which colors the button from the
				// restored state.
				et.setText(cur.getString(9),null);
		 }
		 }
		 }
		 
		 // Coming back from the next page, the next button is shown green without rechecking the
		 // answers.
		 if(GlobalVars.back){
			 ((Button) findViewById(R.id.btnClose)).setBackgroundResource(R.drawable.next1);
		 }
	 }
	 /**
	  * Each category click handler fixes categoryId to a constant and loads its boxes like the
	  * spinner does. The spinner's shown item is not changed.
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
	  * Each category maps to a fixed sub_id list, filtered by the language in
	  * GlobalVars.preference_id. Category 7, for example, gives ids 23, 24 and 25, matching
	  * populate_box's three boxes. A category above 11 leaves query_n null, so populate_box sets
	  * no labels.
	  */
	 public void show_subcategory(int category) {
			String query_n = null;
			// Category 0 hides "more issues" and loads nothing, but still runs the readiness test
			// below.
			if (category != 0) {
				 if (category == 1) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('1','2','3','4','5') and preference_id="+GlobalVars.preference_id;
				}
				 else if(category == 2) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('6','7','8','9') and preference_id="+GlobalVars.preference_id;
				}
				 else if(category == 3) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('11','12','13','14') and preference_id="+GlobalVars.preference_id;
				}
				 else if(category == 4) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('15','16','17','18') and preference_id="+GlobalVars.preference_id;
				}
				 else if(category == 5) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('19','20','21','22') and preference_id="+GlobalVars.preference_id;
				}
				 else if(category == 6) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('40','41','42','43') and preference_id="+GlobalVars.preference_id;
				}
				 else if(category == 7) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('23','24','25') and preference_id="+GlobalVars.preference_id;
				}
				 else if(category == 8) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('26','27','28') and preference_id="+GlobalVars.preference_id;
				}
				 else if(category == 9) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('29','30','31') and preference_id="+GlobalVars.preference_id;
				}
				 else if(category == 10) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('32','33','34','35','36') and preference_id="+GlobalVars.preference_id;
				}
				 else if(category == 11) {
					query_n="select sub_id,subcategory from subcategory_data where sub_id in('37','38','39') and preference_id="+GlobalVars.preference_id;
				}
				 
				// "More issues" is hidden on pages 6 and 7 and shown otherwise.
				if(GlobalVars.Page==6 || GlobalVars.Page==7) {
					 more_issues.setVisibility(View.GONE); 
				 }
				 else {
					
					 more_issues.setVisibility(View.VISIBLE);
				 }
				
				
				populate_box(category,query_n);
			}
			else {
				more_issues.setVisibility(View.GONE); 
			}
			
			// Tests the argument, not the field; the click handlers pass the same value they
			// stored in categoryId.
			if (checkbok() && cf. checkSpinner(category)&& (rd1.isChecked()||rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
				safe.setBackgroundResource(R.drawable.next1);//green color btn
				
			} else {
				safe.setBackgroundResource(R.drawable.btn_next1);//grey color btn
				
			}
	 }	 
	/**
	 * Stores page name, category and box states in GlobalVars before opening the chooser, in the
	 * five-part "true@false@..." form that onCreate splits when taken is 1.
	 */
	public void takePhoto(View vw){
			GlobalVars.saved_page="M1serveypart22";	
			GlobalVars.saved_category_id=categoryId;
			GlobalVars.saved_checked_boxes=ch[0].isChecked()+"@"+ch[1].isChecked()+"@"+ch[2].isChecked()+"@"+ch[3].isChecked()+"@"+ch[4].isChecked();
			image_type=3;
			upload_photo_popup();
		}
		// Dialog for photo upload
		 
		void upload_photo_popup() {

			// A dialog with a transparent background and no title bar, listing camera, gallery and
			// remove entries.
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.upload_photo_popup);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setTitle("Upload Photo");
			TextView RR_Camera = (TextView) dialog.findViewById(R.id.RR_Camera);
			TextView RR_Gallery = (TextView) dialog.findViewById(R.id.RR_Gallery);
			TextView RR_RemovePhoto = (TextView) dialog
					.findViewById(R.id.RR_RemovePhoto);
			// Remove appears only when this page's GlobalVars slot holds a bitmap. A photo loaded
			// from the row by updatefield fills image_to_be_sent, not the slot, so it does not
			// offer removal.
			RR_RemovePhoto.setVisibility(View.GONE);
			if (image_type == 3) {

				if (GlobalVars.bitmap_img_three != null) {
					RR_RemovePhoto.setVisibility(View.VISIBLE);
				}
			}

			RR_Gallery.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setType("image/*");			
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// The pick intent over external images starts with the gallery request code;
					// onActivityResult reads the content URI it returns.
					Intent i = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, CAMERA_PIC_REQUEST1);
					dialog.dismiss();

				}
				
			});

			RR_Camera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// With no output URI given, the camera returns a small bitmap in the "data"
					// extra, which onActivityResult reads.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent,CAMERA_PIC_REQUEST);
					dialog.dismiss();
					
				}
			});

			RR_RemovePhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Clears the slot and image_to_be_sent and restores the placeholder. Because
					// update() skips a null image, the next save leaves m23 as stored.
					if (image_type == 3) {
						GlobalVars.bitmap_img_three = null;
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
		
		

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The returned bitmap is scaled to 150x150 pixels whatever its shape, so a 160x120
			// capture is stretched to square.
			if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {

					Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
					Bitmap thumbnail1 = Bitmap.createScaledBitmap(thumbnail, 150, 150,
							true);
					if (image_type == 3) {
						GlobalVars.bitmap_img_three = thumbnail1;
						image_to_be_sent = thumbnail1;
						img = (ImageView) findViewById(R.id.img_photo);
						img.setImageBitmap(thumbnail1);
					}

			 } else {
			 // Reached by any other request and by a non-OK camera result. Only a result carrying
			 // a content URI is used, so a cancelled capture without data does nothing.
			 if (data != null && data.getData() != null) {

				selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					// The DATA column yields a file path; a provider without one gives null, which
					// ends the handler below.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImageUri,
							filePathColumn, null, null, null);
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
					// decodeFile subsamples while decoding, before the final 150x150 scale.
					Bitmap b = decodeFile(photos);
					if (b == null) {
						return;
					}
					Bitmap b1 = Bitmap.createScaledBitmap(b, 150, 150, true);

					if (image_type == 3) {
						GlobalVars.bitmap_img_three = b1;
						image_to_be_sent = b1;
						Log.d("order_bitmap_img_one", ""
								+ GlobalVars.bitmap_img_three);
						img = (ImageView) findViewById(R.id.img_photo);
						img.setImageBitmap(b1);
					}

					cursor.close();
				}
				
			}
			// The superclass is called only on this branch.
			super.onActivityResult(requestCode, resultCode, data);
			 }
		}
		private Bitmap decodeFile(File f) {
			try {
				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass reads only the width and height, without allocating pixels.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);

				// scale rises by one for each halving while both halved sides stay at least 70.
				// For example, 640x480 becomes 320x240 (scale 2), then 160x120 (scale 3), and
				// 80x60 stops the loop, leaving scale 3. BitmapFactory rounds inSampleSize down to
				// a power of two, so that decodes at half size.
				int scale = 1;
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				while (true) {
					if (width_tmp / 2 < 70 || height_tmp / 2 < 70) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale++;
				}

				// decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
			} catch (FileNotFoundException e) {
				// A missing file gives null, which onActivityResult treats as no photo.
				return null;
			}
		}
		/**
		 * Resolves a content URI to a file path through the DATA column; managedQuery ties the
		 * cursor to this activity. It throws if the column is absent.
		 */
		public String getPath(Uri uri) { 
			String[] projection = { MediaStore.Images.Media.DATA }; 
			Cursor cursor = managedQuery(uri,projection, null, null, null); 
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
			cursor.moveToFirst(); 
			return cursor.getString(column_index); 
			}
		/**
		 * Compresses to JPEG at quality 75 and returns the bytes as Base64 text.
		 */
		public String ConvertBitmapToBase64String(Bitmap bitmap) {

			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bao);
			byte[] imgData = bao.toByteArray();

			return Base64.encodeBytes(imgData);
		}
	/**
	 * Fills the problem spinner from problem_categ for the current language preference and
	 * preselects savedCategoryId. Choosing an item sets categoryId and loads the matching subcategory
	 * checkboxes.
	 */
	public void populateProb(Spinner spinner) {
		    Spinner spn_ward = spinner;
			spn_ward.setPrompt(" ");
			// Categories come from problem_categ for the current language only.
			String query = "select prob_id,problem from problem_categ where preference_id="+GlobalVars.preference_id;	
			Log.i("divisionqery", ""+query);
			ArrayList<IDName> ward = new ArrayList<IDName>();
			mydb.openDataBase();
			DB = mydb.getDb();
			if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
				Cursor cur = DB.rawQuery(query, null);
				if (cur != null) {
					cur.move(0);
					// prob_id is parsed as an int, so a non-numeric id throws.
					while (cur.moveToNext()) {
						IDName idname = new IDName(
								Integer.parseInt(cur.getString(0)),
								cur.getString(1));
						ward.add(idname);
					}
				}
				DB.close();
			}
			// fillSpinner receives savedCategoryId so the saved category shows as selected.
			cf.fillSpinner(spn_ward, ward,savedCategoryId);
			spn_ward.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The cast holds because the adapter was filled with IDName items built above.
					IDName idname = (IDName) spn_ward.getSelectedItem();
					categoryId = idname._id;
					// The same category logic as show_subcategory, driven by the spinner's current
					// item.
					if(categoryId != 0) {
						 if(GlobalVars.Page==6 || GlobalVars.Page==7) {
							 more_issues.setVisibility(View.GONE);
						 }
						 else {
							 more_issues.setVisibility(View.VISIBLE);
						 }
						
					}
					else {
						more_issues.setVisibility(View.GONE);
					}
					
					String query_n = null;
					if (categoryId != 0) {
						
						  if(categoryId==1){
						  
						  query_n="select sub_id,subcategory from subcategory_data where sub_id in('1','2','3','4','5') and preference_id="+GlobalVars.preference_id;
						  
						  }else if(categoryId==2){
						  
						  query_n="select sub_id,subcategory from subcategory_data where sub_id in('6','7','8','9') and preference_id="+GlobalVars.preference_id;
						  
						  }else if(categoryId==3){
						  
						  query_n="select sub_id,subcategory from subcategory_data where sub_id in('11','12','13','14') and preference_id="+GlobalVars.preference_id;
						  
						  }
						  else if(categoryId==4){
						  
						  query_n="select sub_id,subcategory from subcategory_data where sub_id in('15','16','17','18') and preference_id="+GlobalVars.preference_id;
						  
						  } 
						  else if(categoryId==5){
							  query_n="select sub_id,subcategory from subcategory_data where sub_id in('19','20','21','22') and preference_id="+GlobalVars.preference_id;
						  
						  }
						  else if(categoryId==6){
							  query_n="select sub_id,subcategory from subcategory_data where sub_id in('40','41','42','43') and preference_id="+GlobalVars.preference_id;
						  
						  } else if(categoryId==7){
						  
						  query_n="select sub_id,subcategory from subcategory_data where sub_id in('23','24','25') and preference_id="+GlobalVars.preference_id;
						  
						  } else if(categoryId==8){
						  
						  query_n="select sub_id,subcategory from subcategory_data where sub_id in('26','27','28') and preference_id="+GlobalVars.preference_id;
						  
						  } else if(categoryId==9){
						  
						  query_n="select sub_id,subcategory from subcategory_data where sub_id in('29','30','31') and preference_id="+GlobalVars.preference_id;
						  
						  } else if(categoryId==10){
						  
						  query_n="select sub_id,subcategory from subcategory_data where sub_id in('32','33','34','35','36') and preference_id="+GlobalVars.preference_id;
						  
						  } else if(categoryId==11){
						  
						  query_n="select sub_id,subcategory from subcategory_data where sub_id in('37','38','39') and preference_id="+GlobalVars.preference_id;
						  
						  }
						 
						populate_box(categoryId,query_n);
					}
					
					// The same readiness test as elsewhere, run after the boxes for the new
					// category are loaded.
					if (checkbok() && cf. checkSpinner(categoryId)&& (rd1.isChecked()||rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
						safe.setBackgroundResource(R.drawable.next1);//green color btn
					}else {
						safe.setBackgroundResource(R.drawable.btn_next1);//Grey color btn
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
		}
	/**
	 * Reads the id/name rows of query_final into a local list; the spinner argument only gets its
	 * prompt changed here.
	 */
	public void populatesub(Spinner spinner,String query_final) {
	    Spinner spn_ward = spinner;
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
					IDName idname = new IDName(
							Integer.parseInt(cur.getString(0)),
							cur.getString(1));
					ward.add(idname);
				}
			}
			DB.close();
		}
	}	
		
	/**
	 * Keeps the last row's time_taken. With no matching row timeTaken is unchanged, 0 on a first
	 * visit. Any failure is shown as a message.
	 */
	public void getTimeTaken() {
		try {
			String query = "select time_taken from leg_survey_data where leg_survey_id="
					+ GlobalVars.id;

			mydb.openDataBase();
			DB = mydb.getDb();
			if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
				Cursor cur = DB.rawQuery(query, null);
				if (cur != null) {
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
		 * Returns the district name for cityID, or an empty string when the query fails, finds
		 * nothing or the read throws. The id is written into the SQL as a quoted text value.
		 */
		public String getCityd(int cityID) {
			mydb.openDataBase();
			String cityName = "";
			DB = mydb.getDb();
			String query = "select district_name from district where district_id='"+cityID+"'";
			
			Cursor cur = null;
			try {
				cur = DB.rawQuery(query, null);
				
			} catch (SQLException ex) {
				cf.showMsg(ex.getMessage());
			}
			if (cur != null && cur.getCount() > 0) {
				
				
				try {
					cur.moveToFirst();
					cityName = cur.getString(0);	
					
				} catch (Exception e) {
				}
			}
			return cityName;
		}
		@SuppressWarnings("deprecation")
		
		@Override
		protected Dialog onCreateDialog(int id) {
		        // The activity creates a dialog once per id and reuses it. Later openings show the
		        // date last left in the dialog, and any other id gets null.
		        switch (id) {
		        
		        case DATE_DIALOG_ID:				
		    
		           return new DatePickerDialog(this, datePickerListener, year, month, day);
		        }
		        return null;
		}

		@Override
		public void onClick(View v) {
			
			
		}
		
		/**
		 * Lets the user type the address by hand; update() saves it to m48 only when it is not
		 * empty.
		 */
		public void takemanltlg(View v) {
			img_address.setEnabled(true);
		}
		/**
		 * True when any of the five boxes is ticked. populate_box unticks hidden boxes, so a box
		 * of an earlier category never counts.
		 */
		public boolean checkbok() {
		    boolean valid = true;
		    if (ch[0].isChecked()||ch[1].isChecked()|| ch[2].isChecked()||ch[3].isChecked()||ch[4].isChecked()) {
		      valid = true;
		    }else {
		    	valid = false;
		    }
		    return valid;
		  }
		/**
		 * Locks the address while the map is open. When the map sets GlobalVars.MAPSLT, onResume
		 * then uses LAT/LNG.
		 */
		public void takeltlg(View v) {
			img_address.setEnabled(false);
			Intent ltlg = new Intent(this,MapsActivity.class);
			startActivity(ltlg);
		}
		private DatePickerDialog.OnDateSetListener datePickerListener = 
		            new DatePickerDialog.OnDateSetListener() {

		
		            public void onDateSet(DatePicker view, int selectedYear,
		                    int selectedMonth, int selectedDay) {
		          
		                year = selectedYear;
		                month = selectedMonth;
		                day = selectedDay;
		
		         
		                // Shown as day-month-year with a trailing space. month + 1 is used because
		                // the picker's month is 0-based, so a selectedMonth of 0 shows as 1.
		                tv_date.setText(new StringBuilder().append(day).append("-")
		                .append(month + 1).append("-").append(year).append(" "));
		
		                // Keeps the on-page picker in step, without a change listener.
		                dp.init(year, month, day,null);
		
		        }

		};

		/**
		 * Today's date seeds the picker, the text and the fields that onCreateDialog later hands
		 * to the dialog.
		 */
		public void setCurrentDateOnView() {
			
			
			// set current date into datepicker
			dp = (DatePicker) findViewById(R.id.datePicker1);
			 final Calendar c = Calendar.getInstance();
			 year = c.get(Calendar.YEAR);	
	         month = c.get(Calendar.MONTH);	
	         day = c.get(Calendar.DAY_OF_MONTH);
			dp.init(year, month, day, null);
			tv_date.setText(new StringBuilder().append(day).append("-")
					.append(month + 1).append("-").append(year).append(" "));
			
	
		}
		@Override
	    public void onBackPressed() {
			// Back never leaves directly; it asks for confirmation. Preference 1 uses
			// GlobalVars.exit_message, while 2 and any other value use string resources. Yes calls
			// cf.exitApplication and no only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if(GlobalVars.preference_id==1){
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
			}else if(GlobalVars.preference_id==2){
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
		}else{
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
		/**
		 * Categories 1 and 10 show five boxes, 7, 8, 9 and 11 show three,
		 * and the rest show four. Labels are then filled in query row order from ch[0] onward, so the
		 * query should return no more rows than there are boxes.
		 */
		public void populate_box(int mvalue,String query_final){
			
			((TableLayout)findViewById(R.id.ch_table)).setVisibility(View.VISIBLE);
			String query = query_final;			
			// Categories 2 to 6 all show four boxes. An id outside 1..11 changes no visibility, so
			// the previous category's boxes stay as they were.
			if(mvalue==1){
				 ch[0].setVisibility(View.VISIBLE);
				   ch[1].setVisibility(View.VISIBLE);
				   ch[2].setVisibility(View.VISIBLE);
				   ch[3].setVisibility(View.VISIBLE);
				   ch[4].setVisibility(View.VISIBLE);
			}else if(mvalue==2){
				   ch[0].setVisibility(View.VISIBLE);
				   ch[1].setVisibility(View.VISIBLE);
				   ch[2].setVisibility(View.VISIBLE);
				   ch[3].setVisibility(View.VISIBLE);
				   ch[4].setVisibility(View.GONE);
			}else if(mvalue==3){
				   ch[0].setVisibility(View.VISIBLE);
				   ch[1].setVisibility(View.VISIBLE);
				   ch[2].setVisibility(View.VISIBLE);
				   ch[3].setVisibility(View.VISIBLE);
				   ch[4].setVisibility(View.GONE);
			}else if(mvalue==4){
				   ch[0].setVisibility(View.VISIBLE);
				   ch[1].setVisibility(View.VISIBLE);
				   ch[2].setVisibility(View.VISIBLE);
				   ch[3].setVisibility(View.VISIBLE);
				   ch[4].setVisibility(View.GONE);
			}else if(mvalue==5){
				   ch[0].setVisibility(View.VISIBLE);
				   ch[1].setVisibility(View.VISIBLE);
				   ch[2].setVisibility(View.VISIBLE);
				   ch[3].setVisibility(View.VISIBLE);
				   ch[4].setVisibility(View.GONE);
			}else if(mvalue==6){
				   ch[0].setVisibility(View.VISIBLE);
				   ch[1].setVisibility(View.VISIBLE);
				   ch[2].setVisibility(View.VISIBLE);
				   ch[3].setVisibility(View.VISIBLE);
				   ch[4].setVisibility(View.GONE);
			}else if(mvalue==7 || mvalue==11){
				   ch[0].setVisibility(View.VISIBLE);
				   ch[1].setVisibility(View.VISIBLE);
				   ch[2].setVisibility(View.VISIBLE);
				   ch[3].setVisibility(View.GONE);
				   ch[4].setVisibility(View.GONE);
			}else if(mvalue==8){
				   ch[0].setVisibility(View.VISIBLE);
				   ch[1].setVisibility(View.VISIBLE);
				   ch[2].setVisibility(View.VISIBLE);
				   ch[3].setVisibility(View.GONE);
				   ch[4].setVisibility(View.GONE);
			}else if(mvalue==9){
				   ch[0].setVisibility(View.VISIBLE);
				   ch[1].setVisibility(View.VISIBLE);
				   ch[2].setVisibility(View.VISIBLE);
				   ch[3].setVisibility(View.GONE);
				   ch[4].setVisibility(View.GONE);
			}else if(mvalue==10){
				   ch[0].setVisibility(View.VISIBLE);
				   ch[1].setVisibility(View.VISIBLE);
				   ch[2].setVisibility(View.VISIBLE);
				   ch[3].setVisibility(View.VISIBLE);
				   ch[4].setVisibility(View.VISIBLE);
			}
			// A box the category hides is none of its choices, so it does not stay ticked.
			for(int k=0;k<5;k++){
				if(ch[k].getVisibility()==View.GONE){
					// setChecked(false) fires the box's listener only when its state changes. The
					// listener zeroes its flag, so checkedTotal stays right.
					ch[k].setChecked(false);
				}
			}

			// Categories 12 and 13 have no sub-category list here (no query), so no labels are read.
			if(mvalue != 0 && query != null) {
			mydb.openDataBase();
			DB = mydb.getDb();
			
			if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
				Cursor cur = DB.rawQuery(query, null);
				if (cur != null) {
					cur.move(0);
					int i=0;
					while (cur.moveToNext()) {
						// Row n labels ch[n]. Hidden boxes keep whatever label they had before.
						ch[i].setText(cur.getString(1));
						Log.i("",""+i+"@"+cur.getString(1));
						i++;
					}
				}
				DB.close();
			}
			}
		}
		  
		/**
		 * Saves without the readiness test and stays on the page. Resetting taken keeps a later
		 * onCreate from restoring from GlobalVars.
		 */
		public void btnSave(View vw) {
			update();
			GlobalVars.taken = 0;
		}
		
		public void CloseEnumeraton() {

			// The message depends on the language preference; the button labels are "Yes" and "No"
			// for every preference.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if(GlobalVars.preference_id==1){
				GlobalVars.home_message="Close enumeration?";
				yes="Yes";
				no="No";
				builder.setMessage(GlobalVars.home_message);
			}else if(GlobalVars.preference_id==2){
				yes="Yes";
				no="No";
				builder.setMessage(R.string.enumsin);
			}else{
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
					// Choosing no sets GlobalVars.update, so the next onCreate reloads this row
					// through updatefield.
					GlobalVars.update = true;
					cf.showMsg(GlobalVars.save_message);
				}
			});               
			AlertDialog alert = builder.create();
		alert.show();
		}
		
		public void update() {
			// Page becomes 5 except on pages 6 and 7, which keep their number. Those pages also
			// skip the readiness test in btnNext.
			if (GlobalVars.Page != 6 &&GlobalVars.Page != 7) {
				GlobalVars.Page = 5;
				
			}
			mydb.openDataBase();
			DB = mydb.getDb();
			// Writes only when the database opened writable; otherwise nothing is saved and no
			// message is shown.
			if(DB!=null && DB.isOpen() && !DB.isReadOnly()){
			ContentValues values = new ContentValues();
			values.put("m21", categoryId);
			// Five booleans in ch order, the form that updatefield and onCreate split on "@".
			values.put("m22", ch[0].isChecked()+"@"+ch[1].isChecked()+"@"+ch[2].isChecked()+"@"+ch[3].isChecked()+"@"+ch[4].isChecked());
			// The photo column is written when this page holds a photo (taken, picked or loaded);
			// otherwise the stored m23 is left unchanged.
			if (image_to_be_sent != null) {
				values.put("m23",cf.ConvertBitmapToBase64String(image_to_be_sent));
			}
			values.put("m24", selectedOption1);
			values.put("m25", selectedOption2);
			// timeTaken holds milliseconds. A stored 60000 plus a 30-second visit
			// gives 90000.
			timeTaken += System.currentTimeMillis() - GlobalVars.time;
			// The next save of this visit counts only the time after this one.
			GlobalVars.time = System.currentTimeMillis();
			values.put("time_taken", timeTaken);
			// page_status is 5 on every save from this page, whatever GlobalVars.Page holds.
			values.put("page_status", 5);
			values.put("m46", img_ltlg.getText().toString());
			values.put("m47", tv_date.getText().toString());
			// An empty address leaves the stored m48 unchanged.
			if(!img_address.getText().toString().equals("")) {
				values.put("m48", img_address.getText().toString());
			}
			values.put("m49", selectedOption1);
			query_desc = et.getText().toString();
			values.put("m50",query_desc);
			Log.i("m1Serveypart1", "time taken in minute=" + timeTaken);
			System.out.println("m1Serveypart1=" + timeTaken);
			try {
				// Only the row with this id changes. If there is no such row,
				// SQLiteDatabase.update changes nothing and returns 0 without an error.
				String strFilter = "leg_survey_id=" + GlobalVars.id;
				DB.update("leg_survey_data", values, strFilter, null);
				DB.close();
				
			} catch (SQLException e) {
				cf.showMsg(e.getMessage());
				e.printStackTrace();
			}
			
		}
		}
		public void btnNext(View vw) {
			// On pages 6 and 7 the page saves and moves on without checking any answer.
			if(GlobalVars.Page==6 || GlobalVars.Page==7) {
				update();
				GlobalVars.taken = 0;
				Intent login = new Intent(M1serveypart22.this,M1serveypart23.class);
		     	startActivity(login);
		     	finish();
			}
			else {	
				// Elsewhere all four answers are required before saving and opening
				// ThanksActivity; otherwise spinner_message is shown.
				if (checkbok() && cf. checkSpinner(categoryId)&& (rd1.isChecked()||rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
					update();
					GlobalVars.taken = 0;
					Intent thanks=new Intent(this,ThanksActivity.class);
					 startActivity(thanks);
					finish();
				}else{
					
					cf.showMsg("" + GlobalVars.spinner_message);
				}
			}
		}
		
		public void Moreissues(View vw) {
				// The same test as btnNext, but failing it shows no message. Passing it saves,
				// clears GlobalVars.back and opens M1serveypart23.
				if (checkbok() && cf. checkSpinner(categoryId)&& (rd1.isChecked()||rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
					update();
					GlobalVars.back=false;
					GlobalVars.taken = 0;
					Intent terms=new Intent(this,M1serveypart23.class);
					 startActivity(terms);
					finish();
				}
				
						
		}
		public void btnPrev(View vw) {
			// Leaves without saving. back set to true makes updatefield reload this row when the
			// page opens again, and keeps onResume from putting the device fix over the stored
			// place.
			GlobalVars.taken = 0;
			GlobalVars.back = true;
			Intent back = new Intent(this,M1serveypart21.class);
			startActivity(back);
			finish();
		}
		public void btnHome(View vw) {
		
			// Opens Home1 without saving this page.
			Intent login = new Intent(this,Home1.class);
		    startActivity(login);
		    finish();
		}
		public void btnClose(View vw) {
			// Exits through cf without saving this page.
			cf.exitApplication();
		}
		/**
		 * A TextWatcher bound to the EditText it is given. Its et field shadows the activity's et,
		 * so the checks inside read the watched field.
		 */
		private class inputvalidater implements TextWatcher {
		    EditText et;
		    
		    private inputvalidater(EditText ed) {
		      this.et = ed;
		    }
		    @Override
			public void afterTextChanged(Editable s) {


		    }

		    @Override
			public void beforeTextChanged(CharSequence s, int start, int count,
		        int after) {

		    }
		    @Override
			public void onTextChanged(CharSequence s, int start, int before,
		        int count) {
		    // Any exception from the checks is swallowed, leaving the button as it was.
		    try {
		        // Empty text sets an error on the field and greys safe before the full readiness
		        // test runs.
		        if (s.length() == 0) {
		          et.setError("Problem description can not be blank!");
		          safe.setBackgroundResource(R.drawable.btn_next1);//grey color btn
		        } 
		        if (checkbok() && cf. checkSpinner(categoryId)&& (rd1.isChecked()||rd2.isChecked() || rd3.isChecked() || rd4.isChecked())&& !et.getText().toString().equals("")) {
					safe.setBackgroundResource(R.drawable.next1);//green color btn	
				} else {
					safe.setBackgroundResource(R.drawable.btn_next1);//grey color btn
				}
				}
				catch (Exception e) {
		}
		  
		    }
		    
		}

}
