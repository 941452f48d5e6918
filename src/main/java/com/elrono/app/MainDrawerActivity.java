/*
 * Runs the app's main screen: a navigation drawer whose items swap in the home fragment, open
 * other screens, or start background work. The sync item queues a Volley POST of every
 * property_approve row with is_deleted = 0. While it builds that payload, getlocaldata fills
 * SubIDs, and the success listener reads those ids back to mark rows once the server answers "1".
 * Pull work runs in AsyncTasks that call the cf download and insert helpers for news, applicant
 * property data, comments, zones and roads, with a non-cancelable spinner over the screen. Update
 * checks compare version strings as doubles; accepting the prompt downloads the APK to external
 * storage with a progress bar, launches the package installer and clears local tables. Logout
 * clears the same tables and opens Login.
 */
package com.elrono.app;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrono.app.jinterface.Application;
import com.elrono.app.jinterface.PropertyListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the drawer's item listener in onCreate, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class MainDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    //Progress dialog
    ProgressDialog progressDialog;

    /**
     * Horizontal bar built in onCreateDialog for DIALOG_DOWNLOAD_PROGRESS; DownloadFileFromURL
     * sets its progress and dismisses it.
     */
    private ProgressDialog pDialog;

    // Progress dialog type (0 - for Horizontal progress bar)
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Dialog id for the "Data is syncing..." spinner that DownloadData requests through
     * showDialog.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS1 = 2;

    /**
     * Shared by two tasks: DownloadData gets it through onCreateDialog, and DownloadFileAsync
     * builds a fresh one itself. Each task dismisses whichever instance the field holds when that
     * task finishes.
     */
    public ProgressDialog mProgressDialog1;

    /**
     * Holds the sub_id values of the most recent upload payload; getlocaldata clears it first, and
     * the upload success listener walks it.
     */
    ArrayList<String> SubIDs = new ArrayList<String>();

    /**
     * Set by the first back press and cleared 3000 ms later, so only a second press inside that
     * window exits.
     */
    boolean doubleBackToExitPressedOnce=false;
    ImageView main_pic;
    TextView tvlocation;
    /**
     * Name of the private preferences file where the home tile handlers store service_id and
     * service_name.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedpreferences;

    /**
     * Helpers created in onCreate; DB is reassigned from mydb.getDb each time a method opens the
     * database.
     */
    Commonfunctions cf = null;
    MyDbHelper mydb = null;
    SQLiteDatabase DB = null;

    /**
     * Unread notification count, filled by displayNotificationCount.
     */
    TextView txt_counter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Lifts StrictMode thread checks for the main thread before anything else runs, so disk or
        // network work started from UI callbacks here is not flagged.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        cf = new Commonfunctions(this);
        mydb = new MyDbHelper(this);
        // The final state hides the title and home icon and shows custom_action_bar as the whole
        // action bar content.
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setLogo(R.drawable.launcher_logo);
        getSupportActionBar().setIcon(R.drawable.launcher_logo);
        View view = getLayoutInflater().inflate(R.layout.custom_action_bar, null);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's menu button; syncState draws the icon to match whether
        // the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Uses the platform android.app FragmentManager, so homePage must be a platform Fragment.
        // It is placed into content_frame again on every create.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, new homePage())
                .commit();

        txt_counter=(TextView)findViewById(R.id.txt_counter);

        //checking Internet at start
        if (!cf.isOnline()) {
            // Starting this screen does not stop onCreate; the rest of setup still runs and this
            // activity stays underneath.
            Intent intent = new Intent(MainDrawerActivity.this, InternetNotAvailable.class);
            startActivity(intent);
        }
