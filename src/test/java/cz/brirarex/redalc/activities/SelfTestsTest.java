/*
 * Robolectric tests of the two self-tests, each opened from the dashboard's drawer through Tests.
 * The WHO test enters two beers on each of seven day screens, then rates the same week once as a
 * woman and once as a man. The ABH test answers yes to the first three questions and no to the
 * rest, and also checks that answering a question twice counts only once. Both tests check where
 * the result screen's three buttons lead. Each step clicks a button and takes the next screen with
 * `follow`.
 */
package cz.brirarex.redalc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;

import org.junit.Test;

/**
 * Jobs 9 and 10: the WHO and ABH self-tests, from the dashboard's drawer through Tests.
 */
public class SelfTestsTest extends AppTestCase {

	@Test
	public void whoTestWalksSevenDaysAndRatesTheWeekByGender() throws Exception {
		Activity screen = openTests(R.id.who_test_tests_button);
		// The day titles are the resource names in capitals, Monday first.
		String[] days = screen.getResources().getStringArray(R.array.days_of_week);
		for (int day = 0; day < 7; day++) {
			assertEquals(days[day].toUpperCase(), text(screen, R.id.whotest_day));
			// Row 2 is beer.
			ViewGroup beer = row(screen, 2);
			// Two beers; on Monday they are cleared and entered again below, so each day ends with
			// two.
			beer.findViewById(R.id.drinksperday_buttonplus).performClick();
			beer.findViewById(R.id.drinksperday_buttonplus).performClick();
			if (day == 0) {
				// Reset clears the day, minus never goes below zero.
				screen.findViewById(R.id.reset_button).performClick();
				beer.findViewById(R.id.drinksperday_buttonminus).performClick();
				// After reset the count was 0, and minus leaves it at 0.
				assertEquals("0", ((TextView) beer.findViewById(R.id.drinksperday_amount)).getText().toString());
				beer.findViewById(R.id.drinksperday_buttonplus).performClick();
				beer.findViewById(R.id.drinksperday_buttonplus).performClick();
			}
			screen.findViewById(R.id.next_button).performClick();
			screen = follow(screen);
		}

		// Two beers a day, 140 g a week: low risk for a man, medium for a woman.
		assertEquals(WhoTestGenderActivity.class, screen.getClass());
		RadioButton male = (RadioButton) screen.findViewById(R.id.abhtest_gender_male);
		RadioButton female = (RadioButton) screen.findViewById(R.id.abhtest_gender_female);
		female.setChecked(true);
		screen.findViewById(R.id.reset_button).performClick();
		// Reset unchecks both radio buttons.
		assertFalse(male.isChecked() || female.isChecked());
		female.setChecked(true);
		screen.findViewById(R.id.next_button).performClick();
		Activity femaleResult = follow(screen);
		// The same week is rated medium for a woman, with the title in `alert_medium`.
		assertEquals(screen.getString(R.string.whotest_result_risk_medium_title), text(femaleResult, R.id.whoresult_resultTitle));
		assertEquals(screen.getResources().getColor(R.color.alert_medium),
				((TextView) femaleResult.findViewById(R.id.whoresult_resultTitle)).getCurrentTextColor());

		// The gender screen is still usable, so the week is rated again as a man.
		male.setChecked(true);
		screen.findViewById(R.id.next_button).performClick();
		Activity maleResult = follow(screen);
		assertEquals(screen.getString(R.string.whotest_result_risk_low_title), text(maleResult, R.id.whoresult_resultTitle));

		// Result buttons by their standard ids: 1 goes to the ABH test, 2 to the options and 3 to
		// the dashboard.
		assertLeavesTo(maleResult, android.R.id.button1, AbhTestActivity.class);
		assertLeavesTo(maleResult, android.R.id.button2, Option2Activity.class);
		assertLeavesTo(maleResult, android.R.id.button3, MainActivity.class);
	}

	@Test
	public void abhTestAsksEveryQuestionAndWarnsFromThreeYes() throws Exception {
		Activity screen = openTests(R.id.abh_test_tests_button);
		String[] questions = screen.getResources().getStringArray(R.array.abhtest_questions);
		// Question titles are numbered from 1; questions 1 to 3 get yes and all others no.
		for (int i = 0; i < questions.length; i++) {
			assertEquals("Question " + (i + 1), text(screen, R.id.abhtest_question));
			assertEquals(questions[i], text(screen, R.id.abhtest_questionText));
			screen.findViewById(i < 3 ? R.id.abhtest_buttonYes : R.id.abhtest_buttonNo).performClick();
			if (i == 0) {
				// Back from the second question to the first, and yes again: it counts once.
				shadowOf(screen).getNextStartedActivity();
				screen.findViewById(R.id.abhtest_buttonYes).performClick();
			}
			// The next question, or the result after the last one.
			screen = follow(screen);
		}
		// 3 yes answers out of all questions: the second yes to question 1 did not count.
		assertEquals("3/" + questions.length + ":", text(screen, R.id.abhresult_score));
		assertEquals(screen.getString(R.string.abhresult_warntitle), text(screen, R.id.abhresult_resultTitle));
		assertEquals(screen.getString(R.string.abhresult_warntext), text(screen, R.id.abhresult_resultText));
		assertLeavesTo(screen, android.R.id.button1, WhoTestActivity.class);
		assertLeavesTo(screen, android.R.id.button2, Option2Activity.class);
		assertLeavesTo(screen, android.R.id.button3, MainActivity.class);

		// Two yes answers are still fine.
		Activity ok = start(AbhTestResultActivity.class, new Intent().putExtra(AbhTestResultActivity.INTENT_YES_ANSWERS, 2));
		assertEquals(ok.getString(R.string.abhresult_oktitle), text(ok, R.id.abhresult_resultTitle));
		assertEquals(ok.getString(R.string.abhresult_oktext), text(ok, R.id.abhresult_resultText));
	}

	/**
	 * From the dashboard: drawer, Tests, then the given test's button.
	 */
	private Activity openTests(int testButton) throws Exception {
		// A fresh app run for each test.
		Activity tests = openFromDrawer(launchApp(), R.string.test_button);
		tests.findViewById(testButton).performClick();
		return follow(tests);
	}

	private static ViewGroup row(Activity screen, int index) {
		return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.drinksperday_layout)).getChildAt(index);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * `getNextStartedActivity` removes the intent it returns, so each call checks only what its
	 * own click started.
	 */
	private static void assertLeavesTo(Activity activity, int button, Class<? extends Activity> target) {
		activity.findViewById(button).performClick();
		assertEquals(target.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
