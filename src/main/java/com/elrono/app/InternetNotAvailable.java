/*
 * Shown when no connection is available; pressing Retry checks connectivity through
 * Commonfunctions and, when online, opens MainDrawerActivity and finishes this screen so Back does
 * not return here. While still offline the screen stays as it is.
 */
package com.elrono.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class InternetNotAvailable extends Activity
{
	Button btn_retry;

	Commonfunctions cf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internet_not_available);
		cf=new Commonfunctions(this);

		// From Lollipop on, content is laid out behind the status bar, with a stable layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		btn_retry = (Button) findViewById(R.id.btn_retry);
		btn_retry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cf.isOnline())
				{
					gotoServiceModule();
				}
				else
				{
					Intent intent=new Intent(InternetNotAvailable.this,InternetNotAvailable.class);
				}
			}
		});
	}

	public void gotoServiceModule()
		  {

			Intent i = new Intent(getApplicationContext(), MainDrawerActivity.class);
			startActivity(i);
			finish();
		}


}
