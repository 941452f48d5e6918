/*
 * Collects a building plan application on one form and submits it after the architect ID is
 * checked with a server. onCreate binds the views, prefills the applicant from the local users
 * table and loads eight spinners from local SQLite lookup tables. Each spinner's listener copies
 * the chosen id and name into fields of this activity, and those fields are read later.
 * submit_data validates the form and calls ge_arc_id. Only a reply of "exist" leads to
 * save_data_in_local, which writes two local rows and builds the payload in sb, and then to
 * send_data_to_server, which posts sb and may replace the row's sub_id with the server's reply; sb
 * must be built before it is posted, so that order cannot be swapped.
 */
package com.elrono.app.jinterface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrono.app.Commonfunctions;
import com.elrono.app.GlobalVars;
import com.elrono.app.IDName;
import com.elrono.app.MainDrawerActivity;
import com.elrono.app.MyDbHelper;
import com.elrono.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Activity state is kept in fields, not passed between methods: spinner listeners write the id and
 * name fields, submit_data reads them, and save_data_in_local copies them into the database rows
 * and the tilde-joined payload.
 */
public class Application extends Activity {
    private Button btSubmit;
    private Button btnBack;
    private EditText edtward;
    private TextView txtSubmit;
    private Spinner edtVillagename;
    private EditText etAddress;
    private EditText etApplicationDateTime;
    private EditText etNuserFname;
    private EditText etNuserMailid;
    private EditText etObilenumber;
    private EditText etPlotHouse;
    private EditText etProposedSiteAddress;
    private EditText etUniqIdAchitect;
    private ScrollView ScrollView01;
    private Spinner spnLocalityt;
    private TextView txtApplicationDateTime;
    private Spinner spnRoadname;
    private TextView txtLocality;
    private TextView txtName;
    private TextView txtProposedSiteAddress;
    private TextView txtUserAddress;
    private TextView txtUniqIdAchitect;
    private TextView txtUsermail;
    private TextView txtWard;
    private TextView txtblock;
    private TextView txtmobilenumber;
    private TextView txtplotHouse;
    private TextView txtroadname;
    private TextView txtvillagename;
    private TextView txtform;
    private TextView txt_Zone;

    private Spinner spnBuildingcategory, spnBuildingtype,
            spnTypeProposedSiteCons, spn_Zone, spinner_block;

    private TextView txtbuildingcategory;
    private TextView txtbuildingtype;
    private TextView txtzone;
    private TextView txtTypeProposedSiteCons;
    private EditText edt_block_zone;
    private TextView tv_captain;
    private Spinner spnDistrictname;
    private TextView txtdistrictname;
    /**
     * Set only by the spinner listeners; each holds the _id of the IDName selected in its spinner,
     * which is 0 for the leading "Please Select" entry.
     */
    int location_id, building_site_id, building_cat_id, building_type_id;
    int zone_id, district_id, ulb_id, road_id;
    /**
     * Names of the current spinner selections; they stay null until a listener has fired, and
     * submit_data and save_data_in_local read them directly.
     */
    String location_name, building_site_name, building_cat_name,
            building_type_name;
    String zone_name, district_name, ulb_name, road_name;
    String val = "0", created_on = "";
    Commonfunctions cf = null;
    /**
     * Payload for the server, rebuilt by each save_data_in_local call and read later in
     * send_data_to_server's getParams; it is null before the first save.
     */
    StringBuilder sb = null;
    MyDbHelper mydb = null;
    SQLiteDatabase DB = null;
    /**
     * Holds the last text the architect ID check returned; only the exact string "exist" lets a
     * submission go ahead.
     */
    String archi_validation = "";
    /**
     * Passed as the last argument of each cf.fillSpinner call; nothing in this class assigns them,
     * so each is 0 when passed, and road/zone share one value as do ULB/district.
     */
    int selectedSiteId, selectedLocationId, selectedRoadAndZoneId, selectedUlbAndDistrictId, selectedBuildingTypeId, selectedBuildingCatId;
    /**
     * Created at the end of onCreate, shown by submit_data and dismissed in either ge_arc_id
     * callback.
     */
    ProgressDialog progressDialog = null;

