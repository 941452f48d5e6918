/*
 * Lets a user attach written feedback to one of their earlier survey submissions, store it in the
 * local SQLite feedback table and send it to the server. On create, the leg_survey_data row count
 * picks either the empty-state panel or the submission spinner. Choosing a spinner entry sets
 * surveyId, gravience_id and GlobalVars.gravience_id. Submitting saves the row locally first, then
 * either runs SendComplaintData behind a progress dialog or, when offline, reports the local save.
 * Both paths end by opening MainDrawerActivity and finishing this screen.
 */
package com.elrono.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeedBack extends AppCompatActivity {

    Commonfunctions cf;
    Spinner spn_grievance;
    int pro_id;
    LinearLayout ll_no_Record, ll_Record_available;
    TextView tv_no_Record;
    int selectedValues = 1;
    MyDbHelper mydb = null;
    EditText et_problem_reason;
    TextView tvModule, tvCity;
    private TextView tv_captain;
    SQLiteDatabase DB = null;
    /**
     * surveyId holds the numeric id of the chosen spinner entry and stays 0 until the listener
     * runs, the same id the "Please Select" placeholder carries; d1 is passed unchanged to
     * cf.fillSpinner.
     */
    int d1 = 0, surveyId = 0, d2 = 0, m2 = 0, cityc;
    public static final int DIALOG_DOWNLOAD_PROGRESS1 = 2;
    private ProgressDialog mProgressDialog1;
    /**
     * Submission id text of the chosen entry, written to the saved row's submission_id; "0" until
     * a selection is made.
     */
    String gravience_id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With permitAll, the database reads and writes in this class, which run on the UI thread,
        // are not flagged by StrictMode.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        setStatusBarColor();
        cf = new Commonfunctions(this);
        mydb = new MyDbHelper(this);
        Log.e("FeedBack.java", "onCreate called");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_feedback);
        setSupportActionBar(toolbar);
        // On API 23 and above the layout extends behind the status bar while keeping stable
        // insets.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        getSupportActionBar().setTitle("Feed Back");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        tvModule = (TextView) findViewById(R.id.tvModule);
        tvModule.setText("Connecting Citizens");
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvCity.setText("");
        tv_captain = (TextView) findViewById(R.id.tv_captain);
        // Builds "Online Building Plan Approval System" with each word's first letter in red,
        // rendered through Html.fromHtml.
        String fontO = "<font color='#EE0000' >O</font>";
        String nline = "nline ";
        String fontB = "<font color='#EE0000'>B</font>";
        String uilding = "uilding ";
        String fontP = "<font color='#EE0000'>P</font>";
        String lan = "lan ";
        String fontA = "<font color='#EE0000'>A</font>";
        String pproval = "pproval ";
        String fontS = "<font color='#EE0000'>S</font>";
        String ystem = "ystem";
        tv_captain.setText(Html.fromHtml(fontO + nline + fontB + uilding + fontP
                + lan + fontA + pproval + fontS + ystem));
        spn_grievance = (Spinner) findViewById(R.id.spn_grievance);
        ll_no_Record = (LinearLayout) findViewById(R.id.ll_no_Record);
        tv_no_Record = (TextView) findViewById(R.id.tv_no_Record);
        ll_no_Record.setVisibility(View.GONE);
        tv_no_Record.setVisibility(View.GONE);
        ll_Record_available = (LinearLayout) findViewById(R.id.ll_Record_available);
        et_problem_reason = (EditText) findViewById(R.id.et_problem_reason);
        // With no rows in leg_survey_data there is nothing to give feedback on, so the spinner and
        // form panel are hidden and only the empty message shows.
        if (getRowCountForFeedBack() == 0) {
            ll_no_Record.setVisibility(View.VISIBLE);
            tv_no_Record.setVisibility(View.VISIBLE);
            ll_Record_available.setVisibility(View.GONE);
            spn_grievance.setVisibility(View.GONE);
        } else {
            ll_no_Record.setVisibility(View.GONE);
            tv_no_Record.setVisibility(View.GONE);
            ll_Record_available.setVisibility(View.VISIBLE);
            spn_grievance.setVisibility(View.VISIBLE);
            populateGrievanceId(spn_grievance);
        }
        // savedata writes GlobalVars.user_id into each feedback row, so it is read from the users
        // table here before any submit.
        GlobalVars.user_id = getUserID();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, acts as back.
        this.onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before relaunching the splash screen, so later resumes of other
        // screens don't restart again.
        if (GlobalVars.EXIT_APP == true) {
            GlobalVars.EXIT_APP = false;
            Intent splash = new Intent(FeedBack.this, SplashScreen.class);
            FeedBack.this.startActivity(splash);
            finish();
        }
    }

    public int getRowCountForFeedBack() {
        int rowCount = 0;
        String query = "select leg_survey_id,submission_id from leg_survey_data";
        Log.v("FeedBack",
                "getRowCountForFeedBack query = " + query);
        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null) {
            if ((DB.isOpen()) && (!DB.isReadOnly())) {
                Cursor cur = DB.rawQuery(query, null);
                if (cur != null) {
                    cur.move(0);
                    // Each pass overwrites rowCount with the full cursor count, so the result is
                    // the table's row count, or 0 when the table is empty or the database is
                    // missing or read-only.
                    while (cur.moveToNext()) {
                        rowCount = cur.getCount();
                    }
                    cur.close();
                }
                mydb.close();
            }
        }
        return rowCount;
    }

    public void populateGrievanceId(final Spinner spinner) {
        spinner.setPrompt(" ");

        // Only submissions whose user_id equals GlobalVars.User_ID are listed.
        String query = "select leg_survey_id,submission_id from leg_survey_data where user_id = ?";
        Log.i("lg query", "" + query);
        ArrayList<IDName> ward = new ArrayList<IDName>();
        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null) {
            if ((DB.isOpen()) && (!DB.isReadOnly())) {
                Cursor cur = DB.rawQuery(query, new String[]{String.valueOf(GlobalVars.User_ID)});
                if (cur != null) {
                    cur.move(0);
                    // The placeholder always sits at position 0 with id 0, ahead of the query
                    // rows.
                    IDName idname0 = new IDName(0, "Please Select");
                    ward.add(idname0);
                    while (cur.moveToNext()) {
                        // The first column is parsed as an int, so a non-numeric leg_survey_id
                        // throws NumberFormatException; the second column is kept as text.
                        IDName idname = new IDName(Integer.parseInt(cur
                                .getString(0)), cur.getString(1));
                        ward.add(idname);
                    }
                }
                DB.close();
            }
        }
        cf.fillSpinner(spinner, ward, d1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                IDName idname = (IDName) spinner.getSelectedItem();
                surveyId = idname._id;
                gravience_id = idname._name;
                GlobalVars.gravience_id = gravience_id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        mydb.close();
    }

    public void btnNext(View vw) {
        // Unlike onClickSubmit, this checks no connection first; SendtoServer handles the offline
        // case after the local save.
        if (cf.checkSpinner(surveyId) && !et_problem_reason.getText().toString().equals("")) {
            savedata();
            SendtoServer();
        } else {
            cf.showMsg("" + GlobalVars.spinner_message);
        }

    }

    public void onClickSubmit(View vw) {

        // When offline this does nothing and shows no message.
        if (cf.isOnline()) {
            if (cf.checkSpinner(surveyId)) {
                if (!et_problem_reason.getText().toString().equals("")) {
                    savedata();
                    SendtoServer();
                } else {
                    cf.showMsg("please give feedback!");
                }
            } else {
                cf.showMsg("" + GlobalVars.spinner_message);
            }
        }
    }

    public void btnPrev(View vw) {
        // Sets GlobalVars.back before opening the home screen and closing this one.
        GlobalVars.back = true;
        Intent home = new Intent(FeedBack.this, MainDrawerActivity.class);
        FeedBack.this.startActivity(home);
        FeedBack.this.finish();

    }

    public void btnBack(View v) {
        this.onBackPressed();
    }

    public void SendtoServer() {   /**to insertdata on server if internet is available*/

        if (cf.isOnline()) {
            new SendComplaintData().execute();
        } else {
            cf.showMsg("Due to no internet! Data saved on local");
            Intent home = new Intent(FeedBack.this, MainDrawerActivity.class);
            FeedBack.this.startActivity(home);
            FeedBack.this.finish();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void savedata() {
        // Gives a 14-digit timestamp from year down to second, stored in both created_on and
        // modified_on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String currentdate = dateFormat.format(date);
        GlobalVars.id = 1;
        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null) {
            if ((DB.isOpen() && !DB.isReadOnly())) {
                String maxId = null;
                // The next id is max(id)+1, or 1 on an empty table where max returns null; for
                // example, a maximum of 7 gives 8.
                String maxIdQuery = "select max(id) from feedback";
                Cursor c = DB.rawQuery(maxIdQuery, null);
                if (c != null) {
                    c.move(0);
                    if (c.moveToFirst()) {
                        maxId = c.getString(0);
                        if (maxId == null) {
                            GlobalVars.id = 1;
                        } else {
                            int lastId = Integer.parseInt(c.getString(0));
                            GlobalVars.id = lastId + 1;
                        }
                    }
                }
                c.close();
                ContentValues values = new ContentValues();
                values.put("id", GlobalVars.id);
                values.put("submission_id", gravience_id);

                values.put("feedback", et_problem_reason.getText().toString());
                values.put("version", cf.getVersionCode(FeedBack.this));
                values.put("user_id", GlobalVars.user_id);

                values.put("created_on", currentdate);
                values.put("status", 0);
                values.put("is_deleted", 0);
                values.put("modified_on", currentdate);
                // ContentValues keeps only the last value put for a key, so the row is stored with
                // status 1 and is_deleted 1.
                values.put("version", cf.getVersionCode(FeedBack.this));
                values.put("status", 1);
                values.put("is_deleted", 1);

                try {
                    // On SQLException the message is shown and DB.close is skipped; savedata
                    // returns nothing, so callers go on to SendtoServer either way.
                    DB.insertOrThrow("feedback", "id", values);
                    DB.close();
                } catch (SQLException e) {
                    cf.showMsg(e.getMessage());
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Reads user_id from the first row of users; on an empty table getInt throws, the generic
     * catch shows the message, and 0 is returned.
     */
    public int getUserID() {
        int userid = 0;
        try {
            String query = "select user_id from users";
            mydb.openDataBase();
            DB = mydb.getDb();

            if (DB != null) {
                if ((DB.isOpen()) && (!DB.isReadOnly())) {
                    Cursor cur = DB.rawQuery(query, null);
                    if (cur != null) {
                        cur.moveToFirst();
                        userid = cur.getInt(0);

                    }

                }

            }
            DB.close();
        } catch (SQLException ex1) {


            cf.showMsg(ex1.getMessage());

        } catch (Exception ex) {


            cf.showMsg(ex.getMessage());

        }
        return userid;
    }

    /**
     * Create dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // The dialog is shown here and made non-cancelable, so it stays up until onPostExecute
            // dismisses it.
            case DIALOG_DOWNLOAD_PROGRESS1:
                mProgressDialog1 = new ProgressDialog(this);
                mProgressDialog1.setMessage("Sending Data...");
                mProgressDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog1.setCancelable(false);
                mProgressDialog1.show();
                return mProgressDialog1;
            default:
                return null;
        }
    }

    /**
     * Sends the feedback off the UI thread: the dialog appears first, the upload runs in the
     * background, then the home screen opens.
     */
    class SendComplaintData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showDialog(DIALOG_DOWNLOAD_PROGRESS1);

        }

        @Override
        protected String doInBackground(String... aurl) {
            // Passes the selected submission id kept in GlobalVars; the call's result is not
            // checked, so onPostExecute runs the same way whatever it does.
            cf.sendFeedBackToServer(GlobalVars.gravience_id);
            return null;

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            mProgressDialog1.setProgress(Integer.parseInt(progress[0]));

        }

        @Override
        protected void onPostExecute(String unused) {
            try {
                // The home screen is started and this activity finished before the dialog is
                // dismissed; any exception is only printed.
                Intent i = new Intent(getApplicationContext(),
                        MainDrawerActivity.class);
                startActivity(i);
                FeedBack.this.finish();
                mProgressDialog1.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public void setStatusBarColor() {
        Window window = getWindow();
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }
}
