package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import backend.Backend;

import commons.PreferencesData;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part for the tests: the backend stand-in, a device id, a looper that runs until the app settles. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Backend backend;
	protected Application app;

	@Before
	public void startHost() throws Exception {
		// Reset for every test, so users, orders, events and broken actions do not carry over.
		backend = Backend.start();
		backend.reset();
		app = RuntimeEnvironment.getApplication();
		// Every test sees the same device id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// the app's singletons keep the context of the test before
		clearStatic(network.BaseRequest.class, "mBaseRequest");
		clearStatic(network.HttpWork.class, "httpWork");
		clearStatic(network.JavaHttpWork.class, "httpWork");
		PreferencesData.setGuide(app, false);
	}

	@After
	public void settle() {
		// Runs leftover posts now, so they do not fire during the next test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (network threads post to it). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Bounded at 15 s. The looper is idled before each check so posted results land, and the
		// short sleep gives network threads time to run.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			Thread.sleep(20);
		}
	}

	/** A registered user who is logged in on this device. */
	protected String login(String phone, String password) {
		String uid = backend.addUser(phone, password);
		// Both uid and phone are stored; feedback and refund read the phone from preferences.
		PreferencesData.setUid(app, uid);
		PreferencesData.setUserPhone(app, phone);
		return uid;
	}

	private static void clearStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		// The static field is nulled, so the next getInstance builds a fresh object with this
		// test's context.
		f.set(null, null);
	}
}
