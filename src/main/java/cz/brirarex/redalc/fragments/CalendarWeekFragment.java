/*
 * Renders one week of calendar days as rows. setDays stores the days and the reference calendar,
 * and refresh rebuilds every row whenever the data or the view changes. onCreate prepares the date
 * formats, the warning-colour table and the icon caption maps, which createViewForDay reads for
 * each row. Each row shows the weekday, the day of the month, a rounded target, an alcohol sum
 * coloured by warning level and a strip of day icons, with a caption when only one icon is
 * present. Tapping a row opens the daily consumption screen.
 */
package cz.brirarex.redalc.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.activities.DailyConsumationActivity;
import cz.brirarex.redalc.datasource.dto.CalendarDayDTO;
import cz.brirarex.redalc.datasource.dto.WarningColor;
import cz.brirarex.redalc.util.CalendarIcons;
import cz.brirarex.redalc.util.CalendarIcons.IconDescriptor;
import cz.brirarex.redalc.util.CalendarIcons.IconProcessor;
import cz.brirarex.redalc.util.DateHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarWeekFragment extends Fragment {

	/**
	 * Kept from onCreateView so rows can still be inflated later, when setDays triggers refresh.
	 */
	private LayoutInflater inflater;
	private LinearLayout calendarWeekLayout;
	private CalendarDayDTO[] days;
	private Map<WarningColor, TextViewColor> colorMap;
	private SparseArray<IconDescriptor> descriptionContentMap;
	private SparseArray<IconDescriptor> sendReportDayStatusMap;
	

	/**
	 * Compared with each day's date to decide which row gets the highlight background.
	 */
	private Calendar currentCalendar;
	private int currentBackgroundColor;
	private DateFormat dayOfWeekFormat;
	private DateFormat dayFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both formats use the device locale, so "EE" gives the localized short weekday name and
		// "d" gives the day of the month without padding.
		Locale locale = getActivity().getResources().getConfiguration().locale;
		dayOfWeekFormat = new SimpleDateFormat("EE", locale);
		dayFormat = new SimpleDateFormat("d", locale);

		Resources res = getActivity().getResources();
		currentBackgroundColor = res.getColor(R.color.medium);

		int defaultFontColor = res.getColor(R.color.font_color);
		// Green keeps a transparent background with the normal font colour, yellow uses the orange
		// background, and red uses the red background with white text.
		colorMap = new HashMap<WarningColor, TextViewColor>(3);
		colorMap.put(WarningColor.GREEN,
				new TextViewColor(Color.TRANSPARENT, defaultFontColor));
		colorMap.put(WarningColor.RED,
				new TextViewColor(res.getColor(R.color.calendar_red),
						Color.WHITE));
		colorMap.put(
				WarningColor.YELLOW,
				new TextViewColor(res.getColor(R.color.calendar_orange),
						defaultFontColor));

		descriptionContentMap = CalendarIcons.createDescriptionContentMap(res);
		sendReportDayStatusMap = CalendarIcons.createSendReportDayStatusMap(res);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		LinearLayout fragmentLayout = (LinearLayout) inflater.inflate(
				R.layout.fragment_calendar_week, container, false);
		calendarWeekLayout = (LinearLayout) fragmentLayout
				.findViewById(R.id.calendar_week_layout);
		refresh();

		return fragmentLayout;
	}

	public void setDays(Calendar currentCalendar, CalendarDayDTO[] days) {
		this.currentCalendar = currentCalendar;
		this.days = days;
		refresh();
	}

	private void refresh() {
		// Before the view exists the days are only kept; onCreateView shows them.
		if (calendarWeekLayout == null) {
			return;
		}
		// Clearing first keeps a second setDays call from appending another week below the first.
		calendarWeekLayout.removeAllViews();
		if (days != null) {
			for (int i = 0; i < days.length; i++) {
				createViewForDay(days[i], i);
			}
		}
	}

	private void createViewForDay(final CalendarDayDTO d, int dayOfWeekIndex) {
		View view = inflater.inflate(R.layout.fragment_calendar_row,
				calendarWeekLayout, false);
		if (DateHelper.isSameDay(currentCalendar, d.getDate())) {
			view.findViewById(R.id.calendar_row_element).setBackgroundColor(
					currentBackgroundColor);
		}
		final LinearLayout calendarDayDescription = (LinearLayout) view
				.findViewById(R.id.calendar_day_description);
		
		// Each icon chosen for the day is appended to the description strip; the call returns the
		// last icon id, which selects the caption below.
		Integer lastIconId = CalendarIcons.processCalendarDay(d, new IconProcessor() {
			
			@Override
			public void execute(final Integer iconId) {
				addImage(calendarDayDescription, iconId);
			}
		});
		// A caption is added only when exactly one icon was placed; with none or several icons,
		// the strip shows icons alone.
		if (calendarDayDescription.getChildCount() == 1) {
			final IconDescriptor descriptionContent;
			// The report icon's caption depends on the day's report status, so it is looked up by
			// that status instead of by icon id.
			if (lastIconId == R.drawable.calendar_report) {
				descriptionContent = sendReportDayStatusMap.get(d.getSendReportDayStatus());
			} else {
				descriptionContent = descriptionContentMap.get(lastIconId);
			}
			TextView textView = new TextView(calendarDayDescription.getContext());
			// Only the doctor-appointment caption is built from the day's appointment text; every
			// other caption uses its fixed text.
			textView.setText(lastIconId == R.drawable.calendar_doctor_appointment ? descriptionContent.getText(d.getDoctorAppointment()) : descriptionContent.getText());
			textView.setTextColor(getResources().getColor(R.color.font_color));
			textView.setTextSize(descriptionContent.getTextSize());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);			
			params.setMargins(10, 0, 0, 0);
			calendarDayDescription.addView(textView, params);
		}

		TextView dayOfWeek = (TextView) view
				.findViewById(R.id.calendar_day_of_week);
		dayOfWeek.setText(dayOfWeekFormat.format(d.getDate()));
		TextView dayOfMonth = (TextView) view
				.findViewById(R.id.calendar_day_of_month);
		dayOfMonth.setText(dayFormat.format(d.getDate()));
		TextView alcoholTarget = (TextView) view
				.findViewById(R.id.calendar_target);
		// The target is rounded to the nearest whole number, so 2.5 shows as 3, and a null target
		// shows as "-".
		alcoholTarget
				.setText(d.getTarget() == null ? "-" : Integer.toString(Math
						.round(d.getTarget())));
		TextView alcoholSum = (TextView) view
				.findViewById(R.id.calendar_alcohol_sum);
		alcoholSum.setText(d.getAlcoholSum() == null ? "-" : d.getAlcoholSum()
				.toString());
		TextViewColor colorByWarningColor = colorMap
				.get(d.getWarningColor());
		alcoholSum.setBackgroundColor(colorByWarningColor.backgroundColor);
		alcoholSum.setTextColor(colorByWarningColor.textColor);

		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.calendar_row_element);

		// Tapping anywhere on the row opens the daily consumption screen for that row's date.
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DailyConsumationActivity.show(getActivity(), d.getDate());
			}
		});

		calendarWeekLayout.addView(view);
	}
	
	private int addImage(ViewGroup group, int id) {
		  ImageView imageView = new ImageView(group.getContext());
		  imageView.setImageDrawable(group.getResources().getDrawable(id));
		  group.addView(imageView);
		  return id;
    }

	/**
	 * Pair of background and text colours applied to the alcohol sum view.
	 */
	private static class TextViewColor {
		private final int backgroundColor;
		private final int textColor;

		public TextViewColor(int backgroundColor, int textColor) {
			this.backgroundColor = backgroundColor;
			this.textColor = textColor;
		}

	}

}
