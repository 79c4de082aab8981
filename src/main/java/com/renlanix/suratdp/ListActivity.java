/*
 * Shows the about string resource as a single text view built in code, with no layout file.
 */
package com.renlanix.suratdp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The About screen opened from the menu.
 */
public class ListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView about = new TextView(this);
		about.setText(R.string.about);
		setContentView(about);
	}
}