//    Check for update
        Log.e("APP_Update ", "APP_Update"+GlobalVars.APP_Update+"cf.get "+cf.getUpdateApplicationVersion());
        // The update flag comes either from the in-memory GlobalVars.APP_Update or from the
        // persisted string; "true".equals also handles a null string.
        if (GlobalVars.APP_Update || "true".equals(cf.getUpdateApplicationVersion()) ) {
            // A leftover APK from an earlier run is deleted before prompting, so a new download
            // starts without an old file in place.
            File f_apk = new File(Environment.getExternalStorageDirectory()+ "/download/"+GlobalVars.apkname+".apk");

            if(f_apk.exists()) {
                f_apk.delete();
            }

            if(cf.isOnline()) {

                // Mode 1 sends OK to DownloadUpdate; Cancel calls cf.exitApplication.
                AlertMsgForSync("New Update Available", "New Update is available. Please click on Ok to update the application!", 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press and closes, without counting toward the exit pair.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        } else if (doubleBackToExitPressedOnce) {
            // finishAffinity finishes this activity and every activity below it in the task that
            // shares its affinity, not just this screen.
            ActivityCompat.finishAffinity(this);
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Handler on the main looper clears the flag after 3000 ms. Presses at 0 s and 2 s exit;
        // presses at 0 s and 4 s only show the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;

            }
        }, 3000);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        FragmentManager fragmentManager = getFragmentManager();
        // Each branch matches one drawer menu id; ids with no branch still fall through to closing
        // the drawer.
        if (id == R.id.nav_first_layout) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, new homePage())
                    .commit();

        } else if (id == R.id.nav_second_layout) {

            Intent intent = new Intent(MainDrawerActivity.this, M1serveypart1.class);
            // Resets shared survey state before opening the first survey page: no image, not in
            // update or back mode, page 0. onClick_ll_problem_report does the same.
            GlobalVars.bitmap_img_one = null;
            GlobalVars.update = GlobalVars.back = false;
            GlobalVars.Page = 0;
            startActivity(intent);

        }
        else if (id == R.id.nav_open_order_layout) {

            Intent intent = new Intent(MainDrawerActivity.this, NewsActivity.class);
            startActivity(intent);

        }
        else if (id == R.id.nav_third_layout) {

            Intent intent = new Intent(MainDrawerActivity.this, FeedBack.class);
            startActivity(intent);

        } else if (id == R.id.nav_fourth_layout) {
            if (cf.isOnline()) {
                // DownloadFileAsync runs only the news download step, unlike the fuller
                // DownloadData used by sync.
                new DownloadFileAsync().execute();
            } else {
                cf.showMsg("GPRS is not Connected");
            }
        }
        else if (id == R.id.change_password) {
            cf.showMsg("change password");
            Intent intent = new Intent(MainDrawerActivity.this, ChangePassword.class);
            startActivity(intent);

        } else if (id == R.id.log_out) {
            logout();

        }

        else if (id ==R.id.update) {

            // Both version strings are parsed as doubles; a non-numeric string makes parseDouble
            // throw. Example: latest "2.1" against installed "2.0" gives 2.1 > 2.0 and shows the
            // prompt, but "1.10" parses as 1.1, which is below "1.9".
            double latest_version=Double.parseDouble(cf.downloadVcode());
            double app_version=Double.parseDouble(cf.getApplicationVersion());
            if(latest_version>app_version){

                GlobalVars.APP_Update=true;
                // Persisted as the string "true" or "false"; onCreate and onResume read it back to
                // decide whether to prompt.
                cf.updateapplicationversion(GlobalVars.APP_Update+"");
                AlertMsgForSync("New Update Available", "New Update is available. Please click on Ok to update the application!", 1);
            }
            else{
                AlertMsgOk("Check For Update", "You already have the latest version installed!!");
                GlobalVars.APP_Update =false;
                cf.updateapplicationversion(GlobalVars.APP_Update+"");

            }
        }
        else if (id == R.id.sync) {

            if(cf.isOnline()) {
                // The upload is only queued here and finishes later on Volley's threads;
                // DownloadData starts right away, not after the upload reply.
                send_data_to_server();
                new DownloadData().execute();
            }
            else  {
                cf.showMsg("No internet available");
            }
        }

        // The drawer closes after any item. Returning true shows the tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;


    }

    //Ok Alert Msg box for required one
    public void AlertMsgOk(String Title,String Message)
    {
        // Non-cancelable notice whose only button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainDrawerActivity.this,R.style.MyAlertDialogStyle);
        builder.setTitle(Title);
        builder.setMessage(Message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }
//    Send data to server
    public void send_data_to_server() {

        // If SSL setup fails, the factory stays null. Volley's HurlStack then leaves the
        // connection's default socket factory in place, and the request still goes out.
        SSLSocketFactory sslSocketFactory = null;
        try {
            sslSocketFactory = cf.getSSLCertificate().getSocketFactory();
        } catch (Exception e) {
            Log.e("Sync", "SSL setup :: " + e.toString());
        }

        // Each sync builds a new RequestQueue, not a shared one.
        RequestQueue requestQueue = Volley.newRequestQueue(MainDrawerActivity.this, new HurlStack(null, sslSocketFactory));
        String url = GlobalVars.API_LINK + "api/send_je_to_server_v1.2.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Sync ", "Response :: " + response.toString());

                        // Only a body that is exactly "1" after trimming counts as success; any
                        // other reply marks no rows.
                        if (response.trim().equals("1")) {
                            // Walks the ids collected when the request body was built, calling
                            // both cf updates for each sub_id.
                            for (String SubID : SubIDs) {
                                cf.update_JE_is_deleted(SubID);

                                cf.updateServerStatus(SubID);
                            }


                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; SubIDs and the local rows are left as they were.
                Log.e("Sync", "Error MSG :: " + error.toString());
            }
        }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it writes the body on its network thread.
                // getlocaldata therefore runs there, and a retry rebuilds both the payload and
                // SubIDs.
                Map<String, String> parameters = new HashMap<String, String>();

                String data = getlocaldata();
                Log.e("Sync", "data>>.." + data);
                parameters.put("je_data", data);
                return parameters;
            }
        };
        Log.e("stringrewusrt", ">>>" + stringRequest);
        // DefaultRetryPolicy adds timeout times multiplier on each retry: the first try waits 30
        // 000 ms, and the one retry waits 30 000 + 30 000 × 1.0 = 60 000 ms.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        // Clears the new queue's cache before the request is added.
        requestQueue.getCache().clear();
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

    /**
     * Builds a JSON array string with one object per property_approve row whose is_deleted is 0,
     * adding GlobalVars.User_ID and one shared created_on to each. The result is "[]" when there
     * are no rows or the database is not open and writable. Any exception is printed, and the
     * objects added before it are still returned.
     */
    public String getlocaldata() {

        JSONArray jParamArray = new JSONArray();


        //////////get curent date/////////
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        Log.e("Sync", "CURRENT datetime :: " + dateFormat.format(date));
        // Formatted once, in the device's default time zone, so every object in one payload
        // carries the same timestamp.
        String created_on = dateFormat.format(date);
        // Cleared before the query so SubIDs lists exactly the rows in this payload.
        SubIDs.clear();

        try {
            mydb.openDataBase();
            DB = mydb.getDb();

            String query = "SELECT building_plan,property_doc,last_property_tax,any_other,photo_visit_one,photo_visit_two," +
                    "photo_visit_three,approved,comments,sub_id,latFront,longFront,latBack,longBack,latOneside,longOneside," +
                    "photo_visit_img4,photo_visit_img5,lat_img4,lat_img5,long_img5,long_img4 FROM property_approve WHERE is_deleted = 0";
            System.out.println("query>>>>>"+query);

            // Rows are read only from an open, writable handle; otherwise the array stays empty.
            if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
                Cursor cur = DB.rawQuery(query, null);

                if (cur != null) {

                    // move(0) leaves the cursor before the first row, so the first moveToNext
                    // lands on row one.
                    cur.move(0);
                    while (cur.moveToNext()) {
                        JSONObject jParams = new JSONObject();
                        // Indexes follow the SELECT column order; for example, index 9 is sub_id.
                        // Indexes 18 to 21 read lat_img4, lat_img5, long_img5 and long_img4, and
                        // the keys follow that same order.
                        jParams.accumulate("building_plan", cur.getString(0));
                        jParams.accumulate("property_doc", cur.getString(1));
                        jParams.accumulate("last_property_tax", cur.getString(2));
                        jParams.accumulate("any_other", cur.getString(3));

                        jParams.accumulate("photo_visit_one", cur.getString(4));
                        jParams.accumulate("photo_visit_two", cur.getString(5));
                        jParams.accumulate("photo_visit_three", cur.getString(6));

                        jParams.accumulate("approved", cur.getString(7));
                        jParams.accumulate("comments", cur.getString(8));
                        jParams.accumulate("sub_id", cur.getString(9));
                        // Kept so the success listener can mark this row once the server answers
                        // "1".
                        String SubID=cur.getString(9);
                        SubIDs.add(SubID);
                        System.out.println("SubID>>>>>"+SubID);

                        jParams.accumulate("latFront", cur.getString(10));
                        jParams.accumulate("longFront", cur.getString(11));
                        jParams.accumulate("latBack", cur.getString(12));
                        jParams.accumulate("longBack", cur.getString(13));
                        jParams.accumulate("latOneside", cur.getString(14));
                        jParams.accumulate("longOneside", cur.getString(15));
                        jParams.accumulate("photo_visit_img4", cur.getString(16));
                        jParams.accumulate("photo_visit_img5", cur.getString(17));
                        jParams.accumulate("lat_img4", cur.getString(18));
                        jParams.accumulate("lat_img5", cur.getString(19));
                        jParams.accumulate("long_img5", cur.getString(20));
                        jParams.accumulate("long_img4", cur.getString(21));

                        jParams.accumulate("user_id", GlobalVars.User_ID);
                        jParams.accumulate("created_on", created_on);
                        jParamArray.put(jParams);

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jParamArray.toString();

    }

    /**
     * Non-cancelable prompt. On OK with a connection, mode 0 shows the upload spinner and any
     * other mode runs DownloadUpdate; with no connection it only shows a message. Cancel exits the
     * application.
     */
    public void AlertMsgForSync(String Title, String Message, final int mode) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainDrawerActivity.this, R.style.MyAlertDialogStyle);
        builder.setTitle(Title);
        builder.setMessage(Message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (cf.isOnline()) {
                            if (mode == 0) {
                                showProgressDialogWithTitle();
                            } else {
                                DownloadUpdate();
                            }
                        } else {
                            cf.showMsg("Internet connection not available");
                        }
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        cf.exitApplication();
                    }
                });

        builder.show();
    }
    // Download Update start
    public void DownloadUpdate() {
        // Re-checks the versions before downloading, so an accepted prompt still skips the
        // download when the installed version is not lower.
        if (cf.isOnline()) {
            Double app_version = Double.parseDouble(cf.getApplicationVersion());
            System.out.println("app_version" + app_version);
            Double latest_version = Double.parseDouble(cf.downloadVcode());
            System.out.println("latest_version" + latest_version);

            if (latest_version > app_version) {
                String link = GlobalVars.API_LINK;
                System.out.println("APK_DOWNLOAD_URL>>>>" + link);
                // The APK URL is API_LINK + "apk/" + apkname + ".apk"; the task saves it under the
                // same name in the download folder.
                new DownloadFileFromURL().execute(GlobalVars.API_LINK + "apk/"+GlobalVars.apkname+".apk");
            } else {
                cf.showMsg("Your software is up to date.");
            }
        } else {
            cf.showMsg("No internet Connection is Available. Please try again later!!!");
        }
    }

    /**
     * Activity calls this only the first time an id is shown and reuses the returned dialog
     * afterwards, so pDialog and mProgressDialog1 keep pointing at that first instance for managed
     * use.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: // Horizontal
                pDialog = new ProgressDialog(this);
                pDialog.setTitle("Downloading file. Please wait...");
                pDialog.setMessage(GlobalVars.apkname+ ".apk");
                pDialog.setIndeterminate(false);
                // Max of 100 matches the percentages DownloadFileFromURL publishes.
                pDialog.setMax(100);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);

                pDialog.show();

                return pDialog;
            case DIALOG_DOWNLOAD_PROGRESS1:
                mProgressDialog1 = new ProgressDialog(this);
                mProgressDialog1.setMessage("Data is syncing...");

                mProgressDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog1.setCancelable(false);
                mProgressDialog1.show();
                return mProgressDialog1;
            default:
                return null;
        }
    }

    //    progress dialog
    private void showProgressDialogWithTitle() {

        // Spinner reached only through AlertMsgForSync mode 0.
        progressDialog = new ProgressDialog(MainDrawerActivity.this);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please Wait..");
        progressDialog.setMessage("Preparing to sent data to server ...");
        progressDialog.show();
    }
    boolean logout_status = false;

    // Logout alert Dialog
    @SuppressWarnings("deprecation")
    public void logout() {
        // Confirmation dialog with a custom layout, no title bar and a transparent window
        // background.
        final Dialog myDialog = new Dialog(MainDrawerActivity.this, android.R.style.Theme_Dialog);
        myDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.logout_layout);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button txt_yes = (Button) myDialog.findViewById(R.id.txt_yes);
        Button txt_no = (Button) myDialog
                .findViewById(R.id.txt_no);

        txt_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "Yes" empties these eight tables and opens Login. property_approve is not among
                // them, so rows waiting for upload stay on the device.
                logout_status = true;
                mydb.openDataBase();
                DB = mydb.getDb();
                DB.delete("users", null, null);
                DB.delete("news", null, null);
                DB.delete("property_applicant_data", null, null);
                DB.delete("property_comment_download", null, null);
                DB.delete("zone", null, null);
                DB.delete("road", null, null);
                DB.delete("ulb", null, null);
                DB.delete("approve_time", null, null);
                startActivity(new Intent(getApplicationContext(), Login.class));
                // Finishing here means back from Login does not return to this screen.
                finish();


            }
        });
        txt_no.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(final View v)
            {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }
//    Download data
    class DownloadData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showDialog(DIALOG_DOWNLOAD_PROGRESS1);

        }

        @Override
        protected String doInBackground(String... aurl) {


            String download_news = cf.download_news();
            // "3" is the value that skips the news insert; any other string goes to
            // insert_news_data. The applicant and comment results are inserted without such a
            // check.
            if (download_news.equals("3")) {

                System.out.println("download_news_data>>not downloaded");
            } else {

                int row_count = cf.insert_news_data(download_news);

                Log.v("row_count", "row_count =" + row_count + " of news");
            }

            String download_property = cf.download_property_applicant();
            System.out.println("download_property>>" + download_property);
            int row_count =cf.insert_applicant_property_data(download_property);
            cf.getScruitnyDate();
            Log.v("row_count", "row_count download_property_applicant =" + row_count + " of applicant_property_data");


            String download_prop_comment = cf.download_prop_comment();
            System.out.println("download_prop_comment// insert_comment_data>>" + download_prop_comment);
            cf.insert_comment_data(download_prop_comment);
            cf.getCommentDate();

            cf.download_zone(getApplicationContext());
            cf.download_road(getApplicationContext());

            return null;


        }

        protected void onProgressUpdate(String... progress) {
            mProgressDialog1.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String unused) {
            // An exception from dismiss is printed rather than thrown.
            try {

                mProgressDialog1.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

//    APK File download
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        /**
         * Returns null after a complete download and an error text otherwise; onPostExecute uses
         * that to choose between a message and the installer.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);

                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // The socket factory comes from cf.getSSLCertificate; if that throws, the catch
                // below returns "Download failed: ..." and no file is written.
                urlConnection.setSSLSocketFactory(cf.getSSLCertificate().getSocketFactory());

                urlConnection.connect();
                int serverResponseCode = urlConnection.getResponseCode();
                // if the code is not OK there is no point in reading just return
                if (serverResponseCode != 200) {
                    return "Server returned HTTP " + urlConnection.getResponseCode()
                            + " " + urlConnection.getResponseMessage();
                }

                // Taken from the response header; it is -1 when the server does not send a length.
                int lenghtOfFile = urlConnection.getContentLength();
                // download the file
                input = urlConnection.getInputStream();

                File f_apk = new File(Environment.getExternalStorageDirectory()+ "/download/"+GlobalVars.apkname+".apk");
                if(f_apk.exists()){
                    f_apk.delete();
                }

                output = new FileOutputStream(Environment.getExternalStorageDirectory()+ "/download/"+GlobalVars.apkname+".apk");

                byte data[] = new byte[1024];

                long total = 0;

                // Reads 1024-byte chunks. Percent is total × 100 / length: 512 000 of 1 024 000
                // bytes gives 50. total is a long, so total × 100 does not overflow past the int
                // limit near 21.4 MB.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", "" + e);
                return "Download failed: " + e;
            } finally {
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e) {
                    Log.e("Error: ", "" + e);
                }
            }

            return null;
        }

        /**
         * Converts the published percentage string back to an int for the bar.
         */
        protected void onProgressUpdate(String... progress) {

            Log.i("hi taylor", "" + progress[0]);
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            pDialog.dismiss();
            if (error != null) { // doInBackground's error text: no whole file was downloaded
                cf.showMsg(error);
                return;
            }

            // Clears the persisted update flag before the installer opens, so the onCreate and
            // onResume checks stop prompting through it.
            cf.updateapplicationversion("false");

            File file = new File(Environment.getExternalStorageDirectory(), "/download/"+GlobalVars.apkname+".apk");
            System.out.println("file>>>>>" + file);
            Uri fileUri = Uri.fromFile(file);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(MainDrawerActivity.this.getApplicationContext(), "com.elrono.app.fileprovider", file);
                System.out.println("File URI>>>>>" + fileUri);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // The installer starts in a new task that clears any existing one; the read grant lets
            // it open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            // After the installer is launched, the same eight tables as logout are emptied.
            mydb.openDataBase();
            DB = mydb.getDb();
            DB.delete("users", null, null);
            DB.delete("news", null, null);
            DB.delete("property_applicant_data", null, null);
            DB.delete("property_comment_download", null, null);
            DB.delete("zone", null, null);
            DB.delete("road", null, null);
            DB.delete("ulb", null, null);
            DB.delete("approve_time", null, null);

        }
    }

    /**
     * Lighter refresh behind the drawer's fourth item: it clears GlobalVars.syncError and runs
     * only the news step. Its spinner is built directly, not as a managed dialog, and any
     * exception in the background step is dropped.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("PreExecute Called");

            mProgressDialog1 = new ProgressDialog(MainDrawerActivity.this);
            mProgressDialog1.setMessage("Updating system data...");

            mProgressDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog1.setCancelable(false);
            mProgressDialog1.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {

                GlobalVars.syncError = "";

                String download_news = cf.download_news();
                System.out.println("download_news>>" + download_news);
                 // Same rule as DownloadData: "3" skips the insert.
                 if (download_news.equals("3")) {

                    System.out.println("download_news_data>>not downloaded");
                } else {


                    int row_count = cf.insert_news_data(download_news);

                    Log.v("row_count", "row_count =" + row_count + " of news");
                }

            } catch (Exception e) {
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);

            mProgressDialog1.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String unused) {
            System.out.println("onPostExecute Called1");
            // Dismisses the spinner created in onPreExecute, which mProgressDialog1 still holds
            // unless DownloadData replaced it meanwhile.
            mProgressDialog1.dismiss();
            System.out.println("onPostExecute Called2");
        }
    }

    /**
     * The same update check as in onCreate, run every time the screen comes back to the
     * foreground, so the prompt returns until both flags are false.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (GlobalVars.APP_Update || "true".equals(cf.getUpdateApplicationVersion()) ) {
            File f_apk = new File(Environment.getExternalStorageDirectory() + "/download/" + GlobalVars.apkname + ".apk");

            if (f_apk.exists()) {
                f_apk.delete();
            }

            if (cf.isOnline()) {

                AlertMsgForSync("New Update Available", "New Update is available. Please click on Ok to update the application!", 1);
            }

        }
    }

    /**
     * Home tile handler: repeats the drawer's survey reset and opens the survey, then stores
     * service_id 1 and its service name in MyPrefs. apply writes the preferences in the
     * background.
     */
    public void onClick_ll_problem_report(View v) {
        Intent gotoM1servey1 = new Intent(MainDrawerActivity.this, M1serveypart1.class);
        GlobalVars.bitmap_img_one = null;
        GlobalVars.update = GlobalVars.back = false;
        GlobalVars.Page = 0;
        startActivity(gotoM1servey1);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putInt( "service_id", 1);
        editor.putString( "service_name", "Bathroom and Kitchen Fittings");

        editor.apply();
        Log.d("service_name", "Bathroom and Kitchen Fittings");
    }

    public void onClick_ll_news(View v) {
        Intent gotoNews = new Intent(MainDrawerActivity.this, NewsActivity.class);
        startActivity(gotoNews);
        Log.d("service_name", "Bathroom and Kitchen Fittings");
    }

    /**
     * Opens feedback and stores the same service_id and service_name values as the survey tile.
     */
    public void onClick_ll_feedback(View v) {
        Intent gotoFeedBack = new Intent(MainDrawerActivity.this, FeedBack.class);
        startActivity(gotoFeedBack);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putInt( "service_id", 1);
        editor.putString( "service_name", "Bathroom and Kitchen Fittings");

        editor.apply();
        Log.d("service_name", "Bathroom and Kitchen Fittings");
    }
    public void onClick_ll_property_list(View v) {
        Intent i = new Intent(MainDrawerActivity.this, PropertyListActivity.class);
        startActivity(i);
    }

    public void btnNotification(View v) {
        Intent intent = new Intent(MainDrawerActivity.this, NewsActivity.class);
        startActivity(intent);
    }

    public void btnCart(View v) {
    }
    /**
     * Counts unread notification_counter rows for GlobalVars.User_ID, bound as a query argument,
     * and shows the count in txt_counter. When the handle is not writable or no row returns, the
     * counter keeps its old text.
     */
    public void displayNotificationCount(){
        String qry = "select count(*) from notification_counter where user_id=? and is_read=0";

        Log.i("NotificationCount",qry);
        mydb.openDataBase();
        DB = mydb.getDb();
        if(DB!=null&&DB.isOpen()&&!DB.isReadOnly()){

            try {
                Cursor cur = DB.rawQuery(qry, new String[]{String.valueOf(GlobalVars.User_ID)});
                if (cur != null) {

                    // move(0) leaves the cursor before the first row; count(*) yields one row,
                    // which moveToNext reaches.
                    cur.move(0);
                    if (cur.moveToNext()) {

                       txt_counter.setText(cur.getString(0));
                    }
                    cur.close();
                }
            } catch (SQLException e) {
                Log.e("SQLException ", e.getMessage());
            } catch (Exception e) {

                Log.e("Exception ", e.getMessage());
            } finally {
                // The handle is closed even when the query throws, and mydb is closed after that.
                DB.close();
            }
        }

        mydb.close();
    }
    /**
     * Opens the Application screen from its home tile.
     */
    public void onClick_ll_smart_dsr(View v) {
        Intent in=new Intent(MainDrawerActivity.this,Application.class);
        startActivity(in);
    }

}
