/*
 * Robolectric tests that drive the Login screen through online, offline and remembered sign-in,
 * the data download, the sync service and the boot alarm. They run against the fake portal in
 * Device.portal and the SQLite file at FinalVars.DATABASE_FILE_PATH. Each test opens Login and
 * waits for its queued AsyncTasks with drainTasks, fills the form with signIn, then checks the
 * next started activity, toasts, dialogs, GlobalVars and row counts read back through one and
 * count. GlobalVars fields are static and the database file outlives any one activity, so setUp
 * rewrites the fields and tearDown drains pending tasks between tests.
 */
package com.elrono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import captain.service.ServiceClass;
import device.Device;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: sign in (online, offline, remembered), data download, background sync, boot alarm. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** A Sinhala password whose MD5 starts with a zero, and that MD5 as the portal keeps it. */
    private static final String ZERO_PASS = "\u0db8\u0dd4\u0dbb\u0db4\u0daf\u0dba10",
            ZERO_MD5 = "0425619fa8771ada1c75caf0ad18e535";
    /**
     * Application context, used to reach system services (connectivity, location, alarms) and to
     * send the boot broadcast.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so Login's start-up sees the prepared device and the
        // granted permissions.
        Device.prepare();
        Device.grantAll();
        app = RuntimeEnvironment.getApplication();
        // GlobalVars fields are static and keep their values between tests in the same run.
        // Without this reset, update=true and id=7 left by the offline test could satisfy later
        // assertions on their own.
        GlobalVars.preference_id = 1;
        GlobalVars.update = false;
        GlobalVars.User_ID = "0";
        GlobalVars.id = 0;
        GlobalVars.user_type_id = "0";
    }

    @After
    public void tearDown() throws Exception {
        drainTasks(); // no task of this test may reach into the next one's storage
    }

    /** Login as the user opens it; waits until its start-up schema work (an AsyncTask) is done. */
    private Login openLogin() throws Exception {
        // setup() takes the activity through create, start and resume, so its start-up work is
        // already queued when this returns.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        drainTasks();
        return login;
    }

    /** Waits until every AsyncTask queued so far has run (they share one serial executor). */
    private static void drainTasks() throws Exception {
        // The latch task is queued behind every earlier task on the serial executor, so it counts
        // down only after they have finished. The 60 s limit makes a stuck task fail the test
        // instead of hanging it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    /**
     * Clicking submit only starts the sign-in; callers wait for the outcome with Device.pump or
     * drainTasks.
     */
    private static void signIn(Login login, String name, String password) {
        ((EditText) login.findViewById(R.id.etxtuser)).setText(name);
        ((EditText) login.findViewById(R.id.etxtPIN)).setText(password);
        login.findViewById(R.id.btnSubmit).performClick();
    }

    private static String next(Login login) {
        // peek does not consume the intent, so repeated calls during a pump keep returning the
        // same class name, and null while nothing has been started.
        Intent i = shadowOf(login).peekNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static SQLiteDatabase db() {
        // Each call opens a new read-write connection on the app's database file; the caller must
        // close it.
        return SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Returns the first column of the first row as a string, or null when the query has no rows.
     * The finally block closes the connection even if the query throws.
     */
    private static String one(String sql, String... args) {
        SQLiteDatabase d = db();
        try (Cursor c = d.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            d.close();
        }
    }

    private static int count(String table) {
        // count(*) always yields one row, so one never returns null here. The table name is
        // concatenated into the SQL, so only pass literal names.
        return Integer.parseInt(one("select count(*) from " + table));
    }

    /** The users row as Login.writeuser_data stores the portal's user ("1" = logged in). */
    private static void cacheUser(String name, String isDeleted) {
        // Copies the portal's fields for this user into a local users row, as if an earlier online
        // sign-in had cached them. insertOrThrow raises an exception instead of returning -1 when
        // the insert fails.
        Map<String, String> u = Device.portal.user(name);
        ContentValues c = new ContentValues();
        c.put("user_id", u.get("user_id"));
        c.put("user_name", name);
        c.put("user_password", u.get("user_password"));
        c.put("user_first_name", u.get("user_first_name"));
        c.put("user_email_id", u.get("email"));
        c.put("user_mobile_number", u.get("user_mobile_number"));
        c.put("role_id", u.get("user_type_id"));
        c.put("language_id", "1");
        c.put("is_deleted", isDeleted);
        c.put("user_address", u.get("user_address"));
        SQLiteDatabase d = db();
        d.insertOrThrow("users", null, c);
        d.close();
    }

    @Test
    public void signInOnlineDownloadsTheDataAndOpensTheMainScreen() throws Exception {
        Login login = openLogin();
        // The three ulb rows come from Login's start-up, before anyone signs in.
        assertEquals("ulb filled at start-up", 3, count("ulb"));
        signIn(login, "citizen", "citizen123");
        // Waits up to 60000 ms until Login starts any activity; the next line checks which one it
        // was.
        assertTrue(Device.pump(() -> next(login) != null, 60000));
        assertEquals(MainDrawerActivity.class.getName(), next(login));
        // The stored password is Login.md5 of what was typed, so the offline check compares
        // hashes, not plain text.
        assertEquals(Login.md5("citizen123"), one("select user_password from users where user_name='citizen'"));
        assertEquals("1", one("select is_deleted from users where user_id=1"));
        assertEquals("2", GlobalVars.user_type_id);
        assertEquals(2, count("news"));
        assertEquals(3, count("property_applicant_data"));
        // like '%2' matches any sub_id ending in 2.
        assertEquals("Approved", one("select status_of_applicant from property_applicant_data where sub_id like '%2'"));
        assertEquals(1, count("property_comment_download"));
        assertEquals(3, count("approve_time"));
        assertEquals(3, count("zone"));
        assertEquals(3, count("road"));
    }

    @Test
    public void signInOfflineFromTheCachedUserOffersThePartialRecord() throws Exception {
        Login login = openLogin();
        // Builds a portal user from approver's fields but with id 3, the name ruwan and ZERO_MD5
        // as the stored hash.
        Map<String, String> u = Device.portal.user("approver");
        u.put("user_id", "3");
        u.put("user_name", "ruwan");
        u.put("user_password", ZERO_MD5);
        Device.portal.add("users", u);
        // Cached locally with is_deleted "0", so ruwan is known offline but not remembered as
        // logged in.
        cacheUser("ruwan", "0");
        // A leg_survey_data row with page_status 4 stands for the unfinished survey that the
        // offline sign-in should offer to resume.
        ContentValues s = new ContentValues();
        s.put("leg_survey_id", 7);
        s.put("submission_id", "sub-7");
        s.put("page_status", 4);
        s.put("m44", "2");
        s.put("m45", "5");
        s.put("is_deleted", 1);
        SQLiteDatabase d = db();
        d.insertOrThrow("leg_survey_data", null, s);
        d.close();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so neither sign-in below can
        // reach the portal.
        shadowOf(cm).setActiveNetworkInfo(null);

        signIn(login, "ruwan", "approver123"); // the MD5 differs: no local hit, and offline
        assertEquals("GPRS is not Connected", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));

        // The local hash of ZERO_PASS equals the cached ZERO_MD5, so sign-in succeeds offline and
        // Login asks about the partial record instead of opening the main screen.
        signIn(login, "ruwan", ZERO_PASS);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals("There is a partial record.Would you like to complete",
                shadowOf(prompt).getMessage().toString());
        // A successful offline sign-in marks the cached user logged in and copies its role,
        // approver's "3", into GlobalVars.
        assertEquals("1", one("select is_deleted from users where user_id=3"));
        assertEquals("3", GlobalVars.user_type_id);
        // Accepting the prompt opens M1serveypart21 in update mode, with GlobalVars.id and
        // submission_id taken from the partial row.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.pump(() -> next(login) != null, 2000);
        assertEquals(M1serveypart21.class.getName(), next(login));
        assertTrue(GlobalVars.update);
        assertEquals(7, GlobalVars.id);
        assertEquals("sub-7", GlobalVars.submission_id);
    }

    @Test
    public void rememberedLoginGoesStraightToTheMainScreen() throws Exception {
        openLogin();
        // is_deleted "1" marks approver as still logged in, so the next Login skips the form.
        cacheUser("approver", "1");
        // During setup the new Login already sees the remembered user, starts MainDrawerActivity
        // and finishes itself.
        ActivityController<Login> c = Robolectric.buildActivity(Login.class).setup();
        Login again = c.get();
        assertEquals(MainDrawerActivity.class.getName(), next(again));
        assertTrue(again.isFinishing());
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past Login's 5 s GPS wait
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // After destroy, Login's location listener must be unregistered, or location updates would
        // keep reaching a finished activity.
        assertFalse("the finished Login gets no more locations",
                shadowOf(lm).getLocationUpdateListeners().contains(again.mylistener));
        // Approver's portal user_id is 2 and its role 3; both come from the cached row, not from a
        // sign-in.
        assertEquals("2", new Commonfunctions(again).getUserId());
        assertEquals("the remembered user is the signed-in one", "2", GlobalVars.User_ID);
        assertEquals("3", GlobalVars.user_type_id);
    }

    @Test
    public void loginResumeStartsTheServiceWhichSyncsForTheLoggedInUser() throws Exception {
        openLogin();
        cacheUser("approver", "1");
        // Clears the services started by the first Login, so the next started service is the one
        // this second Login starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        drainTasks();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(ServiceClass.class.getName(), started.getComponent().getClassName());
        // Starting the service does not download anything yet; the sync below runs only after
        // startCommand.
        assertEquals(0, count("news"));

        // Builds the service from the started intent and delivers one start command (flags 0,
        // startId 1).
        Robolectric.buildService(ServiceClass.class, started).create().startCommand(0, 1);
        // drainTasks waits for the service's background work, then the pump gives the main looper
        // 100 ms to deliver its results.
        drainTasks();
        Device.pump(() -> false, 100);
        assertEquals(2, count("news"));
        assertEquals("the approver sees every application", 3, count("property_applicant_data"));
        assertEquals(1, count("property_comment_download"));
        assertEquals(3, count("approve_time"));
    }

    @Test
    public void bootCompletedSchedulesTheSyncService() throws Exception {
        // Sends ACTION_BOOT_COMPLETED to the app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Pumps for 100 ms so the receiver runs and sets its alarm.
        Device.pump(() -> false, 100);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertNotNull("an alarm is set on boot", alarm);
        // The alarm's PendingIntent must start a service, namely ServiceClass, rather than an
        // activity or a broadcast.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(ServiceClass.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndUnreachablePortalKeepTheUserOnLogin() throws Exception {
        Login login = openLogin();
        signIn(login, "citizen", "wrong");
        // A portal rejection shows both the validation toast and "Invalid User!!!"; the pump waits
        // up to 30 s for both.
        assertTrue(Device.pump(() -> ShadowToast.showedToast("Enter Valid Username/Password")
                && ShadowToast.showedToast("Invalid User!!!"), 30000));
        assertEquals(0, count("users"));

        // Resets the toast record so the toasts from the rejection above cannot satisfy the checks
        // below.
        ShadowToast.reset();
        // With the portal stopped, the correct password still fails. Only "Invalid User!!!" may
        // show, which tells an unreachable portal apart from a wrong password.
        Device.portal.stop();
        signIn(login, "citizen", "citizen123");
        assertTrue(Device.pump(() -> ShadowToast.showedToast("Invalid User!!!"), 30000));
        assertFalse(ShadowToast.showedToast("Enter Valid Username/Password"));
        assertEquals(0, count("users"));
        assertNull(next(login));
    }

    @Test
    public void emptyFieldsShowTheirFieldErrors() throws Exception {
        Login login = openLogin();
        EditText name = login.findViewById(R.id.etxtuser);
        EditText pin = login.findViewById(R.id.etxtPIN);
        // A blank field is reported on its EditText with setError, with no toast and no request.
        signIn(login, "", "citizen123");
        assertEquals("User name can't be left blank;", String.valueOf(name.getError()));
        signIn(login, "citizen", "");
        assertEquals("User password can't be left blank;", String.valueOf(pin.getError()));
        // Lets any queued task and main-looper work run first, so the null next-activity check
        // does not pass just by coming too early.
        drainTasks();
        Device.pump(() -> false, 100);
        assertNull(next(login));
        assertEquals(0, count("users"));
    }

    @Test
    public void downloadOfNothingEmptiesTheTablesWithoutACrash() throws Exception {
        Login login = openLogin();
        SQLiteDatabase d = db();
        // Old local rows let the test prove that a download replaces table contents instead of
        // adding to them.
        d.execSQL("insert into news(image_heading, is_deleted) values('old news', 0)");
        d.execSQL("insert into zone(zone_name) values('Old Zone')");
        d.execSQL("insert into road(road_name) values('Old Road')");
        d.close();
        // Empties these portal lists, so the sign-in download returns no rows for any of them.
        for (String t : new String[] {"news", "applicants", "comments", "zones", "roads"}) {
            Device.portal.clear(t);
        }
        signIn(login, "citizen", "citizen123");
        assertTrue(Device.pump(() -> next(login) != null, 60000));
        assertEquals(MainDrawerActivity.class.getName(), next(login));
        // The user row is still cached, and every downloaded table is left empty.
        assertEquals(1, count("users"));
        for (String t : new String[] {"news", "property_applicant_data", "property_comment_download",
                "approve_time", "zone", "road"}) {
            assertEquals(t, 0, count(t));
        }
    }
}
