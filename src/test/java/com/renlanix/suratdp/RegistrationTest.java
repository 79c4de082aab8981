/*
 * Robolectric tests of first-run registration, run against the HTTPS RegisterServer on port 443.
 * setUp starts that server and installs the Play services package, so each test begins from a
 * working phone unless it removes something. pickAccount answers the account picker the launch
 * opened. awaitRegistration then drives the main looper until the registration id is stored. The
 * server keeps each request in arrival order, and lastRegistration reads the newest. The tests
 * cover a number taken from an account, a typed number, an unreachable backend, backing out of the
 * prompt, no network, missing Play services and an id saved under another version code.
 */
package com.renlanix.suratdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import backend.RegisterServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// start returns at once when a server already runs, so the server and its list persist
		// across tests; only after stop does the next setUp start a new one.
		RegisterServer.start(443);
		context = RuntimeEnvironment.getApplication();
		// The tests read the stored registration id, the registered flag and appVersion from this
		// preferences file.
		prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
		installPlayServices();
	}

	/** Play services as a phone has it: the host's package, nothing more. */
	static void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		// Only package info is installed; the availability check shown looks up nothing but this
		// package name.
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	/** Answers the one account picker that the start opened with the account. */
	static void pickAccount(MainActivity activity, String account) {
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertNotNull(picker);
		// Exactly one started activity is allowed, the picker; any further intent fails here.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The result is delivered to the activity as if the picker returned this account name.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
	}

	/** Idles the main looper until the backend's answer is stored, for at most 20 seconds. */
	static void awaitRegistration(SharedPreferences prefs) throws InterruptedException {
		// At most 200 rounds of 100 ms, about 20 seconds. Idling runs callbacks posted to the main
		// thread, and sleeping lets background work proceed. A timeout does not fail here; the
		// caller's assertions do.
		for (int i = 0; i < 200 && !prefs.contains(MainActivity.PROPERTY_REG_ID); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private Map<String, String> lastRegistration() {
		// The list is never cleared, so the newest entry is the current test's request.
		return RegisterServer.registrations.get(RegisterServer.registrations.size() - 1);
	}

	@Test
	public void firstStartRegistersWithTheViberNumberAndNextStartAsksNothing() throws Exception {
		// The number-named account of this type is expected to supply contactno, so no number
		// prompt is answered in this test.
		AccountManager.get(context).addAccountExplicitly(
				new Account("+919800000001", "com.viber.voip.account"), null, null);
		pickAccount(MainActivityTest.launch(), "user@example.com");
		awaitRegistration(prefs);

		Map<String, String> got = lastRegistration();
		assertEquals("user@example.com", got.get("email"));
		assertEquals("+919800000001", got.get("contactno"));
		assertEquals(context.getString(R.string.type), got.get("type"));
		assertEquals(prefs.getString(MainActivity.PROPERTY_REG_ID, null), got.get("regid"));
		assertTrue(prefs.getBoolean(MainActivity.IS_REG, false));
		assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode,
				prefs.getInt("appVersion", -1));

		// With the registration stored under the current version, a second launch must start no
		// picker.
		assertNull(shadowOf(MainActivityTest.launch()).getNextStartedActivity());
	}

	@Test
	public void unknownNumberIsAskedForAndTheTypedOneIsSent() throws Exception {
		pickAccount(MainActivityTest.launch(), "typed@example.com");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.inputtitle), shadowOf(prompt).getTitle().toString());
		((EditText) shadowOf(prompt).getView()).setText("9800000002");
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitRegistration(prefs);

		assertEquals("typed@example.com", lastRegistration().get("email"));
		assertEquals("9800000002", lastRegistration().get("contactno"));
		assertTrue(prefs.getBoolean(MainActivity.IS_REG, false));
	}

	@Test
	public void anUnreachableBackendIsTriedFourTimesInAllAndNothingIsStored() throws Exception {
		RegisterServer.stop();
		pickAccount(MainActivityTest.launch(), "down@example.com");
		// Confirms the number prompt with its field left empty, then waits up to 10 seconds for
		// four Fail log entries.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Fail").size() < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// The extra second lets a fifth attempt show up, so the exact count of four is meaningful.
		Thread.sleep(1000);
		assertEquals(4, ShadowLog.getLogsForTag("Fail").size());
		assertFalse(prefs.contains(MainActivity.PROPERTY_REG_ID));
	}

	@Test
	public void backOnTheNumberPromptAlsoClosesTheProgressDialog() {
		MainActivity activity = MainActivityTest.launch();
		pickAccount(activity, "back@example.com");
		// dialog is the activity's package-visible progress dialog; idling runs the pending
		// dismissal before the check.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.dialog.isShowing());
	}

	@Test
	public void noNetworkShowsOopsAndNoPicker() {
		// With no active network info, isNetworkAvailable returns false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		MainActivity activity = MainActivityTest.launch();
		assertEquals("Oops!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void missingPlayServicesShowsTheErrorDialogAndNoPicker() {
		// Without the package, the availability check reports SERVICE_MISSING, which counts as
		// recoverable, so its error dialog is shown.
		shadowOf(context.getPackageManager()).removePackage("com.google.android.gms");
		MainActivity activity = MainActivityTest.launch();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anIdFromAnotherVersionCodeRegistersAgainAndACurrentOneDoesNot() throws Exception {
		int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		// Seeds an id saved under the previous version code; pickAccount then asserts that a
		// picker opened.
		prefs.edit().putBoolean(MainActivity.IS_REG, true).putString(MainActivity.PROPERTY_REG_ID, "old")
				.putInt("appVersion", version - 1).commit();
		pickAccount(MainActivityTest.launch(), "update@example.com");

		// Example: with versionCode 5, a stored appVersion of 4 starts the picker, and a stored 5
		// starts nothing.
		prefs.edit().putInt("appVersion", version).commit();
		assertNull(shadowOf(MainActivityTest.launch()).getNextStartedActivity());
	}
}
