/*
 * Drives the approval work end to end under Robolectric. Each test signs in on Login against the
 * portal held by Device, opens a screen from the main drawer and clicks its views. It then checks
 * both the app's SQLite file at FinalVars.DATABASE_FILE_PATH and the rows the portal keeps. signIn
 * sets the field main, so it must run before the Sync step reuses the drawer. The helpers rows,
 * row and cell read the property list's TableLayout by position, and local reads the database
 * read-only into string arrays.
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
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.elrono.app.jinterface.Application;
import com.elrono.app.jinterface.DownloadCommentActivity;
import com.elrono.app.jinterface.PropertyApprovalForm;
import com.elrono.app.jinterface.PropertyListActivity;
import com.elrono.app.jinterface.ThankingYouActivity;
import device.Device;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: new application, property list, approval form (+ Sync), comments, and their branches. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {
    /**
     * Tests find these ids in the list's first column and rely on their seeded states to pick a
     * branch: the pending one opens the form, the done one is refused, and the old one is auto
     * approved.
     */
    static final String PENDING = "5d1b7c1e-0a1f-4c39-9d3e-000000000001";  // seed: scrutiny 2 h ago
    static final String DONE = "5d1b7c1e-0a1f-4c39-9d3e-000000000002";     // seed: je_status 1, one comment
    static final String OLD = "5d1b7c1e-0a1f-4c39-9d3e-000000000003";      // seed: scrutiny 100 h ago

    /**
     * Main screen reached by the latest signIn; it is read again only when the approval test
     * selects Sync from its drawer.
     */
    MainDrawerActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; tearDown pairs with it by stopping Device.portal after each
        // test.
        Device.prepare();
        Device.grantAll();
    }

    @After
    public void tearDown() {
        Device.portal.stop();
    }

    @Test
    public void newApplicationIsSavedSentAndThanked() throws Exception {
        // The form must arrive with the citizen's name, phone, mail and house address already in
        // place, and position 1 of the zone, road and council spinners must hold these entries.
        Application app = openApplication();
        assertEquals("Chamari", text(app, R.id.et_nuser_fname));
        assertEquals("0771234567", text(app, R.id.et_obilenumber));
        assertEquals("citizen@example.com", text(app, R.id.et_nuser_mailid));
        assertEquals("12 Lake Road, Colombo", text(app, R.id.et_plot_house));
        assertEquals("North Zone", item(app, R.id.spn_Zone, 1));
        assertEquals("Main Street", item(app, R.id.spn_roadname, 1));
        assertEquals("Colombo Municipal Council", item(app, R.id.edt_villagename, 1));
        // Position 0 of each pick-list is the placeholder, so a count above 1 means at least one
        // real entry was loaded.
        for (int id : new int[]{R.id.spn_districtname, R.id.spn_buildingtype, R.id.spn_buildingcategory,
                R.id.spn_type_proposed_site_cons, R.id.spn_localityt}) {
            assertTrue("pick-list filled from the database asset", ((Spinner) app.findViewById(id)).getCount() > 1);
        }
        fill(app, "ARC1001", true);
        app.findViewById(R.id.bt_submit).performClick();
        // Submitting is asynchronous, so the start of ThankingYouActivity is polled for up to
        // 15000 ms before the finish and the follow are checked.
        assertTrue("ThankingYouActivity opens", Device.pump(() -> started(app, ThankingYouActivity.class), 15000));
        assertTrue(app.isFinishing());
        assertNotNull(Device.follow(app, ThankingYouActivity.class));

        // The generated sub_id links the local application row, the Scrutiny Pending applicant row
        // and the portal's record. road_name must equal the spinner item at position 1 that fill
        // picked.
        List<String[]> saved = local("select sub_id, name, road_name from application");
        assertEquals(1, saved.size());
        String subId = saved.get(0)[0];
        assertEquals("Main Street", saved.get(0)[2]);
        assertEquals(1, local("select id from property_applicant_data where sub_id=? and status_of_applicant='Scrutiny Pending'",
                subId).size());
        // Portal values come back as strings, so the numeric submitted_by is compared as text.
        Map<String, String> a = Device.portal.applicant(subId);
        assertNotNull("the portal keeps the application for approval", a);
        assertEquals("Chamari", a.get("name"));
        assertEquals("ARC1001", a.get("unique_id_architect"));
        assertEquals("1", a.get("submitted_by"));
        assertEquals("Residential plot", a.get("type_of_proposed_site"));
    }

    @Test
    public void propertyListShowsOneRowPerSubmission() throws Exception {
        // Compares the set of first-column ids with the portal's applicants, and the row count
        // with that set's size, so a missing or duplicated submission fails. Column 7 holds the
        // status text and column 2 the applicant name.
        PropertyListActivity list = openList("approver", "approver123");
        List<TableRow> rows = rows(list);
        Set<String> shown = new HashSet<>(), expected = new HashSet<>();
        for (TableRow r : rows) shown.add(cell(r, 0).getText().toString());
        for (Map<String, String> a : Device.portal.rows("applicants")) expected.add(a.get("sub_id"));
        assertEquals(expected.size(), rows.size());
        assertEquals(expected, shown);
        assertEquals("Approved", cell(row(list, DONE), 7).getText().toString());
        assertEquals("Nimal Perera", cell(row(list, PENDING), 2).getText().toString());
    }

    @Test
    public void approvalFormSavesOneRowThatSyncSends() throws Exception {
        PropertyListActivity list = openList("approver", "approver123");
        // Column 3 of a pending row opens the form. peekNextStartedActivity reads the queued
        // intent without removing it, so its extras can be checked before following it.
        cell(row(list, PENDING), 3).performClick();
        Intent next = shadowOf(list).peekNextStartedActivity();
        assertNotNull("the row opens the approval form", next);
        assertEquals(PENDING, next.getStringExtra("submission_ID"));
        assertEquals(Device.portal.applicant(PENDING).get("scrutiny_on"), next.getStringExtra("Dated"));
        PropertyApprovalForm form = Device.follow(list, PropertyApprovalForm.class).get();

        form.findViewById(R.id.rdb_paf_approve).performClick();
        ((EditText) form.findViewById(R.id.et_paf_comments)).setText("Site visited, plan fine");
        form.findViewById(R.id.chk_building_plan).performClick();
        form.findViewById(R.id.btn_photo_front).performClick();
        // The camera is answered through receiveResult with a 150 by 150 bitmap under the "data"
        // extra, the thumbnail form that ACTION_IMAGE_CAPTURE returns.
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        form.findViewById(R.id.btn_paf_save).performClick();
        assertTrue("back to the list", form.isFinishing());

        // Only unsent rows (is_deleted 0) are read. The second photo and its latitude stay empty
        // because only the front photo button was used.
        List<String[]> saved = local("select approved, comments, building_plan, photo_visit_one, latFront,"
                + " photo_visit_two, lat_img5 from property_approve where sub_id=? and is_deleted=0", PENDING);
        assertEquals(1, saved.size());
        String[] r = saved.get(0);
        assertEquals("1", r[0]);
        assertEquals("Site visited, plan fine", r[1]);
        assertEquals("1", r[2]);
        // The photo's content isn't compared; any stored value longer than 100 characters passes.
        assertTrue("front photo stored", r[3].length() > 100);
        assertFalse(r[4].isEmpty());
        assertEquals("", r[5]);
        assertEquals("", r[6]);

        // Sync (main screen's drawer) sends it: the portal records the decision and a comment.
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.sync));
        // The dialog is captured right after Sync is selected so the poll can wait for it to
        // close. The row counts as sent once no is_deleted 0 row remains.
        final Dialog syncing = ShadowDialog.getLatestDialog();
        assertTrue("the row is marked sent and the download is done", Device.pump(() -> !syncing.isShowing()
                && local("select id from property_approve where is_deleted=0").isEmpty(), 15000));
        Map<String, String> a = Device.portal.applicant(PENDING);
        assertEquals("1", a.get("je_status"));
        assertEquals("Approved", a.get("status_of_applicant"));
        // The flag ORs across every portal comment, so one matching sub_id and text anywhere is
        // enough.
        boolean commented = false;
        for (Map<String, String> c : Device.portal.rows("comments"))
            commented |= PENDING.equals(c.get("sub_id")) && "Site visited, plan fine".equals(c.get("comments"));
        assertTrue(commented);
    }

    @Test
    public void readCommentsListsThatSubmissionsComments() throws Exception {
        // The done submission has one seeded comment; the shown item's toString must carry both
        // its text and the approver's name.
        ListView lv = comments(openList("approver", "approver123"), DONE);
        assertEquals(1, lv.getAdapter().getCount());
        String shown = lv.getAdapter().getItem(0).toString();
        assertTrue(shown, shown.contains("Documents complete, plan approved") && shown.contains("approver"));
    }

    @Test
    public void submissionWithoutCommentsShowsEmptyList() throws Exception {
        // Signed in as citizen, a submission with no comments gives an empty adapter and a visible
        // empty view.
        ListView lv = comments(openList("citizen", "citizen123"), PENDING);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
    }

    @Test
    public void submitRefusesEmptyFieldsAndUnknownArchitect() throws Exception {
        // Three refusals on one form. The first two (nothing filled, then everything but the site
        // type) are refused at once with a toast and start nothing. The third, an unknown
        // architect id, waits for the portal's answer.
        Application app = openApplication();
        app.findViewById(R.id.bt_submit).performClick();   // address, site address, ... empty
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        fill(app, "ARC1001", false);                         // type of site left at "Please Select"
        // Clearing the first toast makes the second identical message prove a second refusal.
        ShadowToast.reset();
        app.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        fill(app, "ARC9999", true);
        app.findViewById(R.id.bt_submit).performClick();
        assertTrue(Device.pump(() -> "You have entered Incorrect Architecture ID.. ".equals(
                ShadowToast.getTextOfLatestToast()), 15000));
        // The architect field carries the error, nothing is saved locally, and the portal still
        // holds its three seeded applicants.
        assertEquals("Incorrect ID", String.valueOf(((EditText) app.findViewById(R.id.et_uniq_id_achitect)).getError()));
        assertTrue(local("select id from application").isEmpty());
        assertEquals(3, Device.portal.rows("applicants").size());
        assertFalse(app.isFinishing());
    }

    @Test
    public void listRefusesAlreadySubmittedAndAutoApprovedRows() throws Exception {
        // Column 0 of the done row and column 7 of the old row are tapped; each shows its own
        // toast, and neither opens a form.
        PropertyListActivity list = openList("approver", "approver123");
        cell(row(list, DONE), 0).performClick();
        assertEquals("You have already submit data for this property.", ShadowToast.getTextOfLatestToast());
        cell(row(list, OLD), 7).performClick();
        assertEquals("Your application has been auto approved", ShadowToast.getTextOfLatestToast());
        assertNull("no form opens", shadowOf(list).peekNextStartedActivity());
    }

    // ---- helpers ----

    /** Signs in through Login against the portal and brings up the main screen. */
    private void signIn(String user, String password) throws Exception {
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etxtuser)).setText(user);
        ((EditText) login.findViewById(R.id.etxtPIN)).setText(password);
        login.findViewById(R.id.btnSubmit).performClick();
        // Login reaches the portal asynchronously, so the start of MainDrawerActivity is polled
        // for up to 30000 ms before it is followed.
        assertTrue("signed in", Device.pump(() -> started(login, MainDrawerActivity.class), 30000));
        main = Device.follow(login, MainDrawerActivity.class).get();
        settle();
    }

    /**
     * Always signs in as citizen; the ll_smart_dsr tile on the main screen opens Application.
     */
    private Application openApplication() throws Exception {
        signIn("citizen", "citizen123");
        main.findViewById(R.id.ll_smart_dsr).performClick();
        Application app = Device.follow(main, Application.class).get();
        settle();
        return app;
    }

    /**
     * Signs in with the given account and opens PropertyListActivity from its tile, settling so
     * the table is filled before rows are read.
     */
    private PropertyListActivity openList(String user, String password) throws Exception {
        signIn(user, password);
        main.findViewById(R.id.ll_property_list).performClick();
        PropertyListActivity list = Device.follow(main, PropertyListActivity.class).get();
        settle();
        return list;
    }

    /** Taps the row's "Read Comments" cell and returns the comment list it opens. */
    private ListView comments(PropertyListActivity list, String subId) throws Exception {
        // Column 6 of each row is the Read Comments link. The extra key, spelled proprty_sub_id,
        // must carry the tapped row's id.
        TextView cell = cell(row(list, subId), 6);
        assertEquals("Read Comments", cell.getText().toString());
        cell.performClick();
        assertEquals(subId, shadowOf(list).peekNextStartedActivity().getStringExtra("proprty_sub_id"));
        DownloadCommentActivity dc = Device.follow(list, DownloadCommentActivity.class).get();
        return (ListView) dc.findViewById(R.id.lv_comments);
    }

    /**
     * Fills the text fields and picks position 1 in every pick-list. When site is false, the type
     * of proposed site stays at position 0, so the form's check on that field is exercised.
     */
    private void fill(Application app, String architect, boolean site) {
        ((EditText) app.findViewById(R.id.et_address)).setText("45 Temple Road");
        ((EditText) app.findViewById(R.id.edt_block_zone)).setText("Block A");
        ((EditText) app.findViewById(R.id.et_proposed_site_address)).setText("Plot 7, Temple Road");
        ((EditText) app.findViewById(R.id.et_uniq_id_achitect)).setText(architect);
        for (int id : new int[]{R.id.spn_Zone, R.id.spn_roadname, R.id.edt_villagename, R.id.spn_districtname,
                R.id.spn_buildingtype, R.id.spn_buildingcategory, R.id.spn_localityt}) {
            ((Spinner) app.findViewById(id)).setSelection(1);
        }
        ((Spinner) app.findViewById(R.id.spn_type_proposed_site_cons)).setSelection(site ? 1 : 0);
        // Lets the spinners' selection listeners run before the caller clicks submit.
        settle();
    }

    /** Runs pending frames (layout fires the spinners' selection listeners). */
    private static void settle() {
        // Advances the main looper's clock by 200 ms and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Peeks rather than takes, so the intent stays queued for Device.follow. Returns false when
     * nothing was started or the intent names no component.
     */
    private static boolean started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String item(Activity a, int id, int position) {
        return ((Spinner) a.findViewById(id)).getItemAtPosition(position).toString();
    }

    /**
     * Returns the data rows in table order; a table holding only its header gives an empty list.
     */
    private static List<TableRow> rows(PropertyListActivity list) {
        TableLayout table = (TableLayout) list.findViewById(R.id.table_main);
        List<TableRow> out = new ArrayList<>();
        for (int i = 1; i < table.getChildCount(); i++) out.add((TableRow) table.getChildAt(i)); // 0 = header
        return out;
    }

    /**
     * Matches the first-column sub id; an absent id fails the test instead of returning null.
     */
    private static TableRow row(PropertyListActivity list, String subId) {
        for (TableRow r : rows(list)) if (subId.equals(cell(r, 0).getText().toString())) return r;
        throw new AssertionError("no row for " + subId);
    }

    private static TextView cell(TableRow r, int i) {
        // Every child is cast to TextView; any other view type at that index throws
        // ClassCastException.
        return (TextView) r.getChildAt(i);
    }

    private static List<String[]> local(String sql, String... args) {
        // Opens the database read-only on each call and closes it in finally. Every row comes back
        // as an array of strings, with args bound to the ? marks in order; an empty table such as
        // application after a refused submit gives an empty list.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READONLY);
        List<String[]> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                String[] r = new String[c.getColumnCount()];
                for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
                out.add(r);
            }
        } finally {
            db.close();
        }
        return out;
    }
}
