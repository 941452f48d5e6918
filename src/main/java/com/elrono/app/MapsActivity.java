package com.elrono.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the map screen. The real map is a map renderer that is not rebuilt here, so this
 * screen shows a plain view instead: a tap on it picks a point. The view is read as a fixed
 * window SPAN degrees wide and high, centred on the current fix (GlobalVars.LATTITUDE /
 * LONGITUDE): the top-left corner is its north-west end, the bottom-right corner its south-east
 * end. The picked point goes to GlobalVars.LAT and LNG, MAPSLT is set, and the screen finishes;
 * the calling survey page shows the point in its onResume.
 */
public class MapsActivity extends Activity {

	/**
	 * Example: a tap at the centre (fx = fy = 0.5) returns the current fix unchanged. The top-left
	 * corner returns LATTITUDE + 0.005 and LONGITUDE - 0.005.
	 */
	static final double SPAN = 0.01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		View map = findViewById(R.id.map);
		map.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					pick(v, event.getX(), event.getY());
				}
				// Consuming every event, ACTION_DOWN included, is what lets the view receive the
				// later ACTION_UP.
				return true;
			}
		});
	}

	/** Turns a tap at (x, y) inside the view into a point and hands it back to the caller. */
	void pick(View v, float x, float y) {
		// A view with no size yet counts as a centre tap, which avoids a division by zero.
		double fx = v.getWidth() > 0 ? x / v.getWidth() : 0.5;
		double fy = v.getHeight() > 0 ? y / v.getHeight() : 0.5;
		// Screen y grows downward while latitude grows northward, hence 0.5 - fy.
		GlobalVars.LAT = GlobalVars.LATTITUDE + (0.5 - fy) * SPAN;
		GlobalVars.LNG = GlobalVars.LONGITUDE + (fx - 0.5) * SPAN;
		GlobalVars.MAPSLT = true;
		finish();
	}
}
