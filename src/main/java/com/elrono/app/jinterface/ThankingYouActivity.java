package com.elrono.app.jinterface;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elrono.app.R;

/**
 * Confirmation shown after Application's upload succeeded. Application has finished itself, so
 * closing this screen returns to MainDrawerActivity below it.
 */
public class ThankingYouActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thanking_you_activity);
    }

    /**
     * Finishing is enough here because Application has already finished, so MainDrawerActivity is
     * the screen shown beneath.
     */
    public void btnHome(View v) {
        finish();
    }
}
