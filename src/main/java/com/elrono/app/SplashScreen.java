/*
 * Runs the app's launch screen: onCreate locks portrait, draws full screen, broadcasts a
 * home-screen shortcut request and, when online, runs a background version lookup before choosing
 * the next step. After the lookup, or at once when offline, a worker thread waits _splashTime
 * milliseconds and then either posts an update dialog or starts the permission round. On API
 * levels above 22 that round asks for requiredPermissions; on lower levels it finishes and opens
 * Login. GlobalVars flags carry state between these steps: version_update steers the lookup's
 * result, and Permission_status marks a started permission round so onResume, once every
 * permission is held, opens Login.
 */
package com.elrono.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import permission.RuntimePermissionsActivity;

//launcher: splash, update check, then the permission round before Login

public class SplashScreen extends RuntimePermissionsActivity {

    /**
     * Request code shared by all three requestAppPermissions calls; onPermissionsGranted receives
     * a code but does not look at it.
     */
    private static final int REQUEST_PERMISSIONS = 20;
    /**
     * Created in onCreate; the update task, the worker thread and the dialog buttons all use it
     * for online checks, the update lookup and messages.
     */
    Commonfunctions cf;
    /**
     * Used both for the runtime request and for the hasPermissions test in onResume, so adding an
     * entry also tightens that test, which needs every entry granted.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.WRITE_SYNC_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.WAKE_LOCK};
    /**
     * Monitor that onTouchEvent notifies; it is touched only when non-null.
     */
    private Thread splashTread;
    /**
     * Pause in milliseconds before showScreen decides what to do next; 5000 is five seconds.
     */
    protected int _splashTime = 5000;

    @Override
    protected void onCreate(Bundle icicle) {
        cf = new Commonfunctions(this);
        super.onCreate(icicle);
        setContentView(R.layout.activity_splash);
        // Lets the layout draw behind the status bar while keeping insets stable; applied only on
        // API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Log.e("SplashScreen.java", "onCreate called");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Runs on every onCreate, so each launch sends a fresh shortcut broadcast.
        addShortcut();
        // Only logs the installed version name; nothing is kept.
        find_version();
        // Check for an update first when online, otherwise go straight to the splash delay
        if (cf.isOnline()) {
            // The task's onPostExecute chooses between the update dialog and showScreen, so
            // showScreen runs at most once on either path.
            new DownloadupdatedApplication().execute();
        } else {
            showScreen();
        }
    }

