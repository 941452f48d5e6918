/*
 * Runs a single Android screen where the user reports a problem. The user picks a category tile
 * and ticks up to three subcategory checkboxes, whose labels come from the local SQLite tables.
 * The user also chooses one of four radio options, writes a description, attaches a camera photo
 * and confirms the date and the reverse-geocoded place. onCreate wires the views and listeners,
 * and when GlobalVars.back or GlobalVars.update is set it reloads record GlobalVars.id through
 * updatefield and getTimeTaken. Saving calls savedata to insert a new leg_survey_data row, or
 * update to rewrite the same row, and SendtoServer then pushes the submission in an AsyncTask.
 * State passes between screens through GlobalVars: the photo bitmap, the position, the record id
 * and the taken, back and update flags.
 */
package com.elrono.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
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
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import net.iharder.Base64;

/**
 * The activity registers itself as btn_date's click listener, but its own onClick is empty;
 * onCreate later replaces that listener with one that opens the date dialog.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class M1serveypart1 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the camera intent started by takePhoto and by the photo popup;
     * onActivityResult treats only this code with RESULT_OK as a camera result.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int CAMERA_PIC_REQUEST1 = 1338;
    /**
     * Ids passed to showDialog; onCreateDialog switches on them to build the date picker or the
     * sending progress dialog.
     */
    static final int DATE_DIALOG_ID = 999;
    public static final int DIALOG_DOWNLOAD_PROGRESS1 = 2;
    /**
     * Today's date, captured once in onCreate. The date listener rejects any picked date after it,
     * and CURRENT_MONTH is zero-based like Calendar.MONTH.
     */
    int CURRENT_DAY;
    int CURRENT_MONTH;
    int CURRENT_YEAR;
    int STARTING_YEAR;
    Button btn_date;
    Button btn_photo;
    Calendar c;
    Uri camerauri;
    private Context context;
    EditText et;
    EditText et_phno;
    EditText et_ptcode;
    EditText et_webadd;
    private GPSTracker gps;
    TextView heading;
    String imei_no;
    private ImageView img;
    EditText img_address;
    ImageView img_encroachment;
    ImageView img_environmental_issues;
    TextView img_ltlg;
    ImageView img_other_unknown;
    ImageView img_public_health;
    ImageView img_roads;
    ImageView img_solid_waste_management;
    ImageView img_stormwater_drainage;
    ImageView img_water;
    public boolean is_photo_captured;
    LinearLayout linearout;
    LinearLayout ll_cat_road;
    LinearLayout ll_cat_water;
    LinearLayout ll_encroachment;
    LinearLayout ll_environmental_issue;
    LinearLayout ll_other;
    LinearLayout ll_public_health;
    LinearLayout ll_solid_waste;
    LinearLayout ll_storm_water;
    /**
     * The date last chosen in the picker, with a zero-based month, seeded with today in onCreate;
     * the *_to fields receive the result of each setOtherDate_n call.
     */
    int mDay_from;
    int mDay_to;
    int mMonth_from;
    int mMonth_to;
    private ProgressDialog mProgressDialog1;
    int mYear_from;
    int mYear_to;
    TextView mccity;
    TextView mcprovince;
    Button more_issues;
    TextView mtv1;
    TextView mtv2;
    TextView mtv3;
    TextView mtv4;
    TextView mtv5;
    String no;
    RadioGroup rb;
    RadioButton rd1;
    RadioButton rd2;
    RadioButton rd3;
    RadioButton rd4;
    Button safe;
    TextView sc6;
    TextView sc7;
    Uri selectedImageUri;
    Spinner spn_name;
    Spinner spn_name1;
    Spinner spn_name2;
    Spinner spn_name_pc;
    TelephonyManager tele;
    TextView tvCity;
    TextView tvModule;
    private TextView tv_captain;
    TextView tv_date;
    String yes;
    final String TAG;
    long minTime;
    float minDistance;
    Commonfunctions cf;
    MyDbHelper mydb;
    SQLiteDatabase DB;
    /**
     * Milliseconds spent on this record across visits. getTimeTaken loads the stored value, and
     * savedata and update add the time since GlobalVars.time before writing time_taken.
     */
    long timeTaken;
    /**
     * Written to the m1 and m2 columns and copied into GlobalVars.saved_m1/saved_m2 by takePhoto;
     * the shown code keeps them at 1.
     */
    int m1;
    int m2;
    /**
     * Receive the m1/m2 values read back by updatefield, or the copies that takePhoto left in
     * GlobalVars.
     */
    int d1;
    int d2;
    /**
     * Category id that populateProb preselects in its spinner, taken from a reloaded record or
     * from the state saved before the camera opened.
     */
    int savedCategoryId;
    String savedCheckedOptions;
    /**
     * Currently selected category (0 means none). The tile handlers and the spinner listener set
     * it, populate_box uses it to shape the checkboxes, and it is saved as m11.
     */
    int categoryId;
    /**
     * Written to the m12 and m15 columns; the shown code leaves m12 at 0.
     */
    int m12;
    int m14;
    int m15;
    /**
     * 1-based position of the checked radio button, saved as both overall_status and m14; opt2 is
     * saved as m15.
     */
    int opt1;
    int opt2;
    /**
     * Filled at indexes 0 to 4 by radiobuttoninit, which must run before checkRadioButton reads
     * them.
     */
    RadioButton[] rd;
    Bitmap image_to_be_sent;
    Bitmap thumbnail1;
    Bitmap loaded_image;
    /**
     * Only slots 0 to 4 are bound to checkboxes in onCreate, and every loop and join in this class
     * stops at index 4.
     */
    CheckBox[] ch;
    String chk_value;
    /**
     * Running sum of the five checkValue slots, recomputed by each checkbox listener to hold the
     * three-box limit.
     */
    int checkedTotal;
    int checkValue1;
    int checkValue2;
    int checkValue3;
    int checkValue4;
    int checkValue0;
    DatePicker dp;
    String Issue_date;
    int year;
    int month;
    int day;
    int STARTING_MONTH;
    int STARTING_DAY;
    String query_desc;
    /**
     * Set to 1 by takePhoto; onActivityResult and the photo popup act on a picture only while it
     * is 1.
     */
    int image_type;
    /**
     * Base64 JPEG of the photo taken in this session. onClickSubmit treats an empty value as "no
     * photo", even when updatefield has restored an older image.
     */
    String Encoded_Image;
    /**
     * Flags of 0 or 1 filled by onClickSubmit; the first flag set, checked in the order category,
     * photo, address, decides the message shown.
     */
    int categoryError;
    int photoError;
    int addressError;
    // Set once a place is on screen (the device fix on the first resume, or a record that
    // updatefield restored), so later resumes (after the camera, for example) keep it.
    boolean located;
    /**
     * Built in the constructor and handed to the DatePickerDialog created in onCreateDialog.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    /**
     * Sets the field defaults before onCreate runs. STARTING_MONTH and STARTING_DAY only feed the
     * starting-date string inside the date listener, and mDateSetListener is created here so
     * onCreateDialog can use it.
     */
    public M1serveypart1() {
        this.TAG = "M1serveypart1";
        this.minTime = 0;
        this.minDistance = 0.0f;
        this.cf = null;
        this.mydb = null;
        this.DB = null;
        this.timeTaken = 0;
        this.m1 = 1;
        this.m2 = 1;
        this.d1 = 0;
        this.d2 = 0;
        this.savedCategoryId = 0;
        this.savedCheckedOptions = "";
        this.categoryId = 0;
        this.m12 = 0;
        this.m14 = 0;
        this.m15 = 0;
        this.opt1 = 0;
        this.opt2 = 0;
        this.rd = new RadioButton[6];
        this.image_to_be_sent = null;
        this.thumbnail1 = null;
        this.loaded_image = null;
        this.ch = new CheckBox[10];
        this.chk_value = "";
        this.checkedTotal = 0;
        this.checkValue1 = 0;
        this.checkValue2 = 0;
        this.checkValue3 = 0;
        this.checkValue4 = 0;
        this.checkValue0 = 0;
        this.dp = null;
        this.Issue_date = "";
        this.year = 0;
        this.month = 0;
        this.day = 0;
        this.STARTING_MONTH = 4;
        this.STARTING_DAY = 1;
        this.query_desc = "";
        this.image_type = 0;
        this.Encoded_Image = "";
        this.categoryError = 0;
        this.photoError = 0;
        this.addressError = 0;
        // Runs when the user confirms a date. The picked date and today are turned into yyyy-M-d
        // strings and parsed, and only a date on or before today is shown in tv_date.
        this.mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String arr_date;
                M1serveypart1.this.mYear_from = year;
                M1serveypart1.this.mMonth_from = monthOfYear;
                M1serveypart1.this.mDay_from = dayOfMonth;
                // The +1 turns the zero-based month into the 1 to 12 that the yyyy-MM-dd pattern
                // parses. For day 5 with month index 2, the string is the year followed by "-3-5",
                // and the parser accepts these one-digit fields.
                String StrFromDateForCOmpare = String.valueOf(M1serveypart1.this.mYear_from) + "-" + (M1serveypart1.this.mMonth_from + 1) + "-" + M1serveypart1.this.mDay_from;
                String StrCurrentDateForCompare = String.valueOf(M1serveypart1.this.CURRENT_YEAR) + "-" + (M1serveypart1.this.CURRENT_MONTH + 1) + "-" + M1serveypart1.this.CURRENT_DAY;
                // Unlike the two lines above, STARTING_MONTH is appended as it is, without a +1.
                String StrStartingDateForCompare = String.valueOf(M1serveypart1.this.STARTING_YEAR) + "-" + M1serveypart1.this.STARTING_MONTH + "-" + M1serveypart1.this.STARTING_DAY;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date StartingDate = null;
                Date CurrentDate = null;
                Date FromDate = null;
                try {
                    FromDate = sdf.parse(StrFromDateForCOmpare);
                    CurrentDate = sdf.parse(StrCurrentDateForCompare);
                    StartingDate = sdf.parse(StrStartingDateForCompare);
                    Log.v(M1serveypart1.this.TAG, "Date-- FromDate =" + FromDate);
                    Log.v(M1serveypart1.this.TAG, "Date-- CurrentDate =" + CurrentDate);
                    Log.v(M1serveypart1.this.TAG, "Date-- StartingDate =" + StartingDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                StartingDate.compareTo(FromDate);
                // Both dates come from date-only strings, so both sit at midnight; picking today
                // gives 0 and is accepted, and any later day gives a positive result.
                if (FromDate.compareTo(CurrentDate) <= 0) {
                    M1serveypart1.this.tv_date.setText(new StringBuilder(String.valueOf(M1serveypart1.this.mDay_from)).append("-").append(M1serveypart1.this.mMonth_from + 1).append("-").append(M1serveypart1.this.mYear_from));
                    // setOtherDate_n with an offset of 0 reformats the date as zero-padded
                    // dd-MM-yyyy, so day 5 with month index 2 shows as "05-03-" followed by the
                    // year.
                    M1serveypart1.this.tv_date.setText(M1serveypart1.this.setOtherDate_n(M1serveypart1.this.mYear_from, M1serveypart1.this.mMonth_from, M1serveypart1.this.mDay_from, 0));
                    arr_date = M1serveypart1.this.setOtherDate_n(M1serveypart1.this.mYear_from, M1serveypart1.this.mMonth_from, M1serveypart1.this.mDay_from, 0);
                    Log.v(M1serveypart1.this.TAG, "arr_date" + arr_date);
                    return;
                }
                // For a future date only the message appears; tv_date keeps its old text, but
                // mYear_from, mMonth_from and mDay_from already hold the rejected date.
                M1serveypart1.this.cf.showMsg("Issue date can not be greater than current date...");
            }
        };
    }

    public void onCreate(Bundle savedInstanceState) {
        int SDK_INT = Build.VERSION.SDK_INT;
        context = this;

        // permitAll lifts StrictMode's checks for this thread, so the database reads and other
        // blocking calls made on the UI thread are not flagged.
        if (SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The thread policy is set before super.onCreate, so it is already in force when the
        // layout inflates and the database first opens.
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.am1serveypart1);
        setStatusBarColor();
        // mydb and cf are created here because getCityd, updatefield and the checkbox listeners
        // all use them later in onCreate.
        mydb = new MyDbHelper(M1serveypart1.this);

        cf = new Commonfunctions(this);
        Log.e("M1serveypart1.java", "onCreate called");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar3);
        // The toolbar must be installed as the action bar before getSupportActionBar() is called,
        // or that call returns null.
        setSupportActionBar(toolbar);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // On API 23 and later the content is laid out under the status bar, whose colour
        // setStatusBarColor set earlier.
        if (currentapiVersion >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        getSupportActionBar().setTitle("Problem Reporting");
        // Enabling Up / Back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With the orientation fixed at portrait, turning the device does not change orientation,
        // so the form is not rebuilt by a rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.c = Calendar.getInstance();
        // MONTH is zero-based.
        this.mYear_from = this.c.get(Calendar.YEAR);
        this.mMonth_from = this.c.get(Calendar.MONTH);
        this.mDay_from = this.c.get(Calendar.DAY_OF_MONTH);
        this.CURRENT_YEAR = this.c.get(Calendar.YEAR);
        this.CURRENT_MONTH = this.c.get(Calendar.MONTH);
        this.CURRENT_DAY = this.c.get(Calendar.DAY_OF_MONTH);
        Log.v(this.TAG, "YEAR =" + this.CURRENT_YEAR + " MONTH =" + this.CURRENT_MONTH + " DAY =" + this.CURRENT_DAY);

        img = (ImageView) findViewById(R.id.img_photo);


        ll_storm_water = (LinearLayout) findViewById(R.id.ll_storm_water);
        ll_solid_waste = (LinearLayout) findViewById(R.id.ll_solid_waste);
        ll_cat_road = (LinearLayout) findViewById(R.id.ll_cat_road);
        ll_cat_water = (LinearLayout) findViewById(R.id.ll_cat_water);
        ll_environmental_issue = (LinearLayout) findViewById(R.id.ll_environmental_issue);
        ll_public_health = (LinearLayout) findViewById(R.id.ll_public_health);
        ll_encroachment = (LinearLayout) findViewById(R.id.ll_encroachment);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);

        img_stormwater_drainage = (ImageView) findViewById(R.id.img_stormwater_drainage);
        img_solid_waste_management = (ImageView) findViewById(R.id.img_solid_waste_management);
        img_roads = (ImageView) findViewById(R.id.img_roads);
        img_water = (ImageView) findViewById(R.id.img_water);
        img_environmental_issues = (ImageView) findViewById(R.id.img_environmental_issues);
        img_public_health = (ImageView) findViewById(R.id.img_public_health);
        img_encroachment = (ImageView) findViewById(R.id.img_encroachment);
        img_other_unknown = (ImageView) findViewById(R.id.img_other_unknown);


        this.tvModule = (TextView) findViewById(R.id.tvModule);
        this.tvModule.setText("Connecting Citizens");
        this.spn_name2 = (Spinner) findViewById(R.id.spn_name2);
        this.spn_name = (Spinner) findViewById(R.id.spn_name);
        safe = (Button) findViewById(R.id.btnClose);
        this.tv_date = (TextView) findViewById(R.id.tv_date);
        this.dp = (DatePicker) findViewById(R.id.datePicker1);
        // Offset 0 returns today as dd-MM-yyyy, so tv_date shows a valid date even if the picker
        // is never opened.
        this.Issue_date = setOtherDate_n(this.CURRENT_YEAR, this.CURRENT_MONTH, this.CURRENT_DAY, 0);
        this.tv_date.setText(new StringBuilder(String.valueOf(this.Issue_date)).toString());


        this.tv_captain =(TextView)findViewById(R.id.tv_captain);
        // The caption is built from five pairs: each is one letter wrapped in a red font tag,
        // followed by the rest of the word uncoloured. Html.fromHtml renders the joined string.
        String C = "<font color='#EE0000' >O</font>";
        String Common = "nline ";
        String A = "<font color='#EE0000'>B</font>";
        String Application = "uilding ";
        String P = "<font color='#EE0000'>P</font>";
        String Punjab = "lan ";
        String T = "<font color='#EE0000'>A</font>";
        String To = "pproval ";
        String In = "<font color='#EE0000'>S</font>";
        String Infrastructure = "ystem";
        tv_captain.setText(Html.fromHtml(C+Common+A+Application+P+Punjab+T+To+In+Infrastructure));


        // This listener is replaced near the end of onCreate by one that opens the date dialog.
        this.btn_date = (Button) findViewById(R.id.btn_date);
        this.btn_date.setOnClickListener(this);
        // img_ltlg shows "latitude,longitude" as one string; savedata and update store that text
        // as m8.
        this.img_ltlg = (TextView) findViewById(R.id.img_ltlg);
        // img_address holds the reverse-geocoded address, which the user may edit. It is stored as
        // m10 only when non-empty, and onClickSubmit refuses to proceed while it is empty.
        img_address = (EditText) findViewById(R.id.img_addresss);
        // The description is saved in the comment column, and the next-button state and Moreissues
        // both require it to be non-empty.
        this.et = (EditText) findViewById(R.id.etxt_problem_reason);
        this.rb = (RadioGroup) findViewById(R.id.res_water_hour6x);
        this.rd1 = (RadioButton) findViewById(R.id.rdb_Always6w);
        this.rd2 = (RadioButton) findViewById(R.id.rdb_Rarely6w);
        this.rd3 = (RadioButton) findViewById(R.id.rdb_Rarely6k);
        this.rd4 = (RadioButton) findViewById(R.id.rdb_Rarely6p);
        // opt1 is the 1-based position of the checked button (rd1..rd4 give 1..4); it is stored as
        // overall_status and m14, which updatefield maps back to rd1..rd4.
        this.rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                M1serveypart1.this.opt1 = group.indexOfChild(group.findViewById(checkedId)) + 1;
            }
        });

        this.ch[0] = (CheckBox) findViewById(R.id.checkBox1);
        this.ch[1] = (CheckBox) findViewById(R.id.checkBox2);
        this.ch[2] = (CheckBox) findViewById(R.id.checkBox3);
        this.ch[3] = (CheckBox) findViewById(R.id.checkBox4);
        this.ch[4] = (CheckBox) findViewById(R.id.checkBox5);
        // Each checkbox stores 1 in its own checkValue slot when checked. If the sum of all five slots
        // goes above 3, the box that was just checked is unchecked again and its slot set back to
        // 0. Unchecking fires this listener once more, and then the total is 3 or less.
        this.ch[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (M1serveypart1.this.ch[0].isChecked()) {
                    M1serveypart1.this.checkValue0 = 1;
                } else {
                    M1serveypart1.this.checkValue0 = 0;
                }
                M1serveypart1.this.checkedTotal = ((((M1serveypart1.this.checkValue0 + M1serveypart1.this.checkValue1) + M1serveypart1.this.checkValue2) + M1serveypart1.this.checkValue3) + M1serveypart1.this.checkValue4);
                if (M1serveypart1.this.checkedTotal > 3 && M1serveypart1.this.checkedTotal > 3) {
                    M1serveypart1.this.cf.showMsg("You can choose only three");
                    M1serveypart1.this.checkValue0 = 0;
                    M1serveypart1.this.ch[0].setChecked(false);
                }
            }
        });
        this.ch[1].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (M1serveypart1.this.ch[1].isChecked()) {
                    M1serveypart1.this.checkValue1 = 1;
                } else {
                    M1serveypart1.this.checkValue1 = 0;
                }
                M1serveypart1.this.checkedTotal = ((((M1serveypart1.this.checkValue0 + M1serveypart1.this.checkValue1) + M1serveypart1.this.checkValue2) + M1serveypart1.this.checkValue3) + M1serveypart1.this.checkValue4);
                if (M1serveypart1.this.checkedTotal > 3) {
                    M1serveypart1.this.cf.showMsg("You can choose only three");
                    M1serveypart1.this.checkValue1 = 0;
                    M1serveypart1.this.ch[1].setChecked(false);
                }
            }
        });
        this.ch[2].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (M1serveypart1.this.ch[2].isChecked()) {
                    M1serveypart1.this.checkValue2 = 1;
                } else {
                    M1serveypart1.this.checkValue2 = 0;
                }
                M1serveypart1.this.checkedTotal = ((((M1serveypart1.this.checkValue0 + M1serveypart1.this.checkValue1) + M1serveypart1.this.checkValue2) + M1serveypart1.this.checkValue3) + M1serveypart1.this.checkValue4);
                if (M1serveypart1.this.checkedTotal > 3 && M1serveypart1.this.checkedTotal > 3) {
                    M1serveypart1.this.cf.showMsg("You can choose only three");
                    M1serveypart1.this.checkValue2 = 0;
                    M1serveypart1.this.ch[2].setChecked(false);
                }
            }
        });
        this.ch[3].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (M1serveypart1.this.ch[3].isChecked()) {
                    M1serveypart1.this.checkValue3 = 1;
                } else {
                    M1serveypart1.this.checkValue3 = 0;
                }
                M1serveypart1.this.checkedTotal = ((((M1serveypart1.this.checkValue0 + M1serveypart1.this.checkValue1) + M1serveypart1.this.checkValue2) + M1serveypart1.this.checkValue3) + M1serveypart1.this.checkValue4);
                if (M1serveypart1.this.checkedTotal > 3) {
                    M1serveypart1.this.cf.showMsg("You can choose only three");
                    M1serveypart1.this.checkValue3 = 0;
                    M1serveypart1.this.ch[3].setChecked(false);
                }
            }
        });
        this.ch[4].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (M1serveypart1.this.ch[4].isChecked()) {
                    M1serveypart1.this.checkValue4 = 1;
                } else {
                    M1serveypart1.this.checkValue4 = 0;
                }
                M1serveypart1.this.checkedTotal = ((((M1serveypart1.this.checkValue0 + M1serveypart1.this.checkValue1) + M1serveypart1.this.checkValue2) + M1serveypart1.this.checkValue3) + M1serveypart1.this.checkValue4);
                if (M1serveypart1.this.checkedTotal > 3) {
                    M1serveypart1.this.cf.showMsg("You can choose only three");
                    M1serveypart1.this.checkValue4 = 0;
                    M1serveypart1.this.ch[4].setChecked(false);
                }
            }
        });

        // The city label is looked up by GlobalVars.citycode; getCityd returns an empty string
        // when no district matches.
        this.tvCity = (TextView) findViewById(R.id.tvCity);
        this.tvCity.setText(getCityd(GlobalVars.citycode));
        this.tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        this.et_ptcode = (EditText) findViewById(R.id.et_ptcode);
        // The postcode and phone fields share inputvalidater, and the web address uses
        // inputvalidaterw. The watchers only mark errors and recolour the next button; they never
        // block the text.
        this.et_ptcode.addTextChangedListener(new inputvalidater(this.et_ptcode));
        this.et_phno = (EditText) findViewById(R.id.et_phno);
        this.et_phno.addTextChangedListener(new inputvalidater(this.et_phno));
        this.et_webadd = (EditText) findViewById(R.id.et_webadd);
        this.et_webadd.addTextChangedListener(new inputvalidaterw(this.et_webadd));
        // more_issues stays hidden until a category is chosen, and show_subcategory then shows it
        // unless GlobalVars.Page is 4 to 7.
        this.more_issues = (Button) findViewById(R.id.more_issues);
        this.more_issues.setVisibility(View.GONE);
        this.spn_name_pc = (Spinner) findViewById(R.id.spn_name_pc);
        ImageView img_photo = (ImageView) findViewById(R.id.img_photo);

        // The device id is copied into GlobalVars.imei, and savedata writes it to the imei_number
        // column.
        this.imei_no = this.tele.getDeviceId();
        GlobalVars.imei = this.imei_no;
        GlobalVars.MAPSLT = false;
        Date date = new Date();

        try {
            Date date1 = new Date(date.getYear(), date.getMonth(), date.getDate(), date.getHours(), date.getMinutes());
            GlobalVars.time = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v(this.TAG, "GlobalVars.back333=" + GlobalVars.back);
        Log.v(this.TAG, "GlobalVars.update=" + GlobalVars.update);
        // Coming back to this screen or editing a record reloads record GlobalVars.id. updatefield
        // refills the form first, then getTimeTaken loads the time already spent so the new visit
        // adds to it.
        if (GlobalVars.back || GlobalVars.update) {
            updatefield();
            getTimeTaken();
        }
        // This restarts the timer. The time spent on this screen is later added to timeTaken as the
        // difference from this value.
        GlobalVars.time = System.currentTimeMillis();
        // The keyboard does not open at start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // taken == 1 restores the state that takePhoto saved before the camera opened.
        // savedCheckedOptions is the "true@false@..." string of the five checkbox states.
        if (GlobalVars.taken == 1) {
            this.d1 = GlobalVars.saved_m1;
            this.d2 = GlobalVars.saved_m2;
            this.savedCategoryId = GlobalVars.saved_category_id;
            this.savedCheckedOptions = GlobalVars.saved_checked_boxes;
            // The string is five true/false values joined by "@", so split gives five entries. An
            // empty string gives a single "", which parses as false and only unchecks ch[0]. Each
            // setChecked fires that box's listener, so the three-box limit and checkValue slots
            // follow.
            String[] checkedStates = this.savedCheckedOptions.split("@");
            for (int k = 0; k < checkedStates.length; k++) {
                this.ch[k].setChecked(Boolean.parseBoolean(checkedStates[k]));
            }
        }
        // showDialog builds the picker once through onCreateDialog and reuses that dialog on later
        // clicks.
        this.btn_date.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {
                M1serveypart1.this.showDialog(M1serveypart1.DATE_DIALOG_ID);
            }
        });
    }

    /**
     * Every menu item, including the Up arrow, drops the shared photo and leaves the screen the
     * same way as the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        GlobalVars.bitmap_img_one = null;
        onBackPressed();
        return true;
    }

    /**
     * Runs on every return to the screen, including after the camera and the location settings, so
     * the provider check and the address fill repeat each time.
     */
    public void onResume() {
        super.onResume();
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both the GPS and network providers off, no location is requested and the user is
        // offered the settings screen instead.
        if (!isGPSEnabled && !isNetworkEnabled) {
            showSettingsAlert();
        } else {
            // GetLocationActivity is asked for a fix here; the block below reads only
            // GlobalVars.LATTITUDE and LONGITUDE.
            GetLocationActivity location = new GetLocationActivity(
                    context);

            location.getLocation();
        }
        // finish() does not leave this method, so the location block below still runs before the
        // activity closes.
        if (GlobalVars.EXIT_APP) {
            GlobalVars.EXIT_APP = false;
            Intent login = new Intent(this, SplashScreen.class);
            startActivity(login);
            finish();
        }
        if(cf.isOnline())
        {
            Log.i(" GlobalVars.LATTITUDE ", " GlobalVars.LATTITUDE "+GlobalVars.LATTITUDE+" GlobalVars.LATTITUDE "+GlobalVars.LATTITUDE);
            // Both branches do the same thing. A position of 0,0 (no fix yet) is still
            // reverse-geocoded and filled again on the next resume; a real fix is filled on the
            // first resume only, and not at all when a record was restored.
            if(GlobalVars.LATTITUDE!=0.0&&
                    GlobalVars.LONGITUDE!=0.0&&!located)
            {
                located = true;
                Log.i(" GlobalVars.LATTITUDE ", " GlobalVars.LATTITUDE "+GlobalVars.LATTITUDE_MAP+" GlobalVars.LATTITUDE "+GlobalVars.LONGITUDE_MAP);
                GlobalVars.LOCATION_ADDRESS=getCompleteAddressString(GlobalVars.LATTITUDE, GlobalVars.LONGITUDE);
                img_address.setText(GlobalVars.LOCATION_ADDRESS);
                img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
            }
            else if(!located)
            {
                GlobalVars.LOCATION_ADDRESS=getCompleteAddressString(GlobalVars.LATTITUDE, GlobalVars.LONGITUDE);
                img_address.setText(GlobalVars.LOCATION_ADDRESS);
                img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
            }
        }else
        {
            // Offline, nothing is geocoded and the address and coordinate fields keep their
            // current text.
            cf.showMsg("GPRS is not Connected");
        }
    }

    /**
     * Asks the user to turn on location. The alert cannot be dismissed by tapping outside it.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("GPS is not enabled");

        alertDialog.setCancelable(false);

        alertDialog
                .setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // Settings opens the system location screen and leaves this activity alive, so onResume
        // checks the providers again when the user returns.
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });

        // Cancel closes the report screen, because reporting cannot continue without a location
        // source.
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ((Activity) context).finish();
                    }
                });

        alertDialog.show();
    }

    /**
     * Shifts a date by day_after days and returns it as dd-MM-yyyy. As a side effect it stores the
     * result in mYear_to, mMonth_to (zero-based) and mDay_to.
     */
    private String setOtherDate_n(int mYear_from, int mMonth_from, int mDay_from, int day_after) {
        // The month is made one-based here to match the dd-MM-yyyy pattern. Day 31 with month
        // index 0 and day_after 1 gives "31-1-" plus the year, and the result is "01-02-" plus
        // that year.
        String untildate = String.valueOf(mDay_from) + "-" + (mMonth_from + 1) + "-" + mYear_from;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails, cal still holds the moment getInstance gave it, so the result is
            // today shifted by day_after.
            cal.setTime(dateFormat.parse(untildate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.add carries the change over into the month and year.
        cal.add(Calendar.DAY_OF_MONTH, day_after);
        String convertedDate = dateFormat.format(cal.getTime());
        System.out.println("setOtherDate >> Date increase by " + day_after + " ==>" + convertedDate);
        // The stored month is zero-based again, as Calendar returns it.
        this.mYear_to = cal.get(Calendar.YEAR);
        this.mMonth_to = cal.get(Calendar.MONTH);
        this.mDay_to = cal.get(Calendar.DAY_OF_MONTH);
        String s = new StringBuilder(String.valueOf(this.mYear_to)).append("-").append(this.mMonth_to + 1).append("-").append(this.mDay_to).toString();
        return convertedDate;
    }

    /**
     * True when at least one of the five boxes is ticked, whether or not it is visible. Every save
     * path uses it as the category check.
     */
    public boolean checkbok() {
        return (this.ch[0].isChecked() || this.ch[1].isChecked() || this.ch[2].isChecked() || this.ch[3].isChecked() || this.ch[4].isChecked());
    }

    /**
     * Loads the stored time_taken for GlobalVars.id into timeTaken. If there are several rows, the
     * last one wins. The value is in milliseconds. Any database error leaves
     * timeTaken unchanged.
     */
    public void getTimeTaken() {
        try {
            String query = "select time_taken from leg_survey_data where leg_survey_id=" + GlobalVars.id;
            Log.i("minutequery", new StringBuilder(String.valueOf(query)).toString());
            this.mydb.openDataBase();
            this.DB = this.mydb.getDb();
            // Reading needs only an open database, but like the other queries here it also
            // requires a writable one; otherwise nothing is read.
            if (this.DB != null && this.DB.isOpen() && !this.DB.isReadOnly()) {
                Cursor cur = this.DB.rawQuery(query, null);
                if (cur != null) {
                    // move(0) is a relative move of zero rows, so the cursor stays before the
                    // first row and moveToNext then starts at row one.
                    cur.move(0);
                    while (cur.moveToNext()) {
                        this.timeTaken = cur.getLong(0);
                        System.out.println("minutequery" + this.timeTaken);
                    }
                }
            }
        } catch (SQLException e) {
        } catch (Exception e2) {
        }
    }

    /**
     * Reverse-geocodes one position and returns its first address line and locality joined by ",
     * ", or null when there is no result or the lookup throws.
     */
    public static String getAddressFromLocation(Double lati, Double longi, Context context) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String result = null;
        try {
            List<Address> list = geocoder.getFromLocation(lati.doubleValue(), longi.doubleValue(), 1);
            // An empty or null result list leaves result null rather than empty.
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                StringBuilder append = new StringBuilder(String.valueOf(address.getAddressLine(0))).append(", ");
                result = append.append(address.getLocality()).toString();
                Log.i("Address", new StringBuilder(String.valueOf(result)).toString());
            }
        } catch (IOException e) {
            Toast.makeText(context, "Internet slow or not connected", Toast.LENGTH_LONG).show();
            Log.e("TAG", "Impossible to connect to Geocoder", e);
        } catch (Throwable th) {
        }
        // An IOException shows a toast before the null is returned; any other Throwable returns
        // null silently.
        return result;
    }

    /**
     * Fills the category spinner for the current preference_id. The item with id
     * savedCategoryId is preselected, so an edited record reopens on its saved category.
     */
    public void populateProb(Spinner spinner) {
        final Spinner spn_ward = spinner;
        spn_ward.setPrompt(" ");
        // preference_id picks which set of category rows is loaded; each row becomes an IDName of
        // its parsed integer id and its name.
        String query = "select prob_id,problem from problem_categ where preference_id=" + GlobalVars.preference_id;
        Log.i("divisionqery", new StringBuilder(String.valueOf(query)).toString());
        ArrayList<IDName> ward = new ArrayList();
        this.mydb.openDataBase();
        this.DB = this.mydb.getDb();
        if (!(this.DB == null || !this.DB.isOpen() || this.DB.isReadOnly())) {
            Cursor cur = this.DB.rawQuery(query, null);
            if (cur != null) {
                cur.move(0);
                while (cur.moveToNext()) {
                    ward.add(new IDName(Integer.parseInt(cur.getString(0)), cur.getString(1)));
                }
            }
            // The database is closed once the rows are read, so later queries must call
            // openDataBase again.
            this.DB.close();
        }
        // Commonfunctions.fillSpinner receives savedCategoryId as the item to preselect.
        this.cf.fillSpinner(spn_ward, ward, this.savedCategoryId);
        // Choosing a spinner item repeats show_subcategory's work inline: it maps the id to its
        // fixed set of sub_id values, then shows the matching checkboxes and recolours the next
        // button.
        spn_ward.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                IDName idname = (IDName) spn_ward.getSelectedItem();
                M1serveypart1.this.categoryId = idname._id;
                // Id 0 hides more_issues and leaves the checkboxes as they are.
                if (M1serveypart1.this.categoryId != 0) {
                    String query = null;
                    // Each category id maps to fixed sub_id values; for example id 2 loads sub_ids
                    // 6 to 9, which fill the four boxes populate_box shows for it.
                    if (M1serveypart1.this.categoryId == 1) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('1','2','3','4','5') and preference_id=" + GlobalVars.preference_id;
                    } else if (M1serveypart1.this.categoryId == 2) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('6','7','8','9') and preference_id=" + GlobalVars.preference_id;
                    } else if (M1serveypart1.this.categoryId == 3) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('11','12','13','14') and preference_id=" + GlobalVars.preference_id;
                    } else if (M1serveypart1.this.categoryId == 4) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('15','16','17','18') and preference_id=" + GlobalVars.preference_id;
                    } else if (M1serveypart1.this.categoryId == 5) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('19','20','21','22') and preference_id=" + GlobalVars.preference_id;
                    } else if (M1serveypart1.this.categoryId == 6) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('40','41','42','43') and preference_id=" + GlobalVars.preference_id;
                    } else if (M1serveypart1.this.categoryId == 7) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('23','24','25') and preference_id=" + GlobalVars.preference_id;
                    } else if (M1serveypart1.this.categoryId == 8) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('26','27','28') and preference_id=" + GlobalVars.preference_id;
                    } else if (M1serveypart1.this.categoryId == 9) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('29','30','31') and preference_id=" + GlobalVars.preference_id;
                    } else if (M1serveypart1.this.categoryId == 10) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('32','33','34','35','36') and preference_id=" + GlobalVars.preference_id;
                    } else if (M1serveypart1.this.categoryId == 11) {
                        query = "select sub_id,subcategory from subcategory_data where sub_id in('37','38','39') and preference_id=" + GlobalVars.preference_id;
                    }
                    if (GlobalVars.Page == 4 || GlobalVars.Page == 5 || GlobalVars.Page == 6 || GlobalVars.Page == 7) {
                        M1serveypart1.this.more_issues.setVisibility(View.GONE);
                    } else {
                        M1serveypart1.this.more_issues.setVisibility(View.VISIBLE);
                    }
                    // Shows a short message with the selected category id every time an item is
                    // chosen.
                    M1serveypart1.this.cf.showMsg("m11 =" + M1serveypart1.this.categoryId);
                    M1serveypart1.this.populate_box(M1serveypart1.this.categoryId, query);
                } else {
                    M1serveypart1.this.more_issues.setVisibility(View.GONE);
                }
                // The next button shows its active background only when a box, one of the four
                // radio buttons and a non-empty description are all present.
                if (!M1serveypart1.this.checkbok() || ((!M1serveypart1.this.rd1.isChecked() && !M1serveypart1.this.rd2.isChecked() && !M1serveypart1.this.rd3.isChecked() && !M1serveypart1.this.rd4.isChecked()) || M1serveypart1.this.et.getText().toString().equals(""))) {
                    M1serveypart1.this.safe.setBackgroundResource(R.drawable.btn_next1);
                } else {
                    M1serveypart1.this.safe.setBackgroundResource(R.drawable.next1);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Shows the subcategory table for a category. It resets every tile and border, clears the
     * boxes, chooses which boxes are visible, highlights the category's tile and then sets the box
     * labels.
     */
    public void populate_box(int mvalue, String query_final) {
        int i;
        ((TableLayout) findViewById(R.id.tl_Sub_category)).setVisibility(View.VISIBLE);
        // ch_table is shown on every call, even for a category id with no branch below.
        TableLayout ch_table = (TableLayout) findViewById(R.id.ch_table);
        ch_table.setVisibility(View.VISIBLE);
        String query = query_final;

        // Every tile returns to its plain image and blank border first, so at most one tile stays
        // highlighted after the branches below.
        img_stormwater_drainage.setBackgroundResource(R.drawable.stormwater_drainage);
        img_solid_waste_management.setBackgroundResource(R.drawable.solid_waste_management);
        img_roads.setBackgroundResource(R.drawable.roads);
        img_water.setBackgroundResource(R.drawable.water);
        img_environmental_issues.setBackgroundResource(R.drawable.environmental_issues);
        img_public_health.setBackgroundResource(R.drawable.public_health);
        img_encroachment.setBackgroundResource(R.drawable.encroachment);
        img_other_unknown.setBackgroundResource(R.drawable.unknown);

        ll_storm_water.setBackgroundResource(R.drawable.border_blank);
        ll_solid_waste.setBackgroundResource(R.drawable.border_blank);
        ll_cat_road.setBackgroundResource(R.drawable.border_blank);
        ll_cat_water.setBackgroundResource(R.drawable.border_blank);
        ll_environmental_issue.setBackgroundResource(R.drawable.border_blank);
        ll_public_health.setBackgroundResource(R.drawable.border_blank);
        ll_encroachment.setBackgroundResource(R.drawable.border_blank);
        ll_other.setBackgroundResource(R.drawable.border_blank);

        // Unchecking fires each checkbox listener, which sets checkValue0..checkValue4 back to 0.
        // That way the limit of three starts again for the new category. checkValue0 is also
        // cleared directly, since category 13 sets it to 2 without checking ch[0], and then no
        // listener fires.
        this.ch[0].setChecked(false);
        this.ch[1].setChecked(false);
        this.ch[2].setChecked(false);
        this.ch[3].setChecked(false);
        this.ch[4].setChecked(false);
        this.checkValue0 = 0;


        // This is a standalone if, not part of the chain that follows; for mvalue 1 none of those
        // branches match, so all five boxes stay visible.
        if (mvalue == 1) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.VISIBLE);
            this.ch[4].setVisibility(View.VISIBLE);

            img_stormwater_drainage.setBackgroundResource(R.drawable.stormwater_drainage1);
            ll_storm_water.setBackgroundResource(R.drawable.border);
        }
        // Visible box counts per category: 2 to 6 show four, 7 to 9 and 11 show three, 10 shows
        // five, 12 shows one and 13 shows two. These match how many sub_ids each query selects.
        if (mvalue == 2) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.VISIBLE);
            this.ch[4].setVisibility(View.GONE);

            img_solid_waste_management.setBackgroundResource(R.drawable.solid_waste_management1);
            ll_solid_waste.setBackgroundResource(R.drawable.border);
        }
        else if (mvalue == 3) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.VISIBLE);
            this.ch[4].setVisibility(View.GONE);

            img_roads.setBackgroundResource(R.drawable.roads1);
            ll_cat_road.setBackgroundResource(R.drawable.border);
        } else if (mvalue == 4) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.VISIBLE);
            // Categories 4, 5, 6, 8 and 9 only change which boxes are visible; none of them
            // highlights a tile.
            this.ch[4].setVisibility(View.GONE);
        } else if (mvalue == 5) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.VISIBLE);
            this.ch[4].setVisibility(View.GONE);
        } else if (mvalue == 6) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.VISIBLE);
            this.ch[4].setVisibility(View.GONE);
        } else if (mvalue == 7) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.GONE);
            this.ch[4].setVisibility(View.GONE);

            img_water.setBackgroundResource(R.drawable.water1);
            ll_cat_water.setBackgroundResource(R.drawable.border);
        } else if (mvalue == 8) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.GONE);
            this.ch[4].setVisibility(View.GONE);
        } else if (mvalue == 9) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.GONE);
            this.ch[4].setVisibility(View.GONE);
        } else if (mvalue == 10) {

            // Category 10 shows all five boxes, matching its five sub_ids 32 to 36.
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.VISIBLE);
            this.ch[4].setVisibility(View.VISIBLE);

            img_environmental_issues.setBackgroundResource(R.drawable.environmental_issues1);
            ll_environmental_issue.setBackgroundResource(R.drawable.border);
        } else if (mvalue == 11) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.VISIBLE);
            this.ch[3].setVisibility(View.GONE);
            this.ch[4].setVisibility(View.GONE);

            img_public_health.setBackgroundResource(R.drawable.public_health1);
            ll_public_health.setBackgroundResource(R.drawable.border);
        }
        else if (mvalue == 12) {
            // Category 12 has no subcategory query; it shows one box, which the code below labels
            // and checks itself.
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.GONE);
            this.ch[2].setVisibility(View.GONE);
            this.ch[3].setVisibility(View.GONE);
            this.ch[4].setVisibility(View.GONE);

            img_other_unknown.setBackgroundResource(R.drawable.unknown1);
            ll_other.setBackgroundResource(R.drawable.border);
        }

        else if (mvalue == 13) {
            this.ch[0].setVisibility(View.VISIBLE);
            this.ch[1].setVisibility(View.VISIBLE);
            this.ch[2].setVisibility(View.GONE);
            this.ch[3].setVisibility(View.GONE);
            this.ch[4].setVisibility(View.GONE);

            img_encroachment.setBackgroundResource(R.drawable.encroachment1);
            ll_encroachment.setBackgroundResource(R.drawable.border);
        }
        // For mvalue 0 the boxes stay unchecked and keep their old labels.
        if (mvalue != 0) {
            Cursor cur;
            if (mvalue == 12) {
                this.ch[0].setText("Unknown");
                this.ch[0].setChecked(true);
                // setChecked(true) fires ch[0]'s listener, which already stores 1; the direct
                // assignment leaves the same value.
                this.checkValue0 = 1;

            } else if (mvalue == 13) {
                this.ch[0].setText("Road Side Encroachment");
                this.ch[1].setText("Illegal construction");
                // checkValue0 is 2 here, although the other branches only ever store 0 or 1. The
                // running total in the checkbox listeners counts this value as it is.
                this.checkValue0 = 2;

            } else {
                // show_subcategory builds a SELECT for each id from 1 to 11, and only those ids
                // reach this branch.
                this.mydb.openDataBase();
                this.DB = this.mydb.getDb();
                if (this.DB != null && this.DB.isOpen() && !this.DB.isReadOnly()) {
                    cur = this.DB.rawQuery(query, null);
                    if (cur != null) {
                        cur.move(0);
                        i = 0;
                        // Rows fill ch[0] upward in the order the cursor returns them. For
                        // category 7 the three rows for sub_ids 23 to 25 label ch[0] to ch[2], the
                        // boxes that branch made visible.
                        while (cur.moveToNext()) {
                            this.ch[i].setText(cur.getString(1));
                            Log.i("", i + "@" + cur.getString(1));
                            i++;
                        }
                    }
                    this.DB.close();
                }
            }
        }
    }

    /**
     * Reads id/name pairs for the given query into a local list and then closes the database.
     */
    public void populatesub(Spinner spinner, String query_final) {
        final Spinner spn_ward = spinner;
        spn_ward.setPrompt("Problem Sub-Categories");
        String query = query_final;
        ArrayList<IDName> ward = new ArrayList();
        this.mydb.openDataBase();
        this.DB = this.mydb.getDb();
        if (!(this.DB == null || !this.DB.isOpen() || this.DB.isReadOnly())) {
            Cursor cur = this.DB.rawQuery(query, null);
            if (cur != null) {
                cur.move(0);
                while (cur.moveToNext()) {
                    ward.add(new IDName(Integer.parseInt(cur.getString(0)), cur.getString(1)));
                }
            }
            this.DB.close();
        }

    }

    /**
     * Each tile handler sets categoryId to the category id that populate_box and the stored m11 column
     * expect. It also resets the photo preview to the placeholder image, although
     * GlobalVars.bitmap_img_one is kept.
     */
    public void onClick_ll_storm_water(View v) {
        this.categoryId = 1;
        show_subcategory(this.categoryId);
        img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
    }
    public void onClick_ll_solid_waste(View v) {
        this.categoryId = 2;
        show_subcategory(this.categoryId);
        img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
    }
    public void onClick_ll_cat_road(View v) {
        this.categoryId = 3;
        show_subcategory(this.categoryId);
        img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
    }
    /**
     * Water uses id 7, the value for which populate_box highlights the water tile and which
     * selects sub_ids 23 to 25.
     */
    public void on_click_cat_water(View v) {
        this.categoryId = 7;
        show_subcategory(this.categoryId);
        img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
    }
    /**
     * Environmental issues are id 10, which shows all five boxes.
     */
    public void on_click_environmental_issue(View v) {
        this.categoryId = 10;
        show_subcategory(this.categoryId);
        img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
    }
    public void onClick_ll_public_health(View v) {
        this.categoryId = 11;
        show_subcategory(this.categoryId);
        img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
    }
    /**
     * The unknown tile is id 12; populate_box checks its only box itself.
     */
    public void onClick_ll_other(View v) {
        this.categoryId = 12;
        show_subcategory(this.categoryId);
        img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
    }
    /**
     * Encroachment is id 13, with two fixed labels instead of database rows.
     */
    public void onClick_ll_encroachment(View v) {
        this.categoryId = 13;
        show_subcategory(this.categoryId);
        img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
    }



    /**
     * Used by the tile handlers. It builds the subcategory query for a category id, shows or hides
     * more_issues, fills the boxes through populate_box and then recolours the next button.
     */
    public void show_subcategory(int categoryId ){
        String query;
        if (categoryId != 0) {
            query = null;
            if (categoryId == 1) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('1','2','3','4','5') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 2) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('6','7','8','9') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 3) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('11','12','13','14') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 4) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('15','16','17','18') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 5) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('19','20','21','22') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 6) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('40','41','42','43') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 7) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('23','24','25') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 8) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('26','27','28') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 9) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('29','30','31') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 10) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('32','33','34','35','36') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 11) {
                query = "select sub_id,subcategory from subcategory_data where sub_id in('37','38','39') and preference_id=" + GlobalVars.preference_id;
            } else if (categoryId == 12) {
                // These two markers are never run as SQL; populate_box handles ids 12 and 13
                // without a query.
                query = "unknown";
            } else if (categoryId == 13) {
                query = "encroachment";
            }
            // On pages 4 to 7 the more_issues button stays hidden whatever the category.
            if (GlobalVars.Page == 4 || GlobalVars.Page == 5

                    || GlobalVars.Page == 6 || GlobalVars.Page == 7) {
                more_issues.setVisibility(View.GONE);
            } else {
                more_issues.setVisibility(View.VISIBLE);
            }
            populate_box(categoryId, query);
        } else {
            more_issues.setVisibility(View.GONE);
        }

        // The same completeness rule as the spinner listener; the boxes were just cleared by
        // populate_box, so any category switch except 12 shows the inactive background.
        if (!checkbok() || ((!rd1.isChecked() && !rd2.isChecked() && !rd3.isChecked() && !rd4.isChecked()) || et.getText().toString().equals(""))) {
            safe.setBackgroundResource(R.drawable.btn_next1);
        } else {
            safe.setBackgroundResource(R.drawable.next1);
        }

    }


    /**
     * Inserts the whole form as a new leg_survey_data row under the next free leg_survey_id and
     * leaves that id in GlobalVars.id for later update() and getTimeTaken calls.
     */
    public void savedata() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, HH:mmaa");
        Date date = new Date();
        // created_on and interview_on come from the same Date, so the interview timestamps match.
        String created_on = dateFormat.format(date);
        String interview_on = dateFormat.format(date);

        // yyyyMMddHHmmss always gives 14 characters, so the substring keeps the whole stamp.
        String submission = interview_on.substring(0, 14);
        // submission_id is the 14-digit stamp followed by GlobalVars.User_ID; a user id of 17
        // gives the stamp, then "17". SendComplaintData later sends by this id.
        GlobalVars.submission_id = new StringBuilder(String.valueOf(submission)).append(GlobalVars.User_ID).toString();
        // getUserID fills GlobalVars.user_id (stored in m78) and the mobile number; submission_id
        // was already built from the separate User_ID field.
        getUserID();
        Integer status = Integer.valueOf(1);
        // The new id is one more than the largest existing one: a table whose largest id is 41
        // gives 42. On an empty table max() returns NULL and the id stays 1.
        GlobalVars.id = 1;
        this.mydb.openDataBase();
        this.DB = this.mydb.getDb();
        if (this.DB != null && this.DB.isOpen() && !this.DB.isReadOnly()) {
            String query = "select max(leg_survey_id) from leg_survey_data";
            Cursor cur = this.DB.rawQuery(query, null);
            if (cur != null) {
                cur.move(0);
                if (cur.moveToFirst()) {
                    if (cur.getString(0) == null) {
                        GlobalVars.id = 1;
                    } else {
                        int new_hh_id_m = Integer.parseInt(cur.getString(0));
                        GlobalVars.id = new_hh_id_m + 1;
                    }
                }
            }
            cur.close();

            // Every column is written explicitly. Unused numeric columns get -1 and unused text
            // columns get an empty string.
            ContentValues values = new ContentValues();
            values.put("leg_survey_id", Integer.valueOf(GlobalVars.id));
            values.put("user_id", GlobalVars.User_ID);
            values.put("submission_id", GlobalVars.submission_id);
            values.put("interview_created_on", created_on);
            values.put("interview_started_on", created_on);
            // Each row from this screen is tagged as module 7.
            values.put("module", Integer.valueOf(7));
            values.put("m1", Integer.valueOf(this.m1));
            values.put("m2", Integer.valueOf(this.m2));
            values.put("m3", Integer.valueOf(-1));
            // m4 stores the five checkbox states as "true"/"false" joined by "@", for example
            // "true@false@true@false@false"; updatefield and the camera restore split it back.
            values.put("m4", new StringBuilder(String.valueOf(this.ch[0].isChecked())).append("@").append(this.ch[1].isChecked()).append("@").append(this.ch[2].isChecked()).append("@").append(this.ch[3].isChecked()).append("@").append(this.ch[4].isChecked()).toString());
            values.put("m5", this.et_ptcode.getText().toString());
            values.put("m6", this.et_phno.getText().toString());
            values.put("m7", this.et_webadd.getText().toString());

            values.put("m8", img_ltlg.getText().toString());
            values.put("m9", tv_date.getText().toString());
            // With an empty address field, m10 is not set in this insert and the column takes its
            // table default.
            if(!img_address.getText().toString().equals(""))
            {
                values.put("m10", img_address.getText().toString());
                Log.v(TAG, "M1serveypart1 address set 4 ");
            }



            // The radio choice goes to both overall_status and m14; updatefield reads
            // overall_status back to check rd1 to rd4.
            values.put("overall_status", Integer.valueOf(this.opt1));

            this.query_desc = this.et.getText().toString();
            values.put("comment", this.query_desc);

            // categoryId is the tile or spinner id (0 when none is chosen); updatefield reads it
            // back into savedCategoryId.
            values.put("m11", Integer.valueOf(this.categoryId));
            values.put("m12", Integer.valueOf(this.m12));

            // Without a photo, m13 holds the text "No Image"; otherwise it holds a Base64 JPEG of
            // the 150x150 bitmap.
            if(GlobalVars.bitmap_img_one==null)
            {
                values.put("m13","No Image");
            }
            else
            {
                String ConvertedStr=ConvertBitmapToBase64String(GlobalVars.bitmap_img_one);
                values.put("m13",ConvertedStr);
            }
            values.put("m14", Integer.valueOf(this.opt1));
            values.put("m15", Integer.valueOf(this.opt2));
            values.put("m16", Integer.valueOf(-1));
            values.put("m17", Integer.valueOf(-1));
            values.put("m18", Integer.valueOf(-1));
            values.put("m19", Integer.valueOf(-1));
            values.put("m20", Integer.valueOf(-1));
            values.put("m21", Integer.valueOf(-1));
            values.put("m22", Integer.valueOf(-1));
            values.put("m23", "");
            values.put("m24", Integer.valueOf(-1));
            values.put("m25", Integer.valueOf(-1));
            values.put("m26", Integer.valueOf(-1));
            values.put("m27", Integer.valueOf(-1));
            values.put("m28", "");
            values.put("m29", Integer.valueOf(-1));
            values.put("m30", Integer.valueOf(-1));
            values.put("m31", Integer.valueOf(-1));
            values.put("m32", Integer.valueOf(-1));
            values.put("m33", "");
            values.put("m34", Integer.valueOf(-1));
            values.put("m35", Integer.valueOf(-1));
            values.put("m36", Integer.valueOf(-1));
            values.put("m37", Integer.valueOf(-1));
            values.put("m38", Integer.valueOf(-1));
            values.put("m39", Integer.valueOf(-1));
            values.put("m40", Integer.valueOf(-1));
            values.put("m41", Integer.valueOf(-1));
            values.put("m42", Integer.valueOf(-1));
            values.put("m43", Integer.valueOf(-1));
            // m44 and m45 record the province and city codes; city_id repeats the city code.
            values.put("m44", Integer.valueOf(GlobalVars.provincecode));
            values.put("m45", Integer.valueOf(GlobalVars.citycode));
            values.put("m46", Integer.valueOf(-1));
            values.put("m47", Integer.valueOf(-1));
            values.put("m48", Integer.valueOf(-1));
            values.put("m49", Integer.valueOf(-1));
            values.put("m50", Integer.valueOf(-1));
            values.put("m51", Integer.valueOf(-1));
            values.put("m52", Integer.valueOf(-1));
            values.put("m53", Integer.valueOf(-1));
            values.put("m54", Integer.valueOf(-1));
            values.put("m55", Integer.valueOf(-1));
            values.put("m56", Integer.valueOf(-1));
            values.put("m57", Integer.valueOf(-1));
            values.put("m58", Integer.valueOf(-1));
            values.put("m59", Integer.valueOf(-1));
            values.put("m60", Integer.valueOf(-1));
            values.put("m61", Integer.valueOf(-1));
            values.put("m62", Integer.valueOf(-1));
            values.put("m63", Integer.valueOf(-1));
            values.put("m64", Integer.valueOf(-1));
            values.put("m65", Integer.valueOf(-1));
            values.put("m66", Integer.valueOf(-1));
            values.put("m67", Integer.valueOf(-1));
            values.put("m68", Integer.valueOf(-1));
            values.put("m69", Integer.valueOf(-1));
            values.put("m70", Integer.valueOf(-1));
            values.put("m71", Integer.valueOf(-1));
            values.put("m72", Integer.valueOf(-1));
            values.put("m73", Integer.valueOf(-1));
            values.put("m74", Integer.valueOf(-1));
            values.put("m75", Integer.valueOf(-1));
            values.put("m76", Integer.valueOf(-1));
            values.put("m77", Integer.valueOf(-1));
            values.put("m78", Integer.valueOf(GlobalVars.user_id));
            values.put("m79", Integer.valueOf(-1));
            values.put("m80", Integer.valueOf(-1));
            values.put("m81", Integer.valueOf(-1));
            values.put("m82", Integer.valueOf(-1));
            values.put("m83", Integer.valueOf(-1));
            values.put("m84", Integer.valueOf(-1));
            values.put("m85", Integer.valueOf(-1));
            values.put("m86", Integer.valueOf(-1));
            values.put("m87", Integer.valueOf(-1));
            values.put("m88", Integer.valueOf(-1));
            values.put("m89", Integer.valueOf(-1));
            values.put("m90", Integer.valueOf(-1));
            values.put("m91", Integer.valueOf(-1));
            values.put("m92", Integer.valueOf(-1));
            values.put("m93", Integer.valueOf(-1));
            values.put("m94", Integer.valueOf(-1));
            values.put("m95", Integer.valueOf(-1));
            values.put("m96", Integer.valueOf(-1));
            values.put("m97", Integer.valueOf(-1));
            values.put("m98", Integer.valueOf(-1));
            values.put("m99", Integer.valueOf(-1));
            values.put("m100", Integer.valueOf(-1));
            values.put("m101", Integer.valueOf(-1));
            values.put("m102", Integer.valueOf(-1));
            values.put("m103", Integer.valueOf(-1));
            values.put("m104", Integer.valueOf(-1));
            values.put("m105", Integer.valueOf(-1));
            values.put("m106", Integer.valueOf(-1));
            values.put("m107", Integer.valueOf(-1));
            values.put("m108", Integer.valueOf(-1));
            values.put("m109", Integer.valueOf(-1));
            values.put("m110", Integer.valueOf(-1));
            values.put("m111", Integer.valueOf(-1));
            values.put("m112", Integer.valueOf(-1));
            values.put("m113", Integer.valueOf(-1));
            values.put("m114", Integer.valueOf(-1));
            values.put("m115", Integer.valueOf(-1));
            values.put("m116", Integer.valueOf(-1));
            values.put("m117", Integer.valueOf(-1));
            values.put("m118", Integer.valueOf(-1));
            values.put("m113", Integer.valueOf(-1));
            values.put("s12a", Integer.valueOf(-1));
            values.put("s13a", Integer.valueOf(-1));
            values.put("s14a", Integer.valueOf(-1));
            values.put("s15a", Integer.valueOf(-1));
            values.put("s16a", Integer.valueOf(-1));
            values.put("s17a", Integer.valueOf(-1));
            values.put("s18a", Integer.valueOf(-1));
            values.put("s19a", Integer.valueOf(-1));
            values.put("s20a", Integer.valueOf(-1));
            values.put("s21a", Integer.valueOf(-1));
            values.put("s22a", Integer.valueOf(-1));
            values.put("city_id", Integer.valueOf(GlobalVars.citycode));

            values.put("video", Integer.valueOf(-1));
            values.put("image", Integer.valueOf(-1));
            // Adds the milliseconds since GlobalVars.time to any time already recorded for this
            // record; the mark then restarts, so a later update() adds only the time since.
            this.timeTaken += System.currentTimeMillis() - GlobalVars.time;
            GlobalVars.time = System.currentTimeMillis();
            values.put("time_taken", Long.valueOf(this.timeTaken));
            // The raw coordinates come from GlobalVars, not from the img_ltlg text stored in m8.
            values.put("latitude", Double.valueOf(GlobalVars.LATTITUDE));
            values.put("longitude", Double.valueOf(GlobalVars.LONGITUDE));
            values.put("imei_number", GlobalVars.imei);
            // The app's version code is stored with each row.
            values.put("version", Commonfunctions.getVersionCode(this));
            String editdate = df.format(date);
            values.put("editdate", editdate);
            // The same value 1 goes into status, is_deleted and page_status.
            values.put("status", status);
            values.put("is_deleted", status);
            values.put("page_status", status);
            values.put("gps_type", GlobalVars.GPS_TYPE);
            try {
                // insertOrThrow raises SQLException when the insert fails, for example on a
                // duplicate leg_survey_id, and its message is shown to the user.
                this.DB.insertOrThrow("leg_survey_data", "leg_survey_id", values);
                this.DB.close();
            } catch (SQLException e) {
                this.cf.showMsg(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the first row of users into GlobalVars.user_id and GlobalVars.mobilenum. An empty
     * table makes reading column 0 throw, and the generic catch shows that message.
     */
    public void getUserID() {
        try {
            String query = "select user_id,user_mobile_number from users";
            this.mydb.openDataBase();
            this.DB = this.mydb.getDb();
            if (!(this.DB == null || !this.DB.isOpen() || this.DB.isReadOnly())) {
                Cursor cur = this.DB.rawQuery(query, null);
                if (cur != null) {
                    // Only the first row is read; any further users are ignored.
                    cur.moveToFirst();
                    GlobalVars.user_id = cur.getInt(0);
                    GlobalVars.mobilenum = cur.getString(1);
                }
            }
            this.DB.close();
        } catch (SQLException ex1) {
            this.cf.showMsg(ex1.getMessage());
        } catch (Exception ex) {
            this.cf.showMsg(ex.getMessage());
        }
    }

    /**
     * Rewrites the form columns of row GlobalVars.id. The ids, module, submission id, creation
     * dates and coordinates set by savedata stay as they were.
     */
    public void update() {
        this.mydb.openDataBase();
        this.DB = this.mydb.getDb();
        // Like savedata, the update runs only on an open, writable database; otherwise nothing is
        // written and no message is shown.
        if (this.DB != null && this.DB.isOpen() && !this.DB.isReadOnly()) {
            ContentValues values = new ContentValues();
            values.put("m1", Integer.valueOf(this.m1));
            values.put("m2", Integer.valueOf(this.m2));
            values.put("m3", Integer.valueOf(-1));
            values.put("m4", new StringBuilder(String.valueOf(this.ch[0].isChecked())).append("@").append(this.ch[1].isChecked()).append("@").append(this.ch[2].isChecked()).append("@").append(this.ch[3].isChecked()).append("@").append(this.ch[4].isChecked()).toString());
            values.put("m5", this.et_ptcode.getText().toString());
            values.put("m6", this.et_phno.getText().toString());
            values.put("m7", this.et_webadd.getText().toString());

            // The same encoding as savedata: category id in m11, and "No Image" or a Base64 JPEG
            // in m13.
            values.put("m11", Integer.valueOf(this.categoryId));
            values.put("m12", Integer.valueOf(this.m12));
            if (GlobalVars.bitmap_img_one == null) {
                values.put("m13", "No Image");
            } else {
                values.put("m13", ConvertBitmapToBase64String(GlobalVars.bitmap_img_one));
            }
            values.put("m14", Integer.valueOf(this.opt1));
            values.put("m15", Integer.valueOf(this.opt2));
            this.timeTaken += System.currentTimeMillis() - GlobalVars.time;
            GlobalVars.time = System.currentTimeMillis();
            values.put("time_taken", Long.valueOf(this.timeTaken));
            // imei_no was read in onCreate and copied into GlobalVars.imei, so this matches the
            // value savedata writes.
            values.put("imei_number", this.imei_no);
            values.put("page_status", Integer.valueOf(1));

            values.put("m8", img_ltlg.getText().toString());
            values.put("m9", tv_date.getText().toString());
            if(!img_address.getText().toString().equals(""))
            {
                values.put("m10", img_address.getText().toString());
                Log.v(TAG, "M1serveypart1 address set 5 ");
            }



            values.put("overall_status", Integer.valueOf(this.opt1));

            this.query_desc = this.et.getText().toString();
            values.put("comment", this.query_desc);

            Log.i("m1Serveypart1", " time taken in minute = " + this.timeTaken);
            System.out.println("m1Serveypart1=" + this.timeTaken);
            try {
                // No row with this id means zero rows are updated and no exception is raised.
                DB.update("leg_survey_data", values, new StringBuilder("leg_survey_id=").append(GlobalVars.id).toString(), null);
                DB.close();
            } catch (SQLException e) {
                this.cf.showMsg(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the current issue and opens M1serveypart21 for the next one. It requires a ticked box,
     * a checked radio button and a description; otherwise only the shared spinner message appears.
     */
    public void Moreissues(View vw) {
        if (!checkbok() || ((!this.rd1.isChecked() && !this.rd2.isChecked() && !this.rd3.isChecked() && !this.rd4.isChecked()) || this.et.getText().toString().equals(""))) {
            cf.showMsg("" + GlobalVars.spinner_message);
        } else {
            Log.v(this.TAG, "GlobalVars.back111=" + GlobalVars.back);
            GlobalVars.back = false;
            Log.v(this.TAG, "GlobalVars.back222=" + GlobalVars.back);
            // GlobalVars.update decides between rewriting row GlobalVars.id and inserting a new
            // row.
            if (GlobalVars.update) {
                update();
            } else {
                savedata();
            }
            // taken goes back to 0 so the next onCreate does not restore camera-time checkbox
            // state over the new screen.
            GlobalVars.taken = 0;
            Intent login = new Intent(this, M1serveypart21.class);
            startActivity(login);
            finish();
        }
    }

    /**
     * Fills the form from row GlobalVars.id. The select list order fixes the cursor indexes: 3 is
     * the checkbox string, 4 to 6 the text fields, 7 the category, 9 the photo, 12 to 14
     * coordinates, date and address, 15 overall_status and 16 the comment.
     */
    public void updatefield() {
        // The record id is concatenated into the SQL, and the column order must stay in step with
        // the getInt/getString indexes below.
        String query = new StringBuilder("select m1,m2,m3,m4,m5,m6,m7,m11,m12,m13,m14,m15,m8,m9,m10,overall_status,comment from leg_survey_data where leg_survey_id=").append(GlobalVars.id).toString();
        Log.v(this.TAG, "updatefield called...");
        this.mydb.openDataBase();
        this.DB = this.mydb.getDb();
        if (this.DB != null && this.DB.isOpen() && !this.DB.isReadOnly()) {
            Cursor cur = this.DB.rawQuery(query, null);
            String[] checkedStates;
            int k;
            if (cur != null) {
                cur.move(0);
                // Normally one row matches; if several do, the last one's values stay on screen.
                while (cur.moveToNext()) {
                    this.d1 = cur.getInt(0);
                    this.d2 = cur.getInt(1);

                    this.et_ptcode.setText(cur.getString(4), null);
                    this.et_phno.setText(cur.getString(5), null);
                    this.et_webadd.setText(cur.getString(6), null);
                    // categoryId takes the saved value too, so a save without picking a tile again
                    // keeps the original category.
                    this.savedCategoryId = cur.getInt(7);
                    this.categoryId = this.savedCategoryId;
                    this.savedCheckedOptions = cur.getString(3);
                    checkedStates = this.savedCheckedOptions.split("@");
                    // Each setChecked fires that box's listener, so the checkValue slots and the
                    // three-box limit follow the restored states.
                    for (k = 0; k < checkedStates.length; k++) {
                        this.ch[k].setChecked(Boolean.parseBoolean(checkedStates[k]));
                    }
                    // Any non-empty m13 value is passed to the Base64 decoder and shown as the
                    // photo. It is also kept in GlobalVars.bitmap_img_one, which update() saves.
                    if (!cur.getString(9).equals("")) {
                        Log.i("image", new StringBuilder(String.valueOf(cur.getString(9))).toString());
                        this.loaded_image = this.cf.ConvertEncodedBase64ToBitmap(cur.getString(9));
                        this.img = (ImageView) findViewById(R.id.img_photo);
                        this.img.setImageBitmap(this.loaded_image);
                        GlobalVars.bitmap_img_one = this.loaded_image;

                    }

                    // These three fields come straight from the row, so onResume does not
                    // overwrite them with a new geocoded address.
                    img_ltlg.setText(cur.getString(12), null);
                    tv_date.setText(cur.getString(13), null);
                    img_address.setText(cur.getString(14), null);
                    this.located = true;
                    Log.v(TAG, "M1serveypart1 address set 1 " + cur.getString(14));
                    int j = 0;
                    int i = 1;
                    // overall_status 1 to 4 checks rd1 to rd4 and stops at the first pass. Any
                    // other value passes through four times and leaves all unchecked. Checking a
                    // button fires the group listener registered earlier in onCreate, which also
                    // restores opt1.
                    while (j < 4) {
                        if (cur.getInt(15) == 1) {
                            this.rd1.setChecked(true);
                            break;
                        } else if (cur.getInt(15) == 2) {
                            this.rd2.setChecked(true);
                            break;
                        } else if (cur.getInt(15) == 3) {
                            this.rd3.setChecked(true);
                            break;
                        } else if (cur.getInt(15) == 4) {
                            this.rd4.setChecked(true);
                            break;
                        } else {
                            j++;
                            i++;
                        }
                    }
                    // The comment column refills the description field, which the next-button
                    // checks require.
                    this.et.setText(cur.getString(16), null);
                }
            }
        }
        // When returning with back set, the next button is shown active.
        if (GlobalVars.back) {
            ((Button) findViewById(R.id.btnClose)).setBackgroundResource(R.drawable.next1);
        }
    }

    /**
     * Returns the district name for the id, or an empty string when the query fails or finds no
     * row.
     */
    public String getCityd(int cityID) {
        this.mydb.openDataBase();
        this.DB = this.mydb.getDb();
        Cursor cur = null;
        String cityName = "";
        // The id is compared as a quoted string against district_id.
        String s = "select district_name from district where district_id='" + cityID + "'";
        try {
            cur = this.DB.rawQuery(s, null);
        } catch (SQLException ex) {
            this.cf.showMsg(ex.getMessage());
        }
        // A null cursor (after a failed query) or an empty one leaves cityName as "".
        if (cur != null && cur.getCount() > 0) {
            try {
                cur.moveToFirst();
                cityName = cur.getString(0);
            } catch (Exception e) {
            }
        }
        return cityName;
    }

    /**
     * Saves the form and asks whether to close the enumeration.
     */
    public void btnSave(View vw) {
        GlobalVars.back = false;
        // An incomplete form here does nothing at all: no save and no message.
        if (!checkbok() || ((!this.rd1.isChecked() && !this.rd2.isChecked() && !this.rd3.isChecked() && !this.rd4.isChecked()) || this.et.getText().toString().equals(""))) {
        } else {
            if (GlobalVars.update) {
                update();
            } else {
                savedata();
            }
            GlobalVars.taken = 0;
            CloseEnumeraton();
        }
    }

    /**
     * Saves the form and sends it to the server. On pages 4 to 7 it instead updates row
     * GlobalVars.id without any checks and moves to M1serveypart21.
     */
    public void btnNext(View vw) {
        // These pages call update() directly, even when GlobalVars.update is false, so the row
        // must already exist.
        if (GlobalVars.Page == 4 || GlobalVars.Page == 5
                || GlobalVars.Page == 6 || GlobalVars.Page == 7) {
            update();
            GlobalVars.taken = 0;
            Intent login = new Intent(this, M1serveypart21.class);
            startActivity(login);
            finish();
            return;
        }
        // Unlike Moreissues and btnSave, this path needs only a ticked box and a description; the
        // radio choice is not required.
        if (checkbok() && ! et.getText().toString().equals("")) {
            if (GlobalVars.update) {
                update();
            } else {
                savedata();
            }
            GlobalVars.taken = 0;
            SendtoServer();


        } else {
            cf.showMsg("" + GlobalVars.spinner_message);
        }
    }



    /**
     * The full submit path, run only when online. It checks in turn for a ticked box, a photo
     * taken this session and an address, saves, and then sends.
     */
    public void onClickSubmit(View vw) {
        try{
            // User_ID is refreshed before savedata builds submission_id from it.
            GlobalVars.User_ID = cf.getUserId();
            // Offline, the button does nothing visible: no check, no save and no message.
            if (cf.isOnline()) {
                if (checkbok()) {
                    categoryError = 0;
                } else {
                    categoryError = 1;
                }
                // Only Encoded_Image counts here, and onActivityResult sets it. A reopened record
                // whose photo came back through updatefield still needs a new photo.
                if (!Encoded_Image.equals("")) {
                    photoError = 0;
                } else {
                    photoError = 1;
                }

                if (!img_address.getText().toString().equals("")) {
                    addressError = 0;
                } else {
                    addressError = 1;
                }

                // For example, a ticked box and an address with no new photo leave photoError at
                // 1, so "Please take a photo..." appears and nothing is saved.
                if (categoryError == 0 && addressError == 0 && photoError == 0) {

                    if (GlobalVars.update)
                        update();
                    else
                        savedata();

                    GlobalVars.taken = 0;
                    SendtoServer();


                } else if (categoryError == 1) {

                    // The messages follow the order category, photo, address, so only the first
                    // missing item is reported.
                    cf.showMsg("Select Problem Category...");
                } else if (photoError == 1) {
                    cf.showMsg("Please take a photo...");

                } else if (addressError == 1) {

                    cf.showMsg("please enter location of problem!");
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * The record is already saved locally by the caller, so offline only shows a message and the
     * row stays in the database.
     */
    public void SendtoServer() {
        if (cf.isOnline()) {


            new SendComplaintData().execute(new String[0]);
        } else {
            cf.showMsg("Due to no internet! Data saved on local");
        }
    }
    /**
     * Sends the saved submission to the server on a worker thread while a progress dialog that the
     * user cannot cancel is shown, then returns to the main drawer.
     */
    class SendComplaintData extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            // This makes onCreateDialog build mProgressDialog1. onPostExecute dismisses it.
            M1serveypart1.this.showDialog(M1serveypart1.DIALOG_DOWNLOAD_PROGRESS1);
        }

        protected String doInBackground(String... aurl) {
            // Runs off the UI thread. It sends by GlobalVars.submission_id, which savedata sets;
            // update() leaves it as it was.
            M1serveypart1.this.cf.sendLEGProjectToServer(GlobalVars.submission_id);
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            M1serveypart1.this.mProgressDialog1.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Back on the UI thread: the drawer opens, the shared photo is dropped so the next report
         * starts empty, and this screen closes before the dialog is dismissed.
         */
        protected void onPostExecute(String unused) {
            try {
                M1serveypart1.this.startActivity(new Intent(M1serveypart1.this,MainDrawerActivity.class));
                GlobalVars.bitmap_img_one = null;
                M1serveypart1.this.finish();
                M1serveypart1.this.mProgressDialog1.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * Setting back makes the next onCreate of this screen reload record GlobalVars.id through
     * updatefield.
     */
    public void btnPrev(View vw) {
        GlobalVars.back = true;
        Intent login = new Intent(this, MainDrawerActivity.class);
        startActivity(login);
        finish();
    }

    /**
     * Returns to the login screen without saving.
     */
    public void btnHome(View vw) {
        Intent login = new Intent(this, Login.class);
        startActivity(login);
        finish();
    }

    /**
     * Leaves the app through Commonfunctions without saving the form.
     */
    public void btnClose(View vw) {
        this.cf.exitApplication();
    }

    private static boolean isValidURL(String pUrl) {
        try {
            new URL(pUrl).toURI();
            return true;
        } catch (MalformedURLException e) {
            return false;
        } catch (URISyntaxException e2) {
            return false;
        }
    }

    /**
     * Asks whether to close the enumeration after a save. The message depends on
     * GlobalVars.preference_id, and the dialog cannot be dismissed without choosing.
     */
    public void CloseEnumeraton() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // preference_id 1 uses a literal message, 2 the R.string.enumsin resource and any other
        // value R.string.enumtam.
        if (GlobalVars.preference_id == 1) {
            GlobalVars.home_message = "Close enumeration?";
            this.yes = "Yes";
            this.no = "No";
            builder.setMessage(GlobalVars.home_message);
        } else if (GlobalVars.preference_id == 2) {
            this.yes = "Yes";
            this.no = "No";
            builder.setMessage(R.string.enumsin);
        } else {
            this.yes = "Yes";
            this.no = "No";
            builder.setMessage(R.string.enumtam);
        }
        builder.setCancelable(false);
        // Yes shows the save message and goes to the home screen.
        builder.setPositiveButton(this.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                M1serveypart1.this.cf.showMsg(GlobalVars.save_message);
                M1serveypart1.this.cf.goToHome();
            }
        });
        // No keeps the user here and sets GlobalVars.update, so the next save on this screen
        // rewrites the row just saved instead of inserting another.
        builder.setNegativeButton(this.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                GlobalVars.update = true;
                M1serveypart1.this.cf.showMsg(GlobalVars.save_message);
            }
        });
        builder.create().show();
    }

    /**
     * DIALOG_DOWNLOAD_PROGRESS1 is the sending progress dialog, which the user cannot cancel.
     * DATE_DIALOG_ID opens the picker at mYear_from, mMonth_from and mDay_from.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS1:
                this.mProgressDialog1 = new ProgressDialog(this);
                this.mProgressDialog1.setMessage("Sending Data...");
                this.mProgressDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.mProgressDialog1.setCancelable(false);
                this.mProgressDialog1.show();
                return this.mProgressDialog1;
            case DATE_DIALOG_ID /*999*/:
                return new DatePickerDialog(this, this.mDateSetListener, this.mYear_from, this.mMonth_from, this.mDay_from);
            default:
                return null;
        }
    }

    /**
     * Required by View.OnClickListener; clicks routed to the activity itself do nothing.
     */
    public void onClick(View arg0) {
    }

    /**
     * Binds rd[0] to rd[4] for checkRadioButton. rd[0] and rd[1] are the same views as rd1 and
     * rd2; the other three are separate buttons.
     */
    public void radiobuttoninit() {


        this.rd[0] = (RadioButton) findViewById(R.id.rdb_Always6w);
        this.rd[1] = (RadioButton) findViewById(R.id.rdb_Rarely6w);
        this.rd[2] = (RadioButton) findViewById(R.id.rdb_Always6w2);
        this.rd[3] = (RadioButton) findViewById(R.id.rdb_Rarely6w2);
        this.rd[4] = (RadioButton) findViewById(R.id.rdb_Rarely6k2);

    }

    /**
     * Sets the inline picker and tv_date to today. The text here is not zero-padded and ends with
     * a space: day 5 with month index 2 gives "5-3-", then the year and a space.
     */
    public void setCurrentDateOnView() {
        this.dp = (DatePicker) findViewById(R.id.datePicker1);
        Calendar c = Calendar.getInstance();
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH);
        this.day = c.get(Calendar.DAY_OF_MONTH);
        this.dp.init(this.year, this.month, this.day, null);
        this.tv_date.setText(new StringBuilder().append(this.day).append("-").append(this.month + 1).append("-").append(this.year).append(" "));
    }

    /**
     * Saves the category and checkbox states to GlobalVars before opening the camera. onCreate
     * restores them when GlobalVars.taken is 1.
     */
    public void takePhoto(View vw) {
        GlobalVars.saved_page = "M1serveypart1";
        GlobalVars.saved_m1 = this.m1;
        GlobalVars.saved_m2 = this.m2;
        GlobalVars.saved_category_id = this.categoryId;
        GlobalVars.saved_checked_boxes = new StringBuilder(String.valueOf(this.ch[0].isChecked())).append("@").append(this.ch[1].isChecked()).append("@").append(this.ch[2].isChecked()).append("@").append(this.ch[3].isChecked()).append("@").append(this.ch[4].isChecked()).toString();
        // image_type 1 is what makes onActivityResult store and show the returned picture.
        this.image_type = 1;

        // No output file is passed, so the camera returns only a small thumbnail in the "data"
        // extra, which onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_PIC_REQUEST);
    }

    /**
     * Offers a camera option and, only when a photo is already stored, a remove option. Its camera
     * option does not save the form state to GlobalVars the way takePhoto does.
     */
    void upload_photo_popup ()
    {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upload_photo_popup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setTitle("Upload Photo");
        TextView RR_Camera= (TextView) dialog.findViewById(R.id.RR_Camera);
        TextView RR_RemovePhoto= (TextView) dialog.findViewById(R.id.RR_RemovePhoto);

        RR_RemovePhoto.setVisibility(View.GONE);

        // The remove option appears only for image_type 1 with a stored photo.
        if(image_type==1&&GlobalVars.bitmap_img_one!=null)
            RR_RemovePhoto.setVisibility(View.VISIBLE);

        RR_Camera.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_PIC_REQUEST);
                dialog.dismiss();
            }
        });


        // Removing resets the preview to the placeholder and clears GlobalVars.bitmap_img_one, so
        // the next save writes "No Image" to m13.
        RR_RemovePhoto.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(image_type==1)
                {
                    GlobalVars.bitmap_img_one=null;
                    img.setImageResource(R.drawable.ic_photo_size_select_actual_black_48dp);
                }
                dialog.dismiss();

                cf.showMsg("Photo Removed!!");
            }
        });
        dialog.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File photos;
        // The "data" extra is the camera's small thumbnail, which is scaled to 150x150 whatever
        // its aspect ratio.
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
            Bitmap b = (Bitmap) data.getExtras().get("data");
            Bitmap b1 = Bitmap.createScaledBitmap(b, 150, 150, true);

            if (image_type == 1) {
                GlobalVars.bitmap_img_one = b1;
                this.img = (ImageView) findViewById(R.id.img_photo);
                this.img.setImageBitmap(b1);
                Encoded_Image = ConvertBitmapToBase64String(GlobalVars.bitmap_img_one);
            }

        } else {
            // Any other result that carries a data Uri, such as a gallery pick, is read from its
            // file path. A cancelled camera shot arrives here with RESULT_CANCELED, and with no
            // data nothing changes.
            Cursor cursor;
            int columnIndex;
            String imageFilePath;
            Bitmap b2;
            if (data != null) {
                if (data.getData() != null) {
                    this.selectedImageUri = data.getData();
                    if (this.selectedImageUri != null) {
                        // The file path comes from the MediaStore DATA column of the returned Uri.
                        String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                        cursor = getContentResolver().query(this.selectedImageUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        imageFilePath = cursor.getString(columnIndex);
                        cursor.close();
                        photos = new File(imageFilePath);
                        // decodeFile first downsamples large images, and the result is then forced
                        // to 150x150 like the camera thumbnail.
                        b2 = decodeFile(photos);
                        Bitmap b12 = Bitmap.createScaledBitmap(b2, 150, 150, true);

                        if (this.image_type == 1) {
                            GlobalVars.bitmap_img_one = b12;
                            Log.d("order_bitmap_img_one",""+GlobalVars.bitmap_img_one);
                            this.img = (ImageView) findViewById(R.id.img_photo);
                            this.img.setImageBitmap(b12);
                            Encoded_Image = ConvertBitmapToBase64String(GlobalVars.bitmap_img_one);
                        }
                        cursor.close();
                    }
                }
            }
            // super is called only for non-camera results.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Decodes an image file at a reduced size. Missing files return null.
     */
    private Bitmap decodeFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the width and height, without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            // Each pass halves both dimensions while both halves stay at least 70, adding 1 to
            // scale. For 1000x800: 500x400 (scale 2), 250x200 (3), 125x100 (4), then 62 is below
            // 70, so scale is 4.
            while (true) {
                if (width_tmp / 2 >= 70 && height_tmp / 2 >= 70) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale++;
                } else {
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    // The decoder rounds inSampleSize down to a power of two, so a scale of 3
                    // decodes at half size and 4 at a quarter.
                    o2.inSampleSize = scale;
                    return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
                }
            }
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the MediaStore DATA path for a content Uri through the activity-managed managedQuery
     * cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Compresses the bitmap as JPEG at quality 75 and Base64-encodes the bytes with the iharder
     * library. This string is what goes into the m13 column.
     */
    public String ConvertBitmapToBase64String(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // The input bitmaps here are the 150x150 scaled photos, so the encoded string stays small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bao);
        return Base64.encodeBytes(bao.toByteArray());
    }

    /**
     * Reads two radio groups into opt1 and opt2 and installs listeners that keep them and the next
     * button up to date. rd[] must be filled by radiobuttoninit first.
     */
    public void checkRadioButton() {

        RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.missed_bin);

        // rd[0] and rd[1] give opt1 values 1 and 2.
        for (int i = 0; i < 2; i++) {
            if (this.rd[i].isChecked()) {
                this.opt1 = i + 1;
            }
        }

        // The listener stores the checked child's 1-based position within the group. The next
        // button is active when any of the five rd buttons is checked.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) findViewById(checkedId);
                int id = arg0.getCheckedRadioButtonId();
                View radioButton2 = arg0.findViewById(id);
                int idx1 = 1 + arg0.indexOfChild(radioButton2);

                M1serveypart1.this.opt1 = idx1;
                if (rd[0].isChecked() || rd[1].isChecked() || rd[2].isChecked() || rd[3].isChecked() || rd[4].isChecked() ) {
                    safe.setBackgroundResource(R.drawable.next1);
                }
                else {
                    safe.setBackgroundResource(R.drawable.btn_next1);
                }
            }
        });


        RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.type_bin);
        // The initial read stores i+1, so rd[2] to rd[4] give 3, 4 and 5, while the listener below
        // gives the child position within type_bin.
        for (int i = 2; i < 5; i++) {
            if (this.rd[i].isChecked()) {
                this.opt2 = 1 + i;
            }
        }
        // The same handling as the first group, but the result goes to opt2, which is saved as
        // m15.
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) findViewById(checkedId);
                int id = arg0.getCheckedRadioButtonId();
                View radioButton2 = arg0.findViewById(id);
                int idx1 = 1 + arg0.indexOfChild(radioButton2);

                M1serveypart1.this.opt2 = idx1;
                if (rd[0].isChecked() || rd[1].isChecked() || rd[2].isChecked() || rd[3].isChecked() || rd[4].isChecked() ) {
                    safe.setBackgroundResource(R.drawable.next1);
                }
                else {
                    safe.setBackgroundResource(R.drawable.btn_next1);
                }
            }
        });
    }
    /**
     * Reverse-geocodes GlobalVars.LATTITUDE and LONGITUDE into GlobalVars.LOCATION_ADDRESS on a
     * worker thread, then writes the address and coordinates into the form.
     */
    class getAddress extends AsyncTask<String, String, String> {
        getAddress() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Both branches make the same call; a 0,0 position is geocoded like any other.
         */
        protected String doInBackground(String... aurl) {
            try {
                if (M1serveypart1.this.cf.isOnline()) {
                    Log.i(" GlobalVars.LATTITUDE ", " GlobalVars.LATTITUDE " + GlobalVars.LATTITUDE + " GlobalVars.LATTITUDE " + GlobalVars.LATTITUDE);
                    if (GlobalVars.LATTITUDE != 0.0d && GlobalVars.LONGITUDE != 0.0d) {
                        Log.i(" GlobalVars.LATTITUDE ", " GlobalVars.LATTITUDE " + GlobalVars.LATTITUDE_MAP + " GlobalVars.LATTITUDE " + GlobalVars.LONGITUDE_MAP);
                        GlobalVars.LOCATION_ADDRESS = M1serveypart1.this.getCompleteAddressString(GlobalVars.LATTITUDE, GlobalVars.LONGITUDE);
                    } else {
                        GlobalVars.LOCATION_ADDRESS = M1serveypart1.this.getCompleteAddressString(GlobalVars.LATTITUDE, GlobalVars.LONGITUDE);

                    }
                } else {
                    M1serveypart1.this.cf.showMsg("GPRS is not Connected");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        /**
         * Runs on the UI thread, where the form fields can be written.
         */
        protected void onPostExecute(String unused) {
            System.out.println("GlobalVars.LOCATION_ADDRESS>>>>" + GlobalVars.LOCATION_ADDRESS);
            try {
                Log.v(M1serveypart1.this.TAG, "M1serveypart1 address 11 " + M1serveypart1.this.img_address.getText().toString().trim());
                Log.v(M1serveypart1.this.TAG, "M1serveypart1 address 11 " + M1serveypart1.this.img_address.getText().toString().trim().length());
                Log.v(M1serveypart1.this.TAG, "M1serveypart1 address 11 " + GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
                Log.v(M1serveypart1.this.TAG, "M1serveypart1 address 11 " + GlobalVars.LATTITUDE_MAP + "," + GlobalVars.LONGITUDE_MAP);
                // Both paths write the same address and "latitude,longitude" text; only the log
                // line differs.
                if (M1serveypart1.this.img_address.getText().toString().trim().equals("") || M1serveypart1.this.img_address.getText().toString().trim().equals(null) || M1serveypart1.this.img_address.getText().toString().trim().length() < 1) {
                    M1serveypart1.this.img_address.setText(GlobalVars.LOCATION_ADDRESS);
                    M1serveypart1.this.img_ltlg.setText(new StringBuilder(String.valueOf(GlobalVars.LATTITUDE)).append(",").append(GlobalVars.LONGITUDE).toString());
                    Log.v(M1serveypart1.this.TAG, "M1serveypart1 address set 2 " + GlobalVars.LOCATION_ADDRESS);
                    return;
                }
                M1serveypart1.this.img_address.setText(GlobalVars.LOCATION_ADDRESS);
                M1serveypart1.this.img_ltlg.setText(new StringBuilder(String.valueOf(GlobalVars.LATTITUDE)).append(",").append(GlobalVars.LONGITUDE).toString());
                Log.v(M1serveypart1.this.TAG, "M1serveypart1 address set 3 " + GlobalVars.LOCATION_ADDRESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Returns every address line of the first geocoder match, each followed by a newline. Lines
     * "A" and "B" give "A\nB\n". No result, an empty list or any exception returns "".
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // At most one match is requested.
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            // An empty list reaches get(0), which throws, and the catch below returns "".
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // getMaxAddressLineIndex() is the index of the last line, so it is included
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.w("My Current add", "" + strReturnedAddress.toString());
            } else {
                Log.w("My Current dd", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("My Current add", "Cannot get Address!");
        }
        // Called from onResume on the UI thread; the geocoder call blocks until it answers.
        return strAdd;
    }

    /**
     * TextWatcher for the postcode and phone fields. It marks an empty field as an error and
     * recolours the next button.
     */
    private class inputvalidater implements TextWatcher {
        EditText et;

        private inputvalidater(EditText ed) {
            this.et = ed;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Runs on every edit. The inner et is the watched field, not the activity's description
         * field.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (s.length() == 0) {
                    this.et.setError("This field can not be blank!");
                    M1serveypart1.this.safe.setBackgroundResource(R.drawable.btn_next1);
                }
                // This check looks only at the checkboxes and the watched field, not the radio
                // buttons or the description.
                if (!M1serveypart1.this.checkbok() || this.et.getText().toString().equals("")) {
                    M1serveypart1.this.safe.setBackgroundResource(R.drawable.btn_next1);
                } else {
                    M1serveypart1.this.safe.setBackgroundResource(R.drawable.next1);
                }
            } catch (Exception e) {
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * TextWatcher for the web address. An empty value or one that isValidURL rejects gets an error
     * marker, and the next button is recoloured as in inputvalidater.
     */
    private class inputvalidaterw implements TextWatcher {
        EditText et;

        private inputvalidaterw(EditText ed) {
            this.et = ed;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * The error text is only a marker on the field; the input is kept and saving is not
         * blocked.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (s.length() == 0) {
                    M1serveypart1.this.et_webadd.setError("This field can not be blank");
                } else if (!M1serveypart1.isValidURL(M1serveypart1.this.et_webadd.getText().toString())) {
                    M1serveypart1.this.et_webadd.setError("Write valid url starting as http://www.");
                }
                // Any exception thrown in the try block is caught and ignored, so a failure here
                // leaves the button background as it was.
                if (!M1serveypart1.this.checkbok() || this.et.getText().toString().equals("")) {
                    M1serveypart1.this.safe.setBackgroundResource(R.drawable.btn_next1);
                } else {
                    M1serveypart1.this.safe.setBackgroundResource(R.drawable.next1);
                }
            } catch (Exception e) {
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * TextWatcher for a description field. An empty value is marked, and the next button depends
     * only on that field being non-empty.
     */
    private class inputvalidater1 implements TextWatcher {
        EditText et;

        private inputvalidater1(EditText ed) {
            this.et = ed;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Unlike the other two watchers, the checkboxes are not consulted here.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {


                if (s.length() == 0) {
                    this.et.setError("Problem description can not be blank!");
                    M1serveypart1.this.safe.setBackgroundResource(R.drawable.btn_next1);
                }
                if (this.et.getText().toString().equals("")) {
                    M1serveypart1.this.safe.setBackgroundResource(R.drawable.btn_next1);
                } else {
                    M1serveypart1.this.safe.setBackgroundResource(R.drawable.next1);
                }
            } catch (Exception e) {
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Colours the status bar with colorPrimaryDark on API 21 and later; older versions keep the
     * default.
     */
    public void setStatusBarColor(){
        Window window = this.getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }
    }
}
