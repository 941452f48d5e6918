/*
 * Lists property applications from the local SQLite table property_applicant_data as rows of a
 * TableLayout and routes taps on those rows. onCreate sets up the window, toolbar and caption,
 * records the current time once in sysDateTime, then calls getDataFormApplication to build one row
 * per sub_id. Each row's cells carry the record's id as their tag; tapping a cell looks the record
 * up again with getRowSubmissionID, stops if its je_status is "1", and otherwise asks
 * Commonfunctions for an auto-approval date to choose between opening PropertyApprovalForm and
 * showing an auto-approved toast. The comment cell opens DownloadCommentActivity instead, and the
 * radio buttons only record a choice in a static field.
 */
package com.elrono.app.jinterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrono.app.Commonfunctions;
import com.elrono.app.GlobalVars;
import com.elrono.app.MyDbHelper;
import com.elrono.app.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for the two radio buttons only; each table cell gets its own
 * anonymous listener inside getDataFormApplication.
 */
public class PropertyListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so the value is shared by every instance of this activity and outlives a recreated
     * activity in the same process. It stays 0 until onClick runs, which sets 1, 2 or -1.
     */
    static int radioApprovedClicked = 0;
    /**
     * DB below is fetched again from this helper before every query rather than kept from the
     * first call.
     */
    MyDbHelper mydb = null;
    SQLiteDatabase DB = null;
    /**
     * These record fields are overwritten for each cursor row while the table is built, so once
     * loading ends they hold the values of the last row read.
     */
    String applicant_status,  architect_mobile, architect_name;
    /**
     * auto_approval_date is rewritten by whichever cell handler ran most recently; the other
     * fields here are filled from query columns.
     */
    String timeAfter72hr, auto_approval_date, zone, id, unique_id, name, type_of_proposed_site,
            scrutiny_on, submission_id, je_status;
    TextView heading, tv4, tv5;
    LinearLayout rl_list;
    Commonfunctions cf = null;
    TextView CommentByJE,tv_captain;
    RadioGroup rg_pro_list_approve;
    RadioButton rdb_Approve, rdb_Disapprove;
    LinearLayout ll_commemt_lay;
    /**
     * year, month and day come from Calendar in onCreate, so month is zero-based (January is 0).
     */
    private int year;
    private int month;
    private int day;
    private String[] sl_no, property_uid, applicant_name, respondent_name, proposed_site, cooment_by_je, status;

    /**
     * Set to the cursor's total row count, which is the same for every pass of the load loop.
     */
    int total_list_count = 0;
    TextView et_comment;
    /**
     * Set only on the auto-approved branch of a cell click; it holds the tapped cell's view id,
     * which is the row index given to setId during loading.
     */
    int rowID;
    static String TAG = PropertyListActivity.class.getSimpleName();
    /**
     * Current time in yyyy-MM-dd HH:mm:ss, taken once in onCreate; every later click compares
     * against this value, not against the time of the click.
     */
    String sysDateTime;


    /**
     * Order matters here: the content view must be set before any findViewById, the toolbar must
     * be installed before getSupportActionBar is used, and the table is filled last, after all
     * views are found.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {


        // Allows disk and network work on the main thread without StrictMode penalties; the
        // database queries below, including those in click handlers, run on the UI thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Called after the thread policy is set, so the policy is already in place for everything
        // the activity does from here on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_list_activity);
        setStatusBarColor();
        this.cf = new Commonfunctions(this);
        mydb = new MyDbHelper(PropertyListActivity.this);
        CommentByJE = (TextView) findViewById(R.id.businessWithKBL);
        // One Calendar snapshot feeds both the date fields and sysDateTime, so they describe the
        // same instant.
        final Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Zero-padded, fixed-width fields with the largest unit first make plain string order
        // equal time order, which the click handlers rely on when they call compareTo.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        sysDateTime = df.format(cal.getTime());
        Log.v(TAG, "System Date ::" + sysDateTime);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_feedback);
        setSupportActionBar(toolbar);
        // From API 23 upward the layout extends behind the status bar while keeping stable insets.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // getSupportActionBar is non-null here only because setSupportActionBar ran just above.
        getSupportActionBar().setTitle("Property List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Locked to portrait, so rotation does not recreate the activity and rebuild the table.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        heading = (TextView) findViewById(R.id.tvModule);
        heading.setText( " Approval ");
        rg_pro_list_approve = (RadioGroup) findViewById(R.id.rg_pro_list_approve);
        rdb_Approve = (RadioButton) findViewById(R.id.rdb_Approve);

            // Hidden, so the user cannot tap it while it is gone; its listener is still attached,
            // so onClick would store 1 if it became visible and were clicked.
            rdb_Approve.setVisibility(View.GONE);
        rdb_Approve.setOnClickListener(this);
        rdb_Disapprove = (RadioButton) findViewById(R.id.rdb_Disapprove);
        rdb_Disapprove.setOnClickListener(this);
        tv_captain = (TextView) findViewById(R.id.tv_captain);
        // Each word of the caption is split into its first letter, wrapped in a red font tag, and
        // the plain remainder; the trailing spaces live in the remainder strings, so the words
        // stay separated once joined.
        String onlineInitial = "<font color='#EE0000' >O</font>";
        String onlineRest = "nline ";
        String buildingInitial = "<font color='#EE0000'>B</font>";
        String buildingRest = "uilding ";
        String planInitial = "<font color='#EE0000'>P</font>";
        String planRest = "lan ";
        String approvalInitial = "<font color='#EE0000'>A</font>";
        String approvalRest = "pproval ";
        String systemInitial = "<font color='#EE0000'>S</font>";
        String systemRest = "ystem";
        // Html.fromHtml turns the font tags into colour spans, so only the five initials show in
        // red.
        tv_captain.setText(Html.fromHtml(onlineInitial + onlineRest + buildingInitial + buildingRest + planInitial + planRest + approvalInitial + approvalRest + systemInitial + systemRest));

        // A ParseException here is only printed, so onCreate still completes and the screen shows
        // whatever rows were added before the failure.
        try {
            getDataFormApplication();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Window.setStatusBarColor only exists from API 21, hence the version check; on older devices
     * the status bar keeps its theme colour.
     */
    public void setStatusBarColor() {
        Window window = getWindow();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(PropertyListActivity.this, R.color.colorPrimaryDark));
        }
    }

    /**
     * Every menu item, including the toolbar's up arrow, is treated as back navigation, and
     * returning true marks the selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Compares view identity rather than resource ids: 1 for Approve, 2 for Disapprove, and -1 for
     * any other view that might be passed in.
     */
    public void onClick(View v) {
        if(v ==rdb_Approve){
            radioApprovedClicked=1;
        }else  if(v ==rdb_Disapprove){
            radioApprovedClicked=2;
        }else {
            radioApprovedClicked=-1;
        }


    }

    /**
     * Runs the list query and, for each result row, inflates a row view, fills its eight cells,
     * adds it to the table and attaches click handlers. If the database is missing, closed or
     * read-only, no query runs and the table stays empty.
     */
    @SuppressLint("SetTextI18n")
    public void getDataFormApplication() throws ParseException {
        String query;
        int i = 0;
        ll_commemt_lay = (LinearLayout) findViewById(R.id.ll_commemt_lay);
        ScrollView vscr = (ScrollView) findViewById(R.id.scrollView1);


        // Final so the anonymous listeners could capture it; rows are only ever appended to it.
        final TableLayout table = (TableLayout) findViewById(R.id.table_main);

        // GROUP BY sub_id yields one row per submission; in SQLite the other selected columns come
        // from one row of that group, so with duplicate sub_id values the shown id, status and
        // names belong to just one of them.
        query = "select unique_id_architect, zone , name , type_of_proposed_site, scrutiny_on ,sub_id ,id , je_status,status_of_applicant," +
                "architect_mobile,architect_name " +
                "from property_applicant_data GROUP BY sub_id ORDER BY sub_id ASC ";

        Log.d("Kavya", " QUERY123:::" + query);
        // The query runs only when the handle exists, is open and is writable; in every other case
        // cur stays null.
        mydb.openDataBase();
        Cursor cur = null;
        DB = mydb.getDb();
        if (DB != null ) {
            if(DB.isOpen()){
                if(!DB.isReadOnly()){
                    cur = DB.rawQuery(query,null);
                }
            }
        }


        // A new cursor sits before the first row, so move(0) leaves it there and moveToNext then
        // visits each row from the first, ending when it returns false.
        if (cur != null) {
            cur.move(0);
            while (cur.moveToNext()) {
                // Inflated with a null parent and attachToRoot false, so the row is not attached
                // until table.addView below.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View fullRow = inflater.inflate(R.layout.row, null, false);

                // Row count of the whole result, for example 5 when five distinct sub_id values
                // exist.
                total_list_count = cur.getCount();

                sl_no = new String[total_list_count];
                property_uid = new String[total_list_count];
                applicant_name = new String[total_list_count];
                respondent_name = new String[total_list_count];
                proposed_site = new String[total_list_count];
                cooment_by_je = new String[total_list_count];
                status = new String[total_list_count];

                // Column indexes follow the SELECT list: 0 unique_id_architect, 1 zone, 2 name, 3
                // type_of_proposed_site, 4 scrutiny_on, 5 sub_id, 6 id, 7 je_status, 8
                // status_of_applicant, 9 architect_mobile, 10 architect_name.
                unique_id = cur.getString(0);
                zone = cur.getString(1);
                name = cur.getString(2);
                type_of_proposed_site = cur.getString(3);
                scrutiny_on = cur.getString(4);
                submission_id = cur.getString(5);
                id = cur.getString(6);
                je_status = cur.getString(7);
                applicant_status = cur.getString(8);
                architect_mobile=cur.getString(9);
                architect_name=cur.getString(10);

                Log.e(TAG, "v unique_id >>" + unique_id);
                Log.e(TAG, "v  zone >>" + zone);
                Log.e(TAG, "v  name >>" + name);
                Log.e(TAG, "v type_of_proposed_site >>" + type_of_proposed_site);
                Log.e(TAG, "v  scrutiny_on >>" + scrutiny_on);
                Log.e(TAG, "v  submission_id >>" + submission_id);
                Log.e(TAG, "v  je_status >>" + je_status);
                Log.e(TAG, "v  id >>" + id);


                // Every cell in a row gets the same pattern: text from one column, a width of 200
                // pixels, view id i (the row index) and the record's id column as its tag. The ""
                // + prefix turns a NULL column into the text "null".
                final TextView slNo = fullRow.findViewById(R.id.slNo);
                slNo.setText("" + cur.getString(5));
                slNo.setWidth(200);
                // setId replaces the layout id, so after this line the cell can no longer be found
                // by its R.id value.
                slNo.setId(i);
                // The tag carries the record id that every click handler uses to re-query the
                // database, so the handler never depends on the row's display text.
                slNo.setTag(id);

                final TextView propertyUID = fullRow.findViewById(R.id.txtPropeertyId);

                propertyUID.setText("" + cur.getString(1));
                propertyUID.setWidth(200);
                propertyUID.setId(i);
                propertyUID.setTag(id);

                final TextView ArchitectName = fullRow.findViewById(R.id.txtArchitectName);
                ArchitectName.setText("" + cur.getString(10));
                ArchitectName.setWidth(200);
                ArchitectName.setId(i);
                ArchitectName.setTag(id);

                final TextView RespondentName = fullRow.findViewById(R.id.txtRespondentName);
                RespondentName.setText("" + cur.getString(2));
                RespondentName.setWidth(200);
                RespondentName.setId(i);
                RespondentName.setTag(id);

               final TextView architectMobile = fullRow.findViewById(R.id.txtArctitecnumber);
                architectMobile.setText("" + cur.getString(9));
                architectMobile.setWidth(200);
                architectMobile.setId(i);
                architectMobile.setTag(id);

              final TextView proposedSite = fullRow.findViewById(R.id.txtProposedSite);
                proposedSite.setText("" + cur.getString(3));
                proposedSite.setWidth(200);
                proposedSite.setId(i);
                proposedSite.setTag(id);

               final TextView commentByJE = fullRow.findViewById(R.id.txtCommentsbyJE);

                // This cell shows fixed text rather than a column value; tapping it opens the
                // comment screen.
                commentByJE.setText("Read Comments");
                commentByJE.setWidth(200);
                commentByJE.setId(i);
                commentByJE.setTag(id);

               final TextView Status = fullRow.findViewById(R.id.txtStatus);

                    // Shows the status_of_applicant column read into the field above, not a value
                    // fetched again from the cursor.
                    Status.setText("" + applicant_status);
                Status.setWidth(200);
                Status.setId(i);
                Status.setTag(id);


                // The row is added before its listeners are attached; the listeners only capture
                // the cell views, so the order makes no difference to behaviour.
                table.addView(fullRow);
                // Row cells open the approval form only for user types other than 1, 2, 12, 13 and 14
                slNo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // GlobalVars.user_type_id must be non-null here, since equals is called on
                        // it directly.
                        if (!GlobalVars.user_type_id.equals("1") && !GlobalVars.user_type_id.equals("2") && !GlobalVars.user_type_id.equals("12")
                                && !GlobalVars.user_type_id.equals("13") && !GlobalVars.user_type_id.equals("14") ) {


                            // Uses the clicked view's own tag, so the correct record is found even
                            // though every row's handler is a separate instance.
                            String value_ID = v.getTag().toString();

                            // The result is {sub_id, scrutiny_on, je_status}; all three stay null
                            // if no record has this id.
                            String[] getDetails = getRowSubmissionID(value_ID);
                            String je_server_status = cf.getUserId();
                            // Overwrites the value from cf.getUserId() on the line above, so only
                            // the record's je_status decides the branch. That value must be
                            // non-null, since equals is called on it next.
                            je_server_status = getDetails[2];
                            Log.e(TAG, "je_server_status  ::" + je_server_status);

                            // A je_status of "1" stops the flow with a message; any other value
                            // goes on to the auto-approval check.
                            if (je_server_status.equals("1")) {
                                cf.showMsg("You have already submit data for this property.");

                            } else {


                                // The shifted time is only logged; a ParseException from a badly
                                // formed scrutiny_on value is caught, so the flow continues to the
                                // date check.
                                try {
                                    String time = getDateAfter72Hours(getDetails[1]);
                                    Log.e(TAG, "TIME after 72 hrs  ::" + time);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }


                                // The three-way choice below depends only on this value and
                                // sysDateTime.
                                auto_approval_date = cf.getautoaprovaldate(getDetails[0]);
                                Log.e("auto_approval_date", "" + auto_approval_date);
                                Log.e("sysDateTime", "" + sysDateTime);
                                // "0", in any letter case, opens the approval form directly
                                // without comparing times.
                                if (auto_approval_date.equalsIgnoreCase("0")) {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    Log.d("inelsepart", "kavya");
                                    startActivity(in);

                                } else if (sysDateTime.compareTo(auto_approval_date) > 0) {
                                    // Reached when the auto-approval date is not "0" and the
                                    // stored time sorts after it as text. For example, with the
                                    // same date part, "10:00:00" sorts after "09:30:00" because
                                    // '1' is greater than '0', so the application is treated as
                                    // auto-approved and no form opens.
                                    rowID = v.getId();
                                    Log.d("inifpart", "kavya");
                                    Toast.makeText(getApplicationContext(), "Your application has been auto approved", Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "rowID ::" + rowID);
                                } else {
                                    // Reached when sysDateTime sorts equal to or before the
                                    // auto-approval date; it opens the same form with the same two
                                    // extras as the "0" case.
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    Log.d("inelsepart", "kavya");
                                    startActivity(in);
                                }
                            }


                        }

                    }
                });
                // The same lookup, je_status check and three-way date branch as the serial-number
                // cell; only the tapped cell differs, so changes to one handler need copying to
                // every one.
                propertyUID.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (!GlobalVars.user_type_id.equals("1") && !GlobalVars.user_type_id.equals("2") && !GlobalVars.user_type_id.equals("12")
                                && !GlobalVars.user_type_id.equals("13") && !GlobalVars.user_type_id.equals("14") ) {


                            String value_ID = v.getTag().toString();

                            String[] getDetails = getRowSubmissionID(value_ID);
                            String je_server_status = getDetails[2];
                            Log.e(TAG, "je_server_status  ::" + je_server_status);

                            if (je_server_status.equals("1")) {
                                cf.showMsg("You have already submit data for this property.");

                            } else {

                                try {
                                    String time = getDateAfter72Hours(getDetails[1]);
                                    Log.e(TAG, "TIME after 72 hrs  ::" + time);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                auto_approval_date = cf.getautoaprovaldate(getDetails[0]);
                                Log.e("auto_approval_date", "" + auto_approval_date);
                                Log.e("sysDateTime", "" + sysDateTime);
                                if (auto_approval_date.equalsIgnoreCase("0")) {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    Log.d("inelsepart", "kavya");
                                    startActivity(in);

                                } else if (sysDateTime.compareTo(auto_approval_date) > 0) {
                                    rowID = v.getId();
                                    Log.d("inifpart", "kavya");
                                    Toast.makeText(getApplicationContext(), "Your application has been auto approved", Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "rowID ::" + rowID);
                                } else {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    Log.d("inelsepart", "kavya");
                                    startActivity(in);
                                }

                            }


                        }
                    }
                });
                // Same flow as the other data cells, reached from the architect name cell.
                ArchitectName.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (!GlobalVars.user_type_id.equals("1") && !GlobalVars.user_type_id.equals("2") && !GlobalVars.user_type_id.equals("12")
                                && !GlobalVars.user_type_id.equals("13") && !GlobalVars.user_type_id.equals("14") ) {


                            String value_ID = v.getTag().toString();

                            String[] getDetails = getRowSubmissionID(value_ID);
                            String je_server_status = getDetails[2];
                            Log.e(TAG, "je_server_status  ::" + je_server_status);

                            if (je_server_status.equals("1")) {
                                cf.showMsg("You have already submit data for this property.");

                            } else {


                                try {
                                    String time = getDateAfter72Hours(getDetails[1]);
                                    Log.e(TAG, "TIME after 72 hrs  ::" + time);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                auto_approval_date = cf.getautoaprovaldate(getDetails[0]);
                                Log.e("auto_approval_date", "" + auto_approval_date);
                                Log.e("sysDateTime", "" + sysDateTime);
                                if (auto_approval_date.equalsIgnoreCase("0")) {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    Log.d("inelsepart", "kavya");
                                    startActivity(in);

                                } else if (sysDateTime.compareTo(auto_approval_date) > 0) {
                                    rowID = v.getId();
                                    Toast.makeText(getApplicationContext(), "Your application has been auto approved", Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "rowID ::" + rowID);
                                } else {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    startActivity(in);
                                }


                            }


                        }
                    }
                });
                // Same flow as the other data cells, reached from the name cell.
                RespondentName.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (!GlobalVars.user_type_id.equals("1") && !GlobalVars.user_type_id.equals("2") && !GlobalVars.user_type_id.equals("12")
                                && !GlobalVars.user_type_id.equals("13") && !GlobalVars.user_type_id.equals("14") ) {


                            String value_ID = v.getTag().toString();

                            String[] getDetails = getRowSubmissionID(value_ID);
                            String je_server_status = getDetails[2];
                            Log.e(TAG, "je_server_status  ::" + je_server_status);

                            if (je_server_status.equals("1")) {
                                cf.showMsg("You have already submit data for this property.");

                            } else {


                                try {
                                    String time = getDateAfter72Hours(getDetails[1]);
                                    Log.e(TAG, "TIME after 72 hrs  ::" + time);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                auto_approval_date = cf.getautoaprovaldate(getDetails[0]);
                                Log.e("auto_approval_date", "" + auto_approval_date);
                                Log.e("sysDateTime", "" + sysDateTime);
                                if (auto_approval_date.equalsIgnoreCase("0")) {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    Log.d("inelsepart", "kavya");
                                    startActivity(in);

                                } else if (sysDateTime.compareTo(auto_approval_date) > 0) {
                                    rowID = v.getId();
                                    Toast.makeText(getApplicationContext(), "Your application has been auto approved", Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "rowID ::" + rowID);
                                } else {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    startActivity(in);
                                }


                            }


                        }
                    }
                });
                // Same flow as the other data cells, reached from the proposed-site cell.
                proposedSite.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (!GlobalVars.user_type_id.equals("1") && !GlobalVars.user_type_id.equals("2") && !GlobalVars.user_type_id.equals("12")
                                && !GlobalVars.user_type_id.equals("13") && !GlobalVars.user_type_id.equals("14") ) {


                            String value_ID = v.getTag().toString();

                            String[] getDetails = getRowSubmissionID(value_ID);
                            String je_server_status = getDetails[2];
                            Log.e(TAG, "je_server_status  ::" + je_server_status);

                            if (je_server_status.equals("1")) {
                                cf.showMsg("You have already submit data for this property.");

                            } else {


                                try {
                                    String time = getDateAfter72Hours(getDetails[1]);
                                    Log.e(TAG, "TIME after 72 hrs  ::" + time);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                auto_approval_date = cf.getautoaprovaldate(getDetails[0]);
                                Log.e("auto_approval_date", "" + auto_approval_date);
                                Log.e("sysDateTime", "" + sysDateTime);
                                if (auto_approval_date.equalsIgnoreCase("0")) {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    Log.d("inelsepart", "kavya");
                                    startActivity(in);
                                } else if (sysDateTime.compareTo(auto_approval_date) > 0) {
                                    rowID = v.getId();
                                    Toast.makeText(getApplicationContext(), "Your application has been auto approved", Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "rowID ::" + rowID);
                                } else {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    startActivity(in);
                                }


                            }


                        }
                    }
                });
                // Same flow as the other data cells, reached from the architect mobile cell.
                architectMobile.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (!GlobalVars.user_type_id.equals("1") && !GlobalVars.user_type_id.equals("2") && !GlobalVars.user_type_id.equals("12")
                                && !GlobalVars.user_type_id.equals("13") && !GlobalVars.user_type_id.equals("14") ) {


                            String value_ID = v.getTag().toString();

                            String[] getDetails = getRowSubmissionID(value_ID);
                            String je_server_status = getDetails[2];
                            Log.e(TAG, "je_server_status  ::" + je_server_status);

                            if (je_server_status.equals("1")) {
                                cf.showMsg("You have already submit data for this property.");

                            } else {


                                try {
                                    String time = getDateAfter72Hours(getDetails[1]);
                                    Log.e(TAG, "TIME after 72 hrs  ::" + time);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                auto_approval_date = cf.getautoaprovaldate(getDetails[0]);
                                Log.e("auto_approval_date", "" + auto_approval_date);
                                Log.e("sysDateTime", "" + sysDateTime);
                                if (auto_approval_date.equalsIgnoreCase("0")) {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    Log.d("inelsepart", "kavya");
                                    startActivity(in);
                                } else if (sysDateTime.compareTo(auto_approval_date) > 0) {
                                    rowID = v.getId();
                                    Toast.makeText(getApplicationContext(), "Your application has been auto approved", Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "rowID ::" + rowID);
                                } else {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    startActivity(in);
                                }


                            }


                        }
                    }
                });

               // Unlike the other cells, this one has no user-type check and no je_status or date
               // check, so every user can open the comments for any row.
               commentByJE.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {


                       String value_ID = v.getTag().toString();

                       Log.e("value_ID", "value_ID 11::" + value_ID);

                       // Returns "0" when no record has this id, and that "0" is passed on
                       // unchanged as the extra.
                       String  sub_ID = getRowSubmissionID_Comment(value_ID);

                       Log.e("value_ID", "value_ID 22::" + sub_ID);
                       // The extra key is spelled "proprty_sub_id"; the receiving activity must
                       // read that exact key.
                       Intent i = new Intent(getApplicationContext(), DownloadCommentActivity.class);
                       i.putExtra("proprty_sub_id", sub_ID);

                       startActivity(i);


                   }
               });
                // Same flow as the other data cells, reached from the status cell.
                Status.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (!GlobalVars.user_type_id.equals("1") && !GlobalVars.user_type_id.equals("2") && !GlobalVars.user_type_id.equals("12")
                                && !GlobalVars.user_type_id.equals("13") && !GlobalVars.user_type_id.equals("14") ) {


                            String value_ID = v.getTag().toString();

                            String[] getDetails = getRowSubmissionID(value_ID);
                            String je_server_status = getDetails[2];
                            Log.e(TAG, "je_server_status  ::" + je_server_status);

                            if (je_server_status.equals("1")) {
                                cf.showMsg("You have already submit data for this property.");

                            } else {


                                try {
                                    String time = getDateAfter72Hours(getDetails[1]);
                                    Log.e(TAG, "TIME after 72 hrs  ::" + time);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                auto_approval_date = cf.getautoaprovaldate(getDetails[0]);
                                Log.e("auto_approval_date", "" + auto_approval_date);
                                Log.e("sysDateTime", "" + sysDateTime);
                                if (auto_approval_date.equalsIgnoreCase("0")) {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    Log.d("inelsepart", "kavya");
                                    startActivity(in);

                                } else if (sysDateTime.compareTo(auto_approval_date) > 0) {
                                    rowID = v.getId();
                                    Toast.makeText(getApplicationContext(), "Your application has been auto approved", Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "rowID ::" + rowID);
                                } else {
                                    Intent in = new Intent(getApplicationContext(), PropertyApprovalForm.class);
                                    in.putExtra("Dated", getDetails[1]);
                                    in.putExtra("submission_ID", getDetails[0]);
                                    startActivity(in);
                                }
                            }


                        }
                    }
                });


                // Keeps the view ids given to the next row's cells in step with its position,
                // starting at 0 for the first row.
                i++;
            }
            // Closed only after every row has been read, because the loop reads columns from the
            // live cursor.
            cur.close();


        }

    }

    /**
     * Looks up one record by its id column and returns a three-element array of sub_id,
     * scrutiny_on and je_status; the click handlers read every index.
     */
    public String[] getRowSubmissionID(String id) {
        // Entries stay null when there is no match or when the database is unavailable, since
        // nothing fills them in those cases.
        String[] details = new String[3];
        // The id is passed as a bound argument rather than joined into the SQL text.
        String query = "select sub_id,scrutiny_on ,je_status from " +
                "property_applicant_data where id = ?";
        Log.v(" getRowSubmissionID " , " query getRowSubmissionID" + query);
        mydb.openDataBase();
        Cursor cur = null;
        DB = mydb.getDb();
        // Same guard as the list query: no query runs unless the handle exists, is open and is
        // writable.
        if (DB != null)
            if(DB.isOpen()){
                if(!DB.isReadOnly()){
                    cur = DB.rawQuery(query, new String[]{id});
                }
            }

        if (cur != null) {
            cur.move(0);
            // If several records share the id, each pass overwrites the array, so the last row
            // read wins.
            while (cur.moveToNext()) {
                details[0] = cur.getString(0);
                details[1] = cur.getString(1);  // scrutiny_on
                details[2] = cur.getString(2);  // je_status
                Log.v(TAG, "SUB ID :>>" + details[0] + "and ID is " + id + "Scruitny on :" + details[1] + "Server Status ::" + details[2]);
            }
            cur.close();

        }
        // Returned even when empty, so callers must cope with null entries.
        return details;
    }

    /**
     * Returns the sub_id of the record with this id, or "0" when no row matches or the database is
     * unavailable.
     */
    public String getRowSubmissionID_Comment(String id) {
        // The "0" default is what the comment screen receives when the lookup finds nothing.
        String submit_ID = "0";
        String query = "select sub_id from " +
                "property_applicant_data where id = ?";
        Log.v(" getRowSubmissionID " , " query getRowSubmissionID" + query);
        mydb.openDataBase();
        Cursor cur = null;
        DB = mydb.getDb();
        if (DB != null)
            if(DB.isOpen()){
                if(!DB.isReadOnly()){
                    cur = DB.rawQuery(query, new String[]{id});
                }
            }

        if (cur != null) {
            cur.move(0);
            // With several matching rows, the last one read is returned.
            while (cur.moveToNext()) {
                submit_ID = cur.getString(0);
                Log.v("value_ID", "SUB ID :>>" + submit_ID + "and ID is " + id );
            }
            cur.close();

        }
        return submit_ID;
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string and returns it in the same layout, moved forward by 72
     * hours, so a time of 10:00:00 on day 1 becomes 10:00:00 on day 4. Input that does
     * not fit the pattern throws a ParseException to the caller.
     */
    public String getDateAfter72Hours(String time) throws ParseException {
        // A new formatter is built on each call, so the same pattern is used both to parse the
        // input and to format the result.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // parse uses the device's default time zone, and format below uses the same one, so the
        // shift is measured in that zone.
        Date date = formatter.parse(time);
        System.out.println(date);
        Log.v(TAG, " Date  of scrutny::" + date);
        // The offset is fixed at 72 hours, which is three days.
        int hours = 72;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries over into days, months and years. For example, 23:00:00 on the last
        // day of a 30-day month plus 72 hours gives 23:00:00 on the third day of the next month.
        calendar.add(Calendar.HOUR, hours);
        System.out.println(formatter.format(calendar.getTime()));


        // Formats the calendar again rather than reusing the printed text, so the return value and
        // the printed value come from the same instant.
        return formatter.format(calendar.getTime());
    }


}
