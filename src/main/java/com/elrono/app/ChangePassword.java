/*
 * Lets a logged-in user replace their password. onCreate loads the stored password value for
 * GlobalVars.User_ID into DB_OLD_PASSWORD. btnSubmit then checks the form in a fixed order: all
 * fields filled, MD5 of the old password equal to the stored value, new password of at least 8
 * characters, pattern match, and confirmation equal. The first failure shows an alert and stops.
 * Otherwise a background task sends the user id and both passwords through
 * Commonfunctions.ChangePasswordStatus, and a reply of "1" returns the user to the Login screen.
 */
package com.elrono.app;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePassword  extends AppCompatActivity 
{
	TextView latitude,longitude;
	
    String TAG="ChangePassword";
	Commonfunctions cf=null;
	double lat;
	long minTime=0;
	boolean status_for_login=false;
	Animation animSideDown;
	float minDistance=0;
	double logni=0;
	String user_new_password=null;
	String user_new_password1=null;
	TextView txt_lat,txt_long;
	Point p;
	/**
	 * DB_OLD_PASSWORD holds the stored value read in getCurrentPasswordDetails, while OLD_PASSWORD
	 * and NEW_PASSWORD keep the trimmed plain text that the background task sends.
	 */
	String OLD_PASSWORD="",MD5_OLD_PASSWORD="",NEW_PASSWORD="",MD5_NEW_PASSWORD="",CON_PASSWORD="",DB_OLD_PASSWORD="";
	EditText et_old_password,et_new_password,et_con_password;
	String add="";
	TextView txt_textTextView=null;
	String md5_user_password=null;
	MyDbHelper mydb=null;
	SQLiteDatabase DB=null;
	RelativeLayout lat_long;
	  private ProgressDialog mProgressDialog;
	  private ProgressDialog mProgressDialogUpdate;
	
	 /**
	  * Dialog ids passed to showDialog. onCreateDialog has a case for DIALOG_DOWNLOAD_PROGRESS but
	  * falls to its default branch for DIALOG_SYNC_PARTIALLY.
	  */
	 public static final int DIALOG_DOWNLOAD_PROGRESS = 0, DIALOG_SYNC_PARTIALLY = 1;
	 private ProgressDialog progressDialogForSync;
	 private ProgressDialog tourDialog;
	  
	  
	String version_code="",fr_id="0",v_code="",result="";
	/**
	 * Filled by the background task and read in onPostExecute. It stays empty if the server call
	 * throws, and onPostExecute treats any value other than "1" as failure.
	 */
	String ChangePasswordStatus="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            // permitAll lifts the thread policy, so disk or network calls made on the main thread
            // are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		Log.v(TAG,"onCreate Called...");
		
		 Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_changepass);
			setSupportActionBar(toolbar);
			
			// LOLLIPOP_MR1 is API 22, so only API 23 and above lay the content out behind the
			// status bar.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			      getWindow().getDecorView().setSystemUiVisibility(
			    		  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
			
		getSupportActionBar().setTitle("Change Password");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		cf = new Commonfunctions(this);
		mydb=new MyDbHelper(this);
		
		latitude=(TextView) findViewById(R.id.latitude);
		longitude=(TextView) findViewById(R.id.longitude);
		et_old_password=(EditText) findViewById(R.id.et_old_password);
		et_new_password=(EditText) findViewById(R.id.et_new_password);
		et_con_password=(EditText) findViewById(R.id.et_con_password);
		lat_long=(RelativeLayout) findViewById(R.id.lat_long);
		lat_long.setVisibility(View.INVISIBLE);
		
		
		// Must run after mydb is created above, because it opens the database through it. It fills
		// DB_OLD_PASSWORD before the user can submit.
		getCurrentPasswordDetails();
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		onBackPressed();
		
		return true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The global exit flag is cleared first, so the redirect to SplashScreen happens once, and
		// this screen is finished.
		if(GlobalVars.EXIT_APP)
		 {
			GlobalVars.EXIT_APP=false;
			
		Intent splash = new Intent(ChangePassword.this,SplashScreen.class);
		startActivity(splash);
		finish();
		 }
	}
	@Override
	protected void onPause() {
		super.onPause();
	
	}
	
