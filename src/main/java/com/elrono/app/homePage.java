/*
 * Builds the home screen inside a fragment. onCreateView inflates the layout, fills in the module
 * title and a coloured caption, shows menu entries according to GlobalVars.user_type_id, and swaps
 * button labels according to GlobalVars.preference_id. The button handlers either start the first
 * survey part or, through the exit popup, update the status via Commonfunctions and open the login
 * screen. onResume restarts at the splash screen when the shared EXIT_APP flag is set.
 */
package com.elrono.app;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class homePage extends Fragment {
	Commonfunctions cf;

	Button newSurveyButton, syncButton;
	TextView tvCity, tvModule;
	LinearLayout ll_news, ll_feedback, ll_problem_report,ll_property_list,ll_smart_dsr;
	TextView tv_exit, tv_captain;
	int selectedValues = 1, cityc;
	int pro_id;
	int logout_stus=0;

	MyDbHelper mydb = null;
	SQLiteDatabase DB = null;
    int d1=0, m1=0,d2=0,m2=0;

	View myView;
	Context thiscontext;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		super.onCreate(savedInstanceState);
		
		myView = inflater.inflate(R.layout.home_page, container, false);
		
		// The context is taken from the container, so this needs a non-null parent. The
		// Commonfunctions and MyDbHelper built below both use it.
		thiscontext=container.getContext(); 
		cf = new Commonfunctions(thiscontext);

		mydb = new MyDbHelper(thiscontext);
		Log.e("homePage.java", "onCreate called");
		// Module
		tvModule = (TextView)myView. findViewById(R.id.tvModule);
		tvModule.setText("Connecting Citizens");
		// City
		tvCity = (TextView) myView.findViewById(R.id.tvCity);
		tvCity.setText("");

		newSurveyButton = (Button) myView.findViewById(R.id.btnnewservery);

		syncButton = (Button) myView.findViewById(R.id.btnSync);
		
		tv_exit = (TextView) myView.findViewById(R.id.tv_exit);
		tv_exit.setVisibility(View.GONE);
		
		tv_captain = (TextView) myView.findViewById(R.id.tv_captain);
		String fontO = "<font color='#EE0000' >O</font>";
		String nline = "nline ";

		String fontB = "<font color='#EE0000'>B</font>";
		String uilding = "uilding ";

		String fontP = "<font color='#EE0000'>P</font>";
		String lan = "lan ";

		String fontA = "<font color='#EE0000'>A</font>";
		String pproval = "pproval ";

		String fontS = "<font color='#EE0000'>S</font>";
		String ystem = "ystem";

		// Html.fromHtml turns the five font tags into spans, so the first letter of each word
		// shows in red and the rest keeps the view's own colour.
		tv_captain.setText(Html.fromHtml(fontO + nline + fontB + uilding + fontP
				+ lan + fontA + pproval + fontS + ystem));

		ll_problem_report = (LinearLayout) myView.findViewById(R.id.ll_problem_report);
		ll_news = (LinearLayout) myView.findViewById(R.id.ll_news);
		ll_feedback = (LinearLayout) myView.findViewById(R.id.ll_feedback);
		ll_property_list = (LinearLayout) myView.findViewById(R.id.ll_property_list);
		ll_smart_dsr = (LinearLayout) myView.findViewById(R.id.ll_smart_dsr);
		
		Log.v("user_type_id ", "user_type_id ::"+GlobalVars.user_type_id);
		// Types 1, 2, 12, 13 and 14 also get the smart DSR entry, and the property list is shown
		// for every type. Calling equals on GlobalVars.user_type_id requires it to be non-null.
		if (GlobalVars.user_type_id.equals("1") || GlobalVars.user_type_id.equals("2")
				|| GlobalVars.user_type_id.equals("12") || GlobalVars.user_type_id.equals("13") 
					|| GlobalVars.user_type_id.equals("14"))
		{
				ll_smart_dsr.setVisibility(View.VISIBLE);
				ll_property_list.setVisibility(View.VISIBLE);
		}
		else
		{
				ll_property_list.setVisibility(View.VISIBLE);
				ll_smart_dsr.setVisibility(View.GONE);
		}
		
		
		// Values 2 and 3 switch to other string resources; any other value keeps the labels set in
		// the layout.
		if (GlobalVars.preference_id == 2) {
			newSurveyButton.setText(R.string.newssin);
			syncButton.setText(R.string.syncsin);

		}

		else if (GlobalVars.preference_id == 3) {
			newSurveyButton.setText(R.string.newstam);
			syncButton.setText(R.string.synctam);

		}
		
		
		return myView;

	}

	@Override
	public void onResume(){
		super.onResume();

		// The flag is cleared before the splash screen starts, so it fires once. Unlike
		// ThanksActivity, the host activity is not finished here.
		if (GlobalVars.EXIT_APP){
			GlobalVars.EXIT_APP = false;
			Intent splash = new Intent(getActivity(), SplashScreen.class);
			startActivity(splash);
			
		}
	}

	
	public void onClickExit(View v) {
		exit_app_popup();
	}
	
	void exit_app_popup() {
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
		// requestFeature has to come before setContentView, which is why the window is set up
		// first. The transparent drawable replaces the theme's window background.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_logout_exit);

		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		dialog.getWindow().setBackgroundDrawable(colorDrawable);
		dialog.setTitle("Exit Application");

		TextView RR_Log_Out = (TextView) dialog.findViewById(R.id.RR_Log_Out);
		RR_Log_Out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i;
				Log.e("id is ", "id is " + GlobalVars.user_id);
				
				// The user id is stored in GlobalVars.User_ID first, then update_status("0") is
				// called and its result kept in logout_stus. The login screen opens whatever that
				// result is.
				GlobalVars.User_ID=cf.getUserId();
				logout_stus=cf.update_status("0");
				
				i = new Intent(getActivity(), Login.class);
				startActivity(i);
				dialog.dismiss();
			}
		});

		

		

		dialog.show();

	}
	
	public void btnBack(View v) {

	}

	public void btnNext(View vw) {
		// Set to false here, the reverse of ThanksActivity.btnPrev, before the first survey part
		// opens.
		GlobalVars.back = false;
		Intent gotoM1servey1 = new Intent(getActivity(),
				M1serveypart1.class);
		startActivity(gotoM1servey1);
	}

}
