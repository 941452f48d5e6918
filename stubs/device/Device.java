/*
 * Stand-in for the phone the app runs on: Robolectric is the host. It gives the app mounted
 * external storage (with its download folder) and FinalVars' folders under it (nothing writes
 * /sdcard on the host), a switched-on GPS, the replacement portal (stubs/portal) running,
 * trusted and set as GlobalVars.API_LINK, and a user who answers the app's permission request.
 * Used by the README start (stubs/start/AppStart) and by the tests.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import com.elrono.app.FinalVars;
import com.elrono.app.GlobalVars;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import portal.Portal;

public final class Device {
    public static Portal portal;

    private Device() {
    }

    /** Storage mounted, GPS on, a fresh portal running; the app's process-wide flags back at their defaults. */
    public static Portal prepare() throws Exception {
        // Storage is always mounted here; on a phone it can be unmounted or removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String sd = Environment.getExternalStorageDirectory().getPath();
        FinalVars.SDCARD = sd;
        FinalVars.SRI_DIR = sd + FinalVars.DS + "cap_data";
        FinalVars.SRI_DB_DIR = FinalVars.SRI_DIR + FinalVars.DS + "data";
        FinalVars.SRI_IMAGE_DIR = FinalVars.SRI_DIR + FinalVars.DS + "images";
        FinalVars.SRI_VIDEO_DIR = FinalVars.SRI_DIR + FinalVars.DS + "videos";
        FinalVars.DATABASE_FILE_PATH = FinalVars.SRI_DB_DIR + FinalVars.DS + FinalVars.DATABASE_FILE_NAME;
        new File(sd, "download").mkdirs(); // a phone's storage has its download folder
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is always on here; on a phone the user can switch it off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GlobalVars.EXIT_APP = false;
        GlobalVars.version_update = false;
        GlobalVars.APP_Update = false;
        GlobalVars.Permission_status = false;
        if (portal != null) {
            portal.stop();
        }
        Portal.trustHost();
        portal = Portal.start();
        GlobalVars.API_LINK = portal.url();
        GlobalVars.API_LINK_enaksha = portal.url();
        GlobalVars.UPDATE_LINK = portal.url();
        return portal;
    }

    /** Grants every permission of the manifest, as a user who went through the splash before. */
    public static void grantAll() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
    }

    /** The user taps Allow (or Deny) on the app's last permission request. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // All permissions get one answer here; a phone's user can grant some of a request and deny
        // others.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper (AsyncTask results, posted work) until the condition holds or the time is up. */
    public static boolean pump(BooleanSupplier until, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /** The activity that `from` started last, brought up as the system would; null if none. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !next.getComponent().getClassName().equals(type.getName())) {
            return null;
        }
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File shoot(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File out = new File("target/screens/" + name + ".png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
