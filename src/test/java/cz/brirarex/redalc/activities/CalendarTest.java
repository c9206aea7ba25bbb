/*
 * Drives CalendarActivity under Robolectric. The first test stores start amounts, a plan, drinks
 * for yesterday, today and tomorrow, and a doctor appointment through the data sources. It then
 * opens the calendar from the drawer and checks the title, the three week pages, the rows'
 * targets, grams, colours and icons, paging with the arrow and title buttons, and a row tap that
 * leads to the day screen. The second test checks that the weeks appear both when loaded before
 * the pager's first layout and after the activity is recreated. Helpers map a date to a row: pages
 * 0, 1 and 2 hold the week before, the week of and the week after the shown day, and within a page
 * the child index is the weekday, counted from Monday as 0.
 */
package cz.brirarex.redalc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DailyConsumationDataSource;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.MainDataSource;
import cz.brirarex.redalc.datasource.StartAmountDataSource;
import cz.brirarex.redalc.datasource.TargetAmountDataSource;
import cz.brirarex.redalc.util.DateHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/**
 * Job 5: the calendar from the drawer, with a plan, logged days and a doctor appointment.
 */
public class CalendarTest extends AppTestCase {

	@Test
	public void threeWeeksWithTargetsGramsIconsAndDayDetail() throws Exception {
		// Fixing local time at noon keeps today, yesterday and tomorrow well away from midnight
		// for the whole-day arithmetic below.
		atLocalTime(12, 0);
		Date today = new Date();
		Date tomorrow = DateHelper.plusDays(1, today);
		// Start amounts: 30 g a day and 100 g on tomorrow's weekday, so the risk days fall on it;
		// the plan starts at 40 g and drops 1 g a day, with a report day two weeks ahead.
		StartAmountDataSource start = DataSourceFactory.getDataSource(StartAmountDataSource.class, context());
		for (int day = 0; day < 7; day++) {
			// weekday(tomorrow) uses the same Monday-0 numbering as the day index passed here, so
			// only tomorrow's weekday gets the larger amount.
			start.saveStartAmountDayRecord(day, 0, 0, day == weekday(tomorrow) ? 10 : 3, 0);
		}
		DataSourceFactory.getDataSource(TargetAmountDataSource.class, context()).prepareDays(context(), 50, 20, true);
		MainDataSource main = DataSourceFactory.getDataSource(MainDataSource.class, context());
		// With 10 g a beer, as the start amounts imply, these give 10 g yesterday, 50 g today and
		// 40 g tomorrow, the sums the rows show.
		main.saveAmount(DateHelper.formatDate(DateHelper.plusDays(-1, today)), 0, 0, 1, 0);
		main.saveAmount(DateHelper.formatDate(today), 0, 0, 5, 0);
		main.saveAmount(DateHelper.formatDate(tomorrow), 0, 0, 4, 0);
		// withHours gives tomorrow at exactly 10:00:00.000.
		DataSourceFactory.getDataSource(DailyConsumationDataSource.class, context()).saveDoctorAppointment(DateHelper.withHours(tomorrow, 10));

		// openFromDrawer returns the activity that the drawer tap started, so the cast checks that
		// the entry leads to the calendar.
		CalendarActivity calendar = (CalendarActivity) openFromDrawer(launchApp(), R.string.calendar_button);

		String title = ((Button) calendar.findViewById(R.id.main_title)).getText().toString();
		// Calendar.MONTH is 0-based, as is the months array index, so January picks element 0.
		assertTrue(title, title.startsWith(calendar.getResources().getStringArray(R.array.months)[month(today)]));
		assertWeeks(calendar, today);
		// Once settle has finished, the loading overlay must be hidden.
		assertEquals(View.GONE, calendar.findViewById(R.id.fragment_loading_overlay_layout).getVisibility());
		// No plan yesterday: no target, green; today 50 g over 40 g: red; tomorrow 40 g over 39 g: yellow.
		assertRow(row(calendar, today, DateHelper.plusDays(-1, today)), "-", "10", 0);
		// Besides its target and grams, today's row gets its own background colour and white text
		// for the sum.
		View todayRow = row(calendar, today, today);
		assertRow(todayRow, "40", "50", calendar.getResources().getColor(R.color.calendar_red));
		assertEquals(calendar.getResources().getColor(R.color.medium), ((ColorDrawable) todayRow.getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) todayRow.findViewById(R.id.calendar_alcohol_sum)).getCurrentTextColor());
		View tomorrowRow = row(calendar, today, tomorrow);
		// 40 g over a 39 g target gives the orange colour, not red.
		assertRow(tomorrowRow, "39", "40", calendar.getResources().getColor(R.color.calendar_orange));
		// Risk day and doctor appointment: two icons, no label.
		assertEquals("icon:" + R.drawable.calendar_doctor_appointment + "|icon:" + R.drawable.calendar_risk_day + "|", icons(tomorrowRow));

		// Next shifts all three pages one week ahead, so the centre page now holds the week of
		// today plus seven days.
		tap(calendar, R.id.calendar_next);
		Date nextWeek = DateHelper.plusDays(7, today);
		assertWeeks(calendar, nextWeek);
		// One icon gets its label: the next risk day, and the report day two weeks ahead.
		assertEquals("icon:" + R.drawable.calendar_risk_day + "|Risk day|", icons(row(calendar, nextWeek, DateHelper.plusDays(8, today))));
		// Measured from next week's Monday, today plus 14 days lies one week later, so row() looks
		// on page 2.
		assertEquals("icon:" + R.drawable.calendar_report + "|Report day|", icons(row(calendar, nextWeek, DateHelper.plusDays(14, today))));

