package com.renlanix.suratdp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows a grid of link tiles that open in CustomeWebView. When no registration is stored, or
 * IS_REG is not set, it asks the user to pick a Google account and then registers for GCM push
 * with the backend.
 */
public class MainActivity extends ActionBarActivity {
	GoogleCloudMessaging gcm; // Opreations For push notification
	AtomicInteger msgId = new AtomicInteger();// Opreations For push
												// notification
	Context context; // Opreations For push notification
	String regId; // Opreations For push notification
	private static final String PROPERTY_APP_VERSION = "appVersion"; // Opreations
																		// For
																		// push
																		// notification
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000; // Opreations
																		// For
																		// push
	public static final String PROPERTY_REG_ID = "registration_id"; // Opreations
																	// For push
																	// notification
	private static final int REQUEST_CODE_EMAIL = 11; // Opreations For push
														// notification
	SharedPreferences sp; // Opreations For push notification
	public static final String IS_REG = "is_registered"; // Opreations For push
															// notification
	public static final String EXTRA_MESSAGE = "message"; // Opreations For push
															// notification
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // Opreations For push
															// notification
	RequestParams params; // Opreations For push notification
	int retries; // Opreations For push notification
	String share;

	public LayoutInflater layoutInflater;

	List<News> contacts;
	GridView grid;
	ListView list;

