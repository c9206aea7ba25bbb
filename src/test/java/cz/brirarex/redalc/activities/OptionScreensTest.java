/*
 * Walks the option screens by tapping their buttons and checks each activity that gets started. It
 * also presses Up on every screen that shows the arrow. Before each test, a dynamic proxy replaces
 * the `ActivityClient` controller, so each `navigateUpTo` call appends its intent to `ups` instead
 * of reaching a system service. `up()` consumes these intents oldest first, and `@After` restores
 * the previous controller. `tap` clicks a button and returns the activity that the click started.
 */
package cz.brirarex.redalc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Job 8: the option screens' buttons, and Up from every screen that shows the arrow.
 */
public class OptionScreensTest extends AppTestCase {

	/**
	 * Where Up led: Robolectric hands {@code navigateUpTo} to a system service it lacks, here one
	 * that keeps the intent.
	 */
	private final List<Intent> ups = new ArrayList<Intent>();

	/**
	 * The controller that the setter handed back, put back in place after each test so that the
	 * proxy does not outlive it.
	 */
	private IActivityClientController system;

	@Before
	public void recordUp() {
		// Every call on the controller lands in this handler, whatever its method.
		system = ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
				IActivityClientController.class.getClassLoader(), new Class<?>[] { IActivityClientController.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The second argument of `navigateUpTo` is taken as the Up target.
						if (method.getName().equals("navigateUpTo")) {
							ups.add((Intent) args[1]);
						}
						// Primitive results get their default value by reading element 0 of a
						// fresh one-element array: a boolean gives false, an int 0. Void and
						// object results get null.
						Class<?> type = method.getReturnType();
						return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
					}
				}));
	}

	@After
	public void restoreSystem() {
		ActivityClient.setActivityClientController(system);
	}

	private String up() {
		// Returns null when nothing was recorded, which the tests read as "Up finished the
		// screen". Each call removes the entry it returns, so an old record cannot satisfy a later
		// check.
		return ups.isEmpty() ? null : ups.remove(0).getComponent().getClassName();
	}

	@Test
	public void optionScreensLeadWhereTheirButtonsSay() throws Exception {
		Activity main = launchApp();
		// Nothing in the app opens the first option screen: started as the dashboard would.
		Activity option1 = start(Option1Activity.class, new Intent(main, Option1Activity.class));
		// `option1` stays usable after each tap, so several of its buttons are tried in turn.
		assertTrue(tap(option1, R.id.main_option1_button) instanceof MainActivity);
		assertTrue(tap(option1, R.id.test_option1_button) instanceof TestsActivity);

		Activity option2 = tap(option1, R.id.reduction_option1_button);
		assertTrue(option2 instanceof Option2Activity);
		assertTrue(tap(option2, R.id.new_option2_button) instanceof PersonalDataActivity);
		Activity option3 = tap(option2, R.id.edit_option2_button);
		assertTrue(option3 instanceof Option3Activity);
		assertTrue(tap(option3, R.id.edit_option3_button) instanceof TargetAmountActivity);

		// No personal data yet: no start amounts.
		Activity option4 = tap(option3, R.id.basic_data_option3_button);
		// Invisible, not gone, while no personal data is stored.
		assertEquals(View.INVISIBLE, option4.findViewById(R.id.start_amount_option4_button).getVisibility());
		Activity personal = tap(option4, R.id.personal_data_option4_button);
		assertTrue(personal instanceof PersonalDataActivity);
		((TextView) personal.findViewById(R.id.personal_data_first_name)).setText("Eva");
		((TextView) personal.findViewById(R.id.personal_data_last_name)).setText("Nova");
		// A complete form; the dialog confirmed next is the one that saves the data.
		personal.findViewById(R.id.personal_data_sex_female).performClick();
		personal.findViewById(R.id.next_personal_data_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the saving and the start of the next screen run before it is read.
		settle();
		Activity startAmount = follow(personal);
		assertTrue(startAmount instanceof StartAmountActivity);
		// Up from there leads back to the form that opened it.
		shadowOf(startAmount).clickMenuItem(android.R.id.home);
		assertEquals(PersonalDataActivity.class.getName(), up());

		// Reopened from `option3`, because the button's visibility is decided when
		// `Option4Activity` is created.
		option4 = tap(option3, R.id.basic_data_option3_button);
		assertEquals(View.VISIBLE, option4.findViewById(R.id.start_amount_option4_button).getVisibility());
		assertTrue(tap(option4, R.id.start_amount_option4_button) instanceof StartAmountActivity);
	}

	@Test
	public void upFromEveryScreenGoesSomewhereSensible() throws Exception {
		// Each entry pairs a screen with the class Up must lead to; null means Up must finish the
		// screen and not navigate.
		Activity main = launchApp();
		// Each screen as the app opens it without slideTo, and where Up leads (null: back, finished).
		Object[][] screens = { { TestsActivity.class, MainActivity.class }, { WhoTestActivity.class, TestsActivity.class },
				{ WhoTestGenderActivity.class, TestsActivity.class }, { WhoTestResultActivity.class, TestsActivity.class },
				{ AbhTestActivity.class, TestsActivity.class }, { AbhTestResultActivity.class, TestsActivity.class },
				{ CalendarActivity.class, MainActivity.class }, { MessagesActivity.class, MainActivity.class },
				{ CreditsActivity.class, MainActivity.class }, { Option1Activity.class, MainActivity.class },
				{ StartAmountActivity.class, MainActivity.class }, { TargetAmountActivity.class, MainActivity.class },
				{ Option2Activity.class, null }, { Option3Activity.class, null }, { Option4Activity.class, null },
				{ PersonalDataActivity.class, null }, { DailyConsumationActivity.class, MainActivity.class } };
		for (Object[] screen : screens) {
			Activity activity;
			// This screen is opened through its own `show` with today's date; the others start
			// from a plain intent.
			if (screen[0] == DailyConsumationActivity.class) {
				DailyConsumationActivity.show(main, new Date());
				activity = follow(main);
			} else {
				activity = start(((Class<?>) screen[0]).asSubclass(Activity.class), new Intent(main, (Class<?>) screen[0]));
			}
			// `clickMenuItem` must report the Home item as handled.
			assertTrue(activity.getLocalClassName(), shadowOf(activity).clickMenuItem(android.R.id.home));
			// Each check names the screen in its message, so a failure points to the screen.
			assertEquals(activity.getLocalClassName(), screen[1] == null ? null : ((Class<?>) screen[1]).getName(), up());
			// The screen finishes exactly when no Up target is expected.
			assertEquals(activity.getLocalClassName(), screen[1] == null, activity.isFinishing());
		}
		// The dashboard's home button is the drawer toggle, not Up.
		shadowOf(main).clickMenuItem(android.R.id.home);
		// A drawer toggle records no `navigateUpTo`, so nothing is queued.
		assertEquals(null, up());
	}

	/**
	 * Clicks the button, then returns the activity that the click started.
	 */
	private Activity tap(Activity from, int buttonId) throws Exception {
		from.findViewById(buttonId).performClick();
		return follow(from);
	}
}
