/*
 * Issue 5: the account screens (register with OTP, forgot password, change password, Facebook
 * link, log out), reached from Login or the main screen's drawer, against the replacement portal.
 */
package com.elrono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;
import device.Device;
import facebook.FB_MainActivity;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Each test drives real screens through Robolectric, starting from Login, and judges the outcome
 * in three places: toasts and dialogs through the Robolectric shadows, the app's database through
 * count(), and the server side through Device.portal (user, rows, lastOtp). Screens are reached
 * only by clicking, and Device.follow gets the screen a click opened.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** A Sinhala password whose MD5 starts with a zero, and that MD5 as the portal keeps it. */
    private static final String ZERO_PASS = "\u0db8\u0dd4\u0dbb\u0db4\u0daf\u0dba10",
            ZERO_MD5 = "0425619fa8771ada1c75caf0ad18e535";

    /**
     * Runs before every test; GlobalVars fields are static, so preference_id is set here to give
     * each test the same starting value whatever an earlier test left in it.
     */
    @Before
    public void setUp() throws Exception {
        Device.prepare();
        Device.grantAll();
        GlobalVars.preference_id = 1;
    }

    /**
     * JUnit runs this after every test, also after a failure, so each test's portal is stopped.
     */
    @After
    public void tearDown() {
        Device.portal.stop();
    }

    // ---- jobs ----

    @Test
    public void registerWithPickListsAndOtpCreatesUserWhoSignsIn() throws Exception {
        Register rg = openRegister();
        Spinner province = rg.findViewById(R.id.spn_name1), district = rg.findViewById(R.id.spn_name2),
                lg = rg.findViewById(R.id.spn_name3), ulb = rg.findViewById(R.id.spn_district);
        // The pick lists cascade: province has three entries, picking position 1 (Central) fills
        // district with three entries starting at Kandy, and picking Kandy fills the local body
        // list starting at Kandy Municipal Council.
        assertEquals(3, province.getCount());
        pick(province, 1); // Central
        assertEquals("Kandy", district.getItemAtPosition(0).toString());
        assertEquals(3, district.getCount());
        pick(district, 0);
        assertEquals("Kandy Municipal Council", lg.getItemAtPosition(0).toString());
        pick(lg, 0);
        assertEquals("Please Select ULB", ulb.getItemAtPosition(0).toString());
        // The ULB list holds a "Please Select ULB" entry at position 0 plus three more, so
        // pick(ulb, 2) below chooses the second real entry.
        assertEquals(4, ulb.getCount());
        assertEquals(4, ((Spinner) rg.findViewById(R.id.spn_name_type)).getCount());
        fillRegister(rg, "nimal", "0770000001");
        pick(ulb, 2);
        // Choosing deny lets submit through without the agency type, agency name and designation
        // that registerChecksInOrder must fill after clicking rdb_accept.
        rg.findViewById(R.id.rdb_deny).performClick();
        rg.findViewById(R.id.btn_register_submit).performClick();

        // The code the portal received for this mobile must equal the one the app kept in
        // GlobalVars.OTP.
        String otp = Device.portal.lastOtp("0770000001");
        assertEquals(String.valueOf(GlobalVars.OTP), otp);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Builds a code that is surely wrong: if the real one is 123456 the test types 654321,
        // otherwise 123456.
        type(d.findViewById(R.id.editTextOtp), otp.equals("123456") ? "654321" : "123456");
        d.findViewById(R.id.buttonConfirm).performClick();
        assertEquals("You have Entered Wrong OPT !", ShadowToast.getTextOfLatestToast());
        // A wrong code gives a toast and creates no portal user; the same dialog then takes the
        // right code.
        assertNull(Device.portal.user("nimal"));
        type(d.findViewById(R.id.editTextOtp), otp);
        d.findViewById(R.id.buttonConfirm).performClick();

        assertEquals("User name successfully created !", ShadowToast.getTextOfLatestToast());
        Map<String, String> u = Device.portal.user("nimal");
        assertNotNull(u);
        assertEquals("nimal@example.com", u.get("email"));
        assertEquals("2", u.get("user_type_id"));
        // Ids as the portal stores them: Central is province 2, Kandy district 4, Kandy Municipal
        // Council local body 7.
        assertEquals("2", u.get("province_id"));
        assertEquals("4", u.get("district_id"));
        assertEquals("7", u.get("lg_id"));
        assertEquals("Kandy Municipal Council", u.get("ulb_name"));
        assertEquals("123456789012", u.get("aadhar"));
        // Register finishes and opens Login, whose start-up table work runs again, hence
        // awaitTables before signing in.
        Login login = Device.follow(rg, Login.class).get();
        assertTrue(rg.isFinishing());
        awaitTables();
        // The new account signs in with the password fillRegister typed, "secret1".
        signInOn(login, "nimal", "secret1");
    }

    @Test
    public void liveUserNameCheck() throws Exception {
        Register rg = openRegister();
        EditText name = rg.findViewById(R.id.et_nusername), pass = rg.findViewById(R.id.et_nuser_pass);
        // The password field is typed after each name, and only then are the name's error and
        // is_user_available read: "citizen" exists on the portal and gives 1, "freshname" does not
        // and gives 0.
        type(name, "citizen");
        type(pass, "s");
        assertEquals("User name is unavailable", String.valueOf(name.getError()));
        assertEquals(1, rg.is_user_available);
        type(name, "freshname");
        // The earlier error is cleared by hand so the assertNull below proves that the free name
        // sets none.
        name.setError(null);
        type(pass, "se");
        assertNull(name.getError());
        assertEquals(0, rg.is_user_available);
    }

    @Test
    public void forgotPasswordRecordsResetAndReturnsToLogin() throws Exception {
        ForgetPassword fp = openForgetPassword();
        type(fp.findViewById(R.id.et_user_name), "citizen");
        type(fp.findViewById(R.id.et_email_id), "citizen@example.com");
        fp.findViewById(R.id.btn_forget_submit).performClick();
        // Submitting finishes in the background; the test waits, with a limit of 20000, until the
        // screen finishes.
        assertTrue(Device.pump(() -> fp.isFinishing(), 20000));
        assertEquals("Link has been send to your email id", ShadowToast.getTextOfLatestToast());
        // The request reaches the portal as a reset_requests row naming the user, and Login is the
        // screen started after it.
        assertEquals("citizen", Device.portal.rows("reset_requests").get(0).get("user_name"));
        assertTrue(started(Login.class));
    }

    @Test
    public void changePasswordThenNewWorksAndOldFails() throws Exception {
        // A copy of citizen's portal row becomes user ruwan with id 3 and ZERO_MD5 as stored hash,
        // so signing in and the old-password check pass only if the app's hash text keeps the
        // leading zero of the 32-digit hex form.
        Map<String, String> u = Device.portal.user("citizen");
        u.put("user_id", "3");
        u.put("user_name", "ruwan");
        u.put("user_password", ZERO_MD5);
        Device.portal.add("users", u);
        ChangePassword cp = openChangePassword("ruwan", ZERO_PASS);
        type(cp.findViewById(R.id.et_old_password), ZERO_PASS);
        type(cp.findViewById(R.id.et_new_password), "Newpass@123");
        type(cp.findViewById(R.id.et_con_password), "Newpass@123");
        cp.findViewById(R.id.btn_changepass_submit).performClick();
        assertTrue(Device.pump(() -> cp.isFinishing(), 20000));
        assertEquals("Your Password has been changed...", ShadowToast.getTextOfLatestToast());
        // The portal must now hold Login.md5 of the new password.
        assertEquals(Login.md5("Newpass@123"), Device.portal.user("ruwan").get("user_password"));

        Login login = Device.follow(cp, Login.class).get();
        assertFalse("the remembered login ended", login.isFinishing());
        awaitTables();
        type(login.findViewById(R.id.etxtuser), "ruwan");
        type(login.findViewById(R.id.etxtPIN), ZERO_PASS);
        login.findViewById(R.id.btnSubmit).performClick();
        // The old password now fails: the test waits for the "Invalid User!!!" toast, checks that
        // MainDrawerActivity was not the screen started, and then signs in with the new password.
        assertTrue(Device.pump(() -> ShadowToast.showedToast("Invalid User!!!"), 20000));
        assertFalse(started(MainDrawerActivity.class));
        signInOn(login, "ruwan", "Newpass@123");
    }

    @Test
    public void facebookLinkOpensStandIn() throws Exception {
        Login login = openLogin();
        login.findViewById(R.id.tv_facebook).performClick();
        assertTrue(started(FB_MainActivity.class));
    }

    @Test
    public void logOutNoClosesYesWipesTablesAndOpensLogin() throws Exception {
        MainDrawerActivity main = signIn("citizen", "citizen123");
        // Every table named here must hold rows after signing in; count returns -1 for a table it
        // can't read, which also fails the > 0 check.
        String[] tables = {"users", "news", "property_applicant_data", "property_comment_download", "zone",
                "road", "ulb", "approve_time"};
        for (String t : tables) assertTrue(t, count(t) > 0);
        drawer(main, R.id.log_out);
        Dialog d = ShadowDialog.getLatestDialog();
        // No only closes the dialog: the users row stays and the main screen stays open.
        d.findViewById(R.id.txt_no).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, count("users"));
        assertFalse(main.isFinishing());
        drawer(main, R.id.log_out);
        // Yes empties every listed table, finishes the main screen and opens Login.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes).performClick();
        for (String t : tables) assertEquals(t, 0, count(t));
        assertTrue(main.isFinishing());
        assertTrue(started(Login.class));
    }

    // ---- the checks that stop each form ----

    @Test
    public void registerChecksInOrder() throws Exception {
        // Each submit fixes the field named by the previous message and leaves the next check
        // failing, so the messages appear in the order the form checks its fields.
        Register rg = openRegister();
        Spinner ulb = rg.findViewById(R.id.spn_district);
        pick(rg.findViewById(R.id.spn_name1), 1); // Central
        pick(rg.findViewById(R.id.spn_name2), 0); // Kandy
        pick(rg.findViewById(R.id.spn_name3), 1); // Gampola Urban Council
        fillRegister(rg, "citizen", "0770000002");
        // An existing user name, "citizen", is refused while the other fields are filled.
        submit(rg, "user name is already register");
        type(rg.findViewById(R.id.et_nusername), "kamal");
        type(rg.findViewById(R.id.et_nuser_fname), "");
        submit(rg, "Please Enter Name");
        type(rg.findViewById(R.id.et_nuser_fname), "Kamal");
        type(rg.findViewById(R.id.et_nuser_pass), "");
        submit(rg, "Please Enter Password");
        type(rg.findViewById(R.id.et_nuser_pass), "abc");
        // Three letters are too short for the six the message names; "secret1" with seven passes.
        submit(rg, "You must have minimum 6 characters in your password");
        type(rg.findViewById(R.id.et_nuser_pass), "secret1");
        type(rg.findViewById(R.id.et_nuser_passc), "");
        submit(rg, "Please Enter Confirm Password");
        type(rg.findViewById(R.id.et_nuser_passc), "secret2");
        type(rg.findViewById(R.id.econtact), "");
        // Contact is checked before the password match: with confirmation "secret2" and an empty
        // contact the contact message comes first, and the mismatch shows only once the contact is
        // back.
        submit(rg, "Please Enter Contact Number");
        type(rg.findViewById(R.id.econtact), "0770000002");
        submit(rg, "Password and Confirm Password Does Not Match");
        type(rg.findViewById(R.id.et_nuser_passc), "secret1");
        type(rg.findViewById(R.id.et_nuser_mailid), "");
        submit(rg, "Please Enter Email Id");
        // "kamal@example" is refused, while the address accepted below mixes capitals, a dot in
        // the part before "@" and a hyphen in the domain.
        type(rg.findViewById(R.id.et_nuser_mailid), "kamal@example");
        submit(rg, "Please Enter Valid Email Id");
        type(rg.findViewById(R.id.et_nuser_mailid), "Kamal.P@mail-2.Example.lk");
        // A single space counts as an empty address.
        type(rg.findViewById(R.id.et_nuser_address), " ");
        submit(rg, "Please Enter Your Address");
        type(rg.findViewById(R.id.et_nuser_address), "1 Hill Street");
        type(rg.findViewById(R.id.et_aadhar), "");
        submit(rg, "Please Enter Your Aadhar Number");
        type(rg.findViewById(R.id.et_aadhar), "123456789012");
        // The ULB list still sits on its position-0 entry, which draws "Please Select District";
        // pick(ulb, 1) clears it.
        submit(rg, "Please Select District");
        pick(ulb, 1);
        submit(rg, "Select User Category !");
        // Choosing accept adds three more checks: agency type, agency name and designation.
        rg.findViewById(R.id.rdb_accept).performClick();
        submit(rg, "Please Select Agency type !");
        pick(rg.findViewById(R.id.spn_name_type), 1);
        submit(rg, "Please type agency name");
        type(rg.findViewById(R.id.et62), "Kandy MC");
        submit(rg, "Please type designation");
        // While any check still failed, no OTP was sent and no user was created.
        assertNull("no OTP was sent", Device.portal.lastOtp("0770000002"));
        assertNull(Device.portal.user("kamal"));
        type(rg.findViewById(R.id.et63), "Engineer");
        rg.findViewById(R.id.btn_register_submit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d.findViewById(R.id.editTextOtp), Device.portal.lastOtp("0770000002"));
        d.findViewById(R.id.buttonConfirm).performClick();
        Map<String, String> u = Device.portal.user("kamal");
        // The saved ids follow the lists as shown: Central 2, Kandy 4, Gampola Urban Council 8.
        assertEquals("the shown province, district and local body", "2 4 8",
                u.get("province_id") + " " + u.get("district_id") + " " + u.get("lg_id"));
    }

    @Test
    public void forgotPasswordChecksAndUnknownEmail() throws Exception {
        ForgetPassword fp = openForgetPassword();
        // Empty fields draw the All_fields alert under the warning title; alert() dismisses each
        // one before the next click.
        fp.findViewById(R.id.btn_forget_submit).performClick();
        alert(fp.getString(R.string.All_fields), fp.getString(R.string.warning));
        type(fp.findViewById(R.id.et_user_name), "citizen");
        type(fp.findViewById(R.id.et_email_id), "a@b.lk");
        fp.findViewById(R.id.btn_forget_submit).performClick();
        alert("Enter Invalid Email...", fp.getString(R.string.warning));
        type(fp.findViewById(R.id.et_email_id), "citizen.example.com");
        fp.findViewById(R.id.btn_forget_submit).performClick();
        alert(fp.getString(R.string.EmailPattern), fp.getString(R.string.warning));
        type(fp.findViewById(R.id.et_email_id), "nobody@example.com");
        // With no active network the app shows no_connectivity under the error title.
        offline(true);
        fp.findViewById(R.id.btn_forget_submit).performClick();
        alert(fp.getString(R.string.no_connectivity), fp.getString(R.string.error));
        offline(false);
        fp.findViewById(R.id.btn_forget_submit).performClick();
        // An address the portal doesn't know gives a toast, keeps the screen open and records no
        // reset request.
        assertTrue(Device.pump(() -> "Invalid User/ E-mail ID".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(fp.isFinishing());
        assertTrue(Device.portal.rows("reset_requests").isEmpty());
    }

    @Test
    public void changePasswordChecksAndWrongOldPassword() throws Exception {
        ChangePassword cp = openChangePassword("citizen", "citizen123");
        String warning = cp.getString(R.string.warning);
        cp.findViewById(R.id.btn_changepass_submit).performClick();
        alert(cp.getString(R.string.All_fields), warning);
        type(cp.findViewById(R.id.et_old_password), "wrong123");
        // The wrong old password is refused first, although the new one is also too short.
        type(cp.findViewById(R.id.et_new_password), "Ab@1");
        type(cp.findViewById(R.id.et_con_password), "Ab@1");
        cp.findViewById(R.id.btn_changepass_submit).performClick();
        alert(cp.getString(R.string.oldPasswordNotMatch), warning);
        type(cp.findViewById(R.id.et_old_password), "citizen123");
        // With the right old password, the four-character "Ab@1" now fails the minimum length of
        // eight.
        cp.findViewById(R.id.btn_changepass_submit).performClick();
        alert("Invalid Password. Enter minimum 8 digit...", warning);
        // "abcdefgh1" is long enough but has no capital letter or symbol and draws the
        // Passwordpattern alert; "Newpass@123" passes it.
        type(cp.findViewById(R.id.et_new_password), "abcdefgh1");
        cp.findViewById(R.id.btn_changepass_submit).performClick();
        alert(cp.getString(R.string.Passwordpattern), warning);
        type(cp.findViewById(R.id.et_new_password), "Newpass@123");
        type(cp.findViewById(R.id.et_con_password), "Newpass@124");
        cp.findViewById(R.id.btn_changepass_submit).performClick();
        alert(cp.getString(R.string.PasswordNotMatch), warning);
        type(cp.findViewById(R.id.et_con_password), "Newpass@123");
        offline(true);
        cp.findViewById(R.id.btn_changepass_submit).performClick();
        alert(cp.getString(R.string.no_connectivity), cp.getString(R.string.error));
        assertFalse(cp.isFinishing());
        // None of the failed attempts reached the portal: the stored hash is still that of
        // "citizen123".
        assertEquals(Login.md5("citizen123"), Device.portal.user("citizen").get("user_password"));
    }

    // ---- helpers ----

    /** Login up, its database copied and its start-up table work (ULB download) done. */
    private static Login openLogin() throws Exception {
        // setup() takes the activity through create, start and resume before the helper waits.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        awaitTables();
        return login;
    }

    private static void awaitTables() throws Exception {
        // Three ulb rows mark the download as done; count's -1 while the database can't be read
        // keeps the wait going.
        assertTrue("Login's start-up filled ulb", Device.pump(() -> count("ulb") == 3, 20000));
    }

    private static Register openRegister() throws Exception {
        Login login = openLogin();
        login.findViewById(R.id.tv_register).performClick();
        return Device.follow(login, Register.class).get();
    }

    private static ForgetPassword openForgetPassword() throws Exception {
        Login login = openLogin();
        login.findViewById(R.id.tv_forget_pass).performClick();
        // The forgot-password link finishes Login, which is checked before taking the new screen.
        assertTrue(login.isFinishing());
        return Device.follow(login, ForgetPassword.class).get();
    }

    private static ChangePassword openChangePassword(String user, String password) throws Exception {
        MainDrawerActivity main = signIn(user, password);
        drawer(main, R.id.change_password);
        return Device.follow(main, ChangePassword.class).get();
    }

    private static MainDrawerActivity signIn(String user, String password) throws Exception {
        return signInOn(openLogin(), user, password);
    }

    private static MainDrawerActivity signInOn(Login login, String user, String password) throws Exception {
        type(login.findViewById(R.id.etxtuser), user);
        type(login.findViewById(R.id.etxtPIN), password);
        login.findViewById(R.id.btnSubmit).performClick();
        assertTrue("signed in", Device.pump(() -> started(MainDrawerActivity.class), 30000));
        return Device.follow(login, MainDrawerActivity.class).get();
    }

    private static void drawer(MainDrawerActivity main, int item) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // The menu item goes straight to onNavigationItemSelected without opening the drawer, and
        // idle() then runs what the handler posted.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    private static void fillRegister(Register rg, String user, String mobile) {
        type(rg.findViewById(R.id.et_nuser_fname), "Nimal");
        type(rg.findViewById(R.id.et_nuser_lname), "Silva");
        type(rg.findViewById(R.id.et_nusername), user);
        type(rg.findViewById(R.id.et_nuser_pass), "secret1");
        type(rg.findViewById(R.id.et_nuser_passc), "secret1");
        type(rg.findViewById(R.id.econtact), mobile);
        type(rg.findViewById(R.id.et_nuser_mailid), user + "@example.com");
        type(rg.findViewById(R.id.et_nuser_address), "4 Temple Road, Kandy");
        type(rg.findViewById(R.id.et_aadhar), "123456789012");
    }

    private static void submit(Register rg, String message) {
        rg.findViewById(R.id.btn_register_submit).performClick();
        idle();
        // Reads the latest toast, so two submits in a row that showed the same message could not
        // be told apart; in registerChecksInOrder each message differs from the one before.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void alert(String message, String title) {
        idle();
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(a.isShowing());
        assertEquals(message, String.valueOf(shadowOf(a).getMessage()));
        assertEquals(title, String.valueOf(shadowOf(a).getTitle()));
        // Dismissed so that, if the next click shows no alert, the next alert() finds this dialog
        // no longer showing and fails.
        a.dismiss();
    }

    private static void type(android.view.View field, String text) {
        ((EditText) field).setText(text);
    }

    private static void pick(Spinner s, int position) {
        // setSelection without animation, then idle() so the selection listener runs and fills any
        // dependent list before the position is checked.
        s.setSelection(position, false);
        idle();
        assertEquals(position, s.getSelectedItemPosition());
    }

    private static void idle() {
        // Runs every task queued on the main looper, including work posted by clicks and
        // selections.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // null active network info means no connection; otherwise a connected Wi-Fi network is
        // set.
        shadowOf(cm).setActiveNetworkInfo(off ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    /** Whether the activity started last (by any screen) is of that class. */
    private static boolean started(Class<? extends Activity> type) {
        // peek leaves the recorded intent in place for later calls; an intent without a component
        // never matches.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(type.getName());
    }

    /** Rows in a table of the app's database; -1 while it can't be read. */
    private static int count(String table) {
        try {
            // Opens its own read-only handle on each call and closes it, apart from the app's
            // MyDbHelper handle.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(FinalVars.DATABASE_FILE_PATH, null,
                    SQLiteDatabase.OPEN_READONLY);
            // The table name goes straight into the SQL text; the callers pass only fixed names.
            try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
                c.moveToFirst();
                return c.getInt(0);
            } finally {
                db.close();
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or table, counts as -1.
            return -1;
        }
    }
}
