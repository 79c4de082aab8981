package com.renlanix.suratdp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Not a test: starts the app as a phone's launcher does, under Robolectric, and prints what it
 * shows. Run with: mvn -q test -Dtest=AppStart [-Daccount=NAME -Dphone=NUMBER]. With an account
 * it answers the first-run account picker, types the phone number when asked, and prints what
 * registration stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		RegistrationTest.installPlayServices();
		MainActivity activity = MainActivityTest.launch();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title);
			System.out.println("tile: " + title.getText());
		}
		System.out.println("button: " + ((Button) activity.findViewById(R.id.client)).getText());
		System.out.println("button: " + ((Button) activity.findViewById(R.id.query)).getText());
		Intent opened = shadowOf(activity).peekNextStartedActivity();
		System.out.println("first run opens: " + (opened == null ? "nothing" : opened.getComponent()));

		String account = System.getProperty("account");
		if (account == null || opened == null) {
			return;
		}
		RegistrationTest.pickAccount(activity, account);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		if (prompt != null && prompt.isShowing() && shadowOf(prompt).getView() instanceof EditText) {
			System.out.println("asked: " + shadowOf(prompt).getTitle());
			((EditText) shadowOf(prompt).getView()).setText(System.getProperty("phone", ""));
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		RegistrationTest.awaitRegistration(activity.getSharedPreferences("GCM", Context.MODE_PRIVATE));
		System.out.println("stored: " + activity.getSharedPreferences("GCM", Context.MODE_PRIVATE).getAll());
	}
}