    private void showScreen() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {


                    // The decision below runs only after the _splashTime pause. The whole block
                    // runs on this worker thread, not the UI thread; the update prompt is posted
                    // to the UI thread.
                    Thread.sleep(_splashTime);


                } catch (Exception e) {

                    // If the sleep is interrupted, the same decision runs at once, without waiting
                    // out the pause, and the thread returns.
                    if (GlobalVars.APP_Update || "true".equals(cf.getUpdateApplicationVersion())) {
                        if (cf.isOnline()) {
                            // AlertMsgForSync builds and shows a dialog, so it is posted to the UI
                            // thread; when offline nothing is shown and the splash stays up.
                            runOnUiThread(new Runnable() { public void run() { AlertMsgForSync("New Update Available", "New Update is available. Please click on Ok to update the application!", 1); } });
                        }
                    } else {
                        Log.e(" Splash requestApp", "requestAppPermissions ");
                        //Check the permission defined in manifest for API level above 22
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // Set before the request so onResume, on return from the system
                            // prompt, sees a round in progress and can open Login.
                            GlobalVars.Permission_status = true;
                            // Qualified with SplashScreen.super because this code sits inside an
                            // anonymous Runnable; it is called from the worker thread.
                            SplashScreen.super.requestAppPermissions(requiredPermissions,
                                    R.string.runtime_permissions_txt, REQUEST_PERMISSIONS
                            );
                        } else {
                            /* Post splash screen event handle*/
                            finish();
                            // On API 22 and lower, permissions come with install, so no prompt is
                            // needed; finish is asynchronous, so the following startActivity still
                            // runs.
                            SendToLogin();
                        }

                    }
                    return;

                } catch (Throwable e) {

                    // Same decision for any Throwable that is not an Exception, after which it is
                    // rethrown and ends the thread.
                    if (GlobalVars.APP_Update || "true".equals(cf.getUpdateApplicationVersion())) {
                        if (cf.isOnline()) {
                            runOnUiThread(new Runnable() { public void run() { AlertMsgForSync("New Update Available", "New Update is available. Please click on Ok to update the application!", 1); } });
                        }

                    } else {

                        Log.e(" Splash requestApp", "requestAppPermissions ");
                        //Check the permission defined in manifest for API level above 22

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            GlobalVars.Permission_status = true;
                            SplashScreen.super.requestAppPermissions(requiredPermissions,
                                    R.string.runtime_permissions_txt, REQUEST_PERMISSIONS
                            );

                        } else {
						/* Post splash screen event handle*/
                            finish();
                            SendToLogin();
                        }
                    }

                    throw e;

                }

                if (isFinishing()) {
                    return; // back during the pause finished the splash: start nothing
                }
                // The stored value must be exactly "true": "TRUE" or null both count as no update,
                // and the equals call on the literal is safe on null.
                if (GlobalVars.APP_Update || "true".equals(cf.getUpdateApplicationVersion())) {
                    if (cf.isOnline()) {
                        runOnUiThread(new Runnable() { public void run() { AlertMsgForSync("New Update Available", "New Update is available. Please click on Ok to update the application!", 1); } });
                    }

                } else {

                    Log.e(" Splash requestApp", "requestAppPermissions ");
                    //Check the permission defined in manifest for API level above 22

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        GlobalVars.Permission_status = true;
                        SplashScreen.super.requestAppPermissions(requiredPermissions,
                                R.string.runtime_permissions_txt, REQUEST_PERMISSIONS
                        );

                    } else {
					/* Post splash screen event handle*/
                        finish();
                        SendToLogin();
                    }
                }

            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //Check the permission defined in manifest for API level above 22

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.e("Splash onResume", "onResume hasPermissions(requiredPermissions)" + hasPermissions(requiredPermissions));
            // Both conditions are needed; the flag is cleared before opening Login, so when the
            // user grants everything, the first resume opens Login and a later resume does
            // nothing.
            if (hasPermissions(requiredPermissions) && GlobalVars.Permission_status) {
                Log.e("Splash onResume", "onResume" + GlobalVars.Permission_status);
                GlobalVars.Permission_status = false;
                //Send to Login screen
                SendToLogin();
            }
        }
        Log.e("Splash onResume", "onResume");
    }


    @Override
    public void onPermissionsGranted(int requestCode) {
        // Login is started and the splash finished so back does not return here; the flag stays
        // true.
        GlobalVars.Permission_status = true;
        //Follow the steps you want to perform once permissions are granted


        Intent i = new Intent(this, Login.class);
        startActivity(i);
        finish();
    }

    //Check the permission defined in manifest for API level above 22
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermissions(@NonNull String... permissions) {
        // Returns false at the first permission not granted and true for an empty list;
        // checkSelfPermission exists only from API 23, which is why callers check the SDK level
        // first.
        for (String permission : permissions)
            if (checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        return true;
    }

    // Wake the splash thread on touch
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN notifies, but returning true consumes every touch event on this screen.
        if (event.getAction() == MotionEvent.ACTION_DOWN && splashTread != null) {
            synchronized (splashTread) {
                splashTread.notifyAll();
            }
        }
        return true;
    }

    // Shortcut on mobile screen
    private void addShortcut() {
        //Adding shortcut to Mobile screen
        Intent shortcutIntent = new Intent(getApplicationContext(),
                SplashScreen.class);

        // ACTION_MAIN makes the shortcut start this activity the way the launcher would.
        shortcutIntent.setAction(Intent.ACTION_MAIN);


        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "CitizenModule");

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.launcher_logo));

        addIntent
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // A plain broadcast returns no result, so this method cannot tell whether the shortcut was
        // added.
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Login screen start
     */
    public void SendToLogin() {
        // Clears EXIT_APP before opening Login; this method does not finish the splash, only the
        // pre-23 branch finishes it first.
        GlobalVars.EXIT_APP = false;
        Intent i = new Intent(this, Login.class);
        startActivity(i);
    }

    public void find_version() {
        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();
        String applicationPackageName = context.getPackageName();
        String versionName;
        try {
            // Flags of 0 ask for no extra package details; versionName is printed and then
            // dropped.
            final PackageInfo info=manager.getPackageInfo(applicationPackageName, 0);
            versionName = info.versionName;
            System.out.println("finding application version>>>>>" + versionName);


        } catch (NameNotFoundException e) {


            e.printStackTrace();
        }
    }

    /**
     * Alert to download the application
     *
     * @param title
     * @param msg
     * @param type
     */
    public void AlertMsgForSync(String title, final String msg, final int type) {

        // set dialog message
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashScreen.this, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle(title);
        // Not cancelable, so back cannot dismiss the prompt; the user must pick OK or Cancel.
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false);

        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Online, OK goes on to the permission round and Login, where the sign-in
                        // (or the main screen, from the stored flag) offers the download. Offline,
                        // it shows a message and the dialog closes.
                        if (cf.isOnline()) {
                            // Clears the update flag and marks a permission round, so the onResume
                            // check can lead on to Login once everything is granted.
                            GlobalVars.version_update = false;
                            GlobalVars.Permission_status = true;
                            requestAppPermissions(requiredPermissions, R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);

                        } else {
                            cf.showMsg("Internet connection not available");
                        }


                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Cancel ends the app through the helper instead of continuing to Login.
                        cf.exitApplication();

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Check whether an updated version of the mobile application is available
     */


    class DownloadupdatedApplication extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            cf.checklogin_status();


        }

        /**
         * Looking up the updated version in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            try {

                // Connectivity is checked again here because it may have changed since onCreate;
                // any Exception from the lookup is logged and the task still completes.
                if (cf.isOnline()) {

                    cf.find_updated_version();

                }


            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            // The result is always null, and onPostExecute does not use its parameter.
            return null;
        }

        /**
         * After completing background task
         */
        @Override
        protected void onPostExecute(String file_url) {

            if (cf.checklogin_status() != true) {
                if (GlobalVars.version_update != true) {


                }
            }


            // With version_update true the dialog shows right away, skipping the 5000 ms pause;
            // with false, showScreen runs the pause and then rechecks APP_Update and the stored
            // flag.
            if (GlobalVars.version_update == true) {
                AlertMsgForSync("New Update Available", "New Update is available. Please click on Ok to update the application!", 1);
            } else {
                showScreen();
            }


        }

    }
}