    /**
     * UUID stored by save_data_in_local so the send callback can find the saved application row by
     * its sub_id and replace it.
     */
    private String UNIQUID = "";


    /**
     * findViews must come first because getuserdetails and every spinner loader write into the
     * bound views. Each loader opens and closes the database on its own, so their order among
     * themselves does not matter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applicant);
        cf = new Commonfunctions(this);
        mydb = new MyDbHelper(this);
        findViews();
        // Overwrites the empty form fields with the logged-in user's stored details before any
        // spinner work.
        getuserdetails();
        Log.e("user id", "user id" + GlobalVars.user_id);
        Log.e("user id 2", "user id 2" + GlobalVars.User_ID);
        Log.e("user name", "user name" + GlobalVars.user_name);
        spinner_road(spnRoadname);
        spinner_zone1(spn_Zone);
        spinner_district(spnDistrictname);
        spinner_building_type(spnBuildingtype);
        spinner_building_category(spnBuildingcategory);
        spinner_site(spnTypeProposedSiteCons);
        spinner_location(spnLocalityt);

        spinner_ULB(edtVillagename);


        // SET CURRENT DATE TO EDITTEXT
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        System.out.println(dateFormat.format(date));
        etApplicationDateTime.setText("" + dateFormat.format(date));


        // submit_data uses this dialog without a null check; it is safe to rely on only because
        // click handlers run after onCreate has finished.
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Binds every layout view to its field; the labels bound here are not read again in this
     * class.
     */
    private void findViews() {
        edt_block_zone = findViewById(R.id.edt_block_zone);
        ScrollView01 = findViewById(R.id.ScrollView01);
        txtform = findViewById(R.id.txtform);
        txtName = findViewById(R.id.txtName);
        etNuserFname = findViewById(R.id.et_nuser_fname);
        txtmobilenumber = findViewById(R.id.txtmobilenumber);
        etObilenumber = findViewById(R.id.et_obilenumber);
        txtUsermail = findViewById(R.id.txtUsermail);
        etNuserMailid = findViewById(R.id.et_nuser_mailid);
        txtplotHouse = findViewById(R.id.txtplot_house);
        etPlotHouse = findViewById(R.id.et_plot_house);
        txtUserAddress = findViewById(R.id.txtUserAddress);
        etAddress = findViewById(R.id.et_address);
        txtzone = findViewById(R.id.txtzone);
        txt_Zone = findViewById(R.id.txt_Zone);
        spn_Zone = findViewById(R.id.spn_Zone);
        txtblock = findViewById(R.id.txtblock);
        spinner_block = findViewById(R.id.spinner_block);
        txtWard = findViewById(R.id.txtWard);
        edtward = findViewById(R.id.edtward);
        txtroadname = findViewById(R.id.txtroadname);
        spnRoadname = findViewById(R.id.spn_roadname);
        txtvillagename = findViewById(R.id.txtvillagename);
        edtVillagename = findViewById(R.id.edt_villagename);
        txtdistrictname = findViewById(R.id.txtdistrictname);
        spnDistrictname = findViewById(R.id.spn_districtname);
        txtbuildingtype = findViewById(R.id.txtbuildingtype);
        spnBuildingtype = findViewById(R.id.spn_buildingtype);
        txtbuildingcategory = findViewById(R.id.txtbuildingcategory);
        spnBuildingcategory = findViewById(R.id.spn_buildingcategory);
        txtProposedSiteAddress = findViewById(R.id.txt_proposed_site_address);
        etProposedSiteAddress = findViewById(R.id.et_proposed_site_address);
        txtUniqIdAchitect = findViewById(R.id.txt_uniq_id_achitect);
        etUniqIdAchitect = findViewById(R.id.et_uniq_id_achitect);
        txtApplicationDateTime = findViewById(R.id.txt_application_date_time);
        etApplicationDateTime = findViewById(R.id.et_application_date_time);
        txtTypeProposedSiteCons = findViewById(R.id.txt_type_proposed_site_cons);
        spnTypeProposedSiteCons = findViewById(R.id.spn_type_proposed_site_cons);
        txtLocality = findViewById(R.id.txt_locality);
        spnLocalityt = findViewById(R.id.spn_localityt);
        txtSubmit = findViewById(R.id.txtSubmit);
        btnBack = findViewById(R.id.btnBack);
        btSubmit = findViewById(R.id.bt_submit);
        tv_captain = findViewById(R.id.tv_captain);


        // Each word's first letter is wrapped in a red font tag, so Html.fromHtml renders the
        // title "Online Building Plan Approval System" with red initials.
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

        tv_captain.setText(Html.fromHtml(
                onlineInitial + onlineRest +
                        buildingInitial + buildingRest +
                        planInitial + planRest +
                        approvalInitial + approvalRest +
                        systemInitial + systemRest));


    }

