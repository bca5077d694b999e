/*
 * Covers the update check that MainActivity starts and the download run by MyIntentService. This
 * includes the dialog for a newer version, the download with notification 10 and the install
 * intent, the once-a-day limit, broken downloads, malformed check replies, and requests after
 * refusals. handle runs onHandleIntent on a separate thread, while idle and waitFor pump the main
 * looper so posted results are processed. Value.isDownLoading is static state shared across tests
 * and is read to detect when a download has ended.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.MyIntentService;

import commons.SystemUtils;
import commons.Value;

import control.MyDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import support.AppTestBase;
import xlk.market.R;

public class CheckUpdateTest extends AppTestBase {

	@Test
	public void newerVersionAsksOnceADayThenDownloadsAndInstalls() throws Exception {
		// The backend offers version 2 while the request carries ver_code "1", so the check finds
		// a newer version and shows MyDialog.
		backend.setLatestVersion(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The check runs off the main thread, so the dialog only appears after the looper has been
		// pumped.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
		View view = dialog.getDialogView();
		assertEquals("发现新版本", ((TextView) view.findViewById(R.id.alertTitle)).getText().toString());
		String message = ((TextView) view.findViewById(R.id.message)).getText().toString();
		assertTrue(message, message.startsWith("发现新版本：V1.1，是否更新？\n\n1. 新增婚宴返现"));
		assertEquals("1", backend.lastRequest("check_update").get("ver_code"));
		assertEquals("xlk.market", backend.lastRequest("check_update").get("pkg_name"));

		// Confirming closes the dialog and starts MyIntentService with the apk URL for version 2.
		view.findViewById(R.id.button_ok).performClick();
		assertFalse(dialog.isShowing());
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(MyIntentService.class.getName(), service.getComponent().getClassName());
		assertEquals("https://api.example:8901/apk/xlk_market_2.apk", service.getStringExtra("url"));

		// Robolectric only records the started service, so handle has to run it.
		handle(service);
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> nm.getNotification(10) != null);
		Notification notification = nm.getNotification(10);
		assertEquals(R.drawable.logo_middle, notification.icon);

		// Once isDownLoading turns false the notification is cancelled; its captured RemoteViews
		// is inflated into a throwaway FrameLayout to read the text and the progress maximum.
		waitFor(() -> !Value.isDownLoading);
		assertNull(nm.getNotification(10));
		View content = notification.contentView.apply(app, new FrameLayout(app));
		assertTrue(((TextView) content.findViewById(R.id.notify_textview)).getText().toString().startsWith("正在下载："));
		assertEquals(100, ((ProgressBar) content.findViewById(R.id.notify_progressbar)).getMax());
		File apk = new File(Environment.getExternalStorageDirectory(), "baiheMarry/download/xlk_market.apk");
		// The saved file must be 256 * 1024 = 262144 bytes long.
		assertEquals(256 * 1024, apk.length());
		// The install intent is started from the application context, so it is read from the
		// application's shadow rather than the activity's.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// the same day: no second check, no second dialog
		ShadowDialog.reset();
		// A second launch on the same day sends start_app again (count 2) but not check_update
		// (count stays 1); after ShadowDialog.reset a non-null latest dialog would mean a new one
		// was shown.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> Collections.frequency(backend.events(), "start_app") == 2);
		assertEquals(1, Collections.frequency(backend.events(), "check_update"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Runs the download service on its own thread, as an IntentService does. */
	private Thread handle(final Intent service) throws Exception {
		// create() runs onCreate only; onHandleIntent is invoked by reflection on a separate
		// thread, so the main looper stays free for waitFor.
		final MyIntentService worker = Robolectric.buildIntentService(MyIntentService.class, service).create().get();
		final Method onHandleIntent = MyIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		Thread thread = new Thread() {
			public void run() {
				try {
					onHandleIntent.invoke(worker, service);
				} catch (Exception e) {
					// A failure is rethrown inside the thread, so it reaches the thread's
					// uncaught-exception handler rather than the test.
					throw new RuntimeException(e);
				}
			}
		};
		thread.start();
		return thread;
	}

	// a download that breaks off stops its timer and notification and installs nothing
	@Test
	public void brokenDownloadStopsAndInstallsNothing() throws Exception {
		// With the apk action broken, join waits up to 15 seconds for the service thread, and idle
		// then runs whatever it posted to the main looper.
		backend.breakAction("apk", null);
		handle(new Intent(app, MyIntentService.class).putExtra("param", "download")
				.putExtra("url", HttpWork.httpUrl + "/apk/xlk_market_2.apk")).join(15000);
		idle();
		assertFalse(Value.isDownLoading);
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertNull(nm.getNotification(10));
		assertNull(shadowOf(app).getNextStartedActivity());
		// No partial apk file may remain.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "baiheMarry/download/xlk_market.apk").exists());
	}

	// an empty or non-json answer to the check is no update, and no crash of the check's thread
	@Test
	public void emptyOrBrokenCheckAnswerIsIgnored() throws Exception {
		final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		// Crashes on other threads are collected here and the default handler is reset to null in
		// finally, so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
			// Only create() runs; disabling the daily limit lets both answers trigger a new check.
			CheckUpdate check = c.get().checkUpdate;
			check.setCheckEveryDay(false);
			for (String answer : new String[] { "", "<html>502 Bad Gateway</html>" }) {
				backend.breakAction("check_update", answer);
				int before = Collections.frequency(backend.events(), "check_update");
				check.initUpdate();
				// The wait ensures the check request was sent; the sleep gives the check thread
				// time to handle the reply before idle runs what it posted.
				waitFor(() -> Collections.frequency(backend.events(), "check_update") > before);
				Thread.sleep(300);
				idle();
			}
			assertTrue(crashes.toString(), crashes.isEmpty());
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	// every request: a refused one gives its pooled connection back, so later ones still get through
	@Test
	public void refusedRequestsGiveTheirConnectionsBack() throws Exception {
		backend.breakAction("start_app", null);
		HttpWork http = HttpWork.getInstance(app);
		for (int i = 0; i < 20; i++)
			assertNull(http.startApp());
		backend.reset();
		assertEquals("2", SystemUtils.ParseJson(http.startApp(), "type"));
	}

	private void idle() {
		// Runs the messages already queued on the main looper once, without waiting for background
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void latestVersionShowsNoDialog() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		final List<Integer> answers = new ArrayList<Integer>();
		// Only create() runs, and the handler is replaced so the check's messages land in answers;
		// the first must have what 505, with no dialog shown.
		c.get().checkUpdate.setMsgHandler(new Handler(Looper.getMainLooper(), msg -> answers.add(msg.what)));
		waitFor(() -> !answers.isEmpty());
		assertEquals(Integer.valueOf(505), answers.get(0));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