/**
 * Compares the given class name with the class name of every running service reported by
 * ActivityManager, and returns true on the first match.
 */
private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
}

/**
 * Both inputs are trimmed before the server call. A reply of "0" shows an invalid-credentials
 * message, "3" only prints a no-connection note, and any other reply is passed to writeuser_data.
 * The raw reply is returned in every case.
 */
public String checkUserOnServer(String UserName, String PIN_NO) 
{
	
	
	String PIN = PIN_NO.trim();
	String User_Name = UserName.trim();
	
	
	Log.e("bbbbbbb", "bbbbbbbbbb");
	String result = cf.GetUserFromServer(User_Name,PIN);
	Log.i("Result ", "" + result);
	
    if (result.equals("0")) 
	{
		Log.i("Result2", "" + result);
		 
		// The message is posted through runOnUiThread, so showMsg runs on the UI thread whichever
		// thread calls this method.
		new Thread(new Runnable() {
			public void run()
			 {
					ChangePassword.this.runOnUiThread(new Runnable() {
					public void run() {
							
							cf.showMsg("Enter Valid Username/Password");

					}
			  });

			}
		}).start();
		
	} 
    else if (result.equals("3")) 
	 {
		System.out.print("No Internet Connection !");					
	}
	else 
	 {
		Log.i("Result3", "" + result);
		writeuser_data(result);
	 }
   
	return result;

}

public void writeuser_data(String s)
{
}





/**
 * Returns null for null input or when the MD5 algorithm is unavailable. Otherwise it returns 32
 * lowercase hex digits of the digest of the string's default-charset bytes, for example "abc"
 * gives 900150983cd24fb0d6963f7d28e17f72.
 */
public static String md5(final String s) {
    final String MD5 = "MD5";
    try {
    	String md5=null; 
        // Create MD5 Hash
    	if(s==null)
    	{
    		return null;
    	}
    	else
    	{
        MessageDigest digest = MessageDigest
                .getInstance(MD5);
        digest.update(s.getBytes());
        byte messageDigest[] = digest.digest();

        // Create Hex String
        BigInteger bigInt = new BigInteger(1,messageDigest);
         // The BigInteger drops leading zero bytes, so the %032x zero padding keeps the width at
         // 32. A digest that starts with 0x0f would otherwise lose its leading zero.
         md5 = String.format("%032x", bigInt);
        return md5;
        
    	}
    } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
    }
    return null;
}

