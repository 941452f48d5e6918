/*
 * Drives the reporting app's screens end to end under Robolectric: sign-in, the report pages, the
 * thanks screen and the resume prompt for a half-finished record. It checks what lands in the
 * local leg_survey_data table and in the rows the portal received. Each test builds real
 * activities, taps their views, and answers dialogs and camera or gallery results. It then follows
 * the intent each screen starts into the next activity with opened. Screens share state through
 * GlobalVars statics and the SQLite file at FinalVars.DATABASE_FILE_PATH, which the helpers read
 * directly; time on a screen is simulated by moving GlobalVars.time back instead of sleeping.
 */
package com.elrono.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import device.Device;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, jobs 1 (report part 1), 3 (thanks screen) and 4 (partial records). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyTest {

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        Device.grantAll();
        // GlobalVars fields are static and outlive a single test, so each is put back to a known
        // start: not editing a resumed record, page 0, no photo and an empty submission id.
        // preference_id 1 is also the value subcategories() filters on.
        GlobalVars.back = false;
        GlobalVars.update = false;
        GlobalVars.Page = 0;
        GlobalVars.taken = 0;
        GlobalVars.preference_id = 1;
        GlobalVars.bitmap_img_one = null;
        GlobalVars.submission_id = "";
        // A set GPS position is installed as the last known location; pages show it as latitude,
        // comma, longitude (6.9271,79.8612), which tests compare with the img_ltlg view and the m8
        // column.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(6.9271);
        fix.setLongitude(79.8612);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Job 1: drawer -> page 1, tile, boxes, date, photo, place; Save keeps it local, Submit sends it. */
    @Test
    public void reportPart1IsSavedThenSubmittedToThePortal() throws Exception {
        // openPage1 reaches the first report page through the drawer menu after a portal sign-in.
        M1serveypart1 p1 = openPage1(signIn());
        p1.findViewById(R.id.ll_storm_water).performClick();
        // Choosing the storm-water tile relabels the five boxes; the first and fifth labels
        // confirm that tile's list is shown.
        assertEquals("Blocked drain", ((CheckBox) p1.findViewById(R.id.checkBox1)).getText().toString());
        assertEquals("Stagnant water", ((CheckBox) p1.findViewById(R.id.checkBox5)).getText().toString());
        p1.findViewById(R.id.btn_date).performClick();
        // A date three days back is in range; it is formatted the same dd-MM-yyyy way the page
        // shows it and stores it in m9.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDate(day);
        String date = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        assertEquals(date, text(p1, R.id.tv_date));
        assertEquals("6.9271,79.8612", text(p1, R.id.img_ltlg));
        fill(p1, "Drain blocked near the school");

        // Save asks whether to close; No keeps the user on page 1, so the same activity is used
        // for Submit below.
        p1.findViewById(R.id.btnSave).performClick();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close enumeration?", shadowOf(close).getMessage().toString());
        press(close, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        // is_deleted 1 marks a row saved on the phone only; the portal table stays empty until
        // Submit.
        assertEquals("1", onlyRow().get("is_deleted"));
        assertTrue("Save does not send", Device.portal.rows("leg_survey").isEmpty());

        // Changing the description after the save shows Submit rewrites the saved row instead of
        // adding one, since onlyRow demands exactly one row.
        type(p1, R.id.etxt_problem_reason, "Drain blocked, water on the road");
        p1.findViewById(R.id.btn_submit).performClick();
        MainDrawerActivity main = opened(p1, MainDrawerActivity.class);
        assertTrue(p1.isFinishing());
        Map<String, String> row = onlyRow();
        // The storm-water tile is stored as category 1 in m11.
        assertEquals("1", row.get("m11"));
        // m4 joins the five boxes' states with @ in box order: fill ticks boxes 1 and 3, giving
        // true@false@true@false@false.
        assertEquals("true@false@true@false@false", row.get("m4"));
        assertEquals(date, row.get("m9"));
        assertEquals("6.9271,79.8612", row.get("m8"));
        assertEquals("Lake Road, Colombo", row.get("m10"));
        // fill's radio rdb_Rarely6w is stored as overall_status 2; rdb_Always6w gives 1 in the
        // next test.
        assertEquals("2", row.get("overall_status"));
        assertEquals("Drain blocked, water on the road", row.get("comment"));
        // m13 holds the photo as Base64 JPEG; the 320-pixel camera shot comes back 150 pixels
        // wide, so the page stores a resized copy.
        assertEquals(150, photo(row.get("m13")).getWidth());
        // is_deleted 2 marks a row that reached the portal; the portal copy matches on submission
        // id, user 1, photo and comment.
        assertEquals("sent", "2", row.get("is_deleted"));
        List<Map<String, String>> sent = Device.portal.rows("leg_survey");
        assertEquals(1, sent.size());
        assertEquals(row.get("submission_id"), sent.get(0).get("submission_id"));
        assertEquals("1", sent.get(0).get("user_id"));
        assertEquals(row.get("m13"), sent.get(0).get("m13"));
        assertEquals(row.get("comment"), sent.get(0).get("comment"));

        // the next report from the main screen's tile is a new row; the sent one stays as it was
        main.findViewById(R.id.ll_problem_report).performClick();
        // The main screen's tile opens a fresh page 1 with no description carried over from the
        // sent report.
        M1serveypart1 second = opened(main, M1serveypart1.class);
        assertEquals("a new report starts empty", "", text(second, R.id.etxt_problem_reason));
        fill(second, "Second drain blocked");
        // Close on a complete form sends the row as Submit does and returns to the main screen.
        second.findViewById(R.id.btnClose).performClick();
        opened(second, MainDrawerActivity.class);
        // The first row is unchanged field for field, the second is marked sent, and the portal
        // now holds both.
        assertEquals(row, rows().get(0));
        assertEquals("2", rows().get(1).get("is_deleted"));
        assertEquals(2, Device.portal.rows("leg_survey").size());
    }

    /** Page 1's checks in their order, the three-box limit after category 13, then More issues. */
    @Test
    public void page1ChecksStopItUntilTheFormIsComplete() throws Exception {
        M1serveypart1 p1 = openPage1(signIn());
        // Submit with nothing chosen asks for a category, while Close asks for an option; the two
        // buttons run their checks in a different order.
        p1.findViewById(R.id.btn_submit).performClick();
        assertEquals("Select Problem Category...", ShadowToast.getTextOfLatestToast());
        p1.findViewById(R.id.btnClose).performClick();
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());

        // Encroachment then storm water: the second tile replaces the first, and its boxes accept
        // at most three ticks.
        p1.findViewById(R.id.ll_encroachment).performClick();
        p1.findViewById(R.id.ll_storm_water).performClick();
        for (int id : new int[] {R.id.checkBox2, R.id.checkBox3, R.id.checkBox4}) {
            p1.findViewById(id).performClick();
            assertTrue(((CheckBox) p1.findViewById(id)).isChecked());
        }
        // A fourth tick is refused with a toast and left unchecked; m4 below confirms box 5 stays
        // false.
        p1.findViewById(R.id.checkBox5).performClick();
        assertEquals("You can choose only three", ShadowToast.getTextOfLatestToast());
        assertTrue(!((CheckBox) p1.findViewById(R.id.checkBox5)).isChecked());

        // With category and boxes set, Submit now stops at the missing photo.
        p1.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please take a photo...", ShadowToast.getTextOfLatestToast());
        takePhoto(p1);
        // Robolectric's geocoder yields no address, so the address field stays empty and the next
        // check is for location.
        assertEquals("no address from the geocoder here", "", text(p1, R.id.img_addresss));
        p1.findViewById(R.id.btn_submit).performClick();
        assertEquals("please enter location of problem!", ShadowToast.getTextOfLatestToast());
        // More issues with no radio chosen stops at the option check.
        p1.findViewById(R.id.more_issues).performClick();
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());
        // Capturing the latest dialog first lets assertSame show Save opened no new one, and the
        // checks after show nothing was written.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        p1.findViewById(R.id.btnSave).performClick();
        assertSame("Save without radio and description asks nothing", before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(rows().isEmpty());
        assertTrue(Device.portal.rows("leg_survey").isEmpty());

        // With radio and description set, More issues saves the row and starts M1serveypart21.
        p1.findViewById(R.id.rdb_Always6w).performClick();
        type(p1, R.id.etxt_problem_reason, "Drain overflowing");
        p1.findViewById(R.id.more_issues).performClick();
        assertEquals(M1serveypart21.class.getName(), started(p1, M1serveypart21.class).getComponent().getClassName());
        Map<String, String> row = onlyRow();
        // Boxes 2 to 4 ticked and box 5 refused give false@true@true@true@false; rdb_Always6w
        // gives overall_status 1, and the row stays local with is_deleted 1.
        assertEquals("false@true@true@true@false", row.get("m4"));
        assertEquals("1", row.get("overall_status"));
        assertEquals("1", row.get("is_deleted"));
    }

    /** The date picker refuses a day after today and keeps the date shown. */
    @Test
    public void futureIssueDateIsRefused() throws Exception {
        M1serveypart1 p1 = openPage1(signIn());
        // Page 1 starts with today's date in dd-MM-yyyy.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        assertEquals(today, text(p1, R.id.tv_date));
        p1.findViewById(R.id.btn_date).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A date one day ahead is rejected with a toast and the shown date does not change.
        pickDate(tomorrow);
        assertEquals("Issue date can not be greater than current date...", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(p1, R.id.tv_date));
    }

    /** Job 3: the thanks screen uploads the submission, offers mail, goes back to page 1, opens news. */
    @Test
    public void thanksScreenUploadsMailsGoesBackAndOpensNews() throws Exception {
        M1serveypart1 p1 = openPage1(signIn());
        fill(p1, "Bin not emptied");
        // Save then No leaves a saved, unsent row for the thanks screen to upload.
        p1.findViewById(R.id.btnSave).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        // The thanks screen is built directly, not reached through an intent.
        ThanksActivity thanks = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        thanks.findViewById(R.id.btnsubmit).performClick();
        // Polls for up to 2000 × 10 ms = 20 s without idling the main looper; the row reaching the
        // portal meanwhile shows the upload's work runs off the UI thread.
        for (int i = 0; i < 2000 && Device.portal.rows("leg_survey").isEmpty(); i++) {
            Thread.sleep(10); // the UI thread stays idle meanwhile
        }
        assertTrue("the upload does not wait for the UI thread", !Device.portal.rows("leg_survey").isEmpty());
        // Once the row is there, pump lets the UI side catch up, for up to 20000 ms, until the
        // uploading message is hidden.
        assertTrue("uploaded", Device.pump(() -> !Device.portal.rows("leg_survey").isEmpty()
                && thanks.findViewById(R.id.txtUploadingMsg).getVisibility() == View.INVISIBLE, 20000));
        // The uploaded row carries GlobalVars.submission_id, and the local row is marked sent.
        assertEquals(GlobalVars.submission_id, Device.portal.rows("leg_survey").get(0).get("submission_id"));
        assertEquals("2", onlyRow().get("is_deleted"));

        // The mail button starts a chooser wrapping an ACTION_SEND of type message/rfc822 with one
        // fixed recipient.
        thanks.findViewById(R.id.btnTweet).performClick();
        Intent chooser = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Back reopens page 1 showing the saved description.
        thanks.findViewById(R.id.btnPrev).performClick();
        M1serveypart1 back = opened(thanks, M1serveypart1.class);
        assertEquals("Bin not emptied", text(back, R.id.etxt_problem_reason));

        ThanksActivity again = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        // News opens M1serveypart3, whose list shows one entry per news row on the portal.
        again.findViewById(R.id.btnNews).performClick();
        M1serveypart3 news = opened(again, M1serveypart3.class);
        assertEquals(Device.portal.rows("news").size(), ((ListView) news.findViewById(R.id.lv_news)).getAdapter().getCount());
    }

    /** Job 4: Login's prompt on a partial record: Yes reopens page 1 on it, Discard marks it discarded. */
    @Test
    public void loginPromptResumesOrDiscardsAPartialRecord() throws Exception {
        // partialRecord leaves one saved row with the user signed out, so the local sign-in finds
        // it and shows the prompt.
        Map<String, String> saved = partialRecord();
        Login login = signInLocally();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is a partial record.Would you like to complete", shadowOf(prompt).getMessage().toString());
        // Yes opens page 1 on that row: GlobalVars.id holds its leg_survey_id and update is set.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        opened(login, M1serveypart1.class);
        assertEquals(saved.get("leg_survey_id"), String.valueOf(GlobalVars.id));
        assertTrue(GlobalVars.update);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("delete from users"); // the drawer's Log out: the next sign-in goes to the portal
        db.close();
        // A portal sign-in offers the same record again; pump waits up to 60000 ms for a new
        // dialog whose message matches the first prompt's.
        Login again = typeCredentials();
        assertTrue("the record is offered again", Device.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt
                && shadowOf(prompt).getMessage().equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 60000));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button discards: the main screen opens, and the row gets is_deleted 3 and
        // page_status -1.
        press(second, DialogInterface.BUTTON_NEGATIVE);
        opened(again, MainDrawerActivity.class);
        Map<String, String> row = onlyRow();
        assertEquals("3", row.get("is_deleted"));
        assertEquals("-1", row.get("page_status"));

        // After signing out again, a local sign-in goes straight to the main screen, so a
        // discarded row is not offered any more.
        loggedOut();
        opened(signInLocally(), MainDrawerActivity.class);
    }

    /** A resumed record shows what was saved; Next rewrites the same row (category, photo, place kept) and sends it. */
    @Test
    public void resumedPartialRecordIsCompletedInTheSameRow() throws Exception {
        Map<String, String> saved = partialRecord();
        // The phone moves to a new position before the record is resumed.
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(7.2906);
        moved.setLongitude(80.6337);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, moved);
        Login login = signInLocally();
        // Yes on the prompt resumes page 1 with the saved boxes, radio and description restored.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        M1serveypart1 p1 = opened(login, M1serveypart1.class);
        assertTrue(((CheckBox) p1.findViewById(R.id.checkBox1)).isChecked());
        assertTrue(((CheckBox) p1.findViewById(R.id.checkBox3)).isChecked());
        assertTrue(((RadioButton) p1.findViewById(R.id.rdb_Rarely6w)).isChecked());
        assertEquals("Water stands in the drain", text(p1, R.id.etxt_problem_reason));

        // Close with the longer description completes and sends the record.
        type(p1, R.id.etxt_problem_reason, "Water stands in the drain for a week");
        p1.findViewById(R.id.btnClose).performClick();
        opened(p1, MainDrawerActivity.class);
        Map<String, String> row = onlyRow();
        // Still one row with the old submission id: the resumed record is rewritten in place, with
        // only the comment changed.
        assertEquals(saved.get("submission_id"), row.get("submission_id"));
        assertEquals("category kept", "1", row.get("m11"));
        assertEquals("photo kept", 150, photo(row.get("m13")).getWidth());
        assertEquals("true@false@true@false@false", row.get("m4"));
        assertEquals("address kept (onResume's empty geocoder answer is not written)", "Lake Road, Colombo", row.get("m10"));
        assertEquals("place kept although the phone moved", "6.9271,79.8612", row.get("m8"));
        assertEquals("Water stands in the drain for a week", row.get("comment"));
        assertEquals("2", row.get("is_deleted"));
        assertEquals(row.get("m11"), Device.portal.rows("leg_survey").get(0).get("m11"));
    }

    /** Job 5: M1serveypart2 -> Legsubmit after part 1: the time of every page adds up once, a
     *  Save before any category keeps the row, a new category drops the old subcategory, the typed
     *  address survives the camera and a reopened record keeps its status, address and time. */
    @Test
    public void olderPagesKeepTimeStatusAndTypedAddress() throws Exception {
        // Page 1 is filled, an hour passes, and More issues saves it with 60 minutes in
        // time_taken.
        M1serveypart1 p1 = openPage1(signIn());
        fill(p1, "Drain blocked");
        wait(60);
        p1.findViewById(R.id.more_issues).performClick();
        started(p1, M1serveypart21.class);
        assertEquals(60, minutes(onlyRow()));
        // The saved photo is kept to check that an early Save on the next page leaves it alone.
        String photo = onlyRow().get("m13");

        // M1serveypart2 is built directly and works on the row page 1 created.
        M1serveypart2 p2 = Robolectric.buildActivity(M1serveypart2.class).setup().get();
        p2.findViewById(R.id.btn_save).performClick();
        assertEquals("Save before a category keeps the row", photo, onlyRow().get("m13"));
        // Category 3, park area 4, then category 2: the switch must reset the subcategory, stored
        // as m12 0.
        choose((android.widget.Spinner) p2.findViewById(R.id.spn_name), 3);
        choose((android.widget.Spinner) p2.findViewById(R.id.spn_park_area), 4);
        choose((android.widget.Spinner) p2.findViewById(R.id.spn_name), 2);
        p2.findViewById(R.id.rdb_Rarely6w2).performClick();
        type(p2, R.id.etxt_problem, "Bin not collected");
        // 30 minutes before Save and 10 more before Close give 60 + 30 + 10 = 100, each interval
        // counted once although Save and Close both write.
        wait(30);
        p2.findViewById(R.id.btn_save).performClick();
        wait(10);
        p2.findViewById(R.id.btnClose).performClick();
        Map<String, String> row = onlyRow();
        assertEquals("no subcategory for category 2", "0", row.get("m12"));
        assertEquals("2", row.get("m15"));
        assertEquals("part 1's time plus 40 min", 100, minutes(row));

        // Close on M1serveypart2 starts Legsubmit; its controller is kept so the test can pause
        // and resume around the camera.
        org.robolectric.android.controller.ActivityController<Legsubmit> lc =
                Robolectric.buildActivity(Legsubmit.class, started(p2, Legsubmit.class)).setup();
        Legsubmit l = lc.get();
        l.findViewById(R.id.rdb_Rarely6k).performClick();
        // The manual-address button lets an address be typed into img_addresss.
        l.findViewById(R.id.btn_ls_manual).performClick();
        type(l, R.id.img_addresss, "3 Park Lane");
        l.findViewById(R.id.btn_ls_photo).performClick();
        Intent camera = shadowOf(l).getNextStartedActivityForResult().intent;
        // Pausing before the result and resuming after mirrors the camera app covering the screen;
        // the typed address must still show after onResume.
        lc.pause();
        shadowOf(l).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        lc.resume();
        assertEquals("the typed address survives the camera", "3 Park Lane", text(l, R.id.img_addresss));
        // 20 + 10 more minutes give 100 + 30 = 130; rdb_Rarely6k is stored as overall_status 3 and
        // the typed address as m10.
        wait(20);
        l.findViewById(R.id.btn_ls_save).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        wait(10);
        l.findViewById(R.id.btnClose).performClick();
        row = onlyRow();
        assertEquals("3", row.get("overall_status"));
        assertEquals("3 Park Lane", row.get("m10"));
        assertEquals("kept in milliseconds, each interval once", 130, minutes(row));

        // the record reopened (update set by the No above) after the phone moved: saved as it was,
        // plus the new time
        GlobalVars.LATTITUDE = 7.2906;
        // The position moves before the reopen; idling lets the page finish restoring the record
        // before Close.
        GlobalVars.LONGITUDE = 80.6337;
        M1serveypart2 again = Robolectric.buildActivity(M1serveypart2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.btnClose).performClick();
        Legsubmit l2 = opened(again, Legsubmit.class);
        assertEquals("3 Park Lane", text(l2, R.id.img_addresss));
        // Five more minutes on the last page give 130 + 5 = 135, with status, bin type, place and
        // address as stored.
        wait(5);
        l2.findViewById(R.id.btn_ls_save).performClick();
        row = onlyRow();
        assertEquals("the restored status is kept", "3", row.get("overall_status"));
        assertEquals("the restored bin type is kept", "2", row.get("m15"));
        assertEquals("the stored place is kept", "6.9271,79.8612", row.get("m8"));
        assertEquals("3 Park Lane", row.get("m10"));
        assertEquals(135, minutes(row));
    }

    /** Job 2, part 2 after part 1: time adds to part 1's once per interval; categories 6 and 10 show
     *  their own boxes; a gallery file that cannot be read is ignored; a reopened record keeps its
     *  place when the phone has moved. */
    @Test
    public void part2KeepsTimeBoxesAndStoredPlace() throws Exception {
        M1serveypart1 p1 = openPage1(signIn());
        fill(p1, "Drain blocked");
        wait(60);
        // Part 1 is saved with 60 minutes, then the second page opens.
        p1.findViewById(R.id.more_issues).performClick();
        M1serveypart21 p = opened(p1, M1serveypart21.class);
        android.widget.Spinner spn = (android.widget.Spinner) p.findViewById(R.id.spn_name);
        // Category 6 shows its four subcategories on boxes 1 to 4, category 10 its five on boxes 1
        // to 5, in subcategory_data's order.
        choose(spn, 6);
        assertEquals(subcategories("40,41,42,43"), boxes(p, 4));
        choose(spn, 10);
        assertEquals(subcategories("32,33,34,35,36"), boxes(p, 5));
        for (int id : new int[] {R.id.checkBox4, R.id.checkBox5}) {
            assertEquals(View.VISIBLE, p.findViewById(id).getVisibility());
        }
        // A box ticked under category 10 is cleared when category 11 hides it; category 12 has no
        // list and must not crash.
        p.findViewById(R.id.checkBox5).performClick();
        choose(spn, 11);
        assertFalse("a box the category hides is not left ticked", ((CheckBox) p.findViewById(R.id.checkBox5)).isChecked());
        choose(spn, 12);                                     // no sub-category list: no crash
        choose(spn, 10);

        // Photo opens a choice dialog; its gallery row starts a pick whose result points into the
        // Gallery provider registered under authority media, which names a missing file.
        p.findViewById(R.id.btn_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.RR_Gallery).performClick();
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        // The unreadable file leaves bitmap_img_two null instead of a photo.
        assertTrue("no photo from an unreadable file", GlobalVars.bitmap_img_two == null);

        p.findViewById(R.id.checkBox1).performClick();
        p.findViewById(R.id.rdb_Rarely6w).performClick();
        type(p, R.id.etxt_problem_reason, "Air smells");
        type(p, R.id.img_addresss, "5 Lake Drive");
        // Save after 30 minutes gives 60 + 30 = 90; 10 more and a second Save give 100, not 130,
        // so the first 30 are not counted again.
        wait(30);
        p.findViewById(R.id.btn_save).performClick();
        assertEquals("part 1's 60 min plus 30 min", 90, minutes(onlyRow()));
        wait(10);
        p.findViewById(R.id.btn_save).performClick();
        Map<String, String> row = onlyRow();
        assertEquals("the first 30 min counted once", 100, minutes(row));

        // the record reopened for editing (as Login resumes it) after the phone moved
        GlobalVars.update = true;
        // Reopened as for a resumed record after the phone moved: the page shows the stored m36
        // place, and saving keeps it and the typed address in m38.
        GlobalVars.LATTITUDE = 7.2906;
        GlobalVars.LONGITUDE = 80.6337;
        M1serveypart21 edit = Robolectric.buildActivity(M1serveypart21.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(row.get("m36"), text(edit, R.id.img_ltlg));
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("stored place kept", row.get("m36"), onlyRow().get("m36"));
        assertEquals("5 Lake Drive", onlyRow().get("m38"));
    }

    // ---- helpers ----

    /** The user spends that many minutes on the screen: its start mark lies that much earlier. */
    private static void wait(int minutes) {
        // Moving the mark back by minutes × 60000 ms (wait(60) subtracts 3,600,000) makes the next
        // time_taken larger by exactly that.
        GlobalVars.time -= minutes * 60000L;
    }

    /** A row's time_taken in whole minutes (the run itself adds only seconds). */
    private static long minutes(Map<String, String> row) {
        // Rounding to the nearest minute absorbs the real seconds a run adds: 6,012,000 ms is
        // 100.2 and becomes 100.
        return Math.round(Long.parseLong(row.get("time_taken")) / 60000.0);
    }

    /** The phone's gallery: every picked image has a path to a file that is no longer there. */
    public static class Gallery extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns a one-row cursor with a _data column, the column holding a media
         * file's path, whatever the URI or arguments; the other operations change nothing.
         */
        @Override public Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {"/sdcard/DCIM/gone.jpg"});
            return c;
        }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Selects the item whose IDName _id equals id; if several match the last wins, and if none
     * match the selection stays. Idling runs the selection listener, which the spinner posts to
     * the main looper.
     */
    private static void choose(android.widget.Spinner s, int id) {
        for (int i = 0; i < s.getCount(); i++) {
            if (((IDName) s.getItemAtPosition(i))._id == id) {
                s.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The labels of the first n boxes of the page. */
    private static List<String> boxes(Activity a, int n) {
        // An n above 5 runs past the array and throws.
        int[] ids = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5};
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.add(text(a, ids[i]));
        }
        return out;
    }

    /** The English subcategory names of those sub_ids, in the table's order. */
    private static List<String> subcategories(String ids) {
        // The ids string is pasted into the SQL in clause, so it must be a comma list of numbers
        // such as 40,41,42,43. No ORDER BY is given, so rows come in the table's order.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READONLY);
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery("select subcategory from subcategory_data where preference_id=1 and sub_id in ("
                + ids + ")", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return out;
    }

    /** Signs in as the portal's citizen on a fresh Login and brings up the main screen it opens. */
    private static MainDrawerActivity signIn() throws Exception {
        Login login = typeCredentials();
        return opened(login, MainDrawerActivity.class);
    }

    /** A fresh Login (its start-up copies the DB asset and updates tables), credentials typed, Sign in. */
    private static Login typeCredentials() throws Exception {
        // drainTasks lets Login's start-up work finish before the fields are typed, so the sign-in
        // sees the prepared tables.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        drainTasks();
        type(login, R.id.etxtuser, "citizen");
        type(login, R.id.etxtPIN, "citizen123");
        login.findViewById(R.id.btnSubmit).performClick();
        return login;
    }

    /** Sign-in of a user the phone knows (users row kept, not logged in): Login checks it locally. */
    private static Login signInLocally() throws Exception {
        Login login = typeCredentials();
        // Idling delivers the local check's result, such as the partial-record prompt, before the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The user's state after homePage's Log Out (cf.update_status("0")), which no view reaches. */
    private static void loggedOut() {
        // Clears is_deleted on every users row but keeps the rows, so the next sign-in is checked
        // locally.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update users set is_deleted=0");
        db.close();
    }

    /** Page 1 filled and saved with "Close enumeration?" Yes (home), then logged out: a partial record. */
    private static Map<String, String> partialRecord() throws Exception {
        M1serveypart1 p1 = openPage1(signIn());
        fill(p1, "Water stands in the drain");
        p1.findViewById(R.id.btnSave).performClick();
        // Yes on Close enumeration? saves and returns to the main screen, leaving the row with
        // is_deleted 1 and page_status 1.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        opened(p1, MainDrawerActivity.class);
        loggedOut();
        Map<String, String> row = onlyRow();
        assertEquals("1", row.get("is_deleted"));
        assertEquals("1", row.get("page_status"));
        return row;
    }

    /**
     * Calls the drawer's selection handler directly with the menu item, as a tap on that entry
     * would.
     */
    private static M1serveypart1 openPage1(MainDrawerActivity main) throws Exception {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_second_layout));
        return opened(main, M1serveypart1.class);
    }

    /** Storm-water tile, boxes 1 and 3, second radio, a photo, a typed address and the description. */
    private static void fill(M1serveypart1 p1, String description) {
        // The tile comes first since it sets which boxes page 1 offers; the address is typed, not
        // looked up.
        p1.findViewById(R.id.ll_storm_water).performClick();
        p1.findViewById(R.id.checkBox1).performClick();
        p1.findViewById(R.id.checkBox3).performClick();
        p1.findViewById(R.id.rdb_Rarely6w).performClick();
        takePhoto(p1);
        type(p1, R.id.img_addresss, "Lake Road, Colombo");
        type(p1, R.id.etxt_problem_reason, description);
    }

    /** Taps the photo button; the camera app hands back its thumbnail in the "data" extra. */
    private static void takePhoto(Activity p1) {
        p1.findViewById(R.id.btn_photo).performClick();
        Intent camera = shadowOf(p1).getNextStartedActivityForResult().intent;
        // Checks that the page asked for an image capture, then hands back a 320 × 240 green
        // bitmap as the thumbnail.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        shadowOf(p1).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
    }

    private static void pickDate(Calendar day) {
        // Takes the latest dialog as the date picker; Calendar and the picker both count months
        // from 0, so values pass unchanged.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a dialog button; the dialog delivers the click through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        // The click only posts the dialog's message; idling runs the listener before the caller
        // checks the outcome.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap photo(String base64) {
        // Base64 text becomes JPEG bytes, then a bitmap; undecodable bytes give null and fail the
        // assertion.
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull("m13 holds a JPEG", b);
        return b;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // Reads any TextView, EditText included, as a String.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the app's queued AsyncTasks (serial executor) have run their background part. */
    private static void drainTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the countdown runs only after
        // every task queued before it. Idling then runs their onPostExecute; the wait fails after
        // 30 s.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the activity of that class `from` starts (within the wait), others skipped. */
    private static Intent started(Activity from, Class<? extends Activity> type) throws Exception {
        // A one-element array lets the lambda record the match. Each pass drains started intents,
        // dropping those for other classes, until one names type; pump retries for up to 30000 ms.
        // Dropped intents are gone for later calls.
        Intent[] hit = new Intent[1];
        assertTrue(type.getSimpleName() + " opens", Device.pump(() -> {
            for (Intent i; hit[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    hit[0] = i;
                }
            }
            return hit[0] != null;
        }, 30000));
        return hit[0];
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        // Builds the target with the intent the source started and runs it through create, start
        // and resume, so its extras reach the new screen.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static List<Map<String, String>> rows() {
        // Reads each leg_survey_data row from the app's database file into a column-to-text map;
        // numbers come back as text, so tests compare "1" and "2".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        List<Map<String, String>> out = new ArrayList<>();
        try (Cursor c = db.rawQuery("select * from leg_survey_data", null)) {
            while (c.moveToNext()) {
                Map<String, String> r = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    r.put(c.getColumnName(i), c.getString(i));
                }
                out.add(r);
            }
        } finally {
            db.close();
        }
        return out;
    }

    private static Map<String, String> onlyRow() {
        List<Map<String, String>> all = rows();
        // Fails unless exactly one row exists, so callers also prove no duplicate row was written.
        assertEquals(1, all.size());
        return all.get(0);
    }
}
