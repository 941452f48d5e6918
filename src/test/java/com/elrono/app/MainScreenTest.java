/*
 * Exercises the main drawer screen and what it reaches: tiles, drawer items, the offline screen,
 * news refresh, sync of approvals, app update, feedback and Home1's district dialog. Each test
 * signs in against the portal held by Device, then clicks views, menu items and dialog buttons.
 * Device.pump polls until the local SQLite file or the portal shows the expected result. online
 * switches the shadow ConnectivityManager between connected and disconnected Wi-Fi, which decides
 * between portal and offline paths. q and exec read and write the app's database directly to seed
 * rows or inspect news, users and application_status, while GlobalVars is static state shared
 * across tests.
 */
package com.elrono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.elrono.app.jinterface.Application;
import com.elrono.app.jinterface.PropertyListActivity;
import device.Device;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the main screen (drawer and tiles), offline screen, news, sync, app update, feedback; Home1's district. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Seeded submission ids. The sync test stores SUB2 as already sent and SUB1 and SUB3 as
     * unsent.
     */
    static final String SUB1 = "5d1b7c1e-0a1f-4c39-9d3e-000000000001";
    static final String SUB2 = "5d1b7c1e-0a1f-4c39-9d3e-000000000002";
    static final String SUB3 = "5d1b7c1e-0a1f-4c39-9d3e-000000000003";

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        Device.grantAll();
        // Static fields outlive a test, so gravience_id is reset; choose later asserts the spinner
        // listener writes into it.
        GlobalVars.gravience_id = "0";
        online(true);
        // FileProvider keeps its roots per process; each test has a new external storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is reached by reflection, and get(null) reads the
        // static field.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        Device.portal.stop();
    }

    // ---- jobs ----

    @Test
    public void tilesAndDrawerItemsOpenTheirScreens() throws Exception {
        // checkActivities makes starting an activity not declared in the manifest throw, so each
        // target below must be registered.
        MainDrawerActivity m = signIn("citizen", "citizen123");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // targets must be declared
        assertTrue(m.getFragmentManager().findFragmentById(R.id.content_frame) instanceof homePage);
        // Each pair is a clicked view id and the class its intent must name. next removes each
        // intent, so every click is checked on its own.
        Object[][] tiles = {{R.id.ll_problem_report, M1serveypart1.class}, {R.id.ll_news, NewsActivity.class},
                {R.id.ll_feedback, FeedBack.class}, {R.id.ll_property_list, PropertyListActivity.class},
                {R.id.ll_smart_dsr, Application.class}};
        for (Object[] t : tiles) {
            m.findViewById((Integer) t[0]).performClick();
            assertEquals(((Class<?>) t[1]).getName(), next(m).getComponent().getClassName());
        }
        Object[][] items = {{R.id.nav_second_layout, M1serveypart1.class},
                {R.id.nav_open_order_layout, NewsActivity.class}, {R.id.nav_third_layout, FeedBack.class},
                {R.id.change_password, ChangePassword.class}};
        for (Object[] t : items) {
            select(m, (Integer) t[0]);
            assertEquals(((Class<?>) t[1]).getName(), next(m).getComponent().getClassName());
        }
        m.btnNotification(null); // the app's notifications are its news
        assertEquals(NewsActivity.class.getName(), next(m).getComponent().getClassName());
    }

    @Test
    public void smartDsrTileOnlyForApplicantUserTypes() throws Exception {
        // user_type_id is changed after sign-in, so the tile is read from a homePage built after
        // each change, and a new view instance proves the fragment was replaced. Type 2 shows the
        // tile and type 3 hides it, while the property list tile stays visible for both.
        MainDrawerActivity m = signIn("citizen", "citizen123");
        for (String type : new String[]{"2", "3"}) {
            GlobalVars.user_type_id = type;
            View before = m.findViewById(R.id.ll_smart_dsr);
            select(m, R.id.nav_first_layout); // the drawer's home item shows a new homePage
            View tile = m.findViewById(R.id.ll_smart_dsr);
            assertTrue(tile != before && m.getFragmentManager().findFragmentById(R.id.content_frame) instanceof homePage);
            assertEquals("type " + type, type.equals("2") ? View.VISIBLE : View.GONE, tile.getVisibility());
            assertEquals(View.VISIBLE, m.findViewById(R.id.ll_property_list).getVisibility());
        }
    }

    @Test
    public void offlineMainScreenShowsInternetNotAvailableAndRetryReturnsOnceOnline() throws Exception {
        // Signs in while online, then builds a second main screen offline, which forwards to
        // InternetNotAvailable. Sync and news refresh then each answer only with a toast.
        signIn("citizen", "citizen123");
        online(false);
        MainDrawerActivity m = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        InternetNotAvailable ina = Device.follow(m, InternetNotAvailable.class).get();
        select(m, R.id.sync);
        assertEquals("No internet available", ShadowToast.getTextOfLatestToast());
        select(m, R.id.nav_fourth_layout);
        assertEquals("GPRS is not Connected", ShadowToast.getTextOfLatestToast());

        // Retry while still offline starts nothing and keeps the screen; after online(true), a
        // second retry starts the main screen and finishes.
        ina.findViewById(R.id.btn_retry).performClick();
        assertNull("still offline: the screen stays", shadowOf(ina).getNextStartedActivity());
        assertFalse(ina.isFinishing());
        online(true);
        ina.findViewById(R.id.btn_retry).performClick();
        assertNotNull(Device.follow(ina, MainDrawerActivity.class));
        assertTrue(ina.isFinishing());
    }

    @Test
    public void newsRefreshFillsNewsTableAndNewsActivityListsIt() throws Exception {
        // One news row is added on the portal before nav_fourth_layout refreshes. The poll waits
        // for 3 local news rows, the added one included, and for the progress dialog to close.
        MainDrawerActivity m = signIn("citizen", "citizen123");
        Device.portal.add("news", row("image_name", "n3.jpg", "image_path", "news/n3.jpg", "image_heading", "Water cut",
                "image_caption", "No water on Monday", "created_on", "2026-01-05 10:00:00", "status", "1",
                "modified_on", "2026-01-05 10:00:00"));
        select(m, R.id.nav_fourth_layout);
        assertTrue(Device.pump(() -> "3".equals(q("select count(*) from news")) && !showing(m.mProgressDialog1), 20000));
        assertEquals("No water on Monday", q("select image_caption from news where image_heading=?", "Water cut"));

        select(m, R.id.nav_open_order_layout);
        NewsActivity news = Device.follow(m, NewsActivity.class).get();
        ListView lv = (ListView) news.findViewById(R.id.lv_news);
        ListAdapter a = lv.getAdapter();
        List<String> shown = new ArrayList<>();
        // Each row view is built with a null convertView, and its heading, caption and date are
        // joined as heading|caption|date for comparison.
        for (int i = 0; i < a.getCount(); i++) {
            View r = a.getView(i, null, lv);
            shown.add(text(r, R.id.tv_news_heading) + "|" + text(r, R.id.tv_news_caption) + "|" + text(r, R.id.tv_news_date));
        }
        assertEquals(3, shown.size());
        assertTrue(shown.toString(), shown.contains("Water cut|No water on Monday|2026-01-05 10:00:00"));
        // The seeded row's date is read back from the database, so the check holds whatever value
        // the seed stored.
        assertTrue(shown.toString(), shown.contains("Road repairs|Main Street closed on Sunday|"
                + q("select created_on from news where image_heading='Road repairs'")));
    }

    @Test
    public void syncSendsEveryUnsentApprovalAndRefreshesData() throws Exception {
        // Three local decisions: SUB2 already sent (is_deleted 1), SUB1 approved, and SUB3 with
        // approved 2. One sync must post only the two unsent rows, in insert order, and also fetch
        // everything refreshablesOnPortal added.
        MainDrawerActivity m = signIn("approver", "approver123");
        approval(1, SUB2, "1", "sent before");
        approval(0, SUB1, "1", "Plans in order");
        approval(0, SUB3, "2", "Setback too small");
        refreshablesOnPortal();
        select(m, R.id.sync);
        // Done means no unsent row remains, all four refreshed items arrived and the progress
        // dialog is closed.
        assertTrue(Device.pump(() -> "0".equals(q("select count(*) from property_approve where is_deleted=0"))
                && refreshed() && !showing(m.mProgressDialog1), 30000));

        List<Map<String, String>> sent = Device.portal.rows("approvals");
        assertEquals("every unsent row in one sync", 2, sent.size());
        assertEquals(SUB1, sent.get(0).get("sub_id"));
        assertEquals("Plans in order", sent.get(0).get("comments"));
        // user_id is 2 because the approval helper writes that value into every row.
        assertEquals("2", sent.get(0).get("user_id"));
        assertEquals(SUB3, sent.get(1).get("sub_id"));
        // The portal turns approved 1 into Approved and 2 into Disapproved, and both rows end with
        // je_status 1 locally.
        assertEquals("Approved", Device.portal.applicant(SUB1).get("status_of_applicant"));
        assertEquals("Disapproved", Device.portal.applicant(SUB3).get("status_of_applicant"));
        assertEquals("2", q("select count(*) from property_applicant_data where je_status='1' and sub_id in (?,?)", SUB1, SUB3));
    }

    @Test
    public void syncWithNothingToSendStillRefreshes() throws Exception {
        // With only an already-sent row, sync must still refresh. The portal then receives no
        // approval, and SUB3 keeps Scrutiny Pending.
        MainDrawerActivity m = signIn("approver", "approver123");
        approval(1, SUB3, "1", "sent before");
        refreshablesOnPortal();
        select(m, R.id.sync);
        assertTrue(Device.pump(() -> refreshed() && !showing(m.mProgressDialog1), 30000));
        // Because the condition is never true, this call can end only at its 2000 ms limit.
        Device.pump(() -> false, 2000); // the portal's answer to the empty post
        assertTrue(Device.portal.rows("approvals").isEmpty());
        assertEquals("Scrutiny Pending", Device.portal.applicant(SUB3).get("status_of_applicant"));
        assertFalse(m.isFinishing());
    }

    @Test
    public void newerVersionPromptsAndOkDownloadsAndStartsInstaller() throws Exception {
        // Version 2.0 on the portal is newer than the installed version, so update shows the
        // prompt and stores 'true' in application_status.
        MainDrawerActivity m = signIn("citizen", "citizen123");
        Device.portal.version("2.0");
        select(m, R.id.update);
        assertEquals("New Update is available. Please click on Ok to update the application!", message(latest()));
        assertEquals("true", q("select application_status_type from application_status"));

        // the app starts again with the update pending: the prompt comes from the stored flag
        GlobalVars.APP_Update = false;
        Dialog first = latest();
        MainDrawerActivity again = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) latest();
        // The prompt must be a new dialog, not the first one left showing.
        assertTrue(prompt != first && prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK downloads captain.apk into the download folder and starts an ACTION_VIEW intent; the
        // poll waits up to 30000 ms for it.
        assertTrue(Device.pump(() -> installer(again) != null, 30000));

        Intent i = installer(again);
        File apk = new File(Environment.getExternalStorageDirectory(), "download/captain.apk");
        assertTrue(Arrays.equals(Device.portal.apk(), Files.readAllBytes(apk.toPath())));
        assertEquals("com.elrono.app.fileprovider", i.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the content URI proves the provider resolves the file: its display name and
        // size must match the portal's apk bytes.
        try (Cursor c = again.getContentResolver().query(i.getData(), null, null, null, null)) {
            assertTrue("the installer can read the file through the provider", c.moveToFirst());
            assertEquals("captain.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(Device.portal.apk().length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // After a successful download the stored flag is back to false and the users table is
        // empty.
        assertEquals("false", q("select application_status_type from application_status"));
        assertEquals("0", q("select count(*) from users"));
    }

    // ---- branches ----

    @Test
    public void updateWhenNotNewerSaysLatestInstalled() throws Exception {
        // Even with the stored flag forced to 'true', a portal version equal to the installed one
        // gives the latest-installed message and resets both the stored flag and
        // GlobalVars.APP_Update.
        MainDrawerActivity m = signIn("citizen", "citizen123");
        exec("update application_status set application_status_type='true'");
        select(m, R.id.update); // the portal offers 1.0, as installed
        assertEquals("You already have the latest version installed!!", message(latest()));
        assertEquals("false", q("select application_status_type from application_status"));
        assertFalse(GlobalVars.APP_Update);
    }

    @Test
    public void failedDownloadStartsNoInstallerAndKeepsUpdatePending() throws Exception {
        // Two failed downloads, each started by OK: first a 404 for the apk, then a missing
        // download folder. Each one must end with no installer, a toast naming the cause, the flag
        // still 'true' and the one user row kept.
        MainDrawerActivity m = signIn("citizen", "citizen123");
        Device.portal.version("2.0");
        byte[] apk = Device.portal.apk();
        Device.portal.apk(null); // apk/captain.apk answers 404
        select(m, R.id.update);
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The transfer is over when the latest dialog is a ProgressDialog that is no longer
        // showing.
        assertTrue(Device.pump(() -> latest() instanceof ProgressDialog && !latest().isShowing(), 30000));
        assertNull("no installer for a missing file", installer(m));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));
        assertEquals("true", q("select application_status_type from application_status"));
        assertEquals("1", q("select count(*) from users"));

        // the file can't be written (no download folder): the transfer throws
        Device.portal.apk(apk);
        // Without the download folder, the second transfer fails when it writes captain.apk.
        new File(Environment.getExternalStorageDirectory(), "download").delete();
        select(m, R.id.update);
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.pump(() -> latest() instanceof ProgressDialog && !latest().isShowing(), 30000));
        assertNull("no installer for an unwritten file", installer(m));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("captain.apk"));
        assertEquals("true", q("select application_status_type from application_status"));
        assertEquals("1", q("select count(*) from users"));
    }

    @Test
    public void home1DistrictCancelKeepsTheDistrict() throws Exception {
        signIn("citizen", "citizen123");
        // Province 2 and city 5 are preset. The dialog's spinner is moved to position 0 and then
        // cancelled, which must leave citycode at 5 and start nothing.
        GlobalVars.provincecode = 2;
        GlobalVars.citycode = 5;
        Home1 home = Robolectric.buildActivity(Home1.class).setup().get();
        home.findViewById(R.id.btnDist).performClick();
        // Lets the click's posted work run so the district dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) shadowOf(d).getView()).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("cancel keeps the district", 5, GlobalVars.citycode);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void feedbackIsSavedAndKeptByPortal() throws Exception {
        // The spinner lists the placeholder and SUB-A only, the signed-in citizen's own survey. An
        // online submit posts to the portal with user_id 1, keeps the row locally with status 0,
        // finishes and returns to the main screen.
        FeedBack fb = feedbackScreen();
        Spinner sp = (Spinner) fb.findViewById(R.id.spn_grievance);
        assertEquals("Please Select + the user's own submission", 2, sp.getAdapter().getCount());
        choose(sp, 1);
        ((EditText) fb.findViewById(R.id.et_problem_reason)).setText("Quick and clear");
        fb.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Device.pump(() -> Device.portal.rows("feedback").size() == 1 && fb.isFinishing(), 20000));
        Map<String, String> kept = Device.portal.rows("feedback").get(0);
        assertEquals("SUB-A", kept.get("submission_id"));
        assertEquals("Quick and clear", kept.get("feedback"));
        assertEquals("1", kept.get("user_id"));
        assertEquals("SUB-A|Quick and clear|0", q("select submission_id||'|'||feedback||'|'||status from feedback"));
        assertEquals(MainDrawerActivity.class.getName(), next(fb).getComponent().getClassName());
    }

    @Test
    public void feedbackChecksAndOfflineSave() throws Exception {
        // A submit with no grievance chosen, then one with empty text, are each refused by a toast
        // and save nothing. Offline, btnNext stores the row with status 1, posts nothing and
        // returns to the main screen.
        FeedBack fb = feedbackScreen();
        Spinner sp = (Spinner) fb.findViewById(R.id.spn_grievance);
        EditText et = (EditText) fb.findViewById(R.id.et_problem_reason);
        et.setText("Something");
        fb.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());
        choose(sp, 1);
        et.setText("");
        fb.findViewById(R.id.btnSubmit).performClick();
        assertEquals("please give feedback!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", q("select count(*) from feedback"));

        online(false);
        et.setText("Saved for later");
        fb.findViewById(R.id.btnNext).performClick();
        assertEquals("Due to no internet! Data saved on local", ShadowToast.getTextOfLatestToast());
        assertEquals("SUB-A|Saved for later|1", q("select submission_id||'|'||feedback||'|'||status from feedback"));
        assertTrue(Device.portal.rows("feedback").isEmpty());
        assertEquals(MainDrawerActivity.class.getName(), next(fb).getComponent().getClassName());
    }

    // ---- helpers ----

    /** Signs in on the Login screen against the portal and brings up the main screen it opens. */
    private MainDrawerActivity signIn(String user, String password) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etxtuser)).setText(user);
        ((EditText) login.findViewById(R.id.etxtPIN)).setText(password);
        login.findViewById(R.id.btnSubmit).performClick();
        // Login answers through the portal, so the start of MainDrawerActivity is polled for up to
        // 60000 ms.
        assertTrue("sign-in lands on the main screen", Device.pump(() -> {
            Intent i = shadowOf(login).peekNextStartedActivity();
            return i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(MainDrawerActivity.class.getName());
        }, 60000));
        MainDrawerActivity m = Device.follow(login, MainDrawerActivity.class).get();
        // Waits up to 5000 ms for homePage's tile to exist; this wait's result is not asserted.
        Device.pump(() -> m.findViewById(R.id.ll_smart_dsr) != null, 5000);
        return m;
    }

    /** Signed in as citizen with one survey of its own and one of another user; FeedBack from its tile. */
    private FeedBack feedbackScreen() throws Exception {
        MainDrawerActivity m = signIn("citizen", "citizen123");
        // Both surveys share this insert. The first belongs to user 1 with SUB-A, the second to
        // user 2 with SUB-X.
        String sql = "insert into leg_survey_data(leg_survey_id,user_id,submission_id,module,is_deleted) values(?,?,?,7,2)";
        exec(sql, 1, "1", "SUB-A");
        exec(sql, 2, "2", "SUB-X");
        m.findViewById(R.id.ll_feedback).performClick();
        return Device.follow(m, FeedBack.class).get();
    }

    /**
     * Selects the position, idles so the listener runs, then requires GlobalVars.gravience_id to
     * equal the picked IDName's _name.
     */
    private static void choose(Spinner sp, int position) {
        sp.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(((IDName) sp.getItemAtPosition(position))._name, GlobalVars.gravience_id);
    }

    /**
     * performIdentifierAction returns false for an id missing from the drawer menu, which fails
     * the assert; idle then runs the work the item posted.
     */
    private static void select(Activity a, int itemId) {
        NavigationView nv = (NavigationView) a.findViewById(R.id.nav_view);
        assertTrue(nv.getMenu().performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the intent off the queue, so the next call sees only later starts; fails when nothing
     * was started.
     */
    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("a screen was started", i);
        return i;
    }

    /**
     * Peeks, so the intent stays queued. Only an ACTION_VIEW intent counts, and any other started
     * screen gives null.
     */
    private static Intent installer(Activity a) {
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
    }

    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a Wi-Fi entry (subtype 0, available true) whose state
        // is connected or disconnected, as chosen.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        // Fails unless the dialog is a showing support AlertDialog, then reads its standard
        // message view.
        assertTrue(d instanceof AlertDialog && d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean showing(Dialog d) {
        return d != null && d.isShowing();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A decision as PropertyApprovalForm saves it (is_deleted 1 = already sent). */
    private static void approval(int isDeleted, String subId, String approved, String comments) {
        // building_plan '1' and user_id '2' are fixed for every inserted decision.
        exec("insert into property_approve(is_deleted,sub_id,approved,comments,building_plan,user_id) values(?,?,?,?,'1','2')",
                isDeleted, subId, approved, comments);
    }

    /** New news, applicant, zone and road on the portal, for the sync's refresh to fetch. */
    private static void refreshablesOnPortal() {
        Device.portal.add("news", row("image_heading", "Sync news", "image_caption", "c", "created_on", "2026-01-01 00:00:00"));
        Device.portal.add("applicants", row("sub_id", "SUB-NEW", "submitted_by", "1", "name", "Nimal", "status", "1"));
        Device.portal.add("zones", row("zone_name", "West Zone"));
        Device.portal.add("roads", row("road_name", "Hill Road"));
    }

    private static boolean refreshed() {
        // True only once each of the four items from refreshablesOnPortal is present exactly once
        // locally.
        return "1".equals(q("select count(*) from news where image_heading='Sync news'"))
                && "1".equals(q("select count(*) from property_applicant_data where sub_id='SUB-NEW'"))
                && "1".equals(q("select count(*) from zone where zone_name='West Zone'"))
                && "1".equals(q("select count(*) from road where road_name='Hill Road'"));
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        // Keys and values alternate, and insertion order is kept; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    private static SQLiteDatabase db() {
        // Opens a new read-write connection for each call; the caller must close it.
        return SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** First column of the first row; null for none or while the app holds the database. */
    private static String q(String sql, String... args) {
        // Closes both the cursor and the database on exit. Any RuntimeException becomes null, so a
        // poll condition comparing against a string is simply false and polling goes on.
        try (SQLiteDatabase d = db(); Cursor c = d.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void exec(String sql, Object... args) {
        // Unlike q, errors propagate and fail the test; args bind to the ? marks in order.
        try (SQLiteDatabase d = db()) {
            d.execSQL(sql, args);
        }
    }
}
