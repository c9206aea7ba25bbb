/*
 * Drives DailyConsumationActivity, the day screen. The first test stores 60 g start amounts for
 * every day and a one-day plan, opens today through the dashboard's edit menu, and checks the icon
 * labels, the beer row's plus and minus, and the flags and how they interact. It also checks the
 * doctor appointment picker's save, change and remove. The second test opens days from calendar
 * rows: six days back can be edited, last week's Monday is locked, and tomorrow offers only the
 * appointment. Every tap is followed by settle, so each assertion reads what the data source
 * stored.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DailyConsumationDataSource;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.StartAmountDataSource;
import cz.brirarex.redalc.datasource.TargetAmountDataSource;
import cz.brirarex.redalc.datasource.dto.DayFlagsDTO;
import cz.brirarex.redalc.util.DateHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Job 4: the day screen, opened from the dashboard's edit menu and from a calendar row.
 */
public class DayDetailTest extends AppTestCase {

	/**
	 * This is the child index of the beer row inside drinksperday_layout.
	 */
	private static final int BEER = 2;

	@Test
	public void editMenuOpensTodayWithDrinksFlagsIconsAndDoctorAppointment() throws Exception {
		// At 14:00 the edit menu opens today, and every new Date() below is the same day.
		atLocalTime(14, 0);
		// 60 g every weekday: every day is a risk day for a man, and a one-day plan ends today.
		StartAmountDataSource start = DataSourceFactory.getDataSource(StartAmountDataSource.class, context());
		for (int day = 0; day < 7; day++) {
			start.saveStartAmountDayRecord(day, 0, 0, 6, 0);
		}
		DataSourceFactory.getDataSource(TargetAmountDataSource.class, context()).prepareDays(context(), 50, 1, true);

		Activity main = launchApp();
		// The edit menu item starts the day screen, and follow launches it.
		shadowOf(main).clickMenuItem(R.id.main_menu_edit);
		Activity day = follow(main);
		assertTrue(day instanceof DailyConsumationActivity);
		// Icon labels are joined with '|', in the order the icon layout holds them.
		assertEquals("Risk day|Target day|", icons(day));

		DailyConsumationDataSource data = DataSourceFactory.getDataSource(DailyConsumationDataSource.class, context());
		Date today = new Date();
		// Two plus taps store 2 beers at once, read straight from the data source.
		tap(day, R.id.drinksperday_buttonplus);
		tap(day, R.id.drinksperday_buttonplus);
		assertEquals(2, (int) data.getDayRecordByDate(today).getBeer());
		// Minus takes one back, leaving 1.
		tap(day, R.id.drinksperday_buttonminus);
		assertEquals(1, (int) data.getDayRecordByDate(today).getBeer());

		click(day, R.id.daily_consumation_drug_help);
		click(day, R.id.daily_consumation_psych_help);
		DayFlagsDTO flags = data.getDayFlags(today);
		// Drug help and psych help are set independently, and neither makes the day alcohol-free.
		assertTrue(flags.isDrugHelp() && flags.isPsychHelp() && !flags.isAlcoholFree());
		assertTrue(((Checkable) day.findViewById(R.id.daily_consumation_psych_help)).isChecked());
		// An alcohol-free day has no drinks.
		click(day, R.id.daily_consumation_drink_free);
		// Marking the day alcohol-free also sets its beer count to 0.
		assertTrue(data.getDayFlags(today).isAlcoholFree());
		assertEquals(0, (int) data.getDayRecordByDate(today).getBeer());
		// Clearing drug help leaves alcohol-free set, so each flag is saved on its own.
		click(day, R.id.daily_consumation_drug_help);
		assertFalse(data.getDayFlags(today).isDrugHelp());
		assertTrue(data.getDayFlags(today).isAlcoholFree());

		// The layout's button opens the time picker: save, change, remove.
		AlertDialog picker = openDoctorPicker(day);
		// The neutral (remove) button stays hidden while no appointment exists.
		assertEquals(View.GONE, picker.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		pick(picker, 9, 45, DialogInterface.BUTTON_POSITIVE);
		assertEquals(9, data.getDoctorAppointmentByDay(today).getHourOfDay());
		// The appointment label comes first, with the minute padded to two digits: 9 and 45 show
		// as 09:45.
		assertEquals("Doctor at 09:45|Risk day|Target day|", icons(day));
		picker = openDoctorPicker(day);
		TimePicker time = (TimePicker) shadowOf(picker).getView();
		// Reopening the picker loads the saved 9:45.
		assertEquals(9, (int) time.getCurrentHour());
		assertEquals(45, (int) time.getCurrentMinute());
		pick(picker, 16, 5, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Doctor at 16:05|Risk day|Target day|", icons(day));
		// The neutral button removes the appointment, so the data source returns null and the
		// label disappears.
		pick(openDoctorPicker(day), 8, 0, DialogInterface.BUTTON_NEUTRAL);
		assertNull(data.getDoctorAppointmentByDay(today));
		assertEquals("Risk day|Target day|", icons(day));
	}

	@Test
	public void calendarRowOpensTheDayLockedWhenOldAndWithoutDrinksWhenFuture() throws Exception {
		atLocalTime(14, 0);
		Activity main = launchApp();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Position 1 of the drawer leads to the calendar, as the instanceof check below confirms.
		drawer.performItemClick(null, 1, 1);
		Activity calendar = follow(main);
		assertTrue(calendar instanceof CalendarActivity);

		// Six days back can still be edited.
		Date sixDaysBack = DateHelper.plusDays(-6, new Date());
		// Six days back is always in the week of today or the week before it, so it lies on one of
		// the pages shown.
		Activity day = openRow(calendar, sixDaysBack);
		assertEquals(View.VISIBLE, row(day).findViewById(R.id.drinksperday_buttonplus).getVisibility());
		assertTrue(day.findViewById(R.id.daily_consumation_drink_free).isEnabled());
		// Past days hide the doctor appointment button.
		assertEquals(View.GONE, day.findViewById(R.id.daily_consumation_doctor_appointment).getVisibility());
		tap(day, R.id.drinksperday_buttonplus);
		assertEquals(1, (int) DataSourceFactory.getDataSource(DailyConsumationDataSource.class, context())
				.getDayRecordByDate(sixDaysBack).getBeer());

		// Monday of last week lies 7 to 13 days back: locked.
		day = openRow(calendar, DateHelper.plusDays(-7, DateHelper.getStartCalendarOfWeek(new Date()).getTime()));
		assertEquals(View.GONE, row(day).findViewById(R.id.drinksperday_buttonplus).getVisibility());
		assertEquals(View.GONE, row(day).findViewById(R.id.drinksperday_buttonminus).getVisibility());
		assertFalse(day.findViewById(R.id.daily_consumation_drink_free).isEnabled());
		assertFalse(day.findViewById(R.id.daily_consumation_drug_help).isEnabled());

		// Tomorrow: no drinks or flags yet, but a doctor appointment can be set.
		day = openRow(calendar, DateHelper.plusDays(1, new Date()));
		assertEquals(View.GONE, day.findViewById(R.id.drinksperday_fragment).getVisibility());
		assertEquals(View.GONE, day.findViewById(R.id.daily_consumation_drink_free).getVisibility());
		assertEquals(View.VISIBLE, day.findViewById(R.id.daily_consumation_doctor_appointment).getVisibility());
	}

	/**
	 * Matches only the day of month, which is enough because the attached pages span 21 days and a
	 * day number cannot repeat within that span. It looks only at the pager's attached pages, and
	 * fails if none holds the date.
	 */
	private Activity openRow(Activity calendar, Date date) throws Exception {
		Calendar calendarDate = Calendar.getInstance();
		calendarDate.setTime(date);
		String dayOfMonth = String.valueOf(calendarDate.get(Calendar.DAY_OF_MONTH));
		ViewGroup pager = (ViewGroup) calendar.findViewById(R.id.calendar_week_pager);
		for (int page = 0; page < pager.getChildCount(); page++) {
			ViewGroup week = (ViewGroup) pager.getChildAt(page).findViewById(R.id.calendar_week_layout);
			for (int i = 0; i < week.getChildCount(); i++) {
				View row = week.getChildAt(i);
				if (dayOfMonth.equals(((TextView) row.findViewById(R.id.calendar_day_of_month)).getText().toString())) {
					// The click goes to calendar_row_element inside the row, not to the row view
					// itself.
					row.findViewById(R.id.calendar_row_element).performClick();
					return follow(calendar);
				}
			}
		}
		throw new AssertionError("No calendar row for " + date);
	}

	/**
	 * Takes the latest alert dialog, and the title check makes sure it is the appointment picker.
	 */
	private AlertDialog openDoctorPicker(Activity day) {
		day.findViewById(R.id.daily_consumation_doctor_appointment).performClick();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(day.getString(R.string.daily_consumation_doctor_appointment), shadowOf(dialog).getTitle());
		return dialog;
	}

	/**
	 * Sets the picker's hour and minute, then presses the given button, positive to save or
	 * neutral to remove.
	 */
	private void pick(AlertDialog picker, int hour, int minute, int button) {
		TimePicker time = (TimePicker) shadowOf(picker).getView();
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		picker.getButton(button).performClick();
		settle();
	}

	private static View row(Activity day) {
		return ((ViewGroup) day.findViewById(R.id.drinksperday_layout)).getChildAt(BEER);
	}

	private void tap(Activity day, int button) {
		row(day).findViewById(button).performClick();
		settle();
	}

	private void click(Activity day, int id) {
		day.findViewById(id).performClick();
		settle();
	}

	/**
	 * Each child of the icon layout is a group whose second child is the label.
	 */
	private static String icons(Activity day) {
		ViewGroup table = (ViewGroup) day.findViewById(R.id.daily_consumation_iconLayout);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			labels.append(((TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(1)).getText()).append('|');
		}
		return labels.toString();
	}
}
