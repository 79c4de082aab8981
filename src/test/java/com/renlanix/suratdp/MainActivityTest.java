/*
 * Robolectric tests of the home screen that drive the real activity and check each visible element
 * against its resources. launch builds the activity from the package's own launch intent. follow
 * checks where the next started intent points and builds that activity. loaded reads the URL a web
 * page was told to load. launch and follow are also used by the registration tests and the
 * app-start runner, so changing them changes those too.
 */
package com.renlanix.suratdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the app as the launcher does. */
	static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start, resume and visible, so views and menus
		// exist before any assertion.
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Follows the next intent the activity started into the activity it names. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so successive follow calls walk
		// the started intents in order; if nothing was started, next is null and the following
		// line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static String loaded(CustomeWebView page) {
		// web is package-visible, which this same-package test relies on; the shadow records the
		// URL passed to loadUrl.
		return shadowOf(page.web).getLastLoadedUrl();
	}

	@Test
	public void homeShowsOneTilePerTitleWithCyclingBackgrounds() {
		MainActivity activity = launch();
		Resources res = activity.getResources();
		assertFalse(activity.getSupportActionBar().isShowing());
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		String[] titles = res.getStringArray(R.array.titles);
		TypedArray imgs = res.obtainTypedArray(R.array.imgs);
		// Tile backgrounds cycle by position through these three drawables: for example, tile 4
		// expects corners[4 % 3], which is corner1.
		int[] corners = { R.drawable.corner, R.drawable.corner1, R.drawable.corner2 };
		assertEquals(titles.length, grid.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(titles[i], ((TextView) tile.findViewById(R.id.title)).getText().toString());
			ImageView img = tile.findViewById(R.id.img);
			// Drawables are compared by the resource they were created from; a missing entry in
			// imgs yields -1 and fails the match.
			assertEquals(imgs.getResourceId(i, -1), shadowOf(img.getDrawable()).getCreatedFromResId());
			assertEquals(corners[i % 3],
					shadowOf(tile.findViewById(R.id.wrapper).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void tileOpensItsUrlInTheWebView() {
		MainActivity activity = launch();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		// Clicks position 1 with id 1 on a freshly built tile, and expects the second entry of
		// urls in the web view.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(activity.getResources().getStringArray(R.array.urls)[1],
				loaded(follow(activity, CustomeWebView.class)));
	}

	@Test
	public void buttonsOpenClientAndQueryLinksInABrowser() {
		MainActivity activity = launch();
		// Each pair holds a button id and the string resource of the link it must open with a view
		// intent.
		int[][] buttons = { { R.id.client, R.string.clientlink }, { R.id.query, R.string.qrylink } };
		for (int[] button : buttons) {
			activity.findViewById(button[0]).performClick();
			// Reading the intent here consumes it, so the second loop pass sees only the second
			// button's intent.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(Uri.parse(activity.getString(button[1])), started.getData());
		}
	}

	@Test
	public void menuLiveContactAndAbout() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_live);
		Intent live = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, live.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.livelink)), live.getData());

		// Unlike the live item, contact is expected to open inside the app's web view rather than
		// a browser.
		shadowOf(activity).clickMenuItem(R.id.action_contact);
		assertEquals(activity.getString(R.string.contact), loaded(follow(activity, CustomeWebView.class)));

		shadowOf(activity).clickMenuItem(R.id.action_about);
		ListActivity about = follow(activity, ListActivity.class);
		// The about screen sets a bare TextView as its content, so it is the first child of the
		// content frame.
		TextView shown = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.about), shown.getText().toString());
	}

	@Test
	public void getImageUriStoresTheBitmap() {
		MainActivity activity = launch();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The returned URI must sit under the external images content URI, meaning the bitmap went
		// into the media store.
		Uri stored = activity.getImageUri(activity, bitmap);
		assertTrue(stored.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
	}
}
