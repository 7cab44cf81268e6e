package com.zenrinia.android.ultimatefriendtest;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenrinia.android.util.AsyncHttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the stand-in server: helpers to wait for the server's
 * answers and to follow the app from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	@Before
	public void defaultAccount() {
		// A sign-in in an earlier test must not carry its account over.
		System.clearProperty("facebook.account");
		// Pictures cannot be fetched here; retries would sleep on Robolectric's clock.
		AsyncHttpManager.getAsyncClient().setMaxRetriesAndTimeout(0, 0);
	}

	/** Each test gets a new Application, which initialises Parse again. */
	@After
	public void resetParse() throws Exception {
		// ParseCorePlugins and ParsePlugins hold process-wide state. They are reset so the next
		// Application's Parse.initialize starts afresh.
		Object core = call(Class.forName("com.parse.ParseCorePlugins"), null, "getInstance");
		call(core.getClass(), core, "reset");
		call(Class.forName("com.parse.ParsePlugins"), null, "reset");
	}

	private static Object call(Class<?> cls, Object target, String name) throws Exception {
		// Only a no-argument method declared on that very class is found; setAccessible allows
		// non-public ones.
		Method method = cls.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(target);
	}

	/** Runs the main looper, and its clock, until the condition holds (30 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		// The limit is real time, not the looper's clock, which idleFor moves on.
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				// Each pass moves the main looper clock 50 ms and runs what falls due. The sleep
				// gives background network threads real time.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			// Assertion errors pass through unchanged; checked exceptions are wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume, so it is on screen when
		// returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, null);
	}

	/** Waits for the next screen that from starts, and opens it as the app would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from) {
		// peek leaves the intent in place; get below consumes it, so the next call waits for a new
		// start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The new screen gets the very intent that was started, extras included.
			return (T) start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A map of keys and values, as the app builds cloud-function params. */
	public static Map<String, Object> params(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Arguments come as key, value pairs, e.g. params("a", 1, "b", 2). An odd count throws,
		// and a repeated key keeps the last value.
		for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Signs in with the Facebook button as the given stand-in account, up to the loaded main menu. */
	public static ActivityMain3 signIn(String fbId) {
		// The property is cleared again before the next test by defaultAccount.
		System.setProperty("facebook.account", fbId);
		ActivityGetStarted login = start(ActivityGetStarted.class);
		login.findViewById(R.id.fbBtn).performClick();
		final ActivityMain3 menu = next(login);
		assertNotNull(menu);
		// The menu has loaded its games once its first section title is in.
		waitFor(() -> !menu.yourTurn.isEmpty());
		return menu;
	}
}