public void getCurrentPasswordDetails()
{
	String query="SELECT user_password FROM users WHERE user_id='"+GlobalVars.User_ID+"'";
	
	Log.v(TAG,"btnSubmit query ="+query);
	
	try 
	{
	    mydb.openDataBase();
		DB= mydb.getDb();
		
		 // Only a database that is open and writable is read. In every other case, or on an
		 // exception, DB_OLD_PASSWORD stays "".
		 if( DB !=null && DB.isOpen() && !DB.isReadOnly())
		 {
			Cursor cur=DB.rawQuery(query, null);
			
			
				if( cur!=null)
				{
				
				cur.move(0);
				
					while(cur.moveToNext())
					{
						// A stored "0" or empty value is kept as "". Because an MD5 hex string is
						// never empty, the old-password check in btnSubmit then always fails for
						// this user. If several rows match, the last one wins.
						if(cur.getString(0).equals("0") || cur.getString(0).equals(""))
							DB_OLD_PASSWORD = "";
					else
					{
						DB_OLD_PASSWORD = cur.getString(0);
					}
									
					}
					cur.close();
				
				}
				
				
				DB.close();
			
		 }
	}
	catch (Exception e) 
	{
       e.printStackTrace();
	}
}
public void btnSubmit(View v)
{
							int ChkDBpassMatch=0,ChkDBpassMatchLength=0,minLengthChk=0,CHkPassowdPattern=0,ChkValidPass=0;
							
							OLD_PASSWORD  = et_old_password.getText().toString().trim();
							
							// The entered old password is hashed here so it can be compared with
							// the stored value. An empty entry still hashes, but the empty-field
							// check below stops first.
							MD5_OLD_PASSWORD = ChangePassword.md5(OLD_PASSWORD);
							
							NEW_PASSWORD  = et_new_password.getText().toString().trim();
							
							CON_PASSWORD  = et_con_password.getText().toString().trim();
							
							MD5_NEW_PASSWORD = NEW_PASSWORD;
							

							// The checks form a single if/else chain, so only the first failing
							// rule produces an alert and the request is sent only when every rule
							// passes.
							if(OLD_PASSWORD.length()==0||NEW_PASSWORD.length()==0||CON_PASSWORD.length()==0)
							{
								Commonfunctions.showAlert(this,getResources().getString(R.string.All_fields),getString(R.string.warning));
						
								et_old_password.setFocusable(true);
							}	
							else if (!MD5_OLD_PASSWORD.equals(DB_OLD_PASSWORD))
							{
								
								Commonfunctions.showAlert(this,getResources().getString(R.string.oldPasswordNotMatch),getString(R.string.warning));
								return;
								
							}
							else if(NEW_PASSWORD.length() < 8)
							{
								// A 7-character password such as "Ab@1234" stops here before the
								// pattern check is reached.
								Commonfunctions.showAlert(this,"Invalid Password. Enter minimum 8 digit...",getResources().getString(R.string.warning));
								et_new_password.setFocusable(true);
								return;
							}
							else if(isValidPassword(NEW_PASSWORD))
							{
								
								
							// Confirmation is compared only after the pattern passes, so a
							// mismatched confirmation of a weak password reports the pattern error
							// instead.
							if ((NEW_PASSWORD.equals(CON_PASSWORD)))
							{
									
									System.out.println("CHkPassowdPattern>>"+CHkPassowdPattern);
									System.out.println("ChkValidPass>>"+ChkValidPass);
									System.out.println("minLengthChk>>"+minLengthChk);
									System.out.println("ChkDBpassMatch>>"+ChkDBpassMatch);
									System.out.println("ChkDBpassMatchLength>>"+ChkDBpassMatchLength);
									if(CHkPassowdPattern==0 && ChkValidPass==0 && minLengthChk==0 && ChkDBpassMatch==0 && ChkDBpassMatchLength==0)
									{
										// Connectivity is checked before the task starts, so an
										// offline device gets an alert and no dialog is shown.
										if(Commonfunctions.CheckNetConnectivity(this))
										{
											new DownloadFileAsyncForChangePassword().execute();	
										}
										else
										{
											Commonfunctions.showAlert(this,getString(R.string.no_connectivity),getString(R.string.error));
										
										}
										
										
									}
									else
									{
										cf.showMsg("Somthing missing");
									}
								}
							else
							{
								
								Commonfunctions.showAlert(this,getResources().getString(R.string.PasswordNotMatch),getString(R.string.warning));
								
							}}
							else
							{
								Commonfunctions.showAlert(this,getResources().getString(R.string.Passwordpattern),getString(R.string.warning));
						
								et_new_password.setFocusable(true);
								return;
							}
}
	
/**
 * The pattern is recompiled on each call and must match the whole string. For example, "Abcd@123"
 * passes, while "abcd@123" fails for lack of an uppercase letter.
 */
