/*
 * Covers what MainActivity does on start: a first run hands over to the guide and back, no network
 * sends the user to a dialog, and a normal run switches between tab fragments and needs two back
 * presses to leave. Each test builds activities with Robolectric and checks the intents they
 * start, whether they are finishing, and the stored preferences.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import commons.PreferencesData;
import commons.ShowActivityDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import support.AppTestBase;
import xlk.market.R;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideThenMain() throws Exception {
		// With the guide flag set, MainActivity redirects to GuidePage and finishes itself.
		PreferencesData.setGuide(app, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("xlk.market", MiPushClient.packageName);
		Intent guideIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(GuidePage.class.getName(), guideIntent.getComponent().getClassName());
		assertTrue(main.isFinishing());

		GuidePage guide = Robolectric.buildActivity(GuidePage.class, guideIntent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		View enter = null;
		// Several pages exist as pager children at once, so the enter button is taken from
		// whichever child shows it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View e = pager.getChildAt(i).findViewById(R.id.enter);
			if (e.getVisibility() == View.VISIBLE)
				enter = e;
		}
		enter.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// Entering the app clears the guide flag, so a later start goes straight to the main
		// screen.
		assertFalse(PreferencesData.getGuide(app));

		// This second start, now without the guide, is expected to report a start_app event to the
		// backend.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> backend.events().contains("start_app"));
	}

	@Test
	public void noNetworkOpensDialogAndFinishes() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, MainActivity opens the NO_NET_DIALOG dialog and finishes instead
		// of showing content.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent dialog = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowActivityDialog.class.getName(), dialog.getComponent().getClassName());
		assertEquals(ShowActivityDialog.NO_NET_DIALOG, dialog.getIntExtra("type", 0));
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabsShowTheirFragmentsAndBackTwiceLeaves() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		TextView title = (TextView) main.findViewById(R.id.title_text);
		String[] names = main.getResources().getStringArray(R.array.tab_text);
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_logo).getVisibility());
		int[] tabs = { R.id.tab_1, R.id.tab_2, R.id.tab_3 };
		String[] tags = { "coming", "wonderful", "mypage" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Tab i shows names[i + 1]; the entry before them goes with the main page, which shows
			// the logo instead.
			assertEquals(names[i + 1], title.getText().toString());
			assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
			assertFalse(main.getSupportFragmentManager().findFragmentByTag("main").isVisible());
		}
		assertEquals(View.GONE, main.findViewById(R.id.title_logo).getVisibility());
		// The first back press does not finish the activity; only the second one does.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
