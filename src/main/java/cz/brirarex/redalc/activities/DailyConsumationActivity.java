/*
 * Shows and edits one day's record: drink amounts, three day flags, a doctor appointment and a
 * list of calendar icons with descriptions. The day arrives as epoch millis in the launching
 * intent, which show builds; onCreate wires the views and data source, and onResume starts
 * RefreshTask, which loads the record, flags, calendar day and current edit date off the UI thread
 * and then fills the views and decides what may be edited. Each write (drink change, flag toggle,
 * appointment save or removal) runs on a background AsyncTask and then starts RefreshTask again,
 * so the screen is redrawn from stored data rather than from its own state. currentDate is fixed
 * at creation; dayClosed is cached from the last refresh and written back with every flag save.
 */
package cz.brirarex.redalc.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.brirarex.redalc.R;
import cz.brirarex.redalc.datasource.DailyConsumationDataSource;
import cz.brirarex.redalc.datasource.DataSourceFactory;
import cz.brirarex.redalc.datasource.dto.CalendarDayDTO;
import cz.brirarex.redalc.datasource.dto.DayFlagsDTO;
import cz.brirarex.redalc.datasource.dto.DayRecordDTO;
import cz.brirarex.redalc.datasource.dto.DoctorAppointmentDTO;
import cz.brirarex.redalc.fragments.DrinksPerDayFragment;
import cz.brirarex.redalc.scheduling.TaskScheduler;
import cz.brirarex.redalc.util.CalendarIcons;
import cz.brirarex.redalc.util.DateHelper;

import java.util.Calendar;
import java.util.Date;

