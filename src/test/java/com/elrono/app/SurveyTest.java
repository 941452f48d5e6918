package com.elrono.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
        GlobalVars.back = false;
        GlobalVars.update = false;
        GlobalVars.Page = 0;
        GlobalVars.taken = 0;
        GlobalVars.preference_id = 1;
        GlobalVars.bitmap_img_one = null;
        GlobalVars.submission_id = "";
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
        M1serveypart1 p1 = openPage1(signIn());
        p1.findViewById(R.id.ll_storm_water).performClick();
        assertEquals("Blocked drain", ((CheckBox) p1.findViewById(R.id.checkBox1)).getText().toString());
        assertEquals("Stagnant water", ((CheckBox) p1.findViewById(R.id.checkBox5)).getText().toString());
        p1.findViewById(R.id.btn_date).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        pickDate(day);
        String date = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        assertEquals(date, text(p1, R.id.tv_date));
        assertEquals("6.9271,79.8612", text(p1, R.id.img_ltlg));
        fill(p1, "Drain blocked near the school");

        p1.findViewById(R.id.btnSave).performClick();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close enumeration?", shadowOf(close).getMessage().toString());
        press(close, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        assertEquals("1", onlyRow().get("is_deleted"));
        assertTrue("Save does not send", Device.portal.rows("leg_survey").isEmpty());

        type(p1, R.id.etxt_problem_reason, "Drain blocked, water on the road");
        p1.findViewById(R.id.btn_submit).performClick();
        MainDrawerActivity main = opened(p1, MainDrawerActivity.class);
        assertTrue(p1.isFinishing());
        Map<String, String> row = onlyRow();
        assertEquals("1", row.get("m11"));
        assertEquals("true@false@true@false@false", row.get("m4"));
        assertEquals(date, row.get("m9"));
        assertEquals("6.9271,79.8612", row.get("m8"));
        assertEquals("Lake Road, Colombo", row.get("m10"));
        assertEquals("2", row.get("overall_status"));
        assertEquals("Drain blocked, water on the road", row.get("comment"));
        assertEquals(150, photo(row.get("m13")).getWidth());
        assertEquals("sent", "2", row.get("is_deleted"));
        List<Map<String, String>> sent = Device.portal.rows("leg_survey");
        assertEquals(1, sent.size());
        assertEquals(row.get("submission_id"), sent.get(0).get("submission_id"));
        assertEquals("1", sent.get(0).get("user_id"));
        assertEquals(row.get("m13"), sent.get(0).get("m13"));
        assertEquals(row.get("comment"), sent.get(0).get("comment"));

        // the next report from the main screen's tile is a new row; the sent one stays as it was
        main.findViewById(R.id.ll_problem_report).performClick();
        M1serveypart1 second = opened(main, M1serveypart1.class);
        assertEquals("a new report starts empty", "", text(second, R.id.etxt_problem_reason));
        fill(second, "Second drain blocked");
        second.findViewById(R.id.btnClose).performClick();
        opened(second, MainDrawerActivity.class);
        assertEquals(row, rows().get(0));
        assertEquals("2", rows().get(1).get("is_deleted"));
        assertEquals(2, Device.portal.rows("leg_survey").size());
    }

    /** Page 1's checks in their order, the three-box limit after category 13, then More issues. */
    @Test
    public void page1ChecksStopItUntilTheFormIsComplete() throws Exception {
        M1serveypart1 p1 = openPage1(signIn());
        p1.findViewById(R.id.btn_submit).performClick();
        assertEquals("Select Problem Category...", ShadowToast.getTextOfLatestToast());
        p1.findViewById(R.id.btnClose).performClick();
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());

        p1.findViewById(R.id.ll_encroachment).performClick();
        p1.findViewById(R.id.ll_storm_water).performClick();
        for (int id : new int[] {R.id.checkBox2, R.id.checkBox3, R.id.checkBox4}) {
            p1.findViewById(id).performClick();
            assertTrue(((CheckBox) p1.findViewById(id)).isChecked());
        }
        p1.findViewById(R.id.checkBox5).performClick();
        assertEquals("You can choose only three", ShadowToast.getTextOfLatestToast());
        assertTrue(!((CheckBox) p1.findViewById(R.id.checkBox5)).isChecked());

        p1.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please take a photo...", ShadowToast.getTextOfLatestToast());
        takePhoto(p1);
        assertEquals("no address from the geocoder here", "", text(p1, R.id.img_addresss));
        p1.findViewById(R.id.btn_submit).performClick();
        assertEquals("please enter location of problem!", ShadowToast.getTextOfLatestToast());
        p1.findViewById(R.id.more_issues).performClick();
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        p1.findViewById(R.id.btnSave).performClick();
        assertSame("Save without radio and description asks nothing", before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(rows().isEmpty());
        assertTrue(Device.portal.rows("leg_survey").isEmpty());

        p1.findViewById(R.id.rdb_Always6w).performClick();
        type(p1, R.id.etxt_problem_reason, "Drain overflowing");
        p1.findViewById(R.id.more_issues).performClick();
        assertEquals(M1serveypart21.class.getName(), started(p1, M1serveypart21.class).getComponent().getClassName());
        Map<String, String> row = onlyRow();
        assertEquals("false@true@true@true@false", row.get("m4"));
        assertEquals("1", row.get("overall_status"));
        assertEquals("1", row.get("is_deleted"));
    }

    /** The date picker refuses a day after today and keeps the date shown. */
    @Test
    public void futureIssueDateIsRefused() throws Exception {
        M1serveypart1 p1 = openPage1(signIn());
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        assertEquals(today, text(p1, R.id.tv_date));
        p1.findViewById(R.id.btn_date).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(tomorrow);
        assertEquals("Issue date can not be greater than current date...", ShadowToast.getTextOfLatestToast());
        assertEquals(today, text(p1, R.id.tv_date));
    }

    /** Job 3: the thanks screen uploads the submission, offers mail, goes back to page 1, opens news. */
    @Test
    public void thanksScreenUploadsMailsGoesBackAndOpensNews() throws Exception {
        M1serveypart1 p1 = openPage1(signIn());
        fill(p1, "Bin not emptied");
        p1.findViewById(R.id.btnSave).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        ThanksActivity thanks = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        thanks.findViewById(R.id.btnsubmit).performClick();
        assertTrue("uploaded", Device.pump(() -> !Device.portal.rows("leg_survey").isEmpty()
                && thanks.findViewById(R.id.txtUploadingMsg).getVisibility() == View.INVISIBLE, 20000));
        assertEquals(GlobalVars.submission_id, Device.portal.rows("leg_survey").get(0).get("submission_id"));
        assertEquals("2", onlyRow().get("is_deleted"));

        thanks.findViewById(R.id.btnTweet).performClick();
        Intent chooser = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        thanks.findViewById(R.id.btnPrev).performClick();
        M1serveypart1 back = opened(thanks, M1serveypart1.class);
        assertEquals("Bin not emptied", text(back, R.id.etxt_problem_reason));

        ThanksActivity again = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        again.findViewById(R.id.btnNews).performClick();
        M1serveypart3 news = opened(again, M1serveypart3.class);
        assertEquals(Device.portal.rows("news").size(), ((ListView) news.findViewById(R.id.lv_news)).getAdapter().getCount());
    }

    /** Job 4: Login's prompt on a partial record: Yes reopens page 1 on it, Discard marks it discarded. */
    @Test
    public void loginPromptResumesOrDiscardsAPartialRecord() throws Exception {
        Map<String, String> saved = partialRecord();
        Login login = signInLocally();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is a partial record.Would you like to complete", shadowOf(prompt).getMessage().toString());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        opened(login, M1serveypart1.class);
        assertEquals(saved.get("leg_survey_id"), String.valueOf(GlobalVars.id));
        assertTrue(GlobalVars.update);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("delete from users"); // the drawer's Log out: the next sign-in goes to the portal
        db.close();
        Login again = typeCredentials();
        assertTrue("the record is offered again", Device.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt
                && shadowOf(prompt).getMessage().equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 60000));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        press(second, DialogInterface.BUTTON_NEGATIVE);
        opened(again, MainDrawerActivity.class);
        Map<String, String> row = onlyRow();
        assertEquals("3", row.get("is_deleted"));
        assertEquals("-1", row.get("page_status"));

        loggedOut();
        opened(signInLocally(), MainDrawerActivity.class);
    }

    /** A resumed record shows what was saved; Next rewrites the same row (category, photo, place kept) and sends it. */
    @Test
    public void resumedPartialRecordIsCompletedInTheSameRow() throws Exception {
        Map<String, String> saved = partialRecord();
        Login login = signInLocally();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        M1serveypart1 p1 = opened(login, M1serveypart1.class);
        assertTrue(((CheckBox) p1.findViewById(R.id.checkBox1)).isChecked());
        assertTrue(((CheckBox) p1.findViewById(R.id.checkBox3)).isChecked());
        assertTrue(((RadioButton) p1.findViewById(R.id.rdb_Rarely6w)).isChecked());
        assertEquals("Water stands in the drain", text(p1, R.id.etxt_problem_reason));

        type(p1, R.id.etxt_problem_reason, "Water stands in the drain for a week");
        p1.findViewById(R.id.btnClose).performClick();
        opened(p1, MainDrawerActivity.class);
        Map<String, String> row = onlyRow();
        assertEquals(saved.get("submission_id"), row.get("submission_id"));
        assertEquals("category kept", "1", row.get("m11"));
        assertEquals("photo kept", 150, photo(row.get("m13")).getWidth());
        assertEquals("true@false@true@false@false", row.get("m4"));
        assertEquals("address kept (onResume's empty geocoder answer is not written)", "Lake Road, Colombo", row.get("m10"));
        assertEquals("Water stands in the drain for a week", row.get("comment"));
        assertEquals("2", row.get("is_deleted"));
        assertEquals(row.get("m11"), Device.portal.rows("leg_survey").get(0).get("m11"));
    }

    // ---- helpers ----

    /** Signs in as the portal's citizen on a fresh Login and brings up the main screen it opens. */
    private static MainDrawerActivity signIn() throws Exception {
        Login login = typeCredentials();
        return opened(login, MainDrawerActivity.class);
    }

    /** A fresh Login (its start-up copies the DB asset and updates tables), credentials typed, Sign in. */
    private static Login typeCredentials() throws Exception {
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
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The user's state after homePage's Log Out (cf.update_status("0")), which no view reaches. */
    private static void loggedOut() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update users set is_deleted=0");
        db.close();
    }

    /** Page 1 filled and saved with "Close enumeration?" Yes (home), then logged out: a partial record. */
    private static Map<String, String> partialRecord() throws Exception {
        M1serveypart1 p1 = openPage1(signIn());
        fill(p1, "Water stands in the drain");
        p1.findViewById(R.id.btnSave).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successfully saved", ShadowToast.getTextOfLatestToast());
        opened(p1, MainDrawerActivity.class);
        loggedOut();
        Map<String, String> row = onlyRow();
        assertEquals("1", row.get("is_deleted"));
        assertEquals("1", row.get("page_status"));
        return row;
    }

    private static M1serveypart1 openPage1(MainDrawerActivity main) throws Exception {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_second_layout));
        return opened(main, M1serveypart1.class);
    }

    /** Storm-water tile, boxes 1 and 3, second radio, a photo, a typed address and the description. */
    private static void fill(M1serveypart1 p1, String description) {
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
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        shadowOf(p1).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
    }

    private static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a dialog button; the dialog delivers the click through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap photo(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull("m13 holds a JPEG", b);
        return b;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the app's queued AsyncTasks (serial executor) have run their background part. */
    private static void drainTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the activity of that class `from` starts (within the wait), others skipped. */
    private static Intent started(Activity from, Class<? extends Activity> type) throws Exception {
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
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static List<Map<String, String>> rows() {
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
        assertEquals(1, all.size());
        return all.get(0);
    }
}
