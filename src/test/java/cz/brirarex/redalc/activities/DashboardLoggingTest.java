/*
 * Drives the launcher activity's drink chooser and header under Robolectric. The first test stores
 * start amounts and a plan, scrolls the chooser strip to centre the beer, and presses plus
 * repeatedly. After each press it checks the header's grams, text and background colour, and that
 * the over-target dialog appears only once. It then centres the psychological-help item and checks
 * the stored day record, the flags and the item labels. The second test sets the local time to
 * 03:30 and checks that drinks go to yesterday's record until yesterday's flags are saved with the
 * third one set, after which a relaunch logs to today. Helpers scroll an item to the centre, press
 * plus and settle the background work.
 */
package cz.brirarex.redalc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.brirarex.redalc.AppTestCase;
import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.MainDataSource;
import cz.brirarex.redalc.datasource.StartAmountDataSource;
import cz.brirarex.redalc.datasource.TargetAmountDataSource;
import cz.brirarex.redalc.datasource.dto.DayRecordDTO;
import cz.brirarex.redalc.util.CustomScrollView;
import cz.brirarex.redalc.util.DateHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

/**
 * Job 2: logging a drink with the dashboard's plus button, and the header's grams and warning
 * colour against the day's target.
 */
public class DashboardLoggingTest extends AppTestCase {