	private String[] titles;
	private TypedArray img;
	private String[] url;
	LayoutInflater inflater;
	ProgressBar progress;
	Typeface myTypeface;
	boolean is_app_init;
	ImageAdapter adapter;
	String s_id;
	String sim_number;
	ProgressDialog dialog;
	private DisplayImageOptions options;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_view);
		context = getApplicationContext();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		AccountManager am = AccountManager.get(this); // "this" references the
														// current Context
		Account[] accounts = am.getAccounts();
		List<String> possibleEmails = new ArrayList<String>();
		// If several accounts match the type below, the last one wins. Its account name is used as
		// the phone number.
		for (Account ac : accounts) {
			String acname = ac.name;
			String actype = ac.type;
			Log.i("TYpe : ", actype);


				if (actype.toString().trim().equalsIgnoreCase("com.viber.voip.account")) {
					sim_number = acname;
					Log.i("SIm IN IF", "Accounts : " + acname + ", " + actype);
				}
		}
		// getLine1Number may return null or an empty string. In that case onActivityResult prompts
		// the user to type the number.
		if (TextUtils.isEmpty(sim_number)) {
			sim_number = tm.getLine1Number();
			Log.i("test2", "test2");
		}

		Log.e("sim_NUMBER", sim_number + " SIM HERE");
		this.getSupportActionBar().hide();

		initUI();

		// The preference file name "GCM" must match the one used by getRegistrationId,
		// storeRegistrationId and the success handler, or the stored state is not found.
		sp = this.getSharedPreferences("GCM", Context.MODE_PRIVATE);

		is_app_init = sp.getBoolean(IS_REG, false);

		if (getRegistrationId(getApplicationContext()) == "") {
			if (DatabaseHandler.isNetworkAvailable(getApplicationContext())) {
			int status = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getBaseContext());
			if (status == ConnectionResult.SUCCESS) {
				try {
					Intent intent = AccountPicker.newChooseAccountIntent(null,
							null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE },
							false, null, null, null, null);
					startActivityForResult(intent, REQUEST_CODE_EMAIL);
				} catch (ActivityNotFoundException e) {
				}
			} else {
				// onActivityResult only handles REQUEST_CODE_EMAIL, so closing this dialog starts
				// nothing here.
				int requestCode = 10;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
						this, requestCode);
				dialog.show();
			}
			} else  {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setCancelable(false);
				alert.setTitle("Oops!!!");
				alert.setMessage("You need to enable data!"+ " Please check your internet connection");
	    		alert.show();
			}
		}

		Log.d("GCM", getRegistrationId(getApplicationContext()) + " : id");
		if (!is_app_init && getRegistrationId(getApplicationContext()) != "") {
			if (DatabaseHandler.isNetworkAvailable(getApplicationContext())) {
			int status = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getBaseContext());
			if (status == ConnectionResult.SUCCESS) {
				try {
					Intent intent = AccountPicker.newChooseAccountIntent(null,
							null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE },
							false, null, null, null, null);
					startActivityForResult(intent, REQUEST_CODE_EMAIL);
				} catch (ActivityNotFoundException e) {
				}
			} else {
				int requestCode = 10;
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
						this, requestCode);
				dialog.show();
			}
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setCancelable(false);
				alert.setTitle("Oops!!!");
				alert.setMessage("You need to enable data!"+ " Please check your internet connection");
	    		alert.show();
			}
		}
	}

	private void initUI() {
		grid = (GridView) findViewById(R.id.grid);
		titles = getResources().getStringArray(R.array.titles);
		img = getResources().obtainTypedArray(R.array.imgs);
		url = getResources().getStringArray(R.array.urls);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		adapter = new ImageAdapter(getApplicationContext());
		// The titles, urls and imgs arrays are read by the same index. urls must have at least as
		// many entries as titles, or this throws. A missing drawable entry gives resource id -1.
		for (int i = 0; i < titles.length; i++) {
			adapter.add(new Image(i, url[i], titles[i], img.getResourceId(i, -1)));
		}
		// After recycle the TypedArray must not be read again, so all ids are copied into Image
		// objects first.
		img.recycle();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Extra keys are case-sensitive. CustomeWebView reads "link", as the menu actions
				// pass it.
				startActivity(new Intent(getApplicationContext(),
						CustomeWebView.class).putExtra(
						"link",
						adapter.getItem(position).url));

			}
		});
	}
	/**
	 * Each call adds a new entry titled "Title" to the shared image store. If the insert fails,
	 * insertImage returns null and Uri.parse throws.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
	    return Uri.parse(path);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void openHind(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.clientlink)));
		startActivity(browserIntent);
	}
	public void openQry(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.qrylink)));
		startActivity(browserIntent);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_live: {
			String stream = getResources().getString(R.string.livelink);
			// Links containing "youtube" go to whatever app handles ACTION_VIEW. All other streams
			// open in the in-app web view.
			if (stream.contains("youtube")) {
				Intent videoIntent = new Intent(
						android.content.Intent.ACTION_VIEW);
				videoIntent.setData(Uri.parse(stream));
				startActivity(videoIntent);
			} else {
				Intent i = new Intent(this, CustomeWebView.class);
				i.putExtra("link", stream);
				startActivity(i);
			}
			break;
		}
		case R.id.action_contact: {
			String contactlink = getResources().getString(R.string.contact);
			Intent contacti = new Intent(this, CustomeWebView.class);
			contacti.putExtra("link", contactlink);
			startActivity(contacti);
			break;
		}
		case R.id.action_about: {
			Intent abouti = new Intent(this, ListActivity.class);
			startActivity(abouti);
			break;
		}
		default:
			break;
		}
		// The base class is still called after an item is handled, so its return value is what the
		// menu sees.
		return super.onOptionsItemSelected(item);
	}

	private void show_dialoge(String title, View data) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				MainActivity.this);

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setView(data);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Returns "" when nothing is stored or when the id was saved under a different versionCode.
	 * For example, stored 3 and current 4 gives "", so an app update forces re-registration. The
	 * default Integer.MIN_VALUE never matches a real versionCode.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getSharedPreferences("GCM",
				Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		Log.i("ID", registrationId);
		if (registrationId == "" || registrationId == null) {
			Log.i("GCM", "Registration not found.");
			registrationId = "";
		} else {
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion) {
				Log.i("GCM", "App version changed.");
				registrationId = "";
			}
		}

		return registrationId;
	}

	/**
	 * gcm.register does network I/O and blocks, so it runs off the main thread. Errors are only
	 * logged, and onPostExecute ignores the returned message.
	 */
	private void registerInBackground(final String s_id, final String sim) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String msg) {
			}

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regId = gcm.register(SENDER_ID);
					Log.d("GCM REGISTRATION ID", regId);
					
					// The backend call needs the fresh regId, so it is made only after register
					// returns.
					if (regId != "" || regId != null) {
						sendRegistrationIdToBackend(s_id, sim);
					}
				} catch (Exception ex) {
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				}
				return msg;
			}
		}.execute(null, null, null);

	}

	/**
	 * Returns true only when Play Services is usable. User-fixable problems get the system dialog,
	 * and other problems are only logged.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("GCM", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Sends the account name, GCM id, phone number and app type as query parameters. Local state
	 * changes only on success. Each failure starts another request at once, three times at most.
	 */
	private void sendRegistrationIdToBackend(String s_id, final String sim) {

		params = new RequestParams();
		params.put("email", s_id);
		params.put("regid", regId);
		params.put("contactno", sim);
		params.put("type", getResources().getString(R.string.type));
		Log.d("param", params.toString());
		Api_web.get(
				"https://www.appvendor.example/website/android/client/register.asp",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(String data) {
						try {
							SharedPreferences prefs = MainActivity.this
									.getSharedPreferences("GCM", Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = prefs.edit();
							// IS_REG is committed before the id is stored. If storing throws, the
							// flag stays true while getRegistrationId still returns "".
							ed.putBoolean(IS_REG, true);
							ed.commit();
							ed.clear();
							Log.d("DATA FROM SERVER", data.toString());
							// The stored id carries the current versionCode, which
							// getRegistrationId checks on later launches.
							storeRegistrationId(context, regId);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable e, String response) {
						// response is null when no server answered, and Log throws on a null message.
						Log.d("Fail", "" + response);
						// Retry until the server accepts the registration, three times at most
						if (retries++ < 3) {
							sendRegistrationIdToBackend(s_id, sim);
						}
					}

				});
	}

	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getSharedPreferences("GCM",
				Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Reads this package's own versionCode. The package always exists, so the checked exception is
	 * rethrown unchecked rather than handled.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the account picker is handled here. A cancelled picker leaves the
		// app unregistered until the next launch.
		if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
			final String accountName = data
					.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);		
			if (TextUtils.isEmpty(sim_number)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.inputtitle));
				alert.setMessage(getResources().getString(R.string.inputmessage));
				// The non-cancelable progress dialog appears right away and sits next to the
				// number prompt. It is shown again when Ok is pressed, and closed with the prompt
				// when back dismisses it.
				dialog = ProgressDialog.show(this, "", "Initilizing", true);
				dialog.setCancelable(false);
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialoge) {
						dialog.cancel();
					}
				});

				final EditText input = new EditText(this);
				alert.setView(input);
				// The keyboard offers digits only, but an empty entry is still accepted.
				input.setInputType(InputType.TYPE_CLASS_NUMBER);

				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoge,
									int whichButton) {
								sim_number = input.getText().toString();
								dialog.show();
								context = getApplicationContext();
								if (checkPlayServices()) {
									gcm = GoogleCloudMessaging
											.getInstance(MainActivity.this);
									regId = getRegistrationId(context);
									if (regId != null || regId != "") {
										registerInBackground(accountName,
												sim_number);

									}
								}
								Runnable progressRunnable = new Runnable() {

									@Override
									public void run() {
										if (dialog.isShowing()) {
											dialog.cancel();
										}
									}
								};

								// The handler is bound to the main looper. It hides the progress
								// dialog after 5000 ms whether or not registration has finished.
								Handler pdCanceller = new Handler();
								pdCanceller.removeCallbacks(progressRunnable);
								pdCanceller.postDelayed(progressRunnable, 5000);
							}
						});

				alert.show();
			}

			else {
				// The number is already known here, so registration starts without a prompt.
				dialog = ProgressDialog.show(this, "", "Initilizing", true);
				dialog.setCancelable(false);
				dialog.show();
				context = getApplicationContext();
				if (checkPlayServices()) {
					gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
					regId = getRegistrationId(context);
					if (regId != null || regId != "") {
						registerInBackground(accountName, sim_number);

					}
				}
				Runnable progressRunnable = new Runnable() {

					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					}
				};

				Handler pdCanceller = new Handler();
				pdCanceller.removeCallbacks(progressRunnable);
				pdCanceller.postDelayed(progressRunnable, 5000);
			}

		}
	}

	/**
	 * A row shown by SampleAdapter.
	 */
	private class SampleItem {
		public int id;
		public String name;
		public String date;
		public String link;
		public String code;
		public String imageUrl;

		public SampleItem(int id, String name, String date, String link,
				String code, String imageUrl) {
			super();
			this.id = id;
			this.name = name;
			this.date = date;
			this.code = code;
			this.link = link;
			this.imageUrl = imageUrl;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			v = inflater.inflate(R.layout.result_row, parent, false);

			if (v == null) {
				v = inflater.inflate(R.layout.result_row, parent, false);
			}
			TextView title = (TextView) v.findViewById(R.id.date);
			TextView branch = (TextView) v.findViewById(R.id.msg);
			ImageView imageView = (ImageView) v.findViewById(R.id.img);
			try {
				title.setText(Html.fromHtml(getItem(position).name));
			 	// code and date are joined with an HTML line break, so fromHtml renders them on
			 	// two lines.
			 	String date =  getItem(position).code+"<br>"+getItem(position).date;
				branch.setText(Html
						.fromHtml(date));
				Log.d("image", getItem(position).imageUrl);
				// An empty URL skips image loading. A null one throws and is caught below, leaving
				// the image view unchanged.
				if(getItem(position).imageUrl.length()>0) {
					ImageLoader.getInstance().displayImage(getItem(position).imageUrl,
						imageView, options);
				}
				title.setTypeface(myTypeface);
				branch.setTypeface(myTypeface);
				// A TextView only runs marquee scrolling while it is selected or focused.
				branch.setSelected(true);
				branch.requestFocus();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

	}

	 /**
	  * Grid tiles reuse convertView and cycle through three background drawables by position.
	  */
	 public class ImageAdapter extends ArrayAdapter<Image> {
		 
		 @SuppressLint("NewApi") 
		public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	 
	            if (v == null) {
	                v = inflater.inflate(R.layout.node, parent, false);
	            } 
	            ImageView img = (ImageView) v.findViewById(R.id.img);
	            TextView title = (TextView) v.findViewById(R.id.title);
	            LinearLayout wrap = (LinearLayout) v.findViewById(R.id.wrapper);
	            img.setImageResource(getItem(position).img);
	            title.setText(getItem(position).title);
	    		// position % 3 is always 0, 1 or 2. For example, position 4 gives 1, so the tile
	    		// gets corner1, and backgrounds repeat every three tiles.
	    		float  n = position%3;
	    		if(position>=3) {
	    		 n = (int) Math.floor(position%3);
	    		}
	    		 
	    		switch (((int) n)) {
	    		case 0: 
	    			wrap.setBackgroundDrawable(getResources().getDrawable(
	    					R.drawable.corner));
	    			break;
	    		case 1:
	    			wrap.setBackgroundDrawable(getResources().getDrawable(
	    					R.drawable.corner1));
	    			
	    			break;
	    		case 2:
	    			wrap.setBackgroundDrawable(getResources().getDrawable(
	    					R.drawable.corner2));
	    			break;
	    		case 3:
	    			wrap.setBackgroundDrawable(getResources().getDrawable(
	    					R.drawable.corner3));
	     			break;
	    		}
	            return v;
	            
	        }
	        public ImageAdapter(Context c) {
	            super(c, 0);
	        }
	    }

	/**
	 * One grid tile. ID is its array index, img is a drawable resource id, and url is the page
	 * opened on click.
	 */
	private class Image {
		public int ID;
		public String title;
		public int img;
		public String url;

		public Image(int ID, String url, String title, int img) {
			this.ID = ID;
			this.url = url;
			this.title = title;
			this.img = img;
		}
	}
}
