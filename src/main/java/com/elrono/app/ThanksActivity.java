/*
 * Shows the screen after a report is finished. The submit button runs a short progress loop on a
 * worker thread. If the device is online it then passes GlobalVars.submission_id to
 * Commonfunctions for upload, and view changes go back to the UI thread through a shared Handler.
 * The other buttons navigate using GlobalVars: back to the survey page recorded in
 * GlobalVars.Page, home, or to another survey part. The back key opens a confirm-exit dialog whose
 * wording depends on GlobalVars.preference_id, and onResume obeys the shared EXIT_APP flag by
 * restarting at the splash screen.
 */
package com.elrono.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ThanksActivity extends Activity {



	ProgressDialog pDialog;
	TextView lblUserName,lblUpdate;
	Commonfunctions cf;
	TextView uploadingMsg;
	private ProgressBar progressBar;
	/**
	 * Read by the worker loop and by runnables posted to the UI thread. It is never reset, so once
	 * it reaches 10 a later press skips the loop and uploads at once.
	 */
	private int progressStatus = 0;
	/**
	 * Created with the activity on the UI thread, so runnables the worker thread posts here run on
	 * the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Static, so the count survives across presses and across instances of this activity; each
	 * doSomeWork call adds one.
	 */
	private static int progress=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Allows disk and network work on the main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thanks);

		Log.e("ThanksActivity.java", "onCreate called");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		cf = new Commonfunctions(this);
		uploadingMsg=(TextView) findViewById(R.id.txtUploadingMsg);


		if (!cf.isOnline()) {
			cf.showMsg("Internet not available" );
		}

	}

	@Override
	public void onResume() {
		super.onResume();


		// The flag is cleared before the splash screen starts, so it is acted on only once.
		// finish() then removes this screen from the back stack.
		if (GlobalVars.EXIT_APP){
			GlobalVars.EXIT_APP = false;
			Intent login = new Intent(ThanksActivity.this, SplashScreen.class);
			startActivity(login);
			finish();
		}
	}


	public void btnsubmit(final View vw)
	{
		// One upload at a time: the button is enabled again when this one has finished.
		vw.setEnabled(false);
		TextView uploadingMsg=(TextView) findViewById(R.id.txtUploadingMsg);
		uploadingMsg.setVisibility(View.VISIBLE);


		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);

		// Advance the progress in steps, then upload on this worker thread
		new Thread(new Runnable() {
			public void run() {

				// When both counters start at 0, the loop runs ten times with about a 100 ms sleep
				// each, so the bar climbs from 1 to 10 in roughly a second before the upload.
				while (progressStatus < 10) {
					progressStatus = doSomeWork();
					handler.post(new Runnable()
					{
						public void run() {


							progressBar.setProgress(progressStatus);
						}
					});
				}

				// The upload runs here, off the UI thread, after the last progress step; the view
				// changes are posted to the UI thread once it is done.
				SendtoServer();
				handler.post(new Runnable() {
					public void run() {
						progressBar.setVisibility(View.GONE);
						uploadingMsg.setVisibility(View.INVISIBLE);
						vw.setEnabled(true);
					}
				});
			}
			private int doSomeWork() {
				try {

					Thread.sleep(100);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				// Pre-increment returns the new count: 0 becomes 1 and 1 is returned, and the loop
				// ends when this reaches 10.
				return ++progress;
			}
		}).start();

	}
	public void SendtoServer()
	{
		// Runs on btnsubmit's worker thread; btnsubmit then hides the message on the UI thread,
		// whether or not anything was sent.
		if(cf.isOnline())
		{

			Log.i("GlobalVars.VFNAME", "" + GlobalVars.VFNAME);
			// When offline, nothing is sent and no message is shown from this method.
			cf.sendLEGProjectToServer(GlobalVars.submission_id);

		}
	}

	public void btnTweet(View vw) {

			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
			email.putExtra(Intent.EXTRA_SUBJECT, "Hi");
			email.putExtra(Intent.EXTRA_TEXT, "hello");

			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email, "Choose an Email client :"));




	}
	public void btnPrev(View vw) {


		// Set to true on every path out of this method; btnHome and homePage.btnNext set it back
		// to false.
		GlobalVars.back = true;

		// Pages 7 to 4 map in order to part24 down to part21; any other value falls back to the
		// first survey part.
		if(GlobalVars.Page == 7)
		{
			Intent intent = new Intent(this, M1serveypart24.class );
			startActivity(intent);
			finish();
		}
		else if(GlobalVars.Page == 6)
		{
			Intent intent = new Intent(this, M1serveypart23.class );
			startActivity(intent);
			finish();
		}
		else if(GlobalVars.Page == 5)
		{
			Intent intent = new Intent(this, M1serveypart22.class );
			startActivity(intent);
			finish();
		}
		else if(GlobalVars.Page == 4)
		{
			Intent intent = new Intent(this, M1serveypart21.class );
			startActivity(intent);
			finish();
		}
		else
		{
			Intent intent = new Intent(this, M1serveypart1.class );
			startActivity(intent);
			finish();
		}
	}
	public void btnHome(View vw) {
		Intent login = new Intent(this, MainDrawerActivity.class);
		startActivity(login);
		finish();
		// These flags are cleared after finish(), which only schedules the end of the activity, so
		// these lines still run.
		GlobalVars.back = false;
		GlobalVars.update = false;
	}

	public void btnNews(View vw) {
		Intent login = new Intent(ThanksActivity.this, M1serveypart3.class);
		startActivity(login);
		finish();
	}

	public void btnsubmit1(View vw) {
		cf.showMsg("Report Submitted !");
	}

	@Override
	public void onBackPressed() {


		AlertDialog.Builder builder = new AlertDialog.Builder(ThanksActivity.this);
		// Preference 1 takes its text from GlobalVars.exit_message, while 2 and any other value
		// use string resources. In all three cases the dialog is not cancelable, so only Yes or No
		// closes it.
		if (GlobalVars.preference_id == 1) {
			builder.setMessage(GlobalVars.exit_message);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.rd_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							cf.exitApplication();
						}
					});
			builder.setNegativeButton(R.string.rd_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		} else if (GlobalVars.preference_id == 2) {
			builder.setMessage(R.string.exitsin);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.rd_yess,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							cf.exitApplication();
						}
					});
			builder.setNegativeButton(R.string.rd_nos,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		} else {
			builder.setMessage(R.string.exittam);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.rd_yest,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							cf.exitApplication();
						}
					});
			builder.setNegativeButton(R.string.rd_not,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}
		AlertDialog alert = builder.create();
		alert.show();

	}
}
