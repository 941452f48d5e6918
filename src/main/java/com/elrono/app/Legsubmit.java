/*
 * Shows the last survey page for the leg_survey_data row picked by GlobalVars.id, where the user
 * records a latitude/longitude pair, an address, a date, a photo, a status option and a comment.
 * onCreate builds the views and shows the district name. When the user came back or is editing
 * (GlobalVars.back or GlobalVars.update), it restores the stored row through updatefield() and
 * then loads the earlier time_taken. onResume fills the place from a map pick or the device fix
 * and tracks the chosen option in opt1. update() writes everything, the added time and page_status
 * 2 to that row, and btnSave, btnNext and btnPrev decide which screen comes next.
 */
package com.elrono.app;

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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Legsubmit extends Activity implements View.OnClickListener {
    /**
     * Request code for the camera intent; onActivityResult acts only on a result that carries this
     * code.
     */
    private static final int CAMERA_PIC_REQUEST = 0;
    private static final int ACTION_TAKE_VIDEO = 1;

    Commonfunctions cf = null;
    MyDbHelper mydb = null;
    SQLiteDatabase DB = null;

    public boolean is_video_captured, is_photo_captured;
    EditText img_address;
    TextView img_ltlg;
    EditText et;
    TextView tvCity, tvModule;
    /**
     * Milliseconds spent on this survey so far: getTimeTaken() loads it and update() adds to it.
     */
    long timeTaken = 0;
    Uri camerauri;
    Button btn_date, safe;
    /**
     * Set only by a new camera result; update() writes the image column only when this is
     * non-null, so a restored picture (loaded_image) stays as stored.
     */
    Bitmap image_to_be_sent = null;
    Bitmap loaded_image = null;
    VideoRecorder vr;

    TextView text1, editText1, editText2, editText3, tv_date;
    String no, yes;
    VideoView myVideoView;
    MediaStore.Video video_to_be_sent = null;
    String query_desc = "";
    String video_path = null;
    RadioGroup rb;
    RadioButton rd1, rd2, rd3, rd4;
    EditText comment;
    Uri mVideoUri;

    DatePicker dp = null;
    /**
     * year, month and day hold the date the dialog opens with; month is zero-based as in Calendar
     * and DatePicker, so the text form adds 1.
     */
    int year = 0;
    int month = 0;
    int day = 0;
    /**
     * 1-based index of the chosen status button; -1 means nothing chosen, and update() stores it
     * in overall_status as is.
     */
    int opt1 = -1;
    // Set once a place is on screen (the device fix on the first resume, or a restored record), so
    // later resumes (after the camera, for example) keep what the user typed or picked.
    boolean located = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On versions above Froyo the thread policy allows everything, so the Geocoder network
        // call and the database work run directly on the main thread without being stopped by
        // StrictMode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();

            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legsubmit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mydb = new MyDbHelper(this);
        cf = new Commonfunctions(this);
        Log.e("Legsubmit.java", "onCreate called");
        // Start mark for this page's time; update() adds the time since this mark to timeTaken.
        GlobalVars.time = System.currentTimeMillis();

        tvCity = (TextView) findViewById(R.id.tvCity);
        // getCityd returns an empty string when the district id has no row, so the label is then
        // blank.
        tvCity.setText(getCityd(GlobalVars.citycode));

        tvModule = (TextView) findViewById(R.id.tvModule);
        tvModule.setText(GlobalVars.module_id);

        img_address = (EditText) findViewById(R.id.img_addresss);
        img_ltlg = (TextView) findViewById(R.id.img_ltlg);
        et = (EditText) findViewById(R.id.etxt_problem_reason);
        // After the problem text becomes non-empty, the close button gets the next_f background;
        // clearing the text again does not change it back.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() != 0) {
                    Button next = (Button) findViewById(R.id.btnClose);
                    next.setBackgroundResource(R.drawable.next_f);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Shows the device fix at first; onResume or updatefield() may replace it.
        img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
        tv_date = (TextView) findViewById(R.id.tv_date);
        dp = (DatePicker) findViewById(R.id.datePicker1);
        safe = (Button) findViewById(R.id.btnClose);

        btn_date = (Button) findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        // Add Listener to button
        btn_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        myVideoView = (VideoView) findViewById(R.id.img_video);
        rb = (RadioGroup) findViewById(R.id.res_water_hour6x);
        rd1 = (RadioButton) findViewById(R.id.rdb_Always6w);
        rd2 = (RadioButton) findViewById(R.id.rdb_Rarely6w);
        rd3 = (RadioButton) findViewById(R.id.rdb_Rarely6k);
        rd4 = (RadioButton) findViewById(R.id.rdb_Rarely6p);
        // initview and setCurrentDateOnView run before updatefield(), so a restored row overwrites
        // today's date and the fields rather than the reverse.
        initview();
        setCurrentDateOnView();

        // updatefield() writes into rd1 to rd4, tv_date and the other views, so it must run after
        // they are found above.
        if (GlobalVars.back || GlobalVars.update) {
            updatefield();
        }
        // The previously stored time_taken (also the earlier pages' time on a forward visit) is
        // loaded into timeTaken here so that update() can add this session's time to it.
        getTimeTaken();
        cf.showMsg(GlobalVars.Page
                + "");

    }

    @Override
    public void onResume() {
        super.onResume();
        // When another screen set EXIT_APP, the flag is cleared, SplashScreen starts and this page
        // finishes.
        if (GlobalVars.EXIT_APP) {
            GlobalVars.EXIT_APP = false;
            Intent login = new Intent(Legsubmit.this, SplashScreen.class);
            startActivity(login);
            finish();
        }

        // Skipped when returning via Back, after updatefield() restored a record, and after the
        // first resume, so restored, typed or picked values are not overwritten by the live location.
        if (GlobalVars.MAPSLT && !GlobalVars.back) {
            // A map pick is applied on each resume where MAPSLT is set, even over a restored
            // record, as long as the user did not come back via Back.
            img_ltlg.setText(GlobalVars.LAT + "," + GlobalVars.LNG);


            // When the lookup finds nothing or fails, the result is null and the field shows
            // empty.
            img_address.setText(getAddressFromLocation(Double.valueOf(GlobalVars.LAT), Double.valueOf(GlobalVars.LNG), getApplicationContext()));
        }
        else if(!GlobalVars.MAPSLT && !GlobalVars.back && !located){
            located = true;
            img_ltlg.setText(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE);
            img_address.setText(getAddressFromLocation(Double.valueOf(GlobalVars.LATTITUDE),Double.valueOf(GlobalVars.LONGITUDE),getApplicationContext()));
        }
        // Cleared so a later resume without a new map pick does not apply the same coordinates
        // again.
        GlobalVars.MAPSLT = false;

        // Installed on every resume; each call replaces the group's previous listener.
        rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) findViewById(checkedId);
                int radioButtonID = group.getCheckedRadioButtonId();
                View radioButton = group.findViewById(radioButtonID);
                // opt1 is the 1-based position of the checked button within the group, so it
                // depends on the layout order of the children. It stays -1 (or the status that
                // updatefield() restored) until the user picks an option.
                opt1 = 1 + group.indexOfChild(radioButton);
            }

        });
    }

    /**
     * Looks up one address for the point and returns its first address line and locality joined by
     * ", "; a null locality is appended as the text "null". It returns null when there is no match
     * or when the lookup throws IOException, which also shows a toast.
     */
    public static String getAddressFromLocation(Double lati, Double longi, Context context) {

        // getFromLocation() may sometimes fail
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        String result = null;
        try {
            // Only one result is asked for, and only that first match is used.
            List <Address> addressList = geocoder.getFromLocation(
                    lati, longi, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                StringBuilder sb = new StringBuilder();
                sb.append(address.getAddressLine(0)).append(", ");
                sb.append(address.getLocality());
                result = sb.toString();
                Log.i("Address",result+"");
            }
        } catch (IOException e) {
                Toast.makeText(context,"Internet slow or not connected", Toast.LENGTH_LONG).show();
            Log.e("TAG", "Impossible to connect to Geocoder", e);
        } finally {
            // returning here swallows any other failure
            return result;
        }
    }

    /**
     * Loads time_taken for the current id into timeTaken. move(0) leaves the cursor before the
     * first row so the loop visits each row, and the last one wins. With no row, timeTaken stays
     * as it is, which is 0 in a new activity.
     */
    public void getTimeTaken() {
        String query = "select time_taken from leg_survey_data where leg_survey_id="
                + GlobalVars.id;
        mydb.openDataBase();
        DB = mydb.getDb();
        // Reads happen only when the database is open and writable.
        if (DB != null && DB.isOpen() && !DB.isReadOnly()

                ) {
            Cursor cur = DB.rawQuery(query, null);
            if (cur != null) {
                cur.move(0);
                while (cur.moveToNext()) {
                    timeTaken = cur.getLong(0);
                }

            }
        }
        DB.close();
    }

    /**
     * Clears back, saves the page, then asks whether to close the enumeration.
     */
    public void btnSave(View vw) {
        GlobalVars.back = false;
        update();
        CloseEnumeraton();
    }

    /**
     * Restores the stored row into the views by column index: 0 m8 coordinates, 1 m9 date, 2 m10
     * address, 3 overall_status, 4 base64 image, 5 video name and 6 comment.
     */
    public void updatefield() {
        String query = "select m8,m9,m10,overall_status,image,video,comment from leg_survey_data where leg_survey_id="
                + GlobalVars.id;
        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && !DB.isReadOnly()

                ) {
            Cursor cur = DB.rawQuery(query, null);
            if (cur != null) {
                cur.move(0);
                while (cur.moveToNext()) {
                    Log.i("vbhjm", cur.getString(1) + cur.getString(3));
                    img_ltlg.setText(cur.getString(0), null);
                    tv_date.setText(cur.getString(1), null);

                    img_address.setText(cur.getString(2), null);
                    // Marks the place as shown, so the first resume does not replace the restored
                    // address with the device fix.
                    located = true;


                    // The text "-1" in the image column means no photo is stored.
                    if (!cur.getString(4).equals("-1")) {
                        Log.i("image",cur.getString(4)+"");
                        loaded_image = cf.ConvertEncodedBase64ToBitmap(cur
                                .getString(4));
                        ImageView image = (ImageView) findViewById(R.id.img_photo);
                        image.setImageBitmap(loaded_image);
                    }
                    // Kept in GlobalVars so update() writes the same video name back.
                    GlobalVars.VFNAME = cur.getString(5);
                    et.setText(cur.getString(6), null);
                    // The restored status is kept unless the user picks another option.
                    opt1 = cur.getInt(3);
                    int j = 0, i = 1;
                    // Checks the button that matches overall_status 1 to 4; any other value runs
                    // the loop four times and checks nothing. The group listener is installed
                    // later in onResume, so checking here does not change opt1, which is why it is
                    // set directly above.
                    while (j < 4) {
                        if (cur.getInt(3) == 1) {
                            rd1.setChecked(true);
                            break;
                        } else if (cur.getInt(3) == 2) {
                            rd2.setChecked(true);
                            break;
                        } else if (cur.getInt(3) == 3) {
                            rd3.setChecked(true);
                            break;
                        } else if (cur.getInt(3) == 4) {
                            rd4.setChecked(true);
                            break;
                        } else
                            j++;
                        i++;
                    }

                }

            }

        }
        // On arrival through Back the close button shows the next_f background at once, before any
        // typing.
        if (GlobalVars.back) {
            Button next = (Button) findViewById(R.id.btnClose);
            next.setBackgroundResource(R.drawable.next_f);
        }
    }

    /**
     * Writes the page to the existing row with an UPDATE only, so a missing row is not created.
     * m10 is written only when the address is non-empty, so a blank field keeps the stored
     * address. The video column is written only when VFNAME is non-null.
     */
    public void update() {

        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && !DB.isReadOnly()

                ) {
            ContentValues cv = new ContentValues();
            // timeTaken holds the milliseconds loaded from time_taken, the unit every survey page
            // stores; the time since the start mark is added, and the mark restarts so a second
            // save does not count the same interval again.
            timeTaken = timeTaken + (System.currentTimeMillis() - GlobalVars.time);
            GlobalVars.time = System.currentTimeMillis();
            cv.put("time_taken", timeTaken);
            cv.put("m8", img_ltlg.getText().toString());
            cv.put("m9", tv_date.getText().toString());
            if (!img_address.getText().toString().equals(""))
                cv.put("m10", img_address.getText().toString());
            if (image_to_be_sent != null) {
                cv.put("image",
                        cf.ConvertBitmapToBase64String(image_to_be_sent));
            }

            if (GlobalVars.VFNAME != null) {
                cv.put("video", GlobalVars.VFNAME);
            }
            cv.put("overall_status", opt1);
            // page_status 2 marks this page as saved for the row.
            cv.put("page_status", 2);
            query_desc = et.getText().toString();
            cv.put("comment", query_desc);

            try {
                // Limits the update to the current survey row.
                String strFilter = "leg_survey_id=" + GlobalVars.id;
                DB.update("leg_survey_data", cv, strFilter, null);
                DB.close();
            } catch (SQLException mSQLException) {
                cf.showMsg(mSQLException.getMessage());
                mSQLException.printStackTrace();
            }

        }
    }

    /**
     * Returns the district_name for the id, or an empty string when the query fails or finds no
     * row.
     */
    public String getCityd(int cityID) {

        mydb.openDataBase();
        DB = mydb.getDb();
        String str = "select district_name from district where district_id='"
                + cityID + "'";
        Cursor cur = null;
        String cityName = "";
        try {
            cur = DB.rawQuery(str, null);
        } catch (SQLException mSQLException) {
            cf.showMsg(mSQLException.getMessage());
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

    /**
     * Locks the address field and opens MapsActivity; onResume reads GlobalVars.MAPSLT, LAT and
     * LNG when this screen shows again.
     */
    public void takeltlg(View v) {
        img_address.setEnabled(false);
        Intent ltlg = new Intent(Legsubmit.this, MapsActivity.class);
        startActivity(ltlg);
    }

    /**
     * Lets the user type the address by hand again.
     */
    public void takemanltlg(View v) {
        img_address.setEnabled(true);
    }
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
     * Runs after update(), so the data is saved in both branches. Only the message depends on
     * preference_id; the labels are "Yes" and "No" in every case. Yes goes home, and No stays on
     * this page and sets GlobalVars.update.
     */
    public void CloseEnumeraton() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
     * Resets GlobalVars.taken, saves the page, then opens ThanksActivity and closes this one.
     */
    public void btnNext(View v) {
        GlobalVars.taken = 0;
        update();
        Intent i = new Intent(this, ThanksActivity.class);

        startActivity(i);
        finish();
    }

    /**
     * No output URI is given, so the camera returns only a small thumbnail in the "data" extra.
     */
    public void takePhoto(View vw) {
        Intent cameraIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
    }

    public void takeVideo(View vw) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or another request code leaves the current photo and
        // image_to_be_sent as they were.
        if (resultCode == RESULT_OK && requestCode == CAMERA_PIC_REQUEST) {

            Bitmap thumb = (Bitmap) data.getExtras().get("data");
            image_to_be_sent = thumb;

            ImageView image = (ImageView) findViewById(R.id.img_photo);
            image.setImageBitmap(thumb);
            is_photo_captured = true;
        }
    }

    /**
     * Maps GlobalVars.Page to the earlier screen: 7 to part 24, 6 to part 23, 5 to part 22, 4 to
     * part 21, and any other value to part 1. It sets back without calling update(), so edits made
     * here since the last save are not written.
     */
    public void btnPrev(View vw) {
        GlobalVars.back = true;
        if (GlobalVars.Page == 7) {
            Intent i = new Intent(Legsubmit.this, M1serveypart24.class);
            startActivity(i);
            finish();
        } else if (GlobalVars.Page == 6) {
            Intent i = new Intent(Legsubmit.this, M1serveypart23.class);
            startActivity(i);
            finish();
        } else if (GlobalVars.Page == 5) {
            Intent i = new Intent(Legsubmit.this, M1serveypart22.class);
            startActivity(i);
            finish();
        } else if (GlobalVars.Page == 4) {
            Intent i = new Intent(Legsubmit.this, M1serveypart21.class);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(Legsubmit.this, M1serveypart1.class);
            startActivity(i);
            finish();
        }

    }

    public void initview() {
        editText1 = (TextView) findViewById(R.id.editText1);
        editText2 = (TextView) findViewById(R.id.editText2);
        editText3 = (TextView) findViewById(R.id.editText3);

    }

    // display current date
    public void setCurrentDateOnView() {

        // Finds the same views as onCreate, so the method also works when called on its own.
        tv_date = (TextView) findViewById(R.id.tv_date);
        dp = (DatePicker) findViewById(R.id.datePicker1);
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // No change listener is given, so turning the inline picker does not update tv_date; only
        // the dialog does.
        dp.init(year, month, day, null);
        // set current date into textview
        tv_date.setText((day) + "-" + (month + 1) + "-" + year);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // showDialog creates this dialog once and reuses it, so it opens with the fields' values
        // from its first creation and keeps its own state after that.
        switch (id) {
            case DATE_DIALOG_ID:
                // set date picker as current date
                return new DatePickerDialog(this, datePickerListener, year,
                        (month), day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // set selected date into textview
            tv_date.setText(new StringBuilder().append(day).append("-")
                    .append((month + 1)).append("-").append(year).append(" "));
            // set selected date into datepicker also
            dp.init(year, month, day, null);

        }
    };

    /**
     * Id that showDialog passes to onCreateDialog; both places must use the same value.
     */
    static final int DATE_DIALOG_ID = 999;

    @Override
    public void onClick(View v) {
    }
}
