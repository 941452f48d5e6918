/*
 * Issue 3: start of the app - SplashScreen, the permission round, Login's start-up work on the
 * local database, and exit/restart. Each test starts from the screen the user would be on.
 */
package com.elrono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import device.Device;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the app's start: SplashScreen's update check and permission round, Login's
 * storage and database preparation, and exit with restart. They share the static GlobalVars fields
 * and the database file with the app, and they wait for asynchronous work either with flushTasks
 * (serial AsyncTask executor plus a main-looper idle) or with Device.pump on a condition with a
 * millisecond limit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Every table Login's start-up must leave in the database; each name is checked in
     * sqlite_master.
     */
    private static final String[] CREATED_TABLES = {"news", "feedback", "application_status", "road",
            "table_updates", "district", "building_type", "building_category", "type_of_proposed_site",
            "location", "application", "approve_time", "property_approve", "property_applicant_data",
            "property_comment_edit_data", "property_comment_download", "zone", "cap_district", "ulb"};
    /**
     * Entries are "table.column" and are split on the dot, so "approve_time.sub_id" checks column
     * sub_id of table approve_time.
     */
    private static final String[] ADDED_COLUMNS = {"property_applicant_data.je_status",
            "application.zone_name", "property_approve.user_id", "property_approve.photo_visit_img4",
            "property_approve.photo_visit_img5", "property_approve.lat_img5", "property_approve.long_img5",
            "property_approve.lat_img4", "property_approve.long_img4",
            "property_applicant_data.status_of_applicant", "property_applicant_data.architect_mobile",
            "property_applicant_data.architect_name", "approve_time.sub_id", "district.district_code"};

    @Before
    public void setUp() throws Exception {
        // GlobalVars.preference_id is static; setting it here keeps an earlier test's value from
        // leaking into this one.
        Device.prepare();
        GlobalVars.preference_id = 1;
    }

    @After
    public void tearDown() throws Exception {
        // Waits for tasks and idles the main looper, so no task writes into the next test's
        // database.
        flushTasks();
    }

    // ---- launch: splash -> update check -> permission round -> Login

    @Test
    public void launchChecksUpdateAsksPermissionsThenOpensLogin() throws Exception {
        // setup() runs the splash through resume, which starts its update check.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNotNull("activity_splash is shown", viewWithText(splash.getWindow().getDecorView(),
                splash.getString(R.string.acc_splash_loading)));
        // Waits up to 20 s for the permission request that follows the update check.
        ShadowActivity.PermissionsRequest request = awaitPermissionRequest(splash);
        assertFalse("portal has the installed version: no update", GlobalVars.version_update);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION)));
        // The splash only reads, so the database file must not exist yet; Login creates it later.
        assertFalse("the splash's reads never create the database file",
                new File(FinalVars.DATABASE_FILE_PATH).exists());
        // Empties the started-activity queue, so the count below sees only what follows the
        // answer.
        drainStarted();

        Device.answerPermissions(splash, true);
        idle();
        // Exactly one Login intent: a second one would open the sign-in screen twice.
        assertEquals("Login opens once", 1, count(drainStarted(), Login.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionsShowRationaleAndAskAgain() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest first = awaitPermissionRequest(splash);
        // Empties the queue so the zero count below covers only what the denial started.
        drainStarted();

        Device.answerPermissions(splash, false);
        idle();
        // Denying shows the rationale dialog and keeps the splash open without starting Login.
        Dialog rationale = dialogWith(splash.getString(R.string.runtime_permissions_txt));
        assertNotNull("the rationale shows", rationale);
        assertEquals("no Login without the permissions", 0, count(drainStarted(), Login.class));
        assertFalse(splash.isFinishing());

        click(rationale, DialogInterface.BUTTON_POSITIVE); // Retry
        // The last request must be a new object, which proves a second permission request was
        // made.
        assertNotSame("asked again", first, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void newerPortalVersionShowsUpdatePromptInsteadOfPermissions() throws Exception {
        // The portal now reports version 2.0, so the splash takes the update branch.
        Device.portal.version("2.0");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waits up to 15 s for the update dialog, which sets GlobalVars.version_update.
        assertTrue("update prompt", Device.pump(() -> dialogWith("New Update Available") != null, 15000));
        assertTrue(GlobalVars.version_update);
        assertNotNull(dialogWith("New Update is available. Please click on Ok to update the application!"));
        Device.pump(() -> false, 6000); // past the splash delay
        // While the update dialog is open, no permission request is made, even after the splash
        // delay has passed.
        assertNull("no permission round while the update is pending",
                shadowOf(splash).getLastRequestedPermission());

        // OK: the permission round and Login, whose sign-in offers the download and the installer
        click(dialogWith("New Update Available"), DialogInterface.BUTTON_POSITIVE);
        // After OK the permission round runs as usual, and Login follows once permissions are
        // granted.
        awaitPermissionRequest(splash);
        Device.answerPermissions(splash, true);
        idle();
        // Device.follow gives the Login activity that the splash started.
        Login login = Device.follow(splash, Login.class).get();
        flushTasks();
        ((TextView) login.findViewById(R.id.etxtuser)).setText("citizen");
        ((TextView) login.findViewById(R.id.etxtPIN)).setText("citizen123");
        login.findViewById(R.id.btnSubmit).performClick();
        // Because version_update is still set, a successful sign-in offers the update again.
        assertTrue("Login offers the update", Device.pump(() -> dialogWith("New Update Available") != null, 60000));
        click(dialogWith("New Update Available"), DialogInterface.BUTTON_POSITIVE);
        // The installer is an ACTION_VIEW activity; the test waits up to 60 s for it to start.
        assertTrue("the installer starts", Device.pump(() -> {
            Intent i = shadowOf(login).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        }, 60000));
    }

    @Test
    public void failedUpdateDownloadStartsNoInstallerAndKeepsTheData() throws Exception {
        Device.grantAll();
        Device.portal.version("2.0");
        Device.portal.apk(null); // the apk isn't there: HTTP 404
        Login login = startLogin().get();
        ((TextView) login.findViewById(R.id.etxtuser)).setText("citizen");
        ((TextView) login.findViewById(R.id.etxtPIN)).setText("citizen123");
        login.findViewById(R.id.btnSubmit).performClick();
        assertTrue("Login offers the update", Device.pump(() -> dialogWith("New Update Available") != null, 60000));
        // Resets toasts so the count below only sees the download failure.
        ShadowToast.reset();
        click(dialogWith("New Update Available"), DialogInterface.BUTTON_POSITIVE);
        // Stops waiting as soon as either outcome appears, a toast or an activity start, and the
        // asserts then tell which it was.
        Device.pump(() -> ShadowToast.shownToastCount() > 0 || shadowOf(login).peekNextStartedActivity() != null, 60000);
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertFalse("no installer", next != null && Intent.ACTION_VIEW.equals(next.getAction()));
        assertTrue("the failure is shown", ShadowToast.shownToastCount() > 0);
        // The failed download must leave the users row written by the sign-in, and the update flag
        // still set.
        assertEquals("the signed-in data stays", 1, number("select count(*) from users"));
        assertTrue("the update stays pending", GlobalVars.version_update);
    }

    // ---- Login start-up

    @Test
    public void loginStartUpPreparesStorageAndDatabase() throws Exception {
        Device.grantAll();
        startLogin();
        // Both media directories must exist after start-up.
        assertTrue(new File(FinalVars.SRI_IMAGE_DIR).isDirectory());
        assertTrue(new File(FinalVars.SRI_VIDEO_DIR).isDirectory());
        // province is not created by the start-up steps, so rows there show that the bundled
        // database asset was copied.
        assertTrue("asset copied", number("select count(*) from province") > 0);
        for (String table : CREATED_TABLES) {
            // The name is passed as a bound argument, so table names need no quoting.
            assertEquals(table, 1, number("select count(*) from sqlite_master where type='table' and name=?", table));
        }
        for (String tc : ADDED_COLUMNS) {
            // split takes a regular expression, so the dot is escaped; a plain "." would match
            // every character and leave an empty array.
            String[] p = tc.split("\\.");
            assertTrue(tc, hasColumn(p[0], p[1]));
        }
        // All 22 cap_district rows are stored with is_deleted=1; the first and last by id are
        // checked below.
        assertEquals(22, number("select count(*) from cap_district where is_deleted=1"));
        assertEquals("Amritsar", text("select name from cap_district order by id limit 1"));
        assertEquals("Tarn Taran", text("select name from cap_district order by id desc limit 1"));
        assertEquals(1, number("select count(*) from application_status"));
        // application_status gets a single row whose type starts as the text "false".
        assertEquals("false", text("select application_status_type from application_status where id=1"));
        List<String> names = new ArrayList<>();
        for (Map<String, String> row : Device.portal.rows("ulb")) {
            names.add(row.get("ulb_id") + ":" + row.get("ulb_name"));
        }
        // The ulb rows, in id order, must match the portal's rows in their order, which proves
        // start-up fetched them from the portal.
        assertEquals("ulb from the portal", names, column("select ulb_id || ':' || ulb_name from ulb where is_deleted=0 order by id"));
    }

    @Test
    public void secondStartChangesNothingAndRunsEveryStep() throws Exception {
        Device.grantAll();
        // The first start runs its full lifecycle and closes before the schema is recorded.
        startLogin().pause().stop().destroy();
        // The schema snapshot is every CREATE statement, ordered by name, so the two runs can be
        // compared as text.
        String schema = String.join("\n", column("select sql from sqlite_master order by name"));
        // These changes must survive a second start: a user row, a changed flag, and a
        // table_updates row asking for a zone_code TEXT column on zone.
        exec("insert into users (user_id, user_name, is_deleted) values (?, ?, 0)", "77", "kept");
        exec("update application_status set application_status_type=? where id=1", "true");
        exec("insert into table_updates (table_name, column_name, column_type) values (?, ?, ?)", "zone", "zone_code", "TEXT");
        Map<String, String> ulb = new HashMap<>();
        ulb.put("ulb_id", "4");
        ulb.put("ulb_name", "Jaffna Municipal Council");
        // A fourth ulb on the portal shows whether the second start fetches ulb again.
        Device.portal.add("ulb", ulb);

        startLogin();
        assertEquals("no table or column changed", schema,
                String.join("\n", column("select sql from sqlite_master order by name")).replace(", zone_code TEXT", ""));
        assertEquals("database not copied over", 1, number("select count(*) from users where user_name='kept'"));
        assertEquals("districts once", 22, number("select count(*) from cap_district"));
        assertEquals(1, number("select count(*) from application_status"));
        assertEquals("stored flag kept", "true", text("select application_status_type from application_status where id=1"));
        // the last two steps still ran: nothing threw before them
        assertEquals(4, number("select count(*) from ulb where is_deleted=0"));
        assertTrue("table_updates column added", hasColumn("zone", "zone_code"));
    }

    @Test
    public void noStorageShowsNoMemoryCardAndExits() throws Exception {
        // With external storage reported as removed, Login cannot create its folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Device.grantAll();
        Login login = startLogin().get();
        Dialog alert = dialogWith("No Memory Card");
        assertNotNull(alert);
        assertNotNull(dialogWith("Please insert memory card to run this application"));
        // Neither the database folder nor the file may be created without storage.
        assertFalse(new File(FinalVars.SRI_DB_DIR).exists());
        assertFalse(new File(FinalVars.DATABASE_FILE_PATH).exists());
        // OK on the alert sets EXIT_APP and finishes Login.
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(GlobalVars.EXIT_APP);
        assertTrue(login.isFinishing());
    }

    // ---- exit and restart

    @Test
    public void backOnLoginExitsAndResumedScreenRestartsThroughSplash() throws Exception {
        Device.grantAll();
        Login login = startLogin().get();
        drainStarted();
        login.onBackPressed();
        idle();
        Dialog ask = dialogWith("Are you sure you want to exit?");
        assertNotNull(ask);
        // NEGATIVE (stay) leaves EXIT_APP false and Login running.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(GlobalVars.EXIT_APP);
        assertFalse(login.isFinishing());

        login.onBackPressed();
        idle();
        // POSITIVE runs the exit path, which sets EXIT_APP and finishes Login.
        click(dialogWith("Are you sure you want to exit?"), DialogInterface.BUTTON_POSITIVE);
        assertTrue("cf.exitApplication() ran", GlobalVars.EXIT_APP);
        assertTrue(login.isFinishing());

        // Empties the queue so the count below sees only what the new Login starts.
        drainStarted();
        // With EXIT_APP set, a resumed Login sends the user back through SplashScreen, finishes
        // itself and clears the flag.
        Login resumed = startLogin().get();
        assertEquals("back through SplashScreen", 1, count(drainStarted(), SplashScreen.class));
        assertTrue(resumed.isFinishing());
        assertFalse(GlobalVars.EXIT_APP);
    }

    // ---- helpers

    private static ActivityController<Login> startLogin() throws Exception {
        // setup() takes Login through resume, which queues its start-up AsyncTasks.
        ActivityController<Login> c = Robolectric.buildActivity(Login.class).setup();
        flushTasks();
        return c;
    }

    /** Waits until every AsyncTask queued so far (UpdateTableStructure) has finished. */
    private static void flushTasks() throws Exception {
        // The latch task runs only after every earlier task on the serial executor, and the 30 s
        // limit fails the test instead of hanging it. The final idle delivers what those tasks
        // posted to the main thread.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("start-up tasks finish", done.await(30, TimeUnit.SECONDS));
        idle();
    }

    private static void idle() {
        // Runs the main-looper work that is already due; delayed posts stay queued until time is
        // advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowActivity.PermissionsRequest awaitPermissionRequest(SplashScreen splash) throws Exception {
        // Pumps up to 20 s until the splash has made a permission request.
        assertTrue("the splash asks for its permissions",
                Device.pump(() -> shadowOf(splash).getLastRequestedPermission() != null, 20000));
        return shadowOf(splash).getLastRequestedPermission();
    }

    /**
     * getNextStartedActivity consumes each intent, so this empties the application's
     * started-activity queue and returns what was in it.
     */
    private static List<Intent> drainStarted() {
        List<Intent> all = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            all.add(i);
        }
        return all;
    }

    /**
     * Intents without a component, such as the installer's ACTION_VIEW, are never counted.
     */
    private static int count(List<Intent> intents, Class<?> target) {
        int n = 0;
        for (Intent i : intents) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first dialog, in the order Robolectric recorded them, that is still showing and
     * has a TextView with this text; null if none.
     */
    private static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && viewWithText(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose trimmed text equals the trimmed target, so stray
     * spaces in a layout do not break a match.
     */
    private static View viewWithText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text.trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The app shows both framework and support-library AlertDialogs; any other Dialog type makes
     * the cast throw ClassCastException.
     */
    private static void click(Dialog d, int which) {
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        b.performClick();
        idle();
    }

    /**
     * A new read-write connection on each call; callers close it with try-with-resources.
     */
    private static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * longForQuery returns the first column of the first row.
     */
    private static long number(String sql, String... args) {
        try (SQLiteDatabase d = db()) {
            return DatabaseUtils.longForQuery(d, sql, args);
        }
    }

    /**
     * stringForQuery also reads the first column of the first row.
     */
    private static String text(String sql, String... args) {
        try (SQLiteDatabase d = db()) {
            return DatabaseUtils.stringForQuery(d, sql, args);
        }
    }

    /**
     * Collects the first column of every row, in query order.
     */
    private static List<String> column(String sql) {
        List<String> out = new ArrayList<>();
        try (SQLiteDatabase d = db(); Cursor c = d.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    private static void exec(String sql, Object... args) {
        try (SQLiteDatabase d = db()) {
            d.execSQL(sql, args);
        }
    }

    private static boolean hasColumn(String table, String col) {
        return column("select name from pragma_table_info('" + table + "')").contains(col);
    }
}