public class DailyConsumationActivity extends BaseActivity implements
		DrinksPerDayFragment.DrinkAmmountChangedListener, View.OnClickListener {

	/**
	 * Intent extra key holding the day as epoch millis; written by show and read in onCreate,
	 * where -1 means absent.
	 */
	private static final String INTENT_DATE = "DailyConsumationActivity.INTENT_DATE";
	/**
	 * Width of the read-only window: days at or before the edit date moved back by this many days
	 * are locked in updateUiAvailability.
	 */
	private static final int MAX_DAYS_FOR_EDITATION = 7;

	private DrinksPerDayFragment drinksPerDayFragment;
	private CheckedTextView drinkFreeButton;
	private CheckedTextView drugHelpButton;
	private CheckedTextView psychHelpButton;
	private Button doctorAppointmentButton;
	private DailyConsumationDataSource dataSource;

	private Date currentDate;
	/**
	 * Cached closed state from the last refresh; saveDayFlags receives it unchanged so toggling a
	 * flag keeps the stored value. It is false until the first RefreshTask finishes.
	 */
	private boolean dayClosed = false;
	private TableLayout iconLayout;
    /**
     * Descriptor per icon drawable id, used for every icon except the report icon.
     */
    private SparseArray<CalendarIcons.IconDescriptor> descriptionContentMap;
    /**
     * Descriptors for the report icon, keyed by the calendar day's send-report status instead of
     * by icon id.
     */
    private SparseArray<CalendarIcons.IconDescriptor> sendReportDayStatusMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLoadingOverlayVisible(false);

		dataSource = DataSourceFactory.getDataSource(
				DailyConsumationDataSource.class, this);
        descriptionContentMap = CalendarIcons.createDescriptionContentMap(res);
        sendReportDayStatusMap = CalendarIcons.createSendReportDayStatusMap(res);

		iconLayout = (TableLayout) findViewById(R.id.daily_consumation_iconLayout);

		drinksPerDayFragment = (DrinksPerDayFragment) getSupportFragmentManager().findFragmentById(R.id.drinksperday_fragment);
		drinksPerDayFragment.setListener(this);

		drinkFreeButton = (CheckedTextView) findViewById(R.id.daily_consumation_drink_free);
		drinkFreeButton.setOnClickListener(this);
		drugHelpButton = (CheckedTextView) findViewById(R.id.daily_consumation_drug_help);
		drugHelpButton.setOnClickListener(this);
		psychHelpButton = (CheckedTextView) findViewById(R.id.daily_consumation_psych_help);
		psychHelpButton.setOnClickListener(this);
		doctorAppointmentButton = (Button) findViewById(R.id.daily_consumation_doctor_appointment);

		// -1 is the default when the extra is missing; the activity refuses to start without a
		// day.
		long millis = getIntent().getLongExtra(INTENT_DATE, -1);
		if (millis == -1) {
			throw new IllegalArgumentException("No date in intent specified");
		}
		currentDate = new Date(millis);

		String title = DateUtils.formatDateTime(this, millis,
				DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_YEAR);
		getSupportActionBar().setTitle(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume lets the screen reflect changes made while it was in the
		// background.
		new RefreshTask().execute(currentDate);
	}

	public static void show(Context ctx, Date date) {
		Intent intent = new Intent(ctx, DailyConsumationActivity.class);
		intent.putExtra(INTENT_DATE, date.getTime());
		ctx.startActivity(intent);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_daily_consumation;
	}

	/**
	 * view click event
	 * 
	 * @param view
	 */
	public void showDoctorTimePickerFragment(View view) {
		// The overlay stays up while the existing appointment is loaded and is hidden once the
		// dialog has been shown.
		setLoadingOverlayVisible(true);

		new AsyncTask<Void, Void, Void>() {

			// Written in doInBackground and read in onPostExecute; AsyncTask orders these so the
			// UI thread sees the values.
			private DoctorAppointmentDTO doctorAppointment;
			private int hourOfDay;
			private int minute;

			protected final Void doInBackground(Void... args) {
				doctorAppointment = dataSource
						.getDoctorAppointmentByDay(currentDate);
				// Without a stored appointment the picker starts at the current time; otherwise it
				// starts at the saved hour and minute.
				if (doctorAppointment == null) {
					// use current time
					Calendar c = Calendar.getInstance();
					hourOfDay = c.get(Calendar.HOUR_OF_DAY);
					minute = c.get(Calendar.MINUTE);
				} else {
					// use the appointment time
					hourOfDay = doctorAppointment.getHourOfDay();
					minute = doctorAppointment.getMinute();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void blank) {
				final TimePicker timePicker = new TimePicker(
						DailyConsumationActivity.this);
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(hourOfDay);
				timePicker.setCurrentMinute(minute);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						DailyConsumationActivity.this)
						.setTitle(
								getString(R.string.daily_consumation_doctor_appointment))
						.setPositiveButton(
								R.string.daily_consumation_doctor_appointment_save,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Picker values are read here on the UI thread, before the
										// background task starts.
										final Integer currentHour = timePicker
												.getCurrentHour();
										final Integer currentMinute = timePicker
												.getCurrentMinute();

										new AsyncTask<Void, Void, Void>() {

											@Override
											protected Void doInBackground(
													Void... args) {
												// Only hour and minute are replaced, so seconds and
												// milliseconds come from currentDate: a currentDate
												// of 14:05:30 and a pick of 09:15 save 09:15:30.
												Calendar c = Calendar
														.getInstance();
												c.setTime(currentDate);
												c.set(Calendar.HOUR_OF_DAY,
														currentHour);
												c.set(Calendar.MINUTE,
														currentMinute);
												dataSource
														.saveDoctorAppointment(c
																.getTime());

												// Rescheduling after the save makes the scheduler
												// see the new appointment.
												TaskScheduler
														.scheduleNextDoctorAppointment(DailyConsumationActivity.this);
												return null;
											}

											@Override
											protected void onPostExecute(
													Void blank) {
												new RefreshTask()
														.execute(currentDate);
											}

										}.execute();

									}
								})
						.setNegativeButton(
								R.string.daily_consumation_doctor_appointment_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// do nothing
									}
								}).setView(timePicker);

				// Removal is offered only when an appointment already exists for this day.
				if (doctorAppointment != null) {
					// add remove button
					builder.setNeutralButton(
							R.string.daily_consumation_doctor_appointment_remove,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new AsyncTask<Void, Void, Void>() {

										@Override
										protected Void doInBackground(
												Void... args) {
											// Delete first, then reschedule, so the scheduler no
											// longer sees the removed appointment.
											dataSource
													.deleteDoctorAppointmentByDay(currentDate);
											TaskScheduler
													.scheduleNextDoctorAppointment(DailyConsumationActivity.this);
											return null;
										}

										@Override
										protected void onPostExecute(Void blank) {
											new RefreshTask()
													.execute(currentDate);
										}

									}.execute();

								}
							});
				}
				builder.show();

				setLoadingOverlayVisible(false);
			}
		}.execute();
	}

	/**
	 * decides weather the user is able to change the editation day
	 * 
	 * @param editDate
	 */
	private void updateUiAvailability(Date editDate) {
		// If currentDate is at or before the edit date moved back by MAX_DAYS_FOR_EDITATION days,
		// controls stay visible but disabled; otherwise, if currentDate is after the edit date,
		// the controls are hidden. Example with an edit date of the 10th: the 2nd is disabled, the
		// 11th is hidden, and the 5th is left unchanged.
		if (DateHelper.plusDays(-MAX_DAYS_FOR_EDITATION, editDate).compareTo(
				currentDate) >= 0) {
			drinksPerDayFragment.setEditingEnabled(false);
			drinkFreeButton.setEnabled(false);
			drugHelpButton.setEnabled(false);
			psychHelpButton.setEnabled(false);
		} else if (currentDate.compareTo(editDate) > 0) {
			drinksPerDayFragment.getView().setVisibility(View.GONE);
			drinkFreeButton.setVisibility(View.GONE);
			drugHelpButton.setVisibility(View.GONE);
			psychHelpButton.setVisibility(View.GONE);
		}

		// The doctor button appears for days not before now, or for today even if its time is
		// earlier; this method never hides it again.
		Date todayDate = new Date();
		if (currentDate.compareTo(todayDate) >= 0
				|| DateHelper.isSameDay(currentDate, todayDate)) {
			// can show doctor controll button
			doctorAppointmentButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onDrinkAmmountChanged(DrinksPerDayFragment drinksPerDayFragment) {
		// The amounts are copied into a holder on the UI thread so the background save does not
		// read the fragment.
		DrinksChangedHolder holder = new DrinksChangedHolder(
				drinksPerDayFragment.getWineGlassAmmount(),
				drinksPerDayFragment.getWineAmmount(),
				drinksPerDayFragment.getBeerAmmount(),
				drinksPerDayFragment.getDrinkAmmount(), currentDate);
		new DrinksUpdateTask().execute(holder);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.daily_consumation_drink_free:
		case R.id.daily_consumation_drug_help:
		case R.id.daily_consumation_psych_help:
			// All three flags share one handler: the tapped view is toggled first, then all three
			// states are read and saved together.
			CheckedTextView checkedTextView = (CheckedTextView) view;
			checkedTextView.setChecked(!checkedTextView.isChecked());

			final boolean drinkFree = drinkFreeButton.isChecked();
			final boolean drugHelp = drugHelpButton.isChecked();
			final boolean psychHelp = psychHelpButton.isChecked();

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... args) {
					// The cached dayClosed is sent along so a flag save keeps the closed state
					// from the last refresh.
					dataSource.saveDayFlags(
							DateHelper.formatDate(currentDate), drinkFree,
							drugHelp, dayClosed, psychHelp);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// The refresh re-reads the flags, so the screen shows what was actually
					// stored.
					new RefreshTask().execute(currentDate);
				}
			}.execute();
			break;

		default:
			break;
		}
	}

	/**
	 * refreshes display data from db
	 */
	private class RefreshTask extends AsyncTask<Date, Void, Void> {

		/**
		 * Filled in doInBackground and consumed in onPostExecute on the UI thread.
		 */
		private DayRecordDTO dto;
		private DayFlagsDTO dayFlagsDTO;
		private CalendarDayDTO calendarDayDTO;
		private Date currentEditDate;

		@Override
		protected final Void doInBackground(final Date... params) {
			// This local shadows the activity field; the caller passes the date to load.
			Date currentDate = params[0];
			dto = dataSource.getDayRecordByDate(currentDate);
			dayFlagsDTO = dataSource.getDayFlags(currentDate);
			calendarDayDTO = dataSource.getCalendarDay(currentDate);
			currentEditDate = dataSource.getCurrentEditDate();
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			// With no stored record the fragment keeps the amounts it already shows.
			if (dto != null) {
				drinksPerDayFragment.setAmmounts(dto.getWineGlass(),
						dto.getWine(), dto.getBeer(), dto.getDrink());
			}
			// Rows are rebuilt from scratch on every refresh, so old icons are cleared first.
			iconLayout.removeAllViews();
			// The processor is called once per icon; a null result from processCalendarDay hides
			// the whole icon table.
			Integer lastIconId = CalendarIcons.processCalendarDay(calendarDayDTO,
                    new CalendarIcons.IconProcessor() {
                        @Override
                        public void execute(Integer iconId) {
                            TableRow tableRow = new TableRow(iconLayout.getContext());

                            ImageView image = new ImageView(tableRow.getContext());
                            image.setImageDrawable(getResources().getDrawable(iconId));
                            tableRow.addView(image);

                            final CalendarIcons.IconDescriptor descriptionContent;
                            // The report icon's text depends on the day's send-report status;
                            // every other icon is looked up by its own id.
                            if (iconId == R.drawable.calendar_report) {
                                descriptionContent = sendReportDayStatusMap.get(calendarDayDTO.getSendReportDayStatus());
                            } else {
                                descriptionContent = descriptionContentMap.get(iconId);
                            }

                            TextView description = new TextView(
                                    tableRow.getContext());
                            // Only the doctor appointment icon passes the appointment to getText
                            // to build its text.
                            description.setText(iconId.compareTo(R.drawable.calendar_doctor_appointment) == 0 ? descriptionContent.getText(calendarDayDTO.getDoctorAppointment()) : descriptionContent.getText());
                            description.setTextColor(getResources().getColor(R.color.font_color));
                            description.setTextSize(descriptionContent.getTextSize());

                            TableRow.LayoutParams descriptionParams = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.WRAP_CONTENT,
                                    TableRow.LayoutParams.WRAP_CONTENT);
                            // Left margin of 10 separates the description from its icon.
                            descriptionParams.setMargins(10, 0, 0, 0);
                            tableRow.addView(description, descriptionParams);

                            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
                                    TableLayout.LayoutParams.MATCH_PARENT,
                                    TableLayout.LayoutParams.WRAP_CONTENT);

                            iconLayout.addView(tableRow, tableRowParams);
                        }
                    });
			iconLayout.setVisibility(lastIconId == null?View.GONE:View.VISIBLE);

			// Stored flags overwrite the state toggled in onClick.
			drinkFreeButton.setChecked(dayFlagsDTO.isAlcoholFree());
			drugHelpButton.setChecked(dayFlagsDTO.isDrugHelp());
			psychHelpButton.setChecked(dayFlagsDTO.isPsychHelp());
			// Kept for the next saveDayFlags call.
			dayClosed = dayFlagsDTO.isClosed();

			// Re-enables the buttons that DrinksUpdateTask.onPreExecute disabled.
			drinksPerDayFragment.setButtonsEnabled(true);

			// The edit date reported by the data source decides whether this day can be changed.
			updateUiAvailability(currentEditDate);
		}

	}

	/**
	 * drink ammounts per day
	 */
	private static class DrinksChangedHolder {

		/**
		 * Values copied from the fragment at change time, together with the day they belong to.
		 */
		int wineGlass;
		int wine;
		int beer;
		int drink;
		Date date;

		public DrinksChangedHolder(int wineGlass, int wine, int beer,
				int drink, Date date) {
			this.wineGlass = wineGlass;
			this.wine = wine;
			this.beer = beer;
			this.drink = drink;
			this.date = date;
		}

	}

	/**
	 * update drinks per day in DB
	 */
	private class DrinksUpdateTask extends
			AsyncTask<DrinksChangedHolder, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Buttons stay disabled until the following RefreshTask re-enables them, which keeps
			// new changes from being sent while a save runs.
			drinksPerDayFragment.setButtonsEnabled(false);
		}

		@Override
		protected Void doInBackground(DrinksChangedHolder... args) {
			DrinksChangedHolder holder = args[0];
			// saveAmount takes wine before wineGlass, the reverse of the holder constructor's
			// order.
			dataSource.saveAmount(DateHelper.formatDate(holder.date),
					holder.wine, holder.wineGlass, holder.beer, holder.drink);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reloads the day so the fragment shows the stored amounts and its buttons are enabled
			// again.
			new RefreshTask().execute(currentDate);
		}

	}

}
