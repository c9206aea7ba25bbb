/*
 * Robolectric tests for setting up a reduction plan. The first test fills the personal-data form
 * through its validation errors and privacy dialog, then enters a week of beers on seven
 * start-amount screens. It then sets a 50% cut over five weeks and checks the resulting daily
 * targets, report and test days, risk days and stored preferences. The second test stores data,
 * opens the same form and checks that its reset deletes preferences, amounts and start amounts
 * only after confirmation. Both tests drive the screens by clicks followed by `settle`, and they
 * read results straight from `SharedPreferences` and the data sources.
 */
package cz.brirarex.redalc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.MainDataSource;
import cz.brirarex.redalc.datasource.StartAmountDataSource;
import cz.brirarex.redalc.datasource.dto.CalendarDayDTO;
import cz.brirarex.redalc.fragments.ProgressFragment;
import cz.brirarex.redalc.util.DateHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Job 3: a reduction plan set up from the header's button through personal data, seven start
 * amount screens and the target screen; and the personal-data form's reset.
 */
public class ReductionPlanTest extends AppTestCase {

	/**
	 * Child indexes in `drinksperday_layout`: wine is row 0, a glass of wine row 1, beer row 2.
	 */
	private static final int WINE = 0, WINE_GLASS = 1, BEER = 2;

	@Test
	public void planIsSetUpFromTheHeaderButton() throws Exception {
		Activity main = launchApp();
		main.findViewById(R.id.header_start_reduction_button).performClick();
		Activity form = follow(main);
		assertTrue(form instanceof PersonalDataActivity);

		// Names are required and e-mails must be well formed.
		next(form, R.id.next_personal_data_button);
		assertEquals(form.getString(R.string.validation_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(form.getString(R.string.validation_must_be_filled), field(form, R.id.personal_data_first_name).getError());
		field(form, R.id.personal_data_first_name).setText("Jana");
		field(form, R.id.personal_data_last_name).setText("Novakova");
		// Both addresses are malformed, but they fail with different messages.
		field(form, R.id.personal_data_email).setText("jana@");
		field(form, R.id.personal_data_doctor_email).setText("doctor at clinic");
		form.findViewById(R.id.personal_data_sex_female).performClick();
		next(form, R.id.next_personal_data_button);
		assertEquals(form.getString(R.string.validation_bad_email), field(form, R.id.personal_data_email).getError());
		assertEquals(form.getString(R.string.validation_bad_format), field(form, R.id.personal_data_doctor_email).getError());

		// An empty doctor's e-mail passes, so that field is optional.
		field(form, R.id.personal_data_email).setText("jana@example.com");
		field(form, R.id.personal_data_doctor_email).setText("");
		next(form, R.id.next_personal_data_button);
		AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.legal_privacy_title), shadowOf(privacy).getTitle());
		// Nothing is saved until the privacy dialog is confirmed.
		assertNull(prefs().getString("cfg_firstname", null));
		privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Jana", prefs().getString("cfg_firstname", null));
		assertEquals("Novakova", prefs().getString("cfg_lastname", null));
		assertEquals("jana@example.com", prefs().getString("cfg_email", null));
		// The default is true, so false proves the female choice was written.
		assertFalse(prefs().getBoolean("cfg_gender", true));

		// A week of start amounts, 200 g in all; Friday (40 g) and Saturday (60 g) are heavy for a
		// woman.
		int[] beers = { 2, 2, 2, 2, 4, 6, 2 };
		String[] days = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" };
		Activity screen = form;
		// Each screen is started by the previous one; its action bar shows the weekday in
		// capitals, Monday first.
		for (int day = 0; day < 7; day++) {
			screen = follow(screen);
			assertTrue(screen instanceof StartAmountActivity);
			assertEquals(days[day], ((ActionBarActivity) screen).getSupportActionBar().getTitle());
			// Only Monday exercises the buttons: +2 −1 leaves 1, reset gives 0, and minus on an
			// empty row stays at 0.
			if (day == 0) {
				tap(screen, WINE, R.id.drinksperday_buttonplus, 2);
				tap(screen, WINE, R.id.drinksperday_buttonminus, 1);
				assertEquals("1", amount(screen, WINE));
				screen.findViewById(R.id.reset_button).performClick();
				assertEquals("0", amount(screen, WINE));
				tap(screen, WINE_GLASS, R.id.drinksperday_buttonminus, 1);
				assertEquals("0", amount(screen, WINE_GLASS));
			}
			// Only beer counts reach storage, so each day's total is set by `beers[day]`.
			tap(screen, BEER, R.id.drinksperday_buttonplus, beers[day]);
			next(screen, R.id.next_button);
		}
		StartAmountDataSource startAmounts = DataSourceFactory.getDataSource(StartAmountDataSource.class, context());
		for (int day = 0; day < 7; day++) {
			// Day-of-week index 0 is Monday, matching the order of the screens.
			assertEquals(beers[day], (int) startAmounts.getStartAmountDayRecordByDayOfWeek(day).getBeer());
		}
		// The wine left by Monday's reset must not be stored.
		assertEquals(0, (int) startAmounts.getStartAmountDayRecordByDayOfWeek(0).getWine());

		// Half as much within five weeks.
		Activity target = follow(screen);
		assertTrue(target instanceof TargetAmountActivity);
		// A skin chosen before the bar's view exists is applied when it is created.
		ProgressFragment light = new ProgressFragment();
		light.lightSkin();
		((FragmentActivity) target).getSupportFragmentManager().beginTransaction().add(light, "light").commit();
		settle();
		assertEquals(target.getResources().getColor(R.color.medium),
				((ColorDrawable) light.getView().findViewById(android.R.id.background).getBackground()).getColor());
		// 50 is the percentage of the cut, and 5 gives the 35 days stored below.
		seekBar(target, R.id.targetamount_reduction_progress).setProgress(50);
		seekBar(target, R.id.targetamount_target_progress).setProgress(5);
		next(target, R.id.next_button);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(target.getString(R.string.targetamount_confirmpopup_title), shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		Activity dashboard = follow(target);
		assertTrue(dashboard instanceof MainActivity);
		// The header's drink area shows once a plan exists.
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.header_drink_wrapper).getVisibility());

