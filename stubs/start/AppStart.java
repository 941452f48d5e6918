/*
 * The README start: runs the app from its launcher, SplashScreen, inside Robolectric (the host),
 * with the replacement portal running (stubs/portal) and the device stand-in (stubs/device).
 * It follows the program's own flow to the Login screen, answering the permission request as a
 * user would, and writes a PNG of each screen it shows under target/screens/.
 * Run: mvn -q test -Dtest=AppStart
 */
package start;

import android.os.Looper;
import com.elrono.app.Login;
import com.elrono.app.SplashScreen;
import device.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Device.prepare();
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("screen: " + Device.shoot(splash, "1-splash"));
        assertTrue("the splash asks for its permissions",
                Device.pump(() -> shadowOf(splash).getLastRequestedPermission() != null, 20000));
        Device.answerPermissions(splash, true);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<Login> login = Device.follow(splash, Login.class);
        assertNotNull("Login opens after the permissions are granted", login);
        Device.pump(() -> false, 2000);
        System.out.println("screen: " + Device.shoot(login.get(), "2-login"));
        Device.portal.stop();
    }
}