	@Test
	public void plusAddsToCentredItemAndHeaderWarnsAgainstTarget() throws Exception {
		// At 14:00 the drinks land on today's record, which the lookups with new Date() below
		// expect.
		atLocalTime(14, 0);
		// Start amounts of 20 beers a week: today's target is 200 / 7 = 28.6 g.
		StartAmountDataSource start = DataSourceFactory.getDataSource(StartAmountDataSource.class, context());
		int[] beers = { 2, 2, 2, 2, 4, 6, 2 };
		for (int day = 0; day < 7; day++) {
			start.saveStartAmountDayRecord(day, 0, 0, beers[day], 0);
		}
		DataSourceFactory.getDataSource(TargetAmountDataSource.class, context()).prepareDays(context(), 50, 28, true);

		Activity activity = launchApp();
		assertEquals("0 g", text(activity, R.id.header_grams_text));
		assertEquals(activity.getString(R.string.header_warning_noconsumption), text(activity, R.id.header_text));

		// Child 3 of the strip's item wrapper is the beer.
		centre(activity, 3); // Beer
		// A fling that slows down to a stop on the beer: the end is reported once.
		CustomScrollView scroll = (CustomScrollView) activity.findViewById(R.id.drinkschoser_scroll);
		// The strip's own listener is kept and called from the counting wrapper; without that call
		// the strip's end-of-scroll handling would not run.
		final CustomScrollView.OnEndScrollListener strip = scroll.getOnEndScrollListener();
		final int[] ends = { 0 };
		scroll.setOnEndScrollListener(new CustomScrollView.OnEndScrollListener() {
			@Override
			public void onEndScroll() {
				ends[0]++;
				strip.onEndScroll();
			}
		});
		View beer = item(activity, 3);
		int centred = beer.getLeft() + beer.getWidth() / 2 - scroll.getWidth() / 2;
		// The steps shrink from 20 px to 3 px to 0 px off the centre, like a fling slowing down;
		// ends must come out as 1, not once per step.
		scroll.scrollTo(centred - 20, 0);
		scroll.scrollTo(centred - 3, 0);
		scroll.scrollTo(centred, 0);
		// Advancing the main looper's clock lets delayed end-of-scroll checks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, ends[0]);
		plus(activity);
		plus(activity);
		// Two beers make 20 g against the 28.6 g target: green text on the gray header.
		assertHeader(activity, "20 g", R.string.header_warning_green, R.color.header_gray);
		plus(activity);
		// 30 g is just over 28.6 g and gives the yellow warning, but no dialog yet.
		assertHeader(activity, "30 g", R.string.header_warning_yellow, R.color.header_warning);
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		plus(activity);
		// 40 g gives the red alert, and the target-exceeded dialog appears.
		assertHeader(activity, "40 g", R.string.header_warning_red, R.color.header_alert);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(activity.getString(R.string.header_target_exceeded_dialog_title),
				shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		plus(activity);
		assertHeader(activity, "50 g", R.string.header_warning_red, R.color.header_alert);
		// The count stays at 1, so a later plus above the target does not show the dialog again.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Plus on the help item sets a flag instead of counting, and the item's label shows a mark
		// instead of a number.
		centre(activity, 6); // Psychological help
		plus(activity);
		MainDataSource data = DataSourceFactory.getDataSource(MainDataSource.class, context());
		DayRecordDTO record = data.getDayRecordByDate(new Date());
		// Five presses on the beer were stored as 5, and wine was never touched.
		assertEquals(5, (int) record.getBeer());
		assertEquals(0, (int) record.getWine());
		assertTrue(data.getDayFlags(new Date()).isPsychHelp());
		assertEquals("5", ((TextView) item(activity, 3).findViewById(R.id.drinkschoser_drink_amount)).getText().toString());
		assertEquals("\u2713", ((TextView) item(activity, 6).findViewById(R.id.drinkschoser_drink_amount)).getText().toString());
	}

	@Test
	public void beforeSixTheEditDayIsYesterdayUntilItIsClosed() throws Exception {
		// 03:30 local time is the early-morning case where the edit day is yesterday.
		atLocalTime(3, 30);
		Date yesterday = DateHelper.plusDays(-1, new Date());
		MainDataSource data = DataSourceFactory.getDataSource(MainDataSource.class, context());

		Activity activity = launchApp();
		plus(activity); // the wine bottle is centred at start
		// One wine bottle shows as 80 g in the no-reduction header.
		assertEquals("80 g", text(activity, R.id.header_noreduction_grams_text));
		assertEquals(1, (int) data.getDayRecordByDate(yesterday).getWine());
		// Today has no record at all, so the drink went only to yesterday.
		assertEquals(null, data.getDayRecordByDate(new Date()));

		// After yesterday's flags are saved with the third flag set, the next launch treats today
		// as the edit day.
		data.saveDayFlags(DateHelper.formatDate(yesterday), false, false, true, false);
		// Relaunching picks the edit day anew, and the header starts at 0 g because today is
		// empty.
		activity = launchApp();
		assertEquals("0 g", text(activity, R.id.header_noreduction_grams_text));
		plus(activity);
		assertEquals("80 g", text(activity, R.id.header_noreduction_grams_text));
		assertEquals(1, (int) data.getDayRecordByDate(new Date()).getWine());
		// Yesterday keeps its bottle: switching the edit day moves no earlier drinks.
		assertEquals(1, (int) data.getDayRecordByDate(yesterday).getWine());
	}

	/**
	 * Scrolls the strip 7 px past the item's centre, then waits for the snap and the loads that
	 * follow it.
	 */
	private void centre(Activity activity, int index) {
		View item = item(activity, index);
		View scroll = activity.findViewById(R.id.drinkschoser_scroll);
		// A user's swipe stops a little off the item's centre; the strip snaps when scrolling ends.
		scroll.scrollTo(item.getLeft() + item.getWidth() / 2 - scroll.getWidth() / 2 + 7, 0);
		// Idling 500 ms of looper time lets the end-of-scroll check fire and snap; settle then
		// runs the resulting background work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle();
	}

	/**
	 * The index is the child position in the item wrapper: 3 is the beer and 6 the psychological
	 * help.
	 */
	private View item(Activity activity, int index) {
		return ((ViewGroup) activity.findViewById(R.id.drinkschoser_itemwrapper)).getChildAt(index);
	}

	private void plus(Activity activity) {
		activity.findViewById(R.id.drinkschoser_plusbutton).performClick();
		settle();
	}

	/**
	 * The colour is read from the header_drink_wrapper background, which must be a ColorDrawable.
	 */
	private static void assertHeader(Activity activity, String grams, int title, int colour) {
		assertEquals(grams, text(activity, R.id.header_grams_text));
		assertEquals(activity.getString(title), text(activity, R.id.header_text));
		assertEquals(activity.getResources().getColor(colour),
				((ColorDrawable) activity.findViewById(R.id.header_drink_wrapper).getBackground()).getColor());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