		// Targets fall from 200/7 g by (200/7 - 100/7)/35 g a day; reports every 14th day, the WHO
		// test every 28th; Fridays and Saturdays are risk days.
		CalendarDayDTO[] plan = DataSourceFactory.getDataSource(MainDataSource.class, context())
				.getCalendarDayRecords(Calendar.getInstance(), 35);
		for (int day = 0; day < 35; day++) {
			// Day 0 targets 28.57 g and each day drops 0.408 g, so day 34 targets about 14.69 g;
			// 0.01 g is allowed for float error.
			assertEquals(200f / 7 - day * (100f / 7 / 35), plan[day].getTarget(), 0.01f);
			// Reports fall only on days 14 and 28, not on day 0.
			assertEquals(day == 14 || day == 28, Integer.valueOf(1).equals(plan[day].getSendReportDayStatus()));
			assertEquals(day == 28, Integer.valueOf(1).equals(plan[day].getComputeWhoTestStatus()));
			Calendar date = Calendar.getInstance();
			date.setTime(plan[day].getDate());
			int weekday = date.get(Calendar.DAY_OF_WEEK);
			// Weekday is read in the default calendar, so it is the same local date the plan
			// stores.
			assertEquals(weekday == Calendar.FRIDAY || weekday == Calendar.SATURDAY, plan[day].isRiskDay());
		}
		// Index 35, the day after the plan, must exist and have no target.
		assertNull(plan[35].getTarget());
		assertEquals(35, prefs().getInt("cfg_reduction_days", 0));
		assertEquals(50, prefs().getInt("cfg_reduction_percents", 0));
		// 14 matches half the 200/7 g start, 14.28 g, as a whole number.
		assertEquals(14, prefs().getInt("cfg_reduction_target_ammount", 0));
		assertEquals(DateHelper.formatDate(new Date()), prefs().getString("cfg_reduction_startdate", null));
		// The end date is 35 days after today.
		assertEquals(DateHelper.formatDate(DateHelper.plusDays(35, new Date())), prefs().getString("cfg_reduction_enddate", null));
	}

	@Test
	public void personalDataResetAsksThenDeletesEverything() throws Exception {
		// Stored before the app starts, so the form must load them when it opens.
		prefs().edit().putString("cfg_email", "jana@example.com").putBoolean("cfg_gender", false).commit();
		DataSourceFactory.getDataSource(StartAmountDataSource.class, context()).saveStartAmountDayRecord(0, 0, 0, 3, 0);
		MainDataSource data = DataSourceFactory.getDataSource(MainDataSource.class, context());
		data.saveAmount(DateHelper.formatDate(new Date()), 1, 0, 0, 0);

		Activity main = launchApp();
		main.findViewById(R.id.header_start_reduction_button).performClick();
		Activity form = follow(main);
		// The form shows what is stored.
		assertEquals("jana@example.com", field(form, R.id.personal_data_email).getText().toString());
		field(form, R.id.personal_data_first_name).setText("Jana");
		// Away to another app and back: what was typed stays.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
		// Pausing and resuming must not reload the form over the typed name.
		assertEquals("Jana", field(form, R.id.personal_data_first_name).getText().toString());

		form.findViewById(R.id.reset_personal_data_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.reset_prompt), shadowOf(ask).getMessage());
		// Declining leaves everything stored.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("jana@example.com", prefs().getString("cfg_email", null));

		form.findViewById(R.id.reset_personal_data_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// After confirming, every preference and today's amount are gone, and so is the Monday
		// start amount.
		assertTrue(prefs().getAll().isEmpty());
		assertNull(data.getDayRecordByDate(new Date()));
		assertNull(DataSourceFactory.getDataSource(StartAmountDataSource.class, context()).getStartAmountDayRecordByDayOfWeek(0));
		// The form is cleared in place, with the male option selected.
		assertEquals("", field(form, R.id.personal_data_first_name).getText().toString());
		assertEquals("", field(form, R.id.personal_data_email).getText().toString());
		assertTrue(((RadioButton) form.findViewById(R.id.personal_data_sex_male)).isChecked());
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/**
	 * Settles after each click, so dialogs and started screens exist before they are read.
	 */
	private void next(Activity activity, int button) {
		activity.findViewById(button).performClick();
		settle();
	}

	/**
	 * One click per pass; `times` 0 clicks nothing.
	 */
	private void tap(Activity screen, int drink, int button, int times) {
		for (int i = 0; i < times; i++) {
			row(screen, drink).findViewById(button).performClick();
		}
	}

	private static String amount(Activity screen, int drink) {
		return ((TextView) row(screen, drink).findViewById(R.id.drinksperday_amount)).getText().toString();
	}

	/**
	 * Picks a drink row by its child index; see `WINE`, `WINE_GLASS` and `BEER`.
	 */
	private static View row(Activity screen, int drink) {
		return ((ViewGroup) screen.findViewById(R.id.drinksperday_layout)).getChildAt(drink);
	}

	private static EditText field(Activity form, int id) {
		return (EditText) form.findViewById(id);
	}

	/**
	 * Each progress bar is its own included layout; the seek bar is found inside the one with the
	 * given id.
	 */
	private static SeekBar seekBar(Activity screen, int fragment) {
		return (SeekBar) screen.findViewById(fragment).findViewById(R.id.progress_seekbar);
	}
}
