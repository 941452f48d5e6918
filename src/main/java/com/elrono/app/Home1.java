/*
 * Home screen for choosing a province, a district and a language, starting a survey and syncing
 * stored records. Choices are kept in static GlobalVars fields shared with other screens: btnCity
 * sets provincecode, btnDist requires a nonzero provincecode and sets citycode, and newservey
 * refuses to start while citycode is -1. Each dialog copies its spinner choice into an instance
 * field on every change and into GlobalVars only on OK. The district and language dialogs then
 * start a new Home1, whose onCreate re-reads the globals to refresh labels. Every database use
 * opens MyDbHelper, queries, and closes again within the same call.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Home1 extends Activity{
	Button newSurveyButton,syncButton;

	/**
	 * pro_id mirrors the province last confirmed in the province dialog.
	 */
	int cityc,pro_id;
	Commonfunctions cf;
	/**
	 * One-based language code matching preference_id: spinner position plus one, so 1 English, 2
	 * Sinhala, 3 Tamil, following the values array in btnPrefrence.
	 */
	int selectedLanguage=1;
	MyDbHelper mydb = null;

	SQLiteDatabase DB = null;

	TextView tvCity,tvModule;

	 /**
	  * lastProvinceId and lastDistrictId remember confirmed choices so the spinners reopen on
	  * them; provinceId and districtId track the live spinner selection. All start at 0 in every
	  * new Home1 instance.
	  */
	 int lastProvinceId=0,provinceId=0,lastDistrictId=0,districtId=0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*-- Thread policy for android Os version change ---*/
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			// Permits disk and network calls on the main thread, where this screen runs its
			// database queries and sync.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		/*-- Thread policy for android Os version change ---*/
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home1);
		cf = new Commonfunctions(this);
		mydb = new MyDbHelper(this);
		Log.e("Home1.java", "onCreate called");
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		tvModule 	=(TextView) this.findViewById(R.id.tvModule);
		tvModule.setText(GlobalVars.module_id);

		tvCity 	=(TextView) this.findViewById(R.id.tvCity);
		// getCityd returns an empty string when citycode matches no district, e.g. -1 before any
		// choice, leaving the label blank.
		tvCity.setText(getCityd(GlobalVars.citycode));
		newSurveyButton		=(Button) this.findViewById(R.id.btnnewservery);
		syncButton		=(Button) this.findViewById(R.id.btnSync);

		// Only Sinhala (2) and Tamil (3) replace the button labels; English keeps the layout's
		// text.
		if(GlobalVars.preference_id==2)
		{
			newSurveyButton.setText(R.string.newssin);
			syncButton.setText(R.string.syncsin);
		}
		else if(GlobalVars.preference_id==3)
		{
			newSurveyButton.setText(R.string.newstam);
			syncButton.setText(R.string.synctam);
		}

	}
	@Override
	public void onResume()
	{
		super.onResume();
		// The flag is cleared before relaunching, so the splash screen opens once per request and
		// this activity is then finished.
		if(GlobalVars.EXIT_APP==true)
		{
			GlobalVars.EXIT_APP =false;
			Intent splash = new Intent(this,SplashScreen.class);
			startActivity(splash);
			Home1.this.finish();
		}
	}
	public void newservey(View v)
	{
		// A city code of -1 means no district has been chosen yet, so the survey cannot start.
		if(GlobalVars.citycode==-1)
		{
			if(GlobalVars.preference_id==1)
			{
				cf.showMsg("Please select a province and district");
			}
			else if(GlobalVars.preference_id==2)
			{
				cf.showMsg("Please select a province and district");
			}
			else
			{
				cf.showMsg("Please select a province and district");
			}
		}
		else {

			// Finishing here removes Home1 from the back stack, so Back on the survey screen does
			// not return to it.
			Intent GoToM1servey1 = new Intent(Home1.this,M1serveypart1.class);
			startActivity(GoToM1servey1);
			finish();

		}
	}
	public void btnSync(View v)
	{
		btnPendingRecords();
	}
	public void btnBack(View v)
	{
		onBackPressed();
	}
	/**
	 * Lists every province in a spinner inside a dialog; only OK commits the choice. The district
	 * is left as it was until btnDist runs.
	 */
	public void btnCity(View v)
	{


		final Intent home = new Intent(this,Home1.class);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(" ");
		String ok="",cancel="";

		if(GlobalVars.preference_id==1)
		{
			alert.setMessage("Please select Province");
			ok="ok";
			cancel="cancel";
		}
		else
		{
			alert.setMessage("Please select Province");
			ok="ok";
			cancel="cancel";

		}

		final Spinner spnProvince = new Spinner(this);
		spnProvince.setPrompt(" ");

		String query = "select province_id,provice_name from province";


		ArrayList<IDName> ward = new ArrayList<IDName>();
		mydb.openDataBase();
		DB = mydb.getDb();
		// The dialog is built only for an open, writable database; otherwise nothing is shown, but
		// the label below is still refreshed.
		if(DB !=null && DB.isOpen() &&!DB.isReadOnly())
		{
			Cursor cur = DB.rawQuery(query, null);
			if(cur!=null)
			{
				// move(0) leaves the cursor before the first row, so the moveToNext loop visits
				// every row starting with the first.
				cur.move(0);
				while (cur.moveToNext()) {


					// The id column is read as text and parsed; a non-numeric value throws
					// NumberFormatException.
					IDName idname = new IDName(Integer.parseInt(cur.getString(0)),cur.getString(1));
					ward.add(idname);


				}
				cur.close();
			}
			// Rows are already copied into ward, so the spinner needs no open database after this.
			DB.close();
			// lastProvinceId holds the province chosen last, so the spinner can open on that entry.
			cf.fillpop(spnProvince, ward, lastProvinceId);

			// Android calls onItemSelected once when the spinner first lays out, so provinceId
			// receives the preselected entry even if the user never touches it.
			spnProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent,
										   View view, int position, long id) {
					IDName idname=(IDName)spnProvince.getSelectedItem();
					// Each spinner change only updates provinceId; nothing global changes until OK is
					// pressed.
					provinceId= idname._id;



				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			mydb.close();


			alert.setView(spnProvince);

			alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// Only confirmation publishes the province; btnDist reads provincecode to
					// filter districts.
					GlobalVars.provincecode=provinceId;
					pro_id=provinceId;
					lastProvinceId=provinceId;

				}

			});

			alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.cancel();
				}
			});

			alert.show();
		}
		// show() does not block, so this runs before the user answers and shows the current
		// citycode, not the new choice.
		tvCity.setText(getCityd(GlobalVars.citycode));

	}
	public void btnDist(View v)
	{

		// A provincecode of 0 means no province has been confirmed; btnCity's OK handler is what
		// sets it.
		if(GlobalVars.provincecode==0)
		{
			cf.showMsg("Please select province first");
		}
		else
		{




			final Intent home = new Intent(this,Home1.class);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(" ");
			String ok="",cancel="";

			if(GlobalVars.preference_id==1)
			{
				alert.setMessage("Please select district");
				ok="ok";
				cancel="cancel";
			}
			else
			{
				alert.setMessage("Please select district");
				ok="ok";
				cancel="cancel";

			}

			final Spinner spnDistrict = new Spinner(this);
			spnDistrict.setPrompt(" ");

			String query="";

			 // Limits the list to districts of the confirmed province.
			 query = "select district_id,district_name from district where province_id='"+GlobalVars.provincecode+"'";

			Log.i("city", ""+query);
			ArrayList<IDName> ward = new ArrayList<IDName>();
			mydb.openDataBase();
			DB = mydb.getDb();
			if(DB !=null && DB.isOpen() &&!DB.isReadOnly())
			{
				Cursor cur = DB.rawQuery(query, null);
				if(cur!=null)
				{
					cur.move(0);
					while (cur.moveToNext()) {


						IDName idname = new IDName(Integer.parseInt(cur.getString(0)),cur.getString(1));
						ward.add(idname);


					}
					cur.close();
				}
				DB.close();
				cf.fillpop(spnDistrict, ward, lastDistrictId);

				spnDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						IDName idname=(IDName)spnDistrict.getSelectedItem();
						// Each spinner change only updates districtId; nothing global changes until OK is
						// pressed.
						districtId= idname._id;




					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				mydb.close();


				alert.setView(spnDistrict);

				alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Commits the district, then starts a fresh Home1 whose onCreate shows the
						// new district name via getCityd.
						GlobalVars.citycode=districtId;
						lastDistrictId=districtId;
						startActivity(home);

					}

				});

				alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.cancel();
					}
				});

				alert.show();
				// Like the province dialog, this refreshes before the user answers.
				tvCity.setText(getCityd(GlobalVars.citycode));
			}
		}
	}
	public void btnPendingRecords()
	{

		// Sends each stored submission matching the query. Status turns 1 once any row is handed
		// to sendLEGProjectToServer; the outcome of that call is not inspected.
		if(cf.isOnline())
		{
			String query ;
			int Status = 0;
			mydb.openDataBase();
			DB = mydb.getDb();
			if(DB !=null && DB.isOpen() &&!DB.isReadOnly()) {


				// Matches rows of module 7 whose is_deleted equals the bound "1"; three such rows
				// give three send calls and the completion toast.
				query = "select submission_id from leg_survey_data where module=7 and is_deleted=?";
				Cursor cur = DB.rawQuery(query, new String[]{"1"});
				// With no matching rows Status stays 0 and the failure message is shown.
				if (cur.getCount() > 0) {

					while (cur.moveToNext()) {

						// Connectivity is checked again per row, so rows reached after the
						// connection drops are skipped.
						if (cf.isOnline()) {
							cf.sendLEGProjectToServer(cur.getString(0));
							Status = 1;

						}

					}
					cur.close();
				}

			}
			DB.close();
			if (Status == 1) {
				if (GlobalVars.preference_id == 1)
					Toast.makeText(this, "Synchronize Completed",Toast.LENGTH_LONG).show();
				else if (GlobalVars.preference_id == 2)
					Toast.makeText(this, "\u0dc3\u0db8 \u0d9a\ufffd?\u0dbd\u0dd3\u0db1 \u0d9a\u0dd2\u0dbb\u0dd3\u0db8 \u0d85\u0dc0\u0dc3\u0db1\u0dca \u0d9a\u0dbb \u0d87\u0dad",Toast.LENGTH_LONG).show();
				else
					Toast.makeText(this, "\u0b92\u0bb0\ufffd?\u0bae\ufffd?\u0b95\u0baa\ufffd?\u0baa\u0b9f\ufffd?\u0ba4\ufffd?\u0ba4\u0bb2\ufffd? \u0baa\u0bc2\u0bb0\ufffd?\u0ba4\ufffd?\u0ba4\u0bbf",Toast.LENGTH_LONG).show();
			} else {
				if (GlobalVars.preference_id == 1)
					cf.showMsg("Data sending failed");
				else if (GlobalVars.preference_id == 2)
					cf.showMsg("\u0daf\u0dad\u0dca\u0dad \u0dba\ufffd?\u0dc0\u0dd3\u0db8 \u0dc3\ufffd?\u0dbb\u0dca\u0dae\u0d9a \u0db1\u0ddc\u0dc0\u0dd3\u0dba");
				else
					cf.showMsg("\u0ba4\u0bb0\u0bb5\ufffd? \u0b85\u0ba9\ufffd?\u0baa\ufffd?\u0baa\ufffd?\u0bb5\u0ba4\ufffd? \u0bb5\u0bc6\u0bb1\ufffd?\u0bb1\u0bbf\u0baf\u0bb3\u0bbf\u0b95\ufffd?\u0b95\u0bb5\u0bbf\u0bb2\ufffd?\u0bb2\u0bc8");
			}
		} else {
			cf.showMsg("Internet is not available.");
		}

	}


	/**
	 * Looks up district_name for the given id; returns an empty string when no row matches or the
	 * query fails. Closes the cursor and the helper before returning.
	 */
	public String getCityd(int cityID)
	{

		mydb.openDataBase();
		DB = mydb.getDb();
		String cityName ="";
		String query = "select district_name from district where district_id='"+cityID+"'";

		Cursor cur=null;
		try
		{
			cur = DB.rawQuery(query, null);
		}
		catch (SQLException ex) {
			cf.showMsg(ex.getMessage());
		}
		if(cur!=null && cur.getCount()>0)
		{
			try
			{


				cur.moveToFirst();



				cityName=cur.getString(0);

			}
			catch(Exception e)
			{

			}
		}
		if(cur!=null)
			cur.close();
		mydb.close();

		return cityName;
	}


	/**
	 * Shows a language spinner preselected from preference_id (1 to position 0, 2 to 1, anything
	 * else to 2). On OK it stores the choice and starts a new Home1 so the labels switch language.
	 */
	public void btnPrefrence(View vw)
	{


		final Intent home = new Intent(this,Home1.class);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(" ");
		String ok="",cancel="";

		// The message and button labels follow the current language.
		if(GlobalVars.preference_id==1)
		{
			alert.setMessage("Please select language.");
			ok="ok";
			cancel="cancel";
		}
		else if(GlobalVars.preference_id==2)
		{
			alert.setMessage(R.string.selLangsin);
			ok="\u0d85\u0db1\u0dd4\u0db8\u0dad\u0dba\u0dd2";
			cancel="\u0d85\u0dc0\u0dbd\u0d82\u0d9c\u0dd4 \u0d9a\u0dbb\u0db1\u0dc0\ufffd?";

		}
		else
		{
			alert.setMessage(R.string.selLangtam);
			ok="\u0b9a\u0bb0\u0bbf";
			cancel="\u0ba8\u0bc0\u0b95\ufffd?\u0b95\ufffd?";

		}

		final Spinner spnLanguage = new Spinner(this);
		String [] values={"English","Sinhala","Tamil"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, values);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnLanguage.setAdapter(adapter);
		int position;
		if(GlobalVars.preference_id==1)
		{
			position=0;
		}
		else if(GlobalVars.preference_id==2)
		{
			position=1;
		}
		else
		{
			position=2;
		}
		spnLanguage.setSelection(position);
		// The initial layout callback sets selectedLanguage to the preselected language, so OK
		// without a change keeps the current one rather than the field's default of 1.
		spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent,
									   View view, int position, long id) {
				selectedLanguage=spnLanguage.getSelectedItemPosition()+1;


			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				cf.showMsg(" Please select language");
			}
		});

		alert.setView(spnLanguage);

		alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Any value other than 2 or 3 falls back to English (1).
				if(selectedLanguage==2)
				{
					GlobalVars.preference_id=2;
				}
				else if(selectedLanguage==3)
				{
					GlobalVars.preference_id=3;
				}
				else
				{
					GlobalVars.preference_id=1;
				}

				startActivity(home);
			}

		});

		alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.cancel();
			}
		});

		alert.show();
	}


	/**
	 * Writes the language code into the users row whose user_id equals GlobalVars.user_id; the
	 * write happens only when the database is open and writable.
	 */
	public void updateprefrence(int prefrence_id) {
		mydb.openDataBase();
		DB = mydb.getDb();
		if(DB !=null && DB.isOpen() &&!DB.isReadOnly())
		{
			ContentValues args = new ContentValues();
			args.put("language_id", prefrence_id);

			try {
				String strFilter = "user_id=" + GlobalVars.user_id;
				DB.update("users", args, strFilter, null);
				DB.close();
			}catch (SQLException e) {
				cf.showMsg(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onBackPressed()
	{

		// Asks for confirmation before exiting; the dialog is not cancelable, so only Yes or No
		// closes it, and Yes calls cf.exitApplication.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if(GlobalVars.preference_id==1)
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
		}
		else if(GlobalVars.preference_id==2)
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
		}
		else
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
	/*
 M1servey First page Navigation
  */
	public void btnNext(View vw) {
		// Records forward navigation in GlobalVars.back before opening the first survey page.
		GlobalVars.back = false;
		Intent gotoM1servey1 = new Intent(this,M1serveypart1.class);
		startActivity(gotoM1servey1);
		finish();
	}
	public void btnPrev(View vw) {
		// Records backward navigation in GlobalVars.back before returning to Screen1.
		GlobalVars.back = true;
		Intent gotoScreen1 = new Intent(this,Screen1.class);
		startActivity(gotoScreen1);
		finish();
	}

}
