package facebook;

/*
 * Stand-in for the Facebook sign-in screen. Facebook sign-in (a third-party service) is not
 * rebuilt in this build: this screen only says so and leads back to Login.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrono.app.Login;
import com.elrono.app.R;

public class FB_MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_main_activity);
	}

	/**
	 * A new Login is started and this screen finishes, so pressing back from Login never returns
	 * here.
	 */
	public void backToLogin(View v) {
		startActivity(new Intent(this, Login.class));
		finish();
	}
}
