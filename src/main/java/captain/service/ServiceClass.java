/*
 * Refreshes local data from the server each time the service is started while the device is
 * online. onStartCommand creates the Commonfunctions and MyDbHelper instances and launches a
 * DownloadData task on a worker thread. That task runs a version check first. Then, only for a
 * logged-in user, it downloads news, property applicant and comment data and hands each reply to
 * its insert method. The inner task reads the enclosing service's cf field, so cf must be set
 * before the task is executed. startNotification posts a notification that opens SplashScreen.
 */
package captain.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elrono.app.Commonfunctions;
import com.elrono.app.GlobalVars;
import com.elrono.app.MainDrawerActivity;
import com.elrono.app.MyDbHelper;
import com.elrono.app.R;
import com.elrono.app.SplashScreen;

public class ServiceClass extends Service {
	
	Commonfunctions cf=null;
	
	MyDbHelper mydb=null;
	SQLiteDatabase DB=null; 
	
	
	String submission_id_for_sync=null;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			
		// Both helpers are recreated on every start request, and the DownloadData task started
		// below uses this cf instance.
		cf = new Commonfunctions(this);
		mydb=new MyDbHelper(this);
			Log.e("Service_class ","startNotification");
			
			// When offline, no task is scheduled and the request simply returns.
			if(cf.isOnline())
			{
				DownloadData downloadTask = new DownloadData();
				downloadTask.execute();	
			}
			
		    return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	
	}
	
	/**
	 * The back stack is built from the parents declared for MainDrawerActivity, with SplashScreen
	 * on top, so pressing back from the splash screen lands in that declared parent chain instead
	 * of leaving the app.
	 */
	protected void startNotification() 
	{
		NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
		notification.setContentTitle("captain title");
		notification.setContentText("news updated");
		notification.setTicker("New Message Alert!");
		notification.setSmallIcon(R.drawable.launcher_logo);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainDrawerActivity.class);
		
		Intent resultIntent =  new Intent(this,SplashScreen.class);
		stackBuilder.addNextIntent(resultIntent);
		
		PendingIntent pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setContentIntent(pIntent);
		
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// A fixed notification id of 0 means a later call replaces the earlier notification
		// instead of adding another.
		manager.notify(0,notification.build());
		
		GlobalVars.isLaunch=true;
		
	}
	
	String FR_ID="0";
	
	/**
	 * Set to true only after a logged-in sync has finished all of its steps, and read in
	 * onPostExecute.
	 */
	boolean Status=false;
	
	class DownloadData extends AsyncTask<String, String, String>
	{
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}	
		
	@Override
	protected String doInBackground(String... aurl) 
	{
		// The shared error text is reset at the start of every run.
		GlobalVars.syncError="";
		
		Log.e("Service_class", "Service_class doInBackground ........ ");
		
		Log.e("Service_class", "Service_class checklogin_status ="+cf.checklogin_status());
		
		// The version check runs before the login test, so it also happens for a user who is not
		// logged in.
		cf.find_updated_version();
		
				
	  if(cf.checklogin_status())
	{
		Log.e("Service_class", "Inside Check Login State");
		
		
		String download_news=cf.download_news();
		
		Log.e("Service_class", "download_news ="+download_news);
		
		System.out.println("download_news>>"+download_news);
		
		// A reply of "3" is treated as "not downloaded" and skips the insert. The property and
		// comment replies below are inserted without this check.
		if(download_news.equals("3"))
		{
			System.out.println("download_news_data>>not downloaded");
		}
		else
		{
			cf.insert_news_data(download_news);
		}
		
		String download_property_applicant=cf.download_property_applicant();
		
		Log.e("Service_class", "PROPERTY Service >>"+download_property_applicant);
		
		System.out.println("PROPERTY Service >>"+download_property_applicant);
		
		cf.insert_applicant_property_data(download_property_applicant);
		
		// Each date call follows the insert of its own data set, so it runs after that data has
		// been written.
		cf.getScruitnyDate();
		
		String download_prop_comment=cf.download_prop_comment();
		
		Log.e("Service_class", "COMMENT Service >>"+download_prop_comment);
		
		System.out.println("download_prop_comment Service >>"+download_prop_comment);
		
		cf.insert_comment_data(download_prop_comment);
		
		cf.getCommentDate();
		
		
		Status=true;
		
	}
	
	
		return null;
	}
	
	protected void onProgressUpdate(String... progress) {
	}

	@Override
	protected void onPostExecute(String unused) {
		super.onPostExecute(unused);
		
		if(Status)
		{
		}
	}
}
	
}