    /**
     * Click handler for the submit button. When cf.isOnline() is false nothing happens and no
     * message is shown. Every text field must be non-empty. Zone passes if either the typed
     * block/zone text or the zone spinner name is non-empty. Spinner names count as filled when
     * they are non-empty, so the placeholder "Please Select" passes for road, district, ULB and
     * building type, while site and location reject it explicitly.
     */
    public void submit_data(View v) {
        if (cf.isOnline()) {
            if (!etNuserFname.getText().toString().equals("")
                    && !etObilenumber.getText().toString().equals("")
                    && !etNuserMailid.getText().toString().equals("")
                    && !etPlotHouse.getText().toString().equals("")
                    && !etAddress.getText().toString().equals("")
                    && (!edt_block_zone.getText().toString().equals("") || !zone_name.equals(""))
                    && !road_name.equals("")
                    && !district_name.equals("")
                    && !ulb_name.equals("")
                    && !building_type_name.equals("")
                    && !etProposedSiteAddress.getText().toString().equals("")
                    && !building_site_name.equals("")
                    && !etUniqIdAchitect.getText().toString().equals("")
                    && !etApplicationDateTime.getText().toString().equals("")
                    && !building_site_name.equals("")
                    && !building_site_name.equals("Please Select")
                    && !location_name.equals("")
                    && !location_name.equals("Please Select")) {

                // The second setProgressStyle call replaces the first, so the dialog shows a
                // spinner; it cannot be cancelled, so only the ge_arc_id callbacks can close it.
                progressDialog.setTitle("Uploading...");
                progressDialog.setMessage("Please wait....");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();


                // Validation only starts the network check; saving, sending and dismissing the
                // dialog all happen later in ge_arc_id's callbacks.
                ge_arc_id(etUniqIdAchitect.getText().toString());
            } else {
                cf.showMsg("Please fill all the fields");
            }

        }
    }

    /**
     * Finishing after the start keeps the form off the back stack, so pressing back from the
     * drawer screen does not return to a half-filled form.
     */
    public void btnBack(View v) {
        Intent i = new Intent(this, MainDrawerActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Reads the users row whose user_id equals GlobalVars.User_ID, passed as a bound parameter.
     * Columns 0 to 3 of the first row fill the name, mobile, email and plot/house fields in that
     * order. When the database is not open and writable, or any exception occurs, the fields
     * simply stay as they were.
     */
    public void getuserdetails() {
        String query = "";
        try {
            query = "select user_first_name,user_mobile_number,user_email_id,user_address from users Where user_id=?";
            Log.e("query>>", "query>>" + query);
            mydb.openDataBase();
            DB = mydb.getDb();
            if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
                // Concatenating with "" turns the id into the String that rawQuery's selection
                // arguments require.
                Cursor cur = DB.rawQuery(query, new String[]{"" + GlobalVars.User_ID});

                if (cur != null) {

                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        etNuserFname.setText(""
                                + cur.getString(0));
                        etObilenumber.setText(""
                                + cur.getString(1));
                        etNuserMailid.setText(""
                                + cur.getString(2));
                        etPlotHouse.setText(""
                                + cur.getString(3));

                    }
                    // The cursor is closed before the database, and only on the path where the
                    // query returned a cursor.
                    cur.close();

                }
                DB.close();
            }

        } catch (SQLException e) {
        } catch (Exception e) {
        }


    }

