/*
 * Collects an approver's decision, comments, four document ticks and up to five site photos for
 * one submission, and saves them as a single property_approve row. takePhoto records in photo_slot
 * which slot a camera request is for, onActivityResult fills that slot's thumbnail, Base64 text
 * and current GlobalVars position, and saveApproval reads all slots at once. Photos may therefore
 * be taken in any order and retaken before saving, but only one camera request is tracked at a
 * time, since a second takePhoto overwrites photo_slot.
 */
package com.elrono.app.jinterface;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrono.app.Commonfunctions;
import com.elrono.app.GlobalVars;
import com.elrono.app.MyDbHelper;
import com.elrono.app.R;

/**
 * Approver's decision and site-visit form for one submission, opened from PropertyListActivity
 * with the extras "Dated" (scrutiny_on) and "submission_ID" (sub_id). Save stores one
 * property_approve row (is_deleted 0); the Sync in MainDrawerActivity sends it later.
 * The decision is stored as "1" for Approve and "2" for Disapprove, as on the list screen.
 * Each document field holds "1" when ticked, else "0". Photos are camera thumbnails as Base64
 * text, with the location at the time of the photo; an empty string where nothing was taken.
 */
public class PropertyApprovalForm extends Activity {
    /**
     * Request code checked in onActivityResult so that only camera replies fill a slot.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    static String TAG = PropertyApprovalForm.class.getSimpleName();

    Commonfunctions cf = null;
    MyDbHelper mydb = null;
    SQLiteDatabase DB = null;

    /**
     * Both come from the intent extras; dated becomes "" when absent, while submission_ID does not
     * and may be null.
     */
    String submission_ID = "", dated = "";
    TextView txtSubmissionId, txtDated;
    RadioButton rdbApprove, rdbDisapprove;
    EditText etComments;
    CheckBox chkBuildingPlan, chkPropertyDoc, chkLastPropertyTax, chkAnyOther;
    ImageView[] imgPhoto = new ImageView[5];

