/*
 * Queries the comments of one submission in id order, joins each row's four columns into one text
 * block, and shows the blocks in a plain one-line list layout. The handle is closed as soon as the
 * rows are read, and nothing here writes to the database.
 */
package com.elrono.app.jinterface;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrono.app.MyDbHelper;
import com.elrono.app.R;

import java.util.ArrayList;

/**
 * Lists the downloaded comments (property_comment_download) of one submission, whose sub_id comes
 * in the extra "proprty_sub_id" ("0" when the list row had none). No rows shows "No comments".
 */
public class DownloadCommentActivity extends Activity {
    static String TAG = DownloadCommentActivity.class.getSimpleName();
    MyDbHelper mydb = null;
    SQLiteDatabase DB = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_comment_activity);
        mydb = new MyDbHelper(this);

        // A missing extra is null, and the "" + in the query argument below turns it into the text
        // "null", which is then matched as a sub_id.
        String sub_id = getIntent().getStringExtra("proprty_sub_id");
        Log.e(TAG, "proprty_sub_id >>" + sub_id);

        ArrayList<String> comments = new ArrayList<String>();
        String query = "select comments,created_by,created_on,approval from property_comment_download where sub_id=? order by id";
        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            Cursor cur = DB.rawQuery(query, new String[]{"" + sub_id});
            if (cur != null) {
                while (cur.moveToNext()) {
                    // String concatenation prints a null column as "null", so a row without
                    // approval reads "Approval: null".
                    comments.add(cur.getString(0)
                            + "\nBy: " + cur.getString(1)
                            + "\nDate: " + cur.getString(2)
                            + "\nApproval: " + cur.getString(3));
                }
                cur.close();
            }
            // The handle is closed directly; MyDbHelper.openDataBase reopens a closed handle on
            // its next call.
            DB.close();
        }

        ListView lv = findViewById(R.id.lv_comments);
        lv.setEmptyView(findViewById(R.id.txt_no_comments));
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, comments));
    }

    public void btnBack(View v) {
        finish();
    }
}
