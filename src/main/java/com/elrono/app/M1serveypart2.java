/*
 * One page of a survey record: the user picks a problem category, the page swaps that category's
 * form into linearout, and the answers are written into the leg_survey_data row whose id is
 * GlobalVars.id. The saved columns are category (m11), subcategory (m12), description (m13), two
 * radio answers (m14, m15), the time spent so far and page_status 3. onCreate loads any saved row
 * through updatefield before populateProb, so the saved ids can preselect the spinners. The
 * spinner, radio and text listeners share categoryId, subcategoryId, opt1, opt2 and et with
 * update(), and each listener recolours the next button from them. btnSave, btnNext and Moreissues
 * all go through update().
 */
package com.elrono.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class M1serveypart2 extends Activity {
	/**
	 * Button labels for the CloseEnumeraton dialog, set there before the dialog is built.
	 */
	String yes;
	String no;
	LinearLayout linearout;
	TextView tvCity, tvModule, mtv1, mtv2, mtv3, mtv4, mtv5, heading;
	Spinner spn_name1, spn_name2;
	Button safe, more_issues;
	EditText et;
	MyDbHelper mydb;
	SQLiteDatabase DB;
	Commonfunctions cf = null;
	/**
	 * One inflated form per category id 1 to 7. Each is inflated once and reused, so switching
	 * back to a category shows the same view objects again.
	 */
	View hiddenInfo1, hiddenInfo2, hiddenInfo3, hiddenInfo4, hiddenInfo5,
			hiddenInfo6, hiddenInfo7;
	/**
	 * savedCategoryId and savedSubcategoryId come from the stored row and only drive spinner
	 * preselection. categoryId and subcategoryId hold the current choice that update() writes.
	 * opt1 and opt2 are 1-based radio answers, and 0 means none is chosen.
	 */
	int savedCategoryId = 0, savedSubcategoryId = 0, categoryId = 0, subcategoryId = 0, m14 = 0, m15 = 0, opt1 = 0,
			opt2 = 0;
	/**
	 * rd[0] and rd[1] belong to the missed_bin group and rd[2] to rd[4] to the type_bin group.
	 * radiobuttoninit fills them.
	 */
	RadioButton rd[] = new RadioButton[6];
	/**
	 * Milliseconds already stored for this row. getTimeTaken loads the value and update() adds to
	 * it.
	 */
	long timeTaken;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// permitAll lifts the thread policy, so the SQLite reads and writes this page does on the
		// main thread raise no StrictMode violations.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The helper is created before setContentView because getCityd, called a few lines down,
		// already needs it.
		mydb = new MyDbHelper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1serveypart2);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		cf = new Commonfunctions(this);
		Log.e("M1serveypart2.java","onCreate called");
		tvCity=(TextView)findViewById(R.id.tvCity);
		tvCity.setText(getCityd(GlobalVars.citycode));
		tvModule=(TextView)findViewById(R.id.tvModule);
		tvModule.setText(GlobalVars.module_id);
		
		safe = (Button) findViewById(R.id.btnClose);
		more_issues = (Button) findViewById(R.id.more_issues);
		// Hidden until the category listener in populateProb sees a category id other than 0.
		more_issues.setVisibility(View.GONE);
		spn_name1 = (Spinner) findViewById(R.id.spn_name);
		linearout = (LinearLayout) findViewById(R.id.linearout);
		// attachToRoot is false, so no form is shown until a category branch adds it to linearout.
		hiddenInfo1 = getLayoutInflater().inflate(R.layout.drain, linearout,
				false);
		hiddenInfo2 = getLayoutInflater().inflate(R.layout.mbc, linearout,
				false);
		hiddenInfo3 = getLayoutInflater().inflate(R.layout.park_area,
				linearout, false);
		hiddenInfo4 = getLayoutInflater().inflate(R.layout.pot_hole,
				linearout, false);
		hiddenInfo5 = getLayoutInflater().inflate(R.layout.public_conv,
				linearout, false);
		hiddenInfo6 = getLayoutInflater().inflate(R.layout.street,
				linearout, false);
		hiddenInfo7 = getLayoutInflater().inflate(R.layout.street_light,
				linearout, false);
		// Marks when the page opened. update() adds the time elapsed since this mark to timeTaken.
		GlobalVars.time = System.currentTimeMillis();
		// keep the soft keyboard hidden when the screen opens
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// When coming back or editing, the saved answers are loaded first so that savedCategoryId
		// and savedSubcategoryId hold the saved ids. populateProb() and populatesub() then use
		// these ids to preselect their spinners. Moving this after populateProb() would lose the
		// preselection. The time already spent on the row (on the earlier pages too) is always
		// loaded.
		if (GlobalVars.back || GlobalVars.update) {
			updatefield();
		}
		getTimeTaken();
		populateProb(spn_name1);
	}
	@Override
	public void onResume(){
		super.onResume();
		// A pending exit request sends the user to SplashScreen and closes this page instead of
		// showing it.
		if(GlobalVars.EXIT_APP )
		{
			GlobalVars.EXIT_APP = false;
			Intent login = new Intent(M1serveypart2.this,
					SplashScreen.class);
			startActivity(login);
			finish();
		}
		// When the category 2 form is showing, opt1 and opt2 are read again from the radio buttons
		// and the group listeners are set again.
		if(categoryId==2)
		{
			checkRadioButton();
		}
		}

	/**
	 * Activity.findViewById only finds these buttons after hiddenInfo2 has been added to
	 * linearout, so callers run this after addView.
	 */
	public void radiobuttoninit() {

		rd[0] = (RadioButton) findViewById(R.id.rdb_Always6w);
		rd[1] = (RadioButton) findViewById(R.id.rdb_Rarely6w);
		rd[2] = (RadioButton) findViewById(R.id.rdb_Always6w2);
		rd[3] = (RadioButton) findViewById(R.id.rdb_Rarely6w2);
		rd[4] = (RadioButton) findViewById(R.id.rdb_Rarely6k2);

	}

	/**
	 * Reads the currently checked buttons into opt1 (1 or 2) and opt2 (1 to 3), then installs
	 * listeners that keep both in step with later taps. For example, with rd[1] checked, opt1
	 * becomes 2.
	 */
	public void checkRadioButton() {
		RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.missed_bin);
		for (int i = 0; i < 2; i++) {
			if (rd[i].isChecked()) {
				opt1 = i + 1;
			}
		}

		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// find which radio button is selected
						RadioButton chkSelected = (RadioButton) findViewById(checkedId);
						int radioButtonID = group.getCheckedRadioButtonId();
						View radioButton = group.findViewById(radioButtonID);
						// The position of the checked child, plus one, gives the answer. With
						// nothing checked the id is -1, findViewById returns null and indexOfChild
						// gives -1, so opt1 becomes 0.
						opt1 = group.indexOfChild(radioButton) + 1;
						// Next turns to next_f only when some radio is checked, categoryId passes
						// cf.checkSpinner and the description is not empty. Otherwise it shows
						// next1.
						if ((rd[0].isChecked() || rd[1].isChecked()
								|| rd[2].isChecked() || rd[3].isChecked()
								|| rd[4].isChecked())
								&& cf.checkSpinner(categoryId)
								&& !(et.getText().toString().equals(""))) {
							safe.setBackgroundResource(R.drawable.next_f);
						} else {
							safe.setBackgroundResource(R.drawable.next1);
						}

					}
				});

		RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.type_bin);
		// Scans rd[2] to rd[4] and stores 1 to 3 for the one that is checked, the same scale as
		// the listener and updatefield.
		for (int i = 2; i < 5; i++) {
			if (rd[i].isChecked()) {
				opt2 = i - 1;
			}
		}

		radioGroup2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// find which radio button is selected
						RadioButton chkSelected = (RadioButton) findViewById(checkedId);
						int radioButtonID = group.getCheckedRadioButtonId();
						View radioButton = group.findViewById(radioButtonID);
						// Same scheme as opt1: the first button in type_bin gives 1, the third
						// gives 3.
						opt2 = group.indexOfChild(radioButton) + 1;
						if ((rd[0].isChecked() || rd[1].isChecked()
								|| rd[2].isChecked() || rd[3].isChecked()
								|| rd[4].isChecked())
								&& cf.checkSpinner(categoryId)
								&& !(et.getText().toString().equals(""))) {
							safe.setBackgroundResource(R.drawable.next_f);
						} else {
							safe.setBackgroundResource(R.drawable.next1);
						}
					}
				});
	}

	/**
	 * Reads m11 to m15 of the current row, attaches the form of the saved category and restores
	 * its description. It also restores the radio answers for category 2 and sets the subcategory
	 * preselection for categories 3, 5, 6 and 7. If no row matches, only the GlobalVars.back tint
	 * at the end applies.
	 */
	public void updatefield() {
		String query = "select m11,m12,m13,m14,m15 from leg_survey_data where leg_survey_id="+ GlobalVars.id;
		mydb.openDataBase();
		this.DB = this.mydb.getDb();
		if ((DB != null) && (DB.isOpen()) && (!DB.isReadOnly())) {
			Cursor cur = DB.rawQuery(query, null);
			if (cur != null) {
				// move(0) leaves the cursor before the first row, so the loop below starts at row
				// one.
				cur.move(0);
				while (cur.moveToNext()) {
					savedCategoryId = cur.getInt(0);
					if (savedCategoryId == 1) {
						linearout.removeAllViewsInLayout();
						linearout.addView(hiddenInfo1);
						et = (EditText) hiddenInfo1
								.findViewById(R.id.etxt_problem);
						et.setText(cur.getString(2), TextView.BufferType.NORMAL);
					}
					else if (savedCategoryId == 2) {
						linearout.removeAllViewsInLayout();
						linearout.addView(hiddenInfo2);
						et = (EditText) hiddenInfo2
								.findViewById(R.id.etxt_problem);
						et.setText(cur.getString(2), TextView.BufferType.NORMAL);
						radiobuttoninit();
						// The stored answers are copied straight into opt1 and opt2, so a save
						// before any radio tap keeps them.
						opt1 = cur.getInt(3);
						opt2 = cur.getInt(4);
						// Maps the stored m14 value to rd[0] or rd[1]. For example, with m14 = 2
						// the first pass (i = 1) fails and the second (i = 2) checks rd[1]. Values
						// outside 1 to 2 check nothing.
						int i = 1;
						for (int j = 0; j < 2; j++) {
							if (cur.getInt(3) == i) {
								rd[j].setChecked(true);
								break;
							}
							i = i + 1;
						}
						i = 1;
						// Maps the stored m15 value to rd[2] to rd[4]. For example, 3 reaches i =
						// 3 at j = 4 and checks rd[4].
						for (int j = 2; j < 5; j++) {
							if (cur.getInt(4) == i) {
								rd[j].setChecked(true);
								break;
							}
							i = i + 1;
						}
					}
					else if (savedCategoryId == 3) {
						linearout.removeAllViewsInLayout();
						linearout.addView(hiddenInfo3);
						spn_name2 = (Spinner) hiddenInfo3
								.findViewById(R.id.spn_park_area);
						et = (EditText) hiddenInfo3
								.findViewById(R.id.etxt_problem);
						et.setText(cur.getString(2), TextView.BufferType.NORMAL);
						et.addTextChangedListener(new inputvalidater(et));
						// Set before populatesub so fillSpinner can preselect the stored
						// subcategory.
						savedSubcategoryId = cur.getInt(1);
						// This sub_id list decides which subcategories category 3 offers. The same
						// lists appear in the populateProb listener, and the two must stay in
						// step.
						String qvery = "select sub_id,subcategory from subcategory_data where sub_id in('0','1','2','3','4','5','6','21') and preference_id="+GlobalVars.preference_id;
						populatesub(spn_name2, qvery);
					}
					else if (savedCategoryId == 4) {
						linearout.removeAllViewsInLayout();
						linearout.addView(hiddenInfo4);
						et = (EditText) hiddenInfo4
								.findViewById(R.id.etxt_problem);
						et.setText(cur.getString(2), TextView.BufferType.NORMAL);
					}
					else if (savedCategoryId == 5) {
						linearout.removeAllViewsInLayout();
						linearout.addView(hiddenInfo5);
						spn_name2 = (Spinner) hiddenInfo5
								.findViewById(R.id.spn_park_area);
						et = (EditText) hiddenInfo5
								.findViewById(R.id.etxt_problem);
						et.setText(cur.getString(2), TextView.BufferType.NORMAL);
						savedSubcategoryId = cur.getInt(1);
						String qvery = "select sub_id,subcategory from subcategory_data where sub_id in('0','8','9','21') and preference_id="+GlobalVars.preference_id;	
						populatesub(spn_name2, qvery);
					}
					else if (savedCategoryId == 6) {
						linearout.removeAllViewsInLayout();
						linearout.addView(hiddenInfo6);
						spn_name2 = (Spinner) hiddenInfo6
								.findViewById(R.id.spn_park_area);
						et = (EditText) hiddenInfo6
								.findViewById(R.id.etxt_problem);
						et.setText(cur.getString(2), TextView.BufferType.NORMAL);
						savedSubcategoryId = cur.getInt(1);
						String qvery = "select sub_id,subcategory from subcategory_data where sub_id in('0','10','11','12','13','14','21') and preference_id="+GlobalVars.preference_id;	
						populatesub(spn_name2, qvery);
					}
					else if (savedCategoryId == 7) {
						linearout.removeAllViewsInLayout();
						linearout.addView(hiddenInfo7);
						spn_name2 = (Spinner) hiddenInfo7
								.findViewById(R.id.spn_park_area);
						et = (EditText) hiddenInfo7
								.findViewById(R.id.etxt_problem);
						et.setText(cur.getString(2), TextView.BufferType.NORMAL);
						savedSubcategoryId = cur.getInt(1);
						String qvery = "select sub_id,subcategory from subcategory_data where sub_id in('0','15','16','17','18','19','20','21') and preference_id="+GlobalVars.preference_id;	
						populatesub(spn_name2, qvery);
					}
					// Any loaded row marks next as ready.
					safe.setBackgroundResource(R.drawable.next_f);
				}
			}
		}
		// Coming back from the previous page also marks next as ready, even if no row was read.
		if (GlobalVars.back) {
			Button btnClose = (Button) findViewById(R.id.btnClose);
			btnClose.setBackgroundResource(R.drawable.next_f);
		}

	}

	/**
	 * Loads every problem category for the current preference_id into the spinner, preselecting
	 * savedCategoryId. Its listener rebuilds the form below the spinner each time a category is
	 * picked.
	 */
	public void populateProb(Spinner spn_ward) {
		spn_ward.setPrompt(" ");
		String query = "select prob_id,problem from problem_categ where preference_id="+GlobalVars.preference_id;
		Log.i("divisionqery", "" + query);

		ArrayList<IDName> ward = new ArrayList<IDName>();
		mydb.openDataBase();
		DB = mydb.getDb();
		if ((this.DB != null) && (this.DB.isOpen()) && (!DB.isReadOnly())) {
			Cursor cur = this.DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					// prob_id is read as text and parsed, so a non-numeric id throws
					// NumberFormatException.
					IDName idname = new IDName(
							Integer.parseInt(cur.getString(0)),
							cur.getString(1));
					ward.add(idname);
				}
			}
			// Each loader closes the database when done, and the next caller reopens it through
			// openDataBase.
			this.DB.close();
		}

		// savedCategoryId is the preselected category id. It is 0 unless updatefield() loaded a
		// saved row.
		cf.fillSpinner(spn_ward, ward, savedCategoryId);
		spn_ward.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				IDName selectedWard = (IDName) spn_ward.getSelectedItem();
				// categoryId is what update() stores as m11.
				categoryId = selectedWard._id;
				// A new category starts without a subcategory; the subcategory spinner of the
				// categories that have one sets subcategoryId again.
				subcategoryId = 0;
				if (categoryId != 0) {
					more_issues.setVisibility(View.VISIBLE);
				} else {
					more_issues.setVisibility(View.GONE);
				}
				// Each branch clears linearout, attaches that category's form and points et at its
				// description field. update() and the validators read et afterwards.
				if (categoryId == 1) {
					linearout.removeAllViewsInLayout();
					linearout.addView(hiddenInfo1);
					et = (EditText) hiddenInfo1
							.findViewById(R.id.etxt_problem);
					et.addTextChangedListener(new inputvalidater(et));
				} else if (categoryId == 2) {
					linearout.removeAllViewsInLayout();
					linearout.addView(hiddenInfo2);
					et = (EditText) hiddenInfo2
							.findViewById(R.id.etxt_problem);
					et.addTextChangedListener(new inputvalidater(et));
					// The radio lookups run after addView, since rd can only be found once
					// hiddenInfo2 is attached.
					radiobuttoninit();
					checkRadioButton();

				}
				else if (categoryId == 3) {
					linearout.removeAllViewsInLayout();
					linearout.addView(hiddenInfo3);
					spn_name2 = (Spinner) hiddenInfo3.findViewById(R.id.spn_park_area);
					et = (EditText) hiddenInfo3.findViewById(R.id.etxt_problem);
					et.addTextChangedListener(new inputvalidater(et));
					String qvery = "select sub_id,subcategory from subcategory_data where sub_id in('0','1','2','3','4','5','6','21') and preference_id="+GlobalVars.preference_id;	
					populatesub(spn_name2, qvery);
				} else if (categoryId == 4) {
					linearout.removeAllViewsInLayout();
					linearout.addView(hiddenInfo4);
					et = (EditText) hiddenInfo4.findViewById(R.id.etxt_problem);
					et.addTextChangedListener(new inputvalidater(et));
				} else if (categoryId == 5) {
					linearout.removeAllViewsInLayout();
					linearout.addView(hiddenInfo5);
					spn_name2 = (Spinner) hiddenInfo5.findViewById(R.id.spn_park_area);
					et = (EditText) hiddenInfo5.findViewById(R.id.etxt_problem);
					et.addTextChangedListener(new inputvalidater(et));
					String qvery = "select sub_id,subcategory from subcategory_data where sub_id in('0','8','9','21') and preference_id="+GlobalVars.preference_id;	
					populatesub(spn_name2, qvery);
				} else if (categoryId == 6) {
					linearout.removeAllViewsInLayout();
					linearout.addView(hiddenInfo6);
					spn_name2 = (Spinner) hiddenInfo6.findViewById(R.id.spn_park_area);
					et = (EditText) hiddenInfo6.findViewById(R.id.etxt_problem);
					et.addTextChangedListener(new inputvalidater(et));
					String qvery = "select sub_id,subcategory from subcategory_data where sub_id in('0','10','11','12','13','14','21') and preference_id="+GlobalVars.preference_id;	
					populatesub(spn_name2, qvery);
				} else if (categoryId == 7) {
					linearout.removeAllViewsInLayout();
					linearout.addView(hiddenInfo7);
					spn_name2 = (Spinner) hiddenInfo7.findViewById(R.id.spn_park_area);
					et = (EditText) hiddenInfo7.findViewById(R.id.etxt_problem);
					et.addTextChangedListener(new inputvalidater(et));
					String qvery = "select sub_id,subcategory from subcategory_data where sub_id in('0','15','16','17','18','19','20','21') and preference_id="+GlobalVars.preference_id;	
					populatesub(spn_name2, qvery);
				}
				// For categories without a subcategory spinner (1, 2 and 4), subcategoryId stays 0
				// here, and this check decides the tint from that value.
				if (cf.checkSpinner(categoryId) && cf.checkSpinner(subcategoryId)
						&& !(et.getText().toString().equals(""))) {
					safe.setBackgroundResource(R.drawable.next_f);
				} else {
					safe.setBackgroundResource(R.drawable.btn_next1);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Fills the subcategory spinner from the given query and preselects savedSubcategoryId.
	 */
	public void populatesub(Spinner spn_ward, String query_final) {
		spn_ward.setPrompt("Problem Sub-Categories");
		String query = query_final;
		ArrayList<IDName> ward = new ArrayList<IDName>();
		mydb.openDataBase();
		DB = mydb.getDb();
		if ((this.DB != null) && (this.DB.isOpen()) && (!DB.isReadOnly())) {
			Cursor cur = this.DB.rawQuery(query, null);
			if (cur != null) {
				cur.move(0);
				while (cur.moveToNext()) {
					IDName idname = new IDName(
							Integer.parseInt(cur.getString(0)),
							cur.getString(1));
					ward.add(idname);
				}
			}
			this.DB.close();
		}
		// savedSubcategoryId is only set by updatefield(). A fresh pick keeps the earlier
		// preselection.
		cf.fillSpinner(spn_ward, ward, savedSubcategoryId);
		spn_ward.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				IDName selectedWard = (IDName) spn_ward.getSelectedItem();
				// subcategoryId is what update() stores as m12.
				subcategoryId = selectedWard._id;
				// This is the same readiness rule as in the category listener, applied again after
				// each subcategory pick.
				if (cf.checkSpinner(categoryId) && cf.checkSpinner(subcategoryId)
						&& !(et.getText().toString().equals(""))) {
					safe.setBackgroundResource(R.drawable.next_f);
				} else {
					safe.setBackgroundResource(R.drawable.btn_next1);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Loads the stored time_taken for the current row into timeTaken. If no row matches, timeTaken
	 * keeps its earlier value. Database or other errors are shown as a message and do not stop the
	 * page.
	 */
	public void getTimeTaken() {
		try {
			String query = "select time_taken from leg_survey_data where leg_survey_id="
					+ GlobalVars.id;
			mydb.openDataBase();
			DB = mydb.getDb();
			if ((this.DB != null) && (this.DB.isOpen()) && (!DB.isReadOnly())) {
				Cursor cur = this.DB.rawQuery(query, null);
				if (cur != null) {
					cur.move(0);
					while (cur.moveToNext()) {
						timeTaken = cur.getLong(0);
					}
				}
			}
			DB.close();
		} catch (android.database.SQLException sqlEx) {
			cf.showMsg(sqlEx.getMessage().toString());
		} catch (Exception ex) {
			cf.showMsg(ex.getMessage().toString());
		}

	}
	/**
	 * Returns district_name for cityID, or an empty string when the query fails, no row matches or
	 * reading the column throws.
	 */
	public String getCityd(int cityID) {
		mydb.openDataBase();
		DB=mydb.getDb();
		String cityName="";
		String query = "select district_name from district where district_id='" + cityID + "'";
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
	// back button: confirm before exiting the application
	@Override
	public void onBackPressed() {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// preference_id picks the message and button string resources. Value 1 uses
				// GlobalVars.exit_message; 2 and any other value use string resources.
				// setCancelable(false) means the dialog only closes through its buttons.
				if(GlobalVars.preference_id==1)
				{
					builder.setMessage(GlobalVars.exit_message);
				 builder.setCancelable(false);
				 builder.setPositiveButton(R.string.rd_yes,
				    new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int id) {
				      // Yes exits the application through cf.exitApplication; No just dismisses
				      // the dialog.
				      cf.exitApplication();
				     }
				    });
				 builder.setNegativeButton(R.string.rd_no, new DialogInterface.OnClickListener() {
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
				 builder.setNegativeButton(R.string.rd_nos, new DialogInterface.OnClickListener() {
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
	 * Saves the current answers and stays on this page.
	 */
	public void btnSave(View v) {
			update();
	}

	// confirm closing the enumeration
	public void CloseEnumeraton() {

		// Yes shows the save message and goes home. No sets GlobalVars.update, which makes
		// onCreate reload the saved answers the next time this page opens.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(GlobalVars.preference_id==1)
		{
			// For preference 1, this method also overwrites GlobalVars.home_message with its own
			// text.
			GlobalVars.home_message = "Close enumeration?";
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
	      GlobalVars.update=true;
	      cf.showMsg(GlobalVars.save_message);
	     }
	    });
	 AlertDialog alert = builder.create();
	 alert.show();
	}

	/**
	 * Writes the current answers, the updated time and page_status 3 into the row for
	 * GlobalVars.id. If the database is missing, closed or read-only, nothing is written.
	 */
	public void update() {
		mydb.openDataBase();
		this.DB = this.mydb.getDb();
		if ((this.DB != null) && (this.DB.isOpen()) && (!DB.isReadOnly())) {
			ContentValues updatedValues = new ContentValues();
			updatedValues.put("m11", categoryId);
			updatedValues.put("m12", subcategoryId);
			// et exists once a category layout is attached; before that the stored m13 is kept.
			if (et != null)
				updatedValues.put("m13", "" + et.getText().toString());
			// opt1 and opt2 are written for every category and stay 0 unless the category 2 radios
			// set them.
			updatedValues.put("m14", (opt1));
			updatedValues.put("m15", (opt2));
			// Both values are in milliseconds. For example,
			// a stored 120000 plus 30000 ms spent here gives 150000. The mark then restarts, so a
			// second save adds only the time since the first.
			timeTaken = timeTaken + (System.currentTimeMillis() - GlobalVars.time);
			GlobalVars.time = System.currentTimeMillis();
			updatedValues.put("time_taken", timeTaken);
			// page_status 3 is written on every save from this page.
			updatedValues.put("page_status", 3);
			Log.i("m1Serveypart1", "time taken in minute = " + timeTaken);
			System.out.println("m1Serveypart1="+timeTaken);
			try {
				// The row is matched on leg_survey_id only. If no row has that id, the update
				// changes nothing and raises no error.
				String strFilter = "leg_survey_id=" + GlobalVars.id;
				DB.update("leg_survey_data", updatedValues, strFilter, null);
				DB.close();
			} catch (android.database.SQLException mSQLException) {
				cf.showMsg(mSQLException.getMessage());
				mSQLException.printStackTrace();
			}
		}

	}
		/**
		 * Saves first, records page 3 in GlobalVars.Page and opens Legsubmit. finish() removes
		 * this page from the back stack.
		 */
		public void btnNext(View v) {
			update();
			GlobalVars.Page = 3;
		    Intent login = new Intent(M1serveypart2.this, Legsubmit.class);
			startActivity(login);
			finish();
		}
	/**
	 * Saves first, then moves on to M1serveypart21 for another issue.
	 */
	public void Moreissues(View v){
		update();
			   Intent login = new Intent(M1serveypart2.this, M1serveypart21.class);
		        startActivity(login);
		        finish();
	}

	/**
	 * Goes back without saving. The GlobalVars.back flag is what onCreate here checks to reload
	 * saved answers.
	 */
	public void btnPrev(View v) {
		GlobalVars.back=true;
		     Intent login = new Intent(M1serveypart2.this, M1serveypart1.class);
	         startActivity(login);
	         finish();
	}

	/**
	 * Leaves for Home1 without calling update().
	 */
	public void btnHome(View v) {
		 Intent login = new Intent(M1serveypart2.this,
	                Home1.class);
	        startActivity(login);
	        finish();
	}

	public void btnClose(View v) {
			cf.exitApplication();
	}
	/**
	 * Text watcher on the description field. It checks only the category and whether the text is
	 * empty, not the subcategory.
	 */
	private class inputvalidater implements TextWatcher {
		EditText et;

		private inputvalidater(EditText et) {
			this.et = et;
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

			try {
				// An empty description shows an error on the field. The check below then also
				// leaves next as btn_next1.
				if (s.length() == 0) {
					et.setError("Problem description can not be blank!");
					safe.setBackgroundResource(R.drawable.btn_next1);
				}
				// Next turns to next_f once categoryId passes cf.checkSpinner and the field holds
				// text.
				if (cf.checkSpinner(categoryId) && !(et.getText().toString().equals(""))) {
					safe.setBackgroundResource(R.drawable.next_f);
				} else {
					safe.setBackgroundResource(R.drawable.btn_next1);
				}

			} catch (Exception e) {

			}
		}

	}

}
