package cz.brirarex.redalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.MessagesDataSource;
import cz.brirarex.redalc.notifications.Notifications;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Runs the app under Robolectric: AsyncTasks on a background executor that {@link #settle()}
 * drains, and the app's static singletons reset so each test gets its own database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected PausedExecutorService background;

	@Before
	public void setUpApp() throws Exception {
		// These statics outlive a test in the same JVM; clearing them makes the next access open
		// this test's fresh database.
		setStatic(DataSourceFactory.class, "dbHelper", null);
		((ThreadLocal<?>) getStatic(DataSourceFactory.class, "dsCache")).remove();
		setStatic(Notifications.class, "messagesDataSource", null);
		// A new executor per test, so tasks queued by one test never run in the next; they run
		// only when settle() drains it.
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/**
	 * Initialised when JUnit creates the instance, before any test moves the zone, so tearDownApp
	 * can restore it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDownApp() {
		// Drops tasks still queued when the test ends.
		background.shutdownNow();
		TimeZone.setDefault(zone);
	}

	/**
	 * The app reads the wall clock: moves the default time zone (restored after the test) so that
	 * the local time now is the given one.
	 */
	protected static void atLocalTime(int hour, int minute) {
		// Wanted minute of the day minus the current UTC minute of the day, wrapped to 0..1439.
		// Example: UTC 09:30 (570) and wanted 12:00 (720) give 150, GMT+02:30.
		long offset = Math.floorMod(hour * 60 + minute - System.currentTimeMillis() / 60000 % 1440, 1440);
		// Keeps offsets within -12:00..+12:00. Example: wanted 03:30 (210) at UTC 14:00 (840)
		// gives 810, which becomes -630, GMT-10:30.
		if (offset > 720) {
			offset -= 1440;
		}
		// For the example above this yields GMT-10:30. Seconds are ignored, so the local time is
		// only right to the minute.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs background tasks and the main looper until neither has work left.
	 */
	protected void settle() {
		// Capped at 50 rounds so work that keeps requeueing itself cannot hang a test; the loop
		// then returns without failing.
		for (int i = 0; i < 50; i++) {
			// Main looper first: its callbacks can queue background tasks, which runAll then
			// executes.
			shadowOf(Looper.getMainLooper()).idle();
			// Both are checked after runAll, because background tasks can post results back to the
			// main looper.
			if (background.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	/**
	 * Starts the activity that the manifest's launcher intent names, as the launcher does.
	 */
	protected Activity launchApp() throws ClassNotFoundException {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// getLaunchIntentForPackage returns null without a launcher activity, which ends here in a
		// NullPointerException.
		return start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
	}

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible in one go.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		settle();
		return controller.get();
	}

	/**
	 * Starts the activity that the given one asked to start last, as Android would.
	 */
	protected Activity follow(Activity from) throws ClassNotFoundException {
		// Takes the intent off the shadow's list; with nothing started it is null and the next
		// line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/**
	 * Taps the dashboard's drawer entry with the given title and returns the screen it opens.
	 */
	protected Activity openFromDrawer(Activity main, int titleId) throws ClassNotFoundException {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		String title = main.getString(titleId);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// Rows are built through the adapter, so entries are found even when they are not laid
			// out on screen.
			TextView text = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.drawer_text);
			if (title.equals(text.getText().toString())) {
				// The view argument is null, so the drawer's listener has only the position to go
				// by.
				drawer.performItemClick(null, i, i);
				return follow(main);
			}
		}
		throw new AssertionError("No drawer entry " + title);
	}

	/**
	 * The texts of the notifications shown, sorted.
	 */
	protected Set<String> notificationTexts() {
		// A TreeSet drops duplicates and ignores the posting order.
		Set<String> texts = new TreeSet<>();
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// A notification without EXTRA_TEXT adds null, which a TreeSet rejects with a
			// NullPointerException.
			texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
		}
		return texts;
	}

	/**
	 * The texts of the saved messages, sorted.
	 */
	protected Set<String> messageTexts() {
		Set<String> texts = new TreeSet<>();
		Cursor c = DataSourceFactory.getDataSource(MessagesDataSource.class, context()).getAllMessagesCursor();
		while (c.moveToNext()) {
			// A NULL content would likewise throw in the TreeSet.
			texts.add(c.getString(c.getColumnIndexOrThrow("content")));
		}
		c.close();
		return texts;
	}

	private static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		// Needed for private fields. Setting a static final field this way throws
		// IllegalAccessException.
		field.setAccessible(true);
		return field.get(null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
