/*
 * Issue 8, jobs 2, 5 and 6: the more-issues pages M1serveypart21..24 with the map pick, the older
 * pages M1serveypart2 -> Legsubmit, and the old home screens Home1 / Screen1; then the checks that
 * stop those pages. Signed in as the portal's citizen (stubs/), the app's own screens and handlers.
 */
package com.elrono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import device.Device;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs each test on the JVM with shadowed Android classes. signIn runs first in every
 * test, so each test starts signed in as the portal's citizen and with the GlobalVars fields below
 * reset.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyMoreTest {
    /**
     * The four more-issues pages in the order More issues walks them. Index p here lines up with
     * row p of COLS and with RADIOS[p], so the loops over p pair each page with its own columns
     * and radio button.
     */
    private static final Class<?>[] PAGES = {M1serveypart21.class, M1serveypart22.class, M1serveypart23.class,
            M1serveypart24.class};
    /** per page: category, sub-category ticks, photo, radio, place, date, address, radio again, description */
    private static final String[][] COLS = {
            {"m16", "m17", "m18", "m19", "m36", "m37", "m38", "m39", "m40"},
            {"m21", "m22", "m23", "m24", "m46", "m47", "m48", "m49", "m50"},
            {"m26", "m27", "m28", "m29", "m56", "m57", "m58", "m59", "m60"},
            {"m31", "m32", "m33", "m34", "m66", "m67", "m68", "m69", "m70"}};
    /**
     * The five sub-category boxes shared by the pages' layouts. The tests pick them by position,
     * and the limit check ticks the first four of them.
     */
    private static final int[] BOXES = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5};
    /**
     * One radio button per page. The tests expect page p's choice to be stored as p + 1 in both
     * radio columns, COLS indices 3 and 7. For example, page index 2 clicks rdb_Rarely6k and
     * expects "3".
     */
    private static final int[] RADIOS = {R.id.rdb_Always6w, R.id.rdb_Rarely6w, R.id.rdb_Rarely6k, R.id.rdb_Rarely6p};

    /**
     * Resets the static GlobalVars that the pages read, so a value one test leaves behind cannot
     * steer the next. Update mode, Page, the map-pick flag and the city are among them. It then
     * signs in through the real Login screen.
     */
    @Before
    public void signIn() throws Exception {
        Device.prepare();
        Device.grantAll();
        GlobalVars.back = false;
        GlobalVars.update = false;
        GlobalVars.Page = 0;
        GlobalVars.taken = 0;
        GlobalVars.MAPSLT = false;
        // With citycode -1 and provincecode 0, oldHomeScreensRefuseMissingChoices expects "Please
        // select a province and district" and "Please select province first".
        GlobalVars.citycode = -1;
        GlobalVars.provincecode = 0;
        GlobalVars.preference_id = 1;
        // The position the pages start from. Legsubmit is expected to store LATTITUDE + "," +
        // LONGITUDE in m8, while a map pick on a page writes GlobalVars.LAT and LNG instead.
        GlobalVars.LATTITUDE = 6.9271;
        GlobalVars.LONGITUDE = 79.8612;
        GlobalVars.VFNAME = null;
        // No photo carries over from an earlier test. morePagesRefuseIncompleteForms compares the
        // photo columns with the row as it was before any photo on those pages.
        GlobalVars.bitmap_img_one = GlobalVars.bitmap_img_two = GlobalVars.bitmap_img_three = null;
        GlobalVars.bitmap_img_four = GlobalVars.bitmap_img_five = null;
        // setup() runs create, start and resume, so the form's fields exist before text is typed
        // into them.
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etxtuser)).setText("citizen");
        ((EditText) login.findViewById(R.id.etxtPIN)).setText("citizen123");
        // The condition is handed to Device.pump with a 30000 ms limit. The assert needs it to
        // become true, meaning Login has started MainDrawerActivity.
        login.findViewById(R.id.btnSubmit).performClick();
        assertTrue("the citizen signs in", Device.pump(() -> {
            // peek looks at the queued start without removing it, so the loop below can still
            // drain it.
            Intent n = shadowOf(login).peekNextStartedActivity();
            return n != null && MainDrawerActivity.class.getName().equals(n.getComponent().getClassName());
        }, 30000));
        // Each getNextStartedActivity call removes one queued start. The empty loop empties
        // Login's queue and leaves nothing behind.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the main screen is not needed here
        }
    }

    /** Job 2: parts 2..5 each save their own columns of the report's row; the map pick; Next ends at thanks. */
    @Test
    public void morePagesSaveEachPageToItsColumnsAndEndAtThanks() throws Exception {
        // startReport leaves part 1 saved and part 2 open. GlobalVars.id then names the report's
        // row, which every later page must write to.
        ActivityController<? extends Activity> page = startReport();
        int reportId = GlobalVars.id;
        // next[p] is the screen that page p's button must open. More issues does this on the first
        // three pages, and Next (btnClose) on the last one, which goes to ThanksActivity.
        Class<?>[] next = {M1serveypart22.class, M1serveypart23.class, M1serveypart24.class, ThanksActivity.class};
        // Spinner category ids for pages 0 and 3. Pages 1 and 2 use category tiles instead, and 3
        // and 7 are the ids those tiles are expected to store.
        int[] category = {2, 3, 7, 11};
        // Index into BOXES for each page. The expected ticks string later puts "true" at this
        // index.
        int[] box = {1, 0, 2, 0};
        String[] place = new String[4];
        for (int p = 0; p < 4; p++) {
            Activity a = page.get();
            if (p == 0) {
                // Keeps the position text shown before the pick, so the assert can prove the map
                // point replaced it.
                String gps = text(a, R.id.img_ltlg);
                pickOnMap(page);
                assertEquals("the page shows the point picked on the map", GlobalVars.LAT + "," + GlobalVars.LNG,
                        text(a, R.id.img_ltlg));
                assertNotEquals("the map point replaces the GPS fix", gps, text(a, R.id.img_ltlg));
            }
            if (p == 1 || p == 2) {
                a.findViewById(p == 1 ? R.id.ll_cat_road : R.id.ll_cat_water).performClick();
            } else {
                choose((Spinner) a.findViewById(R.id.spn_name), category[p]);
            }
            // For example, p = 1 ticks checkBox2, clicks rdb_Rarely6w, writes "issue 3" and picks
            // day 11.
            fill(a, BOXES[box[p]], RADIOS[p], "issue " + (p + 2), 10 + p);
            // The address is typed only after btn_manual_address is pressed. The typed text is
            // what COLS index 6 must hold.
            a.findViewById(R.id.btn_manual_address).performClick();
            ((EditText) a.findViewById(R.id.img_addresss)).setText(p + " Temple Road");
            // Read after the map pick and the address, so place[p] is what the page shows when it
            // saves. For p = 0 that is the picked map point.
            place[p] = text(a, R.id.img_ltlg);
            // Moves the page's start time back ten minutes, so each page adds at least 600000 ms.
            // Over four pages the row's time_taken must reach 4 × 600000 = 2400000.
            GlobalVars.time -= 600000;                       // ten minutes on each page
            View go = a.findViewById(p < 3 ? R.id.more_issues : R.id.btnClose);
            assertEquals(PAGES[p].getSimpleName() + " offers its button", View.VISIBLE, go.getVisibility());
            go.performClick();
            // next() fails the test unless exactly this class was started. The returned controller
            // becomes the page for the next round, and the last round ends on ThanksActivity.
            page = next(a, (Class<? extends Activity>) next[p]);
        }
        // No page may switch to a new row. GlobalVars.id must still be the id part 1 got.
        assertEquals("all pages wrote the same row", reportId, GlobalVars.id);
        Map<String, String> row = row();
        for (int p = 0; p < 4; p++) {
            String n = PAGES[p].getSimpleName() + " ";
            String[] c = COLS[p];
            assertEquals(n + "category", String.valueOf(category[p]), row.get(c[0]));
            // Expected box column: five flags joined by "@", with only the ticked index true. For
            // example, box 2 gives "false@false@true@false@false".
            String[] ticks = {"false", "false", "false", "false", "false"};
            ticks[box[p]] = "true";
            assertEquals(n + "boxes", String.join("@", ticks), row.get(c[1]));
            // The photo column holds Base64 text. Decoding it back to a Bitmap shows the camera
            // thumbnail was stored. The current screen serves only as the Context.
            assertNotNull(n + "photo", new Commonfunctions(page.get()).ConvertEncodedBase64ToBitmap(row.get(c[2])));
            assertEquals(n + "radio", String.valueOf(p + 1), row.get(c[3]));
            assertEquals(n + "radio (read back)", String.valueOf(p + 1), row.get(c[7]));
            assertEquals(n + "place", place[p], row.get(c[4]));
            // Expected text is the day, the month, the year and then a trailing space. The
            // picker's zero-based month 2 comes back as 3.
            assertEquals(n + "date", (10 + p) + "-3-2024 ", row.get(c[5]));
            assertEquals(n + "address", p + " Temple Road", row.get(c[6]));
            assertEquals(n + "description", "issue " + (p + 2), row.get(c[8]));
        }
        // m36 is page 0's place column. After the map pick it must hold the picked LAT,LNG rather
        // than the starting position.
        assertEquals(GlobalVars.LAT + "," + GlobalVars.LNG, row.get("m36"));
        // page_status holds what the last page wrote; 7 is the value M1serveypart24's Next is
        // expected to leave.
        assertEquals("page_status of the last page", "7", row.get("page_status"));
        // The check uses >= rather than equality, because each page's real running time adds to
        // the 600000 ms shift.
        assertTrue("each page adds its time to the earlier pages'", Long.parseLong(row.get("time_taken")) >= 4 * 600000);

        // home, then the main screen's tile: the next report is a new row, the finished one unchanged
        page.get().findViewById(R.id.btnHome).performClick();
        // Home from ThanksActivity leads back to the main screen, whose tile starts a fresh part
        // 1.
        MainDrawerActivity main = next(page.get(), MainDrawerActivity.class).get();
        main.findViewById(R.id.ll_problem_report).performClick();
        M1serveypart1 p1 = next(main, M1serveypart1.class).get();
        p1.findViewById(R.id.ll_solid_waste).performClick();
        p1.findViewById(R.id.checkBox1).performClick();
        ((EditText) p1.findViewById(R.id.etxt_problem_reason)).setText("Bin overflowing");
        // Part 1's Next saves the new report, which must get a row id different from the first
        // report's.
        p1.findViewById(R.id.btnClose).performClick();
        assertNotEquals(reportId, GlobalVars.id);
        // Points GlobalVars.id back at the first report so row() reads it. Map equality then shows
        // the second report left every column of the first untouched.
        GlobalVars.id = reportId;
        assertEquals(row, row());
    }

    /** Parts 3..5: a map point and a typed address outlive the camera and the reopening of the saved
     *  record, which keeps its radio answer, counts each stretch of time once and can remove the
     *  earlier visit's photo. */
    @Test
    public void reopenedPagesKeepWhatTheRecordHolds() throws Exception {
        // startReport gives a row for parts 3..5 to write to. Each round opens its page directly,
        // not through More issues.
        startReport();
        for (int p = 1; p < 4; p++) {
            String n = PAGES[p].getSimpleName() + ": ";
            // With update false the page opens as a fresh visit. Later, update true makes open()
            // show the stored record.
            GlobalVars.update = false;
            ActivityController<? extends Activity> page = Robolectric.buildActivity((Class<? extends Activity>) PAGES[p]).setup();
            settle();
            Activity a = page.get();
            choose((Spinner) a.findViewById(R.id.spn_name), 2);
            pickOnMap(page);
            String place = GlobalVars.LAT + "," + GlobalVars.LNG;
            a.findViewById(R.id.btn_manual_address).performClick();
            ((EditText) a.findViewById(R.id.img_addresss)).setText(p + " Lake Road");
            // The page is paused while the camera and date dialogs run, as when the camera covers
            // it. The asserts after resume check that the map point and typed address survive
            // onResume.
            page.pause();
            fill(a, R.id.checkBox1, RADIOS[p], "issue " + p, 5);
            page.resume();
            settle();
            assertEquals(n + "the map point outlives the camera", place, text(a, R.id.img_ltlg));
            assertEquals(n + "so does the typed address", p + " Lake Road", text(a, R.id.img_addresss));
            a.findViewById(R.id.btn_save).performClick();

            GlobalVars.update = true;
            a = open((Class<? extends Activity>) PAGES[p]);
            assertEquals(n + "the stored place", place, text(a, R.id.img_ltlg));
            assertEquals(n + "the stored address", p + " Lake Road", text(a, R.id.img_addresss));
            // Moves the start time back 100000 ms so the first save adds at least that much. The
            // save straight after it must add under 50000, so an already counted stretch is not
            // counted again.
            GlobalVars.time -= 100000;
            a.findViewById(R.id.btn_save).performClick();
            long once = Long.parseLong(row().get("time_taken"));
            a.findViewById(R.id.btn_save).performClick();
            assertTrue(n + "a second save adds only its own time", Long.parseLong(row().get("time_taken")) - once < 50000);
            assertEquals(n + "radio kept", String.valueOf(p + 1), row().get(COLS[p][3]));
            assertEquals(n + "radio kept (read back)", String.valueOf(p + 1), row().get(COLS[p][7]));
            // On the reopened record the photo menu must offer removal of the photo stored by the
            // earlier visit. Removing it shows the toast.
            a.findViewById(R.id.btn_photo).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.RR_RemovePhoto).performClick();
            assertEquals(n + "the earlier photo", "Photo Removed!!", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Parts 3..5: each spinner category shows one box per sub-category, with its label; a box it hides
     *  is not left ticked. */
    @Test
    public void categoriesShowTheirOwnSubcategories() throws Exception {
        // Maps each spinner category id to the sub_id rows of subcategory_data whose labels must
        // appear, in this order, on the visible boxes.
        startReport();
        Map<Integer, String[]> subs = new HashMap<>();
        subs.put(6, new String[]{"40", "41", "42", "43"});
        subs.put(10, new String[]{"32", "33", "34", "35", "36"});
        subs.put(11, new String[]{"37", "38", "39"});
        subs.put(9, new String[]{"29", "30", "31"});
        for (int p = 1; p < 4; p++) {
            Activity a = open((Class<? extends Activity>) PAGES[p]);
            Spinner s = (Spinner) a.findViewById(R.id.spn_name);
            // Category 1 is chosen and the fifth box ticked first. A later category with fewer
            // than five sub-categories, such as 6 with four, must then hide that box and untick
            // it.
            choose(s, 1);
            a.findViewById(BOXES[4]).performClick();
            for (int cat : new int[]{6, 10, 11, 9}) {
                String n = PAGES[p].getSimpleName() + " category " + cat + ": ";
                choose(s, cat);
                List<String> shown = new ArrayList<>();
                for (int b : BOXES) {
                    CheckBox box = (CheckBox) a.findViewById(b);
                    if (box.getVisibility() == View.VISIBLE) {
                        shown.add(box.getText().toString());
                    } else {
                        assertFalse(n + "a hidden box is not ticked", box.isChecked());
                    }
                }
                List<String> labels = new ArrayList<>();
                // Reads the labels from the app's own database file for preference_id 1, the
                // language signIn sets.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null,
                        SQLiteDatabase.OPEN_READONLY);
                for (String id : subs.get(cat)) {
                    try (Cursor c = db.rawQuery("select subcategory from subcategory_data where sub_id=? and preference_id=1",
                            new String[]{id})) {
                        assertTrue(c.moveToFirst());
                        labels.add(c.getString(0));
                    }
                }
                db.close();
                // List equality compares visible box labels position by position against the
                // sub_id order, so both order and count matter.
                assertEquals(n + "its boxes", labels, shown);
            }
            // Category 12 has no entry in subs. The spinner must still hold it as its selected
            // item.
            choose(s, 12);
            assertEquals("Other / Unknown, which has no sub-category list here, is taken", 12,
                    ((IDName) s.getSelectedItem())._id);
        }
    }

    /** Parts 3..5: a gallery pick without a file path, or of a file that can't be opened, takes no photo. */
    @Test
    public void galleryPickWithoutAPictureTakesNoPhoto() throws Exception {
        startReport();
        // A path next to the database file that the test does not create, so the pick names a file
        // that cannot be opened.
        File gone = new File(FinalVars.DATABASE_FILE_PATH + ".missing.jpg");
        // The uri only serves as a key: the content resolver's shadow answers queries on it with
        // the cursor set below.
        Uri uri = Uri.parse("content://gallery.example/picture/7");
        for (int p = 1; p < 4; p++) {
            Activity a = open((Class<? extends Activity>) PAGES[p]);
            // Two cases per page: the cursor yields a null path, then a path to the absent file.
            for (String path : new String[]{null, gone.getPath()}) {
                a.findViewById(R.id.btn_photo).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.RR_Gallery).performClick();
                Intent pick = shadowOf(a).getNextStartedActivity();
                assertEquals(Intent.ACTION_PICK, pick.getAction());
                // The cursor gives index 0 for any column name and returns this case's path.
                // Whatever column the page asks for, it gets that path.
                shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
                    @Override public boolean moveToFirst() { return true; }
                    @Override public int getColumnIndex(String column) { return 0; }
                    @Override public String getString(int column) { return path; }
                    @Override public void close() { }
                });
                // Delivers RESULT_OK with the uri as data, as a gallery app would.
                shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
                a.findViewById(R.id.btn_photo).performClick();
                // A GONE remove option means the page holds no photo after the pick.
                assertEquals(PAGES[p].getSimpleName() + ": no photo to remove (" + path + ")", View.GONE,
                        ShadowDialog.getLatestDialog().findViewById(R.id.RR_RemovePhoto).getVisibility());
            }
        }
    }

    /** Job 5: M1serveypart2 started directly saves its page, Next -> Legsubmit saves its own, -> thanks. */
    @Test
    public void olderPagesLeadThroughLegsubmitToThanks() throws Exception {
        startReport();
        // Opened directly after startReport, so it writes into the row part 1 created.
        M1serveypart2 p2 = open(M1serveypart2.class);
        choose((Spinner) p2.findViewById(R.id.spn_name), 3);
        choose((Spinner) p2.findViewById(R.id.spn_park_area), 4);
        ((EditText) p2.findViewById(R.id.etxt_problem)).setText("Park flooded");
        p2.findViewById(R.id.btnClose).performClick();
        Map<String, String> row = row();
        assertEquals("3", row.get("m11"));
        assertEquals("4", row.get("m12"));
        assertEquals("Park flooded", row.get("m13"));
        assertEquals("3", row.get("page_status"));
        // Next from M1serveypart2 must start Legsubmit. Its rdb_Rarely6k choice is expected to be
        // stored as overall_status "3".
        Legsubmit l = next(p2, Legsubmit.class).get();
        l.findViewById(R.id.rdb_Rarely6k).performClick();
        ((EditText) l.findViewById(R.id.etxt_problem_reason)).setText("Please fix soon");
        l.findViewById(R.id.btn_ls_manual).performClick();
        ((EditText) l.findViewById(R.id.img_addresss)).setText("3 Park Lane");
        // shoot() asserts the camera intent straight after this click. So Legsubmit's photo button
        // starts the camera without the chooser dialog the other pages show.
        l.findViewById(R.id.btn_ls_photo).performClick();
        shoot(l);
        setDate(l, 21);
        l.findViewById(R.id.btnClose).performClick();
        next(l, ThanksActivity.class);
        row = row();
        assertEquals("Please fix soon", row.get("comment"));
        assertEquals("3", row.get("overall_status"));
        assertNotNull("photo", new Commonfunctions(l).ConvertEncodedBase64ToBitmap(row.get("image")));
        // No map pick happens on this page, so m8 gets the starting LATTITUDE,LONGITUDE.
        assertEquals(GlobalVars.LATTITUDE + "," + GlobalVars.LONGITUDE, row.get("m8"));
        assertEquals("21-3-2024 ", row.get("m9"));
        assertEquals("3 Park Lane", row.get("m10"));
        // Legsubmit's save moves page_status from 3 to 2 and leaves M1serveypart2's columns as
        // they were.
        assertEquals("2", row.get("page_status"));
        assertEquals("M1serveypart2's answers stay", "Park flooded", row.get("m13"));
    }

    /** Job 6: Home (from a survey page) -> Home1: sync, province, district, language, new survey; Prev ->
     *  Screen1's self-update from GlobalVars.UPDATE_LINK. */
    @Test
    public void oldHomeScreensChooseSyncAndSelfUpdate() throws Exception {
        ActivityController<M1serveypart21> p21 = startReport();
        // The unsent report's submission id, compared below with the row the portal received.
        String submission = GlobalVars.submission_id;
        p21.get().findViewById(R.id.btn_home).performClick();
        Home1 home = next(p21.get(), Home1.class).get();

        home.findViewById(R.id.btnSync).performClick();
        // Sync must send exactly one leg_survey row, the report startReport saved.
        assertEquals("the unsent report reaches the portal", 1, Device.portal.rows("leg_survey").size());
        assertEquals(submission, Device.portal.rows("leg_survey").get(0).get("submission_id"));
        assertEquals("Synchronize Completed", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.btnCity).performClick();
        // Position 1 in the province dialog is expected to set provincecode 2.
        pickInDialog(1);
        assertEquals("province Central", 2, GlobalVars.provincecode);
        // The district dialog only works once a province is chosen. Position 1 is expected to give
        // citycode 5, and Home1 restarts itself to show it.
        home.findViewById(R.id.btnDist).performClick();
        pickInDialog(1);
        Home1 home2 = next(home, Home1.class).get();
        assertEquals("district Matale", 5, GlobalVars.citycode);
        assertEquals("Matale", text(home2, R.id.tvCity));
        // Language position 1 is expected to set preference_id 2. Home1 restarts again, with its
        // new-survey button in that language.
        home2.findViewById(R.id.btnprefance).performClick();
        pickInDialog(1);
        assertEquals("Sinhala", 2, GlobalVars.preference_id);
        Home1 home3 = next(home2, Home1.class).get();
        assertEquals(home3.getString(R.string.newssin), text(home3, R.id.btnnewservery));
        // The click goes to the home2 instance, which Robolectric keeps alive. Part 1's boxes then
        // come from the labels for preference_id 2.
        home2.findViewById(R.id.btnnewservery).performClick();
        M1serveypart1 sinhala = next(home2, M1serveypart1.class).get();
        sinhala.findViewById(R.id.ll_storm_water).performClick();
        assertEquals("boxes in Sinhala", "අවහිර වූ කාණුව", text(sinhala, R.id.checkBox1));

        // Prev from Home1 leads to Screen1, whose Update button checks the portal's version.
        home3.findViewById(R.id.btnPrev).performClick();
        Screen1 s1 = next(home3, Screen1.class).get();
        // The portal now reports 1.1. The other test expects "up to date" when it offers 1.0, so
        // here Update asks to download.
        Device.portal.version("1.1");
        s1.findViewById(R.id.btnUpdate).performClick();
        // Confirms the download. settle lets it start and show its ProgressDialog, which is read
        // next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The condition goes to Device.pump with a 20000 ms limit and must see GlobalVars.EXIT_APP
        // become true.
        assertTrue("the update runs to its end", Device.pump(() -> GlobalVars.EXIT_APP, 20000));
        // Progress 100 shows the download ran to its end before the package was checked.
        assertEquals("the whole package came from the portal", 100, progress.getProgress());
        assertEquals("the stand-in package is not signed as the app",
                "The downloaded update is not valid.", ShadowToast.getTextOfLatestToast());
    }

    /** The checks that stop parts 2..5: incomplete form on Next / More issues, three boxes at most,
     *  and a removed photo is not saved. */
    @Test
    public void morePagesRefuseIncompleteForms() throws Exception {
        // The row before any photo on parts 2..5. The last check of each round compares against
        // it.
        startReport();
        Map<String, String> start = row();
        for (int p = 0; p < 4; p++) {
            String n = PAGES[p].getSimpleName() + ": ";
            // Page is reset before each page, so an earlier round's value cannot carry over.
            GlobalVars.Page = 0;
            Activity a = open((Class<? extends Activity>) PAGES[p]);
            // Cleared before each click so getTextOfLatestToast reflects only that click.
            ShadowToast.reset();
            a.findViewById(R.id.btnClose).performClick();
            assertEquals(n + "Next refuses an empty form", GlobalVars.spinner_message, ShadowToast.getTextOfLatestToast());
            // More issues with the same empty form. The single assertNull below covers both
            // buttons, since neither may start anything.
            a.findViewById(R.id.more_issues).performClick();
            assertNull(n + "neither Next nor More issues leaves", shadowOf(a).getNextStartedActivity());

            // The environmental tile is expected to show at least four boxes. Ticking four of them
            // must refuse the fourth with a toast and untick it.
            a.findViewById(R.id.ll_environmental_issue).performClick();
            ShadowToast.reset();
            for (int b = 0; b < 4; b++) {
                a.findViewById(BOXES[b]).performClick();
            }
            assertEquals(n + "a fourth box", "You can choose only three", ShadowToast.getTextOfLatestToast());
            assertFalse(n + "is unticked again", ((CheckBox) a.findViewById(BOXES[3])).isChecked());
            // A radio choice is made but the description stays empty, so both buttons must still
            // refuse.
            a.findViewById(RADIOS[0]).performClick();
            ShadowToast.reset();
            a.findViewById(R.id.btnClose).performClick();
            assertEquals(n + "no description", GlobalVars.spinner_message, ShadowToast.getTextOfLatestToast());
            a.findViewById(R.id.more_issues).performClick();
            assertNull(n + "still stays", shadowOf(a).getNextStartedActivity());

            // A photo is taken through the dialog's Camera option and then removed. The save after
            // that must leave the photo column as it was in start.
            a.findViewById(R.id.btn_photo).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.RR_Camera).performClick();
            shoot(a);
            a.findViewById(R.id.btn_photo).performClick();
            View remove = ShadowDialog.getLatestDialog().findViewById(R.id.RR_RemovePhoto);
            assertEquals(n + "a taken photo can be removed", View.VISIBLE, remove.getVisibility());
            remove.performClick();
            assertEquals("Photo Removed!!", ShadowToast.getTextOfLatestToast());
            a.findViewById(R.id.btn_save).performClick();
            assertEquals(n + "the removed photo is not saved", start.get(COLS[p][2]), row().get(COLS[p][2]));
        }
    }

    /** The checks of Home1 and Screen1: no district, no province, nothing to send, offline, up to date. */
    @Test
    public void oldHomeScreensRefuseMissingChoices() throws Exception {
        // Both screens are opened directly with signIn's citycode -1 and provincecode 0.
        Home1 home = open(Home1.class);
        Screen1 s1 = open(Screen1.class);
        home.findViewById(R.id.btnnewservery).performClick();
        assertEquals("Please select a province and district", ShadowToast.getTextOfLatestToast());
        s1.findViewById(R.id.btnext).performClick();
        assertEquals("Please select a province and district", ShadowToast.getTextOfLatestToast());
        assertNull("no survey starts without a district", shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.btnDist).performClick();
        assertEquals("Please select province first", ShadowToast.getTextOfLatestToast());
        // With nothing unsent, Sync is expected to report "Data sending failed".
        home.findViewById(R.id.btnSync).performClick();
        assertEquals("nothing unsent", "Data sending failed", ShadowToast.getTextOfLatestToast());
        // Against the portal's default version, Update reports that the app is up to date.
        s1.findViewById(R.id.btnUpdate).performClick();
        assertEquals("portal offers 1.0", "Your software is up to date.", ShadowToast.getTextOfLatestToast());

        // With no active network both screens refuse. Screen1's text has no full stop, Home1's
        // does.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.btnSync).performClick();
        assertEquals("Internet is not available.", ShadowToast.getTextOfLatestToast());
        s1.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Internet is not available", ShadowToast.getTextOfLatestToast());
    }

    /** The map pick on a page reached by Prev: the stored place stays on return, a picked point replaces it. */
    @Test
    public void mapPickOnAPageReachedByPrev() throws Exception {
        ActivityController<M1serveypart21> p21 = startReport();
        Activity a = p21.get();
        // Fills page 2 and saves it through More issues. Part 3's Prev then returns to a new
        // M1serveypart21.
        a.findViewById(R.id.ll_solid_waste).performClick();
        fill(a, R.id.checkBox1, R.id.rdb_Always6w, "issue 2", 12);
        a.findViewById(R.id.more_issues).performClick();
        M1serveypart22 p22 = next(a, M1serveypart22.class).get();
        p22.findViewById(R.id.btn_prev).performClick();
        ActivityController<M1serveypart21> back = next(p22, M1serveypart21.class);
        // The page reached by Prev shows the stored record: place column m36 and the description.
        assertEquals("the saved place comes back", row().get("m36"), text(back.get(), R.id.img_ltlg));
        assertEquals("the saved description comes back", "issue 2", text(back.get(), R.id.etxt_problem_reason));
        pickOnMap(back);
        assertEquals(GlobalVars.LAT + "," + GlobalVars.LNG, text(back.get(), R.id.img_ltlg));
        back.get().findViewById(R.id.btn_save).performClick();
        assertEquals("the picked point is saved", GlobalVars.LAT + "," + GlobalVars.LNG, row().get("m36"));
        // m19 is page 2's radio column. rdb_Always6w's "1" must survive the save that follows the
        // map pick.
        assertEquals("the radio choice is kept", "1", row().get("m19"));
    }

    // ---- helpers ----

    /** A new report as the user starts it: part 1 filled in, its More issues opens part 2. */
    private static ActivityController<M1serveypart21> startReport() {
        // Part 1 is filled with the solid-waste tile, first box, first radio and a description.
        // Its More issues saves it and opens M1serveypart21.
        M1serveypart1 p1 = open(M1serveypart1.class);
        p1.findViewById(R.id.ll_solid_waste).performClick();
        p1.findViewById(R.id.checkBox1).performClick();
        p1.findViewById(R.id.rdb_Always6w).performClick();
        ((EditText) p1.findViewById(R.id.etxt_problem_reason)).setText("Drain blocked");
        p1.findViewById(R.id.more_issues).performClick();
        return next(p1, M1serveypart21.class);
    }

    /** One box, one radio choice, the description, a camera photo and a date (March 2024). */
    private static void fill(Activity a, int box, int radio, String description, int day) {
        // The photo and date steps each open a dialog, and each dialog is answered before the next
        // step.
        a.findViewById(box).performClick();
        a.findViewById(radio).performClick();
        ((EditText) a.findViewById(R.id.etxt_problem_reason)).setText(description);
        a.findViewById(R.id.btn_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.RR_Camera).performClick();
        shoot(a);
        setDate(a, day);
    }

    /** The camera app answers the page's capture request with a thumbnail. */
    private static void shoot(Activity a) {
        // Consumes the capture intent. The assert makes sure the camera, and not some other
        // screen, was asked.
        Intent cam = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The "data" extra carries a 40×30 bitmap, the form a thumbnail capture returns.
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    /**
     * The month argument 2 is zero-based. After OK, settle lets the page's listener write the date
     * text.
     */
    private static void setDate(Activity a, int day) {
        a.findViewById(R.id.btn_date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2024, 2, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The map button, a tap off the centre of the map stand-in, back on the page. */
    private static void pickOnMap(ActivityController<? extends Activity> page) {
        // The page is paused before MapsActivity opens, as when the map covers it. It is resumed
        // after the tap.
        page.get().findViewById(R.id.btn_map).performClick();
        page.pause();
        ActivityController<MapsActivity> map = next(page.get(), MapsActivity.class);
        View v = map.get().findViewById(R.id.map);
        // A tap at 80% width and 20% height is off centre, so the picked point differs from the
        // page's position text, as the first test requires.
        float x = v.getWidth() * 0.8f, y = v.getHeight() * 0.2f;
        // DOWN then UP 10 ms later at the same spot makes a tap. The map must then be finishing.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue("a tap picks the point and closes the map", map.get().isFinishing());
        // Resume and settle so the page can show GlobalVars.LAT,LNG.
        page.resume();
        settle();
    }

    /** The screen started directly, after its first layout. */
    private static <T extends Activity> T open(Class<T> type) {
        // setup runs create, start and resume; settle then runs work posted during them.
        T a = Robolectric.buildActivity(type).setup().get();
        settle();
        return a;
    }

    /** The screen `from` started last, which must be `type`, after its first layout. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // A null from Device.follow fails the test with the "X opens Y" message.
        ActivityController<T> c = Device.follow(from, type);
        assertNotNull(from.getClass().getSimpleName() + " opens " + type.getSimpleName(), c);
        settle();
        return c;
    }

    /**
     * Selects the item whose IDName._id equals id. No match leaves the selection unchanged, and
     * several matches leave the last one selected.
     */
    private static void choose(Spinner s, int id) {
        for (int i = 0; i < s.getCount(); i++) {
            if (((IDName) s.getItemAtPosition(i))._id == id) {
                s.setSelection(i);
            }
        }
        // The spinner's selection listener is posted through the looper, so settle lets it run.
        settle();
    }

    /** Picks a spinner position in the latest dialog (a Spinner as its view) and presses OK. */
    private static void pickInDialog(int position) {
        // The dialog's custom view is a Spinner. The position is set and settled before OK so its
        // listener has run.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) shadowOf(d).getView()).setSelection(position);
        settle();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void settle() {
        // idleFor advances the paused main looper's clock by 100 ms and runs tasks due within it.
        // Tasks delayed longer stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Activity a, int id) {
        // The cast also works for EditText and Button, since both extend TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The report's leg_survey_data row (GlobalVars.id), column -> text. */
    private static Map<String, String> row() {
        // Opens read-only on each call and closes in finally, even when the assert fails.
        // getString returns numbers as text and null columns as null.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select * from leg_survey_data where leg_survey_id=?",
                new String[]{String.valueOf(GlobalVars.id)})) {
            assertTrue("the report's row exists", c.moveToFirst());
            Map<String, String> m = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                m.put(c.getColumnName(i), c.getString(i));
            }
            return m;
        } finally {
            db.close();
        }
    }
}