		// Two steps back from next week lead to the week before today's.
		tap(calendar, R.id.calendar_previous);
		tap(calendar, R.id.calendar_previous);
		assertWeeks(calendar, DateHelper.plusDays(-7, today));
		// The title button jumps back to today's week and shows the same title as at the start.
		tap(calendar, R.id.main_title);
		assertWeeks(calendar, today);
		assertEquals(title, ((Button) calendar.findViewById(R.id.main_title)).getText().toString());

		// The row tap starts the day screen. The date travels as epoch millis, and a missing extra
		// would read as 0 and fail the same-day check.
		row(calendar, today, tomorrow).performClick();
		Activity day = follow(calendar);
		assertTrue(day instanceof DailyConsumationActivity);
		assertTrue(DateHelper.isSameDay(tomorrow, new Date(day.getIntent().getLongExtra("DailyConsumationActivity.INTENT_DATE", 0))));
	}

	@Test
	public void weeksLoadedBeforeTheFirstLayoutAndAfterRecreationAreShown() {
		// The lifecycle is driven by hand without visible(), so the pager has not been laid out
		// when the loaded weeks arrive.
		ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class,
				new Intent(context(), CalendarActivity.class)).create().start().postCreate(null).resume();
		// The weeks arrive before the pager has laid out its pages.
		settle();
		// visible() attaches and lays out the window, and the pages created now must still show
		// the weeks loaded earlier.
		controller.visible();
		settle();
		assertWeeks(controller.get(), new Date());
		// A rotation: the pager restores its pages, which must get the weeks.
		controller.recreate();
		settle();
		// After recreate, controller.get() returns the new activity, whose restored pages are
		// checked.
		assertWeeks(controller.get(), new Date());
	}

	/**
	 * Clicks an arrow or the title, then steps the pager's animation by hand and settles the loads
	 * for the new pages.
	 */
	private void tap(CalendarActivity calendar, int buttonId) {
		calendar.findViewById(buttonId).performClick();
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.calendar_week_pager);
		// No frames are drawn here: the pager's smooth scroll is driven by hand.
		for (int i = 0; i < 60; i++) {
			// computeScroll advances the pager's scroller, and each 16 ms idle moves the looper
			// clock on, so 60 steps cover about a second of animation.
			pager.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		settle();
	}

	/**
	 * The three pages show the week before, the week of and the week after the given day.
	 */
	private static void assertWeeks(CalendarActivity calendar, Date shown) {
		// The offset 7 * (page - 1) gives -7, 0 and +7 days, so each page is checked against its
		// own Monday.
		for (int page = 0; page < 3; page++) {
			Calendar monday = DateHelper.getStartCalendarOfWeek(DateHelper.plusDays(7 * (page - 1), shown));
			ViewGroup week = week(calendar, page);
			assertEquals(7, week.getChildCount());
			assertEquals("Mon", text(week.getChildAt(0), R.id.calendar_day_of_week));
			for (int i = 0; i < 7; i++) {
				// Labels are checked day by day from Monday; Calendar.add carries across month
				// ends, so 31 is followed by 1.
				assertEquals(String.valueOf(monday.get(Calendar.DAY_OF_MONTH)), text(week.getChildAt(i), R.id.calendar_day_of_month));
				monday.add(Calendar.DATE, 1);
			}
		}
	}

	/**
	 * The colour is checked on the sum view's own background, not on the row's.
	 */
	private static void assertRow(View row, String target, String grams, int background) {
		assertEquals(target, text(row, R.id.calendar_target));
		assertEquals(grams, text(row, R.id.calendar_alcohol_sum));
		assertEquals(background, ((ColorDrawable) row.findViewById(R.id.calendar_alcohol_sum).getBackground()).getColor());
	}

	/**
	 * ImageView children become "icon:<resource id>", using the resource Robolectric recorded, and
	 * every other child is read as a TextView's text, each followed by '|'.
	 */
	private static String icons(View row) {
		ViewGroup description = (ViewGroup) row.findViewById(R.id.calendar_day_description);
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < description.getChildCount(); i++) {
			View v = description.getChildAt(i);
			ret.append(v instanceof ImageView ? "icon:" + shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() : ((TextView) v).getText()).append('|');
		}
		return ret.toString();
	}

	/**
	 * Rounding the millisecond gap between the two Mondays to whole weeks absorbs a
	 * daylight-saving hour; for example, a gap of 167 hours still gives 1, so the row is taken
	 * from page 2.
	 */
	private static View row(CalendarActivity calendar, Date shown, Date day) {
		long weeks = Math.round((DateHelper.getStartCalendarOfWeek(day).getTimeInMillis()
				- DateHelper.getStartCalendarOfWeek(shown).getTimeInMillis()) / (7 * 86400000.0));
		return week(calendar, (int) weeks + 1).getChildAt(weekday(day));
	}

	private static ViewGroup week(CalendarActivity calendar, int page) {
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.calendar_week_pager);
		// The pager adapter's fragment view holds the seven rows in calendar_week_layout.
		return (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.calendar_week_layout);
	}

	private static int weekday(Date day) {
		// For Wednesday at noon the gap from Monday 00:00 is 2.5 days, and 2.5 - 0.5 rounds to 2;
		// any time of the day stays within [1.5, 2.5), so Monday gives 0 and Sunday 6.
		return (int) Math.round((day.getTime() - DateHelper.getStartCalendarOfWeek(day).getTimeInMillis()) / 86400000.0 - 0.5);
	}

	private static int month(Date day) {
		// This uses the default time zone, the one atLocalTime may have moved, so the month
		// matches the app's.
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		return cal.get(Calendar.MONTH);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