public boolean isValidPassword(String password){
    Pattern pattern;
    
    Matcher matcher;

    // The lookaheads require at least one digit, one lowercase letter, one uppercase letter and
    // one of @#$%^&+=, with no whitespace anywhere and at least 4 characters in total.
    final String PASSWORD_PATTERN= "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{4,}$";
    
    pattern = Pattern.compile(PASSWORD_PATTERN);
    
    matcher = pattern.matcher(password);
    
    return matcher.matches();
    
}

	 /**
	  * Sends the change request off the UI thread, using the fields set by btnSubmit, and reports
	  * the outcome.
	  */
	 class DownloadFileAsyncForChangePassword extends AsyncTask<String, String, String> 
	 {
		 
		    	@Override
		    	protected void onPreExecute() {
		    	    super.onPreExecute();
		    	   
		    	    // showDialog with this id makes onCreateDialog create mProgressDialogUpdate,
		    	    // which onPostExecute later dismisses, so this step must come first.
		    	    showDialog(DIALOG_Updating_PROGRESS);
		    	    
		    	}

		    	@Override
		    	protected String doInBackground(String... aurl) {
		    		
		    		try 
					{
		    			// The timestamp is formatted as year-month-day and 24-hour time, and it is
		    			// only printed.
		    			Date date = new Date();
		    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							
							String created_on = dateFormat.format(date);
			    			
		    			System.out.println("GlobalVars.User_ID>>>"+GlobalVars.User_ID);
		    			
		    			System.out.println("created_on>>>"+created_on);
		    			
		    			
		    			// The old and new passwords are sent as the trimmed plain text from the
		    			// form, together with the user id as a string.
		    			ChangePasswordStatus = cf.ChangePasswordStatus(String.valueOf(GlobalVars.User_ID),OLD_PASSWORD,NEW_PASSWORD);
						
						System.out.println("ChangePasswordStatus>>>>>"+ChangePasswordStatus);
		    			
		    			
		    			Log.v(TAG,"btnSubmit ChangePasswordStatus ="+ChangePasswordStatus);
					
					} 
					catch (Exception e) {
					}
		    		
					return null;
		    	}

		    	
		    	protected void onProgressUpdate(String... progress) {
		    		    Log.d("ANDRO_ASYNC",progress[0]);
		    		    mProgressDialogUpdate.setProgress(Integer.parseInt(progress[0]));
		       }

		    	@Override
				protected void onPostExecute(String unused) 
		    	{
		    		
					mProgressDialogUpdate.dismiss();
		    	
					// On "1" the local user status is updated, and the user is sent to Login while
					// this screen is finished, so the new password is used from there on.
					if(ChangePasswordStatus.equals("1"))
					{
						cf.updateUserStatus();
						
						cf.showMsg("Your Password has been changed...");
						
						Intent in = new Intent(getApplicationContext(),Login.class);
						startActivity(in);
						finish();
					}
					else
					{
						cf.showMsg("Oops somthing missing!!");
						
					}		        
				
		    		
		    	}	
	 }
	 
		/**
		 * Each known id builds a non-cancelable spinner dialog, shows it, stores it in its own
		 * field and returns it. Unknown ids return null.
		 */
		protected Dialog onCreateDialog(int id) {
			 
			  switch (id) {
			  case DIALOG_DOWNLOAD_PROGRESS: 
			   mProgressDialog = new ProgressDialog(this);
			   mProgressDialog.setMessage("Downloading file. Please wait...");
			   mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			   mProgressDialog.setCancelable(false);
			   mProgressDialog.show();
			   return mProgressDialog;
			  case DIALOG_DOWNLOAD_PROGRESS_FOR_TOUR:
				   progressDialogForSync = new ProgressDialog(this);
				   progressDialogForSync.setMessage("Please wait....");
				   progressDialogForSync.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				   progressDialogForSync.setCancelable(false);
				   progressDialogForSync.show();
				   return progressDialogForSync;
				   
			  case DIALOG_SEND_DATA_TO_SERVER:
				   tourDialog = new ProgressDialog(this);
				   tourDialog.setMessage("Uploading data. Please wait..");
				   tourDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				   tourDialog.setCancelable(false);
				   tourDialog.show();
				   return tourDialog;
				   
			  case DIALOG_Updating_PROGRESS:
				   mProgressDialogUpdate = new ProgressDialog(this);
				   mProgressDialogUpdate.setMessage("Updating password...");
				   mProgressDialogUpdate.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				   mProgressDialogUpdate.setCancelable(false);
				   mProgressDialogUpdate.show();
				   return mProgressDialogUpdate;
				   
			  default:
			   return null;
			  }
			 }
		 
		 /**
		  * The value 1 is shared with DIALOG_SYNC_PARTIALLY, and neither id has a case in
		  * onCreateDialog.
		  */
		 public static final int progress_bar_type = 1; 
	 	
	 	  	 public static final int DIALOG_DOWNLOAD_PROGRESS_FOR_TOUR = 9;
	 	  	 
	 	     public static final int DIALOG_SEND_DATA_TO_SERVER = 10;
	 	     
	 	    public static final int DIALOG_Updating_PROGRESS = 11;
}