    /**
     * Fills the road spinner with a placeholder IDName(0, "Please Select") followed by one entry
     * per road row. For example, rows (3, "Ring Road") and (7, "Main Street") give [0 Please
     * Select, 3 Ring Road, 7 Main Street]. When the database is not open and writable the list
     * stays empty. An id column that does not parse as an int throws NumberFormatException out of
     * this method, and so out of onCreate.
     */
    public void spinner_road(final Spinner road) {

        road.setPrompt("");
        ArrayList<IDName> items = new ArrayList<IDName>();
        String query = "select id,road_name from road";

        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            Cursor cur = DB.rawQuery(query, null);

            if (cur != null) {
                // move(0) is relative and leaves the cursor before the first row, so the first
                // moveToNext lands on row one and no row is skipped.
                cur.move(0);
                IDName idname = new IDName(0, "Please Select");
                items.add(idname);

                while (cur.moveToNext()) {
                    idname = new IDName(Integer.parseInt(cur.getString(0)),
                            cur.getString(1));
                    items.add(idname);
                }
            }
            DB.close();
        }
        // Items and the preselect id go to cf.fillSpinner only after the database is closed,
        // because the list is fully copied out of the cursor by then.
        cf.fillSpinner(road, items, selectedRoadAndZoneId);

        // The listener reads getSelectedItem rather than the position argument; it fires for the
        // placeholder too, setting road_id 0 and road_name "Please Select".
        road.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                IDName idname = (IDName) road.getSelectedItem();
                road_id = idname._id;
                road_name = idname._name;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Same pattern for the zone table, writing zone_id and zone_name. The zone name is what
     * submit_data accepts in place of typed block/zone text.
     */
    public void spinner_zone1(final Spinner zone) {

        zone.setPrompt("");
        ArrayList<IDName> items = new ArrayList<IDName>();
        String query = "select id,zone_name from zone ";

        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            Cursor cur = DB.rawQuery(query, null);

            if (cur != null) {
                cur.move(0);
                IDName idname = new IDName(0, "Please Select");
                items.add(idname);

                while (cur.moveToNext()) {
                    idname = new IDName(Integer.parseInt(cur.getString(0)),
                            cur.getString(1));
                    items.add(idname);
                }
            }
            DB.close();
        }
        // Uses the same preselect value as the road spinner.
        cf.fillSpinner(zone, items, selectedRoadAndZoneId);

