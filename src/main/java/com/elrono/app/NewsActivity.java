/*
 * Reads every news row once, in onCreate, into a list of maps keyed by column name and binds them
 * to the list through a SimpleAdapter. The database handle is opened and closed inside onCreate,
 * so the list only changes when the screen is created again.
 */
package com.elrono.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the rows of the news table (heading, caption and date), which the drawer's news refresh
 * and Sync fill from the portal.
 */
public class NewsActivity extends Activity {

	MyDbHelper mydb = null;
	SQLiteDatabase DB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		ListView lv_news = (ListView) findViewById(R.id.lv_news);
		lv_news.setEmptyView(findViewById(R.id.tv_no_news));

		ArrayList<HashMap<String, String>> news = new ArrayList<HashMap<String, String>>();
		mydb = new MyDbHelper(this);
		mydb.openDataBase();
		DB = mydb.getDb();
		// A missing or read-only database leaves the list empty, and the empty view then shows
		// tv_no_news.
		if (DB != null && DB.isOpen() && !DB.isReadOnly()) {
			Cursor cur = DB.rawQuery("select image_heading,image_caption,created_on from news", null);
			while (cur.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("image_heading", cur.getString(0));
				row.put("image_caption", cur.getString(1));
				row.put("created_on", cur.getString(2));
				news.add(row);
			}
			cur.close();
		}
		mydb.close();

		// from and to pair by position: the i-th key fills the i-th view of news_item.
		String[] from = {"image_heading", "image_caption", "created_on"};
		int[] to = {R.id.tv_news_heading, R.id.tv_news_caption, R.id.tv_news_date};
		lv_news.setAdapter(new SimpleAdapter(this, news, R.layout.news_item, from, to));
	}
}
