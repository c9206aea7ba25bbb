/*
 * Shows a calendar one week at a time in a three-page ViewPager that holds the previous, current
 * and next week. The current week is always kept on the middle page. After a swipe or a button
 * press moves the pager to a side page, the scroll-idle callback shifts dayOfWeek by one week. It
 * then calls refresh, which loads 21 days from CalendarDataSource in an AsyncTask. The task hands
 * each fragment its 7 days and snaps the pager back to the middle page. dayOfWeek is the state
 * that the listener, refresh and onResume share.
 */
package cz.brirarex.redalc.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.CalendarDataSource;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.dto.CalendarDayDTO;
import cz.brirarex.redalc.fragments.CalendarWeekFragment;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index of the page that always shows the current week; page 0 is the week before and page 2
	 * the week after.
	 */
	private static final int MIDDLE_PAGE = 1;

	private SimpleDateFormat titleFormat;

	private Button titleButton;

	private ViewPager pager;

	/**
	 * Any date inside the week shown on the middle page; it is null until the first onResume and
	 * is kept across pauses.
	 */
	private Date dayOfWeek;

	private CalendarDataSource dataSource;

	/**
	 * Fixed at three pages, in the order previous, current, next week, to match the 7-day slices
	 * that refresh hands out.
	 */
	private final CalendarWeekFragment[] fragList = new CalendarWeekFragment[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Locale locale = res.getConfiguration().locale;

		// Set title format
		titleFormat = new SimpleDateFormat("MMMM yyyy - '" + getString(R.string.week) + "' w", locale);
		DateFormatSymbols dateFormatSymbols = titleFormat.getDateFormatSymbols();
		dateFormatSymbols.setMonths(res.getStringArray(R.array.months));
		titleFormat.setDateFormatSymbols(dateFormatSymbols);

		titleButton = (Button) findViewById(R.id.main_title);
		titleButton.setOnClickListener(this);

		((Button) findViewById(R.id.calendar_previous)).setOnClickListener(this);
		((Button) findViewById(R.id.calendar_next)).setOnClickListener(this);

		dataSource = DataSourceFactory.getDataSource(CalendarDataSource.class, this);

		// Prepare 3 weeks fragments
		fragList[0] = new CalendarWeekFragment();
		fragList[1] = new CalendarWeekFragment();
		fragList[2] = new CalendarWeekFragment();

		pager = (ViewPager) findViewById(R.id.calendar_week_pager);
		FragmentPagerAdapter pageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragList[position];
			}

			@Override
			public int getCount() {
				return fragList.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After a recreation the pager reuses the restored pages, which must get the data.
				return fragList[position] = (CalendarWeekFragment) super.instantiateItem(container, position);
			}
		};

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// The page the pager last settled on; onPageSelected updates it, and it is compared
			// with the middle page once scrolling stops.
			private int selectedPage = MIDDLE_PAGE;

			@Override
			public void onPageScrollStateChanged(int state) {
				// Po dokonceni posunu se presune zobrazeny tyden o jeden dozadu nebo dopredu
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(dayOfWeek);
					// For example, a swipe to page 2 sets selectedPage to 2, so the week moves
					// forward by one; on page 1 the same date is simply reloaded.
					if (selectedPage < MIDDLE_PAGE) {
						calendar.add(Calendar.WEEK_OF_YEAR, -1);
					} else if (selectedPage > MIDDLE_PAGE) {
						calendar.add(Calendar.WEEK_OF_YEAR, 1);
					}
					refresh(calendar.getTime());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Nothing to do here
			}

			@Override
			public void onPageSelected(int position) {
				selectedPage = position;
			}
		});

		pager.setAdapter(pageAdapter);
		// Starting on the middle page without animation gives room to swipe in both directions.
		pager.setCurrentItem(MIDDLE_PAGE, false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (dayOfWeek == null) {
			dayOfWeek = new Date();
		}
		// The data is reloaded on every resume, so changes made in other screens show up when the
		// user returns.
		refresh(dayOfWeek);
	}

	/**
	 * dayOfWeek is stored before the load begins, so a swipe during loading is counted from the
	 * new week.
	 */
	private void refresh(final Date dayOfWeek) {
		// Change the title to the current month and week
		this.dayOfWeek = dayOfWeek;

		// The database reads run in doInBackground off the main thread, and the views are touched
		// only in onPostExecute.
		new AsyncTask<Void, Void, Void>() {
			private final CalendarDayDTO[][] days = new CalendarDayDTO[fragList.length][];

			private Date currentEditDay = null;

			@Override
			protected Void doInBackground(Void... params) {
				// get data
				CalendarDayDTO[] threeWeekDayRecords = dataSource.getThreeWeekDayRecords(dayOfWeek);
				currentEditDay = dataSource.getCurrentEditDate();
				for (int i = 0; i < fragList.length; i++) {
					int start = i * 7;
					final CalendarDayDTO[] dest = new CalendarDayDTO[7];
					// For i = 1, start is 7, so the middle fragment gets entries 7 to 13.
					System.arraycopy(threeWeekDayRecords, start, dest, 0, 7);
					days[i] = dest;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
				titleButton.setText(titleFormat.format(dayOfWeek));

				Calendar cal = Calendar.getInstance();
				// Each fragment gets the same calendar set to the date that is currently being
				// edited, together with its own 7 days.
				cal.setTime(currentEditDay);

				for (int i = 0; i < fragList.length; i++) {
					fragList[i].setDays(cal, days[i]);
				}

				// Jumping back to the middle page without animation makes the new current week
				// visible in place of the page the user swiped to.
				pager.setCurrentItem(MIDDLE_PAGE, false);

				// Odstranit loading obrazovku
				setLoadingOverlayVisible(false);
			}
		}.execute();

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_calendar;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_previous:
			// This only scrolls the pager; the week itself changes in the idle callback once the
			// scroll animation ends.
			pager.setCurrentItem(0, true);
			break;
		case R.id.main_title:
			// Return to current week
			refresh(new Date());
			break;
		case R.id.calendar_next:
			pager.setCurrentItem(2, true);
			break;
		}
	}

}