        zone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0,
                                       View arg1, int arg2,
                                       long arg3) {
                IDName idname = (IDName) zone
                        .getSelectedItem();
                zone_id = idname._id;
                zone_name = idname._name;


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Same pattern for the ulb table. The chosen name is stored in the application row's
     * village_name column and in the ninth payload slot.
     */
    public void spinner_ULB(final Spinner ulb) {

        ulb.setPrompt("");
        ArrayList<IDName> items = new ArrayList<IDName>();
        String query = "select ulb_id,ulb_name from ulb";

        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            Cursor cur = DB.rawQuery(query, null);

            if (cur != null) {
                cur.move(0);
                IDName idname = new IDName(0, "Please Select");
                items.add(idname);

                while (cur.moveToNext()) {
                    idname = new IDName(Integer.parseInt(cur.getString(0)),
                            cur.getString(1));
                    items.add(idname);
                }
            }
            DB.close();
        }
        // Shares its preselect value with the district spinner.
        cf.fillSpinner(ulb, items, selectedUlbAndDistrictId);

        ulb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0,
                                       View arg1, int arg2,
                                       long arg3) {
                IDName idname = (IDName) ulb
                        .getSelectedItem();
                ulb_id = idname._id;
                ulb_name = idname._name;


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Same pattern for the district table, writing district_id and district_name, which go into
     * the district_name column and the tenth payload slot.
     */
    public void spinner_district(final Spinner district) {

        district.setPrompt("");
        ArrayList<IDName> items = new ArrayList<IDName>();
        String query = "select district_id,district_name from district";

        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            Cursor cur = DB.rawQuery(query, null);

            if (cur != null) {
                cur.move(0);
                IDName idname = new IDName(0, "Please Select");
                items.add(idname);

                while (cur.moveToNext()) {
                    idname = new IDName(Integer.parseInt(cur.getString(0)), cur
                            .getString(1));
                    items.add(idname);
                }
            }
            DB.close();
        }
        cf.fillSpinner(district, items, selectedUlbAndDistrictId);

        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0,
                                       View arg1, int arg2,
                                       long arg3) {
                IDName idname = (IDName) district
                        .getSelectedItem();
                district_id = idname._id;
                district_name = idname._name;


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Same pattern for the building_type table; only the name, not the id, is saved and sent.
     */
    public void spinner_building_type(final Spinner building_type) {

        building_type.setPrompt("");
        ArrayList<IDName> items = new ArrayList<IDName>();
        String query = "select building_type_id,building_type_name from building_type";

        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            Cursor cur = DB.rawQuery(query, null);

            if (cur != null) {
                cur.move(0);
                IDName idname = new IDName(0, "Please Select");
                items.add(idname);

                while (cur.moveToNext()) {
                    idname = new IDName(Integer.parseInt(cur.getString(0)),
                            cur.getString(1));
                    items.add(idname);
                }
            }
            DB.close();
        }
        // The preselect value here is never assigned in this class, so it is passed as 0.
        cf.fillSpinner(building_type, items, selectedBuildingTypeId);

        building_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0,
                                       View arg1, int arg2,
                                       long arg3) {
                IDName idname = (IDName) building_type
                        .getSelectedItem();
                building_type_id = idname._id;
                building_type_name = idname._name;


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Same pattern for the "location" table. It sets location_id and location_name.
     */
    public void spinner_location(final Spinner location) {

        location.setPrompt("");
        ArrayList<IDName> items = new ArrayList<IDName>();
        String query = "select location_id,location_name from location";

        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            Cursor cur = DB.rawQuery(query, null);

            if (cur != null) {
                cur.move(0);
                IDName idname = new IDName(0, "Please Select");
                items.add(idname);

                while (cur.moveToNext()) {
                    idname = new IDName(Integer.parseInt(cur.getString(0)),
                            cur.getString(1));
                    items.add(idname);
                }
            }
            DB.close();
        }
        // The preselect value is never assigned in this class, so it is passed as 0.
        cf.fillSpinner(location, items, selectedLocationId);

        location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0,
                                       View arg1, int arg2,
                                       long arg3) {
                IDName idname = (IDName) location
                        .getSelectedItem();
                location_id = idname._id;
                location_name = idname._name;


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Same pattern, but the table is type_of_proposed_site and the listener writes
     * building_site_id and building_site_name. That name is checked twice in submit_data and
     * stored in both local tables.
     */
    public void spinner_site(final Spinner site) {

        site.setPrompt("");
        ArrayList<IDName> items = new ArrayList<IDName>();
        String query = "select site_id,site_name from type_of_proposed_site";

        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            Cursor cur = DB.rawQuery(query, null);

            if (cur != null) {
                cur.move(0);
                IDName idname = new IDName(0, "Please Select");
                items.add(idname);

                while (cur.moveToNext()) {
                    idname = new IDName(Integer.parseInt(cur.getString(0)),
                            cur.getString(1));
                    items.add(idname);
                }
            }
            DB.close();
        }
        cf.fillSpinner(site, items, selectedSiteId);

        site.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0,
                                       View arg1, int arg2,
                                       long arg3) {
                IDName idname = (IDName) site
                        .getSelectedItem();
                building_site_id = idname._id;
                building_site_name = idname._name;


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Same pattern for the building_category table. Its name is saved and sent, but submit_data
     * does not check it, so the placeholder or null can be stored.
     */
    public void spinner_building_category(final Spinner building_category) {

        building_category.setPrompt("");
        ArrayList<IDName> items = new ArrayList<IDName>();
        String query = "select building_category_id,building_category_name from building_category";

        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            Cursor cur = DB.rawQuery(query, null);

            if (cur != null) {
                cur.move(0);
                IDName idname = new IDName(0, "Please Select");
                items.add(idname);

                while (cur.moveToNext()) {
                    idname = new IDName(Integer.parseInt(cur.getString(0)),
                            cur.getString(1));
                    items.add(idname);
                }
            }
            DB.close();
        }
        cf.fillSpinner(building_category, items, selectedBuildingCatId);

        building_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0,
                                       View arg1, int arg2,
                                       long arg3) {
                IDName idname = (IDName) building_category
                        .getSelectedItem();
                building_cat_id = idname._id;
                building_cat_name = idname._name;


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Generates a fresh UUID on each call, so every submission gets a distinct sub_id that links
     * its application row to its applicant row. sb is reset before the database check but filled
     * only inside it. When the database is not open and writable, nothing is saved and the later
     * post carries an empty string.
     */
    public void save_data_in_local() {

        String uniqueID = UUID.randomUUID().toString();
        UNIQUID = uniqueID;

        sb = new StringBuilder();

        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {

            ContentValues cv = new ContentValues();
            ContentValues cvApplicant = new ContentValues();

            cv.put("name", etNuserFname.getText().toString());
            cv.put("mobile_number", etObilenumber.getText().toString());
            cv.put("email", etNuserMailid.getText().toString());
            cv.put("plot_number", etPlotHouse.getText().toString());
            cv.put("address", etAddress.getText().toString());
            // zone receives the typed block/zone text, while zone_name receives the spinner
            // choice; either one may be empty, because submit_data needs only one of them.
            cv.put("zone", edt_block_zone.getText().toString());
            cv.put("zone_name", zone_name);
            // ward is always stored empty; the matching payload slot carries "0" instead.
            cv.put("ward", "");
            cv.put("road_name", road_name);
            cv.put("village_name", ulb_name);
            cv.put("district_name", district_name);
            cv.put("building_type", building_type_name);
            cv.put("building_category", building_cat_name);
            cv.put("proposed_site_address", etProposedSiteAddress.getText()
                    .toString());
            cv.put("unique_id", etUniqIdAchitect.getText().toString());
            cv.put("application_date_time", etApplicationDateTime.getText()
                    .toString());
            cv.put("type_of_proposed_site", building_site_name);
            cv.put("location", location_name);
            cv.put("status", "1");

            // Starts as the local UUID; updateUNIQUEID may later overwrite it with the server's
            // reply.
            cv.put("sub_id", uniqueID);

            // Summary row in a second table, created with status_of_applicant "Scrutiny Pending"
            // and an empty scrutiny_on; it keeps the UUID sub_id even after the application row is
            // updated.
            cvApplicant.put("unique_id_architect", etUniqIdAchitect.getText().toString());
            cvApplicant.put("zone", edt_block_zone.getText().toString());
            cvApplicant.put("name", etNuserFname.getText().toString());
            cvApplicant.put("type_of_proposed_site", building_site_name);
            cvApplicant.put("scrutiny_on", "");
            cvApplicant.put("status_of_applicant", "Scrutiny Pending");
            cvApplicant.put("sub_id", uniqueID);
            cvApplicant.put("status", "1");

            // Each of the 20 values is followed by "~", so the string ends with a trailing "~" and
            // the receiver must read values by position. A "~" typed into any field shifts every
            // later value by one slot. A null spinner name is appended as the text "null".
            sb.append(etNuserFname.getText().toString() + "~");
            sb.append(etObilenumber.getText().toString() + "~");
            sb.append(etNuserMailid.getText().toString() + "~");
            sb.append(etPlotHouse.getText().toString() + "~");
            sb.append(etAddress.getText().toString() + "~");
            sb.append(edt_block_zone.getText().toString() + "~");
            // Fixed "0" in the seventh slot, the position that ward has in the application row.
            sb.append("0" + "~");
            sb.append(road_name + "~");
            sb.append(ulb_name + "~");
            sb.append(district_name + "~");
            sb.append(building_type_name + "~");
            sb.append(building_cat_name + "~");
            sb.append(etProposedSiteAddress.getText().toString() + "~");
            sb.append(etUniqIdAchitect.getText().toString() + "~");
            sb.append(etApplicationDateTime.getText().toString() + "~");
            sb.append(building_site_name + "~");
            sb.append(location_name + "~");
            // GlobalVars.User_ID is sent only in the payload; neither local row stores it.
            sb.append(GlobalVars.User_ID + "~");
            sb.append(uniqueID + "~");
            sb.append(zone_name + "~");


            Log.e("uniqueID", "uniqueID" + uniqueID);

            try {
                // "id" is the null-column hack for the application insert. Either insert failing
                // jumps to the catch, which shows the exception message; ge_arc_id still calls
                // send_data_to_server afterwards.
                DB.insertOrThrow("application", "id", cv);
                DB.insertOrThrow("property_applicant_data", null, cvApplicant);
                DB.close();
            } catch (SQLException e) {
                cf.showMsg(e.getMessage());
                e.printStackTrace();
            }

        }

    }


    /**
     * Replaces sub_id with RESPONSE in every application row whose sub_id equals id.
     * property_applicant_data is not touched, so after an update the two tables no longer share
     * that sub_id. Nothing happens unless the database is open and writable.
     */
    public void updateUNIQUEID(String id, String RESPONSE) {
        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            ContentValues cv = new ContentValues();

            cv.put("sub_id", RESPONSE);

            try {
                String where = "sub_id=?";
                DB.update("application", cv, where, new String[]{id});
                DB.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Posts sb as the form field smart_data to GlobalVars.API_LINK plus the endpoint path. Each
     * call creates its own queue, and each callback stops that queue after its one request.
     */
    public void send_data_to_server() {

        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        String API_LINK = GlobalVars.API_LINK + "api/send_dsr_to_server_v1.1.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                API_LINK,
                new Response.Listener<String>()
                {
                    @Override

                    public void onResponse(String response) {
                        Log.e("resp>>", "smart_data resp>>" + response.toString());
                        requestQueue.stop();

                        // Only a reply longer than 10 characters is taken as the new sub_id. A
                        // reply such as "error" (5 characters) leaves the UUID in place.
                        if (response.length() > 10) {
                            updateUNIQUEID(UNIQUID, response);
                        }

                        // Opens the thank-you screen and closes the form on any successful HTTP
                        // response, whether or not the sub_id was replaced.
                        Intent in = new Intent(getApplicationContext(), ThankingYouActivity.class);
                        startActivity(in);
                        finish();


                    }
                },
                new Response.ErrorListener()
                {
                    // On failure the rows already saved locally keep their UUID sub_id, and the
                    // form stays open; the progress dialog was already dismissed by ge_arc_id.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        cf.showMsg("" + error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                Log.e("data>>", "smart_data data>>" + sb.toString());
                params.put("smart_data", sb.toString());
                return params;

            }
        };


        requestQueue.add(stringRequest);
        // Clears the new queue's cache right after the request is added.
        requestQueue.getCache().clear();
    }


    /**
     * Posts the architect ID as archi_id and decides the outcome from the reply text. A failed
     * request shows the error, dismisses the dialog and saves nothing.
     */
    public void ge_arc_id(final String u_id) {

        Log.e("archi id>>", "archi id>>" + u_id);


        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        String API_LINK = GlobalVars.API_LINK + "api/getarchi_uid.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                API_LINK,
                new Response.Listener<String>()
                {
                    @Override

                    public void onResponse(String response) {
                        Log.e("archi id>>>>>>>>>>", "archi id>>>>>>>>>>" + response.toString());
                        requestQueue.stop();

                        archi_validation = response.toString();

                        // The comparison is exact, so a reply with extra whitespace or different
                        // case is treated as an incorrect ID.
                        if (archi_validation.equals("exist")) {
                            // Must run before send_data_to_server because getParams reads the sb
                            // built here; sending first would post null or the previous
                            // submission's data.
                            save_data_in_local();

                            send_data_to_server();

                            // This message appears as soon as the send is queued, before the
                            // server has answered it.
                            cf.showMsg("Your data has been sent to architect for building approval.");
                        } else {

                            // The error marker goes on the ID field, and nothing is saved or sent.
                            etUniqIdAchitect.setError("Incorrect ID");

                            cf.showMsg("You have entered Incorrect Architecture ID.. ");

                        }

                        // Runs on both branches, so the dialog closes before the send's own
                        // response arrives.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener()
                {
                    // Handles network or HTTP failure of the ID check; no local rows exist yet, so
                    // the user can submit again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        cf.showMsg("" + error.toString());
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                Log.e("data>>", "data>>" + u_id);
                params.put("archi_id", u_id);
                return params;

            }
        };


        requestQueue.add(stringRequest);
        requestQueue.getCache().clear();
    }
}