    /**
     * Slots 0 to 4: front, back, one side, photo 4, photo 5.
     */
    String[] photo = {"", "", "", "", ""};
    /**
     * lat and lng follow the slot order of photo and hold the position as text, "" until that
     * slot's photo is taken.
     */
    String[] lat = {"", "", "", "", ""};
    String[] lng = {"", "", "", "", ""};
    /**
     * Slot of the pending camera request, set by takePhoto and read in onActivityResult; it stays
     * within 0..4 so it can index the arrays.
     */
    int photo_slot = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_approval_form);
        cf = new Commonfunctions(this);
        mydb = new MyDbHelper(this);

        submission_ID = getIntent().getStringExtra("submission_ID");
        dated = getIntent().getStringExtra("Dated");
        if (dated == null) {
            dated = "";
        }
        Log.e(TAG, "submission_ID >>" + submission_ID + " Dated >>" + dated);

        txtSubmissionId = findViewById(R.id.txt_paf_submission_id);
        txtDated = findViewById(R.id.txt_paf_dated);
        rdbApprove = findViewById(R.id.rdb_paf_approve);
        rdbDisapprove = findViewById(R.id.rdb_paf_disapprove);
        etComments = findViewById(R.id.et_paf_comments);
        chkBuildingPlan = findViewById(R.id.chk_building_plan);
        chkPropertyDoc = findViewById(R.id.chk_property_doc);
        chkLastPropertyTax = findViewById(R.id.chk_last_property_tax);
        chkAnyOther = findViewById(R.id.chk_any_other);
        imgPhoto[0] = findViewById(R.id.img_photo_front);
        imgPhoto[1] = findViewById(R.id.img_photo_back);
        imgPhoto[2] = findViewById(R.id.img_photo_oneside);
        imgPhoto[3] = findViewById(R.id.img_photo_four);
        imgPhoto[4] = findViewById(R.id.img_photo_five);

        // The "" + concatenation shows a missing id as the text "null".
        txtSubmissionId.setText("" + submission_ID);
        txtDated.setText(dated);
    }

    /**
     * Handler of the five "Take Photo" buttons; the button tells which slot the photo fills.
     */
    public void takePhoto(View v) {
        // Any button other than the four named ones falls through to slot 4, so another button
        // wired to this handler would fill photo five.
        int id = v.getId();
        if (id == R.id.btn_photo_front) {
            photo_slot = 0;
        } else if (id == R.id.btn_photo_back) {
            photo_slot = 1;
        } else if (id == R.id.btn_photo_oneside) {
            photo_slot = 2;
        } else if (id == R.id.btn_photo_four) {
            photo_slot = 3;
        } else {
            photo_slot = 4;
        }
        // No output file is passed, so the camera app returns only a small bitmap in the "data"
        // extra, which onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_PIC_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves the slot's earlier photo and position unchanged.
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
            Bitmap thumb = (Bitmap) data.getExtras().get("data");
            imgPhoto[photo_slot].setImageBitmap(thumb);
            photo[photo_slot] = cf.ConvertBitmapToBase64String(thumb);
            // The position is whatever GlobalVars holds at this moment, as GetLocationActivity
            // last set it; nothing refreshes it here, so two photos taken without a new fix share
            // coordinates. Example: LATTITUDE 6.9 is stored as "6.9".
            lat[photo_slot] = "" + GlobalVars.LATTITUDE;
            lng[photo_slot] = "" + GlobalVars.LONGITUDE;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handler of the Save button. A decision must be chosen; everything else may stay empty.
     */
    public void saveApproval(View v) {
        String approved;
        if (rdbApprove.isChecked()) {
            approved = "1";
        } else if (rdbDisapprove.isChecked()) {
            approved = "2";
        } else {
            // With neither radio button checked nothing is stored and the form stays open for
            // correction.
            cf.showMsg("Please select Approve or Disapprove");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("is_deleted", 0);
        cv.put("sub_id", submission_ID);
        cv.put("approved", approved);
        cv.put("comments", etComments.getText().toString());
        cv.put("building_plan", chkBuildingPlan.isChecked() ? "1" : "0");
        cv.put("property_doc", chkPropertyDoc.isChecked() ? "1" : "0");
        cv.put("last_property_tax", chkLastPropertyTax.isChecked() ? "1" : "0");
        cv.put("any_other", chkAnyOther.isChecked() ? "1" : "0");
        // Photo columns pair with their position columns by slot: 0 front, 1 back, 2 one side, 3
        // img4, 4 img5.
        cv.put("photo_visit_one", photo[0]);
        cv.put("latFront", lat[0]);
        cv.put("longFront", lng[0]);
        cv.put("photo_visit_two", photo[1]);
        cv.put("latBack", lat[1]);
        cv.put("longBack", lng[1]);
        cv.put("photo_visit_three", photo[2]);
        cv.put("latOneside", lat[2]);
        cv.put("longOneside", lng[2]);
        cv.put("photo_visit_img4", photo[3]);
        cv.put("lat_img4", lat[3]);
        cv.put("long_img4", lng[3]);
        cv.put("photo_visit_img5", photo[4]);
        cv.put("lat_img5", lat[4]);
        cv.put("long_img5", lng[4]);
        // The user id comes from the signed-in user in GlobalVars, not from the intent.
        cv.put("user_id", GlobalVars.User_ID);

        // With no usable database the branch is skipped: no row, no message, and the form stays
        // open.
        mydb.openDataBase();
        DB = mydb.getDb();
        if (DB != null && DB.isOpen() && (!DB.isReadOnly())) {
            try {
                // insertOrThrow raises SQLException instead of returning -1, so a failed insert
                // lands in the catch, shows the database's message and keeps the form open with
                // its input; the screen closes only after a successful insert.
                DB.insertOrThrow("property_approve", null, cv);
                DB.close();
                cf.showMsg(GlobalVars.save_message);
                finish();
            } catch (SQLException e) {
                cf.showMsg(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void btnBack(View v) {
        finish();
    }
}
